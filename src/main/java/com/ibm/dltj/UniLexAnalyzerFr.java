/*
 * Sets up the French analyzer: the constructor installs a filtering decomposer with a French
 * component filter, and each open overload runs the base open first, then switches to an
 * unfiltered decomposer when hints has bit 0x200.
 */
package com.ibm.dltj;

class UniLexAnalyzerFr extends UniLexAnalyzerEu {

    /**
     * simple copyright message
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Acme Software Ltd. 2003, 2009.\n\n";
    }

    UniLexAnalyzerFr(String s) throws DLTException {
        super(s);
        
        decomposer = new BOFAFilteringDecomposer(this);
        ((BOFAFilteringDecomposer)decomposer).addFilter(new FrComponentFilter(this));
    }

    /**
     * Perform common open routine
     * 
     * @param hints
     */
    private void open(int hints) {
        // A later open without that bit keeps whichever decomposer is current; only the
        // constructor installs the filtering one.
        if ((hints & 0x200) != 0) {
            decomposer = new BOFADecomposer(this);
        }
    }

    public void open(int dirmode, int hints, int maxcharclear)
            throws DLTException {
        super.open(dirmode, hints, maxcharclear);
        open(hints);
    }

    public void open(com.ibm.dltj.Dictionary[] dicts, int dirmode, int hints,
            int maxcharclear) throws DLTException {
        super.open(dicts, dirmode, hints, maxcharclear);
        open(hints);
    }

}
