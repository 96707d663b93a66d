package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.util.MappingCharacterIterator;

import java.text.CharacterIterator;

/**
 * Normalizer implementation for lowercasing
 *
 */
public final class MWUCaseNormalizer implements PerfectWordHash.Normalizer {

    /**
     * Storage for dynamic normalization data
     */
    CharacterMapLowercase map;

    /**
     * Thread local iterator
     */
    ThreadLocal<MapLowercasingIterator> lcci = new ThreadLocal<MapLowercasingIterator>() {
        @Override
        protected MapLowercasingIterator initialValue() {
            return new MapLowercasingIterator();
        }
    };

    static String getCopyright() {
        return
        "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }

    public MWUCaseNormalizer(CharacterMap map) {
        // Throws ClassCastException unless map is a CharacterMapLowercase.
        this.map = (CharacterMapLowercase)map;
    }

    /**
     * Normalize the surface form
     * 
     * @param q the query instance
     */
    public void normalize(PerfectWordHash.Query q)
    {
        // Each thread reuses its own iterator; normalized_form stays valid only until this
        // thread's next normalize call.
        lcci.get().setIterator(q.surface_form);
        q.normalized_form = lcci.get();
        // Lowercasing maps one char to one char, so the normalized length equals the surface
        // length.
        q.nf_length = q.sf_length;
    }

    /**
     * Filters the result depending on the case attributes
     * of the surface form
     *
     */
    public void filterResult(PerfectWordHash.Query q)
    {
        int pos = q.surface_form.getIndex();
        // Case mask of the surface span; being first in a sentence is taken into account only when
        // an analyzer is present.
        int cases =  CaseGloss.CaseExtractor.getSubStringCaseMask(
        		q.surface_form, pos, pos+q.sf_length,
        		q.analyzer != null && q.analyzer.isFirstWordOfSentence()
        );

        if (q.analyzer!=null) {
            q.gloss = CaseGloss.filterByCase(q.gloss, cases,
            		q.analyzer.getCaseHandlingMethod(),
            		q.surface_form, pos, pos+q.sf_length);

        }
        else
            q.gloss = CaseGloss.filterByCase(q.gloss, cases,
            		67372551,
            		q.surface_form, pos, pos+q.sf_length);
        // Callers get an empty collection rather than null when every gloss is filtered out.
        if (q.gloss==null) {
            q.gloss = new GlossCollection();
        }
    }

    /**
     * Returns a CaseGloss that encodes the casing of the surface form.
     *
     * @return Normalization data
     */
    public Gloss getNormalizationData(PerfectWordHash.Query q) throws DLTException
    {
        // Surface characters are registered in the map so the lowercasing iterator can later map
        // them.
        map.addCharacters(q.surface_form, q.sf_length);
        int pos = q.surface_form.getIndex();
        CaseGloss cg = new CaseGloss(q.surface_form, pos, pos+q.sf_length);
        // Both the map and the CaseGloss read through the iterator, so it is put back at the span
        // start.
        q.surface_form.setIndex(pos); // reset iterator
        return cg;
    }


    /**
     * Character iterator that does the lowercasing on the fly
     */
    @SuppressWarnings("serial")
	class MapLowercasingIterator extends MappingCharacterIterator implements CharacterIterator {

        /**
         * Maps a character to lower case
         *
         * @param raw non-lowercase character
         * @return the mapped character
         */
        @Override
        public char map(char raw)
        {
            // Delegates to the outer normalizer's current map, so replacing that map changes every
            // thread's iterator.
            return MWUCaseNormalizer.this.map.getCharMapping(raw);
        }

    }



}
