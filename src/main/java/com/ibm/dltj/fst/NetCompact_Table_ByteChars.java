/*
 * Each cell of the compact net is stored as one 32-bit int, with the character in the top 8 bits
 * and the link in the low 24 bits. setCell packs the two fields with masks, and getChar and
 * getLink unpack them. Load and Save stream the packed ints unchanged. The copy constructor copies
 * raw ints from another table of this type, or otherwise re-packs each cell through the other
 * table's getters, up to the smaller size.
 */
package com.ibm.dltj.fst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This is an implementation of NetCompact_Table.
 * 
 * The total memory size in bytes used for storing this tree structure is:
 * 4 * table_length.
 * 
 * The maximum address is: 16777215
 * 
 */
final class NetCompact_Table_ByteChars extends NetCompact_Table
{
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}
	static final int SIGNATURE = 448061489;

	private static final int CHAR_SHIFT = 24;
	private static final int CHAR_MASK_SHIFTED = 255;
	/**
	 * CHAR_MASK covers bits 24 to 31, so its complement LINK_MASK covers the low 24 bits, which
	 * caps links at 16777215.
	 */
	private static final int CHAR_MASK = CHAR_MASK_SHIFTED << CHAR_SHIFT;
	
	private static final int LINK_MASK = ~CHAR_MASK;
	
	private final int[] table;
	
	static boolean acceptable(int maxChar, int maxLink) { 
		// maxChar is the net's max index, one past the highest character (ch < max_index), so 256
		// means characters up to 255, which fit in the 8-bit field.
		return maxChar <= 256 && maxLink < (1<<CHAR_SHIFT);
	}

	public NetCompact_Table_ByteChars(int size) {
		this.table = new int[size];
	}

	public NetCompact_Table_ByteChars(NetCompact_Table other, int size) {
		this(size);
		if (other == null)
			return;
		
		if (other instanceof NetCompact_Table_ByteChars) {
			NetCompact_Table_ByteChars otherTable = (NetCompact_Table_ByteChars) other;
			int S = Math.min(otherTable.table.length,this.table.length);
			System.arraycopy(otherTable.table, 0, this.table, 0, S);
		} else {
			int S = Math.min(size,other.getSize());
			for(int i=0; i<S; i++) {
				setCell(i,other.getChar(i),other.getLink(i));
			}
		}
	}

	@Override
	public final int getByteSize() {
		return 4*table.length;
	}
	
	@Override
	public final int getSize() {
		return table.length;
	}
	
	@Override
	public final int getMaxChar() {
		return CHAR_MASK_SHIFTED;
	}

	@Override
	public final int getLink(int offset) {
		return table[offset] & LINK_MASK;
	}

	@Override
	public final int getChar(int offset) {
		// The right shift copies the sign bit, so a character of 128 or more would come back
		// negative without the mask. For example, the packed value 0x80000005 gives 0x80.
		return (table[offset] >> CHAR_SHIFT) & CHAR_MASK_SHIFTED;
	}

	@Override
	public final void setCell(int offset, int character, int link) {
		// Character bits above 8 and link bits above 24 are dropped by the masks, not rejected.
		table[offset] = ((character << CHAR_SHIFT) & CHAR_MASK) | (link & LINK_MASK); 
	}
	
	@Override
	public void unassign(int offset) {
		table[offset] = 0;
	}

	@Override
	public int getTypeSignature() {
		return SIGNATURE;
	}

	@Override
	public void Load(DataInput i) throws IOException
	{
		for(int j=0; j<table.length; j++)
			table[j] = i.readInt();	
	}

	@Override
	public void Save(DataOutput o) throws IOException
	{
		for(int j=0; j<table.length; j++)
			o.writeInt(table[j]);
	}

	@Override
	public boolean accepts(int maxChar, int maxLink) {
		// The larger of this table's size and maxLink is checked against the 24-bit link limit.
		return acceptable(maxChar, Math.max(this.getSize(),maxLink));
	}
}
