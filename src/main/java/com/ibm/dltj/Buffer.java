/*
 * Declares a buffer with position, limit and remaining counts that can grow, be cleared and absorb
 * another buffer.
 */
package com.ibm.dltj;

interface Buffer {

  static final String COPYRIGHT = "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";

  void clear();

  int limit();

  int remaining();

  int position();

  int grow();

  void addAll(Buffer other);

}
