package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Generic Gloss class storing a String.
 *
 */
public abstract class AbstractCharVectorGloss
	extends Gloss
	implements Comparable {
	public String value;
	public int rtData;

	static String copyright() {
		return "\n\n(C) Copyright Example Org 2003, 2009.\n\n";
	}

	/**
	 * Zero-args constructor.
	 */
	public AbstractCharVectorGloss() {
		value = "";
	}

	/**
	 * Convenience constructor -- takes a String, stores it with
	 * interning, checks for null.
	 */
	public AbstractCharVectorGloss(String v) {
		if (v == null)
			throw new NullPointerException();
		// Interning lets equal values share one String instance.
		value = v.intern();
	}

	/**
	 * Method used by subclasses to read from a dictionary file.
	 * Each character is stored as a short.
	 */
	public final void read_(DataInputStream inStream, int data)
		throws IOException {

		StringBuffer str = new StringBuffer(data);
		rtData = inStream.readInt();
		for (int i = 0; i < data; i++) {
			// Each char is read as a signed short and cast back, which restores the full 16-bit
			// value written by writeShort.
			str.append((char) inStream.readShort());
		}
		value = str.toString().intern();
	}

	/**
	 * Convenience method used by subclasses to write a dictionary file.
	 * Each character of value is written as a short.
	 */
	public void write_(
		DataOutputStream os,
		GlossMapper gn)
		throws IOException, DLTException {

		// write index
		os.writeInt(gn.getGlossIndex(this));

		// write size
		int slen = value.length();
		os.writeInt(slen);

		// write runtime data
		os.writeInt(rtData);

		// write value
		for (int i = 0; i < slen; i++)
			os.writeShort(value.charAt(i));
	}

	/**
	 * Implementation of hashing for all the character-vector
	 * subclasses, based on the stored String.
	 */
	public final int hashCode_() {
		return value.hashCode();
	}
	
	@Override
	public int hashCode() {
		return hashCode_();
	}
	

	@Override
	public boolean equals(Object object) {
		return object instanceof AbstractCharVectorGloss
			&& value.equals(((AbstractCharVectorGloss) object).value);
	}

	/**
	 * This is an overload, not the raw Comparable.compareTo(Object) method.
	 */
	public int compareTo(AbstractCharVectorGloss cvg) {
		return value.compareTo(cvg.value);
	}


	/**
	 * Self-explanatory!
	 */
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	public int getRtData() {
		return rtData;
	}

	public int setRtData(int aRtData) {
		rtData = aRtData;
		return aRtData;
	}
}
