package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.tagger.feature.Tag;

/**
 * Glossary Interpreter which is used to convert glossary
 * entries to tags to disambiguate against.
 * <p>
 * This interpreter is created to convert a glossary
 * entry to a linguistically useful "tag".
 *
 *
 * @param <T> the language-dependent tag type
 */
class AbstractGlossInterpreter<T extends Enum<T>> implements GlossInterpreter {
	/** An empty feature code set. */
	protected static final int[] EMPTY = new int[0];
    
    /**
     * A lower-level token interpreter.
     */
    protected TokenInterpreter<Tag> interpreter;
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    public AbstractGlossInterpreter(TokenInterpreterType interpreter) {
        this.interpreter = TokenInterpreterFactory.newInstance().createInterpreter(interpreter);
    }
    
    /**
     * The mask falls back to the shared empty array when the gloss has no grammar part, so the
     * lower interpreter never receives a null mask.
     */
    public Tag toTag(String token, MidGloss gloss, boolean ignoreCase) {
        FeatureSetGloss fg = gloss.getFeatureGloss();
        GrammarGloss     gg = gloss.getGrammarGloss();
        // feature 201 is passed as the extra flag
        return this.toTag(token, fg.getPOS(), 
                fg.is(201), (gg != null) ? gg.mask : EMPTY, ignoreCase);
    }

    /**
     * Delegates with the extra flag set to false.
     */
    public Tag toTag(String token, int pos, int[] mask, boolean ignoreCase) {
        return toTag(token, pos, false, mask, ignoreCase);
    }
    
    /**
     * The isLower flag is not forwarded; the extension code is always 0 and the whole token, from
     * 0 to its length, is interpreted.
     */
    public Tag toTag(String token, int pos, boolean isLower, int[] mask, boolean ignoreCase) {
        return interpreter.toTag(token, 0, token.length(), pos, 0, mask, ignoreCase);
    }

}
