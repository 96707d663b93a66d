/*
 * Wraps another MultiNet so that text passed to it is matched through a lowercased view of the
 * caller's CharacterIterator, taken from a per-thread LowercasingCharacterIterator. The case-aware
 * overloads first record the iterator's start index and then delegate. They then filter the
 * returned glosses against the case of the original, unlowercased characters. Calls that take no
 * character text, such as the build, read, contract and iteration calls, go straight to the
 * wrapped net. get(String) lowercases with String.toLowerCase instead of the shared iterator.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.util.LowercasingCharacterIterator;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Iterator;

/** A decorator for a MultiNet that adds case processing for case-forgiving
 * searches.  It does this by lowercasing the string on input and, optionally,
 * omitting return values whose case does not match.
 */
public class LowerCaseMultiNet implements MultiNet {
    public final MultiNet net;
    /**
     * Each thread gets its own wrapper, so concurrent callers do not share iterator state; every
     * call rebinds it to the caller's iterator through setIterator.
     */
    static ThreadLocal<LowercasingCharacterIterator> iterator = new ThreadLocal<LowercasingCharacterIterator>() {
        @Override
        protected LowercasingCharacterIterator initialValue() {
            return new LowercasingCharacterIterator();
        }
    };
    
    static String getCopyright() {
        return
        "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }


    public LowerCaseMultiNet(MultiNet arg)  {

        net = arg;
    }

    /**
     * Looks up the lowercased surface form and filters the result by the case
     * of the surface form.
     *
     * @param caseFlags  A set of flags that describe the casing of the 
     * surface form encountered in text mode.
     * @param methodOfCaseNormalization the case normalization method used for filtering
     */
    public GlossCollection get(CharacterIterator it, int len, int caseFlags, int methodOfCaseNormalization) {
        // The start index is saved before delegating because the span pos..pos+len of the original
        // iterator is what gets checked for case afterwards.
        int pos=it.getIndex();
        GlossCollection gloss_col= net.get(iterator.get().setIterator(it),len);
        // A null result means the lowercased form has no entry, and it is returned as is; the
        // filter itself may also yield null when no gloss fits the case.
        if(gloss_col!=null){
        	gloss_col = gloss_col.filterByStringCase(caseFlags,
                                                     methodOfCaseNormalization,
        											 it, pos, pos+len);
        }
        return gloss_col;
    }

    public boolean	traverseLongest(CharacterIterator it, MatchBuffer mb, int caseFlags, int methodOfCaseNormalization)
    {
        GlossCollection gloss_col=null;
        int pos=it.getIndex();
        // A private buffer collects every match with its case mask, so that mb only ever receives
        // the one match that survives filtering.
        MatchBuffer mb1 = new MatchBuffer();
        // This calls the two-argument traverse of this class, which lowercases the input and fills
        // mb1.cases through getCases.
        traverse(it, mb1);
        // Matches are tried from the last recorded entry backwards; the first whose glosses
        // survive the case filter is the only one offered to mb.
        for (int m = mb1.mpos-1; m >=0; --m)  {
             gloss_col = mb1.gloss[m];
             int surface_form_length=mb1.index[m];
             int cases = mb1.cases[m];
             // The stored case mask of the match is adjusted by the normalization method before it
             // is compared with caseFlags.
             int module_filtered_cases =  CaseGloss.applyMethod(cases, methodOfCaseNormalization);
             GlossCollection gloss_col1= gloss_col.filterByCase(module_filtered_cases,
                                                                caseFlags,
                                                                it, pos, surface_form_length);
             if (gloss_col1!=null)  {
                 boolean res= mb.addMax(surface_form_length, gloss_col1, cases);
                 // The match is pushed only if addMax accepted it, and the method returns at that
                 // point. If no match survives, it returns false and mb is left unchanged.
                 if(res) mb.pushMatch();
                 return res;
             }
        }
        return false;
    }
    public int traverse(CharacterIterator it, MatchBuffer mb,
    		            int caseFlags, int methodOfCaseNormalization)  {
        // mpos marks where this call's matches begin, so that only entries appended by the
        // traversal are filtered.
        int mpos = mb.mpos;
        int pos=it.getIndex();
		this.traverse(it, mb);
        return mb.filterByStringCase(mpos, caseFlags, methodOfCaseNormalization, it, pos);
    }

    public GlossCollection get(CharacterIterator it, int len) {
        return net.get(iterator.get().setIterator(it),len);
    }

    /**
     * This uses String.toLowerCase with the default locale, not the per-thread iterator used by
     * the other lookups.
     */
    public GlossCollection get(String s) {
        return net.get(s.toLowerCase());
    }

    public int normalizingTraverse(CharacterIterator it, MatchBuffer mb, Normalizer.Mode form) {
        return net.normalizingTraverse(iterator.get().setIterator(it),mb,form);
    }

    public Object oovLookup(CharacterIterator it, int len) {
        return net.oovLookup(iterator.get().setIterator(it),len);
    }

    public int traverse(CharacterIterator it, MatchBuffer mb) {
        int pos=it.getIndex();
        int mpos = mb.mpos;
        // foo holds the result of the wrapped net's traversal and is passed back unchanged.
        int foo = net.traverse(iterator.get().setIterator(it),mb);
        // The wrapped traversal moves the caller's iterator. Resetting it to pos lets getCases
        // read the original characters of each new match from its start.
        it.setIndex(pos); // restore index of iterator
        mb.getCases(mpos, it);
        return foo;
    }

    /**
     * Unlike the four-argument overload, this one neither records case masks nor filters by case.
     */
    public boolean	traverseLongest(CharacterIterator it, MatchBuffer mb){
        return net.traverseLongest(iterator.get().setIterator(it),mb);
    }
    public boolean traverseLongestReversed(CharacterIterator it, MatchBuffer mb) {
        return net.traverseLongestReversed(iterator.get().setIterator(it),mb);
    }

    public int traverseReversed(CharacterIterator it, MatchBuffer mb) {
        return net.traverseReversed(iterator.get().setIterator(it),mb);
    }

    public int whitespaceIgnoringTraverse(CharacterIterator it, MatchBuffer mb){
        return net.whitespaceIgnoringTraverse(iterator.get().setIterator(it),mb);
    }
    public void add(CharacterIterator it, int len, Object feature) throws DLTException {
        net.add(iterator.get().setIterator(it),len,feature);
    }

    public int remove(CharacterIterator it, int index) throws DLTException
    {
        return net.remove(iterator.get().setIterator(it),index);
    }

    public void removeGloss(CharacterIterator it, int index,
            Gloss features) throws DLTException  {
        net.removeGloss(iterator.get().setIterator(it),index,features);
    }

    public void contract() throws DLTException {
        net.contract();
    }
    public int endBuild() {
        return net.endBuild();
    }
    public void endReading() {
        net.endReading();
    }
    public Node first() {
        return net.first();
    }
    public boolean getChainPolicy() {
        return net.getChainPolicy();
    }
    public int getFileFSTFormat() {
        return net.getFileFSTFormat();
    }
    public boolean isContracted() {
        return net.isContracted();
    }
    public boolean isModifiable() {
        return net.isModifiable();
    }
    /**
     * Iteration is delegated directly, so it is not lowercased.
     */
    public Iterator iterator() {
        return net.iterator();
    }
    public Iterator iteratorAC(String index) {
        return net.iteratorAC(index);
    }
    public WritableNode newNode(int index, int num_features) throws DLTException{
        return net.newNode(index,num_features);
    }
    public void processGlosses(GlossProcessor p) throws DLTException {
        net.processGlosses(p);
    }
    public long readContents(DataInput ds, int fileFSTformat) throws DLTException,IOException {
        return net.readContents(ds,fileFSTformat);
    }
    public void setChainPolicy(boolean chain_locked_glosses) {
        net.setChainPolicy(chain_locked_glosses);
    }
    public void setFirstNode(Node node) throws DLTException {
        net.setFirstNode(node);
    }
    public void setOwnerDictionary(Dictionary owner_dict)  {
        net.setOwnerDictionary(owner_dict);
    }

    public void startBuild(boolean ordering_hint) throws DLTException {
        net.startBuild(ordering_hint);
    }
    /**
     * This returns the wrapped net itself; calls made on it bypass lowercasing and case filtering.
     */
    public MultiNet getMultiNet() {
        return net;
    }


}
