package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

/**
 * The basic interface for communicating with the net variants in a
 * controlled manner over multiple connections (i.e. one writer vs. up to N
 * reader and zero writer).<p>
 *
 * The interface methods are designed to get maximal control over the
 * synchronization points of write operations.
 * 
 */
public interface NetGenericInitializer {

    /** The copyright notice.  */
    static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

   /**
    * Codifies the beginning of an write operation.
    *
    */
    void startModify() throws DLTException;

   /**
    * Terminates a write operation.
    */
    void endModify();
   
   /**
    * Signals that a reset operation has started.
    */
    public void reset();
    
}
