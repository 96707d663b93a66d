package com.ibm.dltj.tagger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Interface for a streamable resource. 
 * 
 */
public interface Streamable {

    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    
    /**
     * Loads object state from given input stream.
     * 
     * @param in The stream to load from.
     */
    void load(DataInputStream in) throws IOException;
    
    /**
     * Saves object state to given output stream.
     * 
     * @param out The stream to save to.
     */
    void save(DataOutputStream out) throws IOException;
    
    /**
     * Clear state, i.e. empty this object.
     */
    void clear();

}
