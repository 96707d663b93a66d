/*
 * Validates Arabic word decompositions for a lexical analyzer. The analyzer wraps incoming text in
 * an ArabicCharacterIterator before the inherited processing runs, and its constructor installs
 * ArBOFADecomposer, which an open call replaces with the plain BOFADecomposer when option bit
 * 0x200 is set. ArBOFADecomposer intercepts each candidate sequence in store_sequence and reads
 * the text of every component through a clone of the inherited iterator. It takes the first piece
 * outside the affix set as the stem; if there is none, only two prefix-suffix shapes pass.
 * Otherwise each gloss of the stem supplies a part of speech, and a per-category method tests the
 * affix pattern around the stem, with rejected sequences dropped before storage.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.ArabicCharacterIterator;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * UniLexAnalyzer class for the Arabic language. The dictionary format is BOFA.
 * 
 * @see UniLexAnalyzerEu
 */

class UniLexAnalyzerAr extends UniLexAnalyzerEu {
    /**
     * Constructor for the UniLexAnalyzerAr class
     * 
     * @param lexId reference to the lexicon
     * @throws DLTException
     */
    public UniLexAnalyzerAr(String lexId) throws DLTException {
        // The Arabic decomposer is assigned only after the base constructor finishes, and it
        // receives this analyzer as its owner.
        super(lexId);
        decomposer = new ArBOFADecomposer(this);
    }

    static String getCopyright() {
        return "\n\n" + "(C) Copyright Example Corp. " + "2003, 2009." + "\n\n";
    }

    /**
     * Text that does not arrive as an ArabicCharacterIterator is wrapped in one, and the wrapper
     * is also kept in the inherited characterIterator field before delegating. An iterator that is
     * already Arabic is passed to the base method unchanged, and that field is not touched.
     */
    public ParsingStream doProcessText(CharacterIterator charIterator) throws DLTException {
        if (! (charIterator instanceof ArabicCharacterIterator)) {
            characterIterator = new ArabicCharacterIterator(charIterator);
            return super.doProcessText(characterIterator);
        }
        return super.doProcessText(charIterator);
    }

    /**
     * Called only after a base open has completed, so this choice is the last decomposer
     * assignment made by this class. Without bit 0x200, this method leaves the ArBOFADecomposer
     * from the constructor in place.
     */
    private void open( int options ) {
        // Option bit 0x200 selects the plain BOFA decomposer
        if ((options & 0x200) != 0){
            decomposer = new BOFADecomposer(this);
        }
    }

    public void open(int dictNo, int options, int decompLevel) throws DLTException {
        // The base open must finish before the option check, so the decomposer override is applied
        // on top of whatever the base open set up.
        super.open(dictNo,options,decompLevel);
        open(options);
    }

    public void open(Dictionary[] dicts, int dictCount, int options, int decompLevel) throws DLTException {
        // Same ordering as the other overload: base open first, then the option check.
        super.open(dicts,dictCount, options,decompLevel);
        open(options);
    }


    /**
     * Adds a validity filter on top of BOFADecomposer. Every sequence passed to store_sequence is
     * checked against the affix patterns below, and only accepted ones reach the base storage.
     */
    protected static final class ArBOFADecomposer extends BOFADecomposer {

        /*
         * Arabic affix classes used to validate decompositions.
         */
        private static final String DET = "\u0627\u0644";

        /**
         * Used only after an EXCEPT_NPREP prefix, where it takes the place of DET as the piece
         * required before the stem. It equals an element of N_PREP, so isAffix already accepts it.
         */
        private static final String DET_AFTER_NPREP = "\u0644";

        /**
         * V_PRO and N_PRO share ten entries and differ only in their first two, so a piece can be
         * a suffix for a verb stem yet not for a noun stem, or the reverse.
         */
        private static final String[] V_PRO = { "\u0646\u064a", "\u0646\u0649",
                "\u0643", "\u0647", "\u0647\u0627", "\u0647\u0645\u0627",
                "\u0647\u0645", "\u0647\u0646", "\u0646\u0627", "\u0643\u0645",
                "\u0643\u0645\u0627", "\u0643\u0646" };
        /**
         * The sets give constant-time membership for the is* helpers; the arrays serve only to
         * build them.
         */
        private static final Set<String> V_PRO_SET = new HashSet<String>(
                Arrays.asList(V_PRO));

        private static final String[] N_PRO = { "\u064a", "\u0649",
                "\u0643", "\u0647", "\u0647\u0627", "\u0647\u0645\u0627",
                "\u0647\u0645", "\u0647\u0646", "\u0646\u0627", "\u0643\u0645",
                "\u0643\u0645\u0627", "\u0643\u0646" };
        private static final Set<String> N_PRO_SET = new HashSet<String>(
                Arrays.asList(N_PRO));

        /**
         * V_PREP equals an element of N_PREP and also equals EXCEPT_NPREP, so the same piece is
         * read as V_PREP for verb stems and as N_PREP for other categories.
         */
        private static final String V_PREP = "\u0644";

        private static final String[] N_PREP = { "\u0644",
                "\u0628", "\u0643" };
        private static final Set<String> N_PREP_SET = new HashSet<String>(
                Arrays.asList(N_PREP));

        private static final String[] CONJ = { "\u0648", "\u0641" };
        private static final Set<String> CONJ_SET = new HashSet<String>(
                Arrays.asList(CONJ));

        private static final String V_PART = "\u0633";
        private static final String INT_P = "\u0623";

        /**
         * This is the union of every affix class, filled once in the static block. checkValid
         * locates the stem as the first piece not in this set, so a piece listed here is never
         * taken as the stem.
         */
        private static final Set<String> ALL_AFFIXES = new HashSet<String>();

        /**
         * EXCEPT_AFFIX is in N_PREP, N_PRO and V_PRO at once. checkAffixCombinations refuses it as
         * the N_PREP piece of an all-affix sequence.
         */
        private static final String EXCEPT_AFFIX = "\u0643";
        private static final String EXCEPT_NPREP = "\u0644";
        /**
         * These are single-character suffixes that checkNoun and checkQuantifier refuse after a
         * stem that already ends with the same character.
         */
        private static final String EXCEPT_NPRO_1 = "\u064a";
        private static final String EXCEPT_NPRO_2 = "\u0649";

        static {
            // Entries listed by several classes collapse here because this is a HashSet, so each
            // string is held once.
            ALL_AFFIXES.addAll(N_PRO_SET);
            ALL_AFFIXES.addAll(N_PREP_SET);
            ALL_AFFIXES.addAll(V_PRO_SET);
            ALL_AFFIXES.addAll(CONJ_SET);
            ALL_AFFIXES.add(DET);
            ALL_AFFIXES.add(V_PART);
            ALL_AFFIXES.add(INT_P);
        }


        ArBOFADecomposer(UniLexAnalyzerEu lex) {
            super(lex);
        }

        @Override
        public void store_sequence( int startPosition,
                int startIndex, Component cmpts, int length ) {
            // Rejection happens before the base call, so no part of a rejected sequence is stored.
            if (! checkValid(cmpts)) {
                num_decomp--; /*-
                                *  We have to decrement num_decomp to cancel out the num_decomp++; which occurs in Decomposer
                                */
                return;
            }
            super.store_sequence(startPosition, startIndex, cmpts, length);
        }

        /**
         * Returns true when at least one gloss of the stem gives a part of speech whose pattern
         * check accepts the pieces. Example: pieces DET and stem, with a gloss of POS 3, give
         * numPieces 2 and firstNonAffix 1, and checkNoun accepts them. A one-piece sequence always
         * fails: an affix alone is rejected by checkAffixCombinations, and a stem alone fails
         * because every category check needs a second piece.
         */
        private boolean checkValid( Decomposer.Component cmpt ) {

            int position = 0;
            int firstNonAffix = -1;
            Decomposer.Component cmptSave = cmpt;
            // A clone is used so that moving it to each component start leaves the shared iterator
            // pItr where it was.
            CharacterIterator ci = (CharacterIterator) this.pItr.clone();
            if (cmptSave == null) {
                return false;
            }

            ArrayList<String> strArray = new ArrayList<String>();

            while (cmptSave != null) {

                // Component start and end are indices into the same text, and end minus start
                // characters are copied. An empty component therefore gives an empty string, which
                // is not in ALL_AFFIXES and could be taken as the stem.
                ci.setIndex(cmptSave.start);
                StringBuilder sb = new StringBuilder();
                int numChars = cmptSave.end - cmptSave.start;
                for (int i = 0; i < numChars; i++) {
                    sb.append(ci.current());
                    ci.next();
                }
                String str = sb.toString();
                // Only the first non-affix position is recorded. Later non-affix pieces are still
                // collected, but the category checks judge them by position alone.
                if ((firstNonAffix == -1) && (! isAffix(str))) {
                    firstNonAffix = position;
                }
                strArray.add(str);
                cmptSave = cmptSave.next;
                position++;
            }
            int numPieces = strArray.size();

            /*-
             * All affixes: only some combinations are accepted
             * Prep.-Pro.
             * Conj.-Prep.-Pro.
             */
            if (firstNonAffix == -1) { // Every part is an affix
                if (checkAffixCombinations(numPieces, strArray)) {
                    return true;
                }
                return false;
            } // End of checks for all affixes

            /*-
             * Start by finding the first part which is not an affix.
             */
            Decomposer.Component cmpt1 = cmpt;
            // This walk stays inside the list because firstNonAffix is less than the number of
            // components counted above.
            for( int i = 0; i < firstNonAffix; i++ ){
                cmpt1 = cmpt1.next;
            }

            int lastExceptionPos = -1;
            // The first gloss whose category check passes ends the method, so a stem with several
            // readings is accepted if any one reading fits the pattern.
            GlossCollection gc = (GlossCollection) cmpt1.element;
            for( Gloss g : (Iterable<Gloss>) gc ){
                int POSPart = -1; // Just for some initialization (every word
                                    // should have a POS!)
                if (g instanceof MidGloss) {
                    MidGloss vg = (MidGloss) g;
                    FeatureSetGloss fg = vg.getFeatureGloss();
                    if (fg == null) {
                        continue;
                    }
                    POSPart = fg.getPOS();
                }
                else if (g.getType() == 15) {
                    FeatureSetGloss vg = (FeatureSetGloss) g;
                    POSPart = vg.getPOS();
                }
                else {
                    continue;
                }

                // A category without a case, including the initial -1, leaves this gloss without
                // effect, and the loop moves on to the next gloss.
                switch (POSPart) {
                case 3: // noun
                    if (checkNoun(numPieces, firstNonAffix, strArray)) {
                        return true;
                    }
                    break;

                case 2: // verb
                    if (checkVerb(numPieces, firstNonAffix, strArray)) {
                        return true;
                    }
                    break;

                case 1: // pronoun
                    if (checkPronoun(numPieces, firstNonAffix, strArray)) {
                        return true;
                    }
                    break;

                case 10: // quantifier
                    if (checkQuantifier(numPieces, firstNonAffix, strArray)) {
                        return true;
                    }
                    break;

                case 7: // interjection
                    if (checkInterjection(numPieces, strArray)) {
                        return true;
                    }
                    break;

                case 4: // adjective
                    if (checkAdjective(numPieces, firstNonAffix, strArray)) {
                        return true;
                    }
                    break;

                case 5: // adverb
                    if (checkAdverb(numPieces, firstNonAffix, strArray)) {
                        return true;
                    }
                    break;

                case 6: // preposition
                    if (checkPreposition(numPieces, firstNonAffix, strArray)) {
                        return true;
                    }
                    break;

                default:
                    break;
                }
            }
            // Reached when no gloss matched, including the case of a stem whose collection holds
            // no glosses.
            return false;
        }

        /**
         * Accepts exactly two all-affix shapes: N_PREP + N_PRO, or CONJ + N_PREP + N_PRO, and in
         * both the N_PREP piece must not be EXCEPT_AFFIX. Example: the three pieces CONJ,
         * EXCEPT_AFFIX, N_PRO fail at the equals test. Any other count, including one or four
         * pieces, returns false.
         */
        private boolean checkAffixCombinations( int numPieces,
                ArrayList<String> strArray ) {
            if (numPieces == 2) {
                String str1 = strArray.get(0); // First prefix
                if (isNPrep(str1)) {
                    if (str1.equals(EXCEPT_AFFIX) == false
                            && isNPro(strArray.get(1))) { // Second
                        // prefix
                        return true;
                    }
                }
            }
            else if (numPieces == 3) {
                String str2 = strArray.get(1); // Second prefix
                if (isNPrep(str2)) {
                    if (isConj(strArray.get(0))) { // First prefix
                        if (str2.equals(EXCEPT_AFFIX) == false
                                && isNPro(strArray.get(2))) { // Third
                            // prefix
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Tests the first piece in a fixed order, DET then N_PREP then CONJ then INT_P, so a piece
         * found in more than one set is judged by the first branch that claims it. With
         * firstNonAffix 0, the only accepted shape is stem + N_PRO.
         */
        private boolean checkNoun( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {
            String strLast = strArray.get(numPieces - 1);

            if (firstNonAffix == 0) { // The stem is the first part
                if (numPieces == 2) {
                    if (isNPro(strLast))
                        return true;
                }
                return false;
            }

            String str0 = strArray.get(0);

            // DET allows nothing after the stem: DET + stem passes, but DET + stem + suffix does
            // not.
            if (isDet(str0)) {
                if (numPieces == 2) {
                    return true;
                } // End of "numPieces == 2"
                return false;
            }
            if (isNPrep(str0)) {
                String str1 = strArray.get(1);

                // Two pieces with an N_PREP first must be N_PREP + stem, because firstNonAffix is
                // neither -1 nor 0 here.
                if (numPieces == 2) {
                    return true;
                }

                if (numPieces == 3) {
                    // Example: N_PREP, then a stem ending in EXCEPT_NPRO_1, then EXCEPT_NPRO_1 has
                    // a last piece of length 1 and is refused below. The same stem with a longer
                    // N_PRO suffix is accepted, because the exception applies only to
                    // single-character suffixes.
                    if ((firstNonAffix == 1) && isNPro(strLast)) {
                        if (strLast.length() == 1) {
                            // Don't allow words to end with the letters "yy" and "yY"
                            if (str1.endsWith(EXCEPT_NPRO_1)
                                    && strLast.equals(EXCEPT_NPRO_1)) {
                                return false;
                            }
                            if (str1.endsWith(EXCEPT_NPRO_2)
                                    && strLast.equals(EXCEPT_NPRO_2)) {
                                return false;
                            }
                        }

                        return true;
                    }

                    // This is the shape N_PREP + affix + stem. After EXCEPT_NPREP the middle piece
                    // must be DET_AFTER_NPREP; after any other N_PREP it must be DET.
                    if (firstNonAffix == 2) { // Two prefixes, the first an NPREP
                        if (str0.equals(EXCEPT_NPREP) == true) {
                            if (isDetAfterNPrep(str1) == false) {
                                return false;
                            }
                            else {
                                return true;
                            }
                        }

                        if (isDet(str1) == true) {
                            return true;
                        }
                    } // End of "firstNonAffix == 2"
                } // End of "numPieces == 3"
                return false;
            } // End of "isNPrep(str0)"

            // The last piece is passed as the helper's str0 parameter, so inside the helpers str0
            // means the final piece.
            if (isConj(str0)) { // Can be 2, 3, or 4 parts
                if (conjPlusSomething_forNouns(numPieces, firstNonAffix, strArray, strLast)) {
                    return true;
                }
            } // End of "isConj(str0)"
            else if (isIntP(str0)) {
                if (intPPlusSomething_forNouns(numPieces, firstNonAffix, strArray, strLast)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * After a leading CONJ, accepts: CONJ + stem; CONJ + stem + N_PRO; CONJ + (DET, N_PREP or
         * INT_P) + stem; CONJ + (N_PREP or INT_P) + stem + N_PRO; and CONJ + N_PREP + DET + stem,
         * with DET_AFTER_NPREP required in place of DET when the N_PREP is EXCEPT_NPREP. Five or
         * more pieces are rejected.
         */
        private boolean conjPlusSomething_forNouns( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray,
                String str0 ) {
            if (numPieces == 2) {
                return true;
            }

            // Reading index 1 is safe: numPieces is at least 3 here, since two pieces returned
            // above.
            String str1 = strArray.get(1);
            if (numPieces == 3) {
                if ((firstNonAffix == 1) && isNPro(str0)) {
                    return true;
                }

                if (firstNonAffix == 2) { // E.g., has an NPREP
                    if (isDet(str1) == true) {
                        return true;
                    }
                    if (isNPrep(str1) == true) {
                        return true;
                    }
                }
                if ((firstNonAffix == 2) && isIntP(str1)) {
                    return true;
                }
                return false;
            } // End of "numPieces == 3"
            else if (numPieces == 4) {
                String str2 = strArray.get(2);

                if (firstNonAffix == 2) {
                    // An N_PREP in second place settles the four-piece, stem-at-two case either
                    // way, so the INT_P test below is reached only when the second piece is not in
                    // N_PREP.
                    if (isNPrep(str1)) {
                        if (isNPro(str0)) {
                            return true;
                        }
                        return false;
                    }
                    if (isIntP(str1) == true) {
                        if (isNPro(str0)) {
                            return true;
                        }
                    }
                } // End of "firstNonAffix == 2" with 4 parts
                else if (firstNonAffix == 3) {
                    if (isNPrep(str1)) {
                        if (str1.equals(EXCEPT_NPREP)) {
                            if (isDetAfterNPrep(str2)) {
                                return true;
                            }
                            else {
                                return false;
                            }
                        }
                        if (isDet(str2)) {
                            return true;
                        }

                    }
                } // End of firstNonAffix == 3
            } // End of "numPieces == 4"
            return false;
        }

        /**
         * Mirrors the CONJ helper with INT_P first: INT_P + stem; INT_P + stem + N_PRO; INT_P +
         * CONJ + stem; INT_P + CONJ + stem + N_PRO; and INT_P + N_PREP + DET + stem, with the
         * EXCEPT_NPREP rule applied to the third piece. DET or N_PREP directly after INT_P in a
         * three-piece sequence is not accepted.
         */
        private boolean intPPlusSomething_forNouns( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray,
                String str0 ) {
            if (numPieces == 2) {
                return true;
            }
            String str1 = strArray.get(1);
            if (numPieces == 3) {
                if ((firstNonAffix == 1) && isNPro(str0)) {
                    return true;
                }
                if (firstNonAffix == 2) {
                    if (isConj(str1)) {
                        return true;
                    }
                }
                return false;
            } // End of "numPieces == 3"
            else if (numPieces == 4) {
                String str2 = strArray.get(2);
                if (firstNonAffix == 2) {
                    if (isConj(str1)) {
                        if (isNPro(str0)) {
                            return true;
                        }
                    }
                } // End of "firstNonAffix == 2" with 4 parts
                // Needs no else, because firstNonAffix cannot be both 2 and 3; a failed
                // stem-at-two test simply falls through to the final false.
                if (firstNonAffix == 3) {
                    if (isNPrep(str1)) {
                        if (str1.equals(EXCEPT_NPREP)) {
                            if (isDetAfterNPrep(str2)) {
                                return true;
                            }
                            return false;
                        }
                        if (isDet(str2)) {
                            return true;
                        }
                    }
                } // End of firstNonAffix == 3
            } // End of "numPieces == 4"
            return false;
        }

        /**
         * Adjective patterns after CONJ allow no suffix after the stem: CONJ + stem, CONJ + (DET,
         * N_PREP or INT_P) + stem, and CONJ + N_PREP + DET + stem. Here DET is required even after
         * EXCEPT_NPREP, unlike in the noun helpers.
         */
        private boolean conjPlusSomething_forAdjectives( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {
            if (numPieces == 2) {
                return true;
            }
            String str1 = strArray.get(1);
            if (numPieces == 3) { // Note that by assumption we know that two
                // subsequent parts are affixes
                if (firstNonAffix == 2) {
                    if (isDet(str1)) {
                        return true;
                    }
                    if (isNPrep(str1)) {
                        return true;
                    }
                    if (isIntP(str1)) {
                        return true;
                    }

                }
            } // End of "numPieces == 3"
            else if (numPieces == 4) {
                String str2 = strArray.get(2);
                if (firstNonAffix == 3) {
                    if (isNPrep(str1) && isDet(str2)) {
                        return true;
                    }
                }
                return false;
            } // End of "numPieces == 4"
            return false;
        }

        /**
         * Works like the noun helper but without DET. Accepts CONJ + stem, CONJ + stem + N_PRO,
         * CONJ + (N_PREP or INT_P) + stem, and CONJ + (N_PREP or INT_P) + stem + N_PRO; a stem at
         * position 3 is never accepted.
         */
        private boolean conjPlusSomething_forQuantifiers( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray,
                String str0 ) {
            if (numPieces == 2) {
                return true;
            }
            String str1 = strArray.get(1);
            if (numPieces == 3) {
                if ((firstNonAffix == 1) && isNPro(str0)) {
                    return true;
                } // End of "firstNonAffix == 1"
                else if (firstNonAffix == 2) {
                    if (isNPrep(str1)) {
                        return true;
                    }
                    if (isIntP(str1)) {
                        return true;
                    }
                }
                return false;
            } // End of "numPieces == 3"

            else if (numPieces == 4) {
                if (firstNonAffix == 2) {
                    if (isNPrep(str1)) {
                        if (isNPro(str0)) {
                            return true;
                        }
                    }
                    if (isIntP(str1)) {
                        if (isNPro(str0)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * INT_P + stem, INT_P + stem + N_PRO, INT_P + CONJ + stem, and INT_P + CONJ + stem + N_PRO
         * are the only shapes accepted.
         */
        private boolean intPPlusSomething_forQuantifiers( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray,
                String str0 ) {
            if (numPieces == 2) {
                return true;
            }

            if (numPieces == 3) {
                if ((firstNonAffix == 1) && isNPro(str0)) {
                    return true;
                } // End of "firstNonAffix == 1"
                else if (firstNonAffix == 2) {
                    if (isConj(strArray.get(1))) {
                        return true;
                    }
                }
                return false;
            } // End of "numPieces == 3"
            else if (numPieces == 4) {
                if (firstNonAffix == 2) {
                    if (isConj(strArray.get(1))) {
                        if (isNPro(str0)) {
                            return true;
                        }
                    }
                }
                return false;
            } // End of "numPieces == 4"
            return false;
        }

        /**
         * Verb checks use V_PRO and V_PREP instead of the noun sets and have no DET shapes. The
         * first piece is tested as V_PREP before CONJ, V_PART and INT_P, in that order.
         */
        private boolean checkVerb( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {
            String strLast = strArray.get(numPieces - 1);

            if (firstNonAffix == 0) { // The stem is the first part
                if (numPieces == 2) {
                    if (isVPro(strLast)) {
                        return true;
                    }
                }
                return false;
            } // End of "firstNonAffix == 0"

            String str0 = strArray.get(0);

            // Accepts V_PREP + stem or V_PREP + stem + V_PRO; nothing else that starts with V_PREP
            // passes.
            if (isVPrep(str0)) {
                if (numPieces == 2) {
                    return true;
                }
                else if (numPieces == 3) {
                    if (firstNonAffix == 1) {
                        if (isVPro(strLast)) {
                            return true;
                        }
                    }
                }
                return false;
            } // End of "isVPrep(str0)"

            else if (isConj(str0)) { // Can be 2, 3, 4 or 5 parts
                if (conjPlusSomething_forVerbs(numPieces, firstNonAffix, strArray, strLast)) {
                    return true;
                }
            } // End of "isConj(str0)"
            else if (isVPart(str0)) {
                // Accepts V_PART + stem or V_PART + stem + V_PRO, mirroring the V_PREP branch.
                if (numPieces == 2) {
                    return true;
                }
                if (numPieces == 3) {
                    if (firstNonAffix == 1) {
                        if (isVPro(strLast)) {
                            return true;
                        }
                    }
                }
            } // End of "isVPart(str0)"

            else if (isIntP(str0)) { // Can be 2, 3, or 4 parts
                if (intPPlusSomething_forVerbs(numPieces, firstNonAffix, strArray, strLast)) {
                    return true;
                }
            } // End of "isIntP(str0)"
            return false;
        }

        /**
         * Accepts CONJ + stem; CONJ + stem + V_PRO; CONJ + (V_PREP, V_PART or INT_P) + stem; the
         * same shapes with V_PRO appended; CONJ + INT_P + V_PART + stem; and CONJ + INT_P + V_PART
         * + stem + V_PRO, which is the only five-piece shape this class accepts.
         */
        private boolean conjPlusSomething_forVerbs( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray,
                String str0 ) {
            // Read before the count checks, which is safe because the stem sits after the leading
            // CONJ, so at least two pieces exist.
            String str1 = strArray.get(1);

            if (numPieces == 2) {
                return true;
            } // End "numPieces == 2"
            else if (numPieces == 3) {
                if (firstNonAffix == 1) {
                    if (isVPro(str0)) {
                        return true;
                    }
                }
                else if (firstNonAffix == 2) {
                    if (isVPrep(str1)) {
                        return true;
                    }
                    if (isVPart(str1)) {
                        return true;
                    }
                    if (isIntP(str1)) {
                        return true;
                    }
                } // End of "firstNonAffix == 2"
            } // End of "numPieces == 3"
            else if (numPieces == 4) {
                String str2 = strArray.get(2);
                if (firstNonAffix == 2) {
                    if (isVPrep(str1) && isVPro(str0)) {
                        return true;
                    }
                    if (isIntP(str1) && isVPro(str0)) {
                        return true;
                    }
                    if (isVPart(str1) && isVPro(str0)) {
                        return true;
                    }
                } // End of firstNonAffix == 2 with 4 parts
                if (firstNonAffix == 3) {
                    if (isIntP(str1)) {
                        if (isVPart(str2)) {
                            return true;
                        }
                    }
                } // End of firstNonAffix == 3 with 4 parts
            } // End of "numPieces == 4"
            else {
                // This branch covers five or more pieces, so index 2 exists.
                String str2 = strArray.get(2);
                if (numPieces == 5) {
                    if (firstNonAffix == 3) {
                        if (isIntP(str1)) {
                            if (isVPart(str2) && isVPro(str0)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Accepts INT_P + stem, INT_P + stem + V_PRO, INT_P + (V_PART or CONJ) + stem, and that
         * last shape with V_PRO appended. A stem at position 3 is never accepted here.
         */
        private boolean intPPlusSomething_forVerbs( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray,
                String str0 ) {
            String str1 = strArray.get(1);

            if (numPieces == 2) {
                return true;
            } // End "numPieces == 2"
            else if (numPieces == 3) {
                if (firstNonAffix == 1) {
                    if (isVPro(str0)) {
                        return true;
                    }
                } // End of  numPieces == 3 + "firstNonAffix == 1"
                else if (firstNonAffix == 2) {
                    if (isVPart(str1)) {
                        return true;
                    }
                    if (isConj(str1)) {
                        return true;
                    }
                }
            } // End of "numPieces == 3"
            else if (numPieces == 4 && firstNonAffix == 2) {
                if (isVPart(str1)) {
                    if (isVPro(str0)) {
                        return true;
                    }
                }
                if (isConj(str1)) {
                    if (isVPro(str0)) {
                        return true;
                    }
                }
            } // End of firstNonAffix == 2 with 4 parts
            return false;
        }

        /**
         * Follows checkNoun's branch order without a DET branch. Accepts stem + N_PRO, N_PREP +
         * stem, and N_PREP + stem + N_PRO with the same single-character suffix exceptions, then
         * defers to the CONJ and INT_P helpers. An N_PREP start with the stem at position 2 is
         * rejected.
         */
        private boolean checkQuantifier( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {
            String strLast = strArray.get(numPieces - 1);
            if (firstNonAffix == 0) {
                if (numPieces == 2) {
                    if (isNPro(strLast)) {
                        return true;
                    }
                }
            }
            else {
                String str0 = strArray.get(0);
                if (isNPrep(str0)) {
                    String str1 = strArray.get(1);
                    if (numPieces == 2) {
                        return true;
                    } else if (numPieces == 3) {
                        if (firstNonAffix == 1) {
                            if (isNPro(strLast)) {	
                                if (strLast.length()==1){
                                	// Don't allow words to end with the letters "yy" and "yY"
                                    if (str1.endsWith(EXCEPT_NPRO_1) && strLast.equals(EXCEPT_NPRO_1)){
                                    	return false;
                                    } if (str1.endsWith(EXCEPT_NPRO_2) && strLast.equals(EXCEPT_NPRO_2)){
                                    	return false;
                                    }
                                }
                                return true;
                            }
                        }
                    } // End of numPieces == 3
                } // End of "isNPrep(str0)"
                else if (isConj(str0)) { // Can be 2, 3 or 4 parts
                    if (conjPlusSomething_forQuantifiers(numPieces, firstNonAffix, strArray, strLast)) {
                        return true;
                    }
                } // End of "isConj(str0)"
                else if (isIntP(str0)) {
                    if (intPPlusSomething_forQuantifiers(numPieces, firstNonAffix, strArray, strLast)) {
                        return true;
                    }
                } // End of isIntP(str0)
            }
            return false;
        }

        /**
         * Accepts a suffix from either V_PRO or N_PRO. After CONJ: CONJ + stem, CONJ + stem +
         * suffix, CONJ + N_PREP + stem, and CONJ + N_PREP + stem + suffix. After N_PREP: N_PREP +
         * stem and N_PREP + stem + suffix. A stem at position 0 always fails, as it is in no affix
         * set.
         */
        private boolean checkAdverb( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {
            String str0 = strArray.get(0);
            String strLast = strArray.get(numPieces - 1);
            if (isConj(str0)) {
                if (numPieces == 2) {
                    return true;
                }
                if (numPieces == 3) {
                    if (firstNonAffix == 1) {
                        if (isVPro(strLast) || isNPro(strLast)) {
                            return true;
                        }
                    }
                    else if (firstNonAffix == 2 && isNPrep(strArray.get(1))) {
                        return true;
                    }
                }
                else if (numPieces == 4) {
                    // No firstNonAffix test is needed here. A second piece in N_PREP is an affix,
                    // and a last piece that is a suffix is not the stem, so with four pieces the
                    // stem must be at position 2.
                    if (isNPrep(strArray.get(1)) && (isVPro(strLast) || isNPro(strLast))) {
                        return true;
                    }
                }
            } // End of isConj(str0)
            else if (isNPrep(str0)) {
                if (numPieces == 2) {
                    return true;
                }
                if (numPieces == 3 && firstNonAffix == 1) {
                    if (isVPro(strLast) || isNPro(strLast)) {
                        return true;
                    }
                }
            } // End of isNPrep(str0)
            return false;
        }

        /**
         * Only CONJ + stem or INT_P + stem pass; any suffix or third piece fails.
         */
        private boolean checkPronoun( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {

            String str0 = strArray.get(0);
            if (numPieces == 2 && firstNonAffix == 1) {
                if (isConj(str0) || isIntP(str0)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * CONJ + stem is the only accepted shape. A CONJ first piece guarantees that the second
         * piece is the stem, since firstNonAffix is neither -1 nor 0 here.
         */
        private boolean checkInterjection( int numPieces, ArrayList<String> strArray ) {
            String str0 = strArray.get(0);
            if (isConj(str0)) {
                if (numPieces == 2) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Accepts stem + N_PRO, CONJ + stem, and CONJ + stem + N_PRO.
         */
        private boolean checkPreposition( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {
            String str0 = strArray.get(0);
            if (firstNonAffix == 0) {
                if (numPieces == 2) {
                    String str1 = strArray.get(numPieces - 1);

                    if (isNPro(str1)) {
                        return true;
                    }
                }
            }
            else if (isConj(str0)) {
                if (numPieces == 2) {
                    return true;
                }
                if (numPieces == 3) {
                    if (firstNonAffix == 1) {
                        String str2 = strArray.get(numPieces - 1);
                        if (isNPro(str2)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Accepts DET + stem, the CONJ shapes of conjPlusSomething_forAdjectives, INT_P + stem,
         * and INT_P + CONJ + stem; no shape allows a suffix after the stem.
         */
        private boolean checkAdjective( int numPieces,
                int firstNonAffix,
                ArrayList<String> strArray ) {

            String str0 = strArray.get(0);
            if (isDet(str0)) {
                if (numPieces == 2) {
                    return true;
                }
            }
            else if (isConj(str0)) {
                if (conjPlusSomething_forAdjectives(numPieces, firstNonAffix, strArray) == true) {
                    return true;
                }
            } // End of isConj(str0)
            else if (isIntP(str0)) {
                if (numPieces == 2) {
                    return true;
                }
                if (numPieces == 3) {
                    if (firstNonAffix == 2) {
                        if (isConj(strArray.get(numPieces - 2)) == true) {
                            return true;
                        }
                    }
                }
            } // End of isIntP(str0)
            return false;
        }

        /**
         * Each helper below compares whole strings exactly, so a piece matches only when its text
         * equals a listed entry character for character. A piece carrying any extra character
         * fails every test.
         */
        private boolean isAffix( String str ) {
            return (ALL_AFFIXES.contains(str));
        }

        private boolean isConj( String str ) {
            return (CONJ_SET.contains(str));
        }

        private boolean isIntP( String str ) {
            return (str.equals(INT_P));
        }

        private boolean isDet( String str ) {
            return (str.equals(DET));
        }

        private boolean isDetAfterNPrep( String str ) {
            return (str.equals(DET_AFTER_NPREP));
        }

        private boolean isNPrep( String str ) {
            return (N_PREP_SET.contains(str));
        }

        private boolean isNPro( String str ) {
            return (N_PRO_SET.contains(str));
        }

        private boolean isVPart( String str ) {
            return (str.equals(V_PART));
        }

        private boolean isVPrep( String str ) {
            return (str.equals(V_PREP));
        }

        private boolean isVPro( String str ) {
            return (V_PRO_SET.contains(str));
        }
    }

}
