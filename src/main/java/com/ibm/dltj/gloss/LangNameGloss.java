package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A gloss that contains the name of a language as an association string.
 */
public class LangNameGloss extends AbstractCharVectorGloss {
	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}

	/**
	 * Create a new LangNameGloss whose contents are <code>value</code>
	 * 
	 * @param value
	 *            the contents for the new gloss
	 * @param rtData
	 *            for runtime use only
	 */
	public LangNameGloss (String value, int rtData) {
		super(value);
		this.rtData = rtData;
	}
	
	/**
	 * Creates a new empty LangNameGloss
	 */
	public LangNameGloss() {
		super();
	}

	/**
	 * Create a new LangNameGloss whose contents are <code>theValue</code>
	 * 
	 * @param theValue
	 *            the contents for the new gloss
	 */
	public LangNameGloss(String theValue) {
		super(theValue);
	}

	/**
	 * An NULL character indicates that it's the end of the string, thus
	 * added padding sequence after it can be ignored. 
	 * 
	 * @param istream input stream
	 * @param size the byte size of this gloss
	 * @throws IOException Input stream is invalid. 
	 */
	public final void read(DataInputStream istream, int size) throws IOException {
		value = new String();
		rtData = istream.readInt();
		
		boolean isEncounteredNulChar = false;
		// All size bytes are consumed even after a NUL so the stream stays aligned for the next
		// gloss; bytes after the first NUL are dropped.
		for (int i = 0; i < size; i++) {
			// Each byte becomes one char, so only characters 0-255 round-trip.
			char ch = (char) istream.readUnsignedByte();
			
			if (ch==0) {
				// a NULL character means the end of the string
				isEncounteredNulChar = true;
				continue;
			}
			
			if (!isEncounteredNulChar)
				value = value + ch;
		}
	}

	/**
	 * Write the string to the output stream.
	 * @param ostream output stream
	 * @param glossArray maps glosses to their indices
	 * @throws IOException
	 * @throws DLTException
	 */
	public void write(DataOutputStream ostream, GlossMapper glossArray)
			throws IOException, DLTException {
		ostream.writeInt( glossArray.getGlossIndex(this) );
		// The written length is the character count, which read later receives as size.
		ostream.writeInt(value.length());
		ostream.writeInt(rtData);

		for (int v = 0; v < value.length(); v++)
			ostream.writeByte(value.charAt(v));
	}

	/**
	 * Compare this gloss to the RHS.
	 * 
	 * @param rhs (right-hand side) of this AbstractCharVectorGloss
	 * @return true if identical
	 */
	public final boolean equals(Object rhs) {
		return (rhs instanceof LangNameGloss) && super.equals(rhs);
	}

	/**
	 * Compare the <code>charData</code> data (i.e., just the contents of
	 * <code>value</code>) of this gloss and <code>rhs</code>
	 * 
	 * @param rhs
	 *            the LangNameGloss to compare to
	 * @return 1 if this gloss is greater, 0 if equal, -1 if lesser.
	 */
	public int compareTo(Object rhs) {
		return super.compareTo ((LangNameGloss) rhs);
	}

	/**
	 * @return The hash value computed for the LangNameGloss' charData data
	 */
	public final int hashCode() {
		return super.hashCode_();
	}

	/**
	 * @return the gloss type
	 */
	public final int getType() {
		return 16;
	}

	/**
	 * String representation of this gloss
	 */
	public final String toString() {
		return "Lang:'" + value + "'";
	}
}
// end of LangNameGloss.java
