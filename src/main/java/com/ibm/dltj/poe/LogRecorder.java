package com.ibm.dltj.poe;

import java.io.BufferedWriter;

/**
 * The LogRecorder class is a logging hook; log() currently discards
 * its input.
 */
public class LogRecorder {
    static String getCopyright() {
        final String copyright =  "\n"
            + "\n"
            + "(C) Copyright Example Vendor 2003, 2009."
            + "\n"
            + "\n";
        return copyright;
    }
    
    /**
     * Always null in the code shown; log() never reads it.
     */
    static BufferedWriter writer = null;
    
    /**
     * Has no body, so any string, including null, is ignored.
     */
    public static void log(String str){
    }
}
