package com.ibm.dltj;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to access messages.properties in a more convenient way. Instead of using the ResourceBundle class, it
 * is now possible to just access those values directly by using static methods.
 * 
 */
public abstract class Messages {
    private static final String BUNDLE_NAME = "com.ibm.dltj.messages"; //$NON-NLS-1$

    /**
     * Loaded when the class is initialized; if the bundle is missing, that raises an error rather
     * than falling back to keys.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * trivial method to display the copyright statement
     * 
     * @return copyright text statement
     */
    static String getCopyright() {
	return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * get a {@link String} value for the key from the message resource bundle.
     * <p>
     * In case the key is not in the File the key values surrounded by exclamation marks is returned.
     * 
     * @param key
     *            the key about which we want to receive information
     * @return a {@link String} containing the key's {@link String} value, or a {@link String} like '&#33;&lt;key&gt;&#33;'
     */
    public static String getString(String key) {
	try {
	    return RESOURCE_BUNDLE.getString(key);
	} catch (MissingResourceException e) {
	    // A key that is not in the bundle shows up in the output as, for example, !lock.read!, so
	    // nothing throws.
	    return '!' + key + '!';
	}
    }

    /**
     * Format the {@link Object} methodParam into the message with name, that is the {@link String} received by
     * getString(name).
     * 
     * @param name
     *            key for a name to be used in the message
     * @param methodParam
     *            object which should be inserted in the message
     * @return a {@link String} representing the created message
     */
    public static String format(String name, Object methodParam) {
	// Missing keys still pass through MessageFormat, so a key containing braces or quotes may be
	// changed or rejected.
	return MessageFormat.format(getString(name), methodParam);
    }

    /**
     * Format the number, intValue into the message with name, that is the String received by getString().
     * 
     * @param name
     *            key for a name to be used in the message
     * @param intValue
     *            number which should be inserted in the message
     * @return a {@link String} representing the created message
     */
    public static String format(String name, int intValue) {
	// The integer is formatted by MessageFormat in the default locale, so it may get grouping
	// separators, for example 1,234.
	return MessageFormat.format(getString(name), new Integer(intValue));
    }

    /**
     * Format the numbers, intVal1 and intVal2 into the message with name, that is the String received by getString().
     * 
     * @param name
     *            key for a name to be used in the message
     * @param intVal1
     *            a number which should be inserted in the message
     * @param intVal2
     *            another number which should be inserted in the message
     * @return formated message
     */
    public static String format(String name, int intVal1, int intVal2) {
	return MessageFormat.format(getString(name), new Integer(intVal1), new Integer(intVal2));
    }

    /**
     * get a formatted message replacing the {@link MessageFormat} control sequences "{0}" ... "{9}" with the given
     * objects in the same order.
     * 
     * @param name
     *            key for a name to be used in the message
     * @param methodParams
     *            objects which should be inserted in the message in the same order
     * @return the formatted String
     */
    public static String format(String name, Object... methodParams) {

	return MessageFormat.format(getString(name), methodParams);
    }
}
