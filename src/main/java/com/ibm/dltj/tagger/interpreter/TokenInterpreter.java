package com.ibm.dltj.tagger.interpreter;

/**
 * Glossary Interpreter which is used to convert glossary entries to tags to
 * disambiguate against.
 * <p>
 * This interpreter is created to convert a glossary entry to a linguistically
 * useful "tag".
 * 
 * 
 * @param <T>
 *            The language-dependent tag type.
 */
public interface TokenInterpreter<T> {
    /** Copyright notice. */
    final static String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    
    /**
     * Convert a token to a tag.
     * 
     * @param token
     *                the token being interpreted.
     * @param start
     *                the start of a character subsequence to be interpreted.
     * @param stop
     *                the end of the character subsequence to be interpreted.
     * @return the tag for disambiguation.
     */
    public T toTag(CharSequence token, int start, int stop);
    
    /**
     * Convert a lexeme into a language-dependent Tag.
     * 
     * @param lexeme  token being interpreted.
     * @param start position of the lexeme
     * @param stop position of the end of the lexeme
     * @param pos the part of speech code for the glossary entry being
     *                analyzed.
     * @param exts extended code set (e.g. folded, etc.)
     * @param masks mask codes (gender, case, conjugation, etc.)
     * @param isFolded true if the token being examined is in all lowercase form.
     * @return the tag for disambiguation.
     */
    public T toTag(CharSequence lexeme, int start, int stop, int pos, int exts, int[] masks, boolean isFolded);

}
