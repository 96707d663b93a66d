package com.ibm.dltj.tagger.interpreter;

/**
 * Enumeration for creating language-specific glossary interpreters.
 * <p>
 * This interpreter is created to convert a glossary entry to a linguistically
 * useful "label".
 * 
 * 
 */
public enum GlossInterpreterType {
    
    /**
     * SIMPLIFIED is declared but rejected by GlossInterpreterFactory.
     */
    AR, DE, DA, ES, FR, IT, NL, PENN, PT, SIMPLIFIED;
    
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
}
