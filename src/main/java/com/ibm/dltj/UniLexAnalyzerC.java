package com.ibm.dltj;

import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

final class UniLexAnalyzerC extends UniLexAnalyzerEu 
{		
	static String getCopyright()
	{ 
		return UniLexAnalyzerConstants.COPYRIGHT; 
	}

	private static final int CONF_THRES_TABLE = 1;

	private static final int NORM_FACTOR_TABLE = 2;

	int matchCondition;
	
	
	// Log the list of matches that were found
	boolean logResults = false;

	// Percentage below which the second choice is considered a tie with the first
	int tieDelta;

	// Allow documents containing other than the dictionary words
	boolean doUnk;

	// Log buffer used only if results are logged
	StringBuffer logsb;

	// language guesses keyed by language
	TreeMap lmap;

	// table with confidence thresholds per language
	TreeMap confThresTable;

	// table with normalization factors per language
	TreeMap normFactorTable;

	// number of processed tokens, starting at 1
	int tokenCount;

	// measure to count CTL and STL hit (unknowns)
	int unkCTLvotes;
	int unkSTLvotes;

	// only used for debug purposes:
	// passes the matches on to m_pLPS
	boolean doDebug;

	UniLexAnalyzerC(String locale) throws DLTException 
	{
		super(locale);
		tieDelta = -1;
		confThresTable = null;
		normFactorTable = null;
		doUnk = true;
		tokenCount = 1;
		doDebug = false;
		logResults = false;
	}


	int getTieDelta() 
	{
		return tieDelta;
	}

	void setTieDelta( int tieDelta ) 
	{
		this.tieDelta = tieDelta;
	}

	
	void doUnknown( boolean check ) { doUnk=check; }

	/** Get table value which was originally assigned out-of-band.
	 * 
	 * @param lang
	 * 		the language for which to get the value
	 * @return
	 * 		-1 if lang was not defined
	 */
	int getConfidenceThreshold( String lang ) {
		// The value comes from the guess in lmap, not from confThresTable.
		if (lmap.containsKey(lang))
			return ((LanguageGuess)lmap.get(lang)).getConfThres();
		else
			return -1;
	}

	/** Set table value which was originally assigned out-of-band.
	 *  
	 * @param lang
	 * 		the language for which to set the value
	 * @param val
	 * 		the new value
	 *
	 * @return 
	 * 		The previous threshold for that language, -1 if lang was not defined.
	 */
	int setConfidenceThreshold( String lang, int val ) {
		if (lmap.containsKey(lang)) {
			LanguageGuess guess = (LanguageGuess) lmap.get(lang);
			int oldValue = guess.getConfThres();
			guess.setConfThres(val);
			return oldValue;
		}
		return -1;
	}
	
	/** Get table value which was originally assigned out-of-band.
	 * 
	 * @param lang
	 * 		the language for which to get the value
	 * @return
	 * 		-1 if lang was not defined
	 */
	int getNormFactor( String lang ) {
		if (lmap.containsKey(lang))
			return ((LanguageGuess)lmap.get(lang)).getNormFactor();
		else
			return -1;
	}

	/** Set table value which was originally assigned out-of-band.
	 *  
	 * @param lang
	 * 		the language for which to set the value
	 * @param val
	 * 		the new value
	 *
	 * @return 
	 * 		The previous normalization factor for that language, -1 if lang was not defined.
	 */
	int setNormFactor( String lang, int val ) {
		if (lmap.containsKey(lang)) {
			LanguageGuess guess = (LanguageGuess) lmap.get(lang);
			int oldValue = guess.getNormFactor();
			guess.setNormFactor(val);
			return oldValue;
		}
		return -1;
	}
	
	public void open( Dictionary[] dict, 
			int options1, int options2, int options3 ) 
			throws DLTException
	{
		super.open( dict, options1, options2, options3 );
		lmap = new TreeMap();
		int dictnum = 0;
		for ( dictnum = 0; dictnum < morphoSyntax.dictionaries.length; dictnum++) {
			// Pool 19 of every dictionary supplies one CatNameGloss per language. Each becomes a
			// guess starting at zero. A language found in several dictionaries keeps only the last
			// guess put into the map.
			GlossPool tp = morphoSyntax.dictionaries[dictnum].pools[19];
			if (tp != null) {
				Iterator it = tp.getGlossIterator();
				while (it.hasNext()) {
					CatNameGloss catg = (CatNameGloss)it.next();
					LanguageGuess guess = new LanguageGuess(catg.value, 0, 0);
					lmap.put(guess.getLanguage(), guess);
				}
			}
		}
		// The tables must load after lmap is filled, because loadTable looks up each guess by its
		// language name.
		loadTable(CONF_THRES_TABLE);
		loadTable(NORM_FACTOR_TABLE);
		String logOut = System.getProperty("dlt.log.doOutput");
		if (logOut != null && logOut.length() != 0) {
			logResults = true;
			logsb = new StringBuffer(256);
		}
	} // END open

	private int loadTable(int table)
	{
		String tablename = null;
		switch(table) {
		case CONF_THRES_TABLE:
			tablename = "jfrost_confThres4Lang";
			break;
		case NORM_FACTOR_TABLE:
			tablename = "jfrost_NormFactor4Lang";
			break;
		default:
			// illegal value for table
			return -1;
		}
		
		CharacterIterator ci = new StringCharacterIterator(tablename);
		int dictnum = 0;
		for ( dictnum = 0; dictnum < morphoSyntax.dictionaries.length; dictnum++) {
			morphoSyntax.matches.clear();
			ci.first();
			morphoSyntax.dictionaries[dictnum].lookupLongest(ci, morphoSyntax.matches);
			int midx[] = morphoSyntax.matches.index;
			GlossCollection[] g = morphoSyntax.matches.gloss;
			// happens when the table name is not in the dictionary
			if (morphoSyntax.matches.getMaxIndex() != ci.getEndIndex()) continue;
			
			// mpos-1 is the last and longest match, which here spans the full table name.
			for (GlossListElement gle = g[morphoSyntax.matches.mpos-1].first; gle != null; gle = gle.next ) {
				Gloss tg = gle.gloss;
				if (tg instanceof MidGloss) {
					CatNameGloss catg = (CatNameGloss)((MidGloss)tg).getGloss(CatNameGloss.class);
					IntegerGloss intg = (IntegerGloss)((MidGloss)tg).getGloss(IntegerGloss.class);
					LanguageGuess guess = (LanguageGuess)lmap.get(catg.value);
					if (table == CONF_THRES_TABLE ) 
						guess.setConfThres(intg.weight);
					else if (table == NORM_FACTOR_TABLE)
						guess.setNormFactor(intg.weight);
				}
			}
		}
		morphoSyntax.matches.clear();
		return 1;
	}

	private void loadDefConfTable()
	{
		// One shared IntegerGloss instance is stored for every language.
		Iterator it = lmap.values().iterator();
		IntegerGloss ig = new IntegerGloss();
		while (it.hasNext()) {
			LanguageGuess guess = (LanguageGuess)it.next();
			confThresTable.put(guess.getLanguage(), ig);
		}
	}

	private void loadDefNormTable()
	{
		Iterator it = lmap.values().iterator();
		IntegerGloss ig = new IntegerGloss();
		while (it.hasNext()) {
			LanguageGuess guess = (LanguageGuess)it.next();
			normFactorTable.put(guess.getLanguage(), ig);
		}
	}

	public void reset()
	{
		// Scores, confidences and unknown votes are reset here. Thresholds, normalization factors
		// and the token count are kept.
		Iterator it = lmap.values().iterator();
		while (it.hasNext()) {
			LanguageGuess guess = (LanguageGuess)it.next();
			guess.setScore(0);
			guess.setConfidence(0);
		}
		unkCTLvotes = unkSTLvotes = 0;
	}

	public void close() throws DLTException 
	{
		if (lmap != null)
			lmap.clear();
		super.close();
	}

	/** Organize reverse dictionary lookup
	 * 
	 * @param 	dictPos
	 * 				DictLookupPos
	 * 
	 * @return	number of matches
	 */
	protected int reverseDictLookup(DictLookupPos dictPos)
	{
		int t_pos = characterIterator.getIndex();
		final Dictionary[] dicts = morphoSyntax.dictionaries;
		while (dictPos.dictIdx<dicts.length) {
			// Every dictionary must start its reverse lookup from the same position, because the
			// previous lookup moved the iterator.
			characterIterator.setIndex(t_pos); // the reversed lookup moves the iterator
			int num_m = morphoSyntax.matches.getNumMatches();
			dicts[dictPos.dictIdx].lookupLongestReversed(characterIterator, morphoSyntax.matches);
			// Under DLTCM_POLICY_FIRST the loop stops at the first dictionary that adds matches.
			// dictIdx is still advanced, so a later call resumes with the next dictionary.
			if ((morphoSyntax.matches.getNumMatches() != 0) && (morphoSyntax.cmPolicy == DLTCM_POLICY_FIRST)) {
				// done if DLTCM_POLICY_FIRST
				++dictPos.dictIdx;
				break;
			} // END if
			++dictPos.dictIdx;
		} // END while( dictPos.dictIdx < dicts.length )
		
		return morphoSyntax.matches.getNumMatches();
	}
	
	/** <p>Counts an unknown token as a CTL or STL vote and scores
	  the pending matches, or those found by a reverse lookup.</p>
	  */
	protected final void insertUnknown(int startIndex, int pos, int nc)
	{
		++tokenCount;
		if (doDebug) {}
		// Codes 300 to 330 inclusive count as CTL votes, and every other code counts as an STL
		// vote.
		if (nc < 300 || nc > 330)
			++unkSTLvotes;
		else
			++unkCTLvotes;

		// Pending forward matches are scored with condition 2. With none pending, a reverse lookup
		// from pos is tried instead and scored with condition 0x8.
		if (morphoSyntax.matches.mpos > 0) {
			matchCondition = 2;
			super.insertGlosses(startIndex);
			matchCondition = 0;
		} else {
			dictPos.dictIdx = 0;
			morphoSyntax.matches.clear();
			// The limit is lifted to the largest int so the reverse lookup is not cut short by an
			// earlier match.
			morphoSyntax.matches.setMaxIndex(0x7FFFFFFF);
			characterIterator.setIndex(pos);
			int nb_matches = reverseDictLookup(dictPos);
			if (nb_matches > 0) {
				matchCondition = 0x8;
				// Glosses are scored only when the last reverse match ends past startIndex.
				if (startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos-1])
					super.insertGlosses(startIndex);
				matchCondition = 0;
			}
			// This puts the iterator back where the caller left it, after the reverse lookup moved
			// it.
			characterIterator.setIndex(pos);
		}
	} // END insertUnknown()
	
	/** <p>Counts an unknown word as a CTL or STL vote and scores
	  the pending matches, or those found by a reverse lookup.</p>
	  */
	protected final void insertUnknownWord(int startIndex, int pos, int nc)
	{
		++tokenCount;
		if (doDebug) {}
		// Only code 303 counts as a CTL vote here, unlike the range test in insertUnknown.
		if (nc==303)
			++unkCTLvotes;
		else
			++unkSTLvotes;

		if (morphoSyntax.matches.mpos > 0) {
			matchCondition = 2;
			super.insertGlosses(startIndex);
			matchCondition = 0;
		} else {
			dictPos.dictIdx = 0;
			morphoSyntax.matches.clear();
			morphoSyntax.matches.setMaxIndex(0x7FFFFFFF);
			characterIterator.setIndex(pos);
			int nb_matches = reverseDictLookup(dictPos);
			if (nb_matches > 0) {
				matchCondition = 0x8;
				if (startIndex < morphoSyntax.matches.index[morphoSyntax.matches.mpos-1])
					super.insertGlosses(startIndex);
				matchCondition = 0;
			}
			characterIterator.setIndex(pos);
		}
	} // END insertUnknownWord


	protected void insertGlosses(int start)
	{
		++tokenCount;
		insertParsedGloss(start, morphoSyntax.matches.getMaxIndex(), collectGlosses());
	}


	protected final void insertParsedGloss(int startIndex, int endIndex, GlossCollection gloss)
	{
		// Condition 1 is the default when no caller set one. It is cleared afterwards so the next
		// call starts from 0 again.
		if (matchCondition == 0)
			matchCondition = 1;
		processMatches(startIndex, endIndex, gloss);
		matchCondition = 0;

		if (doDebug) m_pLPS.createStd(0xFFFF, startIndex, endIndex, gloss);

	} // END insertParsedGloss(int, int, GlossCollection)


	private final void processMatches(int startIndex, int endIndex, GlossCollection gloss)
	{
		if (logResults) {
			int begPos = characterIterator.getIndex();
			// Reversed matches have startIndex greater than endIndex, so the copy starts at the
			// smaller index and runs for the absolute span. For example, start 12 and end 7 copies
			// 5 characters from index 7.
			int key = (startIndex > endIndex ? endIndex : startIndex);
			characterIterator.setIndex(key);
			memcpy(logsb, characterIterator, (startIndex < endIndex ? endIndex-startIndex : startIndex - endIndex));
			characterIterator.setIndex(begPos);
		}

		for (GlossListElement gle = gloss.first; gle != null; gle = gle.next) {
			Gloss gg = gle.gloss;
			if (gg instanceof MidGloss) {
				FeatureSetGloss fg = ((MidGloss)gg).getFeatureGloss();
				if (fg != null) {
					int ll = fg.getBOFA();
					// A gloss adds its weight only when its BOFA bits share a bit with
					// matchCondition. For example, 0x8 from a reverse lookup selects only glosses
					// with that bit set.
					if (matchCondition != 0 && (0 != (ll&matchCondition))) {
						CatNameGloss catName = (CatNameGloss)((MidGloss)gg).getGloss(CatNameGloss.class);
						IntegerGloss weight = (IntegerGloss)((MidGloss)gg).getGloss(IntegerGloss.class);
						if (catName != null && weight != null) {
							LanguageGuess guess = (LanguageGuess)lmap.get(catName.value);
							guess.setScore(guess.getScore()+weight.weight);
							if (logResults) 
								logsb.append("(" + catName.value+"," + weight.weight + ")");
						} // END if( catName != null && weight != null )
					} // END if( matchCondition != 0 && (ll & matchCondition) != 0 )
				} // END if( fg != null )
			} // END if( gg instanceof MidGloss )
		} // END for( GlossListElement gle = gloss.first;gle != null;gle = gle.next )

		if (logResults) {
			int clength = (endIndex > startIndex ? endIndex-startIndex : startIndex-endIndex);
			// The buffer is longer than the copied text only when at least one (language,weight)
			// pair was appended, so matches with no scoring are not printed.
			if (logsb.length() > clength) {
				System.out.println(logsb.toString());
				
				if (System.getProperty("dlt.debug.out") != null) {
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(System.getProperty("dlt.debug.out"), true);
						fos.write(logsb.toString().getBytes("utf-8"));
						fos.write("\r\n".getBytes());
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The buffer is cleared after every match so pairs never carry over to the next token.
			logsb.delete(0, logsb.length());
		}
	}
	
	/**
	 * Copies a certain amount of characters to a string buffer.
	 * 
	 * @param dst The StringBuffer to write to.
	 * @param src The Character Iterator to copy from.
	 * @param nChars The amount of character to write to the destination buffer.
	 */
	private final void memcpy(StringBuffer dst, CharacterIterator src, int nChars)
	{
		// An nChars of zero or less appends nothing. For example, 3 appends current(), next(),
		// next() and leaves the iterator two places further on.
		int nRead = nChars;
		if (nRead > 0) {
			dst.append(src.current());
		}
		while(--nRead > 0) {
			dst.append(src.next());
		}
		return;
	} // END memcpy(StringBuffer, CharacterIterator, int)


	
	LanguageGuess[] getClassificationResult()
	{
		int count = 0;
		LanguageGuess[] guess = null;
		LanguageGuess cmpguess = null;
		LanguageGuess currguess = null;
		Collection c = lmap.values();
		TreeSet tc = new TreeSet();
		TreeSet result = new TreeSet();

		// Iteration follows the TreeSet order of LanguageGuess. Both loops stop at the first zero
		// score, so any guess ordered after it is skipped.
		tc.addAll(c);
		tc.size();
		Iterator it = tc.iterator();
		if (doUnk == false) {
			while (it.hasNext()) {
				LanguageGuess g = (LanguageGuess) it.next();
				if (g.getScore() == 0) break;
				result.add(g);
				++count;
			}
			if (result.size() == 0) {
				guess = new LanguageGuess[1];
				// If no language scored at all, the result is a single STL guess with score 0.
				guess[0] = new LanguageGuess("STL", 0, 1);
				tokenCount = 1;
				return guess;
			}
		} // END if( doUnk == false )
		else {
			// Collect languages with a non-zero score that are confident for the token count.
			Iterator itc = null;
			for (itc = tc.iterator(); itc.hasNext();) {
				LanguageGuess g = (LanguageGuess) itc.next();
				if (g.getScore() == 0) break;
				if (g.isConfident4Tokens(tokenCount)) {
					// add languages where confident
					result.add(g);
				}
			} // END for( itc = tc.iterator();itc.hasNext(); )
			
			if (result.size() == 0) {
				guess = new LanguageGuess[1];
				// If no language was confident, the result is whichever unknown vote count is
				// larger. A tie goes to STL.
				if (unkCTLvotes > unkSTLvotes)
					guess[0] = new LanguageGuess("CTL", unkCTLvotes, 1);
				else
					guess[0] = new LanguageGuess("STL", unkSTLvotes, 1);
				tokenCount = 1;
				return guess;
			}
		} // END else from: if (doUnk == false)

		count = result.size();
		if (count > 0) {
			Iterator fIt = result.iterator();
			guess = new LanguageGuess[count];
			int i = 0;
			while (fIt.hasNext()) {
				guess[i] = (LanguageGuess) fIt.next();
				++i;
			} // END while( fIt.hasNext() )
			// The top guess always gets confidence 1; the others stay at 0 unless tied below.
			guess[0].setConfidence(1); // first must be always "one"
			// A tieDelta of -1 turns tie handling off.
			if (tieDelta != -1 && count > 1) {
				long dif = guess[0].getNormalizedScore() - guess[1].getNormalizedScore();
				long denom = guess[1].getNormalizedScore();
				// The second guess is also marked confident when it trails the first by less than
				// tieDelta percent. For example, with scores 110 and 100 the gap is 10/100*100 =
				// 10, which is below a tieDelta of 15.
				if ((double) dif / denom * 100.0 < tieDelta)
					guess[1].setConfidence(1);
			}
		} // END if( count > 0 )
		// tokenCount goes back to 1 after every classification; scores and unknown votes are reset
		// by reset() when the next identification starts, as the returned guesses hold the scores.
		tokenCount = 1;
		
		return guess;
	}

} // END Class definition UniLexAnalyzerC
