package com.ibm.dltj.fst;

import com.ibm.dltj.util.Utils;

/**
 * Class serves to reference count nodes in the finite state automaton trees.
 * Nodes which reference each other can share a common reference count.
 * <br> A free node has count zero, an allocated node without references has
 * count -1 and each reference decrements the count; a positive count is an
 * index into the shared reference counts.
 */
class LoopReferenceCounter
implements NodeAllocator
{
	/**
	 * Fixed notice text; nothing in this class reads it.
	 */
	public static final String COPYRIGHT = "\n\n(C) Copyright Acme Inc. 2003, 2009.\n\n";

	/**
	 * Referrer value used when the reference is not held by a node.
	 */
	public static final int REFERRER_NONE = -1;

	/**
	 * Value denoting an empty base.
	 */
	public static final int BASE_EMPTY = REFERRER_NONE;

	/**
	 * Interface which the owner of the LoopReferenceCounter must make it
	 * implement. This is the smallest amount of functionality provided by
	 * its owner which ties it to a node structure.
	 */
	interface ObjectInterface
	{
		/**
		 * Invoked when a node's reference count goes to zero, so the node should
		 * be deleted.
		 * @param index  the index of the node being deleted
		 */
		void deleteNode(int index);
	}

	/**
	 * Class constructor taking the callback interface to the caller.
	 */
	public LoopReferenceCounter(ObjectInterface caller)
	{
		this.caller = caller;
		reset();
	}

	public void reset()
	{
		// initialize() must be called before any node operation, because ref stays null until
		// then.
		ref = null;
		shared_ref = null;
		shared_free_index = -1;
	}

	public void initialize(int initial_size)
	{
		ref        = new int [initial_size];
		// Entry zero stays unused, shared indices start at REFERRER_FIRST.
		shared_ref = new int[16];
		// Index 0 is never handed out, so any positive value in ref is always an index into
		// shared_ref.
		shared_free_index = REFERRER_FIRST;
	}

	public boolean  initialized()
	{
		return ref != null;
	}


	/**
	 * When the node arrays are resized to allow more nodes then the tracking
	 * arrays used here by the LoopReferenceCounter must be resized.
	 */
	public void updateIndexLimit(int new_limit)
	{
		if (ref != null)
		{
			// Enlarges ref up to the new limit; new entries read as 0, which means free.
			ref = Utils.assureIntArrayRoom(ref, new_limit, 1, 1);
		}
	}
	
	/** Allocate new self reference in the shared structure returns the index in it */
	int allocateSelfRef()
	{
		// Searches upward from the lowest slot that may be free. A value of 0 or more counts as
		// free in shared_ref, and in-use counts are negative.
		int result = shared_free_index;
		while (result < shared_ref.length)
		{
			if (shared_ref[result] >= 0)
			{
				break;
			}
			++result;
		}
		// The array is enlarged when the search runs past its end.
		shared_ref = Utils.assureIntArrayRoom(shared_ref, result, 2, 1);

		// A new group starts as allocated with no outside references, the same -1 as a plain node.
		shared_ref[result] = REF_FREE -1 /*or REF_ALLOCATED*/;
		shared_free_index = result + 1;
		return result;
	}
	

	/**
	 * Marks the node as allocated, without any references.
	 * @param index  the node being allocated
	 */
	public int allocate(int index)
	{
		assert(!allocated(index));
		// Stored as -1 for allocated with no references. Each reference lowers it by one, so -3
		// means two references.
		ref[index] = REF_FREE - 1;
		return index;
	}

	/**
	 * Marks the node as free.
	 * @param index  the node being freed
	 */
	public int deallocate(int index)
	{
		assert(ref[index] == REF_FREE - 1);
		ref[index] = REF_FREE;
		return index;
	}

	/**
	 * Method adds one reference.
	 * @param referrer - the entry which contained the reference, specify
	 *   REFERRER_NONE if the reference was not a normal reference contained in a
	 *   node.
	 * @param index - the resource in use
	 * @return the passed in index
	 */
	public int addReference(int referrer, int index)
	{
		assert(allocated(index));
		// A reference between two nodes of the same group is not counted. Otherwise the group
		// could never drop to zero.
		if (selfReferenced(index))
		{
			// Referencing something self-referenced
			if (referrer == REFERRER_NONE
				 || ref[index] != ref[referrer])
			{
				// Referencing from non-self matching node
				shared_ref[ref[index]] -= 1;
			}
		}
		else
		{
			--ref[index];
		}
		return index;
	}
	
	/** Creates mapping on other node into current node, possibly introducing the self-reference */
	public int createSelfReference(int index, int index_with_same_pointer_as)
	{
		assert(allocated(index));
		assert(allocated(index_with_same_pointer_as));
		if (!selfReferenced(index_with_same_pointer_as))
		{
			// The target joins a new shared count. Its own count is replaced, so at that point it
			// should hold no outside references.
			ref[index_with_same_pointer_as] = allocateSelfRef();
		}
		assert(!selfReferenced(index)
			  || ref[index] == ref[index_with_same_pointer_as]);
		assert(selfReferenced(index)
				 || !referenced(index)
				 || index == index_with_same_pointer_as);
		ref[index] = ref[index_with_same_pointer_as];
		return index_with_same_pointer_as;
	}
	

	/**
	 * Remove one reference from the resource.
	 * @param referrer - the entry which contained the reference, specify
	 *   REFERRER_NONE if the reference was not a normal reference contained in a
	 *   node.
	 * @param index - the resource in use
	 * @return the passed in index
	 */
	public int removeReference(int referrer, int index)
	{
		// Nothing to do if there is no resource
		if (!allocated(index))
		{
			return index;
		}

		// Decrement reference count
		if (selfReferenced(index))
		{
			// Delete thing from cycle.
			final int shared_index = ref[index];
			// A shared count of REF_FREE here means the group has no outside references left, so
			// the node is deleted straight away.
			if (shared_ref[shared_index] == REF_FREE)
			{
				// If we're referenced only by ourselves just get us cleaned up...
				ref[index] = REF_FREE;
				caller.deleteNode(index);

				return index;
			}
			else if (referrer != REFERRER_NONE
						&& ref[referrer] == shared_index)
			{
				// When referenced from ourselves...
				return index;
			}
			// Got to decrement common counter...
			assert(shared_ref[shared_index] < REF_ALLOCATED);
			// Shared counts rise towards -1 as references go. Reaching -1 means none are left, and
			// the slot is handed back for reuse by allocateSelfRef.
			if (++shared_ref[shared_index] == REF_ALLOCATED)
			{
				// Last reference has been removed
				ref[index] = REF_FREE;
				shared_ref[shared_index] = REF_FREE;
				caller.deleteNode(index);

				// Shared entry can be reused
				shared_free_index = Math.min(shared_free_index, shared_index);
			}
		}
		else if (++ref[index] == REF_ALLOCATED)
		{
			// We're done...
			ref[index] = REF_FREE;
			caller.deleteNode(index);
		}
		return index;
	}
	
	/** Remove reference while keeping the value. The value may match, but there is sufficient
	 *  reference count to keep one reference extra */
	public int removeReferenceKeeping(int referrer, int index, int keep_index)
	{
		// If the index is not the one being kept, this acts as a normal removal, which may delete
		// the node.
		if (index != keep_index)
		{
			removeReference(referrer, index);
			return index;
		}
		
		// The count is lowered by one but never checked against -1, so the node is never deleted
		// here.
		if (selfReferenced(index))
		{
			final int shared_index = ref[index];

			if (referrer != REFERRER_NONE
				 && ref[referrer] == shared_index)
			{
				// When referenced from ourselves...
				return index;
			}
			// Drop one shared reference without deleting the node
			shared_ref[shared_index] += 1;

		}
		else
		{
			// Drop one reference without deleting the node
			ref[index] += 1;
		}
		return index;
	}


	/**
	 * Method moves all the references from one node to another.
	 * @param from -- the node from which I'm moving the references
	 * @param to   -- the node to which I'm moving the references
	 */
	public void moveReferences(int from, int to)
	{
		assert(allocated(to));
		assert(allocated(from));
		if (ref[to] > 0)
		{
			// Target has its self-reference already set
			assert(ref[from] == ref[to]);
		}
		else if (ref[from] > 0)
		{
			// Target takes the self-reference of the source
			ref[to] = ref[from];
		}
		else
		{
			// Adds the two counts after removing one -1 base. Example: to = -3 (2 refs) and from =
			// -2 (1 ref) gives -3 + -2 + 1 = -4, which is 3 refs.
			ref[to] += ref[from] - REF_ALLOCATED;
		}
		ref[from] = REF_FREE;
		return;
	}

	public boolean allocated(int index)
	{
		return ref[index] != REF_FREE;
	}

	public boolean referenced(int index)
	{
		return ref[index] != REF_FREE
			&& ref[index] != REF_FREE - 1;
	}

	public boolean singlyReferenced(int index)
	{
		// -2 stands for exactly one reference.
		return ref[index] == REF_FREE - 2;
	}

	public boolean selfReferenced(int index)
	{
		return ref[index] > REF_FREE;
	}

	/** Determine if two reference belong to the same selfReference */
	public boolean sameSelfReference(int first, int second)
	{
		return ref[second] > REF_FREE
			&& ref[first] == ref[second];
	}

	public boolean selfReferencedM1(int index)
	{
		// The M1 variants accept REFERRER_NONE (-1) without indexing ref with it.
		return (index == REFERRER_NONE || ref[index] > REF_FREE);
	}
	
	public boolean sameSelfReferenceM1(int first, int second)
	{
		if (first == second)
		{
			return true;
		}
		return !(first == REFERRER_NONE
					|| second == REFERRER_NONE)
			&& ref[second] > REF_FREE
			&& ref[first] == ref[second];
	}
	
	/**
	 * Returns a string representation of the reference count for a node.
	 * If the node isn't allocated a "-" is returned instead. If a node is allocated as
	 * part of a self-reference cycle it is displayed with the shared entry in parenthesis, for instance "2(5)" means
	 * node uses two references and shared entry number 5.
	 * @param index  the node whose reference count we're interested in
	 * @return the reference count
	 */
	public String dump(int index)
	{
		if (!allocated(index))
		{
			return "-";
		}
		else if (!selfReferenced(index))
		{
			// Example: a ref of -3 is shown as 2.
			return "" + (-1 - ref[index]);
		}
		return "" + (-1 - shared_ref[ref[index]])
			+ "(" + ref[index] + ")";
	}

	/**
	 * Method verifies that a given node has the correct number of references.
	 * @param index -- the node whose number of references is being verified
	 * @param verify_count -- the number of references the node should have
	 * @return true -- if the node has the correct number of references
	 */
	public boolean verifyCount(int index, int verify_count)
	{
		// Convert to number showing number of references
		int ref_index = ref[index];
		// Plain counts are moved one step towards 0, so -1 - n becomes -n. Shared counts are read
		// as their group count with the -1 base removed.
		if (ref_index <= REF_FREE - 1)
		{
			++ref_index;
		}
		if (ref_index > REF_FREE)
		{
			// Self references
			ref_index = shared_ref[ref_index] - REF_ALLOCATED;
		}
		return (verify_count == -ref_index);
	}

	/**
	 * Method verifies that a given node has the correct number of references.
	 * Returns a string describing the invalid count if it's invalid and an empty
	 * string if it has the correct count.
	 * @param index -- the node whose number of references is being verified
	 * @param verify_count -- the number of references the node should have
	 */
	public String dumpVerify(int index, int verify_count)
	{
		if (!allocated(index))
		{
			return "*** not allocated ***";
		}
		if (!referenced(index))
		{
			return "*";
		}
		// Convert to number showing number of references
		int ref_index = ref[index];
		if (ref_index > REF_FREE)
		{
			ref_index = shared_ref[ref_index];
		}
		if (verify_count == -1 - ref_index)
		{
			return "";
		}
		else
		{
			return "*** refcount mismatch, " + verify_count + " ***";
		}
	}

	/**
	 * Checks equality with some other reference counter, that is the reference
	 * counts are the same and they are in the same reference set (or not in any of them).
	 */
	public boolean equals(LoopReferenceCounter other)
	{
		int max_length = ref.length;
		if (other.ref.length != ref.length)
		{
			// Length of the arrays does not match up, but the extra entries
			// may be ignored if not allocated
			max_length = Math.min(ref.length, other.ref.length);
			for (int i = max_length, il = Math.max(ref.length, other.ref.length); i < il; ++i)
			{
				if (ref.length > i
						&& allocated(i))
				{
					return false;
				}
				if (other.ref.length > i
					 && other.allocated(i))
				{
					return false;
				}
			}
		}
		// A new int array is filled with 0, which equals REF_FREE and marks a shared index that
		// has not been matched yet.
		int [] shared_maps = new int [shared_ref.length];
		
		for (int i = 0; i < max_length; ++i)
		{
			// Shared indices may be numbered differently in the two counters, so they are compared
			// through a one-to-one mapping built on the first sight of each index.
			if (selfReferenced(i))
			{
				if (!other.selfReferenced(i))
				{
					return false;
				}
				if (shared_maps[ref[i]] == REF_FREE)
				{
					// This is first mapping...
					shared_maps[ref[i]] = other.ref[i];
					// Verify number of references
					if (shared_ref[ref[i]] != other.shared_ref[other.ref[i]])
					{
						return false;
					}
				}
				else
				{
					if (other.ref[i] != shared_maps[ref[i]])
					{
						return false;
					}
				}
			}
			else if (ref[i] != other.ref[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The node reference counts: zero for a free node, -1 for an allocated node
	 * without references, decremented for each reference. A positive value is
	 * an index into shared_ref for nodes sharing a common count.
	 */
	int  [] ref;

	/** Shared reference counts of node groups which reference each other,
	 *  indexed by the positive values in ref. */
	int  [] shared_ref;

	/** From which position in the shared ref we can finds first free entry.  */
	int shared_free_index;

	/** The callback to the object which ties us to a specific node structure.  */
	final ObjectInterface caller;

	private final static int REF_ALLOCATED = -1;
	private final static int REF_FREE      = 0;

	/** First index for used references
	 * has to be first free index for the shared space!  */
	private final static int REFERRER_FIRST     = REF_FREE + 1;
}
