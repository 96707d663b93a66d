package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.UniLexAnalyzer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Map;

interface PerfectWordHash extends NetGenericInitializer, NetGenericStatistics {
    static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

    /**
     * A plugin to normalize queries and their results.
     */
    static interface Normalizer {
        /**
         * Normalize the surface form of the query.
         */
        void normalize(Query query);

        /**
         * The final filtering stage.
         */
        void filterResult(Query query);

        /**
         * Get the normalization data for the query.
         */
        Gloss getNormalizationData(Query query) throws DLTException;
    }

    /**
     * A functor used to compute hashes drawn from a surface string.
     */
    static interface StringHash {
        /**
         * Computes a hash for 'count' characters of the string 'text'.
         * 
         * @param text
         *            - the string to be hashed
         * @param count
         *            - the length of the string (note: 'text' might be a longer
         *            string).
         */
        int getHash(CharacterIterator text, int count);
    }

    /**
     * One lookup request. Each form is an iterator with its own length, since the iterator's text
     * may run past the word. Queries can be chained through next.
     */
    static class Query {
        CharacterIterator surface_form;

        int sf_length;

        CharacterIterator normalized_form;

        int nf_length;

        Object normalization_data;

        int hash;

        GlossCollection gloss;

        Query next;

        UniLexAnalyzer analyzer;
    }

    public void performQuery(Query query);

    public void addEntry(Query query, Gloss gloss) throws DLTException;

    public Normalizer getNormalizer();

    public int getMaxHash();

    public Map<Integer, String> buildInverseMap();

    public void append(PerfectWordHash other,
            Map<Integer, Integer> additional_sets,
            Map<Integer, Integer> setOrList, GlossProcessor glossProcessor)
            throws DLTException;

    public void load(DataInput input) throws IOException, DLTException;

    public long save(DataOutput output) throws IOException, DLTException;
}
