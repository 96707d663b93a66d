/*
 * MWUParser sits between an upstream analyzer and a downstream MWUParsingStream, taking word,
 * unknown, punctuation, breakpoint, group, fork and multiword events. It looks up word and
 * punctuation spans outside compound groups at once, through every MWUDictProcessor. Spans inside
 * a group are collected and looked up when the outermost group closes. With output style 1, events
 * go straight downstream. Otherwise they wait in a buffer shared with the processors and are
 * released in order once a lookup reports how far matching has settled, or all at once when
 * pending matches are flushed. reset must run before events arrive, because it sets the source
 * text, and the parser cannot be reused after close.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.SimpleWordTokenizer;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.BoundedCharacterIterator;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * MWU parser.
 * 
 */

public class MWUParser implements MWUParsingStream {

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Works 2003, 2009.\n\n";
	}
	/**
	 * Source text taken from the analyzer in reset; tokenize dereferences it, so reset must
	 * precede the first createStd or createUnknown.
	 */
	private CharacterIterator input;
	private final MWUParsingStream parsingStream;
	/**
	 * Wraps input and has its boundaries moved to each span that tokenize splits into words.
	 */
	private BoundedCharacterIterator inputBounded;
	
	/**
	 * Span of the outermost open compound group, -1 when none; only the entire-compound lookup in
	 * processEndOfCompound reads it.
	 */
	private int compound_group_start = -1;
	private int compound_group_end = -1;
	/**
	 * Parallel lists: entry i of compoundStarts and entry i of compoundEnds are the start and end
	 * of one piece of the current compound; both are cleared after each compound lookup and on
	 * reset.
	 */
	private final ArrayList<Integer> compoundStarts = new ArrayList<Integer>();
	private final ArrayList<Integer> compoundEnds = new ArrayList<Integer>();
	
	/**
	 * One processor per dictionary, in the order of the constructor's list; each receives the same
	 * buffer list, so both sides see the same queue.
	 */
	private MWUDictProcessor[] mwuDictProcessors;
	
	private final SimpleWordTokenizer tokenizer;
	
	/**
	 * Nesting depth of startGroup calls; closeGroup never takes it below 0, and the compound
	 * lookup runs when it returns to 0.
	 */
	private int compoundGroupOpened = 0;
	
	/**
	 * Set by checkLocale; when true, pieces inside a group are not collected, and only the whole
	 * group span is looked up.
	 */
	private boolean lookupEntireCompoundOnly = false;
	
	/**
	 * Being final and true, it makes createStdOrUnknown try to split every span with the
	 * tokenizer.
	 */
	private final boolean attemptBreakOnRBBI = true;
	
	/**
	 * 1 flushes pending matches at breakpoints of type 2, 2 flushes at type 1; any other value
	 * flushes only on close.
	 */
	private int mwSpanFlag = 1;
	
	/**
	 * 1 forwards events at once; any other value, the default 4 included, queues them in buffer.
	 */
	private int mwOutputStyle = 4;
	
	/**
	 * Deferred events in arrival order; callBufferedFunctions removes them only from the head, and
	 * close sets it to null.
	 */
	private ArrayList<IBufferedInfo> buffer = new ArrayList<IBufferedInfo>();
	/**
	 * Largest getMaxMWULength over all dictionaries, or -1 when the list is empty; passed to each
	 * processor on lookup and on each compound end.
	 */
	private int maxMWULength = -1;

	/**
	 * Each dictionary is cast to MWUDictionaryImpl, so any other MWUDictionary implementation
	 * throws ClassCastException here; locale must not be null, since checkLocale calls substring
	 * on it.
	 */
	@SuppressWarnings("unchecked")
	public MWUParser(ArrayList<MWUDictionary> mwuDicts, MWUParsingStream parsingStream, String locale) throws DLTException{
		
		mwuDictProcessors = new MWUDictProcessor[mwuDicts.size()];

	    for (int i = 0; i < mwuDicts.size(); i++) {
	        MWUDictionaryImpl currentMwuDict = (MWUDictionaryImpl) mwuDicts.get(i);
	        mwuDictProcessors[i] = new MWUDictProcessor(currentMwuDict, buffer);
	        
	        int currentMWUMaxLength = currentMwuDict.getMaxMWULength();
	        if (currentMWUMaxLength > maxMWULength) {
	        	maxMWULength = currentMWUMaxLength;
	        }
	    }
		this.parsingStream = parsingStream;
		checkLocale(locale);
		tokenizer = new SimpleWordTokenizer();

	}
	
	/**
	 * Compares the lowercased first two characters against a fixed list; for example "DE_ch" gives
	 * "de" and turns on entire-compound lookup, while "d" gives "d" and leaves it off.
	 */
	private void checkLocale(String locale){
		String lang2 = locale.substring(0, Math.min(2, locale.length())).toLowerCase();
		if(lang2.equals("de") || lang2.equals("nl") || lang2.equals("nb") || lang2.equals("nn") || lang2.equals("sv") || lang2.equals("da") ||
				lang2.equals("fi") || lang2.equals("ko") || lang2.equals("af") || lang2.equals("he")){
			lookupEntireCompoundOnly = true;
		}
	}
	
	/**
     * Set the value of the parameter mwSpanFlag.  It decides at which
     * breakpoint types the pending multiword matches are flushed.
     * 
     * @param mwSpanFlag the span mode
     */
    public void setSpanFlag(int mwSpanFlag) {
        // Read at each createBreakpoint, so a change applies from the next breakpoint on.
        this.mwSpanFlag = mwSpanFlag;
    }

	/**
	 * This method takes an int parameter and will set the value of the parameter mwOutputStyle.  With style 1 the
	 * events are passed straight on to the next stream; otherwise they are buffered until the multiword matches
	 * covering them are resolved.
	 * @param - an int to set the value of mwOutputStyle.
	 */
	public void setMWOutputStyle(int mwOutputStyle) {
		this.mwOutputStyle = mwOutputStyle;
	} 

	// This is the first of the ParsingStream iterface method, the others
	// come in alphabetical order:

	public void addToFork() {
		// addToFork is buffered in the same way as fork, so the two reach the next stream in
		// order.
		if(mwOutputStyle == 1){
			parsingStream.addToFork();
		}else{
			buffer.add(new AddToForkInfo());
		}
	}

	/**
	 * Flushes every processor and releases the whole buffer before resetting the processors and
	 * closing downstream; reset loops over mwuDictProcessors, so after this the parser cannot be
	 * reset and reused.
	 */
	public void close() {
		processResults(parsingStream);
		
		processReset();
		parsingStream.close();
		mwuDictProcessors = null;
		buffer = null;
	}

	/**
	 * The compound lookup runs before the close event is queued, so a match found there cannot
	 * release this event ahead of the events queued before it; a closeGroup at depth 0 is still
	 * forwarded or queued but does not change the count.
	 */
	public void closeGroup(int decompGroupN) {
		if(compoundGroupOpened > 0){
			compoundGroupOpened--;
		
			if(compoundGroupOpened == 0){
				processEndOfCompound(false);
			}
		}
		
		if (mwOutputStyle != 1) {
			buffer.add(new CloseGroupInfo(decompGroupN));
		} else {
			parsingStream.closeGroup(decompGroupN);		
		}
	}

	/**
	 * Pending matches are flushed before the breakpoint is queued or forwarded, so the break
	 * reaches downstream after the events it ends; for example, flag 1 with bType 2 flushes, but
	 * flag 2 with bType 2 does not.
	 */
	public void createBreakpoint(int kind, int pos, int bType) {
		if(mwSpanFlag == 1 && bType == 2){
		    // Flush the pending matches at this break
		    processResults(parsingStream);
		    // After processResults has emitted results, this clears the processors' pending state
		    // so matches do not run across the break.
		    processReset();
		}else if(mwSpanFlag == 2 && bType == 1){
		    processResults(parsingStream);
		    processReset();
		}
		if (mwOutputStyle != 1) {
			buffer.add(new CreateBreakInfo(kind, pos, bType));
		} else {
			parsingStream.createBreakpoint(kind, pos, bType);
		}
	}

	/**
	 * Punctuation inside an open group is neither looked up nor collected as a compound piece;
	 * outside a group it is looked up like a word.
	 */
	public void createPunctuation(int kind, int pos, int posEnd, int flempty) {
		if (compoundGroupOpened <= 0) {
			processEntry(input, pos, posEnd, false);
		} 
		if (mwOutputStyle != 1) {
			buffer.add(new CreatePunctInfo(kind, pos, posEnd, flempty));
		} else {
			parsingStream.createPunctuation(kind, pos, posEnd, flempty);
		}		
	}

	public void createStd(int kind, int pos, int posEnd, GlossCollection glossCollection) {
		// The lookup runs before this event is queued, so a match ending here releases only
		// earlier events; this one waits for a later release.
		createStdOrUnknown(pos, posEnd);
			
		if (mwOutputStyle != 1) {
			buffer.add(new CreateStdInfo(kind, pos, posEnd, glossCollection));
		} else {
			parsingStream.createStd(kind, pos, posEnd, glossCollection);
		}	

	}

	public void createUnknown(int kind, int pos, int posEnd, int flclass) {
		createStdOrUnknown(pos, posEnd);
		if (mwOutputStyle != 1) {
			buffer.add(new CreateUnknownInfo(kind, pos, posEnd, flclass));
		} else {
			parsingStream.createUnknown(kind, pos, posEnd, flclass);
		}
	}
	
	/**
	 * A null result from tokenize, which it returns after a tokenizer failure, or a single word
	 * makes the span be handled as one piece.
	 */
	private void createStdOrUnknown(int pos, int posEnd){
		if(attemptBreakOnRBBI){
			ArrayList<SimpleWordTokenizer.Token> words = tokenize(pos, posEnd);
			if(words != null && words.size() > 1){
				processStdOrUnknown(pos, posEnd, words);
			}else{
				processStdOrUnknown(pos, posEnd);
			}
		}else{
			processStdOrUnknown(pos, posEnd);
		}
	}

	/**
	 * Inside a group the span only becomes a compound piece (unless entire-compound mode is on);
	 * outside it is looked up on its own.
	 */
	private void processStdOrUnknown(int pos, int posEnd) {
		if (compoundGroupOpened > 0) {
			if (lookupEntireCompoundOnly == false) {
				compoundStarts.add(Integer.valueOf(pos));
				compoundEnds.add(Integer.valueOf(posEnd));
			}
		} else {
			processEntry(input, pos, posEnd, false);
		}
	}
	
	// Handles a span that the tokenizer split into several words:
	private void processStdOrUnknown(int pos, int posEnd, ArrayList<SimpleWordTokenizer.Token> words) {
		// Inside a group each split word becomes its own piece; outside, the words are treated as
		// a one-off compound over the span and looked up at once with attemptBreaking true, so
		// sub-ranges are tried even in entire-compound mode.
		if (compoundGroupOpened > 0) {
			if (lookupEntireCompoundOnly == false) {
				for(int i=0; i<words.size(); i++){
					SimpleWordTokenizer.Token currentWord = (SimpleWordTokenizer.Token)words.get(i);
					compoundStarts.add(Integer.valueOf(currentWord.getBegin()));
					compoundEnds.add(Integer.valueOf(currentWord.getEnd()));
				}
			}
		} else {
			compound_group_start = pos;
			compound_group_end = posEnd;
			for(int i=0; i<words.size(); i++){
				SimpleWordTokenizer.Token currentWord = (SimpleWordTokenizer.Token)words.get(i);
				compoundStarts.add(Integer.valueOf(currentWord.getBegin()));
				compoundEnds.add(Integer.valueOf(currentWord.getEnd()));
			}
			processEndOfCompound(true);
		}
	}

	public void fork() {
		if (mwOutputStyle != 1) {
			buffer.add(new ForkInfo());
		} else {
			parsingStream.fork();
		}	
	}

	public void mergeRoutes(int pos) {
		if (mwOutputStyle != 1) {
			buffer.add(new MergeRoutesInfo(pos));
		} else {
			parsingStream.mergeRoutes(pos);
		}
	}

	@SuppressWarnings("unchecked")
	public void reset(UniLexAnalyzer analyz) {
		input = analyz.getSourceText();
		compoundGroupOpened = 0;
		compound_group_start = -1;
		compound_group_end = -1;
		compoundStarts.clear();
		compoundEnds.clear();
		
		for (int i = 0; i < mwuDictProcessors.length; i++) {
			mwuDictProcessors[i].reset(analyz, input);
		}
		
		inputBounded = new BoundedCharacterIterator(input, input.getBeginIndex(),
						input.getEndIndex());
		
		processReset();

		parsingStream.reset(analyz);
		
	}

	/**
	 * Only the outermost startGroup records the span used for entire-compound lookup; in buffered
	 * style the call returns 0 instead of downstream's result.
	 */
	public int startGroup(int groupBegin, int groupEnd, int compoundGroupType) {
		if (compoundGroupOpened == 0) {
			compound_group_start = groupBegin;
			compound_group_end = groupEnd;
		}
		compoundGroupOpened++;
		
		if (mwOutputStyle != 1) {
			buffer.add(new StartGroupInfo(groupBegin, groupEnd, compoundGroupType));
		} else {
			return parsingStream.startGroup(groupBegin, groupEnd, compoundGroupType);
		}
		
		return 0;
	}

	/**
	 * Tries every contiguous run of pieces, longest first for each start; with pieces [0,3),
	 * [3,7), [7,10) it looks up (0,10), (0,7), (0,3), (3,10), (3,7) and (7,10), that is n(n+1)/2
	 * lookups. Each processor's miss counter is then bumped with maxMWULength, and the piece lists
	 * and group span are cleared.
	 */
	private void processEndOfCompound(boolean attemptBreaking){
		int noCompounds = compoundStarts.size();
		
		// Only a group from startGroup reaches here with attemptBreaking false, and it costs one
		// lookup of the whole group span.
		if(lookupEntireCompoundOnly && !attemptBreaking){
			processEntry(input, compound_group_start, compound_group_end, true);
		}else{
			for (int i=0; i<noCompounds; i++){
				int compoundStart = ((Integer)compoundStarts.get(i)).intValue();
				for (int j = noCompounds-1; j>=i; j--){
					int compoundEnd = ((Integer)compoundEnds.get(j)).intValue();
					processEntry(input, compoundStart, compoundEnd, true);
				}
			}
		}
		
		for (int i = 0; i < mwuDictProcessors.length; i++) {
			mwuDictProcessors[i].incrementMissesCounter(maxMWULength);
		}
		
		compoundStarts.clear();
		compoundEnds.clear();
		compound_group_start = -1;
		compound_group_end = -1;		
	}

	public void createMWU(int kind, int mwpos, int mwposEnd, Gloss gloss) {
		// A unit from upstream waits behind the events held back, so it leaves in order; with
		// nothing held it is forwarded at once.
		if (buffer.isEmpty()) {
			parsingStream.createMWU(kind, mwpos, mwposEnd, gloss);
		} else {
			buffer.add(new CreateMWUInfo(kind, mwpos, mwposEnd, gloss));
		}
	}
	
	/**
	 * Each processor returns a position or -1 for none, and the largest wins; for example, results
	 * -1, 12 and 8 release buffered events up to position 12.
	 */
	private void processEntry(CharacterIterator subInput, int pos, int posEnd, boolean compound) {
		int matchFound = -1;
		
		for(int i=0; i<mwuDictProcessors.length; i++){
			int currentMatchFound = mwuDictProcessors[i].processEntry(subInput, pos, posEnd, compound, mwOutputStyle, maxMWULength);
			if(matchFound < currentMatchFound){
				matchFound = currentMatchFound;
			}
		}
		
		if(matchFound != -1){
			callBufferedFunctions(matchFound);
		}
	}

	private void processReset() {
		for (int i = 0; i < mwuDictProcessors.length; i++) {
			mwuDictProcessors[i].processReset();
		}			
	}
	
	/**
	 * Each processor emits its results with the flag set; then -1 makes every queued event's
	 * callFunction return true, so the buffer ends empty.
	 */
	private void processResults(MWUParsingStream p) {
		for (int i = 0; i < mwuDictProcessors.length; i++) {
			mwuDictProcessors[i].processResults(mwOutputStyle, true);			
		}
		callBufferedFunctions(-1);
	}
	
	/**
	 * Releases events from the head in order and stops at the first that refuses, so no later
	 * event overtakes it. With pos 12 and a queue of std 0-5, punct 5-6, std 7-15 and a break, the
	 * first two go out, and the std and the break stay.
	 */
	private void callBufferedFunctions(int pos){
    	for(Iterator<IBufferedInfo> i = buffer.iterator(); i.hasNext();){
    		if(!i.next().callFunction(parsingStream, pos)){
    			break;
    		}
    		i.remove();
    	}
	}

	/**
	 * callFunction returns true once the event has been delivered, or dropped, and may be removed,
	 * and false to keep it queued; getType returns one of the constants below.
	 */
	static interface IBufferedInfo{
		static final int CREATE_STD = 0; 
		static final int CREATE_UNKNOWN = 1;
		static final int CREATE_PUNCT = 2;
		static final int CREATE_BREAK = 3;
		static final int START_GROUP = 4;
		static final int CLOSE_GROUP = 5;
		static final int FORK = 6;
		static final int ADD_TO_FORK = 7;
		static final int MERGE_ROUTES = 8;
		static final int CREATE_MW = 9;
		
		boolean callFunction(ParsingStream done, int pos);
		int getType();
	}
	
	/**
	 * Span held by events that wait until a match position reaches their end.
	 */
	static abstract class BoundedInfo implements IBufferedInfo{
		int begin;
		int end;
		
		public int getBegin(){
			return begin;
		}
		
		public int getEnd(){
			return end;
		}
	}
	
	static final class CreateStdInfo extends BoundedInfo implements IBufferedInfo{
		static final int func_type = CREATE_STD;
		int kind;
		GlossCollection gc;

		public CreateStdInfo(int kind, int begin, int end, GlossCollection gc) {
			this.kind = kind;
			this.begin = begin;
			this.end = end;
			this.gc = gc;
		}
		
		/**
		 * Delivered on a full flush (-1) or once the span ends at or before pos, as in the other
		 * span-bound events.
		 */
		public boolean callFunction(ParsingStream done, int pos) {
			if(pos == -1 || end <= pos){
				done.createStd(kind, begin, end, gc);
				return true;
			}
			return false;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class CreateUnknownInfo extends BoundedInfo implements IBufferedInfo{
		static final int func_type = CREATE_UNKNOWN;
		int kind;
		int wclass;
		
		public CreateUnknownInfo(int kind, int begin, int end, int wclass) {
			this.kind = kind;
			this.begin = begin;
			this.end = end;
			this.wclass = wclass;
		}
		
		public boolean callFunction(ParsingStream done, int pos) {
			if(pos == -1 || end <= pos){
				done.createUnknown(kind, begin, end, wclass);
				return true;
			}
			return false;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class CreatePunctInfo extends BoundedInfo implements IBufferedInfo{
		static final int func_type = CREATE_PUNCT;
		int kind;
		int flags;
		
		public CreatePunctInfo(int kind, int pos, int posEnd, int flags) {
			this.kind = kind;
			this.begin = pos;
			this.end = posEnd;
			this.flags = flags;
		}
		
		public boolean callFunction(ParsingStream done, int pos) {
			if(pos == -1 || end <= pos){
				done.createPunctuation(kind, begin, end, flags);
				return true;
			}
			return false;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class CreateBreakInfo implements IBufferedInfo{
		static final int func_type = CREATE_BREAK;
		int kind;
		int pos;
		int bType;
		
		public CreateBreakInfo(int kind, int pos, int bType) {
			this.kind = kind;
			this.pos = pos;
			this.bType = bType;
		}
		/**
		 * Uses its own stored position, not the release position, and never waits.
		 */
		public boolean callFunction(ParsingStream done, int pos) {
			done.createBreakpoint(kind, this.pos, bType);
			return true;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class StartGroupInfo extends BoundedInfo implements IBufferedInfo{
		static final int func_type = START_GROUP;
		int type;

		public StartGroupInfo(int groupBegin, int groupEnd, int compoundGroupType) {
			this.begin = groupBegin;
			this.end = groupEnd;
			this.type = compoundGroupType;
			
		}
		/**
		 * Held until the whole group span ends at or before pos, so a group start is not sent
		 * before matches inside it are settled.
		 */
		public boolean callFunction(ParsingStream done, int pos) {
			if(pos == -1 || end <= pos){
				done.startGroup(begin, end, type);
				return true;
			}
			return false;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class CloseGroupInfo implements IBufferedInfo{
		static final int func_type = CLOSE_GROUP;
		int decompGroupN;
		
		public CloseGroupInfo(int decompGroupN) {
			this.decompGroupN = decompGroupN;
			
		}
		
		/**
		 * Never waits, like the other events without a span.
		 */
		public boolean callFunction(ParsingStream done, int pos) {
			done.closeGroup(decompGroupN);
			return true;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class ForkInfo implements IBufferedInfo{
		static final int func_type = FORK;
		
		public ForkInfo() {
			//function call only
		}
		public boolean callFunction(ParsingStream done, int pos) {
			done.fork();
			return true;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class AddToForkInfo implements IBufferedInfo{
		static final int func_type = ADD_TO_FORK;
		
		public AddToForkInfo() {
			//function call only
		}
		public boolean callFunction(ParsingStream done, int pos) {
			done.addToFork();
			return true;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class MergeRoutesInfo implements IBufferedInfo{
		static final int func_type = MERGE_ROUTES;
		int num_routes;
		
		public MergeRoutesInfo(int num_routes) {
			this.num_routes = num_routes;
			
		}
		
		/**
		 * Passes back the value given to mergeRoutes, now stored in num_routes.
		 */
		public boolean callFunction(ParsingStream done, int pos) {
			done.mergeRoutes(num_routes);
			return true;
		}
		public int getType(){
			return func_type;
		}
	}
	
	static final class CreateMWUInfo extends BoundedInfo implements IBufferedInfo{
		static final int func_type = CREATE_MW;
		int kind;
		Gloss gloss;
		
		public CreateMWUInfo(int kind, int begin, int end, Gloss gloss) {
			this.kind = kind;
			this.begin = begin;
			this.end = end;
			this.gloss = gloss;
		}
		
		/**
		 * A stream that is not an MWUParsingStream gets true without a call, so the unit is
		 * dropped instead of blocking the queue.
		 */
		public boolean callFunction(ParsingStream done, int pos) {
			if(done instanceof MWUParsingStream){
				if(pos == -1 || end <= pos){
					((MWUParsingStream)done).createMWU(kind, begin, end, gloss);
					return true;
				}
				return false;
			}
			return true;
		}
		public int getType(){
			return func_type;
		}
		public Gloss getGloss(){
			return gloss;
		}
	}
	
	/**
	 * Bounds the shared view to [begin, end), tokenizes it, and puts input's index back so the
	 * caller's position is unchanged; on DLTException it prints the trace and returns null.
	 */
	private ArrayList<SimpleWordTokenizer.Token> tokenize(int begin, int end){
        try{
            // Save the index of the shared input iterator and restore it
            // after tokenizing the bounded span.
             
            int saveIndex = input.getIndex();
            
            inputBounded.setBoundaries(begin, end);
           
            ArrayList<SimpleWordTokenizer.Token> tokens = tokenizer.tokenize(inputBounded);
            input.setIndex(saveIndex);
            return tokens;

        }catch(DLTException e){
            e.printStackTrace();
            return null;
        }
	}
	
}
