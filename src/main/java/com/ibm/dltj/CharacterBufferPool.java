package com.ibm.dltj;

import com.ibm.dltj.nondeterm.Pool;

/**
 * A reclaimable pool of character buffers for repeated use, in the manner of
 * {@link com.ibm.dltj.nondeterm.Pool}, whose slots it uses.
 *
 * A buffer is taken with newBuffer() and given back with releaseBuffer().  When all the
 * pooled buffers are in use, newBuffer() makes a new buffer that does not belong to the
 * pool; releasing such a buffer, or releasing a pooled buffer a second time, does nothing.
 * A buffer that is never released stays marked as used.
 *
 * @see com.ibm.dltj.CharacterBuffer
 */
public class CharacterBufferPool extends Pool {

    /**
     * Takes an empty buffer from the pool, or makes a new one when none is free.
     * @return an empty buffer, never <code>null</code>
     */
    public CharacterBuffer newBuffer() {
        CharacterBuffer result = (CharacterBuffer) evoke();
        // A buffer given back keeps its old characters, so it is emptied before reuse.
        result.clear();
        // Set only here, so releaseBuffer gives a buffer back at most once per take.
        result.taken = true;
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
        // from must lie within src; a negative tail makes arraycopy throw.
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
        // A buffer made while the pool was full has no pool and is ignored, as is a second
        // release.
        if (cb.taken && cb.pool == this) {
            cb.taken = false;
            reclaim(cb.poolId);
        }
    }
}
