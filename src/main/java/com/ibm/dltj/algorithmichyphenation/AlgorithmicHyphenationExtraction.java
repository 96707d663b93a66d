/*
 * Computes hyphenation points for one word by matching rule glosses from a dictionary against the
 * lowercased word. A caller first calls setAlgorithmicHyphenDictionary, which stores the
 * dictionary only when the language lists function 84, and for language tags starting with sv-SE
 * also attaches a shared exception dictionary. hyphenateWord then copies the word range into a
 * buffer and runs finalize twice, in state 1 and then in state 2. Each pass inserts the points
 * found so far as hyphen characters and walks every position, and the first rule that passes the
 * context, state and screen checks replaces, removes or adds points. The points list is instance
 * state, rebuilt by each hyphenateWord call and shared by both passes, and filter finally drops
 * points of type 0x80 or higher.
 */
package com.ibm.dltj.algorithmichyphenation;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.HyphenationPoint;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.HyphenationGloss;
import com.ibm.dltj.gloss.HyphenationRuleGloss;
import com.ibm.dltj.util.LowercasingCharacterIterator;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class AlgorithmicHyphenationExtraction {

	/**
	 * @return the copyright
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Ltd. 2003, 2009.\n\n";
	}

	/**
	 * Traversed at every position in finalize; it is set only by a successful
	 * setAlgorithmicHyphenDictionary, so hyphenateWord called before that dereferences null.
	 */
	Dictionary hyphenDict;
	/**
	 * Kept in position order; finalize replaces, removes and inserts entries by nindex while
	 * lefthyphens mirrors the buffer indices of the existing points.
	 */
	List /* <HyphenationPoint>*/ hyphenationPoints;
	/**
	 * TERMINATOR, DELIMITR and GENERIC mark special context tokens in matchContext; the
	 * punctuation constants are the characters that a DELIMITR token accepts.
	 */
	private final char TERMINATOR = '?';
	private final char DELIMITR = (char)'\u00AD';
	private final char BLANK = ' ';
	private final char HYPHEN = '-';
	private final char APOSTROPHE = '\'';
	private final char UNDERSCORE = '\u00AD';
	private final char PERIOD = '.';
	private final char LPAREN = '(';
	private final char QUOTE = '"';
	private final char GENERIC = '.';
	
	/**
	 * Traversed before hyphenDict into the same match buffer; it is reset on each accepted
	 * language, so it is non-null only for sv-SE tags.
	 */
	Dictionary exceptionalDict;
	// Built once, because its special hyphens take slots of the static HyphenationGloss.HYPHENS.
	private static Dictionary seDictionary;

	public AlgorithmicHyphenationExtraction(){
		hyphenationPoints = new ArrayList();
	}
	
	/**
	 * Returns false, leaving both dictionaries as they were, when lang lists no function 84; e.g.
	 * functions {3, 84} stop the loop at i=1, which is below 2, so the dictionary is accepted.
	 */
	public boolean setAlgorithmicHyphenDictionary(Dictionary hyphenDict,String lang){
		Integer functions[] = hyphenDict.getSummary().getFunctions(lang);
		int i = 0;
		for (i=0; i<functions.length; i++) {
			int f = functions[i];
			if(f == 84){
				break;
			}
		}
		if( i == functions.length ){
			return false;
		}
		exceptionalDict = null;
		if(lang.startsWith("sv-SE"))
			exceptionalDict = buildSEDictionary();
		this.hyphenDict = hyphenDict;
		
		return true;
	}
	
	public List /* <HyphenationPoint>*/ hyphenateWord(CharacterIterator it , int start, int limit ){
		LowercasingCharacterIterator lci = new LowercasingCharacterIterator(it);
		
		// A new list on each call, so a list returned earlier is not changed by later calls.
		this.hyphenationPoints		= new ArrayList();
		lci.setIndex(start);
		
		StringBuffer sbuf = new StringBuffer(limit-start);
		sbuf.append(lci.current());
		for(int i=start+1; i<limit; i++) {
			sbuf.append(lci.next());
		}
		// The first pass sees the plain word; the second sees the first pass's points inserted as
		// marks in sbuf and can rewrite, remove or add to them.
		finalize(sbuf,limit-start,1);
		finalize(sbuf,limit-start,2);
		filter();
		
		return this.hyphenationPoints;
	}
	
	/**
	 * The index steps back after each removal so the element shifted into slot i is checked too;
	 * e.g. types 0x10, 0x90, 0x95 leave one point.
	 */
	private void filter(){
		for(int i=0; i<this.hyphenationPoints.size(); i++){
			HyphenationPoint point = (HyphenationPoint)this.hyphenationPoints.get(i);
			if(point.getType() >= 0x80){
				this.hyphenationPoints.remove(i);
				--i;
			}
		}
	}
	
	/**
	 * wordBuffer keeps the unmarked word for building points, while sbuf gets one HYPHENS
	 * character per existing point so rules can match those marks; state changes made by rules
	 * last only for this pass.
	 */
	private void finalize(StringBuffer sbuf,int length, int state){
		
		StringBuffer wordBuffer = new StringBuffer(sbuf.toString());
		
		int nestedIndex = 0; //Index for parsing
        int start	 = 0;
        int pindex=0;
        boolean estate_flag = false;
        
		// One slot per existing point plus a trailing -1 that nestedIndex never equals, so
		// lefthyphens[pindex] can still be read after the last mark.
		int[] lefthyphens = new int[this.hyphenationPoints.size()+1];
		lefthyphens[this.hyphenationPoints.size()] = -1;

		//Insert HyphenationPoint into stringbuffer
		for(int i=0; i<this.hyphenationPoints.size(); ++i){
			HyphenationPoint tmppoint = (HyphenationPoint)this.hyphenationPoints.get(i);
			
			// Each insert shifts later indices by one, so nestedIndex counts the marks already
			// inserted; e.g. points at 2 and 4 put marks at buffer indices 2 and 5.
			sbuf.insert(nestedIndex + tmppoint.getPosition(), HyphenationGloss.HYPHENS[tmppoint.getType()]);
			lefthyphens[pindex] = nestedIndex + tmppoint.getPosition();
			pindex++; nestedIndex++; length++;
		}
		
		nestedIndex=0;
		CharacterIterator it = new StringCharacterIterator(sbuf.toString());
		
		MatchBuffer matchBuffer = new MatchBuffer(8);
		
		pindex=0; //index for parsing  lefthyphens;
		int nindex=0; //index for parsing this.hyphenationPoints;
		// wordIndex-(pindex-clearh) subtracts the marks passed, less those removed, to turn a
		// buffer index into a word position for new points.
		int wordIndex=0; //position counter passed when picking hyphenation points from wordBuffer
		int clearh=0; 
		
		//Check Right Gloss
		while(nestedIndex < it.getEndIndex()){
		
			// Each traversal is started from nestedIndex again instead of relying on where the
			// previous call left the iterator.
			it.setIndex(nestedIndex);
			matchBuffer.clear();
			if( null != exceptionalDict ) {
				it.setIndex(nestedIndex);
				exceptionalDict.traverse(it, matchBuffer);
			}
			it.setIndex(nestedIndex);
			hyphenDict.traverse(it, matchBuffer);
			
			// Only type-84 glosses whose right and left contexts match are kept; Sort then keeps
			// the ones allowed here, lowest rule number first, and only rules[0] is applied.
			HyphenationRuleGloss[] rules = Sort(
					refineMatchbuffer(it,nestedIndex,start,sbuf.length(),matchBuffer,84),
					nestedIndex,start,sbuf.length(), state,estate_flag);
			
			// With no rule, the loop steps past the position and past a mark sitting at it,
			// keeping nindex aligned with the point that mark stands for.
			if( rules == null || rules.length==0 ){
				if(nestedIndex == lefthyphens[pindex]){
					++nindex; ++pindex;
				}
				++nestedIndex; ++wordIndex;
				continue;
			}

			List /* int */ tmp = rules[0].getHyphenationPoints();
			
			// A rule without points removes points when it starts on a mark; otherwise it skips
			// its escaped characters so that no rule starts inside them.
			if( tmp == null || tmp.size()==0 ){
				if(nestedIndex == lefthyphens[pindex]){
					this.hyphenationPoints.remove(nindex);
					--wordIndex;
					++pindex;++clearh;
					int clear = rules[0].getEscapedCharacters();
					
					// E.g. with 3 escaped characters and marks at 5 and 6, a rule at 5 removes
					// both points and leaves nestedIndex at 6 before the common increment.
					for(int cc=1; cc< clear && nestedIndex+cc == lefthyphens[pindex]; nestedIndex++, cc++){
						this.hyphenationPoints.remove(nindex);
						++pindex;++clearh;
					}
				}else{
					nestedIndex += rules[0].getEscapedCharacters()-1;
					wordIndex += rules[0].getEscapedCharacters()-1;
				}
			}else{
				// On a mark, the rule rebuilds the existing point from the unmarked word at that
				// point's position, and a following point of type 0xdc or above is folded into its
				// word.
				if(nestedIndex == lefthyphens[pindex]){
					List /* HyphenationPoint */ picked_hpoint;
					picked_hpoint = rules[0].getHyphenationPoints(wordBuffer,
							((HyphenationPoint)this.hyphenationPoints.get(nindex)).getPosition());
					this.hyphenationPoints.set(nindex, picked_hpoint.get(0));
					
					if((nindex+1) < this.hyphenationPoints.size() && isSpecialHyphens(this.hyphenationPoints.get(nindex+1))){
						this.hyphenationPoints.set(nindex, combineSpecialHyphen((HyphenationPoint)this.hyphenationPoints.get(nindex),
								(HyphenationPoint)this.hyphenationPoints.get(nindex+1)));
					}
					++nindex; ++pindex; 
				}else{
					// Off a mark, the new points go before the next existing point, which keeps
					// the list in order, and the rule's escaped characters are skipped.
					List /* HyphenationPoint */ added_hpoints = rules[0].getHyphenationPoints(wordBuffer,(wordIndex-(pindex-clearh)));
					this.hyphenationPoints.addAll(nindex, added_hpoints);
					nindex += added_hpoints.size();
					nestedIndex += rules[0].getEscapedCharacters()-1;
					wordIndex += rules[0].getEscapedCharacters()-1;
				}
			}

			// A rule that sets a new state switches Sort into eState mode for the rest of this
			// pass.
			if(rules[0].getNState() != -1){
				state = rules[0].getNState();
				estate_flag = true;
			}
			nestedIndex++; wordIndex++;
		}
	}
	
	/**
	 * Builds a new point with the first point's position and type, whose word has the second
	 * point's hyphen character inserted after position2; e.g. word "abcd" with position2 1 gets it
	 * at index 2.
	 */
	private HyphenationPoint combineSpecialHyphen(Object obj, Object obj2) {
		int position = ((HyphenationPoint)obj).getPosition();
		int type = ((HyphenationPoint)obj).getType();
		StringBuffer word =  new StringBuffer(((HyphenationPoint)obj).getWord());
		
		int position2 = ((HyphenationPoint)obj2).getPosition();
		int type2 = ((HyphenationPoint)obj2).getType();
		
		word.insert(position2+1,HyphenationGloss.HYPHENS[type2]);
		
		return new HyphenationPoint(position,type,word.toString());
	}

	/**
	 * Types from 0xdc upward count as special; these also fall in the range that filter removes at
	 * the end.
	 */
	private boolean isSpecialHyphens(Object obj) {
		if( ((HyphenationPoint)obj).getType() >=  0xdc) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps glosses of the given type whose right context matches forward from mb.index[i] and
	 * whose left context matches backward from start-1; at start 0 the check begins at index 0
	 * with firstC set, so a DELIMITR token accepts the word start.
	 */
	private Gloss[] refineMatchbuffer(CharacterIterator ci,int start,
			int head,int tail,MatchBuffer mb,int type ) {
	
		ArrayList confirm = new ArrayList();
		for(int i=0; i<mb.mpos; i++){
			for( Iterator iterator = mb.gloss[i].iterator(); iterator.hasNext(); ) {
				Gloss matchedGloss = (Gloss) iterator.next();
				if (matchedGloss.getType() == type) {
					ci.setIndex(mb.index[i]);
					if(matchContext(ci,((HyphenationRuleGloss)matchedGloss).getRightContext(),head,tail,true,start,false)){
						boolean firstC=false;
						if(start>0)
							ci.setIndex(start-1);
						else{
							ci.setIndex(start);
							firstC =true;
						}
						if(matchContext(ci,((HyphenationRuleGloss)matchedGloss).getLeftContext(),head,tail,false, start-1,firstC)){
							confirm.add(matchedGloss);
						}
					}
				}
			}
		}
		
		confirm.trimToSize();
		
		return (Gloss[])confirm.toArray(new Gloss[0]);
	}

	/**
	 * rule is a ';'-separated list of entries, each a ','-separated token sequence, matched one
	 * token per character, moving forward when rmode_f is set and backward otherwise; position is
	 * where the next token applies.
	 */
	private boolean matchContext(CharacterIterator ci,
			String rule, int llimit,int rlimit,boolean rmode_f,int start,boolean firstCharacter) {
		
		int position = ci.getIndex();
		StringTokenizer ruleTok = new StringTokenizer(rule,";");
		
		ENTRYCONTEXT:
		while(ruleTok.hasMoreTokens()){
			StringTokenizer tok = new StringTokenizer(ruleTok.nextToken(),",");
			while(tok.hasMoreTokens()){
				String s = tok.nextToken();
				// Format is 0xff, opt, count, then count groups of a length and that many
				// characters, then single alternatives; in "0xff,0,0,e,a,i,o,n,;" count is 0, so
				// the current character must be e, a, i, o or n.
				if(s.equals("0xff")){ //Test of "0xff" , 
					boolean opt  = ((String)tok.nextToken()).equals("1");
					int count = Integer.parseInt((String)tok.nextToken());
					while(count > 0){
						boolean matched = true;
						int countt = Integer.parseInt((String)tok.nextToken());
						while(countt > 0){
							if(ci.current() != ((String)tok.nextToken()).charAt(0)){
								matched = false;
							}else{
								if(matched && countt == 1){
									//matched
									if(rmode_f)
										ci.next();
									else
										ci.previous();
									position = ci.getIndex();
									continue ENTRYCONTEXT;
								}
								if(!rmode_f && ci.getIndex()==0 ){
									matched = false;
								}
								if(rmode_f)	ci.next();
								else		ci.previous();
							}
							countt--;
						}
						count--;
						// Each failed group restarts from the entry's starting position.
						ci.setIndex(position);
					}
					while(tok.hasMoreTokens()){
						if(ci.current() == ((String)tok.nextToken()).charAt(0)){
							//matched
							if(rmode_f)
								ci.next();
							else
								ci.previous();
							position = ci.getIndex();
							continue ENTRYCONTEXT;
						}
					}
					// If no group or alternative matched, a non-optional entry fails the whole
					// context, while an optional one just moves on to the next entry.
					if(!opt){ //no "Optional Match"
							return false;
					}else{
						break;
					}
				}
				/* end of if( s.equals("0xff") ) */
				/* check SpecialContextCharacter */
				switch(s.charAt(0)){
				case GENERIC:
					if((rmode_f && position > rlimit) || (!rmode_f && position < llimit && position != 0))
						return false;
					break;
					
				case DELIMITR:
					if((rmode_f && position > rlimit)
							|| (!rmode_f && (position < llimit || firstCharacter) )){
						return true;
					}
					
					switch(ci.current()){
					case QUOTE:
					case BLANK:
					case HYPHEN:
					case DELIMITR:
					case PERIOD:
					case LPAREN:
					case APOSTROPHE:
						break;
						
					default:
						return false;
					}
					break;
					
				case TERMINATOR:
					// E.g. in right mode with rlimit 6, position 6 succeeds and position 5 fails.
					return  ((rmode_f && position >= rlimit)
							|| (!rmode_f && (position < llimit || start == -1))) ? true : false ;
					
				default:
					
					if((rmode_f && position > rlimit) || (!rmode_f && position < llimit && position != 0))
						return false;
					
					if(!(s.charAt(0) == ci.current() ) ){
						return false;
					}
				}/* end of Switch*/
				
				// A backward walk cannot step past index 0, so position -1 records that; it then
				// counts as below llimit whenever llimit is 0 or more.
				if(!rmode_f && ci.getIndex() == 0 ){
					position = -1;
				}else{
					if(rmode_f)	ci.next();
					else		ci.previous();

					position = ci.getIndex();
				}
			}/* end of while(tok.hasMoreTokens()) */
		}/* end of ENTRYCONTEXT:while(ruleTok.hasMoreTokens()) */
		return true;
	}
	
	//Orders the rules by rule number and keeps those allowed by state and screen limits
	private HyphenationRuleGloss[] Sort(Gloss[] rules, int nowPosition,
	int head, int tail, int state,boolean estate_f) {
	
		HyphenationRuleGloss[] tmp = new HyphenationRuleGloss[rules.length];
		HyphenationRuleGloss hyphen = null;
		int count = 0;
		// Each outer step swaps the smallest remaining rule number into slot i, reordering the
		// input array in place, so the kept rules come out in ascending rule number.
		for(int i=0;i<rules.length;i++){
			for(int j=i+1; j<rules.length; j++){
				if(((HyphenationRuleGloss)rules[i]).getRuleno() > ((HyphenationRuleGloss)rules[j]).getRuleno()){
					hyphen = (HyphenationRuleGloss)rules[i];
					rules[i] = rules[j];
					rules[j] = hyphen;
				}
			}
			// Without an eState, a rule needs a state bit shared with state; e.g. rule state 3
			// passes in state 2, since 3&2=2.
			int flagg=1;
			if(!estate_f){ //No eState
				if(( ((HyphenationRuleGloss)rules[i]).getState() & state) == 0)
					flagg = 0;
			}else if(state < 50){ //eState
				if( ((HyphenationRuleGloss)rules[i]).getEstate() > 0
						&& ((HyphenationRuleGloss)rules[i]).getEstate() != state)
					flagg =0;
			}else{			//eState
				if(((HyphenationRuleGloss)rules[i]).getEstate() != state)
					flagg =0;
			}
			
			// At position 2 in a buffer of length 7, a rule with Llscreen 3 is rejected, because
			// only 2 characters lie before the position.
			if( ((HyphenationRuleGloss)rules[i]).getLlscreen() <= (nowPosition-head)
					 &&	((HyphenationRuleGloss)rules[i]).getBrscreen() <=(tail-nowPosition)
					 &&	flagg != 0){
				tmp[count] = (HyphenationRuleGloss)rules[i];
				count++;
			}
		}
		HyphenationRuleGloss[] ret = new HyphenationRuleGloss[count];
		
		System.arraycopy(tmp, 0, ret, 0, count);
		return ret;
	}
	
	//Build exceptionDict for 'sv-SE'
	private static synchronized Dictionary buildSEDictionary(){
		if (seDictionary != null)
			return seDictionary;
		// Each rule gloss is built after its special hyphen slot is added and before that slot is
		// replaced with a letter, so the order of these calls matters to the static table.
		int specialHyphenIndex1 = HyphenationGloss.addSpecialHyphen((char)'!');
		HyphenationRuleGloss uh1 = new HyphenationRuleGloss("0xff,0,0,e,a,i,o,n,;","","\u00c4upp-!ack%",0,7,3,1,-1,1,6);
		
		HyphenationGloss.replaceSpecialHyphen(specialHyphenIndex1, 'p');
		
		int specialHyphenIndex2 = HyphenationGloss.addSpecialHyphen((char)'!');
		HyphenationRuleGloss uh2 = new HyphenationRuleGloss("","","\u00c4till-!\u00e4ggS",0,7,3,1,-1,1,7);
		
		HyphenationGloss.replaceSpecialHyphen(specialHyphenIndex2, 'l');
		
		// This one dictionary, and so the same slots, is returned to every instance that selects
		// an sv-SE tag.
		seDictionary = new Dictionary();
		try {
			seDictionary.addWord("uppack", new Gloss[]{uh1});
			seDictionary.addWord("till\u00e4gg", new Gloss[]{uh2});
		} catch (DLTException e) {
			// A failed addWord is only printed, and the partly filled dictionary is still used.
			e.printStackTrace();
		}
		return seDictionary;
	}
}
