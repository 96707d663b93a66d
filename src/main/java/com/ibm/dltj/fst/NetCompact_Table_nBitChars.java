/*
 * Stores each cell of a compact transition table as one int, with a char part in the high bits and
 * a link part in the low bits. The split point comes from the maxChar given to the constructor.
 * Cells are written and read only through setCell, getChar and getLink, whose masks cut off any
 * part too wide for its field. Load and Save stream one int per cell, so Load needs a table
 * already built at the right size.
 */
package com.ibm.dltj.fst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 *  A compact table in which chars and links share cells.
 */
final class NetCompact_Table_nBitChars  extends NetCompact_Table {

    static final int SIGNATURE = 0x1ab4e122;
    
    private int [] table;


    static String getCopyright() { return "\n\n(C) Copyright Example Holdings 2003, 2009.\n\n"; }

    /**
     * Counts the bits needed for links below size and for chars up to maxChar, then checks they
     * fit in 32. For example, size 1000 and maxChar 65535 need 10 + 16 bits, which fit.
     */
    static boolean acceptable(int size, int maxChar) {
        int link_bits = 0;
        int char_bits = 0;
        while ( ( 1L<<link_bits ) < size ) ++link_bits;
        while ( ( 1L<<char_bits ) <= maxChar ) ++char_bits;
        return ( char_bits + link_bits ) <= 32;
    }

    /**
     *  Cell format: the char part sits above CHAR_SHIFT, the link part
     *  occupies the low CHAR_SHIFT bits.
     */
    private final int CHAR_SHIFT,
            CHAR_MASK_SHIFTED,
            CHAR_MASK,
            LINK_MASK;
    

    public NetCompact_Table_nBitChars(int size, int maxChar) {
        super();
        table = new int[ size ];
        // The split is the smallest n with 2^n >= maxChar. For example, maxChar 1000 gives n = 10,
        // so LINK_MASK is 0x3FF and the char part keeps the upper 22 bits.
        int charshift = 0;
        while( ( 1L<<charshift ) < maxChar ) ++charshift;
        this.CHAR_SHIFT = charshift;
        this.CHAR_MASK_SHIFTED = ( 1 << ( 32-charshift ) ) - 1;
        this.CHAR_MASK = this.CHAR_MASK_SHIFTED << this.CHAR_SHIFT;
        this.LINK_MASK = ( 1 << charshift ) - 1;
    }
    
    

    public NetCompact_Table_nBitChars(NetCompact_Table table, int size,
                                      int maxChar) {
        this(size,maxChar);
        if ( table == null )
            return;
        // Cells past the shorter of the two tables stay 0. setCell masks each value again, so
        // parts wider than this layout are cut off.
        int min = Math.min( size, table.getSize() );
        for ( int cell = 0 ; cell < min ; ++cell )
            setCell(cell, table.getChar(cell), table.getLink(cell));
    }


    public final int getByteSize() {
        return table.length * 4;
    }

    public final int getSize() {
        return table.length;
    }

    public final int getMaxChar() {
        return( CHAR_MASK_SHIFTED );
    }
    
    public final int getLink( int cell ) {
        return table[cell] & LINK_MASK;
    }
    
    public final int getChar( int cell ) {
        // The arithmetic shift can copy the top cell bit into the result, and the mask clears
        // those sign bits.
        return ( table[cell] >> CHAR_SHIFT ) & CHAR_MASK_SHIFTED;
    }

    public final void setCell(int cell, int ch, int link) {
        table[cell] =
            ( (ch<<CHAR_SHIFT)&CHAR_MASK ) | ( link&LINK_MASK );
    }

    public void unassign(int cell) {
        table[cell] = 0;
    }

    public int getTypeSignature() {
        return SIGNATURE;
    }
    

    public void Load(DataInput input) throws IOException {
        for ( int i = 0 ; i < this.table.length ; ++i )
            this.table[i] = input.readInt();
    }
    
    public void Save(DataOutput output) throws IOException {
        for ( int i = 0 ; i < this.table.length ; ++i )
            output.writeInt( this.table[ i ] );
    }

    public boolean accepts(int size, int maxChar) {
        // Tests size against the larger of this table's cell count and maxChar, used as the char
        // range.
        return acceptable( size, Math.max( getSize(), maxChar ) );
    }

}
