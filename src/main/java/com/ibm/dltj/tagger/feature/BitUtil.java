package com.ibm.dltj.tagger.feature;

/**
 * Helpers for building and testing 64-bit masks.
 * 
 */

abstract class BitUtil {
	
    static String getCopyright() {
        return "\n" +
        "\n" +
        "(C) Copyright Acme Software 2003, 2009.\n" +
        "\n";
    }


    /**
     * ORs one bit per index, so duplicates are harmless and no indices give 0; for example
     * encode(1, 3) is 10.
     */
    public static long encode(int... bits) {
		//
		// Add all values
		//
		long mask = 0L;
		// Out-of-range bits are caught only when assertions are on; otherwise Java masks the shift
		// count to its low six bits.
		for (int bit : bits) {
			//
			// Pre-condition
			//
			assert (bit >= 0) && (bit < Long.SIZE);
			//
			// Action
			//
			mask |= 1L << bit;
		}
		//
		// Answer
		//
		return mask;
	}

	/**
	 * True if the bit is set in mask; the bit must be in 0 to 63, as in encode.
	 */
	public static boolean matches(long mask, int bit) {
		//
		// Pre-condition
		//
		assert (bit >= 0) && (bit < Long.SIZE);
		//
		// Answer
		//
		return 0L != (mask & (1L << bit));
	}
}
