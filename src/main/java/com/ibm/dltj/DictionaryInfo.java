package com.ibm.dltj;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** 
 * Holds all information about dictionaries except the flat automaton itself (both minimal and loose). 
 */
public class DictionaryInfo implements Cloneable {
	    
	private  String copyrightStatement = ""; // a nonNULL statement
	private  int numberOfStates = 0; // the total number of states in the FLat Automaton
	private  int headerLength = 0; // the length of the header in bytes
	long version; // the version of the dictionary file format
	private  int last_modified = 0; // a time second (UNIX) marking when the header was last written
	private int numberOfPools = 0; //the word count (loose) or linguistic datacount (minimal) used to refer the "Lng data pool"
	private  int numberOfGlosses = 0; // a total number of links from Head part to pools -- OR the number of words in a loose dictionary
	
	// flags bag and object settings
	private  boolean isEditable = true; //not null 
	public static final boolean VIEWABLE_DEFAULT = false;
	private boolean isViewable = VIEWABLE_DEFAULT; //not null 
	boolean isMinimizable = true; // DLTDICT_BITFLAGS1_CHAINED
	boolean isMinimized = false;
	private boolean isDeterministic = true; // DLTDICT_BITFLAGS1_DTS
	boolean isReversed = false;
	public static final boolean PROPER_CASE_DEFAULT = false;
	private boolean isProperCase = PROPER_CASE_DEFAULT; //default false -- Capitalize the lemma
	public static final boolean LOWER_CASE_DEFAULT = false;
	private boolean isLowerCase = LOWER_CASE_DEFAULT; //default false -- keep the case of the lemma
	private String description;
	private TreeMap/* language String -> List of gloss types (Integer) */ langToTypesMap = new TreeMap();
	private int releaseCompatibility = RELEASE_COMPAT_DEFAULT; // release compatibility flags
	private boolean isCyclic = false;
	private int affectsTokenization = AFFECTS_TOKENIZATION;
	/**
	 * The dictionary should affect tokenization
	 */
	public static final int AFFECTS_TOKENIZATION = 0;
	/**
	 * The dictionary should not affect tokenization
	 */
	public static final int NOT_AFFECT_TOKENIZATION = -1;

	
	private static final int DLT_REL_COMPAT_UNKNOWN = -1;
	/**
	 * Dictionary is backwards compatible with release 5.3 and later
	 */
	public static final int DLT_REL_COMPAT_V53 = 5300;
	/**
	 * Dictionary is backwards compatible with release 6.0 and later
	 */
	public static final int DLT_REL_COMPAT_V60 = 6000;
	/**
	 * Dictionary is backwards compatible with release 6.1 and later
	 */
	public static final int DLT_REL_COMPAT_V61 = 6100;
	/**
	 *  Dictionary is backwards compatible with release 7.0 and later
	 */
	public static final int DLT_REL_COMPAT_V70 = 7000;
	/**
	 * Default release compatibility of dictionaries created by the 
	 * current version. 
	 */
	public static final int RELEASE_COMPAT_DEFAULT = DLT_REL_COMPAT_V70;
	

	// define as a constant the signature dltDictionary
	private static final int DLT_DICTIONARY_SIGNATURE = 0x49424D44; /* "IBMD" */
	
	private static final int DLT_DICTIONARY_HDR_EXT = 0x49424D65; /* "IBMe" */
	private static final byte HDR_EXT_PROPER_CASE = (byte)0x01;
	private static final byte HDR_EXT_LOWER_CASE = (byte)0x02;
	private static final byte HDR_EXT_DESC = (byte)0x03;
    private static final byte HDR_EXT_VIEWABLE = (byte)0x04;
    private static final byte HDR_EXT_REL_COMPAT = (byte)0x05;
    private static final byte HDR_EXT_CYCLIC = (byte)0x06;
    private static final byte HDR_EXT_AFFECTS_TOKENIZATION = (byte)0x07;

	//signature for content we define...
	private static final int CONTENT_TYPE = 0x6673615F;  /* "fsa_" */
	
	private static final String UTF_8 = "UTF-8";
	/**
	 * Latin1 (ISO 8859-1) encoding
	 */
	public static final String LATIN1 = "Latin1";

	
	
	/* copyright notice of the library */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}
	
	/**
	 * The default constructor.
	 */
	public DictionaryInfo() {
		this(0x07010101, true, true, false, true, false, "", PROPER_CASE_DEFAULT, LOWER_CASE_DEFAULT, VIEWABLE_DEFAULT,
            RELEASE_COMPAT_DEFAULT); 
	}
		
	/**
	 * Utilized for other initializations ...
	 * 
	 * @param suggestedVersion
	 * @param _isEditable
	 * @param _isMinimizable
	 * @param _isMinimized
	 * @param _isDeterministic
	 * @param _isReversed
	 * @param _copyrightStatement
	 */
	public DictionaryInfo(
		long suggestedVersion, 
		boolean _isEditable,
		boolean _isMinimizable, 
		boolean _isMinimized, 
		boolean _isDeterministic, 
		boolean _isReversed,
		String _copyrightStatement) {
		this(suggestedVersion, _isEditable, _isMinimizable, _isMinimized, _isDeterministic, 
            _isReversed, _copyrightStatement,
            PROPER_CASE_DEFAULT, LOWER_CASE_DEFAULT, VIEWABLE_DEFAULT, RELEASE_COMPAT_DEFAULT);
	}
    
    /**
     * Constructor for creating a new dictionary.
     * 
     * @param suggestedVersion
     * @param _isEditable
     * @param _isMinimizable
     * @param _isMinimized
     * @param _isDeterministic
     * @param _isReversed
     * @param _copyrightStatement
     * @param _isProperCase
     * @param _isLowerCase
     * @param _isViewable
     */
    public DictionaryInfo(
            long suggestedVersion, 
            boolean _isEditable,
            boolean _isMinimizable, 
            boolean _isMinimized, 
            boolean _isDeterministic, 
            boolean _isReversed,
            String _copyrightStatement, boolean _isProperCase, boolean _isLowerCase, boolean _isViewable) {
        // When any of the 6.0 flags is set the release is raised to at least 6.0. With the current
        // 7.0 default, the result is 7.0.
        this(suggestedVersion, _isEditable, _isMinimizable, _isMinimized, _isDeterministic, 
            _isReversed, _copyrightStatement, _isProperCase, _isLowerCase, _isViewable,
            Math.max(RELEASE_COMPAT_DEFAULT, (_isProperCase||_isLowerCase||_isViewable) ?
                    DLT_REL_COMPAT_V60: 0));
    
    }
    
    /**
     * Constructor for creating a new dictionary.
     * 
     * @param suggestedVersion
     * @param _isEditable
     * @param _isMinimizable
     * @param _isMinimized
     * @param _isDeterministic
     * @param _isReversed
     * @param _copyrightStatement
     * @param _isProperCase
     * @param _isLowerCase
     * @param _isViewable
     * @param releaseCompatibility
     */
	public DictionaryInfo(
		long suggestedVersion, 
		boolean _isEditable,
		boolean _isMinimizable, 
		boolean _isMinimized, 
		boolean _isDeterministic, 
		boolean _isReversed,
		String _copyrightStatement, boolean _isProperCase, boolean _isLowerCase, boolean _isViewable,
        int releaseCompatibility) throws IllegalArgumentException {
		if(_copyrightStatement != null) { copyrightStatement = _copyrightStatement; }
		
		version = suggestedVersion;
		isEditable = _isEditable;
		isMinimizable = _isMinimizable;
		isMinimized = _isMinimized;
		isDeterministic = _isDeterministic;
		isReversed = _isReversed;
		isProperCase = _isProperCase;
		isLowerCase = _isLowerCase;
        isViewable = _isViewable;
        this.releaseCompatibility = releaseCompatibility;
        // Release 5.3 has no header extensions, so these flags could not be stored.
        if(releaseCompatibility == DLT_REL_COMPAT_V53 && 
                (_isProperCase||_isLowerCase||_isViewable)) {
            throw new IllegalArgumentException(Messages.getString("error.relcompat.flag"));
        }
	}

	

	/**
	 * Clear the dictionary (delete all languages and their glosses).
	 * Note that copyright statement is not erased. 
	 */
	public synchronized void clear() {
		langToTypesMap.clear();
	}
	

	/**
	 * Array of known languages, as strings.
	 * 
	 * @return sole array
	 */
	public synchronized String[] getLanguages() {
		// create a collection clone
		Collection c=langToTypesMap.keySet();
		return (String[])(String[])c.toArray(new String[c.size()]);
	}
	
	
	/**
	 * Set of known languages, as string
	 * 
	 * @return set of languages
	 */
	public synchronized Set getLanguagesSet() {
		// Returns the live key set of the map, not a copy.
		return langToTypesMap.keySet();
	}

	
	/**
	 * Return array of known locales.
	 * 
	 * @return array
	 */
	public synchronized Locale[] getLocales() {
		Collection c = new HashSet(); // a set of locales 
		String[] langs = getLanguages();
		for(int i=0; i<langs.length;i++) {
			// A set, so language strings that parse to the same Locale collapse into one entry.
			c.add(CapMatrix.parseLocale(langs[i]));
		}
        return (Locale[])(Locale[])c.toArray(new Locale[c.size()]);
	}
	
	
	/**
	 * Gloss types known for the given language.
	 * @param language dst language
	 * @return array
	 */
	public synchronized Integer[] getFunctions(String language) {
		Collection/*integer*/ dstPools = (Collection)langToTypesMap.get(language);
		if(dstPools == null) {
			return new Integer[0];
		}
		return
			(Integer[])(Integer[])dstPools.toArray(new Integer[dstPools.size()])
		;
	}
	
	
	/**
	 * Check whether there is a language combination that has
	 * the given linguistic function.
	 *  
	 * @param function
	 * @return true if "function" is one of the functions of dict
	 */
	public boolean hasFunction(int function) {
		Integer number = new Integer(function);
		Iterator i = langToTypesMap.values().iterator();
		while(i.hasNext()) {
			Collection dstPools = (Collection)i.next();
			if(dstPools.contains(number)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Return a non-null string with copyright statement (zero length for none)
	 * 
	 * @return the copyright statement
	 */
	public synchronized String getCopyrightStatement() {
		return copyrightStatement;
	}
	
	
	/**
	 * Set the copyright, if not set already.
	 * 
	 * @param copyrightStatement
	 * @throws DLTException
	 */
	public void setCopyrightStatement(String copyrightStatement) throws DLTException {
		if(copyrightStatement == null) {
			throw new DLTException(Messages.getString("invalid.parameter"));
		}
		if(this.copyrightStatement.length() > 0) {
			throw new DLTException(Messages.getString("message.copyright"));
		}
		
		this.copyrightStatement = copyrightStatement;
	}
	
	
	/* the length occupied by the header of the flat (loose/minimal) automaton
	 */
	public synchronized long getHeaderLength() {
		return headerLength;
	}
	
	
	/**
	 * Is the dictionary was created on a bigEndian system ?
	 * 
	 * @return true if the dictionary was created on a bigEndian system
	 */
	public synchronized boolean isBigEndian() {
		// Writing uses DataOutput, which is always big-endian.
		return true;
	}
	
	
	/**
	 * Is the dictionaty deterministic?
	 */
	public synchronized boolean isDeterministic() {
		return isDeterministic;
	}

	
	/**
	 * Can the dictionary be edited?
	 * 
	 * @return true if the dictionary can be edited
	 */
	public boolean isEditable() {
		return isEditable;
	}
	
	
	/**
	 * Mark the dictionary as not editable.
	 */
	public void setNotEditable() {
		isEditable = false;
	}
	
	
	/**
	 * Mark the dictionary as not viewable.
	 */
	public void setNotViewable() {
		isViewable = false;
	}
	
	
	/**
	 * Can the dictionary be minimized?
	 */
	public synchronized boolean isMinimizable() {
		return isMinimizable;
	}
	
	
	/**
	 * Is the dictionary minimized?
	 */
	public synchronized boolean isMinimized() {
		return isMinimized;
	}

	/**
	 * Is the dictionary is reversed?
	 */
	public synchronized boolean isReversed() {
		return isReversed;
	}

	

	/**
	 * Return language -> List of gloss types (Integer)
	 * @return TreeMap
	 */
	public synchronized TreeMap getLangToTypesMap() {
		// Returns the live map. Callers can bypass the synchronization and sort order kept by
		// addType.
		return langToTypesMap;
	}

	
	/**
	 * Side info -- last time this dictionary has been modified
	 * 
	 * @return numbers of seconds elapsed from 01/01/70 comp.
	 */
	public synchronized int getLast_modified() { 
		return last_modified; 
	}

	
	/**
	 * Total number of language pairs; always 0.
	 * 
	 * @return count
	 */
	public synchronized long getNumberOfLanguages() {
		return 0;
	}

	
	/**
	 * Return the number of links (state - pool data pairs);
	 * same as the number of glosses.
	 *  
	 * @return the number of glosses (dictionary term to lng data) pairs
	 */
	public synchronized long getNumberOfLinks() {
		return numberOfGlosses;
	}
	
	/**
	 * Total number of glosses. Same as {@link #getNumberOfLinks()}.
	 * 
	 * @return number of glosses
	 */
	public synchronized long getNumberOfGlosses() {
		return numberOfGlosses;
	}

	
	
	/**
	 * Number of "Lng Data" pools.
	 * @return pools count
	 */
	public synchronized long getNumberOfPools() {
		return numberOfPools;
	}

	
	/**
	 * Number of states of the automaton.
	 */
	public synchronized long getNumberOfStates() {
		return numberOfStates;
	}

	
	/**
	 * 0x00jjiiii (jj -> major version, ii ->minor versionId)
	 */
	public long getVersion() {
		return version;
	}
	

	/**
	 * 
	 * @param version is 0x00jjiiii (jj -> major version, ii ->minor versionId)
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	
	public synchronized String getVersionStr() {
		return DLT.buildVersionString(
				(int)version
			);
	}

	
	/**
	 * @return the new enum type(v5.3, v60, v61, v70)
	 */
    public int getReleaseCompatibility() {
        return releaseCompatibility;
    }

    /**
     * @param release the new enum type(v5.3, v60, v61, v70)
     */
    public void setReleaseCompatibility(int release) {
        if(release == DLT_REL_COMPAT_V53 && 
                (isProperCase||isLowerCase||isViewable)) {
            throw new IllegalArgumentException(Messages.getString("error.relcompat.flag"));
        }
        // The release cannot be lowered below what the gloss types already present require.
        if (getGlossesCompatibilityLevel() > release) {
            throw new IllegalArgumentException(Messages.getString("error.relcompat.flag"));
        }
        this.releaseCompatibility = release;
    }

    /**{@link #AFFECTS_TOKENIZATION}, {@link #NOT_AFFECT_TOKENIZATION}
     * @return the affectsTokenization
     */
    public int getAffectsTokenization() {
        return affectsTokenization;
    }

    /**
     * @param affectsTokenization the affectsTokenization to set
     */
    public void setAffectsTokenization(int affectsTokenization) {
        this.affectsTokenization = affectsTokenization;
    }
    
    
    /**
     * @return the isProperCase
     * @see #getAffectsTokenization()
     */
    public boolean isProperCase() {
        return isProperCase;
    }

    
    /**
     * @return the isLowerCase
     * @see #getAffectsTokenization()
     */
    public boolean isLowerCase() {
        return isLowerCase;
    }
    

    /**
     * @return the isViewable
     */
    public boolean isViewable() {
        return isViewable;
    }

    
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    
    /**
     * Set description
     * @param description the description to set
     */
    public void setDescription(String description) throws DLTException {
        this.description = description;
        // The description is assigned before the check, so it stays set even when the exception is
        // thrown.
        if(releaseCompatibility == DLT_REL_COMPAT_V53 && 
                (this.description != null && this.description.length() > 0)) {
            throw new DLTException(Messages.getString("error.relcompat.desc"));
        }
    }
    
    
    /**
     * Add gloss type to the dictionary.
     * If the dict. already has the type, nothing is done.
     * Otherwise, the new type is inserted into the language's sorted list.
     * 
     * @param lang
     * @param glossType_
     * @throws DLTException if the gloss type needs a higher release compatibility
     */
    public synchronized void addType(
        String lang, 
        int glossType_) throws DLTException {
        if (lang == null) {
            // A null language is silently ignored and nothing is recorded.
            return; // ignore if user wants to define the part of speech only
        }
        // The type is rejected before the language entry is created, so a failed add leaves the
        // map unchanged.
        int compatLevel = getGlossCompatibilityLevel(glossType_);
        if(compatLevel > releaseCompatibility) {
            throw new DLTException(Messages.getString("error.relcompat.gloss")); 
        }

        // whether this already exists
        List/*integer*/ dstPools = (List)langToTypesMap.get(lang);
        if(dstPools == null) { // no target lng, yet
            // define it
            dstPools = new ArrayList();
            langToTypesMap.put(
                        lang, 
                        dstPools
                    ); // no prev. map
        }

        Integer g = new Integer(glossType_);

        // The list is kept sorted and free of duplicates. A negative result encodes the insertion
        // point as -(point)-1. For example, -3 means insert at index 2.
        int index = Collections.binarySearch(dstPools, g);
        if (index < 0) {
            dstPools.add(-index - 1, g);
        }
    }
    
    
    /**
     * Append the type to the language's list.
     * 
     * @param lang
     * @param glossType_
     */
    synchronized void appendType(
        String lang, 
        int glossType_) {
        // whether this already exists
        List/*integer*/ dstPools = (List)langToTypesMap.get(lang);
        if(dstPools == null) { // no target lng, yet
            // define it
            dstPools = new ArrayList();
            langToTypesMap.put(
                        lang, 
                        dstPools
                    ); // no prev. map
        }

        Integer g = new Integer(glossType_);
        // The list is unsorted until completeLoad runs. addType's binary search must not be used
        // on it before that.
        dstPools.add(g); // lists are sorted afterwards in completeLoad()
    }
    
    	
    
    /**
     * Add all gloss types from source and all languages as known
     * from a source dictInfo.
     * 
     * @param srcDict
     * @throws DLTException
     */
    synchronized void addAllTypes(DictionaryInfo srcDict) throws DLTException {
        if(srcDict == null) {
            throw new DLTException(Messages.getString("invalid.dictinfo"));
        }
        mergeCopyright(srcDict);
        mergeFlags(srcDict);
        String[] srcLans = srcDict.getLanguages();
        for(int i=0; i<srcLans.length; i++) {
            String srcLan= srcLans[i];
            Integer[] srcLno = srcDict.getFunctions(srcLan);
            for(int j=0; j<srcLno.length; j++) {
                addType(srcLan, srcLno[j]);
            }
        }
    }

    
    /** 
     * Add all gloss types from a source dictInfo to all
     * languages of this one.
     * The destination lang is unaltered. 
     * 
     * @param srcDict
     * @throws DLTException
     */
    synchronized void addAllTypesIgnoreLang (DictionaryInfo srcDict) throws DLTException {
        if (srcDict == null) {
            throw new DLTException (Messages.getString("invalid.dictinfo"));
        }
        mergeCopyright(srcDict);
        mergeFlags(srcDict);
        String[] dstLans = getLanguages();
        // Source types are spread over the existing languages, so at least one language is
        // required.
        if (dstLans.length == 0) {
            throw new DLTException (Messages.getString("no.lang"));
        }
        String[] srcLans = srcDict.getLanguages();
        for (int i=0; i<srcLans.length; i++) {
            Integer[] srcLno = srcDict.getFunctions(srcLans[i]);
            for (int j=0; j<srcLno.length; j++) {
                int lno = srcLno[j].intValue();
                for (int k=0; k<dstLans.length; k++) {
                    addType(dstLans[k], lno);
                }
            }
        }
        
    }
    
    
    private void mergeCopyright(DictionaryInfo srcDict) throws DLTException {
        String s = srcDict.getCopyrightStatement();
        mergeCopyright(s);
    }

    
    /**
     * Merge the copyright.
     * 
     * @param s
     * @throws DLTException
     */
    public synchronized void mergeCopyright(String s) throws DLTException {
        if(s == null) {
            throw new DLTException(Messages.getString("invalid.parameter"));
        }
        // If a different statement is already present, the two are joined with a single space. An
        // identical statement is not repeated.
        if(copyrightStatement == null || copyrightStatement.length() == 0) {
            copyrightStatement = s;
            return;
        }         
        if(copyrightStatement.equals(s)) {
            return;
        }
        
        StringBuffer sb = new StringBuffer(
                copyrightStatement.length()+1+s.length()
            );
        
        sb.append( copyrightStatement );        
        sb.append( ' ');
        sb.append( s );
        
        copyrightStatement = sb.toString();

    }
            
    
    /**
     * Restrictions only accumulate. A merge can clear editable and viewable but never sets them.
     */
    private void mergeFlags (DictionaryInfo srcDict) {
        if (!srcDict.isEditable()) {
            setNotEditable();
        }
        if (!srcDict.isViewable()) {
            setNotViewable();
        }
    }
    

    /**
     * Make a 32-bit hash (checksum) accross all the properties of that
     * dictionary that are less-subject to change, such as
     * 1. version
     * 2. date
     * 3. numbers
     * 4. languages and their "combinations"
     * etc.
     */
    int getCheckSum() {
        final int LRS = 0;
        int r = 0;
        r = DLTDICT_HASHFUN(version, LRS);
        r = DLTDICT_HASHFUN(last_modified, r);
        r = DLTDICT_HASHFUN(isEditable, r);
        r = DLTDICT_HASHFUN(isMinimizable, r);
        r = DLTDICT_HASHFUN(isMinimized, r);
        r = DLTDICT_HASHFUN(isDeterministic, r);
        
        r = DLTDICT_HASHFUN(numberOfStates, r);
        r = DLTDICT_HASHFUN(headerLength, r);
        r = DLTDICT_HASHFUN(numberOfGlosses, r);
        r = DLTDICT_HASHFUN(numberOfPools, r);
        
        r = DLTDICT_HASHFUN(CONTENT_TYPE, r);
        
        
        // Iterates in TreeMap key order, so equal contents give an equal checksum. Within each
        // language, types are hashed before the name's chars.
        Set entries = langToTypesMap.entrySet();
        Iterator sei = entries.iterator();
        while(sei.hasNext()) {
            Map.Entry me = (Map.Entry)sei.next();
            Object str = me.getKey();
            Collection gti = (Collection)me.getValue();
            Iterator gtii = gti.iterator();
            while(gtii.hasNext()) {
                Object ii = gtii.next();
                int i = ((Integer)ii).intValue();
                r = DLTDICT_HASHFUN(i, r);
            }
            String val = (String)str;
            int len = val.length();
            for(int i=0; i<len; i++) {
                r = DLTDICT_HASHFUN(val.charAt(i), r);
            }
        }
        
        int srcStLen = copyrightStatement.length();
        if(srcStLen > 0) {
            for(int i=0; i<srcStLen; i++) {
                r = DLTDICT_HASHFUN(copyrightStatement.charAt(i), r);
            }
        } else {
            // length is zero
            copyrightStatement = "";
        }
        
        return r;
    }

    
    /**
     * Write the dictionary header.
     * 
     * @return the header length
     */
    synchronized long writeHeader(DataOutput qos, 
            Dictionary dct,
            int numberOfStates_) throws IOException {
        long headerLenLong = -1;
        /*1. calculate essentials*/
        int hdrExtSz;
        numberOfStates = numberOfStates_;
        // Set before getCheckSum is called, so the checksum covers this timestamp.
        last_modified = (int)(System.currentTimeMillis()/1000);
        numberOfGlosses = dct.getPoolSizeSum();
        hdrExtSz = calcHdrExtensionSize();
        // checksum, signature, reserved, content type, five ints, pool count, four flag bytes, signature
        int hdrLen = 4 + 4 + 2 + 4 + 4 + 4 + 4 + 4 + 4 + 1 + 4 + 4 + hdrExtSz + calcHeaderSize();
        headerLength = hdrLen;
        headerLenLong = (long)headerLength;
        numberOfPools = dct.getPoolNum();
        isMinimizable = ! dct.fsa.getChainPolicy();
        isMinimized = dct.fsa.isContracted();
        
        //2.write statics        
        qos.writeInt(getCheckSum());
        qos.writeInt(DLT_DICTIONARY_SIGNATURE);
        qos.writeShort(0);
        qos.writeInt(CONTENT_TYPE);
        
        qos.writeInt((int)version);
        qos.writeInt(last_modified);
        qos.writeInt(numberOfStates);
        qos.writeInt(headerLength);
        qos.writeInt(numberOfGlosses);
        // Only the low byte is stored. readHeader reads it unsigned, giving a range of 0..255.
        qos.writeByte((byte)numberOfPools);
        
        qos.writeByte(isEditable ? 1 : 0);
        qos.writeByte(isMinimizable ? 1 : 0);
        qos.writeByte(isMinimized ? 1 : 0);
        // Bit 0 is deterministic, bit 1 is reversed. readHeader decodes the same masks.
        qos.writeByte((isDeterministic ? 1 : 0) + (isReversed ? 2 : 0));
        
        /* header extensions */
        if(hdrExtSz > 0) {
            writeHdrExtension(qos);
        }
                    
        //3.break it down
        qos.writeInt(DLT_DICTIONARY_SIGNATURE);
        //4.write language pairs serially
        writeLanguages(qos);
        // 5.copyright statement if non-null
        if(copyrightStatement != null && copyrightStatement.length() > 0) {
            // Latin1 to match readHeader's decoding and getCopyrightSize, which counts chars as
            // bytes.
            byte[] b = copyrightStatement.getBytes(LATIN1);
            qos.writeInt(b.length);
            qos.write(b);
        }
        
        return headerLenLong;
    }
    
       
    
    
    private void writeLanguages(DataOutput qos) throws IOException {
        TreeMap tm = getLangToTypesMap();
        qos.writeInt(tm.size());
        // langId -> gloss types
        String[] langs = getLanguages();
        for(int i=0; i< langs.length; i++) {
            String lang = langs[i];
            byte[] b = lang.getBytes(LATIN1);
            // Lengths are written as short and gloss types as single bytes. Names longer than
            // 32767 bytes, or types above 255, do not round-trip.
            qos.writeShort((short)b.length);
            qos.write(b);
            // functions of the language
            Integer[] fnc = getFunctions(lang);
            int flen = fnc.length;
            qos.writeShort((short)flen);
            for(int fi=0; fi<flen; fi++) {
                qos.writeByte(fnc[fi].byteValue());
            }
        }
    }
    
    
   
    private void writeHdrExtension(DataOutput qos) throws IOException {
        //write the padder
        qos.writeInt(DLT_DICTIONARY_HDR_EXT);
        if( isProperCase ) {
        	writeHdrExtensionBoolean(qos, HDR_EXT_PROPER_CASE, isProperCase);
        }
        
        if( isLowerCase ) {
        	writeHdrExtensionBoolean(qos, HDR_EXT_LOWER_CASE, isLowerCase);
        }
        
        if( description != null && description.length() > 0 ) {
        	writeHdrDescriptionExtension (qos);
        }
        
        if(isViewable) {
            writeHdrExtensionBoolean(qos, HDR_EXT_VIEWABLE, isViewable);
        }
        // write cyclic extension
        if(isCyclic == isDeterministic) { // write it only if it contradicts "deterministic"
            writeHdrExtensionBoolean(qos, HDR_EXT_CYCLIC, isCyclic);
        }
        
        if (affectsTokenization != AFFECTS_TOKENIZATION) {
            writeHdrExtensionInteger(qos, HDR_EXT_AFFECTS_TOKENIZATION, affectsTokenization);
        }
        writeHdrExtensionInteger(qos, HDR_EXT_REL_COMPAT, releaseCompatibility);
        
        // end of extensions
        qos.writeShort((short) -1);
    }
    
    
    /**
     * Write adjustable header extension as (ID, param) pair.
     *  
     * @param qos
     * @param param
     * @throws IOException
     */
    private void writeHdrExtensionBoolean (DataOutput qos, byte param, boolean b) throws IOException {
        // param len
        qos.writeShort((short) 1);
        // write the ID
        qos.writeByte(param);
        //write pair...
        qos.writeByte(b?1:0);
    }
    
    
    /**
     * Write description extension
     * @param qos
     * @throws IOException
     */
    private void writeHdrDescriptionExtension (DataOutput qos) throws IOException {
        byte[] bytes = description.getBytes(UTF_8);
        qos.writeShort((short) (bytes.length));
        qos.writeByte(HDR_EXT_DESC);
        qos.write(bytes);
    }
    
    
    /**
     * Write integer header extension as (ID, value) pair.
     * @param qos
     * @param param
     * @param value
     */
    private void writeHdrExtensionInteger(DataOutput qos, byte param, int value) throws IOException {
        qos.writeShort((short) (4));
        // write the ID
        qos.writeByte(param);
        //write pair...
        qos.writeInt(value);
        
    }
    
    /**
     * Calculates the size of the language table and copyright part of the header.
     */
    private int calcHeaderSize() {
        int r = 4; //numOfLanguages
        String[] langs = getLanguages();
        for(int i=0; i < langs.length; i++) {
            String str = langs[i];
            r += 2; //short name-length
            // Uses the char count as the byte count. This matches getBytes(LATIN1) because Latin1
            // encodes one byte per char.
            r += str.length();
            List gts = (List)getLangToTypesMap().get(str);
            r += 2 + gts.size(); //short for len-> byte per each gloss type
        }
        //copyright must be serialized next
        r += getCopyrightSize();
        
        return r;
    }

    
    
    private int calcHdrExtensionSize() throws UnsupportedEncodingException {
        
        // Dictionaries below 6.0 compatibility get no extension block. writeHeader skips
        // writeHdrExtension when this size is 0.
        if(releaseCompatibility < DLT_REL_COMPAT_V60) {
            return 0;
        }
        
        int r = 4;
        //(byte)isProperCase
        if(isProperCase) {
            r += 2 + 1 + 1;
        }
        
        //(byte)isLowerCase
        if(isLowerCase) {
            r += 2 + 1 + 1;
        }
        
        if(description != null && description.length() > 0) {
            r += 2 + 1 + description.getBytes(UTF_8).length;
        }
        
        if(isViewable) {
            r += 2 + 1 + 1;
        }
        
        // The cyclic entry is written only when isCyclic equals isDeterministic, meaning the
        // default cannot be derived from determinism. readHeader sets isCyclic from
        // !isDeterministic before it reads extensions.
        if(isCyclic == isDeterministic) {
            r += 2 + 1 + 1;
        }

        // The release compatibility entry is always written once extensions are on: 2 for length,
        // 1 for id, 4 for the int. This must stay in step with writeHdrExtension.
        r += 2 + 1 + 4;
        if(affectsTokenization != AFFECTS_TOKENIZATION) {
            r+= 2 + 1 + 4;
        }
        
        // Two bytes for the terminating short -1. The leading 4 in r is the DLT_DICTIONARY_HDR_EXT
        // signature.
        r += 2;
        return r;
    }

    
    
    /**
     * Read the dictionary header.
     * @return check-sum
     */
    synchronized int readHeader(DataInput dis) throws IOException, DLTException {
        int r = 0;
        
        int signature;
        //1. statics
        //1a. checksum
        int checksum = dis.readInt();
        r += 4;
        //1b. signature
        signature = dis.readInt();
        r += 4;
        if (signature != DLT_DICTIONARY_SIGNATURE) {
            throw new DLTException(Messages.getString("wrong.dictformat"));
        }
        
        boolean extensionFlag = false;
        // Marked unknown so that determineCompatibility can tell whether an extension set it.
        releaseCompatibility = DLT_REL_COMPAT_UNKNOWN;
        
        //1c. reserved
        dis.readShort();
        r += 2;
        
        // content type
        dis.readInt();
        r += 4;
        
        // 2. core busses
        version = dis.readInt();
        r += 4;
        last_modified = dis.readInt();
        r += 4;
        numberOfStates = dis.readInt();
        r += 4;
        headerLength = dis.readInt();
        r += 4;
        numberOfGlosses = dis.readInt();
        r += 4;
        
        numberOfPools = dis.readUnsignedByte();
        r += 1;
        
        isEditable = dis.readByte() != 0;
        r += 1;
        isMinimizable = dis.readByte() != 0;
        r += 1;
        isMinimized = dis.readByte() != 0;
        r += 1;
        byte bits = dis.readByte();
        
        r += 1;
        
        isDeterministic = (bits&0x01) != 0;
        isReversed = (bits&0x02) != 0;
        // A nondeterministic automaton is assumed cyclic. A later HDR_EXT_CYCLIC entry in the
        // extension block can override this.
        if(!isDeterministic) {
            isCyclic = true;
        }

        // Header extensions
        signature = dis.readInt();
        r += 4;
        if(signature == DLT_DICTIONARY_HDR_EXT) {
            r += readHdrExtension(dis);
            // once again the same...
            signature = dis.readInt();
            r += 4;
            extensionFlag = true;
        }
        
        
        if(signature != DLT_DICTIONARY_SIGNATURE) {
            throw new DLTException(Messages.getString("wrong.dictformat"));
        }
        
        // Read languages...  
        r += readLanguages(dis);

        // read the copyright statement?
        if((long)headerLength > (long)r) {
            int statementLen = dis.readInt();
            r += 4;
            // Rejects negative or oversized lengths before allocating the buffer.
            if(statementLen < 0 ||
               (long)statementLen > 10000) {
                throw new DLTException(Messages.getString("error.dict.format"));
            }
            byte[] buff = new byte[statementLen];
            dis.readFully(buff);
            r+=statementLen;
            
            
            // get
            copyrightStatement = new String(buff,LATIN1);
        }
        
        
        determineCompatibility(
                extensionFlag // whether we read a header extension
            );
        return checksum;
    }
    
    /**Set the compatibility level from the gloss types, if the header
     * did not define it - called by readHeader*/
    private void determineCompatibility(boolean extensionFlag) {
        if (releaseCompatibility != DLT_REL_COMPAT_UNKNOWN) {
            // Already set
            return;
        }
        
        releaseCompatibility = getGlossesCompatibilityLevel();
        // A file carrying extensions needs at least 6.0, even when its gloss types alone would
        // allow 5.3.
        if(extensionFlag && releaseCompatibility < DLT_REL_COMPAT_V60) {
            releaseCompatibility = DLT_REL_COMPAT_V60;
        }

    }
    
    
    /** Get lowest compat level corresponding to our gloss types.
     * 
     * @return
     */
    private int getGlossesCompatibilityLevel() {
        // Starts at 5.3, the level of any type not listed in getGlossCompatibilityLevel. An empty
        // map yields 5.3.
        int maxCompatLevel = DLT_REL_COMPAT_V53;
        Iterator cival = langToTypesMap.values().iterator();
        while(cival.hasNext()) {
            Collection gt = (Collection)cival.next();
            Iterator gti = gt.iterator();
            while(gti.hasNext()) {
                int gtype = ((Integer)gti.next()).intValue();
                int gtcl=  getGlossCompatibilityLevel(gtype);
                if(gtcl > maxCompatLevel) {
                    maxCompatLevel = gtcl;
                }
                
            }
        }
        return maxCompatLevel;
    }

    
    /** Get the compatibility level corresponding to the 
     * given gloss type.
     * 
     * @param gtype
     * @return
     */
    public static int getGlossCompatibilityLevel(int gtype) {
        switch(gtype) {
        case 27:
        case 28:
        case 83:
            return DLT_REL_COMPAT_V60;
        case 35:
        case 36:
        case 37:
        case 84:
            return DLT_REL_COMPAT_V61;
        case 57:
        case 58:
        case 59:
            return DLT_REL_COMPAT_V70;
        default:
            return DLT_REL_COMPAT_V53;
        }
    }
    
    
    private int readLanguages(DataInput dis) throws IOException {
        int bytesUsed=0;
        //get the number of languages
        int langNum = dis.readInt();
        bytesUsed += 4;
        //read them...
        for(int i=0; i<langNum; i++) {
            short srcLenLen = dis.readShort();
            bytesUsed += 2;
            if(srcLenLen < 0) {
                throw new IOException(Messages.getString("error.dict.format"));
            }
            // Language names are decoded as Latin1, matching writeLanguages.
            byte[] srcLenBuff = new byte[srcLenLen];
            dis.readFully(srcLenBuff);
            bytesUsed += srcLenBuff.length;
            String srcLan = new String(srcLenBuff, LATIN1);
            
            // functions
            short flen = dis.readShort();
            bytesUsed += 2;
            if(flen < 0) {
                throw new IOException(Messages.getString("error.dict.format"));
            }
            List lgFunctions = (List)langToTypesMap.get(srcLan);
            if(lgFunctions == null) {
                lgFunctions = new ArrayList(flen); //<Integer>
                langToTypesMap.put(srcLan, lgFunctions);
            }
            
            for(int fi=0; fi<flen; fi++) {
                int f = dis.readUnsignedByte();
                bytesUsed++;
                // Types are appended in file order without deduplication. completeLoad sorts the
                // lists afterwards, which binarySearch in addType depends on.
                lgFunctions.add(new Integer(f));
            }
            
        }
        
        return bytesUsed;
    }

    
    private int readHdrExtension(DataInput dis) throws IOException {
        int bytesUsed = 0;
        byte[] param;
        while(true) {
            short paramLen = dis.readShort();
            bytesUsed+=2;
            // The writer ends the list with short -1. Any negative length is taken as the end
            // marker.
            if(paramLen < 0) { // end of extensions
                return bytesUsed;
            }
            byte paramId = dis.readByte();
            param = new byte[paramLen];
            dis.readFully(param);
            bytesUsed+=1+paramLen;
            
            switch(paramId) {
            case HDR_EXT_PROPER_CASE :
                // boolean
                checkParamLength(param, 1);
                isProperCase = param[0] == 1;
                break;

            case HDR_EXT_LOWER_CASE :
                // boolean
                checkParamLength(param, 1);
                isLowerCase = param[0] == 1;
                break;
                
            case HDR_EXT_DESC :
                // UTF-8 encoded
                description = new String(param,UTF_8);
                break;
            
            case HDR_EXT_VIEWABLE :
                // boolean
                checkParamLength(param, 1);
                isViewable = param[0] == 1;
                break;
                
            case HDR_EXT_REL_COMPAT:
                checkParamLength(param, 4);
                // Big-endian decode of four bytes. Only the top byte keeps its sign, so a negative
                // value survives. In the last term the shift by 0 binds before the mask, so that
                // term is just the byte masked with 0xff.
                releaseCompatibility= (((int)param[0])<<24) + ((((int)param[1]) & 0xff) << 16) + ((((int)param[2]) & 0xff) << 8) + (((int)param[3]) & 0xff << 0) ;
                break;
                
            case HDR_EXT_CYCLIC:
                checkParamLength(param, 1);
                isCyclic = param[0] == 1;
                break;

            case HDR_EXT_AFFECTS_TOKENIZATION:
                checkParamLength(param, 4);
                // Same big-endian decode as the release compatibility value. This is how
                // NOT_AFFECT_TOKENIZATION (-1), stored as four 0xff bytes, reads back as -1.
                affectsTokenization= (((int)param[0])<<24) + ((((int)param[1]) & 0xff) << 16) + ((((int)param[2]) & 0xff) << 8) + (((int)param[3]) & 0xff << 0) ;
                break;


            // Unknown ids are skipped. Their bytes were already consumed through paramLen, so the
            // stream stays aligned for later entries.
            default:
                break;
            }
            
        }
        
    }
    
    private static void checkParamLength(byte[] param, int minLength) throws IOException {
        if(param.length < minLength) {
            throw new IOException(Messages.getString("error.dict.format"));
        }
    }
    
    /**
     * Sort the gloss type lists after loading.
     */
    synchronized void completeLoad() {
        Set entries = langToTypesMap.entrySet();
        Iterator sei = entries.iterator();
        while(sei.hasNext()) {
            Map.Entry me = (Map.Entry)sei.next();
            List gtli = (List)me.getValue();
            Collections.sort(gtli);
        }
    }
    

    /*
     *static method bits (conversion)
     *    
     */
    
    static final int DLTDICT_HASHFUN(long i, int r) {
        return DLTDICT_HASHFUN((int)i, r);
    }
    
    static final int DLTDICT_HASHFUN(boolean b, int i) {
        return DLTDICT_HASHFUN(b?1:0,i);
    }
    
    static final int DLTDICT_HASHFUN(int i, int a)  {
        final int L = 31;
        // Equivalent to 32*a + i. Integer overflow wraps silently. For example, a=1 and i=2 gives
        // 34.
        return L*a + i + a;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        DictionaryInfo di = new DictionaryInfo();
        di.version = version;
        di.copyrightStatement = copyrightStatement;
        di.headerLength = headerLength;
        di.isDeterministic = isDeterministic;
        di.isEditable = isEditable;
        di.isMinimizable = isMinimizable; 
        di.isMinimized = isMinimized;
        di.isReversed = isReversed;
        di.isProperCase = isProperCase;
        di.isLowerCase = isLowerCase;
        di.isViewable = isViewable;
        
        di.last_modified = last_modified;
        // Each per-language gloss type list is copied, so the two objects do not share them.
        // isCyclic is not copied and keeps the default.
        di.langToTypesMap = (TreeMap)langToTypesMap.clone();
        Iterator ci = di.langToTypesMap.entrySet().iterator();
        while(ci.hasNext()) {
            Map.Entry me = (Map.Entry)ci.next();
            me.setValue(new ArrayList((List)me.getValue()));
        }
        di.numberOfGlosses = numberOfGlosses;
        di.numberOfPools = numberOfPools;
        di.numberOfStates = numberOfStates;
        di.description= description;
        di.releaseCompatibility = releaseCompatibility;
        di.affectsTokenization = affectsTokenization;
        return di;
    }

    /**
     * {@inheritDoc}
     * equalize all flags 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if (! (obj instanceof DictionaryInfo)) {
            return false;
        }
        DictionaryInfo other = (DictionaryInfo)obj;
        if( other.numberOfStates == numberOfStates &&
            other.headerLength == headerLength &&
            other.version == version &&
            other.numberOfPools == numberOfPools &&
            other.numberOfGlosses == numberOfGlosses &&
            other.isEditable == isEditable &&
            other.isMinimizable == isMinimizable &&
            other.isMinimized == isMinimized &&
            other.isDeterministic == isDeterministic &&
            other.isReversed == isReversed &&
            other.isProperCase == isProperCase &&
            other.isLowerCase == isLowerCase &&
            other.affectsTokenization == affectsTokenization &&
            other.isViewable == isViewable &&
            other.releaseCompatibility == releaseCompatibility &&
            other.langToTypesMap.equals(langToTypesMap)) {
            return true;
        }
        return false;
    }
    
    
    int getCopyrightSize() { 
        int len = copyrightStatement.length(); 
        //(the "length"+) the copy. stat.
        return len > 0 ? 4 + len : 0; 
    }
    
    /**
     * only to display any informations about
     * the contents of the current dictionary details
     */
    public String toString() {
        StringBuffer r = new StringBuffer();
        r.append("v.").append(DLT.buildVersionString((int)getVersion()));

        r.append(" {");
        Iterator bi = langToTypesMap.entrySet().iterator();
        while(bi.hasNext()) {
            r.append('[');
            Map.Entry ent = (Map.Entry)bi.next();
            String lang_ = (String)ent.getKey();
            r.append('"').append(lang_).append("\" ");
            Iterator mi = ((Collection)ent.getValue()).iterator();
            while(mi.hasNext()) {
                r.append(mi.next());
                if(mi.hasNext()) {
                    r.append(',');
                }
            }
            r.append(']');
            if(bi.hasNext()) {
                r.append(',');
            }
            
        }
        
        r.append('}');
        return r.toString();
    }

    /**
     * @return boolean
     */
    public boolean isCyclic() {
        return isCyclic;
    }

    /**
     * @param b
     */
    public void setCyclic(boolean b) {
        isCyclic = b;
    }
}
