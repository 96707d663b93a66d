package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;

/**
 * Common options required by walkers.
 */
class WalkerOptions implements Poolable {
    /**
     * Every class in this package carries the same notice string; it is returned as is and takes
     * no input.
     */
    static String getCopyright() {
        return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
    }

    /**
     * Target string originated from user
     */
    public CharacterBuffer target;

    /**
     * The current depth of recursion in the trie
     */
    public int level;

    /**
     * Constructs an instance of this class.
     */
    public WalkerOptions() {
        // -1 marks an object that no pool has registered yet; reg4pool replaces it.
        this.id = -1;
    }// WalkerOptions()

    /**
     * RuleBasedLookup passes this id to reclaim to return the object to its pool.
     */
    public int id;

    /**
     * Callback method when this used to register itself to a pool.
     * 
     * @param id The id used in the pool
     * @param pool The pool
     */
    public void reg4pool(int id, Pool pool) {
        // The pool argument is not stored; only the id is kept.
        this.id = id;
    }// reg4pool()
}
