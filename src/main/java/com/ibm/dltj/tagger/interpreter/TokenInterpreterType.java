package com.ibm.dltj.tagger.interpreter;

/**
 * Enumerates the known token interpreter languages.
 */
public enum TokenInterpreterType {
    /**
     * Each constant must have a matching case in TokenInterpreterFactory.createInterpreter.
     */
    AR, DA, DE, EN, ES, FR, IT, JA, NL, PT, ZH;
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }
}
