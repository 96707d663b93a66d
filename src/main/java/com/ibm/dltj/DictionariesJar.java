package com.ibm.dltj;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

/**
 * Class to work with dictionaries etc. from a JAR file.
 */
public class DictionariesJar {
    /**
     * Static method to return the copyright notice.
     * 
     * @return
     *            The string text.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
	
	

	private final File _file;
	private final JarFile _jarFile;
    /**
     * Both maps ignore case in their keys, so manifest types and names that differ only in case
     * share one entry and the later one wins.
     */
    private final Map _generic = new TreeMap(NoCaseStringComparator.COMPARATOR);
    private final Map _dictionaries = new TreeMap(NoCaseStringComparator.COMPARATOR);
    private final Map _dictionaryCache;
    private final int _dictionaryCacheType;
    private final int _loadFlags;
	
    private static final boolean DEFAULT_VERIFY = false;
    private static final int DEFAULT_LOADFLAGS = 0;

    /**
     * No caching of created dictionaries.
     * 
     * @see #DictionariesJar(File, boolean, int)
     */
    public static final int CACHE_NONE = 0;
    
    /**
     * Dictionaries are cached and await garbage collection for removal from cache, using
     * <code>WeakReference</code> objects.
     * 
     * @see #DictionariesJar(File, boolean, int)
     */
    public static final int CACHE_WEAK = 1;

    /**
     * Dictionaries are cached and remain available for future use until memory is low,
     * using <code>SoftReference</code> objects.
     * 
     * @see #DictionariesJar(File, boolean, int)
     */
    public static final int CACHE_SOFT = 2;

    /**
     * Dictionaries are cached and remain available for future use until the dictionary
     * cache goes out of scope, using hard objects.
     * 
     * @see #DictionariesJar(File, boolean, int)
     */
    public static final int CACHE_HARD = 3;

    /**
     * Prefix to be used for property entries in the manifest file for the JAR file.
     */
    public static final String LANGUAGEWARE_PREFIX = "LanguageWare-";
    
    private static final String LANGUAGEWARE_PREFIX_LOWER =
        LANGUAGEWARE_PREFIX.toLowerCase();

    /**
     * Prefix to be used for property entries in the manifest file for dictionary entries.
     * 
     * <p>The property entries are of the form {@value #LANGUAGEWARE_DICTIONARY_PREFIX} followed by
     * the dictionary type, with a comma separated list of dictionaries as value.</p>
     */
    public static final String LANGUAGEWARE_DICTIONARY_PREFIX = "LanguageWare-Dictionary-";
    
    private static final String LANGUAGEWARE_DICTIONARY_PREFIX_LOWER =
        LANGUAGEWARE_DICTIONARY_PREFIX.toLowerCase();
    
    /**
     * The standard dictionary type.
     */
    public static final String STANDARD = "Std";
    
    private static final String PROPERTIES_TYPE = "properties";

    /**
     * Create a dictionary collection with default verification and caching behavior.
     * 
     * @see #DictionariesJar(File, boolean, int)
     */
	public DictionariesJar(File file) throws IOException, DLTException {
		this(file, DEFAULT_VERIFY, CACHE_NONE, DEFAULT_LOADFLAGS);
	}

    /**
     * Create a dictionary collection with default loadFlags
     * 
     * @see #DictionariesJar(File, boolean, int)
     */
	public DictionariesJar(File file, boolean verify, int dictionaryCache) throws IOException, DLTException {
		this(file, verify, dictionaryCache, DEFAULT_LOADFLAGS);
	}
	
	
	
    /**
     * Create a dictionary collection, determining caching behavior during construction.
     * 
     * @param file
     *            The JAR file to extract dictionaries from.
     * @param verify
     *            <code>true</code> to verify the signature of the JAR file.
     * @param dictionaryCache
     *            One of the <code>CACHE_*</code> values.
     * @see #CACHE_NONE
     * @see #CACHE_WEAK
     * @see #CACHE_SOFT
     * @see #CACHE_HARD
     */
	public DictionariesJar(File file, boolean verify, int dictionaryCache, int loadFlags) throws IOException, DLTException {
		_file = file;
		_loadFlags = loadFlags;
		_jarFile = new JarFile(_file, verify, ZipFile.OPEN_READ);
		
        Manifest manifest = _jarFile.getManifest();
        if (manifest == null) {
            // Releases the JAR file before failing, since the object is never handed to the caller
            // and close could not be called later.
            close();
            throw new DLTException(Messages.format("error.nomanifest",
                file.getPath()));
        }
        
        readManifest(manifest);
        
        _dictionaryCacheType = dictionaryCache;
        // The range check runs after the manifest is read and does not close the JAR, so a bad
        // cache type leaves the file open.
        if (_dictionaryCacheType < CACHE_NONE || _dictionaryCacheType > CACHE_HARD) {
            throw new DLTException(Messages.getString("error.badcachetype"));
        }
        _dictionaryCache =
            _dictionaryCacheType == CACHE_NONE ? null : new TreeMap();
	}

    private void readManifest(Manifest manifest) {
        Attributes attr = manifest.getMainAttributes();
        for (Iterator i = attr.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            String attrName = ((Attributes.Name)entry.getKey()).toString();
            String attrNameLower = attrName.toLowerCase();
            // Every attribute with the general prefix is stored as a generic entry, so dictionary
            // attributes appear in both _generic, under type "Dictionary", and _dictionaries.
            if (attrNameLower.startsWith(LANGUAGEWARE_PREFIX_LOWER)) {
                readGenericAttr(attrName, (String)entry.getValue());
                if (attrNameLower.startsWith(LANGUAGEWARE_DICTIONARY_PREFIX_LOWER)) {
                    // The suffix after the dictionary prefix becomes the dictionary type, with its
                    // case kept as written; for "LanguageWare-Dictionary-Std: a.dic, b.dic" the
                    // type is "Std" and the names are {"a.dic", "b.dic"}.
                    readAttrNames(new String(attrName.substring(LANGUAGEWARE_DICTIONARY_PREFIX_LOWER.length())), (String)entry.getValue(), _dictionaries);
                }
            }
        }
    }

    private void readGenericAttr(String name, String value) {
        // Splitting at most into three parts keeps later dashes in the entry name, so
        // "LanguageWare-properties-my-table" gives type "properties" and entry "my-table"; a name
        // with fewer than two dashes is ignored.
        String[] parts = name.split("-", 3);
        if (parts == null || parts.length != 3) {
            return;
        }
        String type = parts[1];
        Map map = (Map)_generic.get(type);
        if (map == null) {
            map = new TreeMap(NoCaseStringComparator.COMPARATOR);
            _generic.put(type, map);
        }
        readAttrNames(parts[2], value, map);
    }
    
    private static void readAttrNames(String type, String dictNames, Map map) {
        if (dictNames == null || dictNames.length() == 0) {
            return;
        }
        
        // Blank names from doubled or trailing commas are dropped, so the stored array can be
        // empty even when the value is not.
        String[] names = dictNames.split(",");
        if (names == null || names.length == 0) {
            return;
        }
        
        ArrayList list = new ArrayList(names.length);
        for (int i = 0; i < names.length; ++i) {
            String name = names[i].trim();
            if (name.length() > 0) {
                list.add(name);
            }
        }
        
        String[] dictArray = new String[list.size()];
        list.toArray(dictArray);
        map.put(type, dictArray);
    }

    /**
     * Close the dictionary collection, releasing our hold on the JAR file.
     * 
     * @throws IOException
     */
	public void close() throws IOException {
		_jarFile.close();
	}

	/**
	 * Flush the dictionary cache.
	 */
	public void clearCache() {
		if (_dictionaryCache != null)
			_dictionaryCache.clear();
	}
    
    /**
     * Return the generic types that are known to exist in this JAR file.
     * 
     * @return An array of generic type names, or an empty array.
     * @see #DictionariesJar(File, boolean, int)
     */
    public String[] getGenericTypes() {
        Set types = _generic.keySet();
        String[] typesArray = new String[types.size()];
        return (String[])types.toArray(typesArray);
    }

    /**
     * Return the entry names known for the given generic type, or null if the type is unknown.
     * 
     * @param type
     *            The name of a known generic type.
     */
    public String[] getGenericTypeEntryNames(String type) {
        Map map = (Map)_generic.get(type);
        if (map == null) {
            return null;
        }
        Set entries = map.keySet();
        String[] entriesArray = new String[entries.size()];
        return (String[])entries.toArray(entriesArray);
    }

    /**
     * Return the {@link InputStream} objects related to the named entry for the given type,
     * or null if there are none. These streams will have already been opened for reading. Care
     * should be exercised to ensure all streams are correctly closed.
     */
    public InputStream[] getGenericTypeEntryInputStreams(String type, String entryName) throws DLTException, IOException {
        Map map = (Map)_generic.get(type);
        if (map == null) {
            return null;
        }
        // Every listed entry must exist; a missing one raises DLTException, and streams already
        // opened in this loop are not closed.
        String[] entries = (String[])map.get(entryName);
        if (entries == null || entries.length == 0) {
            return null;
        }
        InputStream[] istreams = new InputStream[entries.length];
        for (int i = 0; i < entries.length; ++i) {
            String entry = entries[i];
            JarEntry jarEntry = _jarFile.getJarEntry(entry);
            if (jarEntry == null) {
                throw new DLTException(Messages.format("error.nojarentry", new Object[]{entry, _jarFile.getName()}));
            }
            istreams[i] = _jarFile.getInputStream(jarEntry);
        }
        return istreams;
    }

    /**
     * Return a named properties entry from the JAR file, or null if no such entry exists. If
     * multiple properties objects of that name exist, the combined contents of the objects are
     * returned.
     * 
     * @throws DLTException
     *             If the named properties name exists, but one or more of the streams could not
     *             be found in the JAR file.
     */
    public Properties getProperties(String tableName) throws IOException, DLTException {
        InputStream[] istreams = getGenericTypeEntryInputStreams(PROPERTIES_TYPE, tableName);
        if (istreams == null) {
            return null;
        }
        Properties props = new Properties();
        for (int i = 0; i < istreams.length; ++i) {
            InputStream istream = istreams[i];
            // Streams are loaded in manifest order, so a key repeated in a later file overrides
            // the earlier value.
            props.load(istream);
            istream.close();
        }
        return props;
    }

    /**
     * Return the Properties entry names contained in this JAR file.
     */
    public String[] getPropertiesTypes() {
        return getGenericTypeEntryNames(PROPERTIES_TYPE);
    }

    /**
     * Return the dictionary types that are known to exist in this JAR file.
     * 
     * @return An array of dictionary type names, or an empty array.
     * @see #DictionariesJar(File, boolean, int)
     */
    public String[] getDictionaryTypes() {
        Set types = _dictionaries.keySet();
        String[] typesArray = new String[types.size()];
        return (String[])types.toArray(typesArray);
    }

    /**
     * Return the dictionary names for the given dictionary type that are known to exist in this
     * JAR file.
     * 
     * @param type
     *            The dictionary type of interest.
     * @return An array of dictionary names, or null.
     * @see #DictionariesJar(File, boolean, int)
     */
    public String[] getDictionaryNames(String type) {
        return (String[])_dictionaries.get(type);
    }

    /**
     * Return the dictionary objects for the given dictionary type.
     * 
     * @param type
     *            The dictionary type of interest.
     * @return An array of dictionary objects, or null.
     * @throws DLTException
     *             If there was an error retrieving dictionary metadata from the JAR file.
     * @throws IOException
     *             If there was an error retrieving dictionary data from the JAR file.
     * @see #DictionariesJar(File, boolean, int)
     */
    public Dictionary[] getDictionaries(String type) throws DLTException, IOException {
        return getDictionaries((String[])_dictionaries.get(type));
    }

    private Dictionary[] getDictionaries(String[] names) throws DLTException, IOException {
        if (names == null) {
            return null;
        }
        Dictionary[] dictionaries = new Dictionary[names.length];
        getDictionaries(names, dictionaries);
        return dictionaries;
    }

    private void getDictionaries(String[] names, Dictionary[] dictionaries) throws DLTException, IOException {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; ++i) {
            dictionaries[i] = getDictionary(names[i]);
        }
    }

    /**
     * Get a dictionary object from this JAR by dictionary file entry name (not dictionary
     * name).
     * 
     * @param dictionaryName
     *            The name of a dictionary entry in this JAR. This value is not the name of a
     *            dictionary type (e.g. Std).
     * @return A dictionary object.
     * @throws DLTException
     *             If the named dictionary is not in the JAR file.
     * @throws IOException
     *             If there was a problem reading the JAR file.
     * @see #DictionariesJar(File, boolean, int)
     */
    public Dictionary getDictionary(String dictionaryName) throws IOException, DLTException  {
        Dictionary dictionary = getDictionaryFromCache(dictionaryName);
        if (dictionary != null) {
            return dictionary;
        }
        
        JarEntry jarEntry = _jarFile.getJarEntry(dictionaryName);
        // Determine whether the named dictionary exists in the JAR file.
        if (jarEntry == null) {
            throw new DLTException(Messages.format("error.nojarentry", new Object[]{dictionaryName, _jarFile.getName()}));
        }

        InputStream istream = null;
        try {
            istream = _jarFile.getInputStream(jarEntry);
            dictionary = new Dictionary();
            ClassLoader cl = null;
            // Flag bit 0x10 makes the dictionary load with a class loader over this JAR file,
            // whose parent is this class's loader.
            if ((_loadFlags & 0x10) != 0) {
                cl = getJarClassLoader();
            }
            dictionary.load(istream, _loadFlags, cl);
        }
        finally {
            if (istream != null) {
                istream.close();
            }
        }
        
        if (_dictionaryCache != null) {
            // The cache is keyed by JAR entry name, not by dictionary type, and its TreeMap uses
            // case-sensitive ordering, unlike the manifest maps.
            _dictionaryCache.put(dictionaryName, getValueToCache(dictionary));
        }
        
        return dictionary;
    }

    private ClassLoader getJarClassLoader() throws MalformedURLException {
        return new URLClassLoader(new URL[] {_file.toURL()},
                this.getClass().getClassLoader());
    }

    private Dictionary getDictionaryFromCache(String dictionaryName) {
        // Attempt to lookup dictionary in cache.
        if (_dictionaryCache == null) {
            return null;
        }
        
        Object value = _dictionaryCache.get(dictionaryName);
        if (value == null) {
            return null;
        }
        if (_dictionaryCacheType == CACHE_HARD) {
            return (Dictionary)value; 
        }
        value = ((Reference)value).get();
        if (value == null) {
            _dictionaryCache.remove(dictionaryName);
            return null;
        }
        return (Dictionary)value; 
    }

    private Object getValueToCache(Dictionary dictionary) {
        switch (_dictionaryCacheType) {
        case CACHE_NONE:
            return null;
        case CACHE_WEAK:
            return new WeakReference(dictionary); 
        case CACHE_SOFT:
            return new SoftReference(dictionary); 
        case CACHE_HARD:
            return dictionary;
        default:
            return null; // Unexpected.
        }
    }
    
    /**
     * Compares String keys only, ignoring case; any other key type fails with a
     * ClassCastException.
     */
    private static class NoCaseStringComparator implements Comparator {
        static final Comparator COMPARATOR = new NoCaseStringComparator();
        
        NoCaseStringComparator() {
        }
        
        public int compare(Object o1, Object o2) {
            return ((String)o1).compareToIgnoreCase((String)o2);
        }
    }
}
