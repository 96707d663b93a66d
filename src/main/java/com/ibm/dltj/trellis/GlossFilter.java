/*
 * Single-method predicate that tests a gloss object through accept.
 */
package com.ibm.dltj.trellis;

public interface GlossFilter {

    String COPYRIGHT =
        "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";

    boolean accept(Object gloss);
}
