package com.ibm.dltj;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Support class for UniLexAnalyzer that holds the dictionaries in use.
 * 
 */
class UniDictionaryManager {
    // Contains all the dictionaries used in processing a morphosyntax; locked during parse
    private HashSet<Dictionary> allUsedDicts = new HashSet<Dictionary>(17);

    /**
     * Empty array which doesn't require space
     */
    static Dictionary[] EMPTY_DICT_ARRAY = new Dictionary[0];

    /**
     * The array of linguistic dictionaries in use.
     */
    Dictionary[] dictionaries = EMPTY_DICT_ARRAY; // generic dictionaries in use, in order

    /**
     * The array of linguistic dictionaries in use.
     */
    Dictionary[] oov_dictionaries = EMPTY_DICT_ARRAY; // out of vocabulary dictionaries in use

    /**
     * The array of linguistic dictionaries in use.
     */
    Dictionary[] mw_dictionaries_old = EMPTY_DICT_ARRAY; // old style multi word dictionaries.

    /**
     * The array of linguistic dictionaries in use.
     */
    Dictionary[] mw_dictionaries_new = EMPTY_DICT_ARRAY; // new style multi word dictionaries

    /**
     * The array of linguistic dictionaries in use.
     */
    Dictionary[] tcr_dictionaries = EMPTY_DICT_ARRAY; // Transliteration substitution dictionaries

    /**
     * The dictionaries to use with named token methods; these don't affect tokenization.
     */
    Dictionary[] nta_dictionaries = EMPTY_DICT_ARRAY; // dictionaries to use with named token
                                                      // methods

    /**
     * The break rules.
     */
    Dictionary break_rules = null; // break rules

    /**
     * Starts at 1; setDictionaries switches it to 3 when a lower-case OOV dictionary or a non-MWU
     * old-style multi-word dictionary is present, overriding what the caller set.
     */
    private int processingMode = 1;

    /**
     * A flag describing spelling guessing.
     */
    private int guessingMode = 0;

    /**
     * Which method to use for case handling (see LingResourceConstants for valid options)
     */
    private int case_handling_method = 387389207;

    /**
     * Convenience to have version available even without javadoc.
     *
     * @return copyright string.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    /**
     * Every array starts as the shared EMPTY_DICT_ARRAY, and break rules start as null until set
     * or found in a dictionary list.
     */
    public UniDictionaryManager() {}

    /**
     * Sets the method by which we process text. Various options affect use of bilingual
     * dictionaries and compatibility options. A full list of processing modes can be found in
     * LingResourceConstants.
     *
     * @param processingMode The processing mode.
     */
    public void setProcessingMode(int processingMode) {
        this.processingMode = processingMode;
    }

    /**
     * Get the method by which we process text. A full list of processing modes can be found in
     * LingResourceConstants.
     *
     * @return The processing Mode.
     */
    public int getProcessingMode() {
        return this.processingMode;
    }

    /**
     * Gets the guessing mode described and defined in LingResourceConstants.
     *
     * @return the guessing mode.
     */
    public int getGuessingMode() {
        return guessingMode;
    }

    /**
     * Set the guessing mode.
     *
     * @param guessingMode the guessing mode.
     */
    public void setGuessingMode(int guessingMode) {
        this.guessingMode = guessingMode;
    }

    /**
     * Merges the given list into this.dictionaries and sorts each entry by its summary. A
     * function-85 dictionary becomes break_rules (at most one per call). A function-26 dictionary
     * goes to oovSet. One whose getAffectsTokenization is -1 goes to ntaSet. All others join the
     * lookup list. A null array changes nothing.
     */
    private void processDictionaryList(Dictionary[] dictionaries, Collection<Dictionary> mwSet,
                                       Collection<Dictionary> oovSet, Collection<Dictionary> ntaSet)
        throws DLTException {
        if (dictionaries != null) {
            // LinkedHashSet keeps earlier dictionaries ahead of new ones and drops repeats, so
            // passing the same dictionary twice adds it once.
            Collection dictionaryList = new LinkedHashSet<Dictionary>(dictionaries.length);
            dictionaryList.addAll(Arrays.asList(this.dictionaries));

            // Tracked per call only, so a later call may still replace break_rules with a
            // different dictionary.
            boolean seenBRKfunction = false;
            for (int i = 0; i < dictionaries.length; i++) {
                if (dictionaries[i] == null) {
                    throw new DLTException(Messages.format("dict.ref.null", i));
                }
                if (!dictionaries[i].valid()) {
                    throw new DLTException(Messages.format("invalid.dict1", (dictionaries[i].getFile() != null) ? dictionaries[i].getFile().getAbsolutePath() : null));
                }
                //
                // collect dictionaries into seperate collections based on their type
                //
                if (dictionaries[i].getSummary().hasFunction(85)) {
                    if (seenBRKfunction) {
                        throw new DLTException(Messages.getString("error.break.multiple"));
                    }
                    // Assigned at once, so an exception from a later element leaves break_rules
                    // already replaced while this.dictionaries is not.
                    break_rules = dictionaries[i];
                    seenBRKfunction = true;
                } else if (dictionaries[i].getSummary().hasFunction(26)) {
                    oovSet.add(dictionaries[i]);
                } else if (dictionaries[i].getSummary().getAffectsTokenization() == -1) {
                    ntaSet.add(dictionaries[i]);
                } else {
                    dictionaryList.add(dictionaries[i]);
                    if (dictionaries[i].isMWUDictionary()) {
                        mwSet.add(dictionaries[i]);
                    }

                }
            }
            // Every collection starts with the current array's entries, so its size is never
            // smaller than the array passed to toArray; the shared empty array is never written
            // into.
            this.dictionaries = (Dictionary[]) dictionaryList.toArray(this.dictionaries);
        }
    }

    /**
     * Set the array of dictionaries for lookup analysis.
     *
     * @param dictionaries A list of linguistic dictionaries.
     *
     * @throws DLTException Thrown if there's a problem setting the existing dictionaries; passes
     *         through to the upper levels.
     */
    public void setDictionaries(Dictionary[] dictionaries) throws DLTException {
        // Null for the other lists leaves OOV, transliteration and old-style multi-word
        // dictionaries as they are.
        setDictionaries(dictionaries, null, null, null);
    }

    /**
     * Sets the list of OOV dictionaries or OOV combination dictionaries. If any of the OOV
     * dictionaries is lower case, this method changes the processing mode accordingly. This is
     * necessary because the analyzer constructor will not necessarily know about this
     * configuration.
     *
     * @param oovDictionaries List of OOV Dictionaries or OOV/combination dictionaries.
     *
     * @throws DLTException There is something wrong with the dictionary files sent.
     */
    public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oovDictionaries,
                                Dictionary[] mw_dictionaries) throws DLTException {
        // The third argument is treated as the old-style multi-word list; no transliteration
        // dictionaries are added.
        setDictionaries(dictionaries, oovDictionaries, null, mw_dictionaries);
    }

    /**
     * Set the array of dictionaries for lookup analysis.
     *
     * @param dictionaries all the dicts except oov and tcr
     * @param oovDictionaries
     * @param tcrDictionaries
     * @param mw_dictionaries_old
     *
     * @throws DLTException Thrown if there's a problem setting the existing dictionaries; passes
     *         through to the upper levels.
     */
    public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oovDictionaries,
                                Dictionary[] tcrDictionaries, Dictionary[] mw_dictionaries_old)
        throws DLTException {
        // Each set is seeded with what is already installed, so repeated calls accumulate; only
        // close() empties them.
        Collection mwSet = new LinkedHashSet();
        Collection oovSet = new LinkedHashSet();
        Collection tcrSet = new LinkedHashSet();
        Collection ntaSet = new LinkedHashSet();
        mwSet.addAll(Arrays.asList(mw_dictionaries_new));
        oovSet.addAll(Arrays.asList(oov_dictionaries));
        tcrSet.addAll(Arrays.asList(tcr_dictionaries));
        ntaSet.addAll(Arrays.asList(nta_dictionaries));

        // Fields are assigned step by step, so an exception from a later check leaves the earlier
        // fields already updated.
        processDictionaryList(dictionaries, mwSet, oovSet, ntaSet);

        if (oovDictionaries != null) {
            for (int i = 0; i < oovDictionaries.length; i++) {
                if (oovDictionaries[i] == null || !oovDictionaries[i].valid()) {
                    throw new DLTException(Messages.getString("invalid.OOVdict"));
                }
                // One lower-case OOV dictionary is enough to force mode 3 for the whole manager.
                if (oovDictionaries[i].getSummary().isLowerCase())
                    setProcessingMode(3);
            }
            oovSet.addAll(Arrays.asList(oovDictionaries));
        }
        this.oov_dictionaries = (Dictionary[])oovSet.toArray(this.oov_dictionaries);

        if (mw_dictionaries_old != null && mw_dictionaries_old.length > 0) {
            Collection collection = new LinkedHashSet();
            collection.addAll(Arrays.asList(this.mw_dictionaries_old));
            for (int i = 0; i < mw_dictionaries_old.length; i++) {
                // MWU-capable entries are moved to the new-style set; only the rest stay
                // old-style.
                if (!mw_dictionaries_old[i].isMWUDictionary()) {
                    collection.add(mw_dictionaries_old[i]);
                } else {
                    mwSet.add(mw_dictionaries_old[i]);
                }
            }
            this.mw_dictionaries_old = (Dictionary[]) collection.toArray(this.mw_dictionaries_old);
            // The collection also holds old-style dictionaries from earlier calls, so mode 3 is
            // set again even when this call only added MWU dictionaries.
            if (!collection.isEmpty()) {
                setProcessingMode(3);
            }
        }
        this.mw_dictionaries_new = (Dictionary[])mwSet.toArray(this.mw_dictionaries_new);

        // All entries are checked before anything is stored, so a bad entry leaves
        // tcr_dictionaries unchanged.
        if (tcrDictionaries != null) {
            for (int i = 0; i < tcrDictionaries.length; i++) {
                if (tcrDictionaries[i] == null) {
                    throw new DLTException(Messages.format("dict.ref.null", i));
                }
                if (!tcrDictionaries[i].valid()) {
                    throw new DLTException(Messages.format("invalid.dict1", (tcrDictionaries[i].getFile() != null) ? tcrDictionaries[i].getFile().getAbsolutePath() : null));
                }
            }
            if (tcrSet.isEmpty()) {
                // Most common code path; nothing has been set so we'll just replace them with what
                // we have.
                this.tcr_dictionaries = (Dictionary[]) tcrDictionaries.clone();
            } else {
                // Second case: Some dictionaries already here.  Make a collection containing
                // union of both input.
                Collection unionSet = new LinkedHashSet();
                unionSet.addAll(Arrays.asList(this.tcr_dictionaries));
                unionSet.addAll(Arrays.asList(tcrDictionaries));
                this.tcr_dictionaries =
                    (Dictionary[]) unionSet.toArray(this.tcr_dictionaries);
            }
        }
        nta_dictionaries = (Dictionary[]) ntaSet.toArray(this.nta_dictionaries);
    }

    /**
     * Set the break rules for this analyzer. The break rules are separated out from the
     * other dictionaries because of their special role.
     *
     * @param break_rules The break rules dictionary.
     */
    public void setBreakRules(Dictionary break_rules) {
        this.break_rules = break_rules;
    }

    /**
     * Get the break rules for this analyzer. The break rules should have be set
     * separately from the other dictionaries because of the unique behavior needed.
     */
    public Dictionary getBreakRules() {
        return break_rules;
    }

    /**
     * Unlock runs before the arrays are cleared, because it walks allUsedDicts, which is only
     * cleared at the end.
     */
    public void close() throws DLTException {
        unlockReadDictionaries();
        dictionaries = EMPTY_DICT_ARRAY; // generic dictionaries in use, in order
        oov_dictionaries = EMPTY_DICT_ARRAY; // out of vocabulary dictionaries in use
        mw_dictionaries_old = EMPTY_DICT_ARRAY;
        mw_dictionaries_new = EMPTY_DICT_ARRAY;
        tcr_dictionaries = EMPTY_DICT_ARRAY;
        nta_dictionaries = EMPTY_DICT_ARRAY;
        break_rules = null;
        allUsedDicts.clear();
    }

    /**
     * A dictionary present in several arrays is locked only once, because the set records what has
     * been locked.
     */
    private void lockReadDictionary(Dictionary d) throws DLTException {
        if (d == null) {
            return;
        }
        if (!allUsedDicts.contains(d)) {
            allUsedDicts.add(d);
            d.lockRead();
        }
    }

    /** Invoke lockRead() for each dictionary used
     *
     * @throws DLTException
     */
    void lockReadDictionaries() throws DLTException {
        // The set only records locks; pair each call with unlockReadDictionaries, since clearing
        // here drops the record of earlier locks.
        allUsedDicts.clear();
        lockReadDictionary(break_rules);
        for (Dictionary dict : dictionaries) {
            lockReadDictionary(dict);
        }
        for (Dictionary dict : oov_dictionaries) {
            lockReadDictionary(dict);
        }
        for (Dictionary dict : mw_dictionaries_new) {
            lockReadDictionary(dict);
        }
        for (Dictionary dict : mw_dictionaries_old) {
            lockReadDictionary(dict);
        }
        for (Dictionary dict : tcr_dictionaries) {
            lockReadDictionary(dict);
        }
        for (Dictionary dict : nta_dictionaries) {
            lockReadDictionary(dict);
        }
    }

    /** Invoke unlockRead() for each dictionary used
     *
     * @throws DLTException
     */
    void unlockReadDictionaries() throws DLTException {
        // Unlocks exactly the dictionaries recorded at lock time, but leaves the set as is;
        // close() clears it afterwards.
        for (Dictionary dict : allUsedDicts) {
            dict.unlockRead();
        }
    }

    /**
     * Retrieve the case handling method.
     *
     * @return Integer describing the case handling method.
     *
     * @see com.ibm.dltj.LingResourceConstants
     */
    public final int getCaseHandlingMethod() {
        return case_handling_method;
    }

    /**
     * Set the case handling method.
     *
     * @param i an integer describing the case handling method.
     *
     * @see com.ibm.dltj.LingResourceConstants
     */
    public final void setCaseHandlingMethod(int i) {
        case_handling_method = i;
    }

}
