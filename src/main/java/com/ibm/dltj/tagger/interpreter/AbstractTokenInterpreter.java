package com.ibm.dltj.tagger.interpreter;

/**
 * Token interpreter which is used to convert raw tags to labels.
 * <p>
 * This interpreter is created to convert a tag to a linguistically useful
 * "label".
 * 
 * 
 * @param <T>
 *                the language-dependent tag type
 */
abstract class AbstractTokenInterpreter<T> implements TokenInterpreter<T> {
    
    /**
     * Shared base for per-language token interpreters; the conversion methods are left to
     * subclasses.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
}
