/*
 * Accepts every position at level 0; at deeper levels, positions 2 to 5 are rejected after
 * previous position 2, and all other pairs are accepted.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

class DeReformedPosAnalyzer implements PosAnalyzer {
    public boolean canContinueWithPos(int prevPos, int charPos, int level, CharacterBuffer whole) {
        boolean retVal = true;
        if ( level == 0 ) {
            return retVal;
        }
        ;

        if ( prevPos == 2 ) {
            if ( charPos == 3 || charPos == 2 ||
                 charPos == 4 || charPos == 5 ) {
                return false;
            }
        }

        return retVal;
    }

    static String getCopyright() {
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }

}
