package com.ibm.dltj.tagger.interpreter;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provide a simple wrapper Facade for the localization used by messages.
 */
class Messages {
    /** The standard resources name. */
    private static final String BUNDLE_NAME = "com.ibm.dltj.tagger.interpreter.messages"; //$NON-NLS-1$
    
    /** The resources. */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    

    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    /**
     * private constructor.
    */
    private Messages() {}
    
    /**
     * Get a localized message from the resource bundle.
     * 
     * @param key of the message
     * @return the localized message
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields "!key!" instead of an exception, so bad keys show up visibly in
            // output.
            return '!' + key + '!';
        }
    }
    
    /**
     * Get a localized message from the resource bundle.
     * <p>
     * The arguments are expanded into the string.
     * 
     * @param key of the message
     * @param args to insert into the message strings.
     * @return the localized message
     */
    public static String getString (String key, Object... args) {
        // A missing key gives "!key!" with no placeholders, so the arguments are then dropped
        // silently.
        return MessageFormat.format(getString(key), args);
    }
}
