/*
 * Allows at most one compound level and restricts words ending in an apostrophe: at level 1 the
 * character before it must be 's' or 'S' and only position 3 is accepted, as for "Jones'". Without
 * a trailing apostrophe any position passes. The last-character check indexes whole.string, so
 * whole must not be empty.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

class BiCompoundAnalyzer implements PosAnalyzer {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }

    public boolean canContinueWithPos( int prevPos , int charPos , int level , CharacterBuffer whole ) {
        boolean retVal = true;
        if ( level > 1 ) {
            return false;
        }
        ;
        if ( whole.string[whole.length - 1] == '\'' ) {
            if ( level != 1 ) {
                return true;
            }
            if ( whole.length == 1 ) {
                return false;
            }
            ;
            if ( whole.string[whole.length - 2] != 's' && whole.string[whole.length - 2] != 'S' ) {
                return false;
            }
            ;
            if ( charPos == 3 ) {
                return true;
            }
            ;
            return false;
        }

        return retVal;
    }

}
