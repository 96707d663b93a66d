package com.ibm.dltj.util;

import java.lang.reflect.Array;

/**
 * free-standing helper method to resize an array.
 */
public final class ArrayResize
{
    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    private ArrayResize()
    {
        // no instances of this class. It's static-method only.
    }

    /**
     * Works for primitive and object arrays. It truncates when shorter and pads with 0, false or
     * null when longer. A non-array argument throws NullPointerException.
     */
    public static final Object resize(Object original, int newLength)
    {
        Object ret = Array.newInstance(original.getClass().getComponentType(),
            newLength);
        System.arraycopy(original, 0, ret, 0, Math.min(Array.getLength(original),
            newLength));
        return ret;
    }

}
