package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.PaddingMatrix;
import com.ibm.dltj.trellis.StateMatrix;
import com.ibm.dltj.trellis.StateTrellis;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.trellis.TrellisPayload;
import com.ibm.dltj.util.Utils;
import com.ibm.icu.text.Normalizer;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.EnumMap;
import java.util.Map;

/*******************************************************************************
 * <p>
 * Lexical analyzer for Japanese.
 * </p>
 */
final class UniLexAnalyzerJa extends UniLexAnalyzerTrellis {

    /** Collection of "reserved" gloss objects. */
    protected final Map<TrellisPayload, Utils.ObjectPair<GlossCollection, Boolean>[]> reserved
            = new EnumMap<TrellisPayload, Utils.ObjectPair<GlossCollection, Boolean>[]>(TrellisPayload.class);

    /** @see #trellis */
    private final Trellis decomposer;

    private static final char[] MIDDLE_DOTS = {
        '\u30FB', // KATAKANA MIDDLE DOT
        '\uFF65'  // HALFWIDTH KATAKANA MIDDLE DOT
    };

    /** Decomposer for compound katakana words. */
    private final SimpleDecomposer katakanaDecomposer = new SimpleDecomposer(MIDDLE_DOTS) {
            protected void processElement(int first, int limit) throws DLTException {
                UniLexAnalyzerJa.this.insertDecompElement(first, limit);
            }
            protected void processBreak(int first, int limit) throws DLTException {
                // Middle dots between katakana elements become punctuation with type 65535.
                UniLexAnalyzerJa.this.insertPunctuation(first, limit, 65535);
            }
        };

    /**************************************************************************
     * Get copyright.
     *
     * @return a <code>String</code> object
     *
     *************************************************************************/
    static String getCopyright() {
        return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
    }

    /**************************************************************************
     * Constructor for UniLexAnalyzerJa.
     *
     * @param aFileName
     *            a <code>String</code> object
     *
     * @throws com.ibm.dltj.DLTException
     *
     *************************************************************************/
    public UniLexAnalyzerJa(String aFileName) throws DLTException
    {
        // The same file serves as both the base and the user dictionary.
        this(aFileName, aFileName);
    }

    /**************************************************************************
     * Constructor for UniLexAnalyzerJa.
     *
     * @param aDictName
     *            a <code>String</code> object
     * @param aUserDictName
     *            a <code>String</code> object
     *
     * @throws com.ibm.dltj.DLTException
     *
     *************************************************************************/
    public UniLexAnalyzerJa(String aDictName, String aUserDictName)
            throws DLTException {
        // TODO: HanNormalizer's char classifier.
        super(aDictName, aUserDictName,
                new HanNormalizer(new HanNumeralCharacterClassifierJa()));

        // Replace trellis engine.
        this.trellis = new StateTrellisImpl();
        // The decomposer keeps only non-dividable morphemes and token-class glosses, so a
        // decomposition cannot yield another compound.
        this.decomposer = new StateTrellisImpl(new GlossFilter() {
                public boolean accept(Object obj) {
                    return isDecompoundedPiece(obj);
                }
            });

    }

    /**************************************************************************
     * Gets ready to parse text.
     *
     * @param aDictHndl
     *            an array of {@link com.ibm.dltj.Dictionary} objects
     * @param cp
     *            a int
     * @param dictOptions
     *            a int
     * @param flags
     *            a int
     *
     * @throws com.ibm.dltj.DLTException
     *
     *************************************************************************/
    public void open(Dictionary[] aDictHndl, int cp, int dictOptions,
            int flags) throws DLTException {

        // Call super class first.
        super.open(aDictHndl, cp, dictOptions, flags);

        // The CM policy must be reset down to this point.
        morphoSyntax.cmPolicy = 0;

        // This is Japanese specific part.
        // Look up the reserved word of each trellis payload, falling back
        // to its alternative form.
        StringCharacterIterator sci = new StringCharacterIterator("");
        for (TrellisPayload tp : TrellisPayload.values()) {
            sci.setText(tp.toReservedWord());
            GlossCollection gloss = null;
            // Each payload first tries its reserved word, then its alternative form; only if both
            // miss is a padding placeholder used, so every payload ends up with a non-null entry
            // after open().
            if ((gloss = dictLookup(sci, sci.getBeginIndex(), sci.getEndIndex(),
                    1)) == null) {
                sci.setText(tp.toAlternative());
                if ((gloss = dictLookup(sci, sci.getBeginIndex(), sci.getEndIndex(),
                        1)) == null) {
                    // Not in the base dictionary. Register a padding gloss
                    // collection as a place holder.
                    MidGloss placeholder = new MidGloss(new Gloss[] {
                        new JaGramSetGloss(
                                PaddingMatrix.newInstance())
                    });
                    gloss = new GlossCollection(placeholder);
                }
            }
            // Filling this map is what makes doProcessText accept input, since an empty map is
            // rejected there.
            reserved.put(tp, prepareReservedGloss(gloss));
        }
    }

    @Override
    protected int rawLookup(CharacterIterator i, MultiNet net, MatchBuffer mb) {
        // Perform NFKD normalization for narrow/wide translation.
        // TODO This will eliminate pre-composed forms in the original text.
        // Note: The following call will perform both lookup and normalization.
        return net.normalizingTraverse(i, mb, Normalizer.NFKD);
    }

    protected ParsingStream doProcessText(CharacterIterator input)
            throws DLTException {
        // The reserved glosses are filled in by open(); terminate() needs both halves of the
        // last-epsilon entry, which a dictionary without the reserved entries lacks.
        if (reserved.isEmpty() || reserved.get(TrellisPayload.LAST_EPSILON).length < 2)
            throw new DLTException(Messages.getString("invalid.dict"));

        // Turn on the inflection parsing stream for Japanese.
        if (!hasDwbreakFlag() && !(m_pLPS instanceof InflectionParsingStreamJa)) {
            m_pLPS = new InflectionParsingStreamJa(m_pLPS);
            m_pLPS.reset(this);
        }
        return super.doProcessText(input);
    }

    protected void processGloss(int first, int limit, Gloss gloss)
        throws DLTException {
        // Note: the dwbreak flag is marked out.
        if (hasDecompositionFlag() && isCompoundWord(gloss)) {
            int numElems = 0;
            // The group holds two alternatives: the whole compound as one gloss, then its
            // decomposition added as a fork branch.
            startDecompGroup(first, limit);
            fork();
            insertParsedGloss(first, limit,
                    collectGlossCollection(first, limit, gloss, true));
            // numElems is always 2 when the group is closed, whether or not the decomposition
            // produced any pieces.
            ++numElems;
            addToFork();
            decomposeWord(first, limit);
            ++numElems;
            closeDecompGroup(numElems);
        }
        else
            insertParsedGloss(first, limit,
                    collectGlossCollection(first, limit, gloss, true));
    }

    protected void processGloss(int first, int limit,
            TokenClassGloss tcgloss, Object gloss) throws DLTException {
        if (tcgloss.getBestClass() == 304
                && hasDecompositionFlag()) {
            // Let the katakana decomposer judge if it looks like a
            // compound word.
            if (katakanaDecomposer.isCompoundWord(characterIterator, first, limit)) {
                int numElems = 0;
                startDecompGroup(first, limit);
                fork();
                insertTokenClassGloss(first, limit, tcgloss);
                ++numElems;
                addToFork();
                katakanaDecomposer.decompose(characterIterator, first, limit);
                ++numElems;
                closeDecompGroup(numElems);
                return;
            }
            // Otherwise, treat it as a regular katakana word.
        }
        super.processGloss(first, limit, tcgloss, gloss);
    }

    @Override
    protected void processGlossCollection(int p, int q, GlossCollection gc) {
        // Several collections on the same span are merged into one before insertion; with one or
        // none, gc is inserted unchanged.
        GlossCollection[] numerals = trellis.getElement(p, q);
        if (numerals.length <= 1)
            insertParsedGloss(p, q, gc);
        else
            insertParsedGloss(p, q, concatGlossCollection(numerals));
    }

    @Override
    public void insertTokenClassGloss(final int curPos, final int anchor, final TokenClassGloss tcgloss, final Object gloss) {
        if (tcgloss.is(384)) {
            int type;
            // EnableUnknownPunctuation option may toggle infrequent symbols.
            if (Boolean.TRUE == gloss) {
                type =  65535;
            } else {
                type =  32768;
            }
            m_pLPS.createUnknown(type, curPos, anchor, tcgloss.getBestClass());
            // Marking the sentence as started keeps the unknown symbol from being treated as the
            // first word of a new sentence.
            inSentence = true;
            isFirstWord = false;
        } else {
            super.insertTokenClassGloss(curPos, anchor, tcgloss);
        }
    }

    //-------------------------------------------------------------------------

    protected static boolean isCompoundWord(Gloss gloss) {
        if (gloss instanceof MidGloss) {
            JaMorphGloss mgloss =
                (JaMorphGloss)((MidGloss) gloss).getGloss(JaMorphGloss.class);
            return (mgloss != null && mgloss.isDividable());
        } else {
            return false;
        }
    }

    protected static boolean isDecompoundedPiece(Object gloss) {
        if (gloss instanceof MidGloss) {
            JaMorphGloss mgloss =
                (JaMorphGloss)((MidGloss) gloss).getGloss(JaMorphGloss.class);
            return (mgloss != null && !mgloss.isDividable());
        } else if (gloss instanceof TokenClassGloss) {
            return true;
        }
        return false;
    }

    protected static boolean isNounWord(Gloss gloss) {
        if (gloss instanceof MidGloss) {
            JaMorphGloss mgloss =
                (JaMorphGloss)((MidGloss) gloss).getGloss(JaMorphGloss.class);
            return (mgloss != null && mgloss.isNoun());
        }
        return false;
    }



    /** Splits phrase-start glosses from the others. */
    @SuppressWarnings( { "unchecked" })
    private Utils.ObjectPair<GlossCollection, Boolean>[] prepareReservedGloss(GlossCollection in) {
        // A null input gives null, which the payload assign method treats as "nothing reserved".
        if (in == null)
            return null;
        GlossCollection gc = new GlossCollection();
        GlossCollection vc = new GlossCollection();
        for (Object obj : in) {
            if (obj instanceof MidGloss) {
                JaMorphGloss mgloss = (JaMorphGloss)
                ((MidGloss) obj).getGloss(JaMorphGloss.class);
                // If any MidGloss lacks a morph gloss, the split is abandoned and the whole input
                // is returned as a single non-leading pair, so callers must not assume two
                // entries.
                if (mgloss == null) {
                    return new Utils.ObjectPair[] {
                        new Utils.ObjectPair<GlossCollection, Boolean>(in, Boolean.FALSE)
                    };
                } else if (mgloss.getPhraseStart() == 1) {
                    vc.add(obj);
                    continue;
                }
            }
            gc.add(obj);
        }
        // Index 0 holds the ordinary glosses and index 1 the phrase-start ones; terminate() relies
        // on this order for LAST_EPSILON.
        return new Utils.ObjectPair[] {
            new Utils.ObjectPair<GlossCollection, Boolean>(gc, Boolean.FALSE),
            new Utils.ObjectPair<GlossCollection, Boolean>(vc, Boolean.TRUE)
        };
    }

    @SuppressWarnings( { "unchecked" })
    private int decomposeWord(int p, int q) throws DLTException {
        try {
            decomposer.init(p);
            decomposer.append(trellis, p, q);

            if (decomposer.isEmpty())
                return 0;
            EdgeListElement ele = decomposer.process();
            if (ele == null) {
                // We didn't find anything worth knowing.
                // Try the katakana decomposer one more time.
                if (katakanaDecomposer.isCompoundWord(characterIterator, p, q)) {
                    return katakanaDecomposer.decompose(characterIterator, p, q);
                }
                return 0;
            }
            Object gloss;
            int beginIndex, endIndex;
            do {
                beginIndex = ele.getStartIndex();
                endIndex = ele.getEndIndex();
                // Zero-width edges, such as the epsilon added at the end by terminate(), carry no
                // text and are skipped.
                if (beginIndex != endIndex) {
                    gloss = ele.getGloss();
                    if (gloss instanceof Gloss) {
                        if (gloss instanceof TokenClassGloss)
                            processDecompGloss(beginIndex, endIndex,
                                    (TokenClassGloss) gloss);
                        else
                            processDecompGloss(beginIndex, endIndex, (Gloss) gloss);
                    } else if (gloss instanceof GlossCollection) {
                        // On the decomposition process, all the morphemes
                        // should be decompounded forms.
                        processGlossCollection(beginIndex, endIndex,
                                (GlossCollection) gloss);
                    } else {
                        assert false;
                    }
                }
                ele = ele.getNext();
            } while (ele != null);
            return 1;
        } finally {
            // The decomposer is cleared even on exceptions, so the next call to init() starts from
            // an empty state.
            if (!decomposer.isEmpty())
                decomposer.clear();
        }
    }

    private void processDecompGloss(int p, int q, Gloss gloss) {
        insertParsedGloss(p, q,
                collectGlossCollection(p, q, gloss, false));
    }

    private void processDecompGloss(int p, int q, TokenClassGloss gloss) throws DLTException {

        switch (gloss.getBestClass()) {
        case 1:
        case 2:
        case 8:
            // Token classes 1, 2 and 8 inside a compound become punctuation carrying their
            // original class.
            insertPunctuation(p, q, 65535, gloss.getBestClass());
            break;
        case 304:
            // No need to include the reading.
            katakanaDecomposer.decompose(characterIterator, p, q);
            break;
        default:
            insertTokenClassGloss(p, q, gloss);
        }
    }

    private GlossCollection collectGlossCollection(int p, int q, Gloss gloss, boolean flag) {
        if (isNounWord(gloss)) {
            GlossCollection[] numerals = trellis.getElement(p, q);
            // Numeral annotation applies only to nouns whose span has more than one collection in
            // the trellis; the flag is false for decomposed pieces, so they skip annotation.
            if (numerals.length > 1) {
                GlossCollection gc = new GlossCollection(gloss);
                if (flag)
                    return annotationGlossProcessor.process(gc, numerals);
                else
                    return gc;
            }
        }
        return gFactory.getInstance(gloss);
    }

    private final class StateTrellisImpl extends StateTrellis
    {
        private final GlossProcessor extractor = new StateMatrixGlossExtractor();

        protected StateTrellisImpl() {
        }

        protected StateTrellisImpl(GlossFilter filter) {
            super(filter);
        }

        /**
         * This is a specific implementation of extract() for Japanese.
         * All the glosses returned from the base dictionary or the user
         * dictionary are examined.
         */
        protected void extract() throws DLTException {
            int curIdx = elementList.head();
            GlossCollection curElem;

            while (curIdx < elementList.tail()) {
                curElem = (GlossCollection) elementList.gloss(curIdx);
                if (curElem != null) {
                    for (GlossListElement gle = curElem.first; gle != null; gle = gle.next) {
                        Gloss g = gle.gloss;
                        if (g instanceof MidGloss) {
                            // A MidGloss whose grammar-set matrix is chained here skips the
                            // payload-based handling below; if it has no matrix it falls through
                            // to it.
                            if (assign(curIdx, g, (JaGramSetGloss)
                                    extractor.process(g), null))
                                // The gloss is translated into the StateMatrix.
                                // Proceed to next the gloss.
                                continue;
                        }
                        // Assumptions:
                        // (1) Elements of the collection are uniform.
                        // (2) GlossCollection includes token class gloss only.
                        if (g instanceof TokenClassGloss) {
                            // The gMatrix may lack some of the members,
                            // e.g., punctuation marks and Latin words.
                            assign(curIdx,
                                    g,
                                    ((TokenClassGloss) g).getTrellisPayload());
                        } else {
                            // A non-token-class gloss assigns the whole collection once and stops
                            // scanning, which relies on the collection's elements being uniform.
                            assign(curIdx,
                                    curElem,
                                    (g instanceof Annotate) ?
                                        TrellisPayload.PROPER_NOUN : TrellisPayload.UNKNOWN);
                            break;
                        }
                    }
                }
                ++curIdx;
            }
        }

        /**
         * Assigns the reserved glosses of a payload at a position.
         *
         * @param pos a <code>int</code> object
         * @param obj an <code>Object</code> object
         * @param payload a {@link TrellisPayload} object
         * @throws DLTException if any.
         */
        private void assign(int pos, Object obj,
                TrellisPayload payload) throws DLTException {
            // Payloads with no reserved entry are skipped, so a null from prepareReservedGloss
            // adds no matrices at this position.
            Utils.ObjectPair[] aps = reserved.get(payload);
            if(aps == null)
                return;
            // Every gloss of every reserved pair is chained at this position, and each carries the
            // pair's Boolean as its leading flag, so phrase-start glosses stay distinguishable
            // from the others.
            for (Utils.ObjectPair<GlossCollection, Boolean> op : aps) {
                GlossListElement gle = op.l.first;
                while (gle != null) {
                    assign(pos, obj, (JaGramSetGloss)
                            extractor.process(gle.gloss), op.r);
                    gle = gle.next;
                }
            }
        }

        private boolean assign(int pos, Object obj, JaGramSetGloss extBuf,
                Boolean leading) {
            if (extBuf == null)
                return false;

            StateMatrix matrix = extBuf.getData();
            if (matrix == null)
                return false;

            // Increment trellis power for single-character edges.
            int len = elementList.length(pos);
            // A single-character edge counts as length 2 before scaling by the extension factor,
            // so one-character words are not underweighted; for example a length-1 edge with
            // getExt() of 3 gets power 6, the same as a length-2 edge.
            len = ((len == 1) ? 2 : len) * extBuf.getExt();

            // Append a matrix to the current position.
            matrixList.chainUp(pos, matrixList.addElement(matrix, obj,
                        len, // trellis power
                        leading)
                    );
            return true;
        }

        /**
         * Terminate transducing.
         */
        protected void terminate() {
            int lastPos = getEndIndex();
            // Both pairs of LAST_EPSILON are read by index, which requires the two-element form
            // from prepareReservedGloss; doProcessText rejects a dictionary without it.
            addElement(lastPos, lastPos,
                    // first-choice
                    reserved.get(TrellisPayload.LAST_EPSILON)[0].l);
            addElement(lastPos, lastPos,
                    // second-choice
                    reserved.get(TrellisPayload.LAST_EPSILON)[1].l);
        }
    }

    static final class StateMatrixGlossExtractor implements GlossProcessor {
        public Object process(Object gloss) throws DLTException {
            // Only a MidGloss can yield a grammar-set gloss; anything else, including null, gives
            // null, which the matrix assign method treats as "not chained".
            return (gloss == null) ? null :
                ((gloss instanceof MidGloss) ?
                    ((MidGloss) gloss).getGloss(JaGramSetGloss.class) : null);
        }

        public void reset() {
        }
    }
}
