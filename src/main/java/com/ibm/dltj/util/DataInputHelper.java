package com.ibm.dltj.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * static utility methods to help read data from a DataInput stream.
 * 
 * 
 */
public class DataInputHelper {

    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    private DataInputHelper() {
    }

    /**
     * Reads int arrays from a stream.
     * 
     * @param in the stream to read from
     * @param values the array to fill with big-endian ints
     * @throws IOException
     */
    public static void readIntArray(DataInput in, int[] values)
            throws IOException {
        // A null or empty array reads nothing from the stream.
        if (values == null || values.length == 0)
            return;
        // Uses one readFully of 4 bytes per int, which throws EOFException if the stream ends
        // before the array is filled.
        byte[] raw = new byte[values.length << 2];
        in.readFully(raw);
        for (int i = 0, o = 0; i < values.length; i++, o += 4) {
            // Big-endian. Bytes 00 00 01 02 give 258; the top byte needs no mask because shifting
            // it by 24 fills the whole int.
            values[i] = (raw[o] << 24) | ((raw[o+1] & 0xFF) << 16) | ((raw[o+2] & 0xFF) << 8) | (raw[o+3] & 0xFF);
        }
    }

}
