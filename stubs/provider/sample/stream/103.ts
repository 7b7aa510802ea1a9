stream 103
