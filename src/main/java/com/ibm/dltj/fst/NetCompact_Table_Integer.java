/*
 * Each cell is stored as two plain ints, with the link at index 2*offset and the character at
 * 2*offset+1. Nothing is packed, so acceptable rejects only negative values. Load and Save stream
 * the whole int array at 8 bytes per cell. The copy constructor copies raw ints from another table
 * of this type, or otherwise stores each cell from any table through getChar and getLink, up to
 * the smaller size.
 */
package com.ibm.dltj.fst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The largest implementation of NetCompact_Table.
 * The total memory size in bytes used for storing this tree structure is:
 * 4 * 2 * table_length.
 * 
 * The maximum address is: 2^31-1
 */
final class NetCompact_Table_Integer extends NetCompact_Table
{
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}
	static final int SIGNATURE = 448061508;
	
	private int[] table;

	private static final int NODE_SIZE = 2;

	private final int size;

	static boolean acceptable(int maxChar, int maxLink) { 
		return maxChar >= 0 && maxLink >= 0;
	}

	public NetCompact_Table_Integer(int size) {
		// The array holds NODE_SIZE ints per cell, so size 10 allocates 20 ints.
		this.table = new int[size*NODE_SIZE];
		this.size = size;
	}

	public NetCompact_Table_Integer(NetCompact_Table other, int size) {
		this(size);
		if (other == null)
			return;
		
		if (other instanceof NetCompact_Table_Integer) {
			NetCompact_Table_Integer otherTable = (NetCompact_Table_Integer) other;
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
		return size*NODE_SIZE*4;
	}
	
	@Override
	public final int getSize() {
		return size;
	}

	@Override
	public final int getMaxChar() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public final int getLink(int offset) {
		return table[offset*NODE_SIZE]; 
	}

	@Override
	public final int getChar(int offset) {
		// NODE_SIZE-1 picks the last slot of the cell, index 1, where setCell writes the
		// character.
		return table[offset*NODE_SIZE+NODE_SIZE-1];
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
	public void setCell(int offset, int character, int link) {
		table[offset*NODE_SIZE+NODE_SIZE-1] = character;
		table[offset*NODE_SIZE] = link;
	}

	@Override
	public boolean accepts(int maxChar, int maxLink) {
		// The table size is checked as a link bound along with maxLink.
		return acceptable(maxChar, Math.max(this.getSize(), maxLink));
	}
}
