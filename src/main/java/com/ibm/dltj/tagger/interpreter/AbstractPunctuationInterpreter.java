package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.Tag;

/**
 * Punctuation interpreter tagger for disambiguating punctuation characters.
 *
 *
 * @param <T> the language-dependent tag type
 */
class AbstractPunctuationInterpreter<T extends Enum<T>> implements PunctuationInterpreter {
    
    /**
     * A lower-level token interpreter.
     */
    protected TokenInterpreter<Tag> interpreter;
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    public AbstractPunctuationInterpreter(TokenInterpreterType interpreter) {
        this.interpreter = TokenInterpreterFactory.newInstance().createInterpreter(interpreter);
    }
    
    /**
     * Interprets the whole token, from 0 to its length, using only its character type.
     */
    public Tag toTag(String token) {
        return interpreter.toTag(token, 0, token.length());
    }

}
