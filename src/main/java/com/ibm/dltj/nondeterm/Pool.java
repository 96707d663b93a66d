package com.ibm.dltj.nondeterm;

/**
 * Class for reclaimable pool of items for repeated use.
 * 
 * (<b>Note:</b> This is a low level mechanism used primary
 * internally in DLTAJ library).
 * 
 * Use pool when total number n of elements ever used
 * in an application is high, but reuse is possible
 * and the current number k of participant objects is expected to
 * be way smaller.
 * 
 * User can evoke for object from pool and
 * reclaim it later. Automatic reclaim is intentionally not implemented.
 * If one "forgets" to reclaim a particular element it does not cause a leak, the
 * slot just stays marked as used.
 * 
 * <b>Operations: </b>
 * 
 * Two counters involved: numAvailable - number of free elements of the pool;
 * nextProbable - index pointer to next possible free element
 *  
 * 
 *  evoke - we do 3 steps:
 *  
 *  1) check if current pointer available if yes -> 2) else 3)
 *  
 *  2) grep it:   a)copy the pointer index for return purpose; dec available pool counter; 
 *     b) advance the next pointer index (wrapping around at the end of the pool).  
 *     
 *     return item pointer known
 *  3) if no conclusions can be made from current next pointer position, parse the whole
 *     PAT array and search for the first free (true) entry. Once 
 *     found we mark it used and dec available pool counter. 
 *     
 *     return item pointer found
 *     
 *     Only if both actions fail to provide a proper index we just provide a new element on the fly.
 * 
 *  reclaim - Check that the supplied index is not -1, set PAT[index] to true, inc available
 *            pool counter and use the index as next pointer.
 *                                                                               
 *  Pool is expected to outlast the participants
 * 
 *
 */
public class Pool { 
    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }

    /**
     * check if consistency in pool is reached
     * @return true if all ok.
     */
    public boolean valid() {
        int count = 0;
        for (int i = 0; i< poolSize; i++) {
            if (PAT[i] == true) count++;
        }
        return (count == numAvailable);
    }

    /**
     * this is the size of the pool.
     */
    private int poolSize;

    /**
     * the pooled elements.
     */
    private Poolable[] pool;

    /**
     * the class that is held in the pool.
     */
    Class elementClass = null;

    /**
     * Pool allocation table: | i0 == free | i1 == busy | i2 == free|..| inN |<br>
     */
    private boolean[] PAT;

    /**
     * Number of free elements in pool                   <br>
     */
    public int numAvailable = 0;

    /**
     * Index of next possible free element within pool. <br>
     */
    private int nextProbable = 0;

    /** Evocation procedure. Tries extract a pointer to item instance from depot array
     * finalised with markin a place held used or just provide a new one -- briefly described
     * at the top of file.
     *                                                              <br>
     * 
     *
     * @return      the evoked element                             <br>
     *
     **/
    public Poolable evoke() {
        Poolable result = null;

        // Fast path: the slot after the last evoked one, or the last reclaimed one, is tried
        // before a linear scan.
        if (PAT[nextProbable] == true) { // possibly free
            PAT[nextProbable] = false; 
            numAvailable--;
            int openPtr = nextProbable;
            if (nextProbable < poolSize - 1) {
                nextProbable++;
            }
            else {
                nextProbable = 0;
            }
            // Slots are filled lazily, so the element is created on first use.
            return getExisting(openPtr);
        }
        else {
            // search element
            for (int i = 0; i < poolSize; i++) {
                if (PAT[i] == true) {
                    PAT[i] = false;
                    numAvailable--;
                    return getExisting(i);
                }
            }

            // Pool exhausted: the new element is never registered, so its id is unset and reclaim
            // must see -1 for it to be a no-op.
            result = newElement();
            return result;
        }
    }

    private Poolable getExisting(int pos) {
        Poolable p = pool[pos];

        if (p == null) {
            // no element there?
            p = newElement();
            pool[pos] = p;
            // Registration gives the element its slot index, which callers pass to reclaim.
            p.reg4pool(pos, this);
        }
        return p;
    }

    private Poolable newElement() {
        try { 
            return (Poolable) elementClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A failed reflective instantiation yields null, and evoke passes that null on.
        return null;
    }

    /**
     * reclaim the id from the pool.
     * @param id the id to reclaim.
     */
    public void reclaim(int id) {
        // Reclaiming the same id twice raises numAvailable above the true free count and makes
        // valid() false.
        if (id != -1) { 
            PAT[id] = true;
            numAvailable++;
            // Makes the next evoke reuse this slot at once, which suits the stack-like order of
            // the walker's recursion.
            nextProbable = id;
        }
    }

    /**
     * initiate a pool.
     * @param elClass the class that is meant for the pooling.
     * @param size the size of the pool
     * @return true if ok.
     */
    public boolean init(Class elClass, int size) {
        // The element class must be Poolable with a public no-argument constructor for newInstance
        // to work.
        poolSize = size;
        elementClass = elClass;
        pool = new Poolable[poolSize];
        PAT = new boolean[poolSize];

        // Set all elements of pool are available
        for (int i=0;i <poolSize;i++) {
            PAT[i] = true;
        }

        numAvailable  = poolSize;
        nextProbable  = 0;
        return valid();
    }
}
