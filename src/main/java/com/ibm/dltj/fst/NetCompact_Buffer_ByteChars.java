package com.ibm.dltj.fst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A <code>NetCompact_Table</code> that has characters being one byte wide.
 */
final class NetCompact_Buffer_ByteChars extends NetCompact_Table
{
    /**
     * Each cell is one big-endian int: the top 8 bits hold the character and the low 24 bits hold
     * the link.
     */
    static final int SIGNATURE = 0x1AB4E031;

    private ByteBuffer table;

    private static final int CHAR_SHIFT = 24;
    private static final int CHAR_MASK_SHIFTED = 0xff; // 255
    private static final int CHAR_MASK = CHAR_MASK_SHIFTED << CHAR_SHIFT;
    private static final int LINK_MASK = ~CHAR_MASK;

    private static final int INDEXMUL = 4;

    static String getCopyright()
    {

        return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
    }

    /**
     * Internal function, asking if a buffer (both nodechars and node links) of the passed in
     * dimensions is acceptable by this type of table. <br>
     * It just checks for values to be both 1) no more than 256 (for the char bitfield) AND 2) no
     * more than the number that can be handled by the link bitfield. This may have to be changed if
     * we get an array type of over 256 different characters!!
     * 
     * @param num_chars
     * @param num_nodes
     * @return <code>boolean</code> saying if the table is asked with the given parameters if it
     *         could hold such data in its flags (true) or not (false).
     */
    static boolean acceptable(int num_chars, int num_nodes)
    {
        // The limits are 256 characters and fewer than 2^24 nodes, because the link field is 24
        // bits wide.
        return (num_chars <= (1 << (32 - CHAR_SHIFT))) && (num_nodes < (1 << CHAR_SHIFT));
    }

    /**
     * Constructor. <br>
     * 
     * @param initialsize
     */
    public NetCompact_Buffer_ByteChars(int initialsize)
    {
        table = ByteBuffer.allocate(initialsize * INDEXMUL);
        table.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Constructor. <br>
     * 
     * @param old_table
     * @param newsize
     */
    public NetCompact_Buffer_ByteChars(NetCompact_Table old_table, int newsize)
    {
        this(newsize);
        if (old_table == null) return;
        // Copies as many cells as fit; a smaller newsize cuts off the tail of the old table.
        int mincount = Math.min(newsize, old_table.getSize());
        for (int i = 0; i < mincount; i++)
            setCell(i, old_table.getChar(i), old_table.getLink(i));
    }

    public final int getByteSize()
    {
        return table.capacity();
    }

    /**
     * Method <code>getSize</code> returns the number of units of the table. <br>
     * it can be given to setCell, getLink or getChar functions in order to access the true table
     * data.
     * 
     * @return <code>int</code> - the number of 4-byte cells in the buffer
     */
    public final int getSize()
    {
        return table.capacity() / INDEXMUL;
    }

    public final int getMaxChar()
    {
        return CHAR_MASK_SHIFTED;
    }

    /**
     * Method <code>getLink</code> gets the node link for the given index. <br>
     * It takes the table portion of the int corresponding to the node link part as specified by the
     * 'index' parameter and returns it.
     * 
     * @param index
     * @return <code>int</code> the link for the node number 'index'
     */
    public final int getLink(int index)
    {
        return table.getInt(index * INDEXMUL) & LINK_MASK;
    }

    /**
     * Method <code>getChar</code> gets the character stored in the cell at 'index'. <br>
     * This is currently (and by n nature of the implementation of the bitfields) only done with
     * characters up to 256 - if you require more, put in more bits.
     * 
     * @param index
     * @return <code>int</code> - the character byte of the index'th cell.
     */
    public final int getChar(int index)
    {
        // Reads the first (high) byte of the big-endian cell, masked so that characters of 128
        // and up stay positive.
        return (table.get(index * INDEXMUL) & CHAR_MASK_SHIFTED);
    }

    /**
     * Method <code>setCell</code> takes in the parameters and sets them to the correct form in the
     * table. <br>
     * 
     * @param index
     * @param ch
     * @param link
     */
    public final void setCell(int index, int ch, int link)
    {
        // Bits above 8 in ch and above 24 in link are masked off, not checked, so values that are
        // too large wrap.
        table.putInt(index * INDEXMUL, (((ch << CHAR_SHIFT) & CHAR_MASK) | (link & LINK_MASK)));
    }

    /**
     * Method <code>unassign</code> resets/nullifies the contents of the given cell index. <br>
     * 
     * @param index
     */
    public void unassign(int index)
    {
        table.putInt(index * INDEXMUL, 0);
    }

    public int getTypeSignature()
    {
        return SIGNATURE;
    }

    public void Load(DataInput dis) throws IOException
    {
        // Reads the backing array directly when there is one; this matches the big-endian int
        // layout of the loop below.
        if (table.hasArray()) dis.readFully(table.array());
        else
            for (int i = 0; i < getSize(); i++)
                table.putInt(i * INDEXMUL, dis.readInt());
    }

    public void Save(DataOutput dos) throws IOException
    {
        if (table.hasArray()) dos.write(table.array());
        else
            for (int i = 0; i < getSize(); i++)
                dos.writeInt(table.getInt(i * INDEXMUL));
    }

    public boolean accepts(int num_chars, int num_nodes)
    {
        // The current size counts as a node count, so a table that is already large limits what it
        // accepts.
        return acceptable(num_chars, Math.max(getSize(), num_nodes));
    }

}
