/*
 * Abstract GlossProcessor base with an object map and a reset that does nothing.
 */
package com.ibm.dltj;

abstract class SimpleGlossMapper
    implements GlossProcessor {
    static String getCopyright()
    { return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n"; }
    Object map[];

    public void reset() {}
}
