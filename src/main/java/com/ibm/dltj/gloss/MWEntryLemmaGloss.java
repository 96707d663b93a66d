package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.util.SizedIOBuffers;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * This gloss holds a "stem" gloss, which generates the lemma, optionally
 * followed by a further gloss, together with a lemma group.
 */
public class MWEntryLemmaGloss 
		extends MidGloss 
		implements LemmaGenerator 
{

	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}
	
	/** the lemma group of this gloss */
	private int lemma_group;
	
	/** the main component of {@link MWEntryLemmaGloss}  */
	private LemmaGenerator lemma_gloss;
	
	/** construct an {@link MWEntryLemmaGloss} with all mandatory fields defined */
	public MWEntryLemmaGloss(Gloss stem, Gloss lemma, int lemma_group) throws DLTException 
	{
		// The stem is always element 0 and the optional lemma gloss element 1.
		super((lemma == null) ? new Gloss[] {stem} : new Gloss[] {stem, lemma});
		// The stem must implement LemmaGenerator, or the cast fails here.
		lemma_gloss = (LemmaGenerator) stem;
		this.lemma_group = lemma_group;
	}

	/** construct a gloss from existing elements and a lemma group */
	private MWEntryLemmaGloss(Gloss[] elements, int lemma_group) 
	{
		this.lemma_group = lemma_group;
		element = elements;
		lemma_gloss = (LemmaGenerator) elements[0];
	}

	/** construct a bare-boned gloss */
	public MWEntryLemmaGloss() {
		lemma_group = -1;
		lemma_gloss = null;
		element = null;
	}
		
	/** return the lemma group for this lemma */
	public int getLemmaGroup() 
	{	return lemma_group;
	}

	public int getType() 
	{	return 58;
	}
	
	public void read(DataInputStream istream, int size) throws IOException {
		// Reads go through a sized buffer so the whole record is consumed; finalizeInput must run
		// even when a read fails.
		DataInput istream0 = SizedIOBuffers.allocateInput(istream);
		try
		{
			// read in the stem and then the rest
			
			MapperGloss stem = new MapperGloss(istream0.readInt());
			lemma_group = istream0.readInt();
			// Elements are placeholders holding indices until recalcPointers resolves them, so
			// getLemma must not be called before then.
			lemma_gloss = null;
			
			int numLemma = istream0.readInt();
			
			element = new Gloss[numLemma + 1];
			element[0] = stem;

			// Elements 1..numLemma follow the stem; a numLemma of zero leaves only the stem.
			for (int i=1; i<numLemma+1; ++i)
			{	element[i] = new MapperGloss(istream0.readInt());
			}
		}
		finally
		{	SizedIOBuffers.finalizeInput();
		}
	}

	public void write(DataOutputStream ostream,
			GlossMapper glossArray) throws IOException, DLTException {
		
		ostream.writeInt( glossArray.getGlossIndex(this) );

		// Body is buffered and flushed to ostream by finalizeOutput after the gloss index.
		DataOutput ostream0 = SizedIOBuffers.allocateOutput();
		
		try
		{	// write out the stem and then the rest
			ostream0.writeInt( glossArray.getGlossIndex(element[0]) );
			ostream0.writeInt(lemma_group);
			ostream0.writeInt(element.length - 1);
			
			for (int i=1; i < element.length; ++i)
				ostream0.writeInt( glossArray.getGlossIndex(element[i]) );
		}
		finally
		{	SizedIOBuffers.finalizeOutput(ostream);
		}
	}
	
	/** see {@link MidGloss#recalcPointers} */
	public void recalcPointers(Gloss[] mgln) {
		super.recalcPointers(mgln);
		// Must follow super.recalcPointers so element 0 is the resolved stem rather than a
		// placeholder.
		lemma_gloss = (LemmaGenerator) element[0];
	}

	/** see {@link LemmaGenerator#getLemma(CharacterIterator,int,int,StringBuilder)} */
	public void getLemma(CharacterIterator iter, int start, int length,
			StringBuilder appendTo) throws DLTException {
		lemma_gloss.getLemma(iter, start, length, appendTo);
	}
	
	/** see {@link LemmaGenerator#getLemma(CharacterIterator,int,int,StringBuffer)} */
	public void getLemma(CharacterIterator iter, int start, int length,
			StringBuffer appendTo) 
			throws DLTException 
	{	lemma_gloss.getLemma(iter, start, length, appendTo);
	}
	
	/** see {@link LemmaGenerator#getLemma(CharacterIterator,int,int)} */
	public String getLemma(CharacterIterator iter, int start, int length) 
			throws DLTException 
	{	return lemma_gloss.getLemma(iter, start, length);
	}
	
	/** see {@link LemmaGenerator#getMinSourceLength()} **/
	public int getMinSourceLength() {
		return lemma_gloss.getMinSourceLength();
	}
	
	public int hashCode() {
		int rtnHashCd = super.hashCode();
		rtnHashCd = Utils.combineHash(rtnHashCd, lemma_group);
		return rtnHashCd;
	}

	public boolean equals(Object other) {
		if (!(other instanceof MWEntryLemmaGloss))
			return false;
		else {
			MWEntryLemmaGloss mws = (MWEntryLemmaGloss)other;
			return lemma_group == mws.lemma_group && super.equals(mws);
		}
	}

	public boolean equalsIgnoreLemmaGroup(Object other) {
		if (!(other instanceof MWEntryLemmaGloss))
			return false;
		else {
			MWEntryLemmaGloss mws = (MWEntryLemmaGloss)other;
			return super.equals(mws);
		}
	}
	
	public String toString() {
		return "MWE(" + super.toString() + " group " + lemma_group + ")";
	}

	/** return a new {@link MWEntryLemmaGloss} containing references to the indicated lemma group */
	public MWEntryLemmaGloss copyNewLemmaGroup(int newLemmaGroup) throws DLTException
	{
		// The element array is shared, not copied, with this gloss.
		return new MWEntryLemmaGloss (element, newLemmaGroup);
	}

	public Gloss applyGlossProcessor (GlossProcessor processor) throws DLTException 
	{
		Gloss[] newGlosses = applyProcessorToElements(processor);
		MWEntryLemmaGloss newMIDGloss;
		if (newGlosses == element)
			newMIDGloss = this;
		else
			newMIDGloss = new MWEntryLemmaGloss (newGlosses, lemma_group);
		Gloss newGloss = (Gloss) processor.process (newMIDGloss);
		return newGloss;
	}

}
// end of source for MWEntryLemmaGloss.java
