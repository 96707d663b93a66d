package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.fst.NetGenericInitializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Variant of SetIndex whose entries are reference counted,
 * so that the indices of sets no longer referenced are freed
 * and reused.
 */
public class SetIndexManipulable implements NetGenericInitializer
{
  /**
   * Maintencance structures for the set indices
   */
  final ArrayList<IndexBitSet> sets = new ArrayList<IndexBitSet>();

  /**
   * Maintains mapping from set to the IndexBitSet
   * associated with it.
   */
  final HashMap<BitSet, IndexBitSet> map = new HashMap<BitSet,IndexBitSet>();

  /**
   * Keeps a list of free indexes so that create
   * and compact are "incremental"
   */
  BoundedIntHeap free_heap = null;

  /**
   * How many free indices are there?
   */
  int free_count = 0;

  /**
   * Capacity of the free index heap
   */
  final static int FREE_HEAP_SIZE = 100;

  /**
   * Public indices are list positions shifted by EMPTYSET, so slot 0, the empty set, is index -1.
   */
  public static int EMPTYSET = -1;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
  }

  public SetIndexManipulable() {
    // The extra reference keeps the empty set from ever reaching zero references and being freed.
    addNewSet(new BitSet()).addRef();
  }

  public void reset() {
     sets.clear();
     map.clear();
     // The heap is rebuilt lazily by the next allocation.
     free_heap = null;
     free_count = 0;
     addNewSet(new BitSet()).addRef();
  }

  /**
   * Make sure that free_heap is
   * not null.
   */
  void ensureModifyStarted()
  {
    if (free_heap == null) {
      free_heap = new BoundedIntHeap(FREE_HEAP_SIZE, 1);
      rebuildFreeHeap();
    }
  }

  /**
   * Search the set list for free entries
   * and put them on the free heap.
   */
  void rebuildFreeHeap()
  {
    // Slots already on the heap would be added twice if it were not empty here.
    assert(free_heap.isEmpty());
    if (free_count == 0)
    {
      return;
    }
    /**
    * Collect the free entries found in the list,
    * stopping once the count is used up.
    */
    int ffree = Math.min(free_count,FREE_HEAP_SIZE);
    // A slot whose set is null is free; the scan stops early once enough free slots are found.
    for (int i = 0; i < sets.size() && ffree > 0; ++i)
    {
      if (sets.get(i).set == null)
      {
        free_heap.allocateCell(i);
        --ffree;
      }
    }
  }

  /**
   * Allocate a new entry for the SetIndex
   */
  final IndexBitSet addNewSet(BitSet set) {
     ensureModifyStarted();
     IndexBitSet s;
     // With no free slots the constructor appends a new entry at the end of the list.
     if (free_count == 0) {
	s = new IndexBitSet();
     } else { 
	if (free_heap.isEmpty())
	{
	  rebuildFreeHeap();
	}
	// The heap's top key is a list position of a free entry, which is then reused.
	s = sets.get((int)free_heap.getTopKey());
	free_heap.removeTop();
	--free_count;
     };
     s.attach(set);
     return s;
  }

  private final int findOrAdd(BitSet s) {
     IndexBitSet ibs = map.get(s);
     if (ibs == null) {
          ibs = addNewSet(s);
     }
     // Converts the list position to a public index; position 2 returns 1.
     return ibs.associated_index+EMPTYSET;
  }

  public int add(int set_int, int bit) {
     // Cloning keeps the stored set, which is a map key, unchanged.
     BitSet set = (BitSet)sets.get(set_int-EMPTYSET).set.clone();
     set.set(bit);
     return findOrAdd(set);
  }

  public int remove(int set_int, int bit) {
     BitSet set = (BitSet)sets.get(set_int-EMPTYSET).set.clone();
     set.clear(bit);
     return findOrAdd(set);
  }

  public int merge(int set_int,int with_int) {
     BitSet set = (BitSet)sets.get(set_int-EMPTYSET).set.clone();
     BitSet with = sets.get(with_int-EMPTYSET).set;
     set.or(with);
     return findOrAdd(set);
  }

  public boolean contains(int set_int,int bit) {
     return sets.get(set_int-EMPTYSET).set.get(bit);
  }

  public BitSet getSet(int set_int) {
    return sets.get(set_int-EMPTYSET).set;
  }

  public int merge(int set_int,BitSet bs) {
     BitSet set = (BitSet)sets.get(set_int-EMPTYSET).set.clone();
     set.or(bs);
     return findOrAdd(set);
  }

  /**
   * Drop the free entries at the end of the list,
   * then write the sets. The first (empty) set
   * is not written.
   */
  public long save(DataOutput ofp) throws IOException {
        int free_at_end = 0;
        // Only trailing free entries can be dropped without shifting the positions of live ones.
        while(free_count > free_at_end && 
          sets.get(sets.size()-1).set == null)
        {
          sets.remove(sets.size()-1);
          --free_count;
          // Dropped positions may still be on the heap, so it is discarded and rebuilt later.
          free_heap = null;
        }

        long bytes_written = 0;
	ofp.writeInt(sets.size());
	bytes_written += 4;
	// free_at_end is 0, so this writes the free count that remains after trimming.
	ofp.writeInt(free_count-free_at_end);
	bytes_written += 4;
        int size = sets.size();
        // Slot 0 is the empty set, which the constructor recreates, so it is skipped.
        for (int ii = 1; ii < size; ++ii)
        {
          IndexBitSet ibs = sets.get(ii);
          bytes_written += ibs.write(ofp);
        }
	return bytes_written;
  }

  /**
   * Load a SetIndexManipulable
   */
  public void load(DataInput ifp) throws IOException {
    int num = ifp.readInt();
    sets.ensureCapacity(num);
    // Free entries are read back as entries with a null set, matching this count.
    int free = ifp.readInt();
    // Start at 1 -- the first set is reserved
    for (int ii = 1; ii < num; ii++) {
       // Each constructor call appends itself, so entries take the same positions they had when
       // saved.
       IndexBitSet ibs = new IndexBitSet();
       ibs.read(ifp);
    }
    free_count = free;
  }

    /**
     * the network is done being modified,
     * this will free up all the working vars
     * that are currently being used -- but they
     * will be rebuilt if necessary
     */
    public void endModify()
    {
      free_heap = null;
    }

    /**
     * start a group of modifications.
     */
    public void startModify() throws DLTException
    {
      ensureModifyStarted();
    }

    /**
     * Reference this index -- we don't want
     * it in the free heap.
     */
    public void reference(int index)
    {
      // The index here is a list position, not the shifted public index.
      sets.get(index).addRef();
    }

    /**
     * Drop a reference to this index; it is
     * freed when no references remain.
     */
    public void dereference(int index)
    {
      sets.get(index).delRef();
    }

  /**
   * Each entry owns one list position for its lifetime; only its set is swapped when the slot is
   * reused.
   */
  class IndexBitSet extends BitSet
  {
    BitSet set;
    int associated_index;
    int reference_count = 0;

    IndexBitSet()
    {
      // A new slot is appended only when there are no free slots to reuse.
      assert(free_count == 0);
      associated_index = sets.size();
      sets.add(this);
    }

    /**
     * Bind the given set to this entry and
     * register it in the entry map.
     */
    void attach(BitSet set)
    {
      this.set = set;
      assert(map.get(set) == null);
      map.put(set,this);
    }

    /**
     * Erase the link information -- mark us as free
     * so we don't get in the way.
     */
    private void detach()
    {
      map.remove(set);
      set = null;
      ++free_count;
      // Once the heap is full the slot is still counted in free_count and is found again by
      // rebuildFreeHeap.
      if (! free_heap.isFull())
      {
        free_heap.allocateCell(associated_index);
      }
    }

    int addRef()
    {
      assert(set != null);
      return ++reference_count;
    }

    int delRef()
    {
      int ref = --reference_count;
      if (ref == 0) {
        detach();
      }
      return ref;
    }

    int write(DataOutput ofp) throws IOException
    {
      int bytes_written = 0;
      if (set == null)
      {
         // -1 marks a free slot, and read leaves such an entry unattached.
         ofp.writeInt(-1);
         return 4;
      }

      ofp.writeInt(set.size());
      bytes_written += 4;
      ofp.writeInt(reference_count);
      bytes_written += 4;
      for (int i = 0; i < set.size(); i+=32)
      {
      			int mask = 1;
      			int bits = 0;
      			for (int ii = 0; ii < 32; ii++) {
      				if (set.get(i+ii))bits |= mask;
      				mask = mask << 1;
      			}
      	     		ofp.writeInt(bits);
      			bytes_written += 4;
      }
      return bytes_written;
    }

    void read(DataInput ifp) throws IOException
    {
      int set_size = ifp.readInt();
      if (set_size == -1)
      {
        return;
      }
      if (set_size < 0)
      {
        throw new IOException("Invalid set size: " + set_size);
      }
      reference_count = ifp.readInt();
      BitSet set = new BitSet(set_size);
      for (int i=0; i < set_size; i+=32) {
      			int mask = 1;
      			int bits = ifp.readInt();
      			for (int ii = 0; ii < 32; ii++) {
      				if ((bits & mask) != 0)set.set(i+ii);
      				mask = mask << 1;
      			}
      		}
      attach(set);
    }

  }



}
