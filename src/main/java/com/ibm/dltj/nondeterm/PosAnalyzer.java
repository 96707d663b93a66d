package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * this class is used to determine, where a word starts or ends.
 * therefore it's a kind of analyzer. We only work on these
 * things char by char. 
 * 
 * @see com.ibm.dltj.nondeterm.ApproximateMatcher
 *
 */
interface PosAnalyzer { 
    static final String COPYRIGHT =
    "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";

    /**
     * checks if a word begins or ends at the position.
     * @param pos the position in the word.
     * @param word the word length of the word read until this point.
     * @param length the length of the buffer that was analyzed, so far.
     * @param wbuffer the buffer that contains the analyzed chars.
     * @return true if allowed, else false.
     */
    boolean canContinueWithPos(int pos, int word, int length, CharacterBuffer wbuffer);
}
