/*
 * Decides whether a compound component at position charPos may follow one at prevPos. Level 0
 * always passes; deeper levels first refuse any whole string containing "'-", "-'", "--" or both
 * an apostrophe and a hyphen, then accept equal positions or a 0 on either side.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

class DefaultPosAnalyzer implements PosAnalyzer{
    static private final String outcasts[] = {"'-", "-'", "--"};

    public boolean canContinueWithPos(int prevPos, int charPos, int level, CharacterBuffer whole){
        if ( level == 0 ) {
            return true;
        }
        String compound = whole.toString();
        // Quick check:
        for ( int i = 0; i < outcasts.length; i++ ) {
            if ( compound.indexOf( outcasts[i] ) != -1 ) {
                return false;
            }
        }
        ;

        // Check if hyphen and apostrophe did not occur together:
        if ( compound.indexOf( '\'' ) != -1 && compound.indexOf( '-' ) != -1 ) {
            return false;
        }
        ;
        // Quick check's over.

        if ( charPos == prevPos ) {
            return true;
        }
        ;

        // At the beginning of a compound and prepunctuation in the end:
        // E.g. '-war or national-'
        if ( prevPos == 0 || prevPos == 0 ) {
            return true;
        }
        if ( charPos == 0 ) {
            return true;
        }
        ;

        // The remaining pairs follow a table: 1 may follow 3 or 2, 2 may follow 5, 3 may follow 4,
        // and 6 may follow any of 1 to 5. For example prevPos 4 with charPos 3 passes, prevPos 3
        // with charPos 2 fails, and any other charPos is refused.
        switch ( charPos ) {
            case 1:
                if ( prevPos == 3 || prevPos == 2 ) {
                    return true;
                }
                break;
            case 2:
                if ( prevPos == 5 ) {
                    return true;
                }
                break;
            case 3:
                if ( prevPos == 4 ) {
                    return true;
                }
                break;
            case 6:
                if ( prevPos == 3 ||
                        prevPos == 2 ||
                        prevPos == 4 ||
                        prevPos == 5 ||
                        prevPos == 1
                ) {
                    return true;
                }
                break;
            default:
                break;
        }
        ;
        return false;
    }

    static String getCopyright(){
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }
}
