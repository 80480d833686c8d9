/* The compiler's C library headers would be here. */
