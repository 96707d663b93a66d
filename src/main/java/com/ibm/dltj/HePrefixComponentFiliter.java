package com.ibm.dltj;

import java.util.Map;

/**
 * A component filter that handles the Hebrew prefix vav.
 */
class HePrefixComponentFiliter extends ConstraintCodeComponentFilter {

    /**
     * getCopyright() returns the copyright for this modules
     * @return the copyright string
     */
    static String getCopyright(){
        return "\n\nLicensed Materials - Property of Sample Vendor\nASW16ZZ\n(C) Copyright Sample Vendor Ltd. 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\n\n";
    }


    /**
     * The prefix Vav
     */
    private final static char HEBREW_VAV = '\u05D5';

    /**
     * The analyzer
     */
    private UniLexAnalyzerEu analyzer;

    /**
     * The constructor requires the same arguments that the super class does.
     */
    public HePrefixComponentFiliter(Map constraints, UniLexAnalyzerEu analyzer) {
        super(constraints);
        this.analyzer = analyzer;
    }

    /**
     * Test for a components status.
     * @param comp the component to test.
     * @return 0 if the component is rejected, otherwise the code returned by
     * the superclass filter.
     */
    @Override
    public int doFilter(Decomposer.Component comp) {
        // A component without a following component is always rejected.
        if (comp == null || comp.next == null)
            return 0;

        int ret = super.doFilter(comp);
        // Bit 1 of the superclass result marks acceptance; when it is clear, the component is
        // rejected without the vav checks.
        if ((ret & 1) == 0)
            return 0;

        Decomposer.Component tempNext = comp.next;

        if (tempNext.end - tempNext.start < 2) {
            // the next is not a he word
            return ret;
        } else {
            // The shared iterator is read at three positions and then put back, so the analyzer's
            // position is not disturbed.
            int backup = analyzer.characterIterator.getIndex();
            // This reads the last character of the current component, despite the variable name.
            char firstCharOfCurrentCompo = analyzer.characterIterator.setIndex(comp.end - 1);
            char firstCharOfNext = analyzer.characterIterator.setIndex(tempNext.start);
            char secondCharOfNext = analyzer.characterIterator.setIndex(tempNext.start + 1);
            analyzer.characterIterator.setIndex(backup);

            if (firstCharOfCurrentCompo == HEBREW_VAV) {
                // A component longer than one character ending in vav is kept only when the next
                // component starts with exactly two vavs.
                if (comp.end - comp.start > 1) {
                    // vav as the prefix should be suppressed. que->KC, vque->V
                    if (firstCharOfNext == HEBREW_VAV) {
                        if (secondCharOfNext == HEBREW_VAV) {
                            // 3 vav, the first char of next is the prefix, should be suppressed
                            return 0;
                        } else {
                            // only 2 vav, de-vav'ed
                            return ret;
                        }
                    } else {
                        // the first char of next is not vav
                        return 0;
                    }
                } else {
                    // only one vav, can only be the suffix
                    return ret;
                }
            } else {
                // A next component starting with one vav is rejected when the current component is
                // a single non-vav character.
                if (firstCharOfNext == HEBREW_VAV && secondCharOfNext != HEBREW_VAV) {
                    if (comp.end - comp.start == 1 && firstCharOfCurrentCompo != HEBREW_VAV)
                    {
                        // ve-que->KC, v-que->V
                        return 0;
                    } else {
                        // vque->KC, ve-que->KC
                        return ret;
                    }
                } else {
                    return ret;
                }
            }

        }
    }
}
// end class HePrefixComponentFiliter
