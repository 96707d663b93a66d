package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Utils {

    static String getCopyright() {
        return 
                "\n" +
                "\n" +
                "(C) Copyright Example Software Group 2003, 2009.\n" +
                "\n";
    }
    
    public static int combineHash(int a, int b, int c) {
        return (((((a<<1) ^ b)<<1)) ^c);
    }

    public static int combineHash(int a, int b) {
        return (a * 31) + b;
    }

    /**
     * Copies the characters in [from, beyond) into b and leaves the iterator at its original
     * index. A beyond past the end index is clamped, and from >= beyond appends nothing.
     */
    public static StringBuffer makeString(StringBuffer b, CharacterIterator i, int from, int beyond) {
        int save = i.getIndex();
        i.setIndex(from);
        if (beyond > i.getEndIndex()) beyond = i.getEndIndex();
        // The loop tests the index, not the DONE sentinel, so it stops at beyond even when that is
        // before the end.
        for (char c = i.current(); beyond > i.getIndex(); c = i.next()) {
            b.append(c);
        }
        // Restoring the index lets the caller keep iterating from where it was.
        i.setIndex(save);
        return b;
    }
    
    /**
     * Same as the StringBuffer variant, appending into a StringBuilder.
     */
    public static StringBuilder makeString(StringBuilder b, CharacterIterator i, int from, int beyond) {
        int save = i.getIndex();
        i.setIndex(from);
        if (beyond > i.getEndIndex()) beyond = i.getEndIndex();
        for (char c = i.current(); beyond > i.getIndex(); c = i.next()) {
            b.append(c);
        }
        i.setIndex(save);
        return b;
    }
    
    public static String makeString(CharacterIterator i, int from, int beyond) {
        return makeString(new StringBuffer(), i, from, beyond).toString();
    }

    /**
     * Compare two collections element by element
     * using the given comparator.
     *
     * @return an integer less than, equal to, or greater than
     *  zero if the first collection is less than, equal to,
     *  or greater than the second.
     */
    static public int compareCollections(Collection a, Collection b, Comparator comparator) {
        // The first unequal pair decides the order. If all shared elements are equal, the shorter
        // collection sorts first, so an empty collection is less than any non-empty one.
        int result = 0;
        Iterator i = a.iterator();
        Iterator j = b.iterator();
        while (i.hasNext() && j.hasNext()) {
            result = comparator.compare(i.next(), j.next());
            if (result != 0)
                return result;
        }
        if (j.hasNext())
            return -1;
        if (i.hasNext())
            return +1;
        return 0;        
    }

    /**
     * Returns f unchanged when minimumIndex is already valid. Otherwise it grows by mulFac/divFac,
     * but never below minimumIndex + 1. For example, with length 8 and factors 3/2, index 9 gives
     * length 12 and index 20 gives length 21.
     */
    static public int[] assureIntArrayRoom(int[] f,int minimumIndex, int mulFac, int divFac) {
        int fl = f.length;
        if (minimumIndex  >= fl) {
            int[] tmp = new int[Math.max(minimumIndex + 1, fl * mulFac / divFac)];
            System.arraycopy(f, 0, tmp, 0, fl);
            f = tmp;
        }
        return f;
    }
    
    /** Assure there's room for index minimumIndex.
     * 
     * @param a array to add to
     * @param minimumIndex Highest index needed.
     * @param smallLimit Multiplier of the current length for the proportional growth
     * @param smallGrowthRate Divisor of the current length for the proportional growth
     * @param largeGrowthRate Minimum number of entries beyond minimumIndex
     * @return either a if the array was big enough, or a new, larger copy of it
     */
    static public char[] assureCharArrayRoom(char[] a, int minimumIndex, int smallLimit, int smallGrowthRate, int largeGrowthRate) {
        // Growth is max(minimumIndex + largeGrowthRate, length * smallLimit / smallGrowthRate).
        // The extra slack keeps a zero-length array growing past the one needed slot.
        int fl = a.length;
        if (minimumIndex >= fl) {
            assert(largeGrowthRate >= 1);
            int newLen = Math.max(minimumIndex + largeGrowthRate, fl * smallLimit / smallGrowthRate);
            char[] tmp = new char[newLen];
            System.arraycopy(a, 0, tmp, 0, fl);
            a = tmp;
        }
        return a;
    }

    /** Insert value at position index of an array that
     * holds len valid entries. If the array is full, a
     * bigger one is made, grown by the factor expUp / expDown,
     * and its unused tail is filled with Integer.MAX_VALUE.
     *
     * @param a target array of integers.
     *
     * @param len the number of valid entries in 'a', value will
     * be inserted somewhere in a[] between a[0] and a[len]
     */
    static public int[] insertInIntArray(int[] a, int len, int index, int value, int expUp, int expDown) {
        // index must be in [0, len]. The entries from index to len - 1 move up by one.
        int[] tmp;
        if (a.length == len) {
            // At least one extra slot is guaranteed even when the growth factor is 1 or the array
            // is empty.
            tmp = new int[Math.max(len + 1, a.length * expUp / expDown)];
            System.arraycopy(a, 0, tmp, 0, index);
            tmp[index] = value;
            System.arraycopy(a, index, tmp, index + 1, len -index);
            // Only the grown copy gets the Integer.MAX_VALUE tail fill. In the in-place branch the
            // tail keeps whatever it held.
            Arrays.fill(tmp, len+1, tmp.length, Integer.MAX_VALUE);
        }
        else {
            tmp = a;
            // arraycopy handles overlapping ranges, so shifting right within the same array keeps
            // all values.
            System.arraycopy(a, index, a, index + 1, len - index);
            a[index] = value;
        }
        return tmp;
    }

    /**
     * Merge two sets of integers, sorted ascending
     * and with no duplicates.
     *
     * If either list is empty, the other list is returned,
     * otherwise, a new list is returned.
     *
     * This is O(a.length + b.length)
     */
    static public int[] mergeSortedIntSets(int[] a, int[] b) {
        // The empty-input shortcuts return the other argument itself, not a copy, so the caller
        // may share it.
        if (b.length == 0) return a;
        if (a.length == 0) return b;

        int lenC = 0;
        // First pass - find overlap
        int i = 0, j = 0;
        // The first pass only counts output slots so c can be sized exactly. A value found in both
        // inputs takes one slot. For example, {1,3} and {3,4} give 3.
        for (i = 0, j = 0; i < a.length && j < b.length; lenC++) {
            if (a[i] == b[j]) {
                i += 1;
                j += 1;
            }
            else if (a[i] < b[j]) {
                i += 1;
            }
            else {
                j += 1;
            }
        }
        // Whatever one input still holds after the other runs out is all larger and distinct, so
        // it is added as is.
        lenC += (a.length - i);
        lenC += (b.length - j);
        int[] c = new int[lenC];

        // Second pass, copy numbers
        for (i  = 0, j  = 0, lenC = 0; i < a.length && j < b.length; lenC++) {
            if (a[i] == b[j]) {
                c[lenC] = a[i];
                i += 1;
                j += 1;
            }
            else if (a[i] < b[j]) {
                c[lenC] = a[i];
                i += 1;
            }
            else {
                c[lenC] = b[j];
                j += 1;
            }
        }
        // Is there any left over stuff to merge?
        // Copy it
        while (i < a.length) {
            c[lenC++] = a[i++];
        }
        while  (j  < b.length) {
            c[lenC++] = b[j++];
        }
        return c;
    }

    /**
     * Returns a itself when it is already large enough. New slots are zero.
     */
    static public int[] growArray(int[] a, int newSize) {
        if (newSize <= a.length) return a;
        int[] na = new int[newSize];
        System.arraycopy(a, 0, na, 0, a.length);
        return na;
    }

    /**
     * Sorts a in place, so the caller's array is reordered even when no duplicates are removed.
     * Arrays of length 0 or 1 come back untouched.
     */
    static public int[] removeDuplicates(int[] a) {
        if (a.length < 2) return a;

        Arrays.sort(a);

        // The first element is always unique. Each change between neighbours adds one more. For
        // example, {1,1,2} gives 2.
        int numUniqueValues = 1;
        for (int i = 1; i < a.length; ++i) {
            if (a[i] != a[i-1]) numUniqueValues += 1;
        }

        if (numUniqueValues == a.length) {
            return a;
        }
        else {
            int[] t = new int[numUniqueValues];
            int o=0;
            t[0] = a[o];
            for (int i = 1; i < a.length; ++i) {
                if (a[i] != a[i - 1]) {
                    o += 1;
                    t[o] = a[i];
                }
            }
            return t;
        }
    }

    /**
     * Both arrays must be sorted ascending. Only the smaller current value advances, so a common
     * value is never skipped.
     */
    static public boolean setsIntersect(int[] a, int[] b) {
        if (a.length == 0 || b.length == 0) return false;

        int loc_a = 0, loc_b = 0;
        int c_a = a[loc_a++], c_b = b[loc_b++];
        while (true) {
            if (c_a < c_b) {
                if (loc_a == a.length) return false;
                c_a = a[loc_a++];
            }
            else if (c_b < c_a) {
                if (loc_b == b.length) return false;
                c_b = b[loc_b++];
            }
            else {
                return true;
            }
        }
    }

    /**
     * Return the number of intersecting items in two
     * sorted lists that have no duplicates.
     */
    static public int countIntersection(int[] a, int[] b) {
        // Inputs must be sorted ascending with no duplicates. A duplicate could be counted more
        // than once.
        if (a.length == 0 || b.length == 0) return 0;

        int loc_a = 0, loc_b = 0, count = 0;
        int c_a = a[loc_a++], c_b = b[loc_b++];
        while (true) {
            if (c_a < c_b) {
                if (loc_a == a.length) return count;
                c_a = a[loc_a++];
            }
            else if (c_b < c_a) {
                if (loc_b == b.length) return count;
                c_b = b[loc_b++];
            }
            else {
                count += 1;
                // After a match both cursors advance, so the count stops as soon as either array
                // is used up.
                if (loc_a == a.length || loc_b == b.length) return count;
                c_a = a[loc_a++];
                c_b = b[loc_b++];
            }
        }
    }

    /**
     * The exact size comes from a counting pass first. The walk can then stop once rv is full and
     * never reads past either array.
     */
    static public int[] intersection(int[] a, int[] b) {
        int intersectionCount = countIntersection(a,b);
        int[] rv = new int[intersectionCount];
        if (intersectionCount == 0) return rv;

        int rvi = 0;
        int loc_a = 0, loc_b = 0;
        int c_a, c_b;
        c_a = a[loc_a++];
        c_b = b[loc_b++];
        while (true) {
            if (c_a < c_b) {
                assert(loc_a < a.length);
                c_a = a[loc_a++];
            }
            else if (c_b < c_a) {
                assert(loc_b < b.length);
                c_b = b[loc_b++];
            }
            else {
                rv[rvi++] = c_a;
                if (rvi == rv.length) return rv;
                c_a = a[loc_a++];
                c_b = b[loc_b++];
            }
        }
    }

    /**
     * b must be a sorted subset of the sorted array a. Each b value is matched in a and dropped,
     * so the result has a.length - b.length entries.
     */
    static public int[] removeExisting(int[] a, int[] b) {
        if (b.length == 0) return a;

        int[] rv = new int [a.length - b.length];

        int c_a, c_b;
        c_a = a[0];
        int loc_a = 0, loc_b = 0;
        while (loc_b < b.length) {
            c_a = a[loc_a++];
            c_b = b[loc_b++];
            while (c_a < c_b) {
                // loc_a - loc_b is the output slot, because every matched b value skips one a
                // value.
                rv[loc_a - loc_b] = c_a;
                c_a = a[loc_a++];
            }
            assert (c_a == c_b);
        }
        // Skip over c_a, the duplicate
        loc_b += 1;
        // Pick up any trailing parts of a that don't match anything
        while (loc_a < a.length) {
            c_a = a[loc_a++];
            rv[loc_a - loc_b] = c_a;
        }
        return rv;
    }

    /** toString that doesn't rely on [] in ""+
     *
     * @return formatted string
     */
    public static String toString(int[] a) {
        // Prints without the "[I@" identity form given by Object.toString for arrays, and with no
        // trailing separator.
        String rv = "[";
        if (a.length > 0) rv += a[0];
        for (int i = 1; i < a.length; ++i) {
            rv += ", " + a[i];
        }
        rv += ']';
        return rv;
    }


    /**
     * Invert a Map
     * @param invertedMap Map to add the inverted map to, or null to create a new one
     */
    static public Map invertMap(Map map, Map invertedMap) {
        // Values become keys. When two keys share a value, the entry visited last wins, following
        // the map's iteration order.
        if (invertedMap == null) invertedMap = new HashMap();
        for (Map.Entry entry : (Set< Map.Entry>) map.entrySet()) {
            invertedMap.put(entry.getValue(), entry.getKey());
        }
        return invertedMap;
    }

    /** If map contains key, return the map value, otherwise key.
     */
    static public int translateThroughMap(int key, Map<Integer,Integer> map) {
        // A null map acts as the identity mapping.
        if (map == null) return key;
        Integer rv = map.get(key);
        if (rv != null) return rv;
        return key;
    }
    
    public static final class ObjectPair<TypeA, TypeB> {
        public final TypeA l;
        public final TypeB r;
        public ObjectPair(TypeA l, TypeB r) { this.l = l; this.r = r; }
        public String toString() { return "(" + l + ", " + r + ")";}
    }
    
    public static final class ModifiableObjectPair<TypeA, TypeB> {
        public TypeA l;
        public TypeB r;
        public ModifiableObjectPair(TypeA l, TypeB r) { this.l = l; this.r = r; }
        public String toString() { return "(" + l + ", " + r + ")";}
    }
    
    public static final class HashableIntPair {
        private final int l;
        private final int r;
        public HashableIntPair(int l, int r) { this.l = l; this.r = r; }
        @Override
        public int hashCode() { return combineHash(l, r); }
        @Override
        public boolean equals(Object obj) { HashableIntPair hip = (HashableIntPair) obj; return l == hip.l && r == hip.r; }
        public int left() { return l; }
        public int right() { return r; }
        
        @Override public String toString() { return "(" + l + ", " + r + ")";}
    }

    public static final class ModifiableIntPair {
        public int l;
        public int r;
        public ModifiableIntPair(int l, int r) { this.l = l; this.r = r; }
        @Override
        public String toString() { return "(" + l + ", " + r + ")";}
        
        public int getValue() { return l; }
        
        public void setValue(int i) { this.l = i; }
    }

    public static final class ModifiableInteger {
        public int v;
        public ModifiableInteger(int v) { this.v = v; }
        @Override
        public String toString() { return Integer.toString(v); }
        
        public int getValue() { return v; }
        
        public void setValue(int i) { this.v = i; }
    }

    /**
     * Counts the bits up to the highest set bit. For example, 5 gives 3 and 0 gives 0. Negative
     * values also give 0.
     */
    static public int bitsNeeded(int value) {
        int result =0;
        while (value > 0) {
            value >>=1;
            result++;
        }
        return result;
    }
}
