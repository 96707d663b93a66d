package com.ibm.dltj.fst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This is another implementation of NetCompact_Table.
 * The memory size in bytes used for storing this tree structure is:
 * 4 * table_length.
 * 
 * ((int) character*MULTIPLIER + link) is stored for each cell. 
 * 
 * The maximum address is MULTIPLIER-1
 */
final class NetCompact_Table_Division extends NetCompact_Table
{
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}
	static final int SIGNATURE = 448062020;
	
	/**
	 * The cell is read as unsigned, because the product can go past Integer.MAX_VALUE.
	 */
	final static int safemod(int x,int y) { return (int)((x & 0x0ffffffffL) % y); }
	final static int safediv(int x,int y) { return (int)((x & 0x0ffffffffL) / y); }
	
	static boolean acceptable(int maxChar, int maxLink) {
		// maxChar is one past the highest character (the net's max index), so the largest cell,
		// (maxChar-1)*(maxLink+1)+maxLink, fits in 32 unsigned bits exactly when this holds.
		return (long)maxChar*(maxLink+1) <= 0x100000000L; 
	}

	private final int MULTIPLIER;
	private final int MAX_CHAR;
	private int[] table;

	public NetCompact_Table_Division(int size, int maxLink) {
		this.table = new int[size];
		this.MULTIPLIER = maxLink+1;
		if (size != 0)
			this.MAX_CHAR = (int)(0x100000000L/this.MULTIPLIER)-1;
		else this.MAX_CHAR = -1;
	}

	public NetCompact_Table_Division(NetCompact_Table other, int size, int maxLink) {
		this(size,maxLink);
		if (other == null) {
			return;
		}
		
		int S = Math.min(size,other.getSize());
		for(int i=0; i<S; i++) {
			setCell(i,other.getChar(i),other.getLink(i));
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
		return MAX_CHAR;
	}

	@Override
	public final int getLink(int offset) {
		return safemod(table[offset],MULTIPLIER);
	}

	@Override
	public final int getChar(int offset) {
		return safediv(table[offset],MULTIPLIER);
	}

	@Override
	public final void setCell(int offset, int character, int link) {
		assert(character >= 0);
		assert(character <= MAX_CHAR);
		assert(link >= 0);
		assert(link < MULTIPLIER);
		// The int multiplication may wrap, and safediv and safemod undo this by reading the cell
		// as unsigned.
		table[offset] = character*MULTIPLIER + link; 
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
		return acceptable(maxChar, Math.max(this.getSize(),maxLink));
	}

}
