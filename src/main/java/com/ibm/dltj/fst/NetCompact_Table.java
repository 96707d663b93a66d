package com.ibm.dltj.fst;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** 
 * an abstract class for various tables implementations. The
 * concrete implementations of of the abstract class are
 * characterized by amount of the memory used per node and
 * totally.
 */
abstract class NetCompact_Table {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}

	/**
	 * Returns the byte size of the table. If the returned
	 * value is a, then the table's getSize and thus the 
	 * number of fields can be calculated as following:
	 * b  = a / sizeof(field type)
	 */
	public abstract int getByteSize();
	
	public abstract int getSize();
	
	public abstract int getMaxChar();

	public abstract int getLink(int offset);

	public abstract int getChar(int offset);
	
	/* This method creates a table and returns it. It does so by checking
	 * a value that is an ID in the file. The advantage is that whenever
	 * we change the implementation and need to write a new loader, it's
	 * ID and the one used in the creation of the file are checked, instead
	 * of just be sure to have the least value compatible with everything
	 * before it (thus losing efficiency)
	 */
	public static final NetCompact_Table CreateTable(int signature, int size, int maxlink) {
		// Tables whose cells pack the link with the character must be sized for the larger of the
		// cell count and the highest link value.
		int max_size = Math.max(size,maxlink);
		NetCompact_Table T = null;
		// An unknown signature leaves T null, and callers must handle that.
		switch(signature) {
		case NetCompact_Table_ByteChars.SIGNATURE:
			T = new NetCompact_Table_ByteChars(size);
			break;
		// This value is the signature of NetCompact_Table_nBitChars.
		case 448061730:
			T = new NetCompact_Table_nBitChars(size, max_size);
			break;
		case NetCompact_Table_Generic.SIGNATURE:
			T = new NetCompact_Table_Generic(size);
			break;
		case NetCompact_Table_Integer.SIGNATURE:
			T = new NetCompact_Table_Integer(size);
			break;
		case NetCompact_Table_Division.SIGNATURE:
			T = new NetCompact_Table_Division(size, max_size);
			break;
		}
		return T;
	}

	/* This method returns a unique signature for table implementations.
	*/
	public abstract int getTypeSignature();
	
	public abstract void Load(DataInput dataIn) throws IOException;
	public abstract void Save(DataOutput dataOut) throws IOException;
	
	public abstract void setCell(int offset, int character, int link);
	
	public boolean isAssigned(int offset) {
		// Character 0 marks a free cell, so a real transition on character 0 reads as unassigned.
		return getChar(offset) != 0;
	}
	
	/**
	 * Checks if the table can accept a character table of the given size.
	 *  
	 * @param maxChar
	 * @param maxLink
	 * @return whether this table type can hold the given character and link range
	 */
	public abstract boolean accepts(int maxChar, int maxLink);	
	
	public void unassign(int offset) {
		setCell(offset,0, 0);
	}
	
	/**
	 * Takes a table and creates a new table with the same contents and maxchar.
	 * @param otherTable The table to be copied from.
	 * @param maxChar Maximum expected character
	 * @return the first table type able to hold the given ranges
	 */
	public static final NetCompact_Table createTableCopy(NetCompact_Table otherTable, int maxChar, int size, int maxLink) {
		int max_size = Math.max(size,maxLink);
		// The candidates are tried from the most compact layout to the widest;
		// NetCompact_Table_Integer takes whatever is left.
		return
			NetCompact_Table_ByteChars.acceptable(maxChar, max_size)?
				new NetCompact_Table_ByteChars(otherTable, size):
			NetCompact_Table_nBitChars.acceptable(maxChar, max_size)?
				new NetCompact_Table_nBitChars(otherTable, size, max_size):
			NetCompact_Table_Division.acceptable(maxChar, max_size) ?
				new NetCompact_Table_Division(otherTable, size, max_size):
			NetCompact_Table_Generic.acceptable(maxChar, max_size)?
				new NetCompact_Table_Generic(otherTable, size):
				new NetCompact_Table_Integer(otherTable, size);
	}

}
