package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

/**
 * Performs approximate matching of words against rule-based dictionaries.
 * Usually, the word would be obtained from a user who attempted to enter the
 * word right, but failed to.
 */
public class RuleBasedNormalizer extends ApproximateMatcher {
    /**
     * Every class in this package carries the same notice string; it is returned as is and takes
     * no input.
     */
    static String getCopyright() {
        return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
    }

    /**
     * Constructs an instance of this class
     * 
     * @param cbpool Character Buffer Pool
     * @param optionsPool Pool of options objects
     * @param matchPool Pool of match buffer objects
     */
    public RuleBasedNormalizer(CharacterBufferPool cbpool, Pool optionsPool, Pool matchPool) {
        super(cbpool, optionsPool, matchPool);

    }// RuleBasedNormalizer()

    /**
     * Constructs an instance of this class
     * 
     * @param charBufferPool Character Buffer Pool
     */
    public RuleBasedNormalizer(CharacterBufferPool charBufferPool) {
        super(charBufferPool);

    }// RuleBasedNormalizer()

    /**
     * Assign weigths for corresponding edit operation, such as removal,
     * transposition, and so on.
     */
    @Override
    public void assignIncrements() {
        // nothing is assigned
    }// assignIncrements()

    /**
     * Decide operations which this class will omit or parform.
     * 
     * @param aop AppmWalkerOptions
     * @throws DLTException If no rule dictionary is set.
     */
    @Override
    public void assignOperations(AppmWalkerOptions aop) throws DLTException {
        // rDict has to be set before this call, or a DLTException is thrown.
        if (rDict != null) {
            // The four edit operations get the value 127 and skipRules gets 0, the same settings
            // RuleBasedLookup uses.
            aop.skipInsertion = 127;
            aop.skipSubstitution = 127;
            aop.skipRemoval = 127;
            aop.skipTransposition = 127;
            aop.skipRules = 0;
        } else {
            throw new DLTException(Messages.getString("error.dict.rule"));
        }
    }// assignOperations()

    /**
     * Retukn tolerance level.
     * 
     * @param length The input length
     * @return Tolerance level
     */
    @Override
    public int getTolerance(int length) {
        // Inputs longer than five characters get tolerance 2 and shorter ones get 1.
        return (length > 5 ? 2 : 1);
    }// getTolerance()
}
