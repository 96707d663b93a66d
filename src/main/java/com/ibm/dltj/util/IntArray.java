package com.ibm.dltj.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * This is a replacement for ArrayList<Integer>, using a single int array and
 * storing int values directly (no wrappers).
 * <p>
 * The idea of this class is both to save the memory taken by a collection and
 * also the individual Integer objects.
 * <p>
 * A few explicit operations allow all elements to be acessed directly from the
 * int array, just in case.
 */
public final class IntArray {
    /**
     * Return copyright information for this file.
     */
    static String copyright() {
        return "\n\n(C) Copyright Acme Widgets 2003, 2009.\n\n";
    }

    /**
     * When growing arrays, multiply size by this amount.
     */
    static final int MULTIPLIER = 2;

    /**
     * When growing arrays, divide size by this amount.
     */
    static final int DIVISOR = 1;

    /**
     * Array used for storage of elements.
     */
    private int[] data;

    /**
     * Number of elements in the list.
     */
    private int size;

    /**
     * Create a new array with given initial capacity.
     * 
     * @param initialCapacity
     *            Initial capacity.
     */
    public IntArray(int initialCapacity) {
        // A capacity of zero is allowed; growToFit then sizes the first growth from the requested
        // index.
        data = new int[initialCapacity];
        size = 0;
    }

    /**
     * Create a new array with default initial capacity (currently set to 16).
     */
    public IntArray() {
        this(16);
    }

    /**
     * Create a new array from an array of int, giving both the array and the
     * number of slots used.
     * <p>
     * The array can contain more slots than those given as {@code initialSize}.
     * These slots can be filled directly.
     * 
     * @param initialData
     *            Initial array.
     * @param initialSize
     *            Initial size.
     */
    public IntArray(int[] initialData, int initialSize) {
        // The array is used directly, not copied, so later writes through either reference are
        // visible to both.
        data = initialData;
        size = initialSize;
    }

    /**
     * Expand array if necessary to fit specified number of slots.
     * 
     * @param index
     *            Index of desired element.
     */
    private void growToFit(int index) {
        // Makes index a valid position in data; growth at least doubles, e.g. length 16 and index
        // 16 gives 32, while index 40 gives 41.
        int sz;

        if (index >= data.length) {
            sz = Math.max(index + 1, (data.length * MULTIPLIER) / DIVISOR);
            int[] arr = new int[sz];
            System.arraycopy(data, 0, arr, 0, data.length);
            data = arr;
        }
    }

    /**
     * Add element to the end of list.
     * 
     * @param x
     *            Value to add.
     */
    public void add(int x) {
        growToFit(size);
        data[size++] = x;
    }

    /**
     * Generate space for insertion of new items.
     * <p>
     * The size of the array will be increased and a section of the original
     * data moved to the new position. No new values will be set.
     * 
     * @param index
     *            Insertion position.
     * @param insertSize
     *            Size of data to insert.
     */
    private void insertSection(int index, int insertSize) {
        // Shifts elements at index and beyond right by insertSize and raises size; the gap keeps
        // old values until the caller fills it.
        assert index <= size;
        if (size + insertSize <= data.length) {
            System.arraycopy(data, index, data, index + insertSize, size
                    - index);
        } else {
            int[] newArr = new int[Math.max(size + insertSize,
                    (data.length * MULTIPLIER) / DIVISOR)];
            System.arraycopy(data, 0, newArr, 0, index);
            System.arraycopy(data, index, newArr, index + insertSize, size
                    - index);
            data = newArr;
        }
        size += insertSize;
    }

    /**
     * Insert single value in specified position.
     * <p>
     * The array must be read from left to right. After insertion, the new
     * element can be found at {@code index}.
     * 
     * @param index
     *            Index of insertion point.
     * @param x
     *            Value to insert.
     */
    public void add(int index, int x) {
        insertSection(index, 1);
        data[index] = x;
    }

    /**
     * Add specified collection of integer objects to array.
     * <p>
     * Integer objects will be automatically unboxed to corresponding {@code int}
     * types.
     * 
     * @param c
     *            Collection of values to add.
     * @return {@code true}
     */
    public boolean addAll(Collection<? extends Integer> c) {
        int i = size;
        // Sized for the last slot to be written; an empty collection asks for index size - 1,
        // which never grows.
        growToFit(i + c.size() - 1);
        for (Integer x:c) {
            data[i++] = x.intValue();
        }
        size = i;
        return true;
    }

    /**
     * Add specified collection of integer objects to array.
     * <p>
     * Integer objects from the collection will be automatically unboxed to
     * corresponding {@code int} types. Value of {@code index} should always be
     * acessible.
     * 
     * @param index
     *            Insertion position.
     * @param c
     *            Collection of values to add.
     * @return {@code true}
     */
    public boolean addAll(int index, Collection<? extends Integer> c) {
        insertSection(index, c.size());
        for (Integer x:c) {
            data[index++] = x.intValue();
        }
        return true;
    }

    /**
     * Add all elements of specified {@code int} array to array. Current capacity
     * of array will only grow if it is not possihle to add elements to current
     * array.
     * 
     * @param arr
     *            Array to add to current array.
     */
    public void addAll(int[] arr) {
        int i = size, j = arr.length;
        // Asks for one slot more than needed, since growToFit takes an index rather than a count.
        growToFit(i + j);
        System.arraycopy(arr, 0, data, i, j);
        size += j;
    }

    /**
     * Add all elements of specified array to current array.
     * <p>
     * Note that capacity of the current array may not be reduced and will grow
     * if necessary.
     * 
     * @param a
     *            Array to add to current array.
     */
    public void addAll(IntArray a) {
        int i = size, j = a.size;
        growToFit(i + j);
        System.arraycopy(a.data, 0, data, i, j);
        size += j;
    }

    /**
     * Add all elements of specified array to current array at position
     * {@code index}.
     * <p>
     * Note that capacity of the current array may not be reduced and will grow
     * if necessary. This value of {@code size()} of the receving object is
     * increased by the size of the inserted object. The array must be read from
     * left to right and the can be found in the elements at {@code index} to
     * {@code index + a.size()}.
     * 
     * @param index
     *            Position where array will be inserted.
     * @param a
     *            Array to add to current array.
     */
    public void addAll(int index, IntArray a) {
        int i = index;
        int j = a.size;
        insertSection(i, j);
        // Copies from a.data, so the source must not be this same array, whose data has just been
        // shifted.
        System.arraycopy(a.data, 0, data, i, j);
    }

    /**
     * Add multiple values to the end of the array.
     * 
     * @param count
     *            Number of elements to add.
     * @param x
     *            Value of elements to add.
     */
    public void addMultiple(int count, int x) {
        int i = size;
        int newSize = i + count;
        growToFit(newSize);
        Arrays.fill(data, i, newSize, x);
        size = newSize;
    }

    /**
     * Removes all values in list.
     */
    public void clear() {
        size = 0;
    }

    /**
     * Return a clone of the array. The size of the array will be set to the
     * current {@code size()} of the input array, not its real capacity.
     * 
     * @return A clone of the current array.
     */
    @Override
    public IntArray clone() {
        // toArray returns a fresh array of exactly size elements, so the clone shares no storage
        // with this array.
        return new IntArray(toArray(), size);
    }

    /**
     * Find out if an element with value {@code x} exists in the array.
     * 
     * @param x
     *            A possible value in the array.
     * @return {@code true} if the value is found.
     */
    public boolean contains(int x) {
        // Linear search, so cost grows with size.
        return indexOf(x) > -1 ? true : false;
    }

    /**
     * Increase capacity of the array. This method doesn't change the size of
     * the array, simply increases the array's capacity.
     * 
     * @param minCapacity
     *            Minimum required capacity for the array.
     */
    public void ensureCapacity(int minCapacity) {
        // Capacity n means index n - 1 must fit.
        growToFit(minCapacity - 1);
    }

    /**
     * Get the value of the object at position {@code index}.
     * 
     * @param index
     *            The index of the array. This index must be smaller than
     *            {@code size. }
     */
    public int get(int index) {
        // Checked only with assertions enabled; otherwise any index below capacity reads leftover
        // data.
        assert index < size;
        return data[index];
    }

    /**
     * Get the index of the first occurrence of an element in the list.
     * 
     * @param x
     *            The value to find in the array.
     * @return The index of the value in the array.
     */
    public int indexOf(int x) {
        for (int i = 0; i < size; i++) {
            if (data[i] == x) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Determine if array is empty.
     * 
     * @return {@code true} is array is empty.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Get the index of the last occurrence of an element in the list.
     * 
     * @param x
     *            The value to find in the array.
     * @return The index of the value in the array.
     */
    public int lastIndexOf(int x) {
        for (int i = size - 1; i >= 0; i--) {
            if (data[i] == x) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Remove value at specified position.
     * <p>
     * Note that all values after the specified position will be "scrolled left"
     * one position, as needed by underlying array. If you are removing data
     * from several positions in a loop process elements in descendent order.
     * The size of the array is reduces by one.
     * 
     * @param index
     *            Position of element to remove.
     * @return Value of the removed element.
     */
    public int remove(int index) {
        int x;

        assert index < size;
        x = data[index];
        // Shifts the tail left by one; the last old slot keeps its stale value beyond size.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        --size;
        return x;
    }

    /**
     * Remove all elements in specified range.
     * <p>
     * Note that all values after when the specified range will be
     * "scrolled left", as needed by the underlying array. If you are removing
     * data from one or more positions in a loop, be sure to use descendent
     * order. Size of array will be reduced by number of removed elements.
     * 
     * @param fromIndex
     *            Index of first element to remove.
     * @param toIndex
     *            Index after the last element to remove.
     */
    public void removeRange(int fromIndex, int toIndex) {
        assert fromIndex <= size;
        assert toIndex <= size;
        assert toIndex >= fromIndex;

        // Moves the tail down, e.g. size 10 with range [2,5) keeps elements 5 to 9 at 2 to 6 and
        // leaves size 7.
        System.arraycopy(data, toIndex, data, fromIndex, size - toIndex);
        size -= toIndex - fromIndex;
    }

    /**
     * Replace element in specified position. This method works the same as
     * {@code set(index, x} of other collections.
     * 
     * @param index
     *            The integer index of the element in the array.
     * @param x
     *            The new value of the desired element.
     * @return The old value of replaced element.
     */
    public int set(int index, int x) {
        assert index < size;
        int old = data[index];
        data[index] = x;
        return old;
    }

    /**
     * Set values in given range. The current size of the array will be used.
     * 
     * @param fromIndex
     *            Integer index of the beginning of update.
     * @param toIndex
     *            Index of the end of update.
     * @param x
     *            Value to "paint" in specified range.
     */
    public void setRange(int fromIndex, int toIndex, int x) {
        assert fromIndex <= size;
        assert toIndex <= size;
        assert toIndex >= fromIndex;

        Arrays.fill(data, fromIndex, toIndex, x);
    }

    /**
     * Returns the size of the array.
     * 
     * @return Size of the array.
     */
    public int size() {
        return size;
    }

    /**
     * Conver current array to array of {@code int} holding exactly the current
     * elements.
     * 
     * @return An array of {@code int}.
     */
    public int[] toArray() {
        int[] arr = new int[size];
        System.arraycopy(data, 0, arr, 0, size);
        return arr;
    }

    /**
     * Conver current array to array of {@code int}.
     * <p>
     * If the user-supplied array is large enough it will be used to store
     * existing elements.
     * 
     * @param arr
     *            Array to fill. Must be suitable for storing value in current
     *            array..
     * @return An array of {@code int}.
     */
    public int[] toArray(int[] arr) {
        if (arr.length < size) {
            arr = new int[size];
        }
        System.arraycopy(data, 0, arr, 0, size);
        return arr;
    }

    /**
     * Get underlying array.
     * 
     * @return Underlying array.
     */
    public int[] getData() {
        return data;
    }

    /**
     * Change the array's capacity to match the size.
     */
    public void trimToSize() {
        if (data.length > size) {
            data = toArray();
        }
    }

    @Override
    public int hashCode() {
        // Follows the List.hashCode formula over the first size elements, so equal contents give
        // equal hashes regardless of capacity.
        if (this == null) {
            return 0;
        }
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
        	hashCode = 31 * hashCode + data[i];
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final IntArray other = (IntArray) obj;
        // Only the first size elements are compared; spare capacity is ignored.
        if (size != other.size)
            return false;
        for (int i = 0; i < size; i++)
        	if (data[i] != other.data[i])
        		return false;
        return true;
    }

    /**
     * Push an element onto the stack, treating the end of the array as a stack.
     * <p>
     * The array will be automatically increased in size if current capacity is
     * not enough for the new element.
     * 
     * @param x
     *            Value to be pushed on the stack.
     */
    public void push(int x) {
        add(x);
    }

    /**
     * Get item from end of stack and remove it.
     * <p>
     * If stack is empty an arrayIndexOutOfBound exception will be triggered.
     * 
     * @return Value at the end of stack.
     */
    public int pop() {
        // Popping an empty array decrements size to -1 before the index fails, leaving the size
        // negative.
        return data[--size];
    }

    /**
     * Get value at the end of array without removing it.
     * 
     * @return Value at the end of stack.
     */
    public int peek() {
        return data[size - 1];
    }

    /**
     * Remove repeated elements from array.
     */
    public void removeDuplicates() {
        // Sorts the elements, so the original order is lost.
        int i, j;
        if (size == 0) {
            return;
        }
        Arrays.sort(data, 0, size);
        /* find first duplicate value */
        for (i = 1; i < size; i++) {
            if (data[i] == data[i - 1]) {
                break;
            }
        }
        /* copy only unique values */
        for (j = i + 1; j < size; j++) {
            if (data[j] != data[j - 1]) {
                data[i++] = data[j];
            }
        }
        size = i;
    }

    /**
     * Return an iterator for the current array.
     * 
     * @return An iterator for the array.
     */
    public Iter iterator() {
        return new Iter();
    }

    /**
     * Return a list iterator for the current array.
     * 
     * @return A list iterator for the array.
     */
    public Iter listIterator() {
        return new Iter();
    }

    /**
     * List iteration object.
     */
    final class Iter implements ListIterator<Integer> {
        /**
         * Current position in list.
         */
        int pos;

        /**
         * Index of the element last returned by next or previous.
         */
        int lastRet = -1;

        Iter() {
            pos = 0;
        }

        public boolean hasNext() {
            return pos < size();
        }

        @Override
        public Integer next() {
            return get(lastRet = pos++);
        }

        /**
         * Removes the element last returned by next or previous.
         */
        public void remove() {
            IntArray.this.remove(lastRet);
            if (lastRet < pos) {
                pos--;
            }
            lastRet = -1;
        }

        public void add(Integer e) {
            IntArray.this.add(pos++, e.intValue());
        }

        public boolean hasPrevious() {
            return pos > 0;
        }

        public int nextIndex() {
            return pos;
        }

        public Integer previous() {
            return get(lastRet = --pos);
        }

        public int previousIndex() {
            return pos - 1;
        }

        /**
         * Writes at the element last returned by next or previous.
         */
        public void set(Integer integer) {
            IntArray.this.set(lastRet, integer);
        }
    }

    /**
     * Return a List view of this IntArray.
     * 
     * @return a List view of this IntArray.
     */
    List<Integer> asList() {
        return new ListView();
    }
    
    /**
     * Class used to provide a List view for an IntArray.
     */
    class ListView extends AbstractList<Integer> implements
            RandomAccess {

        @Override
        public Integer get(int index) {
            return IntArray.this.get(index);
        }

        @Override
        public int size() {
            return IntArray.this.size();
        }
        
        public void add(int index, Integer element) {
            IntArray.this.add(index, element.intValue());
        }
        
        @Override
        public Integer remove(int index) {
            return IntArray.this.remove(index);
        }
        
        @Override
        public Integer set(int index, Integer element) {
            return IntArray.this.set(index, element);
        }

    }

    /**
     * Return IntArray as String.
     * 
     * @return IntArray as String.
     */
    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }

}
