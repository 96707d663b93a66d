package com.ibm.dltj.poe;

// The BinaryBlock class implements an interface that simplifies the
//    manipulation of binary blocks of data.
// It
//    converts byte arrays
//    into shorts, integers, and longs
// and hides byte MSF and LSF architectural differences.
//
// The data does not move.  All operations are therefore O(1).
//

public class BinaryBlock {
    static String getCopyright() {
        final String copyright = "\n" + "\n" + "(C) Copyright Example Vendor 2003, 2009." + "\n" + "\n";
        return copyright;
    }
    
    // --------------
    // the raw array
    // --------------
    protected byte data[];
    
    // ---------
    // Byte Flow
    // ---------
    protected boolean isBigEndian;
    
    // =============
    // Construction
    // =============
    public BinaryBlock(byte[] data, boolean littleEndian) {
        // The array is kept by reference, not copied, so reads and writes here go straight to the
        // caller's bytes.
        this.data = data;
        this.isBigEndian = !littleEndian;
    }
    
    // ---------------------
    //  Operations (public)
    // ---------------------
    // get a short
    // -----------
    public short getShort(int index) {
        // The high byte is left signed so the sign comes from it, and the low byte is masked so it
        // cannot spread sign bits. For example, big-endian bytes 0xFF,0x80 give (-1<<8)|0x80 =
        // -128.
        int x =
            isBigEndian
                ? ((data[index] << 8) | (0xFF & data[index + 1]))
                : ((data[index + 1] << 8) | (0xFF & data[index]));
        // The cast keeps only the low 16 bits. Callers that treat the value as unsigned must mask
        // it with 0xFFFF.
        return ((short) x);
    }
    
    // ----------------- 
    // set a short
    // ----------------- 
    public void setShort(int index, short value) {
        // Each byte is masked before the cast, so the arithmetic shift of a negative value does
        // not matter. For example, -2 (0xFFFE) is written as 0xFF,0xFE when big-endian.
        if (isBigEndian) {
            data[index] =  (byte)(value    >> 8  & 0xFF);
            data[index + 1] =  (byte)(value    & 0xFF);
        }
        else {
            data[index] =  (byte)(value    & 0xFF);
            data[index + 1] =  (byte)(value    >> 8 & 0xFF);
        }
    }
    
    // ---------------- 
    // set an int
    // ---------------- 
    void setInt(int index, int value) {
        // Each half goes through setShort, which handles byte order within the half. Only the
        // placement of the two halves changes here. For example, 0x12345678 little-endian becomes
        // 78 56 34 12.
        if (isBigEndian) {
            setShort(index,     ((short)(value >> 16 & 0xFFFF)));
            setShort(index + 2, ((short)(value      & 0xFFFF)));
        }
        else {
            setShort(index + 2, ((short)(value >> 16 & 0xFFFF)));
            setShort(index,     ((short)(value      & 0xFFFF)));
        }
    }
    
    // -----------------  
    // set an 8 byte long
    // -----------------  
    void setLong8(int index, int value) {
        // Writes the int into an 8-byte field with the upper four bytes zeroed, with no sign
        // extension. For example, -1 becomes 0x00000000FFFFFFFF, not 64 bits of ones.
        if (isBigEndian) {
            setShort(index,     ((short)0));
            setShort(index + 2, ((short)0));
            setShort(index + 4, ((short)(value >> 16 & 0xFFFF)));
            setShort(index + 6, ((short)(value      & 0xFFFF)));
        }
        else {
            setShort(index + 6, ((short)0));
            setShort(index + 4, ((short)0));
            setShort(index + 2, ((short)(value >> 16 & 0xFFFF)));
            setShort(index,     ((short)(value      & 0xFFFF)));
        }
    }
   
}
