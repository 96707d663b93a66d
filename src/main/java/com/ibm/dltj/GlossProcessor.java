/*
 * Transforms one object at a time; GlossCollection keeps a gloss when the same object comes back,
 * replaces it otherwise and drops it on null.
 */
package com.ibm.dltj;

public interface GlossProcessor
{
    final static String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";

    /**
     * Returns every input unchanged.
     */
    final static GlossProcessor Empty =
            new GlossProcessor(){
                public void reset() {}
                public Object process( Object x ) throws DLTException
                {
                    return x;
                }
            };

    void reset();
    Object process( Object x ) throws DLTException;
}
