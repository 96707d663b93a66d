package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.tagger.feature.Tag;

/**
 * Glossary Interpreter which is used to convert glossary entries to labels to
 * disambiguate against.
 * <p>
 * This interpreter is created to convert a glossary entry to a linguistically
 * useful "label".
 * 
 * 
 */
@Deprecated
public interface GlossInterpreter {
    /** Copyright notice. */
    final static String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    
    /**
     * Convert a glossary entry to a linguistically useful Tag.
     * 
     * @param token
     *                the token being interpreted.
     * @param gloss
     *                the glossary entry being analyzed.
     * @param ignoreCase
     *                true if the token being examined is in all lowercase form.
     * @result the tag for disambiguation.
     */
    public Tag toTag(String token, MidGloss gloss, boolean ignoreCase);
    
    /**
     * Convert a glossary entry into a language-dependent Tag.
     * 
     * @param token
     *                the token being interpreted.
     * @param pos
     *                the part of speech code for the glossary entry being
     *                analyzed.
     * @param masks
     *                mask codes (gender, case, conjugation, etc.)
     * @param ignoreCase
     *                true if the token being examined is in all lowercase form.
     * @return the tag for disambiguation.
     */
    public Tag toTag(String token, int pos, int[] masks, boolean ignoreCase);
    
    /**
     * Convert a glossary entry into a language-dependent Tag.  This is an overload
     * which exposes an additional flag.
     * 
     * @param token
     *                the token being interpreted.
     * @param pos
     *                the part of speech code for the glossary entry being
     *                analyzed.
     * @param masks
     *                mask codes (gender, case, conjugation, etc.)
     * @param ignoreCase
     *                true if the token being examined is in all lowercase form.
     * @return the tag for disambiguation.
     */
    public Tag toTag(String token, int pos, boolean someFlag, int[] masks, boolean ignoreCase);
    
}
