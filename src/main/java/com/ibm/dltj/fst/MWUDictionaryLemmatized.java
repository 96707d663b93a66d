package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;

/** A multi-word unit dictionary in which multi-word elements have 
 * surface-forms and lemmas. 
 * 
 */
class MWUDictionaryLemmatized extends MWUDictionaryImpl {
    /** The dictionary signature. */
    public static final int SIGNATURE = 813112591;
    
    /** The character appended to the end of a lemma when used as a
     * key in any of the dictionaries.
     */
    static final char LEMMA_CHARACTER = '\u0026';
    
    /** The lemmatized dictionary. */
    final NetGenericDictionary lemmas;
    
    /** A normalizer specifically designed for MWU dictionaries.
     *
     * <p>This is needed for the transfer of information to/from the MWU
     * parent class.</p>
     */
    final PerfectWordHash.Normalizer case_normalizer;

    /** Get the copyright. */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }  	//getCopyright

	
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.dltj.fst.DictionaryBase#getSignature()
     */
    @Override
	public int getSignature() { return SIGNATURE; }

    
    /** Create a new, empty Dictionary. 
     * 
     * <p>The state needs to initialized prior to normal use.</p>
     * 
     * @param new_nvh A normalizing value handler; used on translation
     *          of glosses.
     * @param new_acmap The character map.
     * @param new_gloss_processor The GlossProcessor used to processes
     *          all glosses.
     * @param new_normalize_case If true, then a case normalization scheme 
     *          will be used. 
     */
    public MWUDictionaryLemmatized(
    		GlossCollectionHandler     new_nvh,
    		CharacterMap                 new_acmap,
            GlossProcessor          new_gloss_processor,
            boolean new_normalize_case) {
        // The lemma dictionary shares the gloss handler and character map with the parent so that
        // its glosses are translated the same way.
        this(new_nvh, new_acmap, new_gloss_processor,
                new NetGenericDictionary(new_nvh, new_acmap),
                (new_normalize_case
                        ? new MWUCaseNormalizer(new_acmap)
                        : new EmptyNormalizer()));
    }  //MWUDictionaryLemmatized


    /** Create a new, empty Dictionary. 
     * 
     * <p>The state needs to initialized prior to normal use.</p>
     * 
     * @param new_nvh A normalizing value handler; used on translation
     *          of glosses.
     * @param new_acmap The character map.
     * @param new_gloss_processor The GlossProcessor used to processes
     *          all glosses.
     * @param new_lemmas  The lemma dictionary.
     * @param new_case_normalizer The normalizer chained behind the
     *          lemmatizer.
     */
    public MWUDictionaryLemmatized(
    		GlossCollectionHandler     new_nvh,
    		CharacterMap                 new_acmap,
            GlossProcessor          new_gloss_processor,
            NetGenericDictionary new_lemmas,
            PerfectWordHash.Normalizer new_case_normalizer) {
        // The Lemmatizer wraps the case normalizer, so the parent's lookups first normalize case
        // and then chain the lemma queries.
        super(new_nvh, new_acmap, new_gloss_processor, 
        	new Lemmatizer(new_lemmas, new_case_normalizer), new JavaStringHash());
        this.lemmas = new_lemmas;
        this.case_normalizer = new_case_normalizer;
    }  // MWUDictionaryLemmatized
    
    
    /** Add a multi-word unit. Elements with a lemma register each of
     * their surface forms in the lemma dictionary and contribute a single
     * word hash; elements without a lemma contribute one hash per
     * surface form.
     */
    @Override
    public void addMWU(List<Dictionary.MWUElement> elements, int flags,
            boolean permutations, Gloss gloss) throws DLTException {
        net.ensureModifyStarted();
        int[][] word_hashes = new int[elements.size()][];
        boolean[] optional_words = getOptionalWords(elements);
        int[] word_order = getWordOrder(elements);
        PerfectWordHash.Query query = new PerfectWordHash.Query();
        StringCharacterIterator sf_iter = new StringCharacterIterator("");
        query.surface_form = sf_iter;
        List<Gloss> optional_glosses = null;
        if (optional_words != null && word_order != null)
            optional_glosses = new ArrayList<Gloss>();
        int word = 0;
        for (Dictionary.MWUElement element : elements) {
            int count = 0;
            String lemma = element.lemma;
            int[] hashes = new int[lemma == null ? element.surfaceForms.size() : 1];
            if (lemma != null) {
                Gloss lemma_gloss = null;
                boolean first = true;
                for (String surface_form : element.surfaceForms) {
                    sf_iter.setText(surface_form);
                    query.sf_length = surface_form.length();
                    case_normalizer.normalize(query);
                    // optional_glosses is non-null only when the unit has both optional words and
                    // a word order, so in every other case optional elements fall through to the
                    // cut/paste gloss below.
                    if (element.optional && optional_glosses != null) {
                        // Optional words share one lemma gloss for all surface forms
                        if (first) {
                            LemmaGloss new_lemma_gloss = new LemmaGloss(lemma);
                            lemma_gloss = (Gloss) new_gloss_processor.process(new_lemma_gloss);
                            optional_glosses.add(lemma_gloss);
                            first = false;
                        }
                    } else {
                        CutPasteGloss cut_paste = new CutPasteGloss(surface_form, lemma);
                        lemma_gloss = (Gloss) new_gloss_processor.process(cut_paste);
                    }
                    // When the case normalizer left data, it is wrapped with the lemma gloss in a
                    // MidGloss; Lemmatizer.normalize() unwraps it again through getLemmaGloss().
                    Gloss normalization_data = case_normalizer.getNormalizationData(query);
                    if (normalization_data != null) {
                        Gloss processed_data = (Gloss) new_gloss_processor.process(normalization_data);
                        MidGloss mid_gloss = new MidGloss(new Gloss[]{lemma_gloss, processed_data});
                        lemma_gloss = (Gloss) new_gloss_processor.process(mid_gloss);
                    }
                    lemmas.add(new StringCharacterIterator(surface_form), surface_form.length(), lemma_gloss);
                }
                String lemma_key = lemma + LEMMA_CHARACTER;
                // A lemmatized element contributes one hash, the one for its lemma key. The
                // Lemmatizer in the parent class chains the lemma form onto lookups.
                PerfectWordHash.Query lemma_query = new PerfectWordHash.Query();
                lemma_query.normalized_form = new StringCharacterIterator(lemma_key);
                lemma_query.nf_length = lemma_key.length();
                entries.addEntry(lemma_query, null);
                hashes[count++] = lemma_query.hash;
            } else {
                for (String surface_form : element.surfaceForms) {
                    sf_iter.setText(surface_form);
                    query.sf_length = surface_form.length();
                    case_normalizer.normalize(query);
                    entries.addEntry(query, null);
                    hashes[count++] = query.hash;
                }
            }
            // Several surface forms may normalize to the same hash, for instance ones that differ
            // only in case; duplicates are dropped so the net gets each alternative once.
            word_hashes[word++] = Utils.removeDuplicates(hashes);
        }
        // A validation gloss is only built when there is something to check; otherwise the
        // caller's gloss is stored unchanged.
        if (flags != 0 || word_order != null) {
            if (optional_glosses != null) {
                gloss = (Gloss) new_gloss_processor.process(new MWValidationGloss(gloss, flags, word_order,
                        optional_glosses.toArray(new Gloss[optional_glosses.size()]), -1));
            } else {
                gloss = (Gloss) new_gloss_processor.process(new MWValidationGloss(gloss, flags, word_order, null, -1));
            }
        }
        assert optional_words == null || optional_words.length == word_hashes.length;
        if (!permutations) {
            // The literal 3 is passed unchanged to both net calls so plain and permuted units are
            // added alike.
            net.addMultiple(NetGeneric.IndexIterator.Root, word_hashes, optional_words, 3, gloss);
        } else {
            net.addPermutations(NetGeneric.IndexIterator.Root, word_hashes, optional_words, 3, gloss);
        }
        // Runs only after the net is built, so the recorded maximum length covers this unit.
        updateMaxLength(word_hashes.length, flags);
    }  // addMWU
    
    
    /** Append the contents of another lemmatized MWU dictionary.
     * 
     * @throws DLTException if the dictionary is not of this class.
     */
    @Override
    public void append(MWUDictionary dictionary, GlossProcessor processor) throws DLTException {
        // An exact class match is needed, not instanceof, because the lemma dictionary and the
        // serialized layout must agree on both sides.
        if (dictionary.getClass() != getClass()) {
            throw new DLTException(Messages.getString("error.mwu.incompatible"));
        }
        MWUDictionaryLemmatized other = (MWUDictionaryLemmatized) dictionary;
        // Lemmas are merged before the parent's entries and net, matching the order the lemma
        // dictionary is read in.
        lemmas.append(other.lemmas, processor);
        super.doAppend(other, processor);
    }  // append
    
    
    /* (non-Javadoc)
     * @see com.ibm.dltj.fst.DictionaryBase#readContents(java.io.DataInput)
     */
    @Override
	public void readContents(DataInput input)
            throws java.io.IOException, DLTException {
        // Read mwu data
        max_mwu_length = input.readInt();
        // Read the entries hash
        entries.load(input);
        // Read lemma hashes and glosses
        lemmas.load(input);
        // Read the consolidated dictionary
        net.setMaxIndex(entries.getMaxHash());
        // The max index must be set from the entries' largest hash before the net is loaded, so
        // the fields must be read in the same order writeNodes() writes them.
        NetGenericFactory.load(input, net);
        // Indicate that we need to initialize gloss collections
        glossesRefCountInitialized = false;
    }  // readContents


    /** Helper method for writing all three dictionaries.
     * 
     * @throws java.io.IOException 
     * @throws DLTException 
     * 
     */
    @Override
	public long writeNodes(DataOutput output)
            throws java.io.IOException, DLTException {
        // The four-byte max_mwu_length written first is not counted in the returned size.
        long size = 0;
        // Write mwu data
        output.writeInt(max_mwu_length);
        // Write entries hash
        size += entries.save(output);
        // Write lemma hashes and glosses
        size += lemmas.save(output);
        // Write the consolidated dictionary
        size += NetGenericFactory.save(output, net);
        return size;
    }  // writeNodes
    
    
    /** Dump the innards to a writer, as best we can in an
     * easy-to-digest-by-people format.
     */
    @Override
	public boolean dumpNet(java.io.PrintStream writer) {
        writer.print("Entries ");
        entries.dumpNet(writer);
        writer.print("Lemmas ");
        lemmas.dumpNet(writer);
        writer.print("MWUs ");
        return net.dumpNet(writer);
    }  //dumpNet
    
    
    /** A normalizer that chains a query for each generated lemma, with
     * LEMMA_CHARACTER appended, onto the normalized query.
     * @see PerfectWordHash.Normalizer
     */
    static class Lemmatizer implements PerfectWordHash.Normalizer {
        /** An array to store query objects in. We want to avoid creating
         * a gazillion queries after processing a couple, and there is no 
         * way to predict how many we'd need for a routine statically.
         */
        final ArrayList<PerfectWordHash.Query> queries = new ArrayList<PerfectWordHash.Query>();
        final NetGenericDictionary lemmas;
        final PerfectWordHash.Normalizer chained_normalizer;
        
        Lemmatizer(final NetGenericDictionary new_lemmas,
        		final PerfectWordHash.Normalizer new_chained_normalizer) {
            lemmas = new_lemmas;
            chained_normalizer = new_chained_normalizer;
        }  // Lemmatizer


        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.PerfectWordHash.Normalizer#normalize(com.ibm.dltj.fst.PerfectWordHash.Query)
         */
        public void normalize(PerfectWordHash.Query query) {
            // First, do the chain-normalization
            chained_normalizer.normalize(query);
            
            // Next, obtain the composite gloss
            query.gloss = lemmas.get(query.surface_form, query.sf_length);
            chained_normalizer.filterResult(query);
            // This object is also the chain head, so the chained normalizer's filterResult runs
            // here; it has nothing further to filter it. The query must arrive unchained, since
            // normalize() rebuilds the whole next-list.
            assert query.next == null;
            GlossCollection     gloss = query.gloss;
            GlossListElement    walker = gloss != null ? gloss.getFirst() : null;
            PerfectWordHash.Query        last_node = query;
            
            // Now, we need prepare to transform the gloss into a series of
            // query entries: we need to allocate query nodes (get them from our
            // idle list, basically), and we need to allocate iterators that 
            // contain the lemma versions.
            final int gloss_size = gloss != null ? gloss.size() : 0;
            // The pool only grows, never shrinks, so after a few lookups normalize() stops
            // allocating queries.
            if (queries.size() < gloss_size) {
                queries.ensureCapacity(gloss_size);
                while (queries.size() < gloss_size) 
                	queries.add(new PerfectWordHash.Query());
            }
            
            final CharacterIterator nf_iter = query.normalized_form;
            // The start index is taken before any generator runs, so each generator gets the same
            // range even if an earlier one moved the iterator.
            final int nf_start = nf_iter.getIndex();
            final int nf_end = nf_start + query.nf_length;
            int                 counter = 0;
            while (walker != null) {
                LemmaGenerator    lemma_gen = null;
                if (walker.gloss instanceof LemmaGenerator)
                    lemma_gen = (LemmaGenerator) walker.gloss;
                else if (walker.gloss instanceof MidGloss)
                    lemma_gen = ((MidGloss) walker.gloss).getLemmaGloss();
                if (lemma_gen != null) {
                    try {
                        // The generator rebuilds the lemma from the normalized form between
                        // nf_start and nf_end. A generator that throws simply adds no node; the
                        // other glosses still yield lemmas.
                        String generated_form = lemma_gen.getLemma(nf_iter, nf_start, nf_end);
                        // The appended LEMMA_CHARACTER keeps a lemma key apart from an identical
                        // surface form, so "run" as a word and "run" as a lemma hash differently.
                        generated_form += LEMMA_CHARACTER;
                        
                        // Nodes are reused from the pool by gloss position, not by lemma count, so
                        // an entry that yields no lemma leaves its pool slot unused rather than
                        // shifting later ones. The pool was grown above to gloss_size, so this
                        // index is always in range.
                        last_node.next = queries.get(counter);
                        last_node = last_node.next;
                        // A pooled node keeps fields from its last use; every field a hash lookup
                        // reads is reset here so stale text cannot leak into this query.
                        last_node.surface_form = null;
                        last_node.sf_length = 0;
                        last_node.normalized_form = new StringCharacterIterator(generated_form);
                        last_node.nf_length = generated_form.length();
                        last_node.normalization_data = lemma_gen;
                    } catch (DLTException error) {
                    	// Ignore, generally.
                    }
                }
                walker = walker.getNext();
                counter++;
            }
            
            // Ends the chain after the last node filled in this call; without it a longer chain
            // left from an earlier call would still hang off the end.
            last_node.next = null;
        } //normalize


        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.PerfectWordHash.Normalizer#filterResult(com.ibm.dltj.fst.PerfectWordHash.Query)
         */
        public void filterResult(PerfectWordHash.Query query) { 
        	//Do nothing
        }


        /* (non-Javadoc)
         * @see com.ibm.dltj.fst.PerfectWordHash.Normalizer#getNormalizationData(com.ibm.dltj.fst.PerfectWordHash.Query)
         */
        public Gloss getNormalizationData(PerfectWordHash.Query query) {
            // The normalization data stored by normalize() is the lemma
            // generator, which is returned as a Gloss.
            return (Gloss) query.normalization_data;
        }  //getNormalizationData
    }  //Lemmatizer

}  //MWUDictionaryLemmatized
