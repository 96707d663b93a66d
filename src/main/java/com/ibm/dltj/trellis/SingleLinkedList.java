/*
 * Keeps many singly linked chains of int edge numbers in three int arrays: head and tail, indexed
 * by bucket, hold a chain's first and last edge, and next holds the edge that follows a given
 * edge. Edge 0 means none, so size starts at 1 and subclasses allocate an edge by calling
 * ensureCapacity and incrementing size; chainUp then links that edge onto a bucket. The arrays
 * grow in steps of 128, and clear either zeroes them for reuse or, once they reach 1024 entries,
 * drops them.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.util.ArrayResize;

import java.util.Arrays;

class SingleLinkedList {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    protected static final int[] EMPTY_INT_ARRAY = new int[0];
    protected static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    protected static final GlossCollection[] EMPTY_GLOSS_COLLECTION_ARRAY =
        new GlossCollection[0];

    private static final int SEGMENT_SIZE = 128;
    private static final int CEIL_SIZE = 1024;

    private int[] head = EMPTY_INT_ARRAY;
    private int[] tail = EMPTY_INT_ARRAY;
    private int[] next = EMPTY_INT_ARRAY;

    /**
     * Next free edge number, which is also one past the last allocated edge; tail() returns it.
     */
    protected int size = 1;

    public final int head() {

        return 1;
    }

    public final int tail() {

        return this.size;
    }

    /**
     * A bucket beyond the array was never chained, so it reads as empty (0).
     */
    public final int head(final int node) {

        return node < head.length
            ? head[node]
            : 0;
    }

    public final int tail(final int node) {

        return node < tail.length
            ? tail[node]
            : 0;
    }

    /**
     * An edge that has not been allocated reads as end of chain.
     */
    public final int next(final int node) {

        return node < size
            ? next[node]
            : 0;
    }

    public final int size() {

        return size;
    }

    /**
     * The argument is the number of buckets to zero, not an edge count; next is zeroed up to the
     * old edge count this.size before size is reset to 1.
     */
    public void clear(final int size) {

        assert head.length == tail.length;

        if (head.length < CEIL_SIZE) {

            Arrays.fill(head, 0, Math.min(head.length, size), 0);
            Arrays.fill(tail, 0, Math.min(tail.length, size), 0);
        } else {

            this.head = EMPTY_INT_ARRAY;
            this.tail = EMPTY_INT_ARRAY;
        }

        if (next.length < CEIL_SIZE) {

            Arrays.fill(next, 0, Math.min(next.length, this.size), 0);
        } else {

            shrink();
        }

        this.size = 1;
    }

    final void ensureIndex(final int node) {

        if (node >= head.length) {

            // Rounds up to the next multiple of 128 above node: node 130 gives 256 and node 127
            // gives 128.
            final int newCapacity = ((node / SEGMENT_SIZE) + 1) * SEGMENT_SIZE;

            this.head = (int[]) ArrayResize.resize(this.head, newCapacity);
            this.tail = (int[]) ArrayResize.resize(this.tail, newCapacity);
        }
    }

    final void ensureCapacity(final int capacity) {

        if (capacity >= next.length) {

            grow(((capacity / SEGMENT_SIZE) + 1) * SEGMENT_SIZE);
        }
    }

    protected void grow(final int newCapacity) {

        next = (int[]) ArrayResize.resize(next, newCapacity);
    }

    protected void shrink() {

        this.next = EMPTY_INT_ARRAY;
    }

    /**
     * Appends rather than prepends, so a bucket's chain keeps insertion order; edge 0 is refused
     * because it would end the chain.
     */
    public final void chainUp(final int node, final int edge) {

        assert node >= 0;
        assert edge != 0;

        ensureIndex(node);

        if (head[node] == 0) {

            head[node] = edge;
        } else {

            next[tail[node]] = edge;
        }

        tail[node] = edge;
    }
}
