package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.icu.text.Normalizer;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Iterator;

/**
 * Finite-State-Transducer with output for multinet dictionaries.
 * 
 * Finite-state-transducer with arbitrary output (e.g. glosses)
 */
public interface MultiNet {

	public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
	
	// marker at the start of a serialized transducer
	public static final int SIGNATURE_FST = 0xbabebeef;
	// marker for an integer FST
	public static final int SIGNATURE_INTFST = 0x69467374;
	// marker at the end of the serialized data
	public static final int SIGNATURE_FOOTER = 0xfafabebe;
	// file FST format: unknown
	public static final int FILE_FST_FORMAT_UNKNOWN = 0;
	// file FST format: object nodes
	public static final int FILE_FST_FORMAT_OBJECT = 1;
	// file FST format: integer nodes
	public static final int FILE_FST_FORMAT_INTEGER = 2;
	// file FST format: compact
	public static final int FILE_FST_FORMAT_COMPACT = 3;

	/** 
	 * Return the FST's initial state.
	 * @return the FST's initial state.
	 *
	 ***********************************************************************************/
	public abstract Node first();
	/**
	 * Set the first node
	 */
	public void setFirstNode(Node first) throws DLTException;
	
	/**
	 * Generic add in dictionary and gloss
	 * @param key
	 * @param i
	 * @param data
	 * @throws DLTException
	 */
	public abstract void add(CharacterIterator key, int i, Object data ) throws DLTException;
	 

	/****************************************************************************
	 * Sets the owning dictionary.
	 * @param owner a referrence to the owning dictionary.
	 ****************************************************************************/
	public void setOwnerDictionary(Dictionary owner);
	
	/**
	 * Adds the FST described by <CODE>is</CODE>.
	 * @param is the description of the FST to add.
	 * @param read_flags flags used in the underlying dictionary
	 * @throws DLTException
	 * @throws IOException
	 ***********************************************************************************/
	public long readContents(DataInput is, int read_flags) throws DLTException, IOException;
	
	/**
	 * If the key is found, then the glosses is returned, else NULL is
	 * returned.
	 */
	public abstract GlossCollection get(CharacterIterator key, int i);

	/**
	 * If the key is found, then the glosses is returned, else NULL is
	 * returned.
	 */
	public abstract GlossCollection get(String key);

	/**
	 * Traverse the FST one "state" at time using the start point and
	 * characters from <CODE>key</CODE>.
	 * <P><B>WARNING:</B> The MatchBuffer contains information from only the last traversal attempt.
	 * You can use the matching functions to determine the total number of matches found and to get
	 * each match index by calling <B>after</B> traverse but <B>before</B> the next call to traverse.
	 ***********************************************************************************/
	public abstract int traverse(CharacterIterator key, MatchBuffer buffer);

	/**
	 * Traverse the FST one "state" at time using the start point and
	 * characters from <CODE>spoor</CODE>, normalized with <CODE>mode</CODE>.
	 * <P><B>WARNING:</B> The MatchBuffer contains information from only the last traversal attempt.
	 * You can use the matching functions to determine the total number of matches found and to get
	 * each match index by calling <B>after</B> traverse but <B>before</B> the next call to traverse.
	 * @param spoor
	 * @param buffer
	 * @param mode
	 */
	public abstract int normalizingTraverse(CharacterIterator spoor, MatchBuffer buffer, Normalizer.Mode mode);

	/**
	 * Traverse the FST one "state" at time using the start point and
	 * characters from <CODE>spoor</CODE>, ignoring whitespace.
	 * <P><B>WARNING:</B> The MatchBuffer contains information from only the last traversal attempt.
	 * You can use the matching functions to determine the total number of matches found and to get
	 * each match index by calling <B>after</B> traverse but <B>before</B> the next call to traverse.
	 * @param spoor
	 * @param buffer
	 */
	public abstract int whitespaceIgnoringTraverse(CharacterIterator spoor, MatchBuffer buffer);
	
	/**
	 * Traverse the FST one "state" at time using the start point and
	 * characters from <CODE>key</CODE>.
	 * @return true if a match was found
	 ***********************************************************************************/
	public abstract boolean traverseLongest(CharacterIterator key, MatchBuffer m);

	/**
	 * Traverse the FST one "state" at time using the start point and characters right to 
	 * left from <CODE>key</CODE>.
	 * <P><B>WARNING:</B> The MatchBuffer contains information from only the last traversal attempt.
	 * You can use the matching functions to determine the total number of matches found and to get
	 * each match index by calling <B>after</B> traverse but <B>before</B> the next call to traverse.
	 ***********************************************************************************/
	public abstract int traverseReversed(CharacterIterator key, MatchBuffer m);

	/**
	 * Traverse the FST one "state" at time using the start point and
	 * characters right to left from <CODE>key</CODE>.
	 * @param key the text to traverse
	 * @param buffer needed by the FST traversal algorithm
	 * @return true if a match was found
	 ***********************************************************************************/
	public abstract boolean traverseLongestReversed(CharacterIterator key, MatchBuffer buffer);
	
	/**
	 * Traverse the FST one "state" at time using characters from <CODE>key</CODE>
	 * between <CODE>startIndex</CODE> and <CODE>maxIndex</CODE>.
	 * <P><B>WARNING:</B> The MatchBuffer contains information from only the last traversal attempt.
	 * You can use the matching functions to determine the total number of matches found and to get
	 * each match index by calling <B>after</B> traverse but <B>before</B> the next call to traverse.
	 * @param key
	 * @param buffer
	 * @param startIndex
	 * @param maxIndex
	 */
	public abstract int traverse(CharacterIterator key, MatchBuffer buffer, int startIndex, int maxIndex);

	/**
	 * Traverse the FST one "state" at time using characters from <CODE>key</CODE>
	 * between <CODE>startIndex</CODE> and <CODE>maxIndex</CODE>.
	 * @param key
	 * @param buffer
	 * @param startIndex
	 * @param maxIndex
	 * @return true if a match was found
	 */
	public abstract boolean traverseLongest(CharacterIterator key, MatchBuffer buffer, int startIndex, int maxIndex);

	/**
	 * If the key is found, then the glosses is returned, else NULL is
	 * returned.
	 */
	public abstract GlossCollection get(CharacterIterator key, int i, int j, int k);

	/**
	 * Searches for the key by traversing the dictionary and returns
	 * whatever gloss can be found.
	 */
	public abstract Object oovLookup(CharacterIterator key, int i);
	
	/*******************************************************************************
	 * Set the value of the chain policy.
	 * @param policy if true, then chain nodes will be created when ever
	 * possible
	 ***********************************************************************************/
	public abstract void setChainPolicy(boolean policy);

	/*******************************************************************************
	 * @return true if chain nodes will be created when possible, false 
	 * otherwise.
	 ***********************************************************************************/
	public abstract boolean getChainPolicy();

	/*******************************************************************************
	 * @return whether or not this dictionary is contracted.
	 ***********************************************************************************/
	public boolean isContracted();

	/*******************************************************************************
	 * @return whether or not this dictionary is modifiable.
	 * @see #isContracted
	 ***********************************************************************************/
	public boolean isModifiable();

	/*******************************************************************************
	 * @return the type of FST stored in the file.
	 *
	 ***********************************************************************************/
	public int getFileFSTFormat();

	/*******************************************************************************
	 * Passes the glosses to a processor.
	 * @param proc a <CODE>GlossProcessor</CODE> which may wish to process glosses
	 * @throws DLTException 
	 *
	 ***********************************************************************************/
	public void processGlosses(GlossProcessor proc) throws DLTException;

	/*******************************************************************************
	 *	Notification that reading is complete.
	 *
	 ***********************************************************************************/
	public void endReading();
	
	/*******************************************************************************
	 * Notification that a build process is beginning.
	 *
	 * @param isMutable true if the build will result in a mutable lexicon 
	 ***********************************************************************************/
	public void startBuild(boolean isMutable) throws DLTException;

	/*******************************************************************************
	 * Notification that a build process is ending.
	 *
	 * @return number of shared gloss collections, or 0
	 ***********************************************************************************/
	public int endBuild();
	
	/**
	 * Removes the key from the FST.
	 * @throws DLTException 
	 ***********************************************************************************/
	public abstract int remove(CharacterIterator key, int i) throws DLTException;

	/**
	 * Iterates over the entries of the FST; the element type is fixed by each implementation.
	 */
	public abstract Iterator iterator();

	/**
	 * Iterates over the entries reached from the given key string; the element type is fixed by
	 * each implementation.
	 */
	public abstract Iterator iteratorAC(String key);

	/*******************************************************************************
	 * Specialized removal method which only deletes a particular gloss. If the
	 * gloss is null or the collection becomes empty, the key is removed.
	 ***********************************************************************************/
	public abstract void removeGloss(CharacterIterator key, int i, Gloss gloss) throws DLTException;

	/*******************************************************************************
	 * Contract the FST so that it only takes up as much room as it needs to.
	 *
	 ***********************************************************************************/
	public abstract void contract() throws DLTException;

	/**
	 * Creates a node with the given branch count and size; an implementation may throw if it does
	 * not build nodes this way.
	 */
	public abstract WritableNode newNode(int num_branches, int size)
			throws DLTException;
	
	/**
	 * Return the MultiNet
	 */
	public MultiNet getMultiNet();

}
