package com.ibm.dltj.util.factory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakRefCachedObjectFactory
	<K, V> implements ObjectFactory<K, V>
{
	/**
	 * Keys are held weakly and values only through weak references, so entries vanish once nothing
	 * else holds them.
	 */
	protected final Map<K, WeakReference<V>> cache = 
		new WeakHashMap<K, WeakReference<V>>();

	static String getCopyright()
	{
		return "\n\n(C) Copyright Acme Widgets Ltd. 2003, 2009.\n\n";
	}

	public void clear()
	{
		cache.clear();
	}

	/**
	 * Returns the cached instance for the key, recreating it if it is absent
	 * or has been garbage collected.
	 */
	public V getInstance(K key)
	{
		V obj = null;
		WeakReference<V> ref = cache.get(key);
		// Assigning obj inside the test keeps a strong reference, so the value cannot be collected
		// between the check and the return.
		if ((ref == null) || ((obj = ref.get()) == null))
		{
			obj = create(key);
			cache.put(key, new WeakReference<V>(obj));
		}
		return obj;
	}
	
	protected abstract V create(K key);
	
}
