/*
 * Builds int bit masks over ICU general category codes, one bit per category, so that a character
 * can be tested against a set of categories with a single AND.
 */
package com.ibm.dltj;

import com.ibm.icu.lang.UCharacter;

abstract class UCharacterCategoryMask {

  // static fields
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Works 2003, 2009.\n\n";
  }
  
  // static function
  
  static final int UMASK(int i) {
    return (1 << i);
  }
  
  static final int UMASK(char who) {
    // The shift amount is the value UCharacter.getType gives for who, so UMASK(c) & alpha is
    // nonzero only when c's category is in that set.
    return (1 << UCharacter.getType(who));
  }

  // static fields (bit masks of Unicode general categories)

  static final int sp_ctrl =
    UMASK(12)
    | UMASK(12)
    | UMASK(13)
    | UMASK(14)
    | UMASK(16)
    | UMASK(15);

  static final int punct =
    UMASK(19)
    | UMASK(21)
    | UMASK(23)
    | UMASK(29);

  static final int alnum =
    UMASK(1)
    | UMASK(2)
    | UMASK(3)
    | UMASK(4)
    | UMASK(5)
    | UMASK(9)
    | UMASK(10)
    | UMASK(11)
    | UMASK(22)
    | UMASK(18);

  static final int alpha = 
    UMASK(1)
    | UMASK(2)
    | UMASK(3)
    | UMASK(4)
    | UMASK(5);
}
