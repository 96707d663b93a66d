/*
 * Base for readers that turn a stored pointer into an object, plus a helper for decoding ordinals.
 */
package com.ibm.dltj;

public abstract class GlossReader
{
    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }
    
    public abstract Object recalc( long ptr ) throws DLTException;
    
    //
    //  decodes an ordinal; non-zero multiples of 4 are invalid
    //
    public static final int decode_ordinal( int dcd ) throws DLTException
    {

        // The skipped multiples of 4 close up: 5 gives 5-1=4, 7 gives 6, 9 gives 7.
        if( dcd != 0 && (dcd % 4) == 0 )
            throw new DLTException();
        return dcd - dcd/4;
    }
    
}
