package com.ibm.dltj;

import com.ibm.dltj.parser.impl.LPI;

/**
 * The result of {@link Session#processText(String)}: a chain of {@link LPI}s, one per item of the
 * text, linked through {@link LPI#next}.
 */
public class LPS {

    /**
     * May be null for a text without items; getFirst returns it as it is.
     */
    private final LPI first;

    /**
     * Constructs the result from the first item of the chain.
     * @param first the first item, or null for a text without items
     */
    public LPS(LPI first) {
        this.first = first;
    }

    /**
     * Returns the first item; the others follow through {@link LPI#next}.
     * @return the first item, or null when there is none
     */
    public LPI getFirst() {
        return first;
    }
}
