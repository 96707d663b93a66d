package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Generic Gloss class providing a byte array.
 *
 */
public abstract class AbstractByteVectorGloss extends Gloss {
	public byte[] value;
	public int rtData;

	private static final byte[] EMPTY = new byte[0];

	static String copyright() {
		return "\n\n(C) Copyright Example Org 2003, 2009.\n\n";
	}

	/**
	 * Zero-args constructor.
	 */
	public AbstractByteVectorGloss() {
		// The shared empty array keeps value non-null so hashCode and write_ never need a null
		// check.
		value = EMPTY;
	}

	/**
	 * Convenience constructor -- takes a byte array 
	 * and checks for null.
	 */
	public AbstractByteVectorGloss(byte[] v) {
		if (v == null)
			throw new NullPointerException();
		value = v;
	}

	/**
	 * Method used by subclasses to read from a dictionary file.
	 */
	public void read_(DataInputStream inStream, int data)
		throws IOException {

		// The stream holds the runtime data before the bytes; data gives the byte count, written
		// earlier by write_ after the index.
		rtData = inStream.readInt();
		value = new byte[data];
		inStream.readFully(value);
	}

	/**
	 * Convenience method used by subclasses to write a dictionary file.
	 */
	public void write_(
		DataOutputStream os,
		GlossMapper gn)
		throws IOException, DLTException {

		// write index
		os.writeInt(gn.getGlossIndex(this));

		// write size
		os.writeInt(value.length);

		// write runtime data
		os.writeInt(rtData);

		// write value
		os.write(value);
	}

	/**
	 * Returns the array's own hash code, which is not based on its contents.
	 */
	public final int hashCode_() {
		// hashCode_ uses array identity, so it differs from hashCode for two glosses with equal
		// contents.
		return value.hashCode();
	}
	
	/**
	 * @return array of bytes
	 */
	public byte[] getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		// Prints the array reference, not its bytes.
		return value.toString();
	}

	public int getRtData() {
		return rtData;
	}

	public int setRtData(int aRtData) {
		rtData = aRtData;
		return aRtData;
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * Returns true if other Gloss is of this Gloss type and if value is equal
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof AbstractByteVectorGloss) {
			return Arrays.equals(((AbstractByteVectorGloss) object).value, value);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Content-based, matching Arrays.equals in equals; for example bytes {1, 2} give (31 + 1)
		// * 31 + 2 = 994.
		for (int i = 0; i < value.length; i++)
			result = 31 * result + value[i];
		return result;
	}
}// AbstractByteVectorGloss
