package com.ibm.dltj;

import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.SimpleParsingStream;

import java.text.CharacterIterator;

/**
 * The implementation of a language identifier session. A {@link Session} for a language identifier that has access to
 * the {@link UniLexAnalyzerC}.
 * 
 */
public class LangIDSession extends Session {
    /**
     * Trivial method to display the copyright statement
     * 
     * @return copyright text statement
     */
    static String getCopyright() {
	return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Constructor to create a specific {@link LangIDSession}. This initializes the {@link UniLexAnalyzer} to the
     * specific implementation really used, currently only a "c".
     * 
     * @exception DLTException
     *                if the {@link UniLexAnalyzer} could not be instantiated.
     */
    public LangIDSession() throws DLTException {
	super();
	// Every method that casts uan to UniLexAnalyzerC depends on this assignment.
	uan = new UniLexAnalyzerC("c");
    }

    /**
     * Open the session with the given {@link Dictionary}s, using processing mode 1 and all other options switched
     * off.
     * 
     * @param dictionarys
     *            an array with the {@link Dictionary}s to parse input text with
     * @exception DLTException
     *                if an error occurred
     * @see Dictionary
     * @see Session#open(Dictionary[], int, int, int, int)
     */
    public void open(Dictionary[] dictionarys) throws DLTException {
	// Processing mode 1 matches the mode identifyLanguage forces on every call.
	open(dictionarys, 1, 0, 0, 0);
    }

    /**
     * Does nothing for language identification.
     * 
     * @param dictionarys
     *            an array with the {@link Dictionary}s, ignored
     * @param processMode
     *            designating the process mode, ignored
     * @exception DLTException
     *                never thrown here
     */
    public void open(final Dictionary[] dictionarys, final int processMode) throws DLTException {
	/* empty for real language identification */
    }

    /**
     * Open the language identification session with the given {@link Dictionary}s; greedy multi-word collocation mode
     * is always switched on.
     * 
     * @param dictionarys
     *            an array with the {@link Dictionary}s to parse input text with or <code>null</code>.
     * @param processType
     *            designating the processing mode, see {@link UniLexAnalyzerC#setProcessingMode(int)}
     * @param stemType
     *            designating whether to use full-form processing or using a very simple stemming method
     * @param doDecomp
     *            designating whether we should be set to decompounding mode (indicated by !=0, or to non-decompounding
     *            mode) indicated by 0
     * @exception DLTException
     *                if an error occurred
     * @see Session#open(Dictionary[], int, int, int, int)
     */
    public void open(final Dictionary[] dictionarys, final int processType, final int stemType, final int doDecomp)
	    throws DLTException {
	// The last argument, 1, switches greedy multi-word collocation on, so callers of this overload
	// cannot turn it off.
	open(dictionarys, processType, stemType, doDecomp, 1);
    }

    /**
     * Language guessing always forces processing mode 1 and case-insensitive matching before each
     * run, so settings left by another caller never carry over; the method is synchronized because
     * all of these calls share the one analyzer in uan.
     */
    public synchronized LanguageGuess[] identifyLanguage(final CharacterIterator text) throws DLTException {
	uan.setProcessingMode(1);
	uan.setCaseStrictMode(false);
	// activate lowercasing
	uan.hints |= 2;
	reset();
	// A fresh SimpleParsingStream is made on every call, so tokens from one text never reach the
	// next call's stream.
	final SimpleParsingStream parsingStream = new SimpleParsingStream();
	uan.processText(text, parsingStream);
	// The cast holds because the constructor always installs a UniLexAnalyzerC; the guesses are
	// read from the analyzer once processText has returned.
	return ((UniLexAnalyzerC) uan).getClassificationResult();
    }

    /**
     * Same steps as identifyLanguage, but tokens go to the caller's stream, which is handed to the
     * analyzer as it is.
     */
    public synchronized LanguageGuess[] identifyLanguagePS(final CharacterIterator text,
	    final ParsingStream parsingStream) throws DLTException {
	uan.setProcessingMode(1);
	uan.setCaseStrictMode(false);
	// activate lowercasing
	uan.hints |= 2;
	reset();
	uan.processText(text, parsingStream);
	return ((UniLexAnalyzerC) uan).getClassificationResult();
    }

    /**
     * Not supported for language identification.
     * 
     * @param text
     *            the text, ignored
     * @return always <code>null</code>
     */
    public synchronized LPS processText(final CharacterIterator text) throws DLTException {
	/* as we have no dictionaries this is not implemented */
	return null;
    }

    /**
     * Delegates to the analyzer, which is shared by every call on this session.
     */
    public synchronized void reset() {
	((UniLexAnalyzerC) uan).reset();
    }

    public synchronized void unknownProcessing(final boolean doProcessing) {
	((UniLexAnalyzerC) uan).doUnknown(doProcessing);
    }

    public synchronized void setTieDelta(final int tieDelta) {
	((UniLexAnalyzerC) uan).setTieDelta(tieDelta);
    }

    public synchronized int getTieDelta() {
	return ((UniLexAnalyzerC) uan).getTieDelta();
    }

    public synchronized int getConfidenceThreshold(final String langID) {
	return ((UniLexAnalyzerC) uan).getConfidenceThreshold(langID);
    }

    /**
     * Returns whatever the analyzer reports for langID.
     */
    public synchronized int setConfidenceThreshold(final String langID, final int confThres) {
	return ((UniLexAnalyzerC) uan).setConfidenceThreshold(langID, confThres);
    }

    public synchronized int getNormFactor(final String langID) {
	return ((UniLexAnalyzerC) uan).getNormFactor(langID);
    }

    public synchronized int setNormFactor(final String langID, final int normN) {
	return ((UniLexAnalyzerC) uan).setNormFactor(langID, normN);
    }

}
