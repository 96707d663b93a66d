package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MWEntryLemmaGloss;
import com.ibm.dltj.gloss.MWValidationGloss;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

class MWUDictionaryImpl implements MWUDictionary {
    
    final PerfectWordHash entries;
    final GlossCollectionHandler glosses;
    final GlossProcessor new_gloss_processor;

    NetGenericFullAccess permutations = null;
    
    // Whether the gloss reference counts have been initialized from the net.
    boolean glossesRefCountInitialized = false;

    //
    // Special transition indices in the net:
    //
    // - all values below INDEX_FIRST_LINK are reserved
    //
    // - INDEX_GLOSS is used as link for the gloss index
    //
    // - word hashes start at INDEX_FIRST_LINK
    static final int INDEX_UNMAPPED = 1;
    static final int INDEX_RESERVED = 2;
    static final int INDEX_GLOSS = 3;
    static final int INDEX_FIRST_LINK = 4;

    public int getSignature() {
        return SIGNATURE;
    }

    static String getCopyright()
    {
        return "\n\n(C) Copyright Example Software Group 2003, 2009.\n\n"; 
    }

    public static final int SIGNATURE = 0x30771d1c;
    

    public MWUDictionaryImpl()
    {
        this(new GlossCollectionHandler(null), IntegerDictionary.createCharacterMap(),
                null, true);
    }


    public MWUDictionaryImpl(GlossCollectionHandler collection_handler, CharacterMap character_map,
            GlossProcessor gproc, boolean case_insensitive)
    {
        this(collection_handler, character_map, gproc,
             case_insensitive? new MWUCaseNormalizer(character_map) : new EmptyNormalizer(),
             new JavaStringHash());
    }


    public MWUDictionaryImpl(GlossCollectionHandler collection_handler, CharacterMap character_map,
            GlossProcessor gproc, PerfectWordHash.Normalizer normalizer, PerfectWordHash.StringHash hash_algorithm)
    {
        glosses= collection_handler;
        entries= new IntegerDictionary(this,character_map, glosses, normalizer, hash_algorithm);
        new_gloss_processor= gproc;
        net= new NetGenericStaged(4, new NetGenericGlossManipulator(glosses,null), this);
        net.setTransitionToStringMapper(this);
    }

    
    public void reset()
    {
        net.reset();
        entries.reset();
        glosses.reset();
    }
    
    
    protected int max_mwu_length= 0;
    
    // Returns the max. number of elements in the multi word units.
    int getMaxMWULength()
    {
        return max_mwu_length;
    }
    
    final NetGenericFullAccess net;

    public boolean isEmpty()
    {
        return net.isEmpty();
    }

    public void readContents(DataInput in) throws IOException, DLTException
    {
        max_mwu_length= in.readInt();
        entries.load(in);
        net.setMaxIndex(entries.getMaxHash());
        NetGenericFactory.load(in,net);
        glossesRefCountInitialized= false;
    }


    public long writeNodes(DataOutput out) throws IOException,DLTException
    {
        long count= 0;
        out.writeInt(max_mwu_length);
        count+= entries.save(out);
        count+= NetGenericFactory.save(out, net);

        return count;
    }

    
    public void startModify() throws DLTException
    {
        net.setMaxIndex(entries.getMaxHash());
        net.startModify();
        entries.startModify();
        if( !glosses.buildStarted() ) {
            glosses.startBuild(true);
            glosses.create_collections();
        }
        
        if( !glossesRefCountInitialized ) {
            net.forAllInstances(INDEX_GLOSS, new NetGeneric.ChangeEncapsulator() {
                public int Apply(int index) {
                    return glosses.processNewReference(index);
                }
            });
            glossesRefCountInitialized= true;
        }
    }
    
    public void endModify()
    {
        net.endModify();
        entries.endModify();
        glosses.endBuild();
        permutations= null;
    }
    
    
    public void addSimple(List<String> index_array, Gloss gloss) throws DLTException
    {
        addMWU(index_array, 0, gloss);
    }

    
    public void addMWU(List<String> lemmas_in, int offset, Gloss gloss)
        throws DLTException
    {
        List<Dictionary.MWUElement> lemmas= new ArrayList<Dictionary.MWUElement>(lemmas_in.size());
        
        for( String str : lemmas_in ) {
            lemmas.add(new Dictionary.MWUElement(Arrays.asList(new String[]{str}), str, false));
        }
        
        addMWU(lemmas, offset, false, gloss);
    }

    
    public void addMWU(List<Dictionary.MWUElement> lemmas, int offset,
            boolean enable_synthetic_permutations, Gloss gloss) throws DLTException
    {
        net.ensureModifyStarted();
        PerfectWordHash.Query normalization= new PerfectWordHash.Query();
        StringCharacterIterator cache_iterator= new StringCharacterIterator("");
        normalization.surface_form= cache_iterator;
        
        
        int[][] array = new int[lemmas.size()][];
        MWEntryLemmaGloss [][] gloss_array = new MWEntryLemmaGloss[lemmas.size()][];
        
        BitSet available_groups= null;
        BitSet never_available= new BitSet();
        boolean[] optional_words= getOptionalWords(lemmas);
        int[] inflection_permutation= getWordOrder(lemmas);
        
        // Data structure for gathering the glosses of optional words.
        List<Gloss> phrase_information= null;
        if( optional_words != null && inflection_permutation != null ) {
            // Allocate only if optional words exist and the permutation 
            // information exists.
            phrase_information= new ArrayList<Gloss>();
        }

        // Loop over all words within the phrase
        int i= 0;
        for( Dictionary.MWUElement entry : lemmas ) {
            int[] wordarray= new int[entry.surfaceForms.size()];
            gloss_array[i]= new MWEntryLemmaGloss[entry.surfaceForms.size()];
            int j= 0;
            String lemma= entry.lemma;
            if( lemma == null ) {
                lemma= entry.surfaceForms.get(0);
            }

            int j0= 0;
            for( String word_string : entry.surfaceForms ) {
                cache_iterator.setText(word_string);
                normalization.sf_length= word_string.length();
                entries.getNormalizer().normalize(normalization);
                Gloss main_gloss= entries.getNormalizer().getNormalizationData(normalization);
                entries.addEntry(normalization,null);
                // Process the gloss
                if( main_gloss != null ) {
                    main_gloss= (Gloss) new_gloss_processor.process(main_gloss);
                }
                
                CutPasteGloss cp= new CutPasteGloss(word_string, lemma);
                Gloss result= (Gloss) new_gloss_processor.process(cp);
                MWEntryLemmaGloss mwu= new MWEntryLemmaGloss(result, main_gloss, -1);
                gloss_array[i][j0]= mwu;
                wordarray[j++]= normalization.hash;
                
                if( lemma != null ) {
                    BitSet new_available= new BitSet();
                    if( normalization.gloss != null ) {
                        for( Gloss g0 : (Iterable<Gloss>) normalization.gloss ) {
                            if( !(g0 instanceof MWEntryLemmaGloss) ) continue;
                            MWEntryLemmaGloss g = (MWEntryLemmaGloss) g0;

                            if( mwu.equalsIgnoreLemmaGroup(g) ) {
                                new_available.set(g.getLemmaGroup());
                            }
                            else {
                                never_available.set(g.getLemmaGroup());
                            }
                        }
                    }
                    if( available_groups == null ) {
                        available_groups= new_available;
                    }
                    else {
                        available_groups.and(new_available);
                    }
                }
                j0++;
            }
            if( entry.optional && phrase_information != null ) {
                // Every word marked as optional contributes a gloss carrying
                // its lemma to the phrase information.
                LemmaGloss lg= new LemmaGloss(lemma);
                
                phrase_information.add((Gloss) new_gloss_processor.process(lg));
            }
            array[i]= Utils.removeDuplicates(wordarray);
            i++;
        }
        
        int group= available_groups!=null? available_groups.nextSetBit(0) : -1;
        if( group == -1 ) {
            group= never_available.nextClearBit(0);
            int i0= 0;
            for( Dictionary.MWUElement entry : lemmas ) {
                String lemma= entry.lemma;
                if( lemma == null ) {
                    lemma= entry.surfaceForms.get(0);
                }
                if( lemma != null ) {
                    GlossCollection surface_form_gloss_collection= null;
                    int ji= 0;
                    for( String surface_form : entry.surfaceForms ) {
                        cache_iterator.setText(surface_form);
                        normalization.sf_length= surface_form.length();
                        entries.getNormalizer().normalize(normalization);
                        MWEntryLemmaGloss mwu= gloss_array[i0][ji].copyNewLemmaGroup(group);
                        Gloss result= (Gloss) new_gloss_processor.process(mwu);
                        entries.addEntry(normalization, result);
                        ji++;
                    }
                }
                i0++;
            }
        }
        
        if( group != -1 || offset != 0 || inflection_permutation != null ) {
            if( phrase_information != null ) {
                gloss= new MWValidationGloss(gloss, offset, 
                        inflection_permutation,
                        phrase_information.toArray(new Gloss[phrase_information.size()]), group);
                gloss= (Gloss) new_gloss_processor.process(gloss);
            }
            else {
                gloss= new MWValidationGloss(gloss, offset, inflection_permutation, null, group);
                gloss= (Gloss) new_gloss_processor.process(gloss);
            }
        }
        
        assert optional_words == null || optional_words.length == array.length;
        
        if( !enable_synthetic_permutations ) {
            net.addMultiple(NetGeneric.IndexIterator.Root, array, optional_words, INDEX_GLOSS, gloss);
        }
        else {
            net.addPermutations(NetGeneric.IndexIterator.Root, array, optional_words, INDEX_GLOSS, gloss);
        }
        updateMaxLength(array.length, offset);
    }
    
    
    public void append(MWUDictionary mwu, GlossProcessor gproc) throws DLTException
    {
        if( mwu.getClass() != getClass() ) {
            throw new DLTException(Messages.getString("error.mwu.incompatible"));
        }
        
        doAppend(mwu,gproc);
    }
    
    
    void doAppend(final MWUDictionary mwu, final GlossProcessor gproc) throws DLTException
    {
        final MWUDictionaryImpl src= (MWUDictionaryImpl) mwu;
        net.ensureModifyStarted();

        final HashMap<Integer,Integer> entry_map= new HashMap<Integer,Integer>();
        final HashMap<Integer,Integer> lemma_group_map= new HashMap<Integer,Integer>();

        entries.append(src.entries,entry_map,lemma_group_map,gproc);

        final Map<Integer,Integer> inverse_entry_map= Utils.invertMap(entry_map, null);
        
        class MWUMergerNode implements NetGenericMerger.MergerNode {
            final int base;
            
            MWUMergerNode(int base) {
                this.base= base;
            }
            
            public boolean startCopy()  throws DLTException{
                return true;
            }
            public int[] gatherLinks() {
                int[] trans= src.net.gatherNodeLinks(base);
                    
                for( int i=0; i<trans.length; i++ ) {
                    int word_no= Utils.translateThroughMap(trans[i], entry_map);
                    trans[i]= word_no;
                }
                
                Arrays.sort(trans);
                
                return trans;
            }
            public boolean transitionPresent(int transition) {
                int inv_transition= Utils.translateThroughMap(transition, inverse_entry_map);
                return src.net.transitionPresent(base, inv_transition); 
            }
            public Object transitionValue(int transition) throws DLTException{
                switch(transition) {
                case INDEX_GLOSS: {
                    GlossCollection gc1= 
                        (GlossCollection) src.glosses.getGlossByIdx(src.net.transitionValue(base, transition));
                    GlossCollection replace= new GlossCollection();
                    for( Gloss g : (Iterable<Gloss>) gc1 ) {
                        if( g instanceof MWValidationGloss ) {
                            MWValidationGloss mg= (MWValidationGloss) g;
                            g= (MWValidationGloss) mg.copyNewLemmaGroup(Utils.translateThroughMap(mg.getLemmaGroupIndex(), lemma_group_map));
                        }
                        replace.add(g);
                    }
                    return gproc.process(replace);
                    }
                }
                return null;
            }
            public NetGenericMerger.MergerNode getTransition(int transition) {
                int inv_transition= Utils.translateThroughMap(transition, inverse_entry_map);
                int base= src.net.transitionValue(this.base, inv_transition);
                return new MWUMergerNode(base);
            }
            public void finalizeCopy() {
            }
        }
        
        net.attachFSA(NetGeneric.IndexIterator.Root, new MWUMergerNode(src.net.first_base()));
        max_mwu_length= Math.max(max_mwu_length, src.max_mwu_length);
    }
    
    
    void updateMaxLength(int length, int offset)
    {
        length+= offset;
        
        if( max_mwu_length < length ) {
            max_mwu_length= length;
        }
    }
    
    
    void addMultiple(int[][] array, final Object result) throws DLTException
    {
        class MultipleMergerNode implements NetGenericMerger.MergerNode {
            int[] trans;
            NetGenericMerger.MergerNode child;
            
            MultipleMergerNode(int offset) {
                if( offset == array.length ) {
                    child= null;
                    trans= new int[0];
                }
                else {
                    child= new MultipleMergerNode(offset+1);
                    trans= array[offset];
                }
            }
            
            public boolean startCopy() throws DLTException{
                return true;
            }
            public int[] gatherLinks() {
                return trans;
            }
            public boolean transitionPresent(int transition) {
                if( transition == INDEX_GLOSS ) {
                    return child == null;
                }
                if( transition < INDEX_FIRST_LINK ) {
                    return false;
                }
                else {
                    return Arrays.binarySearch(trans, transition) >= 0;
                }
            }
            public Object transitionValue(int transition) throws DLTException{
                if( transition== INDEX_GLOSS ) {
                    return result;
                }
                else {
                    assert false;
                }
                return null;
            }
            public NetGenericMerger.MergerNode getTransition(int transition) {
                return this.child;
            }
            public void finalizeCopy() {
            }
        }
        
        net.attachFSA(NetGeneric.IndexIterator.Root, new MultipleMergerNode(0));
    }
    
    
    protected int[] getWordOrder(List<Dictionary.MWUElement> words)
    {
        int count= words.size();
        SortedSet<String> translations= new TreeSet<String>();
        for( Dictionary.MWUElement word : words ) {
            if( word.lemma != null ) {
                translations.add(word.lemma);
            }
            else {
                return null;
            }
        }
        int[] result= new int[count];
        int pos= 0;
        for( String trans : translations ) {
            int idx= 0;
            for( Dictionary.MWUElement word : words ) {
                if( trans.equals(word.lemma) ) {
                    result[idx]= pos;
                }
                idx++;
            }
            pos++;
        }
        
        return result;
    }

    
    protected boolean[] getOptionalWords(List<Dictionary.MWUElement> words) throws DLTException
    {
        boolean allOptional= true;
        boolean anyOptional= false;
        
        int count= words.size();
        boolean[] result= new boolean[count];
        for( int i=0; i<count; i++ ) {
            result[i]= words.get(i).optional;
            allOptional&= result[i];
            anyOptional|= result[i];
        }
        
        if( allOptional ) {
            throw new DLTException(Messages.getString("invalid.mwu.all.optional"));
        }
        
        return anyOptional? result : null;
    }
    
    
    static class EmptyNormalizer implements PerfectWordHash.Normalizer
    {
        public void normalize(PerfectWordHash.Query query)
        {
            query.nf_length= query.sf_length;
            query.normalized_form= query.surface_form;
        }
        public void filterResult(PerfectWordHash.Query intermediate_result)
        {
        }
        public Gloss getNormalizationData(PerfectWordHash.Query intermediate_result)
        {
            return null;
        }
    }
    

    public void printStatistics(PrintStream out)
    {
        out.print("Index ");
        entries.printStatistics(out);
        out.print("MWU ");
        net.printStatistics(out);
        out.println("Glosses " + glosses.getGlossCollectionCount()+
                    " max index "+glosses.getHighestIndex());
    }

    
    public boolean dumpNet(PrintStream out)
    {
        out.print("Entries ");
        entries.dumpNet(out);
        
        dumpInverseMap= entries.buildInverseMap();
        
        out.print("MWUs ");
        return net.dumpNet(out);
    }
    
    
    public void dumpNet(PrintStream out, int max_word_index)
    {
        // The integer to string mapping is rebuilt whenever a new dump is started.
        dumpInverseMap= entries.buildInverseMap();
        
        net.dumpNet(out,max_word_index);
    }
    
    
    Map<Integer,String> dumpInverseMap= null;

    
    public boolean verifyConsistency()
    {
        return entries.verifyConsistency() && net.verifyConsistency();
    }
    
    
    public void setTransitionToStringMapper(NetGenericStatistics mapper)
    {
        net.setTransitionToStringMapper(mapper);
    }
    
    
    static class JavaStringHash implements PerfectWordHash.StringHash
    {
        /** Implements the Java string.hashCode() method for a character iterator. */
        public int getHash(CharacterIterator iterator, int length)
        {
            int factor= 1;
            int hash=0;
            int start= iterator.getIndex();
            for( int idx= start+length-1; idx>= start; idx-- ) {
                hash+= iterator.setIndex(idx) * factor;
                factor= (factor<<5) - factor;
            }
            
            return hash;
        }
    }
    
    
    public String transitionToString(int base, int trans)
    {
        if( base >= INDEX_FIRST_LINK && dumpInverseMap != null ) {
            String result= dumpInverseMap.get(base);
            if( result == null ) {
                return net.transitionToString(base,trans);
            }
            return result + "->" + trans;
        }
        return net.transitionToString(base,trans);
    }

    
    public Node getNodeInterface()
    {
        return new MWUNode(net.first_base(), entries.buildInverseMap());
    }
    
    
    private class MWUNode implements Node
    {
        /** The node. */
        private final int node;
        /** An array of outgoing transitions. */
        private final int[] trans;
        /** A reference to a map to convert from integer to strings for transitions. */
        private final Map<Integer,String> inverseMap;
        
        
        MWUNode(int node, Map<Integer, String> inverseMap)
        {
            this.node= node;
            this.inverseMap= inverseMap;
            trans= net.gatherNodeLinks(this.node);
        }
        
        // There is no cleanup for this net.
        public void dispose()
        {
        }
        
        public GlossCollection getGloss()
        {
            if( net.transitionPresent(node, INDEX_GLOSS) ) {
                return (GlossCollection) glosses.getGlossByIdx(net.transitionValue(node, INDEX_GLOSS));
            }
            else {
                return null;
            }
        }
        
        public char get_char(int idx)
        {
            return '\u0000';
        }
        
        public String get_chars(int idx)
        {
            String entry= inverseMap.get(trans[idx]);
            
            return entry + ' ';
        }
        
        public Node get_trans(int idx)
        {
            int base= net.transitionValue(node, trans[idx]);
            return new MWUNode(base, inverseMap);
        }
        
        public boolean isFinal()
        {
            return net.transitionPresent(node, INDEX_GLOSS);
        }
        
        public Node next(char ch)
        {
            // There is no reasonable way to decompose multi words.
            return null;
        }
        
        /*
         * This is a simplified version of the next routines which advance on the 
         * whitespace delimiters, and expect the rest of the string to match.
         */
        public Node next(CharacterIterator iterator)
        {
            int start= iterator.getIndex();
            
            char ch= iterator.current();
            while( ch != ' ' && ch != CharacterIterator.DONE ) {
                ch= iterator.next();
            }
            
            int sf_length= iterator.getIndex() - start;
            iterator.setIndex(start);
            
            Node result= nextRestricted(iterator, sf_length);
            
            if( result != null ) {
                iterator.setIndex(start + sf_length);
                iterator.next();
            }
            
            return result;
        }
        
        public Node previous(CharacterIterator iterator)
        {
            // We walk the string up to the previous ' ' or DONE,
            // then look the word up forwards.
            int start= iterator.getIndex();
            char ch= iterator.previous();
            while( ch != ' ' && ch != CharacterIterator.DONE ) {
                ch= iterator.previous();
            }
            
            int delimiter= iterator.getIndex();
            int word_start= ch == CharacterIterator.DONE ? delimiter : delimiter+1;
            int sf_len= start - word_start;
            iterator.setIndex(word_start);
            Node result= nextRestricted(iterator, sf_len);
            if( result != null ) {
                iterator.setIndex(delimiter);
            }
            
            return result;
        }
        
        public Node nextRestricted(CharacterIterator surface_form, int sf_length)
        {
            PerfectWordHash.Query query= new PerfectWordHash.Query();
            query.surface_form= surface_form;
            query.sf_length= sf_length;
            
            entries.performQuery(query);
            if( net.transitionPresent(node,query.hash) ) {
                return new MWUNode(net.transitionValue(node, query.hash), inverseMap);
            }

            return null;
        }
        
        public int num_chars()
        {
            return 2;
        }
        
        public int num_trans()
        {
            return trans.length;
        }
    }
}
