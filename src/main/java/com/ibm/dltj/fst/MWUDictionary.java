package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

/**
 * <p>Interface for manipulating MWU containing dictionaries.
 *
 */
public interface MWUDictionary extends NetGenericStatistics,NetGenericInitializer {

	/**
	 * Interface fields are implicitly public, static and final, so this constant is shared by
	 * every implementation.
	 */
	static String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    
	public void addSimple(List<String> o_word_tokens, Gloss gloss) throws DLTException;
	
	public void addMWU(List<String> o_phrase_tokens, int separation, Gloss gloss) throws DLTException;
	
	/**
	 * Unlike the token-list overload, this takes chunk elements plus an ordering flag.
	 */
	public void addMWU(List<Dictionary.MWUElement> phrase_chunks, int separation, boolean ordered, Gloss gloss) throws DLTException;
	
	public boolean isEmpty();

	/** Append the current dictionary into another dictionary.
	 * 
	 * @param destination   The dictionary for receiving the content of this one.
	 * @param glossProc 	 Global MWU gloss modification.
	 * @throws DLTException
	 */
	public void append( MWUDictionary destination, GlossProcessor glossProc) throws DLTException;
	
	/** Return a signature for the represented dictionary.
	 * 
	 * @return integer containing a signature value 
	 */
	public int getSignature();
	
	
	public void	readContents(DataInput din) throws IOException, DLTException;
	
	/**
	 * Returns a long, while readContents returns nothing.
	 */
	public long	writeNodes(DataOutput dout) throws IOException, DLTException;
	
	/** Get a reference to the net interface for the dictionary.
	 * 
	 * @return the net interface 
	 */
	public Node getNodeInterface();
}
