package com.ibm.dltj.tagger.impl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	private static final String BUNDLE_NAME = "com.ibm.dltj.tagger.impl.messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once when the class initializes; a missing bundle fails class loading,
	 * not individual lookups.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Constructor.
	 */
	private Messages() {
	}

	/**
	 * Get the message from a message bundle by a given key.
	 * 
	 * @param key the key of the message.
	 * @return the message, if no such message is defined, the param: key will be wrapped by "!" and return to
	 *         indicate an missed message.
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks instead of throwing, so
			// callers always get a printable string.
			return '!' + key + '!';
		}
	}

	/**
	 * Get the message from a message bundle by a given key.
	 * 
	 * @param key the key of the message
	 * @param arguments the arguments of message.
	 * @return the message, if no such message is defined, the param: key will be wrapped by "!" and return to
	 *         indicate an missed message.
	 */
	public static String getString(final String key, final Object... arguments) {
		// The looked-up pattern goes through MessageFormat, so a missing key still formats as
		// "!key!" and single quotes in a pattern are treated as quoting.
		return MessageFormat.format(getString(key), arguments);
	}

}
