package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;

/**
 * Tag mapping interpreters.
 */
public interface Interpreter<V, T>
    extends Resource, Streamable {
    /** * Copyright notice. */
    final static String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    
    /** Header prefix naming the interpreter class in a saved tag map. */
    public static final String CLASS_NAME_HEADER = "interpreter=";
    
    /** Identifier of this resource. */
    final static String ID = "tag-map.lst";
    
    /**
     * Convert the key to a language-specific tag.
     * 
     * @param token
     *                the token.
     * @param key
     *                key to lookup.
     * @result a tag for the key.
     */
    public T toTag(String token, V key);
    
}
