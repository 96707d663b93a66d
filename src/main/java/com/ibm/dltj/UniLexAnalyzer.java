package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.MWUParser;
import com.ibm.dltj.fst.NTAParser;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ClassificationMWUParsingStream;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.impl.ClassificationMWUParsingStreamImpl;
import com.ibm.dltj.util.CharacterFilterSpecification;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The class <code>UniLexAnalyzer</code> contains the common processing methods for the various
 * analyzers that handle different locale families of text.
 * 
 * To use the library, do the following:
 * <ol>
 * <li>Create a UniLexAnalyzer - static UniLexAnalyzer getUniLexAnalyzer( Locale )
 * <li>Create a ParsingStream
 * <li>Optionally, set the break rules.
 * <li>Open the analyzer (Here the dictionaries and other resources are loaded) - void
 * open( Dictionary[] )..
 * <li>Set the text - processText( new StringCharacterIterator( sb.toString() ), ps);
 * <li>Process the Tokens: - various ParsingStream methods, as appropriate.
 * </ol>
 * 
 */
public abstract class UniLexAnalyzer
    implements UniLexAnalyzerConstants, CharacterFilterSpecification {

    /** Locale for the analyzer, from which it all derives. */
    protected String localeStr = null;

    /** The locale to be used with break rules. */
    protected String brkLocaleStr = null;

    /**
     * Whether we are inside a sentence; used to decide whether a sentence break is to be marked.
     */
    protected boolean inSentence;

    /**
     * Is this the first word in the sentence? Affects case promotion. This value is reset for
     * every new sentence.
     */
    protected boolean isFirstWord = true; // the first word of sentence

    /* Object holding together all morphosyntax stuff---dictionaries, tonkenizer, matches... */
    UniMorphoSyntax morphoSyntax = null;

    /**
     * Which mode of case promotion to use.
     */
    int caseExpandFirstWord = 268700161;

    /**
     * Which mode of case promotion to use.
     */
    int caseExpandOtherWord = 268698113;

    /**
     * The characterIterator containing the text. The methods WILL change the position of this
     * variable.
     */
    CharacterIterator characterIterator = null;

    /** used to get user options */
    public Session parentSession = null;

    /**
     * Set per call by doTextProcessing, possibly wrapped in NTA or multi-word parsers; the insert
     * and mark helpers use it without a null check.
     */
    ParsingStream m_pLPS;

    /**
     * Hint flags given to open(); checked for decomposition and hyphen handling.
     */
    int hints;
    int flagSpec;

    /** Threshold for words longer than this, won't try to decompose them. */
    public static final int OOV_SHORTWORD_THRESHOLD = 5;

    /** flag for decomposition in German style */
    public static final int DECOMP_LIKE_GERMAN = (1 << 0);

    /** decompFlags denote the language style applied to decomposition: German, Korean,
     * Finnish,... */
    protected int decompFlags;

    /** group number returned when starting a decomposition group. */
    private int decompGroupN;

    /**
     * Rule file to be used with transliterator.
     */
    protected String transliteratorRuleFile = null;

    /** Spell check locales used for word breaking */
    private static final String SPELL_CHECK_LOCALE = "clitics";
    /**
     * Chosen for spell-check sessions when hint bit 2 is clear.
     */
    private static final String SPELL_CHECK_HYPHEN_LOCALE = "clitics_hyphen";

    /*===============================================================*\
     |   Public Methods                                                |
     \*===============================================================*/

    /**
     * Returns a clone of the source text, or null if none has been set.
     */
    public CharacterIterator getSourceText() {
        // A clone, so a caller moving it cannot shift the analyzer's own position.
        return characterIterator != null ? (CharacterIterator)characterIterator.clone() : null;
    }

    /**
     * Convenience to have the version available even without javadoc.
     * 
     * @return Copyright string.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    /**
     * Get the ParsingStream
     */
    public ParsingStream getParsingStream() {
        return m_pLPS;
    }

    /**
     * Flags are ORed in, so they only accumulate; this method cannot clear one.
     */
    public void setDecompFlag(int newFlags) {
        decompFlags |= newFlags;
    }

    /*===============================================================*\
     |   Package Private Methods                                       |
     \*===============================================================*/

    /**
     * Constructor for the UniLexAnalyzer. This is protected so that we don't directly instantiate
     * any, but rather, use the getUniLexAnalyzer factory method.
     * 
     * The constructor also turns on case strict mode. This sort of case handling can be
     * overridden by the call.
     */
    protected UniLexAnalyzer(String locale) {
        // Break rules use the same locale as the analyzer.
        this(locale, locale);
    }

    protected UniLexAnalyzer(String locale, String brkLocale) {
        // morphoSyntax must exist before setCaseStrictMode, which writes into it. That call runs
        // any subclass override of getDefaultCaseHandling before the subclass constructor body.
        morphoSyntax = UniMorphoSyntax.getMorphoSyntax(locale, brkLocale);
        this.localeStr = locale;
        this.brkLocaleStr = brkLocale;
        setCaseStrictMode(true);
    }

    /*===============================================================*\
     |   "Open" Methods                                               |
     \*===============================================================*/

    /**
     * Set the break rules by locale string.
     * 
     * @param locale Locale of the break rules to use.
     */
    public void setBreakIteratorByLocaleString(String locale) throws DLTException {
        // Second argument 0 names a locale here; setBreakIteratorByFilename passes 1 for a file
        // name.
        morphoSyntax.setBreakRules(BreakIteratorManager.constructBreakIterator(locale, 0));
    }

    /**
     * Set the break rules from a dictionary instance.
     * 
     * @param breakrules Break rules to use.
     */
    public void setBreakIteratorByInstance(Object breakrules) throws DLTException {
        // A non-Dictionary argument fails with ClassCastException.
        morphoSyntax.setBreakRules((Dictionary)breakrules);
    }

    /**
     * Set the break rules from a file.
     * 
     * @param breakrules File name of the break rules to use.
     */
    public void setBreakIteratorByFilename(String breakrules) throws DLTException {
        morphoSyntax.setBreakRules(BreakIteratorManager.constructBreakIterator(breakrules, 1));
    }

    /**
     * Set the processing modes such as all lower case or bilingual lookup.
     * 
     * @param processingMode Processing mode.
     */
    public void setProcessingMode(int processingMode) {
        morphoSyntax.setProcessingMode(processingMode);
    }

    /**
     * @param b true to use the default case handling, false for the non-strict method
     */
    public void setCaseStrictMode(boolean b) {
        // The non-strict value equals the case-handling default UniDictionaryManager starts with.
        morphoSyntax.setCaseHandlingMethod(b ? getDefaultCaseHandling() : 387389207);
    }

    /**
     * Returns the default case handling the analyzer is using when in non-explicit case handling
     * modes. This can be overridden in the individual analyzers.
     */
    public int getDefaultCaseHandling() {
        // Subclasses override this to change what strict mode means for their locale.
        return 67372551;
    }

    /**
     * Set the guessing mode for how tokens that don't match in the dictionaries should be handled.
     * 
     * @param guessingMode Mode of guessing to be used defined in LingResourceConstants.
     */
    public void setGuessingMode(int guessingMode) {
        morphoSyntax.setGuessingMode(guessingMode);
    }

    /**
     * @param ruleFile The transliteratorRuleFile to set.
     */
    public void setTransliteratorRuleByFilename(String ruleFile) {
        this.transliteratorRuleFile = ruleFile;
    }

    public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oovAddition,
                                Dictionary[] mwuAddition) throws DLTException {
        morphoSyntax.setDictionaries(dictionaries, oovAddition, mwuAddition);
    }

    public void setDictionaries(Dictionary[] dictionaries, Dictionary[] oovAddition,
                                Dictionary[] tcr_dictionaries, Dictionary[] mwuAddition)
        throws DLTException {
        morphoSyntax.setDictionaries(dictionaries, oovAddition, tcr_dictionaries, mwuAddition);
    }

    /**
     * Open the analyzer for processing. This opens the analyzer with the text representing the
     * rules for the character iterator set previously.
     * 
     * @param dictionaries linguistic dictionaries
     * 
     * @throws DLTException
     */
    public void open(Dictionary[] dictionaries) throws DLTException {
        // Defaults: mode 0, hints 1, flagSpec 0. Hint bits 2 and 4 are clear, so spell-check
        // sessions use the hyphen locale, and decomposition grouping depends on decompFlags alone.
        open(dictionaries, 0, 1, 0);
    }

    /**
     * Open the analyzer for processing. This opens the analyzer with the text representing the
     * rules for the character iterator set previously.
     * 
     * @param dictionaries linguistic dictionaries
     * @param mode processing mode flag in UniLexAnalyzerConstants
     * @throws DLTException
     */
    public void open(Dictionary[] dictionaries, int mode) throws DLTException {
        open(dictionaries, mode, 1, 0);
    }

    /**
     * Return the brkLocale, which for most cases will be the locale of the analyzer. In some cases,
     * this may not match, for example, for SpellChecker, where a spell check locale is chosen
     * depending on the hints.
     * 
     * @return locale string that we're using for the character iterator.
     * @throws DLTException
     */
    String getBreakRulesLocale() throws DLTException {

        // If processing as spellcheck,
        if (parentSession != null && parentSession instanceof SpellCheckerSession)
            // Check if we're handling hyphens and return appropriate locale string
            return ((hints & 2) == 0)
                            ? SPELL_CHECK_HYPHEN_LOCALE
                            : SPELL_CHECK_LOCALE;

        // In the default case, just return the brkLocaleStr that was provided
        return brkLocaleStr;
    }

    /**
     * Open the analyzer for processing. This opens the analyzer with the text representing the
     * rules for the character iterator set previously.
     * 
     * @param dictionaries linguistic dictionaries.
     * @param mode processing mode flag in UniLexAnalyzerConstants.
     * @param hints Hint flags, kept for later processing.
     * @param flagSpec FlagSpecification, used to tell the analyzer that there is extra metadata
     * @throws DLTException
     */
    public void open(Dictionary[] dictionaries, int mode, int hints, int flagSpec)
        throws DLTException {
        // Stored before morphoSyntax.open, which receives this analyzer, so hints and flagSpec
        // already hold the new values during open.
        this.hints = hints;
        this.flagSpec = flagSpec;
        morphoSyntax.open(dictionaries, mode, this);
    }

    /**
     * Open the analyzer for processing. This opens the analyzer with the text representing the
     * rules for the character iterator set previously.
     *
     * @param mode processing mode flag in UniLexAnalyzerConstants.
     * @param hints Hint flags, kept for later processing.
     * @param flagSpec FlagSpecification, used to tell the analyzer that there is extra metadata
     * @throws DLTException
     */
    public void open(int mode, int hints, int flagSpec) throws DLTException {
        this.hints = hints;
        this.flagSpec = flagSpec;
        morphoSyntax.open(mode, this);
    }

    /**
     * getEquivalentCharacters
     * 
     * @param chr Character(character) to search for alternatives.
     * @return String containing possible translations of this character.
     */
    public String getEquivalentCharacters(int chr) {
        // Null means no equivalent characters; subclasses may override.
        return null;
    }

    /**
     * Close all the analyzer and dependent resources.
     * 
     */
    public void close() throws DLTException {
        // hints, flagSpec and decompFlags survive close and stay in effect until the next open or
        // setDecompFlag.
        morphoSyntax.close();
        transliteratorRuleFile = null;
    }

    final int getCasePromotion() {
        // The first word of a sentence gets its own case promotion, so lookups depend on sentence
        // position.
        return isFirstWord ? caseExpandFirstWord : caseExpandOtherWord;
    }

    /*===============================================================*\
     |   Dictionary Lookup methods                                    |
     |   Helper methods used by FSA                                   |
     \*===============================================================*/

    /**
     * Look up the text of the analyzer's characterIterator in the dictionaries.
     * 
     * @param DLP A DictLookupPos object used to store the state of the finite state automaton used
     *        to lookup the word.
     * @return TRUE if there was a final state for this automaton.
     */
    final boolean dictLookup(DictLookupPos DLP) {
        // Uses the field set by doTextProcessing; before any text has been processed it is null.
        return morphoSyntax.dictLookup(characterIterator, DLP, getCasePromotion());
    }

    /**
     * Lookup a word using the dictionaries to find some sort of final state. This is the main
     * dictionary lookup engine.
     * 
     * @param DLP A DictLookupPos object used to store the state of the lookup.
     * @param characterIterator A CharacterIterator object that has the characters to be searched
     *        in the dictionaries.
     * @return TRUE if there was a final state.
     */
    final boolean dictLookup(DictLookupPos DLP, CharacterIterator characterIterator) {
        return morphoSyntax.dictLookup(characterIterator, DLP, getCasePromotion());
    }

    /**
     * Lookup a word using the dictionaries.
     * 
     * @param characterIterator A CharacterIterator object that has the characters to be searched in
     *        the dictionaries.
     * @param flags lookup flags.
     * @return the glosses found.
     */
    final GlossCollection dictLookupWord(CharacterIterator characterIterator, int flags) {
        return morphoSyntax.dictLookupWord(characterIterator, flags, getCasePromotion());
    }

    Object oovdictLookup(CharacterIterator characterIterator, int start, int end) {
        return morphoSyntax.oov_dictLookup(characterIterator, start, end);
    }

    /*===============================================================*\
     |    Parse tree building routines.                                |
     |    Information is sent to LPS parsing stream.                   |
     |              |
     \*===============================================================*/

    /**
     * Mark end of sentence if we are in a sentence.
     * 
     * @param position - where the sentence finished.
     */
    protected final void markSentence(final int position, int sno) {
        // Guarded by inSentence, so repeated calls at one boundary emit a single sentence
        // breakpoint.
        if (inSentence) {
            m_pLPS.createBreakpoint(sno, position, 2);
            inSentence = false;
            isFirstWord = true;
        }
    }

    /**
     * Mark end of a paragraph. The current sentence, if any, is marked first.
     * 
     * @param position - the position where paragraph finished.
     */
    protected final void markParagraph(final int position) {
        // Mark as sentence, then as paragraph.
        markSentence(position, 65535);
        // The paragraph breakpoint is always emitted, even with no open sentence, and it follows
        // the sentence breakpoint at the same position.
        m_pLPS.createBreakpoint(65535, position, 1);
        isFirstWord = true;
    }

    /**
     * Snag a string out from a characterIterator, given a position.
     * 
     * @param start Starting position to get.
     * @param end Ending position to get to.
     * @return String - the part of the text between start and end.
     */
    String text(int start, int end) {
        // Capacity is at least 1, so an empty or reversed range, for example start 5 and end 3,
        // yields "" instead of a negative capacity.
        StringBuffer result = new StringBuffer(Math.max(end - start, 1));
        int currentIndex = characterIterator.getIndex();

        // CharacterIterator.setIndex throws IllegalArgumentException for a position outside the
        // text range.
        characterIterator.setIndex(start);

        for (int i = start; i < end; i++) {
            result.append(characterIterator.current());
            characterIterator.next();
        }
        characterIterator.setIndex(currentIndex); // so that we get the same conditions as on entry
        return result.toString();
    }

    /**
     * Inserts Parsed elements---any parsed words, but not punct, which are done separately.
     * 
     * @param tokenStart Offset of start of the token within the original text.
     * @param tokenEnd Offset of end of the token within the original text.
     */
    protected void insertParsedGloss(int tokenStart, int tokenEnd, GlossCollection glosses) {
        // Opening the sentence here lets the next markSentence emit a break.
        inSentence = true;
        m_pLPS.createStd(65535, tokenStart, tokenEnd, glosses);
        isFirstWord = false;
    }

    /**
     * Inserts the token and breaks described by the class flags of a token class gloss.
     */
    protected void insertTokenClassGloss(int start, int end, TokenClassGloss classGloss) {
        // Flags are tested in a fixed order: token, punctuation, unknowns, then sentence and
        // paragraph breaks. Breaks therefore land after the token they end, and several flags may
        // fire for one gloss.
        if (classGloss.is(4)) {
            insertParsedGloss(start, end, classGloss.getPostGloss());
        }
        if (classGloss.is(64)) {
            insertPunctuation(start, end, 65535, classGloss.getBestClass());
        }

        if (classGloss.is(128)) {
            insertUnknown(start, end, classGloss.getBestClass());
        }
        if (classGloss.is(256)) {
            insertUnknownWord(start, end, classGloss.getBestClass());
        }
        if (classGloss.is(16)) {
            markSentence(end, 65535);
        }
        if (classGloss.is(32)) {
            markParagraph(end);
        }
    }

    /**
     * General insertion of glosses.
     * 
     * @param tokenStart Offset of start of the token within the original text.
     */
    protected void insertGlosses(int tokenStart) {
        // The token ends at the furthest index reached by the current matches.
        insertParsedGloss(tokenStart, morphoSyntax.matches.getMaxIndex(), collectGlosses());
    }

    /**
     * Collects the best glosses of the matches into one GlossCollection.
     * 
     * @return the filled GlossCollection
     */
    protected GlossCollection collectGlosses() {
        // remember that matches keep ALL glosses for a given lexeme.
        return morphoSyntax.matches.collectMaxGlosses(morphoSyntax.cmPolicy == 1);
    }

    /**
     * Insert punctuation into the LPS stream with the default part of speech.
     * 
     * @param start The position of the start of the punct within the original text gloss collection.
     * @param end The position of the end of the punct within the original text gloss collection.
     * @param sno The sentence being described - see StdParsingStream (SNP_PARA, SNP_ALL)
     */
    protected void insertPunctuation(int start, int end, int sno) {
        // Part of speech 1 is the default for punctuation.
        m_pLPS.createPunctuation(sno, start, end, 1);
    }

    /**
     * Insert punctuation into the LPS stream. Marks the partOfSpeech.
     * 
     * @param start The position of the start of the punctuation within original text.
     * @param end The position of the end of the punctuation within original text.
     * @param sno The sentence being described - see StdParsingStream (SNP_PARA, SNP_ALL)
     * @param partOfSpeech The part of speech describing the punctuation.
     */
    protected void insertPunctuation(int start, int end, int sno, int partOfSpeech) {
        m_pLPS.createPunctuation(sno, start, end, partOfSpeech);
    }

    public boolean isFirstWordOfSentence() {
        return isFirstWord;
    }

    protected void insertUnknown(int start, int end, int unknownCode) {
        // Unlike insertUnknownWord, this leaves inSentence alone, so an unknown token by itself
        // does not open a sentence.
        m_pLPS.createUnknown(65535, start, end, unknownCode);
        isFirstWord = false;
    }

    protected void insertUnknownWord(int start, int end, int unknownCode) {
        m_pLPS.createUnknown(65535, start, end, unknownCode);
        inSentence = true;
        isFirstWord = false;
    }

    /**
     * insertDecomp - inserts a compound element or compound intermediate element as a parsed
     * gloss.
     */
    protected void insertDecompElement(int start, int end, GlossCollection glossCollector) {
        insertParsedGloss(start, end, glossCollector);
    }

    /**
     * Create a new fork in the ParsingStream.
     */
    protected void fork() {
        m_pLPS.fork();
    }

    /**
     * Add the current element to the fork in ParsingStream.
     */
    protected void addToFork() {
        m_pLPS.addToFork();
    }

    /**
     * Start the deco Grouping. Decision is taken based on flags (user intent) and internal status.
     * It can be overridden in subclasses.
     * 
     */
    protected void startDecompGroup(int start, int end) {
        // A group is opened only for German-style decomposition or when hint bit 4 is set.
        // closeDecompGroup tests the same condition.
        if ((DECOMP_LIKE_GERMAN & decompFlags) != 0 || (4 & hints) != 0) {
            decompGroupN = m_pLPS.startGroup(start, end, 1);
        }
    }

    /**
     * Check and close the deco Grouping.
     * 
     * @param decoRouteCount number of decomposition routes. No merge for single route.
     * 
     */
    protected void closeDecompGroup(int decoRouteCount) {
        // Routes are merged before the group closes; a single route needs no merge.
        if (decoRouteCount > 1) {
            m_pLPS.mergeRoutes(decoRouteCount);
        }
        // Same condition as startDecompGroup, so only a group that was opened gets closed, using
        // its stored number.
        if ((DECOMP_LIKE_GERMAN & decompFlags) != 0 || (4 & hints) != 0) {
            m_pLPS.closeGroup(decompGroupN);

        }
    }

    /** The main analysis method, defined in the various language-dependent subclasses */
    abstract ParsingStream doProcessText(CharacterIterator characterIterator) throws DLTException;

    /**
     * Provide an instance of a specialized subclass of an analyzer.
     * 
     * @param lat Locale defining the scheme of analysis to be done, particularly which class to use.
     * @return An instance of the subclass of UniLexAnalyzer that can do what the locale describes.
     */
    public static UniLexAnalyzer getUniLexAnalyzer(Locale lat) throws DLTException {
        // Locale.toString gives forms like "pt_BR", which the string overload matches by prefix.
        return getUniLexAnalyzer(lat.toString());
    }

    /**
     * Provide an instance of a specialized subclass of an analyzer.
     * 
     * @param localeStr Locale string defining the scheme of analysis to be done, particularly which
     *        class to use.
     * @return An instance of the subclass of UniLexAnalyzer that can do what the localeStr
     *         describes.
     */
    public static UniLexAnalyzer getUniLexAnalyzer(String localeStr) throws DLTException {
        // Lower-cased so "PT_BR" and "pt_br" choose the same class. Order matters. "de" variants
        // containing "prereform" fall through to the default. For "pt_br", "br" sits at index 3 (>
        // 0), so it picks the Brazilian class. Plain "pt" gets the default.
        String locLang = localeStr.toLowerCase();
        if (locLang.startsWith("en")) {
            return new UniLexAnalyzerEn(localeStr);
        } else if (locLang.startsWith("zh")) {
            return new UniLexAnalyzerZh(localeStr);
        }
        else if (locLang.startsWith("ja")) {
            return new UniLexAnalyzerJa(localeStr);
        }
        else if (locLang.startsWith("fi")) {
            return new UniLexAnalyzerFi(localeStr);
        }
        else if (locLang.startsWith("ar")) {
            return new UniLexAnalyzerAr(localeStr);
        }
        else if (locLang.startsWith("de") && (locLang.indexOf("prereform") < 0)) {
            return new UniLexAnalyzerDeReform(localeStr);
        }
        else if (locLang.startsWith("fr")) {
            return new UniLexAnalyzerFr(localeStr);
        }
        else if (locLang.startsWith("pt") && (locLang.indexOf("br") > 0)) {
            return new UniLexAnalyzerBrPort(localeStr);
        }
        else
        return new UniLexAnalyzerEu(localeStr);
    }

    /**
     * Take CharacterIterator and process text. This method adds the named token and multi-word
     * processing that the dictionaries and the parsing stream support.
     * 
     * @param characterIterator The actual text.
     * @param parsingStream The parsing stream to configure.
     * @throws DLTException
     */
    public ParsingStream processTextMW(CharacterIterator characterIterator,
                                       ParsingStream parsingStream) throws DLTException {
        // Tested on the caller's stream, before the NTA parser (which takes multi-word units
        // whatever it wraps) wraps it.
        boolean takesMWUs = parsingStream instanceof MWUParsingStream;
        if (morphoSyntax.nta_dictionaries.length > 0) {
            parsingStream =
                new NTAParser(morphoSyntax.nta_dictionaries, parsingStream, hints, false);
        }
        // Check if we can match new style multi-word dictionaries.
        if (takesMWUs) {
            ArrayList mw_fsas = new ArrayList();
            // Only MWU-capable new-style dictionaries contribute FSAs; if none do, no MWUParser is
            // added.
            for (int i = 0; i < morphoSyntax.mw_dictionaries_new.length; i++)
                if (morphoSyntax.mw_dictionaries_new[i].isMWUDictionary())
                    mw_fsas.add(morphoSyntax.mw_dictionaries_new[i].getMwuFsa());
            if (mw_fsas.size() != 0) {
                parsingStream = new MWUParser(mw_fsas, (MWUParsingStream)parsingStream, localeStr);
            }
            // Old-style multi-word handling wraps outermost and, like MWUParser, applies only
            // inside this MWUParsingStream branch.
            if (morphoSyntax.mw_dictionaries_old != null
                && morphoSyntax.mw_dictionaries_old.length > 0) {
                parsingStream = new MWDecorator(morphoSyntax.mw_dictionaries_old, parsingStream);
            }
        }
        return doTextProcessing(characterIterator, parsingStream);
    }

    /**
     * Take CharacterIterator and process text into a classification parsing stream.
     * 
     * @param characterIterator The actual text.
     * @param parsingStream The parsing stream to configure.
     * @throws DLTException
     */
    public ParsingStream processTextMW(CharacterIterator characterIterator,
                                       ClassificationParsingStream parsingStream)
        throws DLTException {
        // The multi-word path is taken only if the caller's stream itself supports multi-word
        // units; otherwise only named-token handling applies.
        ClassificationMWUParsingStreamImpl classificationStream =
            new ClassificationMWUParsingStreamImpl(this, parsingStream);
        if (parsingStream instanceof ClassificationMWUParsingStream) {
            return processTextMW(characterIterator, classificationStream);
        } else {
            return processText(characterIterator, classificationStream);
        }
    }

    /**
     * Take CharacterIterator and process text, using the given span flag and multi-word output
     * style.
     * 
     * @param characterIterator The actual text.
     * @param parsingStream The parsing stream to configure.
     * @param spanningFlag The span flag for the named token and multi-word parsers.
     * @param mwOutputStyle The multi-word output style.
     */
    public ParsingStream processTextMW(CharacterIterator characterIterator,
                                       ParsingStream parsingStream, int spanningFlag, int mwOutputStyle)
        throws DLTException {
        boolean takesMWUs = parsingStream instanceof MWUParsingStream;
        if (morphoSyntax.nta_dictionaries.length > 0) {
            // Output style 2 is passed to the NTA parser as a boolean; any other style passes
            // false.
            parsingStream = new NTAParser(morphoSyntax.nta_dictionaries,
                                          parsingStream,
                                          hints, mwOutputStyle == 2);
            ((NTAParser)parsingStream).setSpanFlag(spanningFlag);
        }
        // Check if we can match new style multi-word dictionaries.
        if (takesMWUs) {
            ArrayList mw_fsas = new ArrayList();
            for (int i = 0; i < morphoSyntax.mw_dictionaries_new.length; i++)
                if (morphoSyntax.mw_dictionaries_new[i].isMWUDictionary())
                    mw_fsas.add(morphoSyntax.mw_dictionaries_new[i].getMwuFsa());
            if (mw_fsas.size() != 0) {
                parsingStream = new MWUParser(mw_fsas, (MWUParsingStream)parsingStream, localeStr);
                ((MWUParser)parsingStream).setSpanFlag(spanningFlag);
                ((MWUParser)parsingStream).setMWOutputStyle(mwOutputStyle);
            }
            if (morphoSyntax.mw_dictionaries_old != null
                && morphoSyntax.mw_dictionaries_old.length > 0) {
                parsingStream = new MWDecorator(morphoSyntax.mw_dictionaries_old, parsingStream);
            }
        }
        return doTextProcessing(characterIterator, parsingStream);
    }

    /**
     * Take CharacterIterator and process text into a classification parsing stream, using the
     * given span flag and multi-word output style.
     * 
     * @param characterIterator The actual text.
     * @param parsingStream The parsing stream to configure.
     * @param spanningFlag The span flag for the named token and multi-word parsers.
     * @param mwOutputStyle The multi-word output style.
     */
    public ParsingStream processTextMW(CharacterIterator characterIterator,
                                       ClassificationParsingStream parsingStream, int spanningFlag,
                                       int mwOutputStyle) throws DLTException {
        ClassificationMWUParsingStreamImpl classificationStream =
            new ClassificationMWUParsingStreamImpl(this, parsingStream);
        if (parsingStream instanceof ClassificationMWUParsingStream) {
            return processTextMW(characterIterator, classificationStream, spanningFlag,
                                 mwOutputStyle);
        } else {
            return processText(characterIterator, classificationStream);
        }
    }

    /**
     * Take CharacterIterator and process text.
     * 
     * @param characterIterator The actual text.
     * @param parsingStream The parsing stream to configure.
     * @throws DLTException
     */
    public ParsingStream processText(CharacterIterator characterIterator, ParsingStream parsingStream)
        throws DLTException {
        // No multi-word parsing on this path, only named-token wrapping when NTA dictionaries
        // exist.
        if (morphoSyntax.nta_dictionaries.length > 0) {
            parsingStream =
                new NTAParser(morphoSyntax.nta_dictionaries, parsingStream, hints, false);
        }
        return doTextProcessing(characterIterator, parsingStream);
    }

    /**
     * Process text, whatever it is, in the characterIterator, putting it onto parsingStream.
     * 
     * @param characterIterator The text and current spot where we're interested in.
     * @param parsingStream The stream of tokens that's to be filled with the parse.
     * @return A filled parsingStream
     * @throws DLTException
     */
    private ParsingStream doTextProcessing(CharacterIterator characterIterator,
                                           ParsingStream parsingStream) throws DLTException {
        // Stored in fields before doProcessText, because the lookup and insert helpers read
        // characterIterator and m_pLPS rather than parameters.
        this.characterIterator = characterIterator;
        m_pLPS = parsingStream;
        if (m_pLPS != null) {
            m_pLPS.reset(this);
        }
        doProcessText(characterIterator);
        // Closes the last open sentence and the paragraph at wherever doProcessText left the
        // iterator.
        markParagraph(this.characterIterator.getIndex()); // write-off the last sentence.
        if (m_pLPS != null)
            m_pLPS.close();
        // Returns the possibly wrapped stream that was filled, not necessarily the caller's
        // original object.
        return parsingStream;
    }

    /*==============================================================*\
     |   Character/Collection methods                                |
     \*==============================================================*/

    /**
     * A copy method for CharacterIterator - rather like memcpy in C; place the characters from i-th
     * position up to <code>end</code> (at most the end of the text) in the beginning of
     * <code>buffer</code>.
     * 
     * The position of <code>filler</code> is restored afterwards.
     * 
     * @param buffer from start.
     * @param filler from i-th position up to end.
     */
    public final static void memcpy(StringBuffer buffer, CharacterIterator filler, int i, int end) {
        // The buffer is cleared first, so any earlier contents are lost.
        buffer.setLength(0);
        int original = filler.getIndex();
        int fillerLength = filler.getEndIndex();
        // Clamped to the text end. For a 10-character text with i 7 and end 20, three characters
        // (7 to 9) are copied. i is expected not to exceed the clamped end.
        if (fillerLength < end)
            end = fillerLength;

        filler.setIndex(i);
        while (filler.getIndex() != end) {
            buffer.append(filler.current());
            filler.next();
        }
        // Restores the caller's position, so the copy has no visible effect on the iterator.
        filler.setIndex(original);
    }

    /**
     * Get the Locale for this analyzer.
     * 
     * @return Analyzer locale.
     */
    public String getLocale() {
        return localeStr;
    }

    /**
     * Get the break rules Locale for this analyzer.
     * 
     * @return Analyzer locale.
     */
    public String getBrkLocale() {
        return brkLocaleStr;
    }

    /**
     * @return Returns the breakRules.
     */
    public Dictionary getBreakIterator() {
        return morphoSyntax.getBreakRules();
    }

    /**
     * Retrieve the case handling method.
     * 
     * @return Integer describing the case handling method.
     * 
     * @see com.ibm.dltj.LingResourceConstants
     */
    public int getCaseHandlingMethod() {
        return morphoSyntax.getCaseHandlingMethod();
    }

    /**
     * Set the case handling method.
     * 
     * @param case_handling_method an integer describing the case handling method.
     * 
     * @see com.ibm.dltj.LingResourceConstants
     */
    public void setCaseHandlingMethod(int case_handling_method) {
        morphoSyntax.setCaseHandlingMethod(case_handling_method);
    }

    /**
     * An object to hold the position of the dictionary. The simplest case is when there is a single
     * dictionary. When more than one dictionary is used, individual positions cannot be kept in
     * the FSA, as the FSA itself must be stateless.
     * 
     */
    static class DictLookupPos {
        /**
         * Index into the dictionaries array; needed because the FSAs keep no lookup state of their
         * own.
         */
        int dictIdx; // index of the dictionary where the lookup stopped

    }

}
