stream 104
