/*
 * Accepts everything at level 0, and at deeper levels any pair where either position is 0;
 * positions 1 and 2 may only follow position 1, so prevPos 1 then pos 2 passes, and every other
 * pair is refused.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

class EsPosAnalyzer implements PosAnalyzer {
    public boolean canContinueWithPos( int prevPos , int pos , int level , CharacterBuffer whole ) {
        boolean retVal = false;
        if ( level == 0 ) {
            retVal = true;
        } else if ( prevPos == 0 ) {
            retVal = true;
        } else if ( pos == 0 ) {
            retVal = true;
        } else if ( pos == 2 ) {
            if ( prevPos == 1 ) {
                retVal = true;
            }
        } else if ( pos == 1 ) {
            if ( prevPos == 1 ) {
                retVal = true;
            }
        }
        return retVal;
    }

    static String getCopyright() {
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }

}
