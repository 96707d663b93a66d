package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Multi-word dictionary entry.
 */
public class MWGloss extends Gloss implements LemmaGenerator
{
    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Works 2003, 2009.\n\n";
    }

    private final int[] startOffsets;

    private final int[] endOffsets;

    private final Gloss validationGloss;

    private final List wordLemmaGlosses;

    /** Public constructor.
     */
    public MWGloss(int[] startOffsets,
                   int[] endOffsets,
                   Gloss validationGloss,
                   List wordLemmaGlosses)
    {
        assert startOffsets != null: "need start offsets";
        assert endOffsets != null: "need end offsets";

        this.startOffsets = startOffsets;
        this.endOffsets = endOffsets;
        this.validationGloss = validationGloss;
        this.wordLemmaGlosses = wordLemmaGlosses;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object ob) {
        if (!(ob instanceof MWGloss)) {
            return false;
        }
        MWGloss that = (MWGloss)ob;

        if (!Arrays.equals(this.startOffsets,that.startOffsets)) {
            return false;
        }
        if (!Arrays.equals(this.endOffsets,that.endOffsets)) {
            return false;
        }
        // validationGloss and wordLemmaGlosses must be non-null for this comparison.
        if (!this.validationGloss.equals(that.validationGloss)) {
            return false;
        }
        if (!this.wordLemmaGlosses.equals(that.wordLemmaGlosses)) {
            return false;
        }

        return true;
    }


    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() {
        return 59;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#hashCode()
     */
    public int hashCode() {
        return super.quickHashCode();
    }

    /**
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     * @throws DLTException always
     */
    public void read (DataInputStream in, int len)
        throws DLTException
    {
        // MWGloss is never stored. Reading, writing and applyGlossProcessor always throw.
        throw new DLTException(Messages.getString("error.gloss.savetype"));
    }

    /**
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
     * @throws DLTException always
     */
    public void write (DataOutputStream out, GlossMapper glossMap)
        throws DLTException
    {
        throw new DLTException(Messages.getString("error.gloss.savetype"));
    }

    /**
     * @see com.ibm.dltj.Gloss#recalcPointers
     */
    public void recalcPointers (Gloss[] newGlosses) {
        assert false;   // This is not part of a DLT, recalcPointers() is never called.
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("MW(");

        buf.append(Arrays.toString(this.startOffsets) + "; ");
        buf.append(Arrays.toString(this.endOffsets) + "; ");
        // This prints the unwrapped user gloss, not the validation gloss.
        buf.append((this.getUserGloss()) + ") ");

        buf.trimToSize();
        return buf.toString();
    }



    public int[] getEndOffsets() {
        return this.endOffsets;
    }



    public int[] getStartOffsets() {
        return this.startOffsets;
    }



    public List getWordLemmaGlosses() {
        return this.wordLemmaGlosses;
    }



    /**
     * <p>
     * Determine how to turn this string into a lemma, using
     * the associated '$MWV' validation gloss.
     * </p>
     * @see com.ibm.dltj.gloss.LemmaGenerator#getLemma(CharacterIterator, int, int, StringBuilder)
     */
    public void getLemma(CharacterIterator ci, int offsetStart, int offsetEnd, StringBuilder lemmaOut)
        throws DLTException
    {
        // Lemma sources are tried in a fixed order: a LemmaGenerator user gloss, then a $LEM
        // inside a MidGloss user gloss, then the per-word lemma glosses, and finally the surface
        // words. A validationGloss that is not an MWValidationGloss is used directly only if it is
        // a LemmaGenerator.
        if (this.validationGloss instanceof MWValidationGloss) {
            MWValidationGloss ugloss = (MWValidationGloss)this.validationGloss;
            if (ugloss.getUserGloss() instanceof LemmaGenerator) {
                ((LemmaGenerator)ugloss.getUserGloss()).getLemma(ci,offsetStart,offsetEnd,lemmaOut);
                return;
            }
            // Special case for middle glosses that have a $LEM in them.
            if (ugloss.getUserGloss() instanceof MidGloss) {
                MidGloss midGloss = (MidGloss)ugloss.getUserGloss();
                LemmaGenerator lgloss = midGloss.getLemmaGloss();
                if (lgloss != null) {
                    lgloss.getLemma(ci,offsetStart,offsetEnd,lemmaOut);
                    return;
                }
            }
            if (this.wordLemmaGlosses != null) {
                // Now go thru the word Lemma Glosses to get the lemma from each.
                int len = this.wordLemmaGlosses.size();
                String[] lemmas = new String[len];
                for (int ii=0; ii<len; ++ii) {
                    // The list is read back to front, so word ii pairs with entry len-1-ii; with
                    // three words, word 0 uses list entry 2. startOffsets and endOffsets need at
                    // least as many entries as the list.
                    LemmaGenerator lgloss = (LemmaGenerator)this.wordLemmaGlosses.get(len-1-ii);
                    if (lgloss != null) {
                        // The iterator is placed at the word's start before each call, and offsets
                        // are relative to offsetStart.
                        ci.setIndex(offsetStart + this.startOffsets[ii]);
                        lemmas[ii] = lgloss.getLemma(ci,offsetStart + this.startOffsets[ii], offsetStart + this.endOffsets[ii]);
                    } else {
                        // A null entry falls back to the word's surface text.
                        lemmas[ii] = Utils.makeString(ci,offsetStart + this.startOffsets[ii], offsetStart + this.endOffsets[ii]);
                    }
                }

                // And then use the wordorder array to reorder them.
                int[] order = ugloss.getWordOrder();
                if (order == null) {
                    for (int ii=0; ii<lemmas.length; ++ii) {
                        lemmaOut.append(lemmas[ii]);
                        if (ii < lemmas.length-1) {
                            lemmaOut.append(' ');
                        }
                    }
                }
                else {
                    // OK, now the hard part: re-ordering the lemmas so they match what's in the validation MWG
                    // Need to perform a sort.
                    Gloss[] optionalWords = ugloss.getOptionalWords();
                    // TreeSet puts the lemmas and optional words in natural String order and drops
                    // duplicates. Each order value is a rank in that sorted set.
                    SortedSet sortedlemmas = new TreeSet(Arrays.asList(lemmas));
                    if (optionalWords != null) {
                        for (int ii=0; ii<optionalWords.length; ++ii) {
                            // Optional words are expected to be lemma glosses.
                            LemmaGloss lgloss = (LemmaGloss)optionalWords[ii];
                            sortedlemmas.add(lgloss.getValue());
                        }
                    }
                    String[] temp = new String[order.length];
                    int ii = 0;
                    for (Iterator iter = sortedlemmas.iterator(); iter.hasNext(); ++ii) {
                        String lemma = (String)iter.next();
                        // loop to find real index of this lemma
                        for (int kk=0; kk<order.length; ++kk) {
                            // Rank ii goes into every slot that asks for it. For lemmas "run",
                            // "a", "home" the sorted ranks are a=0, home=1, run=2, so order
                            // [2,0,1] gives "run a home".
                            if (order[kk] == ii) {
                                temp[kk] = lemma;
                            }
                        }
                    }
                    for (int kk=0; kk<temp.length; ++kk) {
                        lemmaOut.append(temp[kk]);
                        if (kk < temp.length-1) {
                            lemmaOut.append(' ');
                        }
                    }

                }
                // With an MWValidationGloss but no word lemma glosses, control skips this return
                // and the surface words are used.
                return;
            }
        }
        else if (this.validationGloss instanceof LemmaGenerator) {
            ((LemmaGenerator)this.validationGloss).getLemma(ci,offsetStart,offsetEnd,lemmaOut);
            return;
        }

        // Create the lemma out of the original source words, separated by single spaces.
        for (int ii=0; ii<this.startOffsets.length; ++ii) {
            Utils.makeString(lemmaOut,ci,offsetStart + this.startOffsets[ii], offsetStart + this.endOffsets[ii]);
            if (ii < this.startOffsets.length-1) {
                lemmaOut.append(' ');
            }
        }
    }



    /**
     * Determine how to turn this string into a lemma, using
     * the associated '$MWV' validation gloss.
     *
     * @param ci The body of text.
     * @param offsetStart The beginning offset of the match.
     * @param offsetEnd The ending offset of the match.
     * @param lemmaOut Return the resulting lemma.
     */
    public void getLemma(CharacterIterator ci, int offsetStart, int offsetEnd, StringBuffer lemmaOut)
        throws DLTException
    {
        // Any earlier contents of lemmaOut are replaced, not appended to.
        StringBuilder lemmaOutTmp = new StringBuilder();
        this.getLemma(ci,offsetStart, offsetEnd, lemmaOutTmp);
        lemmaOut.setLength(0);
        lemmaOut.append(lemmaOutTmp);
    }


    /**
     * Determine how to turn this string into a lemma, using
     * the associated '$MWV' validation gloss.
     *
     * @param ci The body of text.
     * @param offsetStart The beginning offset of the match.
     * @param offsetEnd The ending offset of the match.
     * @return The resulting lemma, as a string.
     */
    public String getLemma(CharacterIterator ci, int offsetStart, int offsetEnd)
        throws DLTException
    {
        StringBuilder lemmaOut = new StringBuilder();
        this.getLemma(ci,offsetStart, offsetEnd, lemmaOut);
        return lemmaOut.toString();
    }



    /**
     * Return the minimum length the matching source text could be, in units of character positions.
     * This happens when NO optional words are present.
     * @return The length the source string could be.
     */
    public int getMinSourceLength() {
        // This is the end of the last word minus the start of the first: starts [0,4] and ends
        // [3,8] give 8. Both arrays must be non-empty.
        return this.endOffsets[this.endOffsets.length-1] - this.startOffsets[0] ;
    }



    /**
     * An MWValidationGloss is unwrapped to the gloss it carries. Any other validation gloss is
     * returned as it is.
     */
    public Gloss getUserGloss() {

        Gloss egloss = this.validationGloss;

        if (this.validationGloss instanceof MWValidationGloss) {
            egloss = ((MWValidationGloss)this.validationGloss).getUserGloss();
        }

        return egloss;

    }

    /**
     * @see Gloss#applyGlossProcessor(GlossProcessor)
     * @throws DLTException always
     */
    public Gloss applyGlossProcessor(GlossProcessor gp)
        throws DLTException
    {
        throw new DLTException(Messages.getString("error.gloss.savetype"));
    }



}
