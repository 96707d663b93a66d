/*
 * Keyed factory contract, implemented by caching factories that create on a miss and reuse values
 * until clear.
 */
package com.ibm.dltj.util.factory;

public interface ObjectFactory
	<K, V>
{
	public static final String COPYRIGHT =
		"\n\n(C) Copyright Acme Widgets Ltd. 2003, 2009.\n\n";
	
	V getInstance(K key);
	
	void clear();
	
}
