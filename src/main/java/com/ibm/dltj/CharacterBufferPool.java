package com.ibm.dltj;

/**
 * A reclaimable pool of character buffers for repeated use, in the manner of
 * {@link com.ibm.dltj.nondeterm.Pool}.
 *
 * A buffer is taken with newBuffer() and given back with releaseBuffer().  When all the
 * pooled buffers are in use, newBuffer() makes a new buffer that does not belong to the
 * pool; releasing such a buffer, or releasing a pooled buffer a second time, does nothing.
 * A buffer that is never released stays marked as used.
 *
 * @see com.ibm.dltj.CharacterBuffer
 */
public class CharacterBufferPool {

    /**
     * this is the size of the pool.
     */
    private int poolSize;

    /**
     * the pooled buffers, created when first needed.
     */
    private CharacterBuffer[] pool;

    /**
     * the class of the buffers held in the pool.
     */
    Class elementClass = null;

    /**
     * Pool allocation table: true for a free slot, false for a slot in use.
     */
    private boolean[] PAT;

    /**
     * Number of free slots in the pool.
     */
    private int numAvailable = 0;

    /**
     * Index of the next possibly free slot.
     */
    private int nextProbable = 0;

    /**
     * initiate a pool.
     * @param elClass the class of the buffers, CharacterBuffer or a subclass with a public
     * no-argument constructor
     * @param size the size of the pool
     * @return true if the class is a CharacterBuffer class.
     */
    public boolean init(Class elClass, int size) {
        poolSize = size;
        elementClass = elClass;
        pool = new CharacterBuffer[poolSize];
        PAT = new boolean[poolSize];

        // Set all slots of the pool available
        for (int i = 0; i < poolSize; i++) {
            PAT[i] = true;
        }

        numAvailable = poolSize;
        nextProbable = 0;
        return CharacterBuffer.class.isAssignableFrom(elClass);
    }

    /**
     * Takes an empty buffer from the pool, or makes a new one when none is free.
     * @return an empty buffer, never <code>null</code>
     */
    public CharacterBuffer newBuffer() {
        CharacterBuffer result = null;

        if (numAvailable > 0) {
            // Fast path: the slot after the last one taken, or the last one released, is tried
            // before a linear scan.
            int slot = -1;
            if (PAT[nextProbable]) {
                slot = nextProbable;
                nextProbable = (nextProbable < poolSize - 1) ? nextProbable + 1 : 0;
            }
            else {
                for (int i = 0; i < poolSize; i++) {
                    if (PAT[i]) {
                        slot = i;
                        break;
                    }
                }
            }
            PAT[slot] = false;
            numAvailable--;
            result = pool[slot];
            if (result == null) {
                result = newElement();
                pool[slot] = result;
            }
        }
        else {
            // Pool exhausted: the new buffer is not registered, so releasing it does nothing.
            result = newElement();
        }
        result.clear();
        return result;
    }

    /**
     * Takes a buffer from the pool holding a copy of the characters of another buffer.
     * @param copyOf the buffer to copy
     * @return a buffer with the same characters, never <code>null</code>
     */
    public CharacterBuffer newBuffer(CharacterBuffer copyOf) {
        CharacterBuffer result = newBuffer();
        result.addAll(copyOf);
        return result;
    }

    /**
     * Takes a buffer from the pool holding the first prefixLen characters of prefix, then the
     * characters of mid, then the characters of src from index from to its end.
     * @param prefix the buffer the start is taken from
     * @param prefixLen the number of characters taken from prefix
     * @param src the buffer the end is taken from
     * @param mid the characters put in between
     * @param from the index in src where the end starts
     * @return the joined buffer, never <code>null</code>
     */
    public CharacterBuffer infix(CharacterBuffer prefix, int prefixLen, CharacterBuffer src, char[] mid, int from) {
        CharacterBuffer result = newBuffer();
        int tail = src.length - from;
        int size = prefixLen + mid.length + tail;
        while (result.limit() < size) result.grow();
        System.arraycopy(prefix.string, 0, result.string, 0, prefixLen);
        System.arraycopy(mid, 0, result.string, prefixLen, mid.length);
        System.arraycopy(src.string, from, result.string, prefixLen + mid.length, tail);
        result.length = size;
        return result;
    }

    /**
     * Gives a buffer back to the pool.  A buffer that is not in the pool, or that is already
     * free, is left alone.
     * @param cb the buffer to give back
     */
    public void releaseBuffer(CharacterBuffer cb) {
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == cb) {
                if (!PAT[i]) {
                    PAT[i] = true;
                    numAvailable++;
                    // The next newBuffer reuses this slot at once, which suits the stack-like
                    // order of the walkers' recursion.
                    nextProbable = i;
                }
                return;
            }
        }
    }

    private CharacterBuffer newElement() {
        try {
            return (CharacterBuffer) elementClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // newBuffer never gives null, so a failed reflective instantiation yields a plain buffer.
        return new CharacterBuffer();
    }
}
