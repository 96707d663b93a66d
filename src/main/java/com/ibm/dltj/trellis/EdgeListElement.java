/*
 * Read-only view of one edge: its start and end offsets, gloss, payload and the element that
 * follows it.
 */
package com.ibm.dltj.trellis;

public interface EdgeListElement {

    String COPYRIGHT =
        "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";

    int getStartIndex();

    int getEndIndex();

    Object getGloss();

    Object getPayload();

    EdgeListElement getNext();
}
