package com.ibm.dltj.fst;

/**
 * Constants used by the classes of the static array implementation of the
 * {@link com.ibm.dltj.fst.Net Net} class.
 */
class NetCompact_Consts extends _NetDefs
{

	/**
	 * One entry for each 16-bit char value.
	 */
	static final int TABLE_NODE_N = 1 << 16;

	/**
	 * Special link value - cell not yet assigned.
	 */
	static final char SPECIAL_VALUE_UNASSIGNED_CELL = 0;

	/**
	 * Special link value - character not in alphabet.
	 */
	static final char SPECIAL_VALUE_UNUSED_CHARACTER = 1;

	/**
	 * Special value marking a gloss.
	 */
	protected static final char SPECIAL_VALUE_GLOSS = 3;

	/**
	 * Marks the end of the range of special values.
	 */
	protected static final char SPECIAL_VALUES_END = 4;

	static String getCopyright()
	{

		return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
	}

}
