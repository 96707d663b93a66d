/*
 * Each cell is stored as three 16-bit chars: the low half of the link, then the high half, then
 * the character. setCell writes these through setChar and setLink, and getLink joins the halves
 * again. Load and Save stream the char array with readChar and writeChar, which gives 6 bytes per
 * cell. The char cast cuts a character to 16 bits, which is why acceptable caps maxChar at
 * 0x10000, while a link keeps all 32 bits.
 */
package com.ibm.dltj.fst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A generic NetCompact_Table implementation.
 * The total memory size in bytes used for storing this tree structure is:
 * 2 * 3 * table_length.
 * 
 * The maximum address is: 0xFFFFFFFF
 */
final class NetCompact_Table_Generic extends NetCompact_Table
{
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}
	static final int SIGNATURE = 448061506;
	
	private char[] table;
	
	private static final int NODE_SIZE = 3;
	
	private final int size;
	
	static boolean acceptable(int maxChar, int maxLink) { 
		return maxChar >= 0 && maxChar <= 0x00010000 && maxLink >= 0;
	}

	public NetCompact_Table_Generic(int size) {
		// size counts cells, and each cell takes NODE_SIZE chars in the array.
		this.table = new char[size*NODE_SIZE];
		this.size = size;
	}

	public NetCompact_Table_Generic(NetCompact_Table other, int size) {
		this(size);
		if (other == null)
			return;
		
		if (other instanceof NetCompact_Table_Generic) {
			NetCompact_Table_Generic otherTable = (NetCompact_Table_Generic) other;
			int S = Math.min(otherTable.table.length,this.table.length);
			// The length is counted in chars and limited by both arrays, so a copy from a larger
			// table keeps only as many cells as this one has.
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
		return size*NODE_SIZE*2;
	}
	
	@Override
	public final int getSize() {
		return size;
	}

	@Override
	public final int getMaxChar() {
		return 65535;
	}
	
	@Override
	public final int getLink(int offset) {
		int low = table[offset*NODE_SIZE];
		int high = table[offset*NODE_SIZE+1];
		// Both halves are zero-extended chars, and high<<16 puts back the top bits. For example,
		// setLink(-1) stores 0xFFFF twice, and this returns 0xFFFF | 0xFFFF0000, which is -1.
		return low|high<<16; 
	}

	@Override
	public final int getChar(int offset) {
		return table[offset*NODE_SIZE+NODE_SIZE-1];
	}
	
	public final void setLink(int offset, int link) {
		table[offset*NODE_SIZE] = (char)link;
		// The shift is arithmetic, but the char cast keeps only bits 16 to 31, so negative links
		// round-trip.
		table[offset*NODE_SIZE+1] = (char)(link>>16);
	}
	
	public final void clearLink(int offset) {
		setLink(offset, 0);
	}

	public final int getDeadLink() {
		return 0;
	}
	
	public final void setChar(int offset, int character) {
		table[offset*NODE_SIZE+NODE_SIZE-1] = (char)character; 
	}

	@Override
	public int getTypeSignature() {
		return SIGNATURE;
	}

	@Override
	public void Load(DataInput i) throws IOException
	{
		for(int j=0; j<table.length; j++)
			table[j] = (char)i.readChar();	
	}

	@Override
	public void Save(DataOutput o) throws IOException
	{
		for(int j=0; j<table.length; j++)
			o.writeChar((int)table[j]);
	}

	@Override
	public void setCell(int offset, int character, int link) {
		setChar(offset,character);
		setLink(offset,link);
	}

	@Override
	public boolean accepts(int maxChar, int maxLink) {
		// The table size counts as a link bound too, so for size 100 and maxLink 50 the value 100
		// is checked.
		return acceptable(maxChar, Math.max(this.getSize(), maxLink));
	}
}
