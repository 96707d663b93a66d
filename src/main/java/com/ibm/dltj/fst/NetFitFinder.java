/*
 * Searches a compact transition table for a base at which every transition of a node lands on a
 * free cell, since each transition is stored at cell base + char. Free cells form a chain through
 * their link parts, starting at head cell 0. grabCell and freeCell do not edit that chain at once;
 * they queue changes in the allocated and deleted heaps, and applyLists merges these in as the
 * chain is walked in ascending cell order. A search first scans only the stretch of chain below
 * every pending change, then falls back to merging changes while walking on. prev_cell, the chain
 * predecessor of the cell under test, is shared state that allocateNode needs in order to unlink
 * cells, and initialize must link a table before any search.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.util.BoundedIntHeap;

import java.io.PrintStream;
import java.util.Arrays;

class NetFitFinder {
    /**
     * Returned when no base in the allowed range fits. A node with no transitions gets BASE_EMPTY
     * instead.
     */
    static final int BASE_NO_MATCH = -3;
    static final int BASE_EMPTY = -1;
    static final int VALUE_NOT_PRESENT = -1;
    /**
     * First char scanned for transitions. Every chain cell carries char 0, so starting at 1 keeps
     * free cells from looking like transitions.
     */
    static final int INDEX_UNMAPPED = 1;

    final NodeAllocator references;
    static final int MAX_LIST_SIZE = 256;
    /**
     * Pending frees, keyed by cell, that are not yet spliced into the chain.
     */
    final BoundedIntHeap deleted;
    /**
     * Pending grabs, keyed by cell. Column 1 holds the cell's chain successor at grab time, so a
     * later merge can step over the cell.
     */
    final BoundedIntHeap allocated;
    NetCompact_Table table;
    int max_index;
    /**
     * Chain predecessor of the cell currently being tried. It is left pointing there so that
     * allocateNode can unlink that cell.
     */
    private int prev_cell;
    
    static String getCopyright() { return "\n\n(C) Copyright Example Holdings 2003, 2009.\n\n"; }
    NetFitFinder(NodeAllocator references) {
        this.references = references;
        deleted = new BoundedIntHeap(256,1);
        allocated = new BoundedIntHeap(256,2);
        max_index = 0;
    }
    

    /*
     * Reset the object to an initial state.
     */
    void reset() {
        table = null;
        deleted.clear();
        allocated.clear();
        max_index = 0;
    }

    /*
     * Link in a new FS table. Assumes that this replaces an old table; the new
     * table may have more cells. Updates the free list to account for this.
     */
    void update(NetCompact_Table table, int max_index) {
        // The old chain ended by linking to the old size, so rebuilding from that cell joins the
        // new cells onto it. If no table was linked yet, only max_index changes.
        if (this.table != null) {
            int size = this.table.getSize();
            this.table = table; // the new table
            updateLists(size);
        }
        this.max_index = max_index;
    }

    void updateMaxIndex(int max_index) {
        this.max_index = max_index;
    }
    
    /**
     * Should only be used to initialize the table. Use update instead.
     * 
     * @param table
     */
    void initialize(NetCompact_Table table, int max_index) {
        this.table = table;
        this.max_index = max_index;
        assert this.deleted.isEmpty();
        assert this.allocated.isEmpty();
        // Builds the whole free chain from head cell 0.
        updateLists(0);
    }

    
    /*
     * 
     * Utility methods.
     * 
     */
    
    private int getLastBase(){ 
        // Any base up to this value keeps base + max_index - 1 inside the table.
        return table.getSize() - max_index ;
    }

    private boolean transitionPresent ( int state, int ch ){
        // A transition exists when the cell at state + ch holds ch itself.
        return table.getChar( state + ch ) == ch ;
    }

    /*
     * 
     * Public methods for finding a base.
     * 
     */

    int findFitForCopy(int state, int srcState, int srcChar, int srcValue, boolean fromSource) {
        assert srcChar != VALUE_NOT_PRESENT || srcValue == VALUE_NOT_PRESENT;
        int max_index = this.max_index;
        int lastbase = getLastBase();
        int chars = 0;
        
        // Two passes, one counting and one filling, build the ascending chars the copy will need.
        // These are each char the source has except srcChar, plus srcChar only when srcValue is
        // present. For example, source chars 3 and 7 with srcChar 7 and no value give {3}, while
        // srcChar 5 with a value gives {3,5,7}.
        if ( srcState != BASE_EMPTY ) {
            for ( int i = INDEX_UNMAPPED ; i < max_index ; ++i )
                if ( ( srcChar == i && srcValue != VALUE_NOT_PRESENT )
                     || ( srcChar != i && transitionPresent( srcState, i ) ) )
                    chars++;
        }
        else if ( srcChar != VALUE_NOT_PRESENT && srcValue != VALUE_NOT_PRESENT )
                chars++;
        int [] multiplier = new int[ chars ];
        chars = 0;
        if ( srcState != BASE_EMPTY ) {
            for ( int i = INDEX_UNMAPPED ; i < max_index ; ++i ) {
                if ( ( srcChar == i && srcValue != VALUE_NOT_PRESENT )
                        || ( srcChar != i && transitionPresent( srcState, i ) ) )
                    multiplier[ chars++ ]= i;
            }
        }
        else if ( srcChar != VALUE_NOT_PRESENT && srcValue != VALUE_NOT_PRESENT )
                multiplier[ chars++ ] = srcChar;
        // With fromSource set, the base must lie below the source state; otherwise it may go up to
        // the last base.
        return findFitForTrans( state, fromSource ? srcState -1 : lastbase, multiplier, chars );
    }
    
    int findFitForMerge( int state, int state1, int state2 ) {
        int i, max_index = this.max_index;
        int num_trans = 0;
        // Collects the union of both states' chars in ascending order.
        for (i=INDEX_UNMAPPED; i<max_index; i++) {
            if ( transitionPresent( state1, i ) || transitionPresent( state2, i ) )
                ++num_trans;
        }

        // set up the values;
        int [] maps = new int[num_trans];
        int j = 0;
        for ( i=INDEX_UNMAPPED; i<max_index; i++) {
            if ( transitionPresent( state1, i ) || transitionPresent( state2, i ) )
                maps[j++] = i;
        }
        return findFitForTrans(state, getLastBase(), maps, num_trans);
    }
    
    int findFitForTrans( int state, int [] trans, int num_trans ) {
        // Sorts a copy, so the caller's array keeps its order. allocateNode and the min_link bound
        // both need ascending chars.
        int [] trans_map = new int[num_trans];
        System.arraycopy(trans, 0, trans_map, 0, num_trans);
        Arrays.sort(trans_map);
        return findFitForTrans(state, getLastBase(), trans_map, num_trans);
    }

    int findFitForTransSorted( int state, int [] trans, int num_trans ) {
        // Callers must pass trans already in ascending order.
        return findFitForTrans(state, getLastBase(), trans, num_trans);
    }

    int findFitForTrans( int state, int lastbase, int [] trans, int num_trans ) {
        if ( num_trans == 0 )
            return BASE_EMPTY;
        // Every search restarts from the chain head.
        prev_cell = 0;
        // Caps the first target cell so the node ends before the lowest pending change, where the
        // chain is still accurate. For example, top keys 500 and 300, trans {2,9} and lastbase
        // 1000 give min(290, 1000) + 2 = 292, so base <= 290 and the last cell <= 299.
        int min_link = Math.min( Math.min( this.allocated.getTopKey(),
                                           this.deleted.getTopKey() ) - 1
                                 - trans[ num_trans -1 ], lastbase )
                       + trans[ 0 ];
        // check if fit without having to use the lists
        int link = findNoLists( state, min_link, trans, num_trans );
        // A negative result is BASE_NO_MATCH. The second pass then merges the lists while walking
        // on from where prev_cell stopped.
        if ( link >= 0 )
            return link;
        
        // try again, this time with lists
        return findApplyLists( state, lastbase, trans, num_trans );
    }
    
    /*
     * 
     * Private methods for managing allocation and the lookaside lists for
     * blocks of free cells.
     * 
     */
    
    /**
     * Rebuild the chain of free cells from the given cell onwards.
     */
    private void updateLists(int start) {
        // Pending changes are merged first, so the scan below starts from an accurate chain.
        applyLists();

        /*
         * link every free cell after start to the next free cell
         */
        prev_cell = start;                 // where the list currently ends
        while ( true ) {
            int i = prev_cell + 1;
            // Skips assigned cells. The last free cell is linked to getSize(), which marks the end
            // of the chain.
            while (    i < table.getSize()
                    && table.isAssigned( i )
                    ) ++i;
            table.setCell( prev_cell, 0, i);
            prev_cell = i;
            if ( i >= table.getSize() )
                break;
        }
    }
    
    /**
     * The heart of the applyLists algorithm. Divided into two chunks for
     * readability.
     * Roughly, each branch computes the next cell.
     *  
     * @param cell
     * @return
     */
    private int applyLists( int cell ) {
    	// Given cell, the current successor of prev_cell, returns the true next free cell after
    	// prev_cell once pending entries below that point are applied. It loops while a grab or a
    	// doubly listed cell only moves the answer further on.
    	int top_alloc = this.allocated.getTopKey();
    	int top_free = this.deleted.getTopKey();
        while ( true ) {
            // A freed cell lies between prev_cell and cell, so it is spliced in right after
            // prev_cell.
            if ( cell > top_free ) {
                // The same cell was both grabbed and freed. All of its entries are dropped, and
                // isAssigned decides whether it joins the chain.
                if ( top_alloc == top_free ) {
                    assert this.allocated.getTopValue( 1 ) == 0;
                    while( this.allocated.getTopKey() == top_alloc )
                        this.allocated.removeTop();
                    while( this.deleted.getTopKey() == top_alloc )
                        this.deleted.removeTop();
                    if ( table.isAssigned( top_free ) ) {
                        top_alloc = this.allocated.getTopKey();
                        top_free = this.deleted.getTopKey();
                    }
                    else {
                        table.setCell( prev_cell, 0, top_free );
                        table.setCell( top_free, 0, cell );
                        cell = top_free;
                        break;
                    }
                }
                else {
                    table.setCell( prev_cell, 0, top_free );
                    table.setCell( top_free, 0, cell );
                    cell = top_free;
                    this.deleted.removeTop();
                    break;
                }
            }
            else if ( cell == this.allocated.getTopKey() ) {
                if ( top_alloc != top_free ) {
                    cell = this.allocated.getTopValue( 1 );
                    table.setCell( prev_cell, 0, cell );
                    this.allocated.removeTop();
                    top_alloc = this.allocated.getTopKey();
                }
                else {
                    // The cell was grabbed and also freed. The first saved successor is kept and
                    // every entry for the cell is dropped. The cell is then skipped if it is
                    // assigned, or else kept and linked to that successor.
                    int new_cell = 0;
                    while( this.allocated.getTopKey() == top_alloc ) {
                        if ( new_cell == 0 )
                            new_cell = this.allocated.getTopValue( 1 );
                        else
                            assert this.allocated.getTopValue( 1 ) == 0;
                        this.allocated.removeTop();
                    }
                    while( this.deleted.getTopKey() == top_alloc )
                        this.deleted.removeTop();
                    if ( table.isAssigned( cell ) ) {
                        cell = new_cell;
                        table.setCell( prev_cell, 0, cell );
                        top_alloc = this.allocated.getTopKey();
                        top_free = this.deleted.getTopKey();
                    }
                    else {
                        table.setCell( cell, 0, new_cell );
                        break;
                    }
                }
            }
            else
                break;
        }
        return cell;
    }

    /**
     * 
     * Apply the allocations and deletions between given cell and endcell.
     * Keeps prev_cell at its current value.
     *  
     * @param cell
     * @param endcell
     */
    private void applyLists( int cell, int endcell ) {
        // prev_cell is saved and restored because findApplyLists calls allocateNode right after
        // this and needs it to still name the predecessor of its chosen cell.
        int old_prev_cell = this.prev_cell;
        do {
            this.prev_cell = cell;
            cell = applyLists( table.getLink( cell ) );
        } while ( cell < endcell );
        this.prev_cell = old_prev_cell;
    }

    /**
     * Apply all of the allocations and deletions.
     * 
     */
    private void applyLists() {
        // Walks from head 0 up to each lowest pending key, merges there, and repeats. It stops
        // once both heaps report Integer.MAX_VALUE as their top key.
        int cell = prev_cell = 0 ;
        int cell_end = Math.min( this.allocated.getTopKey(),
                                 this.deleted.getTopKey() );
        while ( cell_end < Integer.MAX_VALUE ) {
            while ( cell < cell_end ) {
                prev_cell = cell;
                cell = table.getLink( cell );
            }
            
            /*
             * Bring the results into the central list.
             */
            cell = applyLists( cell );
            cell_end = Math.min( this.allocated.getTopKey(),
                                 this.deleted.getTopKey() );
        }
    }
    
    private boolean transFits(int base, int[] trans_map, int num_trans) {
        // A negative base, or one already owned by another node, is refused. The first target came
        // off the free chain, so checks start at index 1.
        if ( base < 0 || this.references.allocated( base ) )
            return false;
        assert ! table.isAssigned( base+trans_map[0] );
        int i = 1;
        while ( i < num_trans
                && ! table.isAssigned( base+trans_map[i] ) )
            ++i;
        return( i == num_trans );
    }
    
    /**
     * Allocate the given cells. 
     * 
     * @param cell
     * @param trans_map
     * @param num_trans
     */
    private void allocateNode( int cell, int[] trans_map, int num_trans ) {
        
        // Unlinks the first cell by pointing prev_cell past it, then walks the chain removing each
        // later target in turn. This needs trans_map in ascending order and every target still on
        // the chain, which the callers check first.
        int base = cell - trans_map[ 0 ];
        
        int link_prev = cell;
        int link = table.getLink( link_prev );

        table.setCell( this.prev_cell, 0, link );
        int i = 1;
        
        /*
         * Mark the target cells as assigned by taking them out of the chain.
         */
        while ( i < num_trans ) {
            if ( link == base+trans_map[i] ) {
                link = table.getLink( link );
                table.setCell( this.prev_cell, 0, link );
                ++i;
            }
            else {
                assert link < base+trans_map[i];
                prev_cell = link;
                link = table.getLink( link );
            }
        }
    }
    
    /*
     * 
     * Methods that actually search for a base.
     * 
     */
    
    private int findNoLists( int state, int min_link, int[] trans_map, int num_trans ) {
        // Tries only cells up to min_link, advancing prev_cell so that the chosen cell's
        // predecessor is known.
        int link = table.getLink( this.prev_cell );
        while ( link <= min_link ) {
            int base = link - trans_map[ 0 ];
            if ( transFits( base, trans_map, num_trans ) ) {
                break;
            }
            this.prev_cell = link;
            link = table.getLink( link );
        }
        if ( link > min_link )
            return NetFitFinder.BASE_NO_MATCH;

        int cell = link;

        /*
         * Take the cells of the new node out of the free chain.
         */
        allocateNode( cell, trans_map, num_trans );

        return cell - trans_map[ 0 ];
    }
    

    private int findApplyLists( int state, int lastbase, int [] trans_map, int num_trans ) {
        int link = table.getLink( this.prev_cell );
        // Resumes where findNoLists stopped, merging pending entries before each cell is trusted.
        int cell = applyLists( link );
        int base = NetFitFinder.BASE_NO_MATCH;
        while ( cell <= lastbase ) {
            base = cell - trans_map[ 0 ];
            if ( transFits( base, trans_map, num_trans ) )
                break;
            this.prev_cell = cell;
            cell = applyLists( table.getLink( cell ) );
        }
        if ( cell > lastbase ) {
            return NetFitFinder.BASE_NO_MATCH;
        }
        // bring pending allocations and deletions up to the end of the node into the main list
        applyLists( cell, base + trans_map[ num_trans -1 ] + 1 );
        allocateNode( cell, trans_map, num_trans );
        return base;
    }


    /**
     * Return the cell from the allocated list, assuming it's present.
     * 
     * @param key
     * @return
     */
	int getNonZeroAllocation(int key) {
		// Scans every allocated entry for key. It returns the one nonzero saved successor, 0 when
		// none is nonzero, and -1 when two are nonzero.
		int idx = this.allocated.find( key, 0 );
		int cell = 0;
		while( idx != -1 ) {
			if ( cell == 0 )
			    cell = this.allocated.getValue(idx, 1);
			else if ( this.allocated.getValue(idx, 1) != 0 )
				return -1;
			idx = this.allocated.find( key, idx+1 );
		}
		return cell;
	}


	final void freeCell(int cell) {
        // A full heap is flushed into the chain before the cell is recorded.
        if ( this.deleted.isFull() )
            applyLists();
        this.deleted.allocateCell( cell );
    }
    
    final void grabCell(int cell) {
        assert ! table.isAssigned( cell );
        if ( this.allocated.isFull() )
            applyLists();
        int idx = this.allocated.allocateCell( cell );
        // The saved link is what lets a later merge skip this cell without touching the chain now.
        this.allocated.setValue( idx, 1, this.table.getLink( cell ) );
    }

    final void freeBase(int base) {
        // no-op
    }


    void verifyAllocations() {
		int cell = 0, next= 0;
		// next tracks the expected next chain cell. An assigned chain cell must have one more grab
		// than free, a free chain cell equal counts, and a free cell off the chain one more free
		// than grab.
		while ( cell < this.table.getSize() ) {
			if ( cell == next ) {
				int countAlloc = this.allocated.countInstances( cell );
				int countFree = this.deleted.countInstances( cell );
				int isFreeInChain = countAlloc - countFree;
				if ( this.table.isAssigned( cell ) ) {
					if ( isFreeInChain != 1 ) {
						System.out.println( "Assigned cell " + cell + " in free list" );
						next = 0;
					}
					else
						next = getNonZeroAllocation( next );
				}
				else {
					if ( isFreeInChain != 0 )
						System.out.println( "Free cell " + cell + " with incorrect number of allocated and deleted mentions" );
					if ( countFree == 0 )
						next = this.table.getLink( next );
					else
						next = getNonZeroAllocation( next );
				}
			}
			else {
				boolean isFree = ! this.table.isAssigned( cell );
				if ( isFree ) {
					if ( this.allocated.countInstances( cell ) - this.deleted.countInstances( cell ) != -1 )
						System.out.println( "Free cell " + cell + " missing from free list" );
				}
			}
			++ cell;
		}
		
	}
    
    void dumpChain( PrintStream output ) {
        int i = 0;
        int j;
        int cell;
        // verifyAllocations prints to System.out, not to output.
        verifyAllocations();
        output.print( "Free cells chain: \n0" );
        chain:
        for (i=this.table.getLink(0); i<this.table.getSize(); ) {
            j = cell = i;
            do {
                cell = j;
                j = this.table.getLink( cell );
                // An assigned cell or a zero link means the real successor is the one saved in the
                // allocated heap.
                if ( this.table.isAssigned( cell ) || j == 0 ) {
                    j = getNonZeroAllocation( cell );
                    if ( j == 0 ) {
                        output.println( " error in allocated list ***" );
                        break chain;
                    }
                }
            } while ( j == cell + 1 && j < this.table.getSize() );
            if ( i == cell )
            	output.print( "->" + cell );
            else
                output.print( "->[" + i + "-" + cell + "]" );
            i = j;
        }
        output.println( "\nAllocated: " + this.allocated );
        output.println( "Deleted: " + this.deleted );
    }

    void dumpRegions( PrintStream output ) {
        int size = this.table.getSize();
        // Regions are size / 10 cells long, at least 1. For example, size 25 gives 2-cell regions,
        // and the thirteenth holds only cell 24.
        int region_size = Math.max( 1, size / 10 );
        for ( int i = 0 ; i < size ; i += region_size ) {
            if ( i + region_size > size )
                region_size = size - i;
            int waste = 0;
            for ( int j = 0 ; j < region_size ; j++ )
                if ( ! this.table.isAssigned( i + j ) )
                    waste++;
            output.println( "Region from cell " + i + " waste " + waste * 100.0 / region_size );
        }
    }
}
