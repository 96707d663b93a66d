/*
 * Looks up message texts in a resource bundle loaded once when the class initializes. A missing
 * key comes back wrapped in exclamation marks instead of failing, and the varargs form fills
 * placeholders with MessageFormat.
 */
package com.ibm.dltj.tagger.feature;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
    
	private static final String BUNDLE_NAME = "com.ibm.dltj.tagger.feature.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    static String getCopyright() {
        return "\n" +
        "\n" +
        "(C) Copyright Acme Software 2003, 2009.\n" +
        "\n";
    }

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, key error.tag.illegal gives !error.tag.illegal!.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object... parameter) {
		//
		// Answer
		//
		return MessageFormat.format(getString(key), parameter);
	}
}
