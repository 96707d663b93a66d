package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The JkomCollectionGloss holds a jkom value together with an array of
 * other glosses.
 */
public class JkomCollectionGloss extends AbstractGlossVectorGloss {
	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}

	// the jkom value of this collection
	private int allflags;

	/**
	 * Default constructor
	 */
	public JkomCollectionGloss() {

	}

	/**
	 * @param aCollection
	 *            the collection of glosses
	 * @param theAllflags
	 *            the jkom value
	 * @param theRTData
	 *            not used
	 * @exception com.ibm.dltj.DLTException
	 *                if the collection is rejected by the superclass
	 */
	public JkomCollectionGloss(int theAllflags, Gloss[] aCollection, int theRTData) throws DLTException {
		super(aCollection);
		
		allflags = theAllflags;
	}
	

	/**
	 * Reads the jkom and then the element glosses
	 * 
	 * @exception java.io.IOException
	 *                An I/O exception occurred
	 * @see com.ibm.dltj.Gloss#read(DataInputStream, int)
	 */
	public final void read(DataInputStream istream, int size)
			throws IOException, DLTException {
		allflags = istream.readInt();
				
		// allflags is read before the element glosses, while write emits the element count first;
		// the superclass reader is expected to consume the remainder.
		super.read_(istream, size);
	}

	/**
	 * Write the glosses
	 * 
	 * @exception java.io.IOException
	 *                An I/O exception occurred
	 * @see com.ibm.dltj.Gloss#write(DataOutputStream, GlossMapper)
	 */
	public void write(DataOutputStream ostream,
			GlossMapper glossArray) throws IOException, DLTException {
		ostream.writeInt( glossArray.getGlossIndex(this) );
		ostream.writeInt(element.length);
		ostream.writeInt(allflags);
		// rtData is written after allflags and before the element indices.
		ostream.writeInt(rtData);
		for (int e = 0; e < element.length; e++)
			ostream.writeInt( glossArray.getGlossIndex(element[e]) );
	}

	/**
	 * Compares this gloss with another object.
	 * 
	 * @return true if equal
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object toObject) {
		return (toObject instanceof JkomCollectionGloss)
				&& (this.allflags == ((JkomCollectionGloss) toObject).allflags)
				&& super.equals(toObject);
	}

	/**
	 * Generate the hashcode for this gloss.
	 * 
	 * @return the hashcode
	 * @see java.lang.Object#hashCode()
	 */
	public final int hashCode() {
		// allflags is not part of the hash; glosses differing only in allflags collide, which is
		// consistent with equals.
		return super.hashCode_();
	}

	/**
	 * The type of this gloss
	 * 
	 * @return the gloss type
	 */
	public final int getType() {
		return 4;
	}

	/**
	 * String representation of this gloss.
	 * 
	 * @return the string
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return "JkomCollection(" + getJKOM() + ")";
	}

	/**
	 * @return allflags
	 */
	public int getJKOM() {
		return allflags;
	}

	// inherit doc. from parent
	//
	public Gloss applyGlossProcessor (GlossProcessor processor) throws DLTException {
		Gloss[] newGlosses = applyProcessorToElements(processor);
		JkomCollectionGloss newBaseGloss;
		if (newGlosses == element)
			newBaseGloss = this;
		else
			newBaseGloss = new JkomCollectionGloss (getJKOM(), newGlosses, rtData);
		Gloss newGloss = (Gloss) processor.process (newBaseGloss);
		return newGloss;
	}

}
// end of source for JkomCollectionGloss
