package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;

/**
 * This class can be used as a normalizer, or a spell aider.
 */
class SpellAider extends ApproximateMatcher {
    /**
     * Every class in this package carries the same notice string; it is returned as is and takes
     * no input.
     */
    static String getCopyright() {
        return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
    }

    /**
     * Constructs an instance of this class.
     * 
     * @param cbpool Character buffer pool
     * @param optionsPool Pool of options
     * @param matchPool Pool of match buffer objects
     */
    public SpellAider(CharacterBufferPool cbpool, Pool optionsPool, Pool matchPool) {
        super(cbpool, optionsPool, matchPool);
    }// SpellAider()

    /**
     * Assign weigths for corresponding edit operation, such as removal,
     * transposition, and so on.
     */
    @Override
    public void assignIncrements() {
        // With a rule dictionary set, each edit operation gets its own weight; whitespace costs
        // 23680, more than five times the basic 4480.
        if (this.rDict != null) {
            remInc = 5120;
            subInc = 8320;
            trnInc = 4480;
            insInc = 4480;
            whtInc = 23680;
        } else {
            /* basic */
            whtInc = 4480;
            insInc = 4480;
            trnInc = 4480;
            subInc = 4480;
            remInc = 4480;
        }
        rulInc = 0;
        ext1Inc = 1280;
        ext2Inc = 1280;
        // 1 * 45 * 128 = 5760, which is 45 units at a scale of 128; the other weights use the same
        // scale, so 4480 is 35 units.
        deltaCost = 1 * 45 * 128;
        scale = 128;
        caseInc = 1280;
    }// assignIncrements()

    /**
     * Returns tolerance level.
     * 
     * @param length The input length
     * @return Tolerance level
     */
    @Override
    public int getTolerance(int length) {
        // Inputs longer than six characters get tolerance 2 and shorter ones get 1.
        return (length > 6 ? 2 : 1);
    }// getTolerance()

    /**
     * Decide operations which this class will omit or parform.
     * 
     * @param aop AppmWalkerOptions
     */
    @Override
    public void assignOperations(AppmWalkerOptions aop) {
        // Insertion and substitution are set to 1 when a rule dictionary is present and to 0 when
        // there is none.
        if (this.rDict != null) {
            aop.skipInsertion = 1;
            aop.skipSubstitution = 1;
        } else {
            aop.skipInsertion = 0;
            aop.skipSubstitution = 0;
        }
    }// assignOperations()

}
