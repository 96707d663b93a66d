/*
 * Accepts every position at level 0 and refuses every level other than 0 and 1. Beyond level 0 the
 * whole buffer must contain an apostrophe or a hyphen. At level 1 it must also begin with d', l'
 * or t' in either case, and each prefix allows its own set of previous positions.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

class FrPosAnalyzer implements PosAnalyzer {
    private static final CharacterBuffer apostrohe = new CharacterBuffer( "'" );
    private static final CharacterBuffer hyphen = new CharacterBuffer( "-" );

    private static final CharacterBuffer Dapostrohe = new CharacterBuffer( "D'" );
    private static final CharacterBuffer Lapostrohe = new CharacterBuffer( "L'" );
    private static final CharacterBuffer Tapostrohe = new CharacterBuffer( "T'" );

    private static final CharacterBuffer dapostrohe = new CharacterBuffer( "d'" );
    private static final CharacterBuffer lapostrohe = new CharacterBuffer( "l'" );
    private static final CharacterBuffer tapostrohe = new CharacterBuffer( "t'" );

    static String getCopyright() {
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }

    public boolean canContinueWithPos( int prevPos , int pos , int level , CharacterBuffer whole ) {
        if ( level == 0 ) {
            return true;
        }
        ;

        if ( whole.indexOf( apostrohe ) == -1 &&
                whole.indexOf( hyphen ) == -1 ) {
            return false;
        }
        ;

        // The prefixes are tested in order D', L', T', and a prefix at index 0 decides the result,
        // so a hyphenated word without one, e.g. "avant-garde", is refused. For "d'accord" prevPos
        // 1, 2, 3 or 5 passes, after "l'" only 2 or 3, and after "t'" only 2.
        if ( level == 1 ) {
            if ( whole.indexOf( Dapostrohe ) == 0 || whole.indexOf( dapostrohe ) == 0 ) {
                if ( prevPos == 1 || prevPos == 3 || prevPos == 2 || prevPos == 5 ) {
                    return true;
                }
                ;
                return false;
            } ;

            if ( whole.indexOf( Lapostrohe ) == 0 || whole.indexOf( lapostrohe ) == 0 ) {
                if ( prevPos == 3 || prevPos == 2 ) {
                    return true;
                }
                ;
                return false;
            }
            ;

            if ( whole.indexOf( Tapostrohe ) == 0 || whole.indexOf( tapostrohe ) == 0 ) {
                if ( prevPos == 2 ) {
                    return true;
                }
                ;
                return false;
            }
            ;
            return false;
        }
        ;

        return false;
    }

}
