package com.ibm.dltj.data;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * This is the data component for Dictionary-Based "breakiterator"
 * resources.  It supports "constructing a break iterator".  This
 * involves two steps: select the rules by locale or by file
 * specification, and then instantiate a Dictionary.
 */
public class BreakIteratorManager {

    /**
     * This field is never read by the static methods here; the construction method travels as a
     * parameter instead.
     */
    private int _constrMethod = BY_LOCALE; // value: BY_FILE or BY_LOCALE

    // This Map contains named resources
    private static final Map<String, Dictionary> s_breakIterators = new TreeMap<String, Dictionary>();

    // the constants indicate what key "type" is being passed to
    // one of the returns-a-dltbresource methods.
    public static final int BY_LOCALE = 0;
    public static final int BY_FILE = 1;

    /**
     * The name prefix used with Java resources holding break
     * iterator dictionaries.
     */
    private static final String RESOURCE_PREFIX = "dltb_";
    /**
     * The extension used with Java resources holding break
     * iterator dictionaries.
     */
    private static final String EXT_BRK = ".dic";
    /**
     * Resource name to use, when a more specific name is not
     * successfully located.
     */
    private static final String DEFAULT = "default";
    /**
     * This is the jar manifest attribute that names the jar entry
     * holding the rules.
     */
    public static final String MANIFEST_RULES = "Rules";
    /**
     * This is the jar manifest attribute for the tags.
     */
    public static final String MANIFEST_TAGS = "Tags";
    /**
     * The extension used to detect a jar file.
     */
    public static final String EXT_RULES_JAR = ".jar";

    /**
     * Package-private so ConstraintCodeMapFactory can return the same text.
     */
    static  String getCopyright() { return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n"; }

    /**
     * Get an already existing BreakIterator, or create a new one from
     * the characteristics of the locale.  We use the same approach as
     * the Java BreakIterator.getInstance... methods here.  That is,
     * the default values for the locale-based break iterator are
     * expected to be within the library.  These default values are
     * retrieved using the "default" locale value.
     * @param locName The locale name to be used.  The method maps
     * this to a "resource name" by prepending the token "dltb_".
     * If no resource can be found with this name, it tries the
     * language part of the name and then the "default" resource.
     *
     * @return a reference to the BreakIterator that will be used for
     * this locale.
     *
     * @exception DLTException We could not find a BreakIterator for
     * this locale, and we were unable to fall back to the default.
     */
    public static Dictionary constructBreakIterator(String locName)
        throws DLTException
    {
        return constructBreakIterator(locName, BY_LOCALE);
    }

    /**
     * Get an already existing BreakIterator, or create a new one from
     * the characteristics of the locale.  We use the same approach as
     * the Java BreakIterator.getInstance... methods here.  That is,
     * the default values for the locale-based break iterator are
     * expected to be within the library.  These default values are
     * retrieved using the "default" locale value.
     *
     * @param locName Either a locale name or a filename
     * @param constrMethod Indicates whether locName is supposed to be
     * a locale name or a filename.
     *
     * @exception DLTException We could not find a BreakIterator for
     * this locale, and we were unable to fall back to the default.
     * @see #BY_FILE
     * @see #BY_LOCALE
     */
    public static Dictionary constructBreakIterator
        (String locName, int constrMethod)
        throws DLTException
    {
        // A null or empty name always means the bundled default resource, even when a file was
        // asked for.
        if (locName == null || locName.length() == 0) {
            locName = DEFAULT;
            constrMethod = BY_LOCALE;
        }

        Dictionary bi = null;

        try {
            // One lock covers the lookup, the load and the cache writes, so two threads never load
            // the same name twice; it also makes every load run one at a time.
            synchronized (s_breakIterators) {
                /* If we are invoked specifying a particular break
                 * iterator file, then search for that file only.  We
                 * don't need to do any of the locale shenanigans.
                 */
                if (constrMethod == BY_FILE) {
                    // A file name is tried exactly once, with no fallback to a language or the
                    // default.
                    bi = construct(locName, constrMethod);
                    if (bi != null) {
                        return bi;
                    }
                } else {
                    /* 1) Search the map
                     */
                    bi = construct(locName, constrMethod);
                    if (bi != null) {
                        return bi;
                    }
                    /* 2) Search using just the language portion locale string
                     */
                    if (locName.length() > 2) {
                        // For a name like "en_US" this tries "en", which construct caches under
                        // "en"; the full name is then also mapped to the same dictionary.
                        bi = construct(locName.substring(0,2), constrMethod);
                        if (bi != null) {
                            s_breakIterators.put(locName, bi);
                            return bi;
                        }
                    }
                    /* 3) Search with the default string (no locale)
                     */
                    bi = construct(DEFAULT, constrMethod);
                    if (bi != null) {
                        s_breakIterators.put(locName, bi);
                        return bi;
                    }
                }

                /* 4) Raise an exception, if we were unsuccessful
                 */
                throw new DLTException
                    ( Messages.
                      format("cannot.loadresource",
                             locName + ((constrMethod==BY_FILE)
                                        ? ": *file*" : ": *locale*" ) ));
            }
        } catch (IOException ioe) {
            // I/O failures from any of the steps end up here; not finding a resource at all is
            // reported by the DLTException above instead.
            throw new DLTException
                ( Messages.getString("exception.read") +
                  ((constrMethod==BY_FILE)
                   ? ": *file*" : ": *locale*" ) + ": "
                  + ioe.getMessage() );
        }
    }

    /**
     * just check the Map, if not there, attempt to load
     * @param locName - the name
     */
    private static Dictionary construct(String locName, int constrMethod)
        throws IOException, DLTException
    {
        /* 1) If we already have a BreakIterator with this locale name,
         * just return it.
         */
        Dictionary bi = s_breakIterators.get(locName);
        // Files and locales share one cache, so a file path that matches a locale name returns the
        // cached locale dictionary, and the reverse.
        if (bi != null) {
            return bi;
        }
        if (constrMethod == BY_FILE) {
            bi = getInstanceFromFile(locName);
        }
        else { // by locale
            bi = getInstanceFromResource(locName);
        }
        // A failed load is not cached, so a missing name is searched again on every call.
        if (bi != null) {
            s_breakIterators.put(locName, bi);
            return bi;
        }
        return null;
    }

    /**
     * attempt to open the file and create a dictionary from that
     * if that works.  Otherwise, return null.
     */
    private static Dictionary getInstanceFromFile(String file)
        throws IOException, DLTException
    {
        /* 3) If the input is a file of type jar, look in the ManiFest
         * and attempt to get the rules from there
         */
        if (file.endsWith(EXT_RULES_JAR)) {
            // Only the ".jar" suffix is checked, and it is case sensitive, so "X.JAR" is read as a
            // plain dictionary file.
            return getInstanceFromJar(file);
        }
        /* 4) Just try to create a Dictionary from the input file.
         * If we return a dictonary, then we are good.  There is no
         * second chance here.
         */
        try {
            return new Dictionary(new File(file));
        }
        catch (DLTException e) {
            // A file that does not parse gives null, which leads the caller to its "cannot load"
            // error; IOException still propagates.
            return null;
        }
    }

    /**
     * attempt to get the rules for a particular language break
     * iterator from a jar file.
     */
    private static Dictionary getInstanceFromJar(String file)
        throws IOException, DLTException
    {
        JarFile j = null;

        try {
            j = new JarFile(file);
            java.util.jar.Manifest man = j.getManifest();
            if (man == null) {
                // A jar without a manifest or without a Rules attribute counts as not found, but a
                // Rules entry that is named and absent throws.
                return null;
            }
            java.util.jar.Attributes atts = man.getMainAttributes();
            if (atts == null) {
                return null;
            }
            String rulesName = atts.getValue(MANIFEST_RULES);
            if (rulesName == null) {
                return null;
            }
            ZipEntry e = j.getEntry(rulesName);
            if (e == null) {
                throw new DLTException
                    (Messages.format
                     ("error.nojarentry", new Object[] {rulesName, file}));
            }
            InputStream i = j.getInputStream(e);
            // The dictionary must read the whole stream here, because closing the jar in the
            // finally block closes this stream.
            return new Dictionary(i, 0);
        }
        finally {
            try {
                // Errors while closing are dropped so they cannot replace the result or the
                // exception from the try block.
                if (j != null) { j.close(); }
            } catch (IOException ccex) {}
        }
    }

    /**
     * can only be called with a valid name. constructs the the
     * resource name and loads it
     */
    private static Dictionary getInstanceFromResource(String locName)
        throws IOException, DLTException
    {
        /* 2) Try to find "dltb_<locName>.dic".
         */
        String resName = RESOURCE_PREFIX + locName.toLowerCase() + EXT_BRK;
        // The name has no leading slash, so it resolves relative to this class's package.
        InputStream i =
            BreakIteratorManager.class.getResourceAsStream(resName);
        if (i == null) {
            return null;
        }
        try {
            // The stream is closed even when the Dictionary constructor throws.
            return new Dictionary(i, 0);
        } finally {
            i.close();
        }
    }

}
