package com.ibm.dltj.fst;

/**
 * A byte net consumes large contiguous regions of memory. An direct
 * implementation on the Java heap does not allow adding, updating or removing
 * portions of this array gradually.
 * 
 * The NodeAllocator interface provides garbage collection. The NodeAllocator
 * only serves to safe the cost of having to move the entire array when adding
 * or removing an incremental data structure each time.
 *  
  */

interface NodeAllocator {
  static final String COPYRIGHT = "\n\n(C) Copyright Example Software Ltd. 2003, 2009.\n\n";

  public abstract int allocate(int n);

  public abstract int deallocate(int n);

  public abstract boolean allocated(int offset);
}
