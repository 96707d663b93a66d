/*
 * Gloss filter whose accept returns true for every gloss; AbstractTrellis uses it when given no
 * filter.
 */
package com.ibm.dltj.trellis;

public final class DefaultGlossFilter implements GlossFilter {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public boolean accept(final Object gloss) {

        return true;
    }
}
