package com.ibm.dltj.util.factory;

import java.util.HashMap;
import java.util.Map;

public abstract class CachedObjectFactory
	<K, V> implements ObjectFactory<K, V>
{
	protected final Map<K, V> cache = new HashMap<K, V>();

	static String getCopyright()
	{
		return "\n\n(C) Copyright Acme Widgets Ltd. 2003, 2009.\n\n";
	}

	public void clear()
	{
		cache.clear();
	}

	/**
	 * Returns the cached instance for the key, creating and caching it if absent.
	 */
	public V getInstance(K key)
	{
		V obj = cache.get(key);
		// A null from create is stored but reads back as absent, so create runs again on every
		// call for that key; the map is not synchronized.
		if (obj == null)
		{
			obj = create(key);
			cache.put(key, obj);
		}
		return obj;
	}
	
	protected abstract V create(K key);
	
}
