package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.util.List;

/**
 * A HyphenGenerator is a class that is capable of inserting hyphen characters (or other
 * types of inter-word punctuation) into a String to provide hyphenation points.
 * <p>
 */
public interface HyphenGenerator {
  /**
   * Provides hyphenation points for a word, either placed into a given text or listed without
   * text.
   */
  public static final String COPYRIGHT =
    "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";

/**
 * returns a List of HyphenationPoints that match the hyphenation points within the
 * character sequence passed as parameter stringBuffer  
 * <p/>
 * 
 * @param stringBuffer A character sequence to find the hyphenation points in. If null or
 *   too short, the hyphenation points are returned without a character sequence.
 *
 * @return a List of {@link com.ibm.dltj.HyphenationPoint HyphenationPoint} objects
 * 
 */
public List getHyphenationPoints(StringBuffer stringBuffer) throws DLTException;

/**
 * returns a List of HyphenationPoints that match the hyphenation points within the
 * character sequence passed as parameter str  
 * <p/>
 * 
 *	@param str The character sequence to find the hyphenation points in
 * @return a List of {@link com.ibm.dltj.HyphenationPoint HyphenationPoint} objects
 * 
 */
public List getHyphenationPoints(String str) throws DLTException;

/**
 * returns a List of HyphenationPoints without a character sequence
 * <p/>
 * 
 * @return a List of {@link com.ibm.dltj.HyphenationPoint HyphenationPoint} objects
 * 
 */
public List getHyphenationPoints() throws DLTException;

/**
 * returns, starting at position i in the stringBuffer, all the hyphenation points 
 * <p/>
 * 
 * @param stringBuffer A character sequence to find the hyphenation points in. If null or
 * too short, the hyphenation points are returned without a character sequence.
 * @param i the position in the stringBuffer to start returning the hyphenation points
 *
 * @return a List of {@link com.ibm.dltj.HyphenationPoint HyphenationPoint} objects
 * 
 */
public List getHyphenationPoints(StringBuffer stringBuffer, int i) throws DLTException;

};
