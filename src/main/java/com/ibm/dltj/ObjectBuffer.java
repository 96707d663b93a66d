package com.ibm.dltj;

/**
 *  A simple buffer implementation that stores objects in an array.  It can grow,
 *  though.
 *  @see com.ibm.dltj.Buffer
 *  @see Object
 */
public class ObjectBuffer implements Buffer {
    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }
    protected int pos;
    protected Object element[];

    /**
     * Constructs a new buffer with default size.
     */
    public ObjectBuffer() { init(16); }

    /**
     * Constructs a new buffer with the specified initial size.
     * @param initialSize the initial size of the buffer
     */
    public ObjectBuffer(int initialSize) { init(initialSize); }

    /**
     * A size of zero would make grow() double 0 to 0, so add() would then fail; the default
     * constructor uses 16.
     */
    protected void init(int initialSize) {
        pos = 0;
        element = new Object[initialSize];
    }

    /**
     * Adds an object to the buffer, growing if necessary.
     * @param obj the Object to be added.
     * @see com.ibm.dltj.Buffer#add(Object)
     */
    public void add(Object obj) {
        // Doubling keeps add() amortised constant; with 16 slots the sizes run 16, 32, 64 and so
        // on.
        if (remaining() <= 0) grow();
        element[pos] = obj;
        ++pos;
    }

    /**
     *  Stores the supplied object at the specified index in the buffer, growing if
     *  necessary.
     *  Any elements marked as unused between the current limit and the intended
     *  index are filled with <code>null</code>.
     *  @param index in the buffer to hold the value
     *  @param item the value to set at that index
     */ 
    public void set(int index, Object item) {
        while (limit() <= index) grow();
        element[index] = item;
    }

    /**
     *  Returns the object at the specified index.
     *  @param index the index into the buffer
     *  @return the Object stored in the buffer at the specified index, 
     *  or <code>null</code> if the index exceeds the current limit
     */ 
    public Object get(int index) {
        // The bound is capacity rather than position, so slots past pos, including values hidden
        // by clear(), are still returned.
        return (index < element.length ? element[index] : null);
    }

    /**
     *  Returns the first object in the buffer.
     *  @return the first Object in the buffer
     *  @see java.util.List#get(int)
     *  @see java.util.LinkedList#getFirst()
     */
    public Object getFirst() {
        return (pos > 0 ? element[0] : null);
    }

    /**
     *  Returns the last object in the buffer.
     *  @return the last Object in the buffer
     *  @see java.util.List#get(int)
     *  @see java.util.LinkedList#getLast()
     */
    public Object getLast() {
        // With pos 0 this returns null instead of reading index -1.
        return (pos > 0 ? element[pos-1] : null);
    }

    /**
     *  Resets the buffer for re-use.  This can be used to save on
     *  re-allocating, but it also has the effect of obscuring previous
     *  values, even though they are still there.
     *  @see java.util.List#clear()
     */
    public void clear() {
        // Old references stay in the array and are still reachable through get() until they are
        // overwritten.
        pos = 0;
    }

    /**
     *  Returns the total capacity of the buffer.
     *  @return the number of indices actually available to be used.
     */ 
    public int limit() { return element.length; }

    /**
     *  Returns the number of elements above the current position available in the buffer.
     *  @return the number of indices remaining
     */ 
    public int remaining() { return element.length - pos; }

    /**
     *  Returns the current position of the buffer.
     *  @return the current position in the buffer
     */ 
    public int position() { return pos; }

    /**
     *  Grows the buffer to hold more elements
     *  @return the new limit of the buffer
     */ 
    public int grow() {
        // Copying only up to element.length keeps every slot, including those above pos that set()
        // may have written.
        Object e[] = new Object[element.length*2];
        System.arraycopy(element, 0, e, 0, element.length);
        element = e;
        return element.length;
    }

    /**
     *  Adds all the elements from the specified buffer to this buffer, growing if necessary.
     *  Buffers that are not <code>ObjectBuffer</code> instances are ignored.
     *  @param b a buffer
     * 
     *  @see java.util.Collection#addAll(Collection)
     */
    public void addAll(Buffer b) {
        if (!(b instanceof ObjectBuffer)) return;
        // The loop grows until remaining() is strictly greater than s, so at least one free slot
        // is left after the copy; for example 16 slots with pos 10 and s 6 grow to 32.
        int s = b.position();
        while (remaining() <= s) grow();
        // Only the first s slots of the source are copied, so values it holds above its own
        // position are not carried over.
        System.arraycopy(((ObjectBuffer)b).element, 0, element, pos, s);
        // set() never moves pos, so items placed by set() above pos can be overwritten here.
        pos += s;
    }
}
