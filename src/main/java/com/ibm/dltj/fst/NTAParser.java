/*
 * Wraps a downstream ParsingStream and passes every event on to it, while feeding each token's
 * span to one NTADictProcessor per dictionary. All processors share this parser's buffer list,
 * which collects dictionary matches as buffered calls. When a span ends, callBufferedFunctions
 * replays those calls to the downstream stream in order. If that stream is an MWUParsingStream,
 * tokens are only stored until the span ends and are then matched as multi-word sequences.
 * Otherwise each token is looked up as it arrives. reset must come before any token event, since
 * it builds the bounded iterator the lookups use, and close must be the last call, since it drops
 * the processors and the buffer.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.MWGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.BoundedCharacterIterator;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;

public class NTAParser implements MWUParsingStream
{
    private NTADictProcessor[] ntaDictProcessors;
    private final ParsingStream parsingStream;
    private CharacterIterator input;
    private BoundedCharacterIterator inputBounded;
    /**
     * Chooses which breakpoint type ends a span: 1 means type 2 ends it, 2 means type 1 ends it.
     */
    private int mwSpanFlag = 1;

    private ArrayList<MWUParser.IBufferedInfo> buffer = new ArrayList<MWUParser.IBufferedInfo>();
    private int outputStyle = 256;
    private boolean longestOnlyMWU = false;
    private int case_handling_method = 387389207;
    
    static String getCopyright()
    {
        return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
    }
    
	/**
	 * @param dicts
	 * @param parsingStream
	 * @param outputStyleFlags
	 */
	public NTAParser(Dictionary[] dicts, ParsingStream parsingStream, int outputStyleFlags, boolean longest_only_mwu)
	{
		super();
		// Set the correct outputStyle
		 if((outputStyleFlags & 0x80) != 0)
			outputStyle = 128;
		else if((outputStyleFlags & 0x100) != 0)
			outputStyle = 256;
		longestOnlyMWU = longest_only_mwu;

		ntaDictProcessors = new NTADictProcessor[dicts.length];
		// Decided once from the downstream stream's type; processors either look tokens up at once
		// or store them until the span ends.
		boolean checkMWUs = (parsingStream instanceof MWUParsingStream);
		for (int x = 0; x < dicts.length; x++)
			ntaDictProcessors[x] = new NTADictProcessor(dicts[x], checkMWUs, buffer, longest_only_mwu);
		this.parsingStream = parsingStream;
	}
	
	public void createMWU(int type, int begin, int end, Gloss gloss)
	{
		// Each component of a multi-word gloss becomes a token, with offsets relative to begin:
		// begin 10, starts {0,6} and ends {5,11} give tokens 10–15 and 16–21.
		if(longestOnlyMWU && (gloss instanceof MWGloss))
		{
			int[] startOffset = ((MWGloss)gloss).getStartOffsets();
			int[] endOffsets = ((MWGloss)gloss).getEndOffsets();
			int nLength = startOffset.length;
			for(int nCount=0; nCount<nLength; nCount++)
				processToken(begin+startOffset[nCount], begin+endOffsets[nCount]);
		}
		((MWUParsingStream)parsingStream).createMWU(type,begin,end,gloss);
	}
	
	public void createUnknown(int type, int begin, int end, int phonemic)
	{
		processToken(begin, end);
		parsingStream.createUnknown(type, begin, end, phonemic);
		isFirstWord=false;
	}
	
	public void close()
	{
		processEndOfSpan(parsingStream instanceof MWUParsingStream);
		parsingStream.close();
		ntaDictProcessors = null;
		buffer=null;
	}
	
	public void createPunctuation(int type, int begin, int end, int ply)
	{
		processToken(begin, end);
		parsingStream.createPunctuation(type, begin, end, ply);
	}
	
	public void addToFork()
	{
        parsingStream.addToFork();
 	}
	
	public void closeGroup(int gNum)
	{
        parsingStream.closeGroup(gNum);		
	}
	
	
	public void createBreakpoint(int begin, int end, int termBreakpoint)
	{
        boolean checkMWUs = (parsingStream instanceof MWUParsingStream);
        
		// The span is flushed before the breakpoint is forwarded, so buffered matches reach the
		// stream ahead of it; other flag and breakpoint pairs flush nothing.
		if(mwSpanFlag == 1 && 
				termBreakpoint == 2)
			processEndOfSpan(checkMWUs);
		else if(mwSpanFlag == 2 &&
				termBreakpoint == 1)
			processEndOfSpan(checkMWUs);
		parsingStream.createBreakpoint(begin, end, termBreakpoint);
		// The next token counts as a first word after breakpoint 1 or 2. Punctuation leaves the
		// flag unchanged, while std and unknown tokens clear it.
		if(termBreakpoint == 2 || 
				termBreakpoint == 1)
			isFirstWord=true;
	}
	
	public void createStd(int type, int begin, int end, GlossCollection glossCollection)
	{
		processToken(begin, end);
		parsingStream.createStd(type, begin, end, glossCollection);
		isFirstWord=false;
	}
	
	public void fork()
	{
        parsingStream.fork();
	}
	
	public void mergeRoutes(int x)
	{
		parsingStream.mergeRoutes(x);
	}
	
	public void reset(UniLexAnalyzer analyzer)
	{
		this.input = analyzer.getSourceText();		
		
		// Spans the whole source; each lookup narrows the boundaries to its own token or span.
		inputBounded = new BoundedCharacterIterator(input, input.getBeginIndex(), input.getEndIndex());
		
		case_handling_method = analyzer.getCaseHandlingMethod();
		isFirstWord = true;
		parsingStream.reset(analyzer);
	}	
	
	public int startGroup(int begin, int end, int groupType)
	{
    	return parsingStream.startGroup(begin, end, groupType);		
	}
	
	public void setSpanFlag(int flag)
	{
		mwSpanFlag = flag;
	}
	
	private void processToken(int beginIndex, int endIndex)
	{
		// Pass the token to every dictionary processor
		for (NTADictProcessor ntaDictProcessor : ntaDictProcessors)
			ntaDictProcessor.processToken(inputBounded, beginIndex, endIndex, outputStyle,
					case_handling_method, getCasePromotion());
	}
	
	private void processEndOfSpan(boolean multiwordsOnly)
	{
		// Without multi-word checking, tokens were already looked up on arrival, so only the queue
		// is drained.
		if(multiwordsOnly)
			for (NTADictProcessor ntaDictProcessor : ntaDictProcessors)
				ntaDictProcessor.processEndOfSpan(inputBounded, outputStyle, 
						case_handling_method, getCasePromotion());
		callBufferedFunctions();
	}
	
	/**
	 * Calls the buffered functions in order, removing each one that succeeds and stopping at
	 * the first one that fails.
	 */
	private void callBufferedFunctions()
	{
		// ITERATOR
		for( Iterator<MWUParser.IBufferedInfo> iter = buffer.iterator(); iter.hasNext(); ) 
		{
			// TRY TO CALL THE NEXT FUNCTION
			boolean success = iter.next().callFunction(parsingStream, -1);
		
			// ON SUCCESS REMOVE
			if (success)
				iter.remove();
			// OR QUIT FROM TRY THE REST
			else
				break;
		}
	}
    
    protected boolean isFirstWord = true;
    
    int caseExpandFirstWord = 268700161;
    
    int caseExpandOtherWord = 268698113;
    
    /**
     * Picks the case expansion value by whether the current token starts a sentence-like span.
     */
    final int getCasePromotion()
    {
        return (isFirstWord)?caseExpandFirstWord:caseExpandOtherWord;
    }
}
