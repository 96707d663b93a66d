package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.um.JPOS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The JaMorphGloss contains Japanese morphological data.
 * The data consists of:
 * <ul>
 * <li>jkom</li>
 * <li>jpos</li>
 * <li>phraseStart</li>
 * <li>dividable</li>
 * </ul>
 */
public class JaMorphGloss extends Gloss {
	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}

	// the underlying data is stored in two integers, as well as in "extra"
	private int jkom;
	private int jpos;
	private int extra;
	
	static final private int OFF_DIVIDABLE	= 16;
	static final private int OFF_PHSTART	= 24;

	static final private int MASK_DIVIDABLE	= 1 << OFF_DIVIDABLE;
	/**
	 * The phrase-start field spans a full byte (bits 24-31), while the constructors only ever
	 * store 0 or 1 there; getPhraseStart returns the whole byte as read from a stream.
	 */
	static final private int MASK_PHSTART	= 0xff << OFF_PHSTART;
	
	/**
	 * default constructor
	 */
	public JaMorphGloss() {

	}

	/**
	 * Constructs a new JaMorphGloss object with the given JKOM, JPOS, and
	 * phraseStart values
	 * 
	 * @param jkom
	 *            Japanese KOM value
	 * @param jpos
	 *            Japanese POS value
	 * @param phraseStart
	 * 			  1 if the word can appear at the start of a phrase
	 * @deprecated 
	 * use {@link #JaMorphGloss(int, int, boolean, boolean)}, instead
	 */
	@Deprecated
	public JaMorphGloss(int jkom, int jpos, int phraseStart) {
		this(jkom, jpos, phraseStart == 1, false);
	}

	/**
	 * Constructs a new JaMorphGloss object with the given JKOM, JPOS, and
	 * phraseStart values
	 * 
	 * @param jkom
	 *            Japanese KOM value
	 * @param jpos
	 *            Japanese POS value
	 * @param phraseStart
	 *            can the word appear at the start of a phrase?
	 * @param dividable
	 * 			  is this word can be dividable?
	 */
	public JaMorphGloss(int jkom, int jpos, boolean phraseStart, boolean dividable) {
		this.jkom = jkom;
		this.jpos = jpos;
		// For example, phraseStart true and dividable true give extra = 0x01010000.
		extra = (dividable?1:0)<<OFF_DIVIDABLE | (phraseStart?1:0)<<OFF_PHSTART;
	}

	/**
	 * Reads the jkom, jpos, and extra values from the input stream.
	 * 
	 * @exception java.io.IOException
	 *                An I/O exception occurred
	 * @see com.ibm.dltj.Gloss#read(DataInputStream, int)
	 */
	public final void read(DataInputStream istream, int size)
			throws IOException, DLTException {

		// Field order must match write: jkom, jpos, extra; size is not consulted.
		jkom = istream.readInt();
		jpos = istream.readInt();
		extra = istream.readInt();

	}

	/**
	 * Writes the jkom, jpos, and extra values to the output stream.
	 * 
	 * @param ostream
	 *            the output stream
	 * @exception java.io.IOException
	 *                An I/O exception occurred
	 * @see com.ibm.dltj.Gloss#write(DataOutputStream, GlossMapper)
	 */
	public final void write(DataOutputStream ostream,
			GlossMapper glossArray) throws IOException, DLTException {

		ostream.writeInt( glossArray.getGlossIndex(this) );
		ostream.writeInt(jkom);
		ostream.writeInt(jpos);
		ostream.writeInt(extra);
	}

	/**
	 * Returns a string representation of this gloss.
	 * 
	 * @return the string.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		final String CLOSE = ")"; //$NON-NLS-1$
		final String OPEN = "JaMorph("; //$NON-NLS-1$

		StringBuffer buff = new StringBuffer(OPEN);

		buff.append(jkom).append(':').append(jpos).append(':');
		buff.append(getPhraseStart());
		buff.append(':');
		buff.append(getDividable());
		buff.append(CLOSE);

		buff.trimToSize();
		return buff.toString();
	}

	/**
	 * Indicates whether the argument object is a JaMorphGloss that is content
	 * equivalent to this gloss.
	 * 
	 * @param toObject
	 *            the object to compare to
	 * @return <code>true</code> if so
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object toObject) {
		if (!(toObject instanceof JaMorphGloss)) {
			return false;
		} else {
			JaMorphGloss myObject = (JaMorphGloss) toObject;
			return ((myObject.jkom == jkom) && (myObject.jpos == jpos)
					&& (myObject.extra == extra));
		}
	}

	/**
	 * @return Return the hash code based on the JKOM, JPOS, PhraseStart and
	 *         Dividable values
	 * @see java.lang.Object#hashCode()
	 */
	public final int hashCode() {
		// Only the phrase-start and dividable bits enter the hash, while equals compares all of
		// extra, so glosses with other bits set in extra still hash alike and stay consistent with
		// equals.
		return jkom ^ jpos ^ (extra & MASK_PHSTART) ^ (extra & MASK_DIVIDABLE);
	}

	/**
	 * Returns this gloss' jkom value.
	 * 
	 * @return the jkom value
	 */
	public final int getJKOM() {
		return jkom;
	}

	/**
	 * Returns the jpos field.
	 * 
	 * @return the jpos value
	 */
	public final int getJPOS() {
		return jpos;
	}

	/**
	 * Indicates whether this gloss can start a phrase.
	 * 
	 * @return 1 if so, otherwise 0
	 */
	public final int getPhraseStart() {
		// Unsigned shift keeps the result in 0..255 even when bit 31 of extra is set.
		return (extra & MASK_PHSTART)>>>OFF_PHSTART;
	}

	/**
	 * Indicates whether this gloss can be divided into more than two words
	 * 
	 * @return 1 if so, otherwise 0
	 */
	public final int getDividable() {
		return (extra & MASK_DIVIDABLE)>>>OFF_DIVIDABLE;
	}

	/**
	 * Returns if this gloss can be divided into more than two words.
	 * 
	 * @return <code>true</code> if so
	 */
	public final boolean isDividable() {
		return getDividable() == 1;
	}

	/**
	 * Indicates whether this JaMorphGloss can be used as nominal usages. That is, whether it
	 * can be part of a multi-word noun.
	 *  
	 * @return true or false
	 */
	public final boolean isNoun() {
		// Nominal when JPOS.toPOS yields 0 or 3.
		int p = JPOS.toPOS(jpos);
		return p == 3 || p == 0;
	}
	/**
	 * Returns the type of the gloss object
	 * 
	 * @return the type
	 */
	public final int getType() {
		return 32;
	}
}
// end of source for JaMorphGloss
