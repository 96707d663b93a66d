package com.ibm.dltj.data;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.icu.text.Transliterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This is the data component for ICU Transliterators. It takes
 * its transliterations from a simple key-data text file.
 * The simple key-data format is loaded into a Properties object.
 * 
 * The sequence of data properties for calculating a resource name
 * associated with a particular Transliterator key is:
 * 
 *   locale-full (the locale name passed in)
 *   locale-short (its first two characters)
 *   "default" (a fixed string)
 *
 */
public class ICUTransliteratorFactory {
    /**
     * Maps a requested locale to the registered Transliterator ID, or to NULL_RULE_ID when no
     * rules were found.
     */
    private final Map transliteratorIDs = new HashMap();
    private final Properties properties = new Properties();

    /**
     * This is the name of the transliteration property resource,
     * looked up relative to the package of this class.
     */
    private static final String RESOURCE_NAME = "transliterator.properties";
    /**
     * Prefix of the IDs under which created Transliterators are
     * registered.
     */
    private static final String ID_PREFIX = "dltj_any-";
    /**
     * Because the act of looking for a Transliterator rule list
     * is relatively expensive, this is returned as a dummy when
     * the checking fails.
     */
    private static final String NULL_RULE_ID = "_NONE_";

    public static String getCopyright() { return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n"; }

    /**
     * Constructor. Uses the default rules resource.
     * @exception DLTException The rules could not be read.
     */
    public ICUTransliteratorFactory()
        throws DLTException
    {
        try {
            // A missing resource gives a null stream, which getRulesFromPropertyFile skips,
            // leaving a factory with no rules.
            InputStream iStream = getClass().getResourceAsStream
                (RESOURCE_NAME);
            getRulesFromPropertyFile(iStream);
        } catch (IOException ioe) {
            throw new DLTException
                ( Messages.format("exception.io", RESOURCE_NAME) );
        }
    }

    /**
     * Constructor. If a non-null Transliterator resource is
     * desired, then the file containing those data must first be
     * identified here.
     *
     * @param rulesFile The name of the file that
     * contains the Transliterator data to be used with this
     * instance of the class. It must have the syntax of a Java
     * property file.
     * @exception DLTException The file name was null or the file
     * could not be read.
     */
    public ICUTransliteratorFactory(String rulesFile)
        throws DLTException
    {
        if (rulesFile == null) {
            throw new DLTException
                ( Messages.getString("null.parameter") );
        }
        try {
            // A file that does not exist is skipped without error, so getTransliterator then
            // returns null for every locale.
            getRulesFromPropertyFile(rulesFile);
        } catch (IOException ioe) {
            throw new DLTException
                ( Messages.format("exception.io", rulesFile) );
        }
    }

    /**
     * Return an already existing Transliterator, or create a
     * new one from the rules for the locale.
     * 
     * @param locale The locale name to be used. A null or empty
     * name is treated as "default".
     *
     * @return a reference to the Transliterator that will be used
     * for this locale, or null if there are no rules for it.
     */
    public synchronized Transliterator getTransliterator(String locale) {
        if (locale == null || locale.length() == 0) {
            locale = "default";
        }
        // If we've been here before, look up the ID name.
        String id = (String)transliteratorIDs.get(locale);
        if (id != null) {
            if (id.equals(NULL_RULE_ID)) {
                // We know there aren't any transliterator rules
                return null;
            }
            // Let the Transliterator class manage the repeated instantiation.
            return Transliterator.getInstance( id, Transliterator.FORWARD);
        }

        // Otherwise build one from the loaded rules
        return getRuleBasedTransliterator(locale);
    }

    private void getRulesFromPropertyFile(InputStream resStream)
        throws IOException
    {
        if (resStream == null) {
            return;
        }

        try {
            properties.load(resStream);
            // The finally block closes the stream a second time; the first close matters only on
            // success.
            resStream.close();
        } finally {
            resStream.close();
        }
    }

    /**
     * Loads the rules from a properties file, if that file exists.
     * @param filename the name of the properties file to be loaded.
     */
    private void getRulesFromPropertyFile(String filename) throws IOException {
        File f = new File(filename);
        if (f.exists()) {
            getRulesFromPropertyFile(new FileInputStream(f));
        }
    }

    /**
     * This method is invoked whenever the data structure doesn't
     * already know about this locale. If none of the three rule
     * lookups succeeds, a dummy ID is recorded for the locale so
     * that subsequent calls don't go through the same exercise
     * (and fail).
     *
     * A side-effect of this method is that if rules are found, the
     * created Transliterator is registered and its ID is recorded
     * under the requested locale name.
     *
     * @param locName The locale name to look for.
     *
     * @return The appropriate transliterator or null if a
     * transliterator cannot be created.
     */
    private Transliterator getRuleBasedTransliterator(String locName) {
        // With no rules loaded, nothing is recorded for the locale, so the check simply repeats on
        // each call.
        if (properties.isEmpty()) {
            return null;
        }

        // Code to search down the locale / resource chain. It's
        // only possible to do this if the resources associated with
        // a Transliterator are known.
        String rules;

        // first try the rules using full locale name
        rules = properties.getProperty(locName);
        if (rules != null && rules.length() != 0) {
            Transliterator traner = Transliterator.createFromRules
                (ID_PREFIX + locName, rules, Transliterator.FORWARD);
            // make sure that it worked
            if (traner != null) {
                // The ID is recorded before registering; both happen only once createFromRules has
                // succeeded.
                transliteratorIDs.put(locName, ID_PREFIX + locName);
                // set it in the tranlisterator registry
                Transliterator.registerInstance(traner);
                return traner;
            }
        }
        // else, try rules with just language locale
        if (locName.length() > 2) {
            String langName = locName.substring(0,2);
            rules = properties.getProperty(langName);
            if (rules != null && rules.length() != 0) {
                Transliterator traner = Transliterator.createFromRules
                    (ID_PREFIX + langName, rules, Transliterator.FORWARD);
                if (traner != null) {
                    // The full locale points at the language-level ID; the language name itself is
                    // not recorded, so a later call for "en" builds and registers "dltj_any-en"
                    // again.
                    transliteratorIDs.put(locName, ID_PREFIX + langName);
                    // set it in the tranlisterator registry
                    Transliterator.registerInstance(traner);
                    return traner;
                }
            }
        }
        // finally, try the rules with the default locale name
        rules = properties.getProperty("default");
        if (rules != null && rules.length() != 0) {
            Transliterator traner = Transliterator.createFromRules
                (ID_PREFIX + "default", rules, Transliterator.FORWARD);
            if (traner != null) {
                // Every locale that falls back shares the single "dltj_any-default" ID, and each
                // first fallback registers it again.
                transliteratorIDs.put(locName, ID_PREFIX + "default");
                // set it in the tranlisterator registry
                Transliterator.registerInstance(traner);
                return traner;
            }
        }
        // set a dummy value under the requested locale name so that
        // we know what to return next time a null value is seen.
        transliteratorIDs.put(locName, NULL_RULE_ID);
        return null;
    }
}
