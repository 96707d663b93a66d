package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An {@link MWElementGloss MWElementGloss} is a container for
 * {@link MWUGloss MWUGlosses}.
 */
public class MWElementGloss extends AbstractGlossVectorGloss 
{
	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}
	
	/**
	 * Flags.  If bit31 is set then this is a trigger.  If bit30,
	 * then this trigger requires left context when processing.
	 */
	private int flags;
	/**
	 * Set when this is a trigger.
	 */
	public static final int TRIGGER_FLAG = 0x8000_0000;		// bit31
	/**
	 * Set when this trigger requires left context when processing.
	 */
	public static final int LEFT_CONTEXT_FLAG = 0x4000_0000;		// bit30

	/**
	 * Construct an empty MWElementGloss.
	 */
	public MWElementGloss() {
		super();
	}

	public MWElementGloss (boolean isTrigger, boolean needsLeftContext )
	{	super();

		if (isTrigger)
			flags |= TRIGGER_FLAG;
		if (needsLeftContext)
			flags |= LEFT_CONTEXT_FLAG;
	}

	/**
	 * Constructs a new MWElementGloss containing the given array of
	 * <code>MWU Glosses</code>
	 * 
	 * @param isTrigger is this a trigger?
	 * @param needsLeftContext does a trigger word need the left context to be useful?
	 * @param elements the glosses to hold
	 * @exception com.ibm.dltj.DLTException
	 *                if the elements are rejected by the superclass
	 */
	public MWElementGloss (boolean isTrigger, boolean needsLeftContext, MWUGloss[] elements) 
			throws DLTException {
		super(elements);

		if (isTrigger)
			flags |= TRIGGER_FLAG;
		if (needsLeftContext)
			flags |= LEFT_CONTEXT_FLAG;
	}
	
	public int getFlags()
	{	return flags;
	}
	
	/** @return the gloss type */
	public int getType() {
		return 55;
	}


	/**
	 * Read the data for this gloss: the flags, then the element glosses.
	 * 
	 * @throws IOException an error occurred while processing the input stream
	 */
	public void read(DataInputStream istream, int size)
		throws IOException, DLTException 
	{
		// underlying field order: flags, array of sub-glosses
		flags = istream.readInt();
		super.read_(istream, size);
	}
	
	/**
	 *	Write this gloss to the indicated Data output stream.
	 *
	 * @param ostream the stream to which we write this gloss
	 * @param glossArray a map from Gloss -> ordinal that we will use
	 * 		  to set the indices.
	 */
	public void write(DataOutputStream ostream, GlossMapper glossArray)
			throws IOException, DLTException
	{
		// underlying field order: flags, array of sub-glosses
		ostream.writeInt( glossArray.getGlossIndex(this) );
		ostream.writeInt(element.length);
		// Flags follow the element count and precede rtData, unlike read, which takes flags first
		// and passes the rest to the superclass.
		ostream.writeInt(flags);
		ostream.writeInt(rtData);
		for (int e = 0; e < element.length; e++)
			ostream.writeInt( glossArray.getGlossIndex(element[e]) );
	}

	/**
	 * @return if {@link #TRIGGER_FLAG} set then true; else false.
	 */
	public boolean isTrigger ()
	{	return 0 != (flags & TRIGGER_FLAG);
	}

	/**
	 * @return if {@link #LEFT_CONTEXT_FLAG} set then true; else false.
	 */
	public boolean needsLeftContext ()
	{	return 0 != (flags & LEFT_CONTEXT_FLAG);
	}
	
	/**
	 * add an "MWUGloss" to the array
	 * @param mwu the gloss to append
	 */
	public void addMWU(MWUGloss mwu)
	{	Gloss[] elements = new Gloss[element.length + 1];
		// The array is replaced rather than grown in place, so callers holding the old array see
		// no change.
		System.arraycopy(element, 0, elements, 0, element.length);		// the old ones
		elements[element.length] = mwu;									// the new one
		element = elements;
	}
	
	/**
	 * remove the last "MWUGloss" from the array
	 */
	public void removeLast()
	{	Gloss[] elements = new Gloss[element.length - 1];
		System.arraycopy(element, 0, elements, 0, element.length - 1);		// the old ones but one
		element = elements;
	}

	/**
	 * Identity hashing and equality mean two elements with the same contents never merge when
	 * glosses are pooled by equality.
	 */
	public int hashCode() {
		// identity semantics
		return System.identityHashCode(this);
	}
	
	public boolean equals(Object other) {
		// identity semantics
		return other == this;
	}

	/**
	 * String representation of this gloss.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() 
	{
		return "MWElement(t=" + Boolean.toString(isTrigger()) + ",l=" + Boolean.toString(needsLeftContext()) + ")";
	}

	// inherit doc. from parent
	//
	public Gloss applyGlossProcessor (GlossProcessor processor) throws DLTException 
	{
		Gloss[] newGlosses = applyProcessorToElements(processor);
		MWElementGloss newBaseGloss;
		if (newGlosses == element)
			newBaseGloss = this;
		else
			newBaseGloss = new MWElementGloss (isTrigger(), needsLeftContext(), (MWUGloss[]) newGlosses);
		Gloss newGloss = (Gloss) processor.process (newBaseGloss);
		return newGloss;
	}
}
// end of source for MWElementGloss.java
