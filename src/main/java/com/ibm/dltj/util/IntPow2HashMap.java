package com.ibm.dltj.util;

import java.util.Arrays;

/**
 * Implements an open addressing map of ints, with a power of 2 capacity.
 * 
 * <p>
 * This simple implementation assumes that any non-zero integer is a valid key
 * (but not 0, which represents the available rows) and maps it to a non-zero
 * int value.
 * </p>
 */
public final class IntPow2HashMap {
    /**
     * Returns copyright message.
     * 
     * @return copyright message.
     */
    static String getCopyright() {
        return "\n" + "\n(C) Copyright Acme Widgets 2003, 2009.\n" + "\n";
    }

    /**
     * Keys sit at even offsets and each value in the slot right after its key.
     */
    private int[] data; /* key/value pairs, length mask + 2 */

    private int count;

    private int mask;

    /**
     * Growth starts once count * 11 / 4 exceeds mask, e.g. with 16 pairs (mask 30) at count 11,
     * since 121 >> 2 = 30 is not above 30 but 132 >> 2 = 33 is.
     */
    static final int FILL_MULTIPLIER = 11;

    static final int FILL_RSHIFT = 2;

    /** no value maps to keys not present in the map */
    public final static int VALUE_NOT_PRESENT = 0;

    /**
     * Initialize new IntPow2HashMap with default capacity of 16 entries.
     */
    public IntPow2HashMap() {
        this(4); /* 2^4 = 16 entries */
    }

    /**
     * Initialize new IntPow2HashMap with given capacity.
     * 
     * @param capacityBits
     *            the table holds 2^capacityBits entries
     */
    public IntPow2HashMap(int capacityBits) {
        // For 4 bits the mask is 30, binary 11110, so any key maps to an even offset from 0 to 30.
        mask = (1 << (capacityBits + 1)) - 2; /* even offsets of the key slots */
        data = new int[mask + 2];
        count = 0;
    }

    /**
     * Clear the table.
     */
    public void clear() {
        count = 0;
        Arrays.fill(data, 0);
    }

    /**
     * Get a value for a requested key.
     * 
     * @param key
     *            Lookup key.
     * @return int Integer with the value associated with the key (0 if not
     *         found).
     */
    public int get(int key) {
        assert key != 0;
        int[] data = this.data;
        int mask = this.mask;
        // Doubling the key keeps it on an even offset; the low bits of the key choose the start
        // slot.
        int at = (key << 1) & mask;

        // Ends because the fill limit in put always leaves an empty slot.
        while (true) /* no need for a pointer to Null -- 0 effectively there */
        {
            if (data[at] == key) {
                return data[at + 1];
            }
            if (data[at] == 0) {
                return VALUE_NOT_PRESENT;
            }
            at = (at + 2) & mask; /* linear probing to the next pair */
        }
    }

    /**
     * Returns <b>true</b> if and only if the counted set is empty.
     * 
     * @return True if the set is empty, false otherwise.
     */
    public boolean isEmpty() {
        return count == 0;
    }

    private void grow() {
        // Doubles the number of pairs; every live pair is reinserted because the slot depends on
        // the mask.
        int newMask = (mask * 2) + 2;
        int oldMask = mask;
        int[] old = new int[newMask + 2];
        int[] oldData = data;
        // putValue counts each reinserted pair, rebuilding count from zero.
        count = 0;

        for (int i = 0; i <= oldMask; i = i + 2) {
            if (oldData[i] != 0) {
                putValue(old, newMask, oldData[i], oldData[i + 1]);
            }
        }

        mask = newMask;
        data = old;
    }

    /**
     * Register a key, value pair in the table.
     * 
     * @param key
     *            Key to store.
     * @param value
     *            Value to store.
     * @return VALUE_NOT_PRESENT if the item was not in the table, the previous
     *         value otherwise
     */
    public int put(int key, int value) {
        assert value != 0;
        assert key != 0;
        // Checked before inserting, so one more pair may be added at the limit.
        if ((count * FILL_MULTIPLIER) >> FILL_RSHIFT > mask) {
            grow();
        }

        return putValue(data, mask, key, value);
    }

    /**
     * Writes into the given array and mask so grow can fill the new table before it becomes
     * current.
     */
    private int putValue(int[] data, int mask, int key, int value) {
        int at = (key << 1) & mask;

        while (true) /* no need for a pointer to Null -- 0 effectively there */
        {
            if (data[at] == 0) {
                ++count;
                data[at] = key;
                data[at + 1] = value;
                return VALUE_NOT_PRESENT;
            }
            if (data[at] == key) {
                int old = data[at + 1];
                data[at + 1] = value;
                return old;
            }

            at = (at + 2) & mask; /* linear probing to the next pair */
        }
    }

    /**
     * Removes a key from the table.
     * 
     * @param key
     *            Key to remove from table.
     * @return The value previously associated with the key
     */
    public int remove(int key) {
        // Later pairs of the probe chain are moved back into the cleared slot, so keys placed
        // past it are still found by get.
        int[] data = this.data;
        int mask = this.mask;
        int at = (key << 1) & mask;

        while (true) /* no need for a pointer to Null -- 0 effectively there */
        {
            if (data[at] == key) {
                --count;
                int old = data[at + 1];
                int hole = at;
                int next = (at + 2) & mask;
                while (data[next] != 0) {
                    int home = (data[next] << 1) & mask;
                    if (((next - home) & mask) >= ((next - hole) & mask)) {
                        data[hole] = data[next];
                        data[hole + 1] = data[next + 1];
                        hole = next;
                    }
                    next = (next + 2) & mask;
                }
                data[hole] = 0;
                return old;
            }
            if (data[at] == 0) {
                return VALUE_NOT_PRESENT;
            }
            at = (at + 2) & mask; /* linear probing to the next pair */
        }
    }

    /**
     * Get the size of the map.
     * 
     * @return The count of items in the set.
     */
    public int size() {
        return count;
    }
}
