package com.ibm.dltj;

import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.ClassificationMWUParsingStreamImpl;
import com.ibm.dltj.parser.impl.DelayParsingStream;
import com.ibm.dltj.parser.impl.PreLemmatization;
import com.ibm.dltj.parser.impl.SimpleParsingStream;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

/**
 *  Use this class to analyze input texts.  It delegates the work to a
 *  {@link com.ibm.dltj.UniLexAnalyzer UniLexAnalyzer}.
 *  <p>
 *  To use an instance of this class, you should call the {@link #open} method;
 *  open takes parameters that control the modes of processing.  The 
 *  {@link #processText} method is used after an instance is opened.  When done,
 *  call {@link #close}.
 *  </p>
 *  @see com.ibm.dltj.Dictionary
 *  @see com.ibm.dltj.UniLexAnalyzer
 *  @see com.ibm.dltj.parser.ParsingStream
 *  @see LPS
 */

public class Session implements UniLexAnalyzerConstants {
    /**
     * Every public method delegates to this analyzer; the protected constructor leaves it null, so
     * a subclass must set it before use.
     */
    UniLexAnalyzer uan;
    public final static int DLTSESSION_LEX = 0;
    public final static int DLTSESSION_SPELL = 1;
    public int    sessionType = DLTSESSION_LEX;

    /**
     *  The default delay used by {@link #delayProcessedText(CharacterIterator, LemmaParsingStream)}.
     *  @see #delayProcessedText(CharacterIterator, LemmaParsingStream, int)
     *  @see #delayProcessedText(CharacterIterator, LemmaParsingStream)
     */
    public final static int Delay_sentence = 2;

    /**
     *  Delay value for paragraphs; presently the same as {@link #Delay_sentence}.
     *  @see #delayProcessedText(CharacterIterator, LemmaParsingStream, int)
     *  @see #delayProcessedText(CharacterIterator, LemmaParsingStream)
     */
    public final static int Delay_paragraph = Delay_sentence;

    public final static int PROCMODE_ALLCASE = 1;  // process words of both cases
    public final static int PROCMODE_LOWERCASE = 3;
    /**
     * This shares the value 3 with PROCMODE_LOWERCASE, so the analyzer cannot tell the two modes
     * apart.
     */
    public final static int PROCMODE_MW_PROCESSING = 3;
    public final static int PROCMODE_MW_BUILDING = 4;

    /**
     *  Multi-word boundary value for sentences.
     *  @see #processTextMW(CharacterIterator, ParsingStream, int, int)
     *  @see #processTextMW(CharacterIterator, ClassificationParsingStream, int, int)
     */
    public final static int MW_BOUNDARY_SENTENCE = 1;
    
    /**
     *  Multi-word boundary value for paragraphs.
     *  @see #processTextMW(CharacterIterator, ParsingStream, int, int)
     *  @see #processTextMW(CharacterIterator, ClassificationParsingStream, int, int)
     */
    public final static int MW_BOUNDARY_PARAGRAPH = 2;

    /**
     *  Multi-word boundary value for the end of the text.
     *
     * @see #processTextMW(CharacterIterator, ParsingStream, int, int)
     * @see #processTextMW(CharacterIterator, ClassificationParsingStream, int, int)
     */
    public final static int MW_BOUNDARY_END = 3;

    
    /** Indicates that multi-words should be extracted as they are met.
     *  @see #processTextMW(CharacterIterator, ParsingStream, int, int)
     *  @see #processTextMW(CharacterIterator, ClassificationParsingStream, int, int)
     */
    public final static int MW_STYLE_AS_MET = 1;
    
    /** Indicates that only the longest multi-words should be extracted.
     *  @see #processTextMW(CharacterIterator, ParsingStream, int, int)
     *  @see #processTextMW(CharacterIterator, ClassificationParsingStream, int, int)
     */
    public final static int MW_STYLE_LONGEST_ONLY = 2;

    /** Multi-word style value for logical order.
     *  @see #processTextMW(CharacterIterator, ParsingStream, int, int)
     *  @see #processTextMW(CharacterIterator, ClassificationParsingStream, int, int)
     */
    public final static int MW_STYLE_LOGICAL_ORDER = MW_STYLE_LONGEST_ONLY+1;

    /** Multi-word style value for the longest multi-word together with its tokens.
     * @see #processTextMW(CharacterIterator, ParsingStream, int, int)
     * @see #processTextMW(CharacterIterator, ClassificationParsingStream, int, int) 
     */
    public final static int MW_STYLE_LONGEST_MW_AND_TOKENS = 4;
    

    protected Session()
    {
    }

    /**
     *  Construct a new session based on the dictionary with the given name.
     *  @see Session#Session(Locale)
     */
    public Session(String dictName)
	throws DLTException
    {
        uan = UniLexAnalyzer.getUniLexAnalyzer(dictName);
    }

    /**  
     *  Construct a new session for the given locale.
     *  @see Session#Session(String)
     */
    public Session(Locale locale)
	throws DLTException
    {
        uan = UniLexAnalyzer.getUniLexAnalyzer(locale);
    }

    public void setBreakIteratorByLocaleString(String locale) throws DLTException
    {
        uan.setBreakIteratorByLocaleString(locale);
    }

    public void setBreakIteratorByFilename(String filename) throws DLTException
    {
        if (filename == null || filename.length() == 0) {
            throw new DLTException(Messages.getString("invalid.parameter"));
        }
        uan.setBreakIteratorByFilename(filename);
    }

    public void setProcessingMode(int mode) {
        uan.setProcessingMode(mode);
    }

    /** Turns case strict mode on or off.
    @param caseStrict True turns on case strict mode, false turns it off.
    */
    public void setCaseStrictMode(boolean caseStrict) {
        uan.setCaseStrictMode(caseStrict);
    }
    /** Sets the guessing mode.
    @see #setProcessingMode(int)
    */
    public void setGuessingMode(int valmode)
    {
        uan.setGuessingMode(valmode);
    }

    public void setTransliteratorRuleByFilename(String filename)
    {
        uan.setTransliteratorRuleByFilename(filename);
    }

    public void setDictionaries(Dictionary dps[], 
                                Dictionary dbs[], 
                                Dictionary dss[])
    throws DLTException {
        uan.setDictionaries(dps, dbs, dss);
    }

    public void setDictionaries(Dictionary dps[], 
                                Dictionary dbs[], 
                                Dictionary dss[], 
                                Dictionary dcs[])
    throws DLTException {
        uan.setDictionaries(dps, dbs, dss, dcs);
    }

    /** 
     *  Invokes {@link #open(Dictionary[], int, int, int, int)} with an anticipation of one,
     *  annotation off and a lexical session type.
     *  @param dryDicts Dictionaries
     *  @param preMode The mode.
     *  @see #open(Dictionary[], int, int, int)
     */
    public void open(Dictionary dryDicts[],
                     int preMode)
    throws DLTException
    {
        // The defaults are an anticipation of 1, annotation off and DLTSESSION_LEX.
        open(dryDicts, preMode, 1, 0, 0);
    }

    /**
     *  Opens the session with the given dictionaries as a lexical session.
     *  @param dryDicts Dictionaries
     *  @param preMode Preprocessing to prepare the input for the morphological
     *      analysis.
     *  @param anticipation The amount of <em>look ahead</em> analysis to do
     *      before emitting results.
     *  @param annotate 0 turns off annotation behaviour.
     *  @see #open(Dictionary[], int, int, int, int)
     */
    public void open(Dictionary dryDicts[],
                     int preMode,
                     int anticipation,
                     int annotate) 
    throws DLTException
    {
        open(dryDicts, preMode, anticipation, annotate, 0);
    }

    /**   
     *  Opens the session with the given dictionaries.  This is the interface that
     *  the other dictionary based <code>open</code> methods use.
     *  @param dryDicts Dictionaries
     *  @param preMode Preprocessing to prepare the input for the morphological
     *      analysis.
     *  @param anticipation The amount of <em>look ahead</em> analysis to do
     *      before emitting results.
     *  @param annotate 0 turns off annotation behaviour.
     *  @param type The session type, {@link #DLTSESSION_LEX} or {@link #DLTSESSION_SPELL}.
     *  @see #open(Dictionary[], int, int, int)
     */
    public synchronized void open(Dictionary dryDicts[],
                     int preMode,
                     int anticipation,
                     int annotate,
                     int type)
	throws DLTException
    {
        // The session type and the back reference are set before the analyzer opens, so the
        // analyzer can read them from this session while opening.
        this.sessionType = type;
        uan.parentSession = this;
        uan.open(dryDicts, preMode, anticipation, annotate);
    }

    /**   
     *  Opens the session with default dictionaries as a lexical session.
     *  @param preMode Preprocessing to prepare the input for the morphological
     *      analysis.
     *  @param anticipation The amount of <em>look ahead</em> analysis to do
     *      before emitting results.
     *  @param annotate 0 turns off annotation behaviour.
     *  @see #open(Dictionary[], int, int, int)
     */
    public void open(int preMode,
                     int anticipation,
                     int annotate)
	throws DLTException
    {
        // This overload is not synchronized, unlike the dictionary-based open.
        this.sessionType = DLTSESSION_LEX;
        uan.parentSession = this;
        uan.open(preMode, anticipation, annotate);
    }

    public synchronized LPS processText(final String text)
    throws DLTException {
        return processText(new StringCharacterIterator(text));
    } 

    public synchronized LPS processText(CharacterIterator iter)
    throws DLTException {
        SimpleParsingStream lastStream = new SimpleParsingStream();
        
        uan.processText(iter, lastStream);

        // The first element of the stream is skipped and the result starts at its successor.
        return new LPS(lastStream.getFirst().next);
    }

    public synchronized void processText(CharacterIterator text, 
					 ParsingStream stream) throws DLTException {
        uan.processText(text, stream);
    }

    public synchronized void delayProcessedText(CharacterIterator text, LemmaParsingStream stream, int delay) throws DLTException {
        // Results reach the caller's stream only through the delaying wrapper, which is also given
        // the text.
        DelayParsingStream delayer = new DelayParsingStream(stream, delay, text);
        uan.processText(text, delayer);
    }
  
    public synchronized void delayProcessedText(CharacterIterator text, LemmaParsingStream stream) 
      throws DLTException {
        delayProcessedText(text, stream, Delay_sentence);
    }

    public synchronized void processText(CharacterIterator text, LemmaParsingStream stream) 
	throws DLTException 
    {
      // Lemma output goes through a wrapper; the analyzer never writes to the caller's stream
      // directly.
      PreLemmatization pl = new PreLemmatization(stream, text);
      uan.processText(text, pl);
    }

    public synchronized void processText(CharacterIterator text, ClassificationParsingStream stream) 
	throws DLTException 
    {
      ClassificationMWUParsingStreamImpl wlp = new ClassificationMWUParsingStreamImpl(uan, stream);

      uan.processText(text, wlp);
    }

  /**
   * Process multi-word units.
   * @param text
   * @param stream 
   * @throws com.ibm.dltj.DLTException 
   */
    public synchronized void processTextMW(CharacterIterator text, ParsingStream stream) 
	throws DLTException
    {
      uan.processTextMW(text, stream);
    }

  /**
   * Process multi-word units.
   * @param text
   * @param stream 
   * @throws com.ibm.dltj.DLTException 
   */
    public synchronized void processTextMW(CharacterIterator text, ClassificationParsingStream stream) 
	throws DLTException
    {
      uan.processTextMW(text, stream);
    }

  /**
   * Process MWUs with flags
   * @param text
   * @param stream 
   * @param mwBoundary one of the MW_BOUNDARY_ values.
   * @param matchStyle one of the MW_STYLE_ values.
   * @throws com.ibm.dltj.DLTException 
   */

    public synchronized void processTextMW(CharacterIterator text, ParsingStream stream, 
					   int mwBoundary, int matchStyle) throws DLTException
    {
      uan.processTextMW(text, stream, mwBoundary, matchStyle);
    }

  /**
   * Process MWUs with flags
   * @param text
   * @param stream 
   * @param mwBoundary one of the MW_BOUNDARY_ values.
   * @param matchStyle one of the MW_STYLE_ values.
   * @throws com.ibm.dltj.DLTException 
   */

    public synchronized void processTextMW(CharacterIterator text, ClassificationParsingStream stream, 
					   int mwBoundary, int matchStyle) throws DLTException
    {
      uan.processTextMW(text, stream, mwBoundary, matchStyle);
    }  
  
    
    public synchronized void close() 
    {
       try { 
            uan.close();
       }
       catch (DLTException e) {
            // DLTException is checked, so it is rethrown as an Error to keep close() free of a
            // throws clause; only the message is kept, not the cause.
            throw new Error(e.getMessage());
       }
    }

    public void dispose() {}

    public boolean valid() {
        return true;
    }

  public synchronized void processTextBuffered(char inBuf[], int startPos, 
					       int len,  ParsingStream stream) throws DLTException
  {
    // The whole array is turned into a string, and the iterator is limited to startPos through
    // startPos+len, starting at startPos, so indices stay relative to inBuf.
    StringCharacterIterator text = new StringCharacterIterator(new String(inBuf), startPos, startPos + len, startPos);

    uan.processText(text, stream);
  }

    /**
    * Gets this session's case handling method.
    * @see #setCaseHandlingMethod(int)
    */
    public int getCaseHandlingMethod() {
        return uan.getCaseHandlingMethod();
    }

    /**
    * Sets the matching method for the case sensitive processing.
    */
    public void setCaseHandlingMethod(final int caseHandlingFlags) {
        uan.setCaseHandlingMethod(caseHandlingFlags);
    }

}
