/*
 * Stores weighted transitions as rows of (start state, end state, weight), sorted by start, then
 * end, then weight, and finds the rows of one start state through a bitmap rank index. index(k)
 * turns state k into a dense number, the count of distinct start states below k, and head and tail
 * of that number bound its rows, which endStates and weights read. The start-state column itself
 * is not kept: add rebuilds it from the bitmap when merging new rows with old ones, then re-sorts
 * and rebuilds the bitmap, the head table and the cached hash.
 */
package com.ibm.dltj.trellis;

import java.util.Arrays;

public class StateMatrix {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    private static final int[] EMPTY_INT_ARRAY = new int[0];

    public StateMatrix() {

        this(EMPTY_INT_ARRAY, EMPTY_INT_ARRAY, EMPTY_INT_ARRAY);
    }

    public StateMatrix(final int[] key, final int[] endStates,
        final int[] weights) {

        add(key, endStates, weights);
    }

    /**
     * bit has one bit per start state present; bitsum[w] counts the bits set in all words before
     * word w, which gives the rank that index returns.
     */
    private int[] bit = EMPTY_INT_ARRAY;
    private int[] bitsum = EMPTY_INT_ARRAY;

    /**
     * head[r] is the first row of the r-th distinct start state; sorting keeps the rows of one
     * state contiguous.
     */
    private int[] head = EMPTY_INT_ARRAY;
    int[] endStates = EMPTY_INT_ARRAY;
    int[] weights = EMPTY_INT_ARRAY;

    /**
     * Cached hash, recomputed at the end of each non-empty add; it stays 1 while the matrix is
     * empty.
     */
    private int hash = 1;

    public void add(final int[] startIndex, final int[] endStates_,
        final int[] weights_) {

        assert startIndex.length == endStates_.length;
        assert startIndex.length == weights_.length;

        // An empty batch leaves the rows and the hash unchanged.
        if (startIndex.length == 0) return;

        final int endIndex = this.size();

        final int[] key, endStates, weights;

        if (endIndex == 0) {

            key = clone(startIndex);
            endStates = clone(endStates_);
            weights = clone(weights_);
        } else {

            // New rows go first and existing rows fill the remaining slots, which clone leaves as
            // zeros until then.
            key = clone(startIndex, startIndex.length + endIndex);
            endStates = clone(endStates_, endStates_.length + endIndex);
            weights = clone(weights_, weights_.length + endIndex);

            // Rebuilds each existing row's start state by walking every key up to last() and
            // keeping those present in the bitmap; the sort below restores the order.
            for (
                int i = 0,
                startIndex_ = startIndex.length;
                i <= last();
                i++
            ) {

                final int index = index(i);

                if (index >= 0) {

                    for (int head = head(index); head != tail(index); head++) {

                        key[startIndex_] = i;
                        endStates[startIndex_] = endStates(head);
                        weights[startIndex_] = weights(head);

                        startIndex_++;
                    }
                }
            }
        }

        this.endStates = endStates;
        this.weights = weights;

        // Sorting must come before index_build and the head table, which rely on rows of one start
        // state being adjacent.
        sort(key, endStates, weights);

        index_build(key);

        this.head = new int[index_length()];

        // Walking backwards leaves each head entry at the lowest row for its state, so sorted keys
        // [3, 3, 40] give head [0, 2].
        for (int i = key.length - 1; i >= 0; i--) {

            head[index(key[i])] = i;
        }

        hash();
    }

    /**
     * Selection sort that compares by subtraction, on key first, then end state, then weight;
     * equal triples are all kept.
     */
    private static void sort(final int[] a, int[] b, int[] c) {

        assert a.length == b.length;
        assert a.length == c.length;

        final int length = a.length;

        for (int i = 0, min, diff; i < length - 1; i++) {

            min = i;

            for (int j = i + 1; j < length; j++) {

                if ((diff = a[j] - a[min]) == 0) {

                    diff = b[j] - b[min];
                }

                if (diff == 0) {

                    diff = c[j] - c[min];
                }

                if (diff < 0) {

                    min = j;
                }
            }

            if (min != i) {

                swap(a, i, min);
                swap(b, i, min);
                swap(c, i, min);
            }
        }
    }

    public int head(final int index) {

        return index < head.length
            ? head[index]
            : endStates.length;
    }

    /**
     * The last state's rows run to the end of the arrays, and an index beyond the head table gives
     * head equal to tail, an empty range.
     */
    public int tail(final int index) {

        return index < head.length - 1
            ? head[index + 1]
            : endStates.length;
    }

    /**
     * Highest start state present: the last word's number times 32 plus its top set bit, and that
     * word is never zero because it holds the largest key. With 2 words and bit 8 set in the last,
     * the result is 40; an empty matrix gives 0.
     */
    public int last() {

        return bit.length == 0
            ? 0
            : (bit.length - 1 << 5)
                + (31 - Integer.numberOfLeadingZeros(bit[bit.length - 1]));
    }

    public int size() {

        assert endStates.length == weights.length;

        return endStates.length;
    }

    /**
     * A row outside the arrays reads as 0.
     */
    public int endStates(final int index) {

        return index >= 0 && endStates.length > index
            ? endStates[index]
            : 0;
    }

    public int weights(final int index) {

        return index >= 0 && weights.length > index
            ? weights[index]
            : 0;
    }

    /**
     * Word startIndex/32 and bit startIndex%32 are checked; if the bit is set, the result is that
     * word's bitsum plus the set bits below it. With states 3 and 40, index(40) = bitsum[1] +
     * bitCount(bit[1] & 0xFF) = 1 + 0 = 1, and index(5) = -1.
     */
    public int index(final int startIndex) {

        final int mask0 = startIndex >>> 5;
        int mask1 = 1 << (startIndex & 31);

        if (mask0 < bit.length && (bit[mask0] & mask1) != 0) {

            return bitsum[mask0] + Integer.bitCount(bit[mask0] & --mask1);
        }

        return -1;
    }

    /**
     * bit is sized to hold the largest key, so a maximum of 40 gives 2 words; duplicate keys set
     * the same bit, and bitsum becomes a running prefix of bit counts.
     */
    private void index_build(final int[] startIndex) {

        if (startIndex.length == 0) return;

        int max = 0;
        int index;

        for (int i = 0; i < startIndex.length; i++) {

            if (max < startIndex[i]) {

                max = startIndex[i];
            }
        }

        bit = new int[(max >>> 5) + 1];
        bitsum = new int[bit.length];

        for (int i = 0; i < startIndex.length; i++) {

            index = startIndex[i];
            bit[index >>> 5] |= 1 << (index & 31);
        }

        for (int i = 1; i < bitsum.length; i++) {

            bitsum[i] = bitsum[i - 1] + Integer.bitCount(bit[i - 1]);
        }
    }

    /**
     * Number of distinct start states: the count before the last word plus the last word's own set
     * bits.
     */
    private int index_length() {

        return bitsum.length == 0
            ? 0
            : bitsum[bitsum.length - 1]
                + Integer.bitCount(
                    bit[bit.length - 1]
                );
    }

    private static void swap(final int a[], final int i, final int j) {

        final int t = a[i];

        a[i] = a[j];
        a[j] = t;
    }

    private static int[] clone(final int[] array) {

        final int[] clone = new int[array.length];

        System.arraycopy(array, 0, clone, 0, clone.length);

        return clone;
    }

    private static int[] clone(final int[] array, final int length) {

        final int[] clone = new int[length];

        System.arraycopy(array, 0, clone, 0, Math.min(array.length, length));

        return clone;
    }

    /**
     * Uses the same 31-multiplier scheme as Arrays.hashCode over the four arrays that equals
     * compares, so equal matrices get equal hashes.
     */
    private void hash() {

        hash = 31 * (31 * (31 * (31 * 1 +
            hashCode(bit)) + hashCode(head)) +
            hashCode(endStates)) + hashCode(weights);
    }

    private static int hashCode(final int[] array) {

        if (array == null) return 0;

        int h = 1;

        for (int i = 0; i < array.length; i++) {

            h = 31 * h + array[i];
        }

        return h;
    }

    public int hashCode() {

        return hash;
    }

    public boolean equals(final Object obj) {

        if (this == obj) return true;

        if (obj == null) return false;

        // Requires the exact class, so a PaddingMatrix never equals a plain StateMatrix holding
        // the same rows.
        if (getClass() != obj.getClass()) return false;

        final StateMatrix that = (StateMatrix) obj;

        if (!Arrays.equals(this.bit, that.bit)) return false;

        if (!Arrays.equals(this.head, that.head)) return false;

        if (!Arrays.equals(this.endStates, that.endStates)) return false;

        if (!Arrays.equals(this.weights, that.weights)) return false;

        return true;
    }
}
