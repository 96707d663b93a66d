package com.ibm.dltj;

import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.util.StringBufferCharacterIterator;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * 
 * A general multi-word decorator that hides multi-words from upstream components. Such components will only see the
 * MWUs themselves generated as regular tokens.
 * 
 */
public class MWDecorator implements ParsingStream {

    /**
     * The text {@link CharacterIterator}.
     */
    CharacterIterator textIterator;

    /**
     * the {@link Dictionary} array for MWE
     */
    Dictionary[] mwDictionaries;

    /**
     * The {@link ParsingStream} the data is worked on.
     * <p>
     * To avoid having to modify too much code the MWDecorator requires a {@link MWUParsingStream} as its input stream.
     * 
     */
    MWUParsingStream parsingStream;

    /** debug flag */
    static boolean DEBUG = false;

    /** debug level */
    static Level DEBUG_LEVEL = Level.OFF;

    /**
     * partial MWU matches that the current token may continue
     */
    private ArrayList unfinishedMWUs = new ArrayList();

    /**
     * partial MWU matches that the next token may continue
     */
    private ArrayList upcomingMWUs = new ArrayList();

    /**
     * a {@link StringBuilder} representing the lemma to be looked up as a MWE.
     * 
     * @see #lemma
     */
    private StringBuilder lemma = new StringBuilder();

    /**
     * a {@link StringBuffer} representing the form to be looked up as a MWE.
     * 
     * @see #lemma
     */
    StringBuffer surface_form = new StringBuffer();

    /**
     * a {@link CharacterIterator} for the {@link #lemma}
     */
    private final StringBufferCharacterIterator bufferIterator = new StringBufferCharacterIterator(lemma);

    /**
     * A {@link Set} holding the lemmas done already
     */
    private final Set visitedLemmas = new TreeSet();

    /**
     * flag if we created a match of a MWU.
     */
    private boolean match_created = false;

    /**
     * switch {@link #unfinishedMWUs} and {@link #upcomingMWUs}, so that the latter is used
     */
    private void swapLists() {
	// need to swap lists and not to clear and add, as a iterator is
	// running over it
	ArrayList tempMWU = unfinishedMWUs;
	// The old list is emptied before it becomes the upcoming list, so partial matches the current
	// token did not extend are dropped.
	tempMWU.clear(); // could be done anyway
	unfinishedMWUs = upcomingMWUs;
	upcomingMWUs = tempMWU;
    }

    /**
     * Trivial method to display the copyright statement
     * 
     * @return copyright text statement
     */
    static String getCopyright() {
	return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Constructor for a specific {@link ParsingStream} objects (output destination) to work on, i.e. that is
     * responsible for creating those objects
     * 
     * @param myParsingStream
     *            which has to be a MWUParsingStream object
     * @param mwDics
     *            the Dictionary[] for MWE
     */
    public MWDecorator(Dictionary[] mwDics, ParsingStream myParsingStream) throws DLTException {
	super();
	mwDictionaries = mwDics;
	// The cast comes before the null check, so a stream that is not a MWUParsingStream fails with
	// ClassCastException instead of the DLTException.
	parsingStream = (MWUParsingStream) myParsingStream;
	if (myParsingStream == null) {
	    throw new DLTException(Messages.getString("cannot.nullstream")); //$NON-NLS-1$
	}
	if (mwDics == null || mwDics.length == 0) {
	    throw new DLTException(Messages.getString("error.dict.multiword")); //$NON-NLS-1$
	}
    }

    /**
     * @see com.ibm.dltj.parser.ParsingStream#reset(UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer uan) {
	// The text must be taken from the analyzer before any create call, because makeString and the
	// lemma generators read from it.
	textIterator = uan.getSourceText();
	parsingStream.reset(uan);
    }

    /**
     * @see com.ibm.dltj.parser.ParsingStream#close()
     */
    public void close() {
	parsingStream.close();
    }

    /**
     * clear the lists of unfinished or upcoming MWU matches.
     */
    private void clearMWUs() {
	unfinishedMWUs.clear();
	upcomingMWUs.clear();
    }

    /**
     * Called by the application that wants notification about a breakpoint.
     * 
     * @param runType
     *            The composition of the message is specific to the run mode of this object. The run mode is indicated
     *            by this argument.
     * @param intBegin
     *            The beginning of the word, which consist of the breakpoint, relative to the beginning of the text
     * @param intEnd
     *            The end of the word, which consist of the breakpoint, relative to the beginning of the text
     * @see MWUParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int runType, int intBegin, int intEnd) {
	// A breakpoint ends every partial multi-word match, so a multi-word never spans it.
	clearMWUs();
	parsingStream.createBreakpoint(runType, intBegin, intEnd);
    }

    /**
     * Called by the application that wants notification about a standard hit.
     * 
     * @param runType
     *            The composition of the message is specific to the run mode of this object. The run mode is indicated
     *            by this argument.
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @param mainGloss
     *            the principal {@link Gloss} object matching the text under consideration
     * @see MWUParsingStream#createStd(int, int, int, GlossCollection)
     */
    public void createStd(int runType, int intBegin, int intEnd, GlossCollection mainGloss) {
	try {
	    GlossListElement listPtr;
	    Gloss myGloss;
	    LemmaGenerator oldLemmaG = null;
	    boolean lemmatizationWorked = false;
	    boolean surface_matched = false;
	    // The surface text is only extracted in run mode 0; other modes check only the lemmas.
	    if (runType == 0) {
		surface_form.setLength(0);
		Utils.makeString(surface_form, textIterator, intBegin, intEnd);
	    }
	    visitedLemmas.clear();
	    for (listPtr = mainGloss.getFirst(); listPtr != null; listPtr = listPtr.next) {
		myGloss = listPtr.getGloss();
		if (myGloss instanceof MidGloss) {
		    MidGloss midGloss = (MidGloss) myGloss;
		    LemmaGenerator newLemmaG = midGloss.getLemmaGloss();
		    // Gloss entries next to each other often share a generator, so each one is run only
		    // once; visitedLemmas below also skips equal lemmas from different generators.
		    if (newLemmaG != null && newLemmaG != oldLemmaG) {
			lemma.setLength(0);
			newLemmaG.getLemma(textIterator, intBegin, intEnd, lemma);
			lemmatizationWorked = true;
			if (!visitedLemmas.add(lemma.toString())) {
			    // only process each lemma once
			    continue;
			}
			bufferIterator.setText(lemma);
			if (DEBUG) {
			    debugPrint(Level.FINE, "\t\t\tLemma (");
			    debugPrint(Level.FINE, lemma.toString());
			    debugPrint(Level.FINE, ")\n");
			}
			processLemmaForMWU(intBegin, intEnd, bufferIterator, midGloss);
			// If a lemma equals the surface form, that form has already been looked up, so the
			// later surface pass is skipped.
			if (runType == 0) {
			    if (surface_form.toString().equals(lemma.toString())) {
				// we already handled the exact
				// surface form
				surface_matched = true;
			    }
			}
		    }
		    oldLemmaG = newLemmaG; // or we get the same
					    // generator over and over
					    // again
		}
	    }
	    if (runType == 0) {
		if (!surface_matched) {
		    // ensure original surface form of standard token is
		    // checked for MWU
		    bufferIterator.setText(surface_form);
		    processLemmaForMWU(intBegin, intEnd, bufferIterator, null);
		}
	    }
	    // Glosses without any lemma generator are treated like an unknown token. The value 200 is
	    // passed as its RBBI class.
	    if (!(lemmatizationWorked)) {
		// there was *NO* lemmatization -> handle lemma as unknown
		handleUnknown(runType, intBegin, intEnd, 200);
	    }
	} catch (DLTException e) {
	}
	// Swapping lists comes before forwarding the token: matches extended by this token are now
	// waiting for the next token.
	swapLists();
	// The token itself is always forwarded, whether or not it completed a multi-word.
	parsingStream.createStd(runType, intBegin, intEnd, mainGloss);
    }

    /**
     * process a lemma or a surface form for MWUs
     * 
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @param iter
     *            the {@link CharacterIterator} containing the lemma or surface form
     * @param midGloss
     *            the principal {@link Gloss} object matching the text under consideration
     * @throws DLTException
     */
    private void processLemmaForMWU(final int intBegin, final int intEnd, final StringBufferCharacterIterator iter,
	    MidGloss midGloss) throws DLTException {
	GlossCollection mwElements;
	int i;

	// Each dictionary lookup moves the iterator, so it is rewound to the same start before each
	// one.
	int old_index = iter.getIndex();
	for (i = 0; i < mwDictionaries.length; i++) {
	    iter.setIndex(old_index);
	    mwElements = mwDictionaries[i].lookupWord(iter, iter.getEndIndex());
	    if (mwElements != null) {
		for (GlossListElement e = mwElements.getFirst(); e != null; e = e.next) {
		    Gloss eGloss = e.gloss;
		    if (eGloss instanceof MWElementGloss) {
			MWElementGloss mweGloss = (MWElementGloss) eGloss;
			processSingleMWE(intBegin, intEnd, mweGloss, midGloss);
		    }
		}
	    }
	}
    }

    /**
     * 
     * Process a single multi-word element: continue or complete the matches in {@link #unfinishedMWUs} and start new
     * MWUs beginning with this element.
     * 
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @param mweGloss
     *            the principal {@link MWElementGloss} object matching the text under consideration
     * @param midGloss
     *            the principal {@link Gloss} object matching the text under consideration
     */
    private void processSingleMWE(int intBegin, int intEnd, MWElementGloss mweGloss, MidGloss midGloss) {
	/* if there's an open MWU which matches this MWE, create the MWU */
	for (Iterator it = unfinishedMWUs.iterator(); it.hasNext();) {
	    // Matches are continued before new ones are started, so a match that begins on this token
	    // is not tested against the same token.
	    MWUMatch currMWU = (MWUMatch) it.next();
	    if (currMWU.match(mweGloss)) {
		if (currMWU.done()) {
		    /* previous MWE had been last element; create MWU! */
		    createMWU(currMWU, intEnd);
		} else {
		    upcomingMWUs.add(currMWU);
		}
		// A partial match that does not take this element stays in unfinishedMWUs; the swap later
		// clears that list, so the match is dropped.
		it.remove(); // elements either get completed (therefore
				// removed) or moved to the
		// upcomingMWUs-list
	    }
	}

	/* now start new MWUs (if any) */
	for (int i = 0; i < mweGloss.element.length; i++) {
	    if (mweGloss.element[i] instanceof MWUGloss) {

		// register a new MWU
		MWUGloss mwuGloss = (MWUGloss) mweGloss.element[i];
		startMWU(intBegin, intEnd, mwuGloss, mweGloss);

		if (DEBUG) {
		    debugPrint(Level.FINEST, "\t\t\tstarting MWU", mwuGloss, mweGloss);
		}

	    }
	}
    }

    /**
     * Start a MWU for a specific MW.
     * <p>
     * Any unfinished MWUs are collected in the {@link #upcomingMWUs}
     * 
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @param mwu
     *            the principal {@link MWUGloss} object matching the text under consideration
     * @param mwe
     *            the principal {@link MWElementGloss} the {@link MWUGloss} just starts with
     */
    private void startMWU(int intBegin, int intEnd, MWUGloss mwu, MWElementGloss mwe) {

	// An element that sits later in the multi-word does not start a match; only its first element
	// does.
	if ((mwu.element.length > 0) && (mwu.element[0].equals(mwe))) {
	    // only start the MWU if the current mwe really delivered the
	    // first element
	    MWUMatch currMWU = new MWUMatch(mwu);
	    // This flag tells handleUnknown that a match began, so the lowercase retry is skipped.
	    match_created = true;
	    currMWU.begin = intBegin;
	    // A one-element multi-word is reported at once and never sits in upcomingMWUs.
	    if (mwu.element.length == 1) {
		// single element match is already finished
		createMWU(currMWU, intEnd);
	    } else {
		// not everything handled yet, some more to go
		upcomingMWUs.add(currMWU);
		if (DEBUG) {
		    debugPrint(Level.FINEST, "upcomingMWUs.add()", currMWU);
		}
	    }
	}
    }

    /**
     * Write a MWU based on the current MWUMatch information
     * 
     * @param currMWU
     * @param intEnd
     */
    private void createMWU(MWUMatch currMWU, int intEnd) {
	if (DEBUG) {
	    debugPrint(Level.FINE, "+createMWU()", currMWU);
	}
	// The multi-word spans from the start of its first token to the end of the token that
	// completed it.
	currMWU.end = intEnd;

	/* report the new MWU with the definition gloss of its MWUGloss */
	parsingStream.createMWU(0, currMWU.begin, currMWU.end, currMWU.mwu.getDefinitionGloss());
    }

    /**
     * Called by the application that wants notification about an unknown hit.
     * 
     * @param runType
     *            The composition of the message is specific to the run mode of this object. The run mode is indicated
     *            by this argument.
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @param rbbiClass
     *            the class of the text, as defined in {@link RBBICategory}
     * @see MWUParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int runType, int intBegin, int intEnd, int rbbiClass) {
	handleUnknown(runType, intBegin, intEnd, rbbiClass);
	swapLists();
	parsingStream.createUnknown(runType, intBegin, intEnd, rbbiClass);
    }

    /**
     * handle the current input as if it is an unknown (i.e. not in the Dictionary).
     * 
     * @param runType
     *            The composition of the message is specific to the run mode of this object. The run mode is indicated
     *            by this argument.
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @param rbbiClass
     *            the class of the text, as defined in {@link RBBICategory}
     */
    private void handleUnknown(int runType, int intBegin, int intEnd, int rbbiClass) {
	// lemma is overwritten with the raw text; the same builder is shared with createStd and
	// createPunctuation.
	lemma.setLength(0);
	Utils.makeString(lemma, textIterator, intBegin, intEnd);
	bufferIterator.setText(lemma);
	if (DEBUG) {
	    debugPrint(Level.FINE, "\t\t\tUnknown (");
	    debugPrint(Level.FINE, lemma.toString());
	    debugPrint(Level.FINE, ")\n");
	}
	try {

	    /* check for MWU in unknown text */
	    match_created = false;
	    processLemmaForMWU(intBegin, intEnd, bufferIterator, null);

	    // Only a word-like token with no match is retried in lowercase, so processLemmaForMWU runs
	    // at most twice.
	    if (!match_created && (RBBICategory.isWordLike(rbbiClass))) {
		/* no match for a word-like token: retry with its lowercased form */
		lemma = (new StringBuilder(lemma.toString().toLowerCase()));
		bufferIterator.setText(lemma);
		processLemmaForMWU(intBegin, intEnd, bufferIterator, null);
	    }
	} catch (DLTException e) {
	    e.printStackTrace(); // should fail only on serious bugs
	}
    }

    /**
     * Called by the application that wants notification about a punctuation hit.
     * 
     * @param runType
     *            The composition of the message is specific to the run mode of this object. The run mode is indicated
     *            by this argument.
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @param rbbiClass
     *            punctuation class, as defined in {@link RBBICategory}
     * @see MWUParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int runType, int intBegin, int intEnd, int rbbiClass) {

	lemma.setLength(0);
	Utils.makeString(lemma, textIterator, intBegin, intEnd);
	bufferIterator.setText(lemma);
	if (DEBUG) {
	    debugPrint(Level.FINE, "\t\t\tPunctuation (");
	    debugPrint(Level.FINE, lemma.toString());
	    debugPrint(Level.FINE, ")\n");
	}
	try {
	    // Punctuation can be an element of a multi-word, so it takes part in matching as well.
	    processLemmaForMWU(intBegin, intEnd, bufferIterator, null);
	} catch (DLTException e) {
	    e.printStackTrace(); // should fail only on serious bugs
	}

	// Without this swap, matches continued by the punctuation would be lost before the next token.
	swapLists();
	parsingStream.createPunctuation(runType, intBegin, intEnd, rbbiClass);
    }

    /**
     * Called by the application that wants notification about the start of a group.
     * 
     * @param runType
     *            The composition of the message is specific to the run mode of this object. The run mode is indicated
     *            by this argument.
     * @param intBegin
     *            The beginning of the word relative to the beginning of the text
     * @param intEnd
     *            The end of the word relative to the beginning of the text
     * @return groupNum an index of the group. must not be the same as any other groupHead index.
     * @see MWUParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int runType, int intBegin, int intEnd) {
	int groupNum = parsingStream.startGroup(runType, intBegin, intEnd);
	return groupNum;
    }

    /**
     * Called by the application that wants notification about the end of a group.
     * 
     * @param groupHead
     *            an index of the group. must not be the same as any other groupHead index.
     * @see MWUParsingStream#closeGroup(int)
     */
    public void closeGroup(int groupHead) {
	parsingStream.closeGroup(groupHead);
    }

    /**
     * Fork the current path.
     * 
     * @see MWUParsingStream#fork()
     */
    public void fork() {
	// used for POS tagging; MWD doesn't know these
	parsingStream.fork();
    }

    /**
     * Add the current path to the current fork.
     * 
     * @see MWUParsingStream#addToFork()
     */
    public void addToFork() {
	// used for POS tagging; MWD doesn't know these
	parsingStream.addToFork();
    }

    /**
     * Merge all the downstream routes into the current route.
     * 
     * @see MWUParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int numRoutes) {
	// used for POS tagging; MWD doesn't know these
	parsingStream.mergeRoutes(numRoutes);
    }

    /**
     * debug print some string at a specific level
     * <p>
     * should be overwritten by the Debug-Version of this Class ({@link MWDecoratorDebug})
     * 
     * @param level
     *            the debug {@link Level}
     * @param text
     *            the text which will be printed
     * @see MWDecoratorDebug#debugPrint(Level, String)
     */
    void debugPrint(Level level, String text) {
    }

    /**
     * debug print a {@link MWUMatch} at a specific level
     * <p>
     * should be overwritten by the Debug-Version of this Class ({@link MWDecoratorDebug})
     * 
     * @param level
     *            the debug {@link Level}
     * @param text
     *            a text which will be printed
     * @param mwuMatch
     *            the {@link MWUMatch}
     * @see MWDecoratorDebug#debugPrint(Level, String, MWUMatch)
     */
    void debugPrint(Level level, String text, MWUMatch mwuMatch) {
    }

    /**
     * debug print a {@link MWUGloss} and a {@link MWElementGloss}
     * <p>
     * should be overwritten by the Debug-Version of this Class ({@link MWDecoratorDebug})
     * 
     * @param level
     *            the debug {@link Level}
     * @param text
     *            a text which will be printed
     * @param mwu
     *            the {@link MWUGloss}
     * @param mwe
     *            the {@link MWElementGloss}
     * @see MWDecoratorDebug#debugPrint(Level, String, MWUGloss, MWElementGloss)
     */
    void debugPrint(Level level, String text, MWUGloss mwu, MWElementGloss mwe) {
    }

    /**
     * An internal class holding information about a partial MWU match
     */
    class MWUMatch {
	/**
	 * {@link MWUGloss} of the MWU
	 */
	public MWUGloss mwu;

	/**
	 * begin offset
	 */
	int begin;

	/**
	 * end offset
	 */
	int end;

	/**
	 * {@link LinkedList} of {@link MWElementGloss} of membered MWE which we are waiting for to finish.
	 */
	public LinkedList elementsToBeMatched = new LinkedList();

	MWUMatch() {
	}

	/**
	 * @return whether the MWUMatch is finished
	 */
	public boolean done() {
	    return (elementsToBeMatched.isEmpty());
	}

	/**
	 * try whether a given MWE matches the MWE we expect next, by removing the first element of
	 * {@link #elementsToBeMatched} in case that it equals the given {@link MWElementGloss}.
	 * 
	 * @param mwe
	 *            {@link MWElementGloss} to test for
	 * @return whether the given {@link MWElementGloss} is equal to the next expected element, which then is
	 *         removed. If it was the last one, {@link #done()} marks the MWUMatch finished.
	 */
	public boolean match(MWElementGloss mwe) {
	    // getFirst throws on an empty list, so done() has to be checked before match is called
	    // again.
	    Object otherMWE = elementsToBeMatched.getFirst();
	    if (otherMWE.equals(mwe)) {
		elementsToBeMatched.remove(0);
		return true;
	    }
	    return false;
	}

	/**
	 * Constructor for an empty MWUMatch; the offset is ignored.
	 * 
	 * @param offset
	 *            ignored
	 */
	MWUMatch(int offset) {
	    super();
	}

	/**
	 * constructor for a MWUMatch to link to a specific {@link MWUGloss}
	 * 
	 * @param mwu
	 *            {@link MWUGloss} that provides the {@link MWElementGloss}'s, for which a match is expected
	 */
	MWUMatch(MWUGloss mwu) {
	    super();
	    // The first element starts the match, so only elements from index 1 onward are still
	    // expected.
	    for (int i = 1; i < mwu.element.length; i++) {
		elementsToBeMatched.add(mwu.element[i]);
	    }
	    this.mwu = mwu;
	}

	@Override
	public int hashCode() {
	    return mwu.hashCode();
	}

	@Override
	public boolean equals(Object otherMWU) {
	    // Equal both to another match and to its MWUGloss, which is not symmetric; hashCode is
	    // consistent with it because it also uses mwu.
	    if (otherMWU instanceof MWUGloss) {
		return mwu.equals(otherMWU);
	    }
	    if (otherMWU instanceof MWUMatch) {
		return mwu.equals(((MWUMatch) otherMWU).mwu);
	    }
	    return false;
	}

    }
}
