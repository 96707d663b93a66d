package com.ibm.dltj;

/**
 * A word that a spell check found misspelt.
 */
public class MisspeltWord {

    /**
     * The offset of the word's first character in the checked text.
     */
    public int start;

    /**
     * The offset just past the word's last character.
     */
    public int end;

    /**
     * 200 for a word found in a dictionary but not marked correctly spelt; otherwise the token
     * class of the break rule that delimited the word.
     */
    public int type;

    /**
     * Constructs a misspelt word.
     * @param start the offset of the first character
     * @param end the offset just past the last character
     * @param type the kind of misspelling
     */
    public MisspeltWord(int start, int end, int type) {
        // The span holds end - start characters; start <= end is not checked here.
        this.start = start;
        this.end = end;
        this.type = type;
    }
}
