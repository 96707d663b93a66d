package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.Tag;

/**
 * Glossary Interpreter which is used to convert RBBI categories
 * to tags in the segmentation rules.
 * <p>
 * This interpreter is created to convert an RBBI category
 * to a linguistically useful "tag" for use in writing rules.
 *
 *
 * @param <T> the language-dependent tag type
 */
class AbstractRBBIInterpreter<T extends Enum<T>> implements RBBIInterpreter {
    
    /**
     * A lower-level token interpreter.
     */
    protected TokenInterpreter<Tag> interpreter;
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    public AbstractRBBIInterpreter(TokenInterpreterType interpreter) {
        this.interpreter = TokenInterpreterFactory.newInstance().createInterpreter(interpreter);
    }

    /**
     * The tagcode is not used; the tag comes only from the token's characters, the same as for
     * punctuation.
     */
    public Tag toTag(String token, int tagcode) {
        return interpreter.toTag(token, 0, token.length());
    }
    
}
