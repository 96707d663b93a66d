package com.ibm.dltj;

import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.nondeterm.Pool;
import com.ibm.dltj.nondeterm.Poolable;

/**
 *  A simple buffer of characters that grows when needed.  The characters in use are
 *  <code>string[0]</code> to <code>string[length-1]</code>; the array may be longer.
 *  @see com.ibm.dltj.Buffer
 *  @see com.ibm.dltj.CharacterBufferPool
 */
public class CharacterBuffer implements Buffer, Poolable {
    /**
     * The characters of the buffer; only the first <code>length</code> are in use.
     */
    public char string[];

    /**
     * The number of characters in use.
     */
    public int length;

    /**
     * The pool slot of the buffer, -1 for a buffer outside a pool.
     */
    int poolId = -1;

    /**
     * The pool the buffer belongs to, if any.
     */
    Pool pool;

    /**
     * True while the buffer is handed out by its pool.
     */
    boolean taken;

    /**
     * Called by the pool when the buffer gets a slot.
     * @see com.ibm.dltj.nondeterm.Poolable#reg4pool(int, Pool)
     */
    public void reg4pool(int id, Pool p) {
        poolId = id;
        pool = p;
    }

    /**
     * Constructs an empty buffer with default size.  The pool creates its buffers with this
     * constructor.
     */
    public CharacterBuffer() {
        string = new char[16];
        length = 0;
    }

    /**
     * Constructs a buffer holding the characters of a string.  The array has exactly the length
     * of the string, so <code>string[string.length-1]</code> is its last character.
     * @param str the string to copy, or <code>null</code>, which leaves <code>string</code>
     * <code>null</code> and the length 0
     */
    public CharacterBuffer(String str) {
        if (str == null) {
            string = null;
            length = 0;
        }
        else {
            string = str.toCharArray();
            // An empty string gives an empty array, so grow() has to cope with length 0.
            length = string.length;
        }
    }

    /**
     * Adds a character at the end of the buffer, growing if necessary.
     * @param c the character to be added
     */
    public void add(char c) {
        // The array grows by doubling, so n adds cost amortized constant time.
        if (remaining() <= 0) grow();
        string[length] = c;
        ++length;
    }

    /**
     * Removes the last character, undoing the last add().
     */
    public void decLength() {
        // The length is not checked; call this only after an add, or it goes negative.
        --length;
    }

    /**
     *  Resets the buffer for re-use.  The characters stay in the array but are no longer in use.
     */
    public void clear() {
        length = 0;
    }

    /**
     *  Returns the total capacity of the buffer.
     *  @return the number of characters the array can hold
     */
    public int limit() { return string.length; }

    /**
     *  Returns the number of characters above the current length available in the buffer.
     *  @return the number of free places
     */
    public int remaining() { return string.length - length; }

    /**
     *  Returns the current position of the buffer, that is its length.
     *  @return the number of characters in use
     */
    public int position() { return length; }

    /**
     *  Grows the buffer to hold more characters.  An array sized exactly to a string may be
     *  empty, so the new size is at least 16.
     *  @return the new limit of the buffer
     */
    public int grow() {
        // Doubling with a floor of 16: an empty array becomes 16, and 16 becomes 32.
        char s[] = new char[Math.max(16, string.length*2)];
        // Only the characters in use are copied; the rest of the new array is spare.
        System.arraycopy(string, 0, s, 0, length);
        string = s;
        return string.length;
    }

    /**
     *  Adds all the characters from the specified buffer to this buffer, growing if necessary.
     *  Buffers that are not <code>CharacterBuffer</code> instances are ignored.
     *  @param b a buffer
     */
    public void addAll(Buffer b) {
        if (!(b instanceof CharacterBuffer)) return;
        // One doubling may not be enough: 40 characters into 16 free places takes 16 to 32 to 64.
        int s = b.position();
        while (remaining() < s) grow();
        // s is read before the copy, and arraycopy copes with overlap, so a buffer can be added to
        // itself.
        System.arraycopy(((CharacterBuffer)b).string, 0, string, length, s);
        length += s;
    }

    /**
     * Returns the index of the first occurrence of the characters of another buffer in this one.
     * @param other the characters to look for
     * @return the index in this buffer, or -1 if they do not occur
     * @see java.lang.String#indexOf(String)
     */
    public int indexOf(CharacterBuffer other) {
        // When other is longer, last is negative and the loop never runs; an empty other matches
        // at 0.
        int last = length - other.length;
        for (int i = 0; i <= last; i++) {
            int j = 0;
            while (j < other.length && string[i+j] == other.string[j]) j++;
            if (j == other.length) return i;
        }
        return -1;
    }

    /**
     * Returns a new buffer with the characters of this one cased as the gloss says.  This buffer
     * is left unchanged.
     * @param cg the case to apply
     * @return a new buffer holding the cased characters
     * @see com.ibm.dltj.gloss.CaseGloss#getCase(String)
     */
    public CharacterBuffer applyCase(CaseGloss cg) {
        return new CharacterBuffer(cg.getCase(toString()));
    }

    /**
     * Returns a new buffer with the characters of this one and the character at the given index
     * in title case, e.g. the first letter of a word after a sentence end inside the buffer.
     * This buffer is left unchanged.
     * @param index the index of the character to title case; an index outside the buffer
     * changes nothing
     * @return a new buffer holding the result
     */
    public CharacterBuffer toCrazyCase(int index) {
        // Copying through toString gives an array of exactly the used length, shared with nothing.
        CharacterBuffer cb = new CharacterBuffer(toString());
        if (index >= 0 && index < cb.length) {
            cb.string[index] = Character.toTitleCase(cb.string[index]);
        }
        return cb;
    }

    /**
     * Two buffers are equal when the characters in use are the same.
     * @param o the object to compare with
     * @return true if <code>o</code> is a buffer with the same characters
     */
    public boolean equals(Object o) {
        if (!(o instanceof CharacterBuffer)) return false;
        CharacterBuffer cb = (CharacterBuffer) o;
        // Only the characters in use count; equal buffers may differ in spare capacity.
        if (cb.length != length) return false;
        for (int i = 0; i < length; i++) {
            if (string[i] != cb.string[i]) return false;
        }
        return true;
    }

    /**
     * The hash of the characters in use, computed as for a String.
     * @return the hash code
     */
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < length; i++) {
            // Same formula as String.hashCode, so a buffer hashes like its toString() result.
            h = 31*h + string[i];
        }
        return h;
    }

    /**
     * Returns the characters in use as a string.
     * @return the characters <code>string[0]</code> to <code>string[length-1]</code>
     */
    public String toString() {
        return new String(string, 0, length);
    }
}
