/*
 * Holds the multi-word data attached to one user gloss: how many words may stand between the
 * words, an optional word order, optional extra word glosses and a lemma group index. On load,
 * read fills the fields and stores each referenced gloss as a MapperGloss index, and
 * recalcPointers must run afterwards to swap those indices for the real glosses. The write method
 * emits the same layout using the GlossMapper's indices. MWGloss.getLemma reads the word order and
 * optional words from here to rebuild a lemma in dictionary order, and applyGlossProcessor
 * rebuilds the gloss only when a child changed, so unchanged trees keep their identity.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.util.SizedIOBuffers;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Multi-word validation gloss.
 * There is one of these in a $SON node, to indicate that the previous item in
 * the $SON is actually a multi-word entry.
 */
public class MWValidationGloss extends Gloss {

    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Works 2003, 2009.\n\n";
    }

    /** Construct an empty gloss, to be filled by <code>read</code>. */
    public MWValidationGloss () {
    }

    /** Constructor with word order and optional words. */
    public MWValidationGloss (Gloss userGloss, int separation_num, int[] word_order, Gloss[] opt_words) {
        this.separation_num = separation_num;
        this.word_order = word_order;
        // -1 marks that no lemma group is set, and toString then leaves the index out.
        this.lemma_group_index = -1;
        this.opt_words = opt_words;
        this.userGloss = userGloss;
    }

    /** Constructor with word order, optional words and lemma group index. */
    public MWValidationGloss (Gloss userGloss, int separation_num, int[] word_order, Gloss[] opt_words, int lemma_group_index) {
        this.separation_num = separation_num;
        this.word_order = word_order;
        this.lemma_group_index = lemma_group_index;
        this.opt_words = opt_words;
        this.userGloss = userGloss;
    }

    /** Public constructor, for typical glossary usage.
     * @param userGloss points to the gloss that the lexographer entered
     * @param separation_num the (maximum) number of words that may appear between
     *   words.
     */
    public MWValidationGloss (Gloss userGloss, int separation_num) {
        // This constructor leaves word_order and opt_words null, which write stores as zero
        // counts.
        this.separation_num = separation_num;
        this.lemma_group_index = -1;
        this.userGloss = userGloss;
    }

    /**
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() {
        return 57;
    }


    /**
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public void read (DataInputStream in, int len)
        throws IOException
    {
        int num;

        // The body is read through a buffer obtained from in rather than from in directly, and the
        // finally block releases it through finalizeInput even if a read throws.
        DataInput din = SizedIOBuffers.allocateInput(in);
        try {

            // Zero out the fields (this is not done in constructor).
            this.separation_num = 0;
            this.lemma_group_index = 0;
            this.word_order = null;
            this.opt_words = null;

            // Only the index is known here; the MapperGloss stays in place until recalcPointers
            // replaces it with the real gloss from the loaded table.
            this.userGloss = new MapperGloss(din.readInt());
            this.separation_num = din.readInt();
            this.lemma_group_index = din.readInt();

            // Read the WordOrder vector from disk
            num = din.readInt();
            // A count of zero or less leaves the array null; write stores a null array as zero, so
            // null survives a round trip and an empty array comes back as null.
            if (num > 0) {
                this.word_order = new int[num];
                for (int ii = 0; ii < num; ++ii) {
                    this.word_order[ii] = din.readInt();
                }
            } else {
                this.word_order = null;
            }

            // Read the optional words
            num = din.readInt();
            if (num > 0) {
                this.opt_words = new Gloss[num];
                for (int ii = 0; ii < num; ++ii) {
                    // Each optional word is likewise a MapperGloss placeholder until
                    // recalcPointers runs.
                    this.opt_words[ii] = new MapperGloss(din.readInt());
                }
            } else {
                this.opt_words = null;
            }
        } finally {
            SizedIOBuffers.finalizeInput();
        }
    }


    /**
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
     */
    public void write (DataOutputStream out, GlossMapper glossMap)
        throws IOException, DLTException
    {
        // The gloss's own table index goes straight to out ahead of the buffered body; read does
        // not consume it and begins at the user gloss index.
        out.writeInt(glossMap.getGlossIndex(this));
        DataOutput dout = SizedIOBuffers.allocateOutput();
        try {
            // The field order here (user gloss index, separation, lemma group, word order count
            // and values, optional word count and indices) must match read exactly.
            dout.writeInt(glossMap.getGlossIndex(this.userGloss));
            dout.writeInt(this.separation_num);
            dout.writeInt(this.lemma_group_index);
            if (this.word_order == null) {
                dout.writeInt(0);
            } else {
                dout.writeInt(this.word_order.length);
                for (int ii = 0; ii < this.word_order.length; ++ii) {
                    dout.writeInt(this.word_order[ii]);
                }
            }
            if (this.opt_words != null) {
                dout.writeInt(this.opt_words.length);
                for (int ii = 0; ii < this.opt_words.length; ++ii) {
                    dout.writeInt(glossMap.getGlossIndex(this.opt_words[ii]));
                }
            } else {
                dout.writeInt(0);
            }
        } finally {
            // finalizeOutput hands the buffered body to out, and it runs even when a write throws.
            SizedIOBuffers.finalizeOutput(out);
        }
    }


    /**
     * @see com.ibm.dltj.Gloss#recalcPointers
     */
    public void recalcPointers (Gloss[] newGlosses) {
        super.recalcPointers(newGlosses);
        // The cast expects the MapperGloss that read put here, so this is only called on a gloss
        // loaded through read.
        this.userGloss = newGlosses[((MapperGloss)this.userGloss).map];
        // Optional words are remapped only when the first one is still a placeholder, so an array
        // already holding real glosses is left as it is.
        if (this.opt_words != null && this.opt_words.length > 0
            && this.opt_words[0] instanceof MapperGloss) {
            for (int ii=0; ii<this.opt_words.length; ++ii) {
                this.opt_words[ii] = newGlosses[((MapperGloss)this.opt_words[ii]).map];
            }
        }
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Worked example: separation 2 and lemma group -1 give 17<<1=34, 34^2=32, 32<<1=64,
        // 64^-1=-65; each present array then shifts and mixes in its hash, and the user gloss hash
        // is added last.
        int hc = 17;
        hc <<= 1;
        hc ^= this.separation_num;
        hc <<= 1;
        hc ^= this.lemma_group_index;
        if (this.word_order != null) {
            hc <<= 1;
            hc ^= Arrays.hashCode(this.word_order);
        }
        if (this.opt_words != null) {
            hc <<= 1;
            hc ^= Arrays.hashCode(this.opt_words);
        }
        if (this.userGloss != null) {
            hc += this.userGloss.hashCode();
        }

        return hc;

    }


    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder buf = new StringBuilder("MWValidation(");

        buf.append(this.separation_num);
        if (this.word_order != null) {
            buf.append("; " + Arrays.toString(this.word_order));
        }
        if (this.lemma_group_index != -1) {
            buf.append("; " + this.lemma_group_index);
        }
        buf.append("; " + this.userGloss.toString() + ")");

        buf.trimToSize();

        return buf.toString();
    }



    public int getSeparationNumber() {
        return this.separation_num;
    }

    public int[] getWordOrder() {
        return this.word_order;
    }

    public Gloss[] getOptionalWords() {
        return this.opt_words;
    }

    public void setLemmaGroupIndex(int group_index) {
        this.lemma_group_index = group_index;
    }


    public int getLemmaGroupIndex() {
        return this.lemma_group_index;
    }



    public Gloss getUserGloss() {
        return this.userGloss;
    }


    /** Number of child glosses: the user gloss plus the optional words. */
    public int numChildren() {
        // Example: two optional words give 3 children, numbered 0 to 2.
        return 1 + (this.opt_words != null ? this.opt_words.length : 0);
    }


    /** Child 0 is the user gloss, the rest are the optional words. */
    public Gloss getChild(int ii) {
        // With two optional words, getChild(2) returns opt_words[1] and getChild(3) falls through
        // to null.
        Gloss child = null;
        if (ii == 0) {
            child = this.userGloss;
        }
        else if (this.opt_words != null && ii < 1 + this.opt_words.length) {
            child = this.opt_words[ii-1];
        }

        return child;
    }



    /**
     * Compares separation number, lemma group index, word order,
     * optional words and user gloss.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object ob)
    {
        if (!(ob instanceof MWValidationGloss)) {
            return false;
        }
        MWValidationGloss that = (MWValidationGloss)ob;

        // The arrays are compared with Arrays.equals, so a null array equals only another null
        // array and optional words are compared element by element through their own equals.
        if (this.separation_num != that.separation_num) {
            return false;
        }
        if (this.lemma_group_index != that.lemma_group_index) {
            return false;
        }
        if (!Arrays.equals(this.word_order,that.word_order)) {
            return false;
        }
        if (!Arrays.equals(this.opt_words,that.opt_words)) {
            return false;
        }
        if (!this.userGloss.equals(that.userGloss)) {
            return false;
        }
        return true;
    }


    /**
     * @see Gloss#applyGlossProcessor(GlossProcessor)
     */
    public Gloss applyGlossProcessor(GlossProcessor gp)
        throws DLTException
    {
        // newwords starts as the original array and is kept as a fresh copy only when some
        // optional word actually changed, so the identity test below can detect an unchanged
        // gloss.
        Gloss[] newwords = this.opt_words;

        if (this.opt_words != null) {
            newwords = new Gloss[this.opt_words.length];
            boolean changed = false;
            for (int ii=0; ii<this.opt_words.length; ++ii) {
                newwords[ii] = this.opt_words[ii].applyGlossProcessor(gp);
                changed = changed || (newwords[ii] != this.opt_words[ii]);
            }
            if (!changed) {
                newwords = this.opt_words;
            }
        }
        Gloss newuser = this.userGloss.applyGlossProcessor(gp);
        MWValidationGloss retgloss;
        // When neither the optional words nor the user gloss changed, this object itself is passed
        // on; otherwise a copy is built that shares word_order.
        if (newwords == this.opt_words &&
            newuser == this.userGloss) {
            retgloss = this;
        }
        else {
            retgloss = new MWValidationGloss(newuser,this.separation_num,
                                             this.word_order,newwords,
                                             this.lemma_group_index);
        }

        // The processor sees this gloss only after all its children have been processed.
        return (Gloss)gp.process(retgloss);
    }


/**
 * To be used when there is a single lemma group for the whole MWE.
 */
    public Gloss copyNewLemmaGroup(int lemma_group_index) {
        // The copy shares the user gloss and the word order and optional word arrays with this
        // gloss; only the lemma group index differs.
        return new MWValidationGloss(this.userGloss,this.separation_num,
                                     this.word_order,this.opt_words,lemma_group_index);
    }

    /**
     * Upper limit on the words that may stand between the words of the entry, according to the
     * constructor's Javadoc.
     */
    private int separation_num = 0;         ///binary
    /**
     * Extra word glosses; MWGloss.getLemma casts each one to LemmaGloss and adds its value to the
     * set of lemmas it sorts.
     */
    private Gloss[] opt_words;              /// binary
    /**
     * -1 when no lemma group is set; read overwrites it with the stored value.
     */
    private int lemma_group_index;
    private Gloss userGloss;                ///binary
    /**
     * MWGloss.getLemma puts the ii-th lemma, in sorted order, at every position kk where
     * word_order[kk] equals ii; for example, {1,0} with sorted lemmas "a","b" gives "b a".
     */
    private int[] word_order;               ///binary - null when no word order is stored

}
