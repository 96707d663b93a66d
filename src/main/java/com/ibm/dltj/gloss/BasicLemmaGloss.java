/*
 * Supplies a lemma that is either the stored value or, when value is empty, the matched word
 * itself read from the iterator between begin and end; reading and writing delegate to the
 * inherited char-vector methods.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;

public abstract class BasicLemmaGloss
        extends AbstractCharVectorGloss
        implements LemmaGenerator, Comparable
{
	static String copyright () {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	public BasicLemmaGloss () {super();}

	public BasicLemmaGloss (String s) {super (s);}

    /**
     * A non-empty value replaces the word outright; an empty one means the word is its own lemma,
     * copied character by character, with the caller's position restored afterwards.
     */
    public void getLemma (CharacterIterator ci, int begin, int end, StringBuilder lemma) 
        throws DLTException 
    {
        lemma.setLength(0);
        if (value.length() != 0) lemma.append(value);
        else {
            int myIndex = ci.getIndex();
            ci.setIndex(begin);
            while (ci.getIndex() < end) {
                lemma.append(ci.current());
                ci.next();
            }
            ci.setIndex(myIndex);
        }
    }

    public void getLemma (CharacterIterator ci, int begin, int end, StringBuffer lemma)
            throws DLTException
    {
        StringBuilder sb = new StringBuilder();
        getLemma(ci, begin, end, sb);
        lemma.setLength(0);
        lemma.append(sb);
    }

    public String getLemma (CharacterIterator ci, int begin, int end) throws DLTException {
        // A stored lemma is returned directly, without building a copy.
        if (value.length() != 0) return value;
        StringBuilder sb = new StringBuilder();
        getLemma(ci, begin, end, sb);
        return sb.toString();
    }

    public void read (DataInputStream in, int len) throws IOException, DLTException {
	    super.read_(in, len);
    }
    public void write (DataOutputStream out, GlossMapper mapper) throws IOException, DLTException {
	    super.write_(out, mapper);
    }

    public boolean equals (Object o) {
	    return BasicLemmaGloss.class.isInstance(o) && super.equals(o);
    }
    public int compareTo (BasicLemmaGloss gloss) {
	    return super.compareTo(gloss);
    }
    public int hashCode () { return super.hashCode_();}

    /**
     * No characters are cut from the word, so no minimum length applies.
     */
    public int getMinSourceLength () { return 0; }

    public String toString() { return "\"" + value + "\"";}
}
