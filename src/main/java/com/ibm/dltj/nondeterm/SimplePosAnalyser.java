package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * A simple POS analyser.
 */
class SimplePosAnalyser implements PosAnalyzer {
    /**
     * Every class in this package carries the same notice string; it is returned as is and takes
     * no input.
     */
    static String getCopyright() {
        return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
    }

    /**
     * Constructs an instance of this class
     */
    public SimplePosAnalyser() {
        // Nothing is performed
    }// SimplePosAnalyser()

    /**
     * Decide whether or not this candidate can be a suggestion.
     * 
     * @param prevInput The position within
     *            <code>word(candidate)</code>.
     * @param nextInput The position within
     *            <code>word(candidate)</code>.
     * @param tdlTarget The position within input(user's).
     * @param word The input(user's).
     * @return Always true is returned.
     */
    public boolean canContinueWithPos(int prevInput, int nextInput, int tdlTarget, CharacterBuffer word) {
        // Every position is accepted, so this analyzer never narrows the candidates.
        return true;
    }// canContinueWithPos()
}
