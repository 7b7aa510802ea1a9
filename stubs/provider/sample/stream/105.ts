stream 105
