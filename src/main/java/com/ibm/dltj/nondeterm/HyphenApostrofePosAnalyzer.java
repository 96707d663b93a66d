package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * This PosAnalyzer accepts a position only if the default analyzer accepts it
 * and the word read so far contains a '-' or an apostrophe. Thus words like
 * "anti-censure" or "rock'n'roll" are allowed, while words like "abc.txt" are disallowed.
 * 
 * @see    com.ibm.dltj.nondeterm.PosAnalyzer
 *
 */
class HyphenApostrofePosAnalyzer implements PosAnalyzer { 

    final static DefaultPosAnalyzer analyzer = new DefaultPosAnalyzer();

    /* ------------------------- COPYRIGHT  ---------------------------------- */
    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }

    private static final String[] allowed = new String[] { "-", "'" };
    /**
     * Checks if the word can continue at the current position.
     * @param pos the current position.
     * @param word the length of the word read until this point.
     * @param length the length of the buffer that was analyzed so far.
     * @param buffer the buffer with the word.
     * @return true if allowed.
     */
    public boolean canContinueWithPos(int pos, int word, int length, CharacterBuffer buffer) {
        // An empty buffer is always accepted, before the default analyzer is asked.
        if (length == 0) 
            return true;

        // Accepts only when the default analyzer agrees and the buffer contains '-' or an
        // apostrophe somewhere, not necessarily at pos.
        if (analyzer.canContinueWithPos(pos,word,length,buffer)) { 
            String wordStr = buffer.toString();
            int idx = 0; 
            
            for (idx = 0; idx < allowed.length; idx++) { 
                if (wordStr.indexOf(allowed[idx]) != -1) 
                    break;
            }
            // The loop ran through without a break, so neither character occurs.
            if (idx == allowed.length) 
                return false;

            return true;
        }
        return false;
    }
}
