/*
 * Interns bit sets by content: each distinct BitSet is stored once in a list, and a HashMap from
 * set to list slot finds an existing copy, so equal sets get the same index. Indices are slot
 * numbers offset by EMPTYSET, so slot 0, the empty set made by the constructor, is index -1. add,
 * remove and both merge overloads clone a stored set, change the copy and look it up through
 * findOrAdd, so stored sets are not changed in place. save and load write and read the list in
 * slot order.
 */
package com.ibm.dltj.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Interns bit sets and hands out integer indices for them.
 * The empty set is always stored first and has the index EMPTYSET.
 */
public class SetIndex
{
  ArrayList sets = new ArrayList();
  HashMap map = new HashMap();
  public static int EMPTYSET = -1;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
  }

  public SetIndex() {
    BitSet s = new BitSet(); 
    sets.add(s); 
    map.put(s,new Integer(0));
  }

  public void clear() {
     BitSet empty_set = (BitSet)sets.get(0);
     sets.clear();
     map.clear();
     // The same empty instance is put back, so slot 0 keeps the index EMPTYSET.
     sets.add(empty_set);
     map.put(empty_set,new Integer(0));
  }

  private final int addNewSet(BitSet s) {
     assert map.get(s) == null;
     sets.add(s);
     Integer i = new Integer(sets.size()-1);
     map.put(s,i);
     // With three sets stored, the new set lands in slot 3 and is returned as index 3 + (-1) = 2.
     return i.intValue()+EMPTYSET;
  }

  private final int findOrAdd(BitSet s) {
     Integer i = (Integer)map.get(s);
     if (i == null) {
          sets.add(s);
          i = new Integer(sets.size()-1);
          map.put(s,i);
     }
     return i.intValue()+EMPTYSET;
  }

  public int add(int set_int, int bit) {
     // Subtracting EMPTYSET turns an index back into a slot, so -1 becomes 0; the clone leaves the
     // interned set unchanged.
     BitSet set = (BitSet)((BitSet)sets.get(set_int-EMPTYSET)).clone();
     set.set(bit);
     return findOrAdd(set);
  }

  public int remove(int set_int, int bit) {
     BitSet set = (BitSet)((BitSet)sets.get(set_int-EMPTYSET)).clone();
     set.clear(bit);
     return findOrAdd(set);
  }

  public int merge(int set_int,int with_int) {
     BitSet set = (BitSet)((BitSet)sets.get(set_int-EMPTYSET)).clone();
     BitSet with = (BitSet)sets.get(with_int-EMPTYSET);
     set.or(with);
     return findOrAdd(set);
  }

  public boolean contains(int set_int,int bit) {
     BitSet set = (BitSet)sets.get(set_int-EMPTYSET);
     return set.get(bit);
  }

  /**
   * The stored instance is also a map key, so a caller that changes it breaks later lookups of
   * that set.
   */
  public BitSet getSet(int set_int) {
    BitSet set = (BitSet)sets.get(set_int-EMPTYSET);
    return set;
  }

  public int merge(int set_int,BitSet bs) {
     BitSet set = (BitSet)((BitSet)sets.get(set_int-EMPTYSET)).clone();
     set.or(bs);
     return findOrAdd(set);
  }

  public long save(DataOutput ofp) throws IOException {
        long bytes_written = 0;
	ofp.writeInt(sets.size());
	bytes_written += 4;
	for (Iterator it = sets.iterator(); it.hasNext(); ) {
		int bits;
		BitSet set = (BitSet)it.next();
		// BitSet.size() is the allocated bit capacity, not the count of set bits; one word is
		// written per 32 bits of it.
		ofp.writeInt(set.size());
		bytes_written += 4;
		// pack the bits into 32-bit words, lowest bit first
		for (int i = 0; i < set.size(); i+=32) {
			int mask = 1;
			bits = 0;
			for (int ii = 0; ii < 32; ii++) {
				// Bit i+ii goes to bit ii of the word, so bit 33 gives value 2 in the second word.
				if (set.get(i+ii))bits |= mask;
				mask = mask << 1;
			}
	     		ofp.writeInt(bits);
			bytes_written += 4;
		}
	}
	return bytes_written;
  }


  public void load(DataInput ifp) throws IOException {
	int num = ifp.readInt();
	sets.clear();
	map.clear();
	sets.ensureCapacity(num);
	for (int ii = 0; ii < num; ii++) {
		int set_size = ifp.readInt();
		if (set_size < 0) {
			throw new IOException("Invalid set size: " + set_size);
		}
		BitSet set = new BitSet(set_size);
		// One int is read per 32 bits, rounding up, which matches the word count written by save.
		for (int i=0; i < set_size; i+=32) {
			int mask = 1;
			int bits = ifp.readInt();
			for (int jj = 0; jj < 32; jj++) {
				if ((bits & mask) != 0)set.set(i+jj);
				mask = mask << 1;
			}
		}
		// Loaded sets replace the existing ones, so saved slot 0 (the empty set) stays at slot 0.
		addNewSet(set);
	}
  }

}
