package com.ibm.dltj.fst;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.util.BoundedCharacterIterator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects tokens per span and, either at once or at the end of the span, looks them up in one
 * dictionary and adds matches to the buffer shared with NTAParser.
 */
public class NTADictProcessor
{
	private final MatchBuffer break_matches = new MatchBuffer();
	private final Dictionary rbbiDict;
	/**
	 * Indicates whether we check for MWUs.  When this flag is set, NTA will store the tokens
     * (as a start/end index pair) to check for lookups later on when createBreakpoint is called.
     */ 
	private final boolean checkMWUs;
	/**
	 * When set, tokens are sorted by start and end before the span lookup, because MWU tokens may
	 * arrive out of order.
	 */
	private boolean longestOnlyMWU = false;
	
	/**
	 * Reference to NTAParser's buffer.
	 */
	private ArrayList<MWUParser.IBufferedInfo> buffer = new ArrayList<MWUParser.IBufferedInfo>();
	
	/**
	 * List of start/end index pairs of the tokens of an entire span.
     */
	private final ArrayList<ComparableIntPair> indices = new ArrayList<ComparableIntPair>();
	
	/**
	 * Returns the copyright statement.
	 * 
	 * @return <code>String</code> contains the copyright statement
	 */
	static String getCopyright()
	{
		return  "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
	}
	
	/**
	* Creates a processor for the given dictionary.
	*/
	public NTADictProcessor(Dictionary rbbiDict, boolean checkMWUs, ArrayList<MWUParser.IBufferedInfo> buffer,
			boolean longest_only_mwu)
	{
		super();
		this.rbbiDict = rbbiDict;
		this.checkMWUs = checkMWUs;
		this.buffer = buffer;
		this.longestOnlyMWU = longest_only_mwu;
	}
	
	public void processToken(BoundedCharacterIterator iterator, int beginIndex, int endIndex,
			int outputStyle, int isWord, int casePromotion)
	{
		// Without MWU checking each token is looked up at once; otherwise only its bounds are kept
		// until processEndOfSpan.
		if (!checkMWUs)
			lookUpToken(iterator, beginIndex, endIndex, outputStyle, isWord, casePromotion);
		else
		// Multi-word examination time. Store the tokens in a list for examination at the
		// end of the span.
		indices.add(new ComparableIntPair(beginIndex, endIndex));
	}
	
	/**
	 * Attempt to see if an entire word token matches a dictionary entry.
	 */
	private void lookUpToken(BoundedCharacterIterator iterator, int beginIndex,
			int endIndex, int outputStyle, int isWord, int casePromotion)
	{
		// The iterator is shared between processors, so its bounds must be reset before every
		// lookup.
		iterator.setBoundaries(beginIndex, endIndex);
		break_matches.clear();
		int index = iterator.getIndex();

		// Only the first match is used below, and it is accepted only when it ends exactly at
		// endIndex.
		rbbiDict.lookupLongest(iterator, break_matches, isWord, casePromotion);

		// no matches, just exit now
		if (break_matches.mpos == 0)
			return;

		// the longest match has to matche the end of the token
		int fmindex = break_matches.index[0];
		// A match that stops short of the token end would cover part of a word, so it is dropped.
		if (fmindex != endIndex)
			return;

		// otherwise, we have a match!
		addEntryToBuffer(index, fmindex, break_matches.gloss[0], false, outputStyle);
	}
	
	/**
	* Method <code>lookUp</code> looks up the stored tokens of the current span. <br>
	* 
	* @param iterator
	* @param outputStyle
	*/
	private void lookUp(BoundedCharacterIterator iterator, int outputStyle, int isWord, int casePromotion)
	{
		// An empty span returns here, so indices.get(0) below never runs on an empty list.
		if ( (indices == null) || (indices.size() == 0))
			return;

		//
		// The plan...
		//
		// For every single sequence of tokens, the following information is needed:
		// * the beginning of the string
		// * the index values of the tokens
		//
		// Starting at the beginning, we find the longest match, then advance to the
		// set of tokens that are after any used word tokens contained within the matched
		// word from the previous match.
		//

		int iStart = indices.get(0).getStart();
		// Each lookup starts at a token start and runs to the end of the last token in the span.
		int iCurr = iStart;
		int nCurrTokenIndex = 0;

		// this loop should only run while the current character of interest is less
		// than the end of the last token.
		while (iCurr < indices.get(indices.size() - 1).getEnd())
		{
			int iLastIndex = indices.get(indices.size() - 1).getEnd();
			iterator.setBoundaries(iCurr, iLastIndex);
			break_matches.clear();
			rbbiDict.lookupAll(iterator, break_matches, isWord, casePromotion);

			// No entry starts here, so move to the next token, or stop when this was the last one.
			if (break_matches.mpos == 0)
			{
				if (nCurrTokenIndex == indices.size() - 1)
					break;

				nCurrTokenIndex++;
				iCurr = indices.get(nCurrTokenIndex).getStart();
			}
			else
			{
				boolean bMatch = false;
				// Matches are tried from the last one back, taking the longest first; one is used
				// only if it ends exactly on a token end.
				for (int nInd = break_matches.mpos - 1; (!bMatch) && (nInd >= 0); nInd--)
				{
					for (int nTok = nCurrTokenIndex; nTok < indices.size(); nTok++)
					{
						// A match that ends on a later token's end spans several tokens and is
						// passed as a multi-word entry.
						if (break_matches.index[nInd] == (indices.get(nTok)).getEnd())
						{
							addEntryToBuffer(iCurr, break_matches.index[nInd],
									break_matches.gloss[nInd], ((nTok - nCurrTokenIndex) > 0), 
									outputStyle);
							
							// After a match, scanning resumes at the token after the last one
							// covered; a match reaching the final token ends the span.
							if (nTok < indices.size() - 1)
							{
								nCurrTokenIndex = nTok + 1;
								iCurr = indices.get(nCurrTokenIndex).getStart();
							}
							else
							{
								return;
							}
							bMatch = true;
							break;
						}
						else if (break_matches.index[nInd] < indices.get(nTok).getEnd())
							break;
					}
				}

				// can't find an entry, so jump... by... one?!
				if (!bMatch)
				{
					// No match ends on a token boundary, so skip one token; this keeps the loop
					// moving and stops it at the last token.
					if (nCurrTokenIndex < indices.size() - 1)
					{
						nCurrTokenIndex++;
						iCurr = indices.get(nCurrTokenIndex).getStart();
					}
					else
					{
						return;
					}
				}
			}
		}
	}

	/**
	* Method <code>addEntryToBuffer</code> is given all the incoming information and deal with
	* adding into an appropriate queue.
	* 
	* @param begin
	* @param end
	* @param glossCollection
	* @param bMultiWord
	* @param outputStyle
	*/
	private void addEntryToBuffer(int begin, int end, GlossCollection glossCollection,
			boolean bMultiWord, int outputStyle)
	{
		// 256 appends in order; 128 goes through addIBufferedInfo, which handles overlaps. Any
		// other style adds nothing.
		if (outputStyle == 256)
			if (bMultiWord)
				buffer.add(new MWUParser.CreateMWUInfo(1, begin, end, 
						(glossCollection.getFirst()).getGloss()));
			else
				buffer.add(new MWUParser.CreateStdInfo(0xFFFF, begin, end, glossCollection));
		else if (outputStyle == 128)
			if (bMultiWord)
				addIBufferedInfo(new MWUParser.CreateMWUInfo(1, begin, end,
						(glossCollection.getFirst()).getGloss()), begin, end);
			else
				addIBufferedInfo(new MWUParser.CreateStdInfo(0xFFFF, begin, end, glossCollection), begin, end);
	}
	
	/**
	* Method <code>addIBufferedInfo</code> is given some incoming information (begin, end indicies
	* and if necessary an IBufferedInfo Bean) and adds the incoming bean into the correct place
	* in the buffer. This method takes care of any possible overlapping callbacks and misaligned
	* callbacks.<br>
	* 
	* <ol>
	* <li>same borders - insert after the existing entry</li>
	* <li>new one contains the existing one - replace the existing entry</li>
	* <li>new one is contained in the existing one - don't insert</li>
	* <li>partial overlap - insert after the existing entry</li>
	* <li>no overlap with any entry - append at the end</li>
	* </ol>
	* 
	* @param newInfo
	* @param newBegin
	* @param newEnd
	*/
	private void addIBufferedInfo(MWUParser.IBufferedInfo newInfo, int newBegin, int newEnd)
	{
		// Only entries of type 0 and 9 carry borders; all other entries are skipped and keep their
		// place.
		int nBegin = -1, nEnd = -1, nType = -1;
		MWUParser.IBufferedInfo buffInfo = null;

		boolean bInserted = false;

		for (int x = 0; x < buffer.size(); x++)
		{
			buffInfo = ((MWUParser.IBufferedInfo) buffer.get(x));
			nBegin = -1;
			nEnd = -1;

			// extract the different prameters
			nType = buffInfo.getType();

			// bounded info
			if (nType == 0)
			{
				nBegin = ((MWUParser.BoundedInfo) buffInfo).getBegin();
				nEnd = ((MWUParser.BoundedInfo) buffInfo).getEnd();
			}
			// multi-word info
			else if (nType == 9)
			{
				nBegin = ((MWUParser.CreateMWUInfo) buffInfo).getBegin();
				nEnd = ((MWUParser.CreateMWUInfo) buffInfo).getEnd();
			}
			else
			{
				continue;
			}

			// border match just add and skip out of the rest
			if ( (newBegin == nBegin) && (newEnd == nEnd))
			{
				// The pre-increment makes the loop skip over the entry just inserted.
				if (!bInserted)
				{
					buffer.add(++x, newInfo);
					bInserted = true;
				}
				continue;
			}

			// new one contains the current one, replace it
			if ( (newBegin <= nBegin) && (newEnd >= nEnd))
			{
				// it is the CURRENT one that is removed!!
				buffer.remove(x);

				// The removal shifts later entries left, so x-- makes the next step look at the
				// entry that moved into slot x.
				if (!bInserted)
				{
					buffer.add(x, newInfo);
					bInserted = true;
				}
				x--;
				continue;
			}

			// check to see if new one is contained inside the current one
			if ( (nBegin <= newBegin) && (nEnd >= newEnd))
			{
				// don't insert because if this happens, then the current new entry must
				// be inside a longer MWU

				// set boolean, you will no longer have to insert
				bInserted = true;

				continue;
			}

			// possible overlap at beginning
			if ( ( (nBegin <= newBegin) && (nEnd > newBegin))
					|| ( (newBegin <= nBegin) && (newEnd > nBegin)))
			{
				// Once inserted, a partial overlap with a later entry leaves both in place.
				if (!bInserted)
				{
					// don't remove, insert it after this one and skip past it
					// also set the boolean
					buffer.add(++x, newInfo);
					bInserted = true;
					continue;
				}
			}
		}

		// nobody has inserted it yet, so we have to do it
		if (!bInserted)
		{
			buffer.add(newInfo);
		}
	}
	
	/**
	* Method <code>processEndOfSpan</code> does the appropriate actions at the end of a span.<br>
	* 
	* @param iterator
	* @param outputStyle
	*/
	public void processEndOfSpan(BoundedCharacterIterator iterator, int outputStyle, int isWord, int casePromotion)
	{
		// Multi-word handling.
		if(longestOnlyMWU)
			Collections.sort(indices);
		// indices must be cleared after every span, or tokens from this span would be looked up
		// again in the next one.
		lookUp(iterator, outputStyle, isWord, casePromotion);
		indices.clear();
	}
	
	/***************************************************************************
	 * Private helper classes
	 **************************************************************************/

	/**
     * This class implements a read-only ComparableIntPair that compares itself to other instances based on
     * the contained startingIndex and endingIndex values.
     */
    private static class ComparableIntPair implements Comparable<ComparableIntPair>
    {
    	final int start;
        final int end;

        public ComparableIntPair(int s, int e)
        {
            super();
            this.start = s;
            this.end = e;
        }
        
        public int getStart()
        {
        	return start;
        }
        
        public int getEnd()
        {
        	return end;
        }
        
        public int compareTo(ComparableIntPair o)
        {
            // Orders by start, then by end; the result is cut down to -1, 0 or 1.
            int retval = this.start - o.start;
            
            if(retval == 0)
                retval = this.end - o.end;
                
            if(retval == 0)
                return 0;
                
            return retval > 0 ? 1 : -1;
        }
    }
}
