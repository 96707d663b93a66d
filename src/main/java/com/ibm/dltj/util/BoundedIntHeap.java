package com.ibm.dltj.util;

/**
 * A fixed-length int heap.
 */
public class BoundedIntHeap
{
    /**
     * Cell c occupies data[c*CELL_SIZE .. c*CELL_SIZE+CELL_SIZE-1]. Field 0 is the key of a
     * min-heap; the other fields are payload.
     */
    private final int[] data;

    private final int CELL_COUNT;

    private final int CELL_SIZE;

    private int freepos;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Both counts must be at least 1, because clear() writes data[0].
     */
    public BoundedIntHeap(int _cellCount, int _cellSize)
    {
        super();
        CELL_COUNT = _cellCount;
        CELL_SIZE = _cellSize;

        data = new int[CELL_COUNT * CELL_SIZE];

        clear();
    }

    public void clear()
    {
        // An empty heap reports Integer.MAX_VALUE as its top key.
        data[0] = Integer.MAX_VALUE;
        freepos = 0;
    }

    public int getCount()
    {
        return freepos;
    }

    public boolean isFull()
    {
        return freepos == CELL_COUNT;
    }

    public boolean isEmpty()
    {
        return freepos == 0;
    }

    /**
     * Add a cell to the bounded heap. Manages a moveUp for the cell.
     * 
     * @pre heap must not be full.
     * @param key
     * @return the level at which the cell eventually resides.
     */
    public int allocateCell(int key)
    {
        // Checked only with assertions enabled. Only the key is written, so payload fields keep
        // stale values until set through the returned cell index.
        assert freepos < CELL_COUNT;

        int ret = freepos;
        freepos++;

        data[ret * CELL_SIZE] = key;
        ret = moveUp(ret);

        return ret;
    }

    /**
     * Remove the top cell from the heap, and exercise a move-down on the
     * now-top cell.
     * 
     * @pre heap must not be empty.
     */
    public void removeTop()
    {
        assert freepos > 0;

        freepos--;

        // Dropping the last cell restores the MAX_VALUE sentinel.
        if (freepos == 0)
        {
            data[0] = Integer.MAX_VALUE;
        }
        else
        {
            // move tail to head.
            move(freepos, 0);
            // manage the change.
            moveDown(0);
        }
    }

    /**
     * If the value is better than the current last, replace the last and moveUp
     * it correctly.
     * 
     * @param key
     *            the new value
     * @return -1 if the new value is no good.
     */
    public int allocateReplaceLast(int key)
    {
        // Keep-last mode: besides heap order, the last cell holds the largest key, as
        // verifyStateKeepLast checks.
        int ret = -1;
        if (freepos == CELL_COUNT)
        {
            // When the heap is full, the key replaces the tail only if it is smaller; otherwise
            // the method returns -1 and nothing changes.
            final int cAllocIdx = CELL_COUNT - 1;
            // if the new cell is 'better' than the current tail, swap
            if (data[cAllocIdx * CELL_SIZE] > key)
            {
                // The tail is dropped; the largest remaining key must take its place.
                int maxIdx = 0;
                for (int i = 1; i < cAllocIdx; ++i)
                {
                    if (data[i * CELL_SIZE] > data[maxIdx * CELL_SIZE])
                    {
                        maxIdx = i;
                    }
                }
                if (cAllocIdx > 0 && data[maxIdx * CELL_SIZE] > key)
                {
                    move(maxIdx, cAllocIdx);
                    data[maxIdx * CELL_SIZE] = key;
                    ret = moveUp(maxIdx);
                }
                else
                {
                    data[cAllocIdx * CELL_SIZE] = key;
                    ret = cAllocIdx;
                }
            }
        }
        else
        {
            ret = freepos;
            freepos++;

            // put the new cell at the end and simulate swapping it up.
            // NOTE: we can't swap the USED tail
            if (freepos > 1)
            {
                // Example: tail key 9, new key 4. The tail cell moves to the new slot so the
                // maximum stays last, 4 takes the old tail slot and moves up. That slot's payload
                // is the old tail's until overwritten.
                final int cAllocIdx = freepos - 1;
                final int cTailIdx = freepos - 2;
                if (data[cTailIdx * CELL_SIZE] > key)
                {
                    // swap
                    move(cTailIdx, freepos - 1);
                    data[cTailIdx * CELL_SIZE] = key;
                    ret = moveUp(cTailIdx);
                }
                else
                {
                    // Not smaller than the tail, so it becomes the new maximum at the end.
                    data[cAllocIdx * CELL_SIZE] = key;
                    ret = cAllocIdx;
                }
            }
            else
            {
                data[ret * CELL_SIZE] = key;
            }
        }

        return ret;
    }

    /**
     * If we have attempted to put more than CELL_COUNT cells into the heap, its
     * root cell may contain a value outside-and-worse-than the container
     * bounds. Swap in the head of the order-list and exercise a move-down.
     */
    public void removeTopKeepLast()
    {
        assert freepos > 0;

        freepos--;
        if (freepos == 0)
        {
            data[0] = Integer.MAX_VALUE;
        }
        else if (freepos == 1)
        {
            // One cell remains, the maximum; it becomes the root with no moveDown.
            move(freepos, 0);
        }
        else if (freepos > 1)
        {
            // Example: keys [1,3,5,9]. 5 fills the root and 9 slides to slot 2, giving [5,3,9];
            // moveDown then yields [3,5,9] with the maximum still last.
            move(freepos - 1, 0);
            move(freepos, freepos - 1);
            moveDown(0);
        }
    }

    public void setValue(final int cell, final int field, final int value)
    {
        // Field 0 is the key. It may change only through heap operations, or heap order breaks.
        assert field > 0 && field < CELL_SIZE;
        assert cell < CELL_COUNT;
        data[cell * CELL_SIZE + field] = value;
    }

    public int getTopKey()
    {
        return data[0];
    }

    public int getTopValue(int field)
    {
        assert field > 0 && field < CELL_SIZE;
        // Reads the root cell; on an empty heap the payload is meaningless.
        return data[field];
    }

    /**
     * retrieve a value of a cell
     * 
     * @param cell
     *            the cell index
     * @param field
     *            the field index, must be greater than 0
     */
    public int getValue(final int cell, final int field)
    {
        assert field > 0 && field < CELL_SIZE;
        assert cell < CELL_COUNT;
        return data[cell * CELL_SIZE + field];
    }

    /**
     * @param key
     * @param from
     *            the cell at which we start searching
     * @return the index of the matching cell.
     */
    public int find(final int key, final int from)
    {
        // Linear scan in storage order, not key order. Call again with from = result + 1 to find
        // further duplicates.
        for (int i = from; i < freepos; ++i)
        {
            if (data[i * CELL_SIZE] == key)
            {
                return i;
            }
        }
        return -1;
    }

    public int countInstances(final int key)
    {
        int ret = 0;
        for (int i = 0; i < freepos; ++i)
        {
            if (data[i * CELL_SIZE] == key)
            {
                ++ret;
            }
        }
        return ret;
    }

    // :--------------------------------------------- private methods

    /**
     * CELL_SIZE is the field count; swap for every field.
     * 
     * @param a
     * @param b
     */
    private void swap(final int a, final int b)
    {
        final int ofsA = a * CELL_SIZE;
        final int ofsB = b * CELL_SIZE;
        for (int i = 0; i < CELL_SIZE; ++i)
        {
            final int swap = data[ofsA + i];
            data[ofsA + i] = data[ofsB + i];
            data[ofsB + i] = swap;
        }
    }

    /**
     * Copies from onto to and leaves from intact, unlike swap.
     */
    private void move(final int from, final int to)
    {
        // move = copy w/o restore
        final int ofsFrom = from * CELL_SIZE;
        final int ofsTo = to * CELL_SIZE;
        for (int i = 0; i < CELL_SIZE; ++i)
        {
            data[ofsTo + i] = data[ofsFrom + i];
        }
    }

    private int moveUp(int cellIndex)
    {
        if (cellIndex == 0)
        {
            return cellIndex;
        }

        // Parent of cell c is (c-1)/2; for example, cells 3 and 4 both have parent 1.
        final int parentIndex = ((cellIndex + 1) / 2) - 1;
        if (data[parentIndex * CELL_SIZE] > data[cellIndex * CELL_SIZE])
        {
            swap(cellIndex, parentIndex);

            return moveUp(parentIndex);
        }
        else
        {
            return cellIndex;
        }
    }

    private int moveDown(int cellIndex)
    {
        // Children of c are 2c+1 and 2c+2, and the smaller is promoted. Equal keys stop the
        // descent.
        int theChild = ((cellIndex + 1) * 2) - 1;

        if (theChild >= freepos) // there may be no leaf cells,
        {
            return cellIndex;
        }
        else
        {
            if (theChild + 1 < freepos && data[theChild * CELL_SIZE] > data[(theChild + 1) * CELL_SIZE])
            {
                ++theChild;
            }

            if (data[cellIndex * CELL_SIZE] > data[theChild * CELL_SIZE])
            {
                swap(cellIndex, theChild);
                return moveDown(theChild);
            }
            else
            {
                return cellIndex;
            }
        }
    }

    /**
     * NOT PART OF THE HEAP ALGORITHM. For testing.
     */
    public boolean verifyState()
    {
        for (int i = 0; (((i + 1) * 2) - 1) < freepos; ++i)
        {
            if (data[i * CELL_SIZE] > data[(((i + 1) * 2) - 1) * CELL_SIZE])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * NOT PART OF THE HEAP ALGORITHM. For testing.
     */
    public boolean verifyStateKeepLast()
    {
        if (!verifyState())
        {
            return false;
        }
        if (freepos == 0)
        {
            return true;
        }
        int max = -1;
        for (int i = 0; i < freepos; ++i)
        {
            max = Math.max(max, data[i * CELL_SIZE]);
        }
        if (max > data[(freepos - 1) * CELL_SIZE])
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public String toString()
    {
        // Each cell prints as (key field1 ...), e.g. [(3 7)(5 2)] for CELL_SIZE 2.
        String ret = "[";
        for (int i = 0; i < freepos; ++i)
        {
            ret += "(" + data[i * CELL_SIZE];
            for (int j = 1; j < CELL_SIZE; ++j)
            {
                ret += " " + data[i * CELL_SIZE + j];
            }
            ret += ")";
        }
        ret += "]";
        return ret;
    }
}
