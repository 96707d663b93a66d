/*
 * Builds a TagHandler by reflection from class names. The element class is loaded with this
 * class's loader. With no comparator name the result is a DefaultTagHandler over that class;
 * otherwise the named handler class is built through its public constructor taking a Class,
 * passing the element class. Failures in loading or constructing come out as
 * UnsupportedOperationException wrapping the cause.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class DLTTagHandlerFactory {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	protected DLTTagHandlerFactory() {}

	@SuppressWarnings("unchecked")
	public static <T> TagHandler<T> createHandler(String element)
			throws IllegalArgumentException {
		// A null or unloadable element name surfaces here as UnsupportedOperationException from
		// the two-argument form.
		return (TagHandler<T>) createHandler(element, null);
	}
	@SuppressWarnings("unchecked")
	public static <T> TagHandler<T> createHandler(String element, String comparator)
	throws UnsupportedOperationException {
		ClassLoader loader = DLTTagHandlerFactory.class.getClassLoader();

		final Class<?> elementClass;
		Class<?> hierarchyClass = null;
		if (element == null) {
			throw new UnsupportedOperationException(Messages.getString("error.factory.unsupported", element)); //$NON-NLS-1$
		}

		try {
			elementClass = loader.loadClass(element);
		} catch (ClassNotFoundException e) {
			throw new UnsupportedOperationException(e);
		}

		if (comparator == null ) {
			return new DefaultTagHandler(elementClass);
		}

		try {
			hierarchyClass = loader.loadClass(comparator);
		} catch (ClassNotFoundException e) {
			throw new UnsupportedOperationException(e);
		}
		Constructor constructor;
		try {
			// The handler class needs a public constructor with a single Class parameter, as
			// RawTagHandler has.
			constructor = hierarchyClass.getConstructor(Class.class);
		} catch (SecurityException e) {
			throw new UnsupportedOperationException(e);
		} catch (NoSuchMethodException e) {
			throw new UnsupportedOperationException(e);
		}
		try {
			Object x = constructor.newInstance(elementClass);
			// Only the type argument is unchecked; an object that is not a TagHandler throws
			// ClassCastException here, outside the wrapped failures.
			return (TagHandler<T>) x;
		} catch (IllegalArgumentException e) {
			throw new UnsupportedOperationException(e);
		} catch (InstantiationException e) {
			throw new UnsupportedOperationException(e);
		} catch (IllegalAccessException e) {
			throw new UnsupportedOperationException(e);
		} catch (InvocationTargetException e) {
			throw new UnsupportedOperationException(e);
		}
	}

}
