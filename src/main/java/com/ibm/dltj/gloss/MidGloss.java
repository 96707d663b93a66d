/*
 * Groups a vector of element glosses, kept in the base class's element array, and lets callers
 * pick out the first element of a given kind: lemma generator, stem generator, feature set or
 * grammar gloss. MWGloss.getLemma uses getLemmaGloss to lemmatize a multi-word match whose user
 * gloss is a MidGloss. Reading, writing and hashing go to the base class helpers, while equality
 * also requires the same rtData. applyGlossProcessor builds a new gloss only when an element
 * changed and carries rtData into it.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 Middle gloss.
 */
public class MidGloss extends AbstractGlossVectorGloss
{
    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Works 2003, 2009.\n\n";
    }

    /**
     * Construct an "empty" mid-gloss.
     */
    public MidGloss()
    {
    }

    /**
     * Construct a mid-gloss from the given element glosses.
     */
    public MidGloss(Gloss[] glosses)
      throws DLTException
    {
        super(glosses);
    }



    /**
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public void read (DataInputStream in, int len)
        throws IOException, DLTException
    {
        super.read_(in,len);
    }



    /**
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
     */
    public void write (DataOutputStream out, GlossMapper glossMap)
        throws IOException, DLTException
    {
        super.write_(out,glossMap);
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return super.hashCode_();
    }


    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object ob) {
        if (!(ob instanceof MidGloss)) { return false; }
        // rtData must match before the base comparison, so two mid-glosses with equal elements but
        // different runtime data are unequal.
        if (this.rtData != ((MidGloss)ob).rtData) { return false; }
        return super.equals(ob);
    }



    /**
     * Return a lemma gloss, if present.
     */
    public LemmaGenerator getLemmaGloss() {
        // Each finder returns the first matching element in array order and null when none
        // matches, including for an empty array; later matches are never seen.
        for (int ii=0; ii < this.element.length; ++ii) {
            if (this.element[ii] instanceof LemmaGenerator.ForLemma) {
                return (LemmaGenerator)(this.element[ii]);
            }
        }
        return null;
    }


    /**
     * Return a stem gloss, if present.
     */
    public LemmaGenerator getStemGloss() {
        for (int ii=0; ii < this.element.length; ++ii) {
            if (this.element[ii] instanceof LemmaGenerator.ForStem) {
                return (LemmaGenerator)(this.element[ii]);
            }
        }
        return null;
    }

    /**
     * Return a feature set gloss, if present.
     */
    public FeatureSetGloss getFeatureGloss() {
        for (int ii=0; ii < this.element.length; ++ii) {
            if (this.element[ii] instanceof FeatureSetGloss) {
                return (FeatureSetGloss)(this.element[ii]);
            }
        }
        return null;
    }


    /** Return a grammar gloss, if present */
    public GrammarGloss getGrammarGloss() {
        for (int ii=0; ii < this.element.length; ++ii) {
            if (this.element[ii] instanceof GrammarGloss) {
                return (GrammarGloss)(this.element[ii]);
            }
        }
        return null;
    }



    /** Return the raw array of glosses. */
    public Gloss[] getGlosses() {
        // The array itself is returned, not a copy, so changes made by the caller change this
        // gloss.
        return this.element;
    }


    public int getType() { return 1; }


    /** Concatenate all the inner glosses' toStrings. */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Every element, including the last, is followed by ';', and an empty gloss gives an empty
        // string.
        for (int ii=0; ii < this.element.length; ++ii) {
            buf.append(this.element[ii].toString());
            buf.append(';');
        }
        buf.trimToSize();
        return buf.toString();
    }


    /**
     * @see Gloss#applyGlossProcessor(GlossProcessor)
     */
    public Gloss applyGlossProcessor(GlossProcessor gp)
        throws DLTException
    {
        Gloss[] newelements = this.applyProcessorToElements(gp);

        MidGloss retgloss;

        // Identity of the returned array tells whether any element changed; if none did, this
        // gloss is passed to the processor unchanged.
        if (newelements == this.element) {
            retgloss = this;
        }
        else {
            retgloss = new MidGloss(newelements);
            // The new gloss gets the same rtData, which equals compares.
            retgloss.rtData = this.rtData;
        }

        // The processor runs on the parent only after its elements have been processed.
        return (Gloss)gp.process(retgloss);
    }

}
