stream 106
