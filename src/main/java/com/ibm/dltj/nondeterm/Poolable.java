package com.ibm.dltj.nondeterm;

/**
 * used for pooling or elements. class that are stored in the pool must implement this.
 * 
 * @see com.ibm.dltj.nondeterm.Pool
 *
 */
public interface Poolable { 
    static final String COPYRIGHT =
    "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    /**
     * Called once when the element gets a pool slot; id is the slot index to pass to reclaim
     * later.
     */
    void reg4pool(int id, Pool p);
}
