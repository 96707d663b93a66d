package com.ibm.dltj;

import com.ibm.dltj.fst.CharacterMap;
import com.ibm.dltj.fst.GenericToObjectConverter;
import com.ibm.dltj.fst.GlossCollectionHandler;
import com.ibm.dltj.fst.LowerCaseMultiNet;
import com.ibm.dltj.fst.MWUDictionary;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.MultiNetImpl;
import com.ibm.dltj.fst.MultiNetIntegerImpl;
import com.ibm.dltj.fst.NDNet;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.fst.NetGenericDictionaryLowercase;
import com.ibm.dltj.fst.NetGenericFactory;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.fst.NodeHashIndex;
import com.ibm.dltj.gloss.BasicCutPasteGloss;
import com.ibm.dltj.gloss.BytesClassLoader;
import com.ibm.dltj.gloss.CatNameGloss;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GlossCollectionProcessor;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.GlossPool;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.JkomCollectionGloss;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.PcodeGloss;
import com.ibm.dltj.gloss.PhoneticSpellingGloss;
import com.ibm.dltj.gloss.PosCollectionGloss;
import com.ibm.dltj.gloss.StemCutPasteGloss;
import com.ibm.dltj.gloss.StemGloss;
import com.ibm.dltj.gloss.StringGloss;
import com.ibm.dltj.gloss.SynonymGloss;
import com.ibm.dltj.gloss.TCRGloss;
import com.ibm.dltj.gloss.TypedDoubleGloss;
import com.ibm.dltj.gloss.TypedIntGloss;
import com.ibm.dltj.gloss.TypedStringGloss;
import com.ibm.dltj.gloss.TypedVectorGloss;
import com.ibm.dltj.gloss.UserDefinedDefaultGloss;
import com.ibm.dltj.um.JKOM;
import com.ibm.dltj.util.ChecksumInputStream;
import com.ibm.dltj.util.ChecksumOutputStream;
import com.ibm.dltj.util.LowercasingCharacterIterator;
import com.ibm.dltj.util.Traverse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides the main interface to lookup and search dictionaries
 *
 * @see com.ibm.dltj.DLT
 */
public class Dictionary extends LockManager {

    /**
     *
     * @category DLT3
     */
    public static final int DLT3_DEFAULT_VERSION = 768;
    /**
     *
     * @category DLT3
     */
    public static final int DLT3_DEFAULT_TYPE = 1;
    /**
     *
     * @category DLT3
     */
    public static final int DLT3_TYPE_DEFAULT = 0x0001;
    /**
     *
     * @category DLT3
     */
    public static final int DLT3_TYPE_ENCHAINED = 0x10000000;

    /**
     *
     * @category DLT
     */
    public static final int DLT_DEFAULT_VERSION = 117506305;
    /**
     *
     * @category DLT
     */
    public static final int DLT_DEFAULT_TYPE = 0x0001;
    /**
     *
     * @category DLT
     */
    public static final int DLT_TYPE_DEFAULT = 0x0001;
    /**
     *
     * @category DLT
     */
    public static final int DLT_TYPE_ENCHAINED = 0x10000000;

    /**
     * append option: the types of the source dictionary are added without their language
     * @category DLT
     */
    public static final int DLT_APPEND_DEST_LANG = 0;

    /**
     * append option: the types of the source dictionary are added together with their language
     * @category DLT
     */
    public static final int DLT_APPEND_SRC_LANG = 1;

    /**
     * load a dictionary in object format
     * @category DLT
     */
    public static final int DLT_LOAD_OBJECT = 0x01;

    /**
     * load a dictionary and check its checksum
     * @category DLT
     */
    public static final int DLT_LOAD_CHECKSUM = 0x02;

    /**
     * @category DLT
     */
    public static final int DLT_LOAD_DIRECTMEM = 0x04;

    /**
     * @category DLT
     */
    public static final int DLT_LOAD_FORCE_NETCOMPACT = 0x08;

    /**
     * @category DLT
     */
    public static final int DLT_LOAD_JAR_IN_CLASSPATH = 0x10;

    /**
     * create a multiword dictionary
     *
     * @category DLT
     */
    public static final int DLT_CREATE_MULTIWORD = 0x20;

    /**
     * create a staged compact FSA
     *
     * @category DLT
    **/
    public static final int DLT_CREATE_STAGED_COMPACT_FSA = 0x0040;


    /**
     * Requirement for creating a dictionary in object format (without compact net).
     * @category dictionary creation/loading
     */
    public static final int DLT_CREATE_OBJECT_FORMAT = 0x0080;

    /**
     * Hint to FST to optimize for smaller footprint
     * @category dictionary creation/loading
     */
    public static final int DLT_HINT_OPTIMIZE_SIZE        = 0x1000;

    /**
     * Hint to FST to optimize for (lookup) performance
     * @category dictionary creation/loading
     */
    public static final int DLT_HINT_OPTIMIZE_PERFORMANCE = 0x2000;

    public static final int DLT_HINT_RELAX_PRECISION = 0x10000;


    private static final String MWU_LanguageID = "MWU";


  /**
   * The dictionary finite state automaton (MultiNet)
   */
  MultiNet fsa = null;

  /**
   * A summary of this dictionary's attributes
   */
  private DictionaryInfo summary = new DictionaryInfo();

  /**
   * The dictionary file
   */
  private File dictionaryFile = null;

  /**
   * Gloss Pools to serialize/deserialize glosses
   */
  public GlossPool[] pools = new GlossPool[255];

  private BytesClassLoader loader = null;

  private GlossCollectionHandler glossHandler = null;

  private int overrideModifiable = 0;

  /**
   * The multiword unit FSA, if any
   */
  MWUDictionary mwuFsa = null;

  private static final int DLTGLS_POOL_HEXSIGNATURE_BYTE = 1347374924;

  private static final int DLTGLS_POOL_HEXSIGNATURE_CLASS = 1347374925;

  private static final int DLTGLS_POOL_HEXSIGNATURE_CLASSDATA = 1347374926;

  private static final int DLT_CHECKSUM_SIGNATURE = 1229081971;


  static String getCopyright() {
    return "\n\nLicensed Materials - Property of IBM\nASW16ZZ\n(C) Copyright IBM Corp. 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
  }

  /**
   * The index is the gloss type number, and the slot is null when no pool is registered for it.
   */
  GlossPool getPoolByNumber(int type) {
    return pools[type];
  }

  GlossPool registerPool(int type) throws DLTException{
    pools[type] = GlossPool.instantiate(type);
    return pools[type];
  }

  GlossPool registerPool(String poolClass, int type, ClassLoader cl)
         throws DLTException {
    pools[type] = GlossPool.instantiate(poolClass, cl);
    return pools[type];
  }

  GlossPool registerPool(String poolClass, byte[] poolBytes,
                  int type) throws DLTException {
    if (loader == null) {
      // One loader, created on first use and parented by this class's loader, defines the classes
      // of all pools that come with class data.
      loader = new BytesClassLoader(Dictionary.class.getClassLoader());
    }
    pools[type] = GlossPool.instantiate(poolClass, loader, poolBytes);
    return pools[type];
  }


  GlossPool registerPool(Class c, int type) throws DLTException {
    pools[type] = new GlossPool(c);
    return pools[type];
  }

  GlossPool registerPool(Class c, byte[] poolBytes,
                  int type) throws DLTException {
    pools[type] = new GlossPool(c, poolBytes);
    return pools[type];
  }


  /**
   * Empty constructor for in-memory dictionaries
   * @category in-memory
   */
  public Dictionary() {
    fsa = new MultiNetImpl();
    setFSAOwnerDictionary();
  }

  private MultiNet makeLowercaseWrapper(MultiNet mn) {
    if (summary.isLowerCase()) {
        return new LowerCaseMultiNet(mn);
    } else {
        return mn;
    }
  }

  /**
   * create a MultiNet backend based upon the dictionary specifications.
   *
   * @param flags creation flags
   * @return a MultiNet implementation on which a dictionary can be set up
   * @throws DLTException
   */
  private MultiNet createFST(int flags) throws DLTException {
    // A non-deterministic summary always gets an NDNet, before any flag is validated, so flag
    // errors are not reported for it.
    if (!summary.isDeterministic()) {
      return new NDNet();
    }

    // Multiword and staged creation are checked together. Either one requires release
    // compatibility of at least 7000 and excludes object format.
    final int MWU_OR_STAGED_MASK = (DLT_CREATE_MULTIWORD | DLT_CREATE_STAGED_COMPACT_FSA);
    // multiword/staged creation requires release compatibility 7000 and is not available in object format
    if ((flags & MWU_OR_STAGED_MASK) != 0) {
        if ((summary.getReleaseCompatibility() < 7000) || (flags & DLT_CREATE_OBJECT_FORMAT) == DLT_CREATE_OBJECT_FORMAT) {
          throw new DLTException(Messages.getString("error.relcompat.flag"));
        }
    }

    if ((flags & DLT_CREATE_OBJECT_FORMAT) == DLT_CREATE_OBJECT_FORMAT) {
        return makeLowercaseWrapper(new MultiNetImpl());
    }

    if (summary.getReleaseCompatibility() >= 7000) {
      glossHandler = new GlossCollectionHandler(this);
      CharacterMap charMap = (summary.isLowerCase()) ?
          NetGenericDictionaryLowercase.createCharacterMap() :
          NetGenericDictionary.createCharacterMap();

      // The staged flag selects the constructor that takes an explicit signature; otherwise the
      // net picks its own.
      final NetGenericDictionary fsa = ((flags & DLT_CREATE_STAGED_COMPACT_FSA) == DLT_CREATE_STAGED_COMPACT_FSA) ?
          ((summary.isLowerCase()) ?
              new NetGenericDictionaryLowercase(-2018189263, glossHandler, charMap)
          :   new NetGenericDictionary(-2018189263, glossHandler, charMap))
      :   ((summary.isLowerCase()) ?
          new NetGenericDictionaryLowercase(glossHandler, charMap) :
          new NetGenericDictionary(glossHandler, charMap)
      );

      // The field is assigned before makeMwuFsa runs because makeMwuFsa checks this.fsa, not the
      // local net, for a compact dictionary.
      if ((flags & 0x10000) != 0) {
          this.fsa = fsa;
          mwuFsa = makeMwuFsa(813112591, charMap);
      }
      else
      {
          // Any multiword net from before is dropped when bit 0x10000 is clear.
          mwuFsa = null;
      }

      return fsa;
    }
    // Below release compatibility 7000 a deterministic dictionary is built on an integer net.
    return makeLowercaseWrapper(new MultiNetIntegerImpl());
  }

  /**
   * Builds the multiword net beside the compact main net and adds the two multiword gloss types to
   * the summary when their pools are not registered yet. This requires that the field fsa already
   * hold a NetGenericDictionary; otherwise it throws.
   */
  private MWUDictionary makeMwuFsa(int signature, CharacterMap charMap) throws DLTException {
      if (fsa instanceof NetGenericDictionary) {
          mwuFsa = NetGenericFactory.createMWU(signature, glossHandler,
                  charMap, atomic_gloss_registerer, summary.isLowerCase());

          // register the MWU gloss types
          if (pools[57] == null) {
              summary.addType("MWU", 57);
          }
          if (pools[58] == null) {
              summary.addType("MWU", 58);
          }
      }
      else {
          throw new DLTException(Messages.getString("error.dict.not.multiword"));
      }
      return mwuFsa;
  }

  private MWUDictionary getOrMakeMwuFsa() throws DLTException {
      // The multiword net is created with signature 0 on first use and reuses the main net's
      // character map, so both nets map characters the same way.
      return (mwuFsa == null) ? makeMwuFsa(0, ((NetGenericDictionary) fsa.getMultiNet()).getCharacterMap()) : mwuFsa;
  }

  MWUDictionary getMwuFsa() {
      return (mwuFsa);
  }

  /**
   * The language argument is ignored.
   * @see {@link #Dictionary(File, int, int)}
   */
  public Dictionary(File file, String language, int version, int flags)
     throws DLTException  {

    this(file, version, flags);
  }


  /**
   * construct an RAM based (writable) dictionary
    *
    * @category dictionary creation
   */
  public Dictionary(File file, int version, int flags) throws DLTException {
    this.dictionaryFile = file;
    summary.version = version;
    fsa = createFST(flags);
    setFSAOwnerDictionary();
  }

  Dictionary(DictionaryInfo glossydict) throws DLTException {
      this(new File(""), glossydict, 0);
  }

  /**
   * construct an RAM based (writable) dictionary with a clone copy of the DictionaryInfo
   *
   * @category dictionary creation
   */
  Dictionary(File file, DictionaryInfo o, int flags) throws DLTException {
      // The source summary is locked while it is cloned, so the new dictionary gets a consistent
      // private copy that later changes to the source do not affect.
      synchronized (o) {
          try {
              summary = (DictionaryInfo) o.clone();
          } catch (CloneNotSupportedException e) {
            throw new DLTException(Messages.getString("cannot.clone"));
          }
          this.dictionaryFile = file;

          fsa = createFST(flags);
          setFSAOwnerDictionary();
      }
  }

  /**
   * construct a new (writable) dictionary with caller specified DictionaryInfo
   * @category dictionary creation
   */
  public static Dictionary createDictionary(DictionaryInfo dictinfo) throws DLTException  {
    return new Dictionary(new File(""), dictinfo, 0);
  }

  /**
   * construct a new (writable) dictionary with a File
   * @category dictionary creation
   */
  public static Dictionary createDictionary(File dfile, DictionaryInfo dictinfo) throws DLTException  {
    return new Dictionary(dfile, dictinfo, 0);
  }

  /**
   * construct a new (writable) dictionary with flags
   * @category dictionary creation
   */
  public static Dictionary createDictionary(int flags, DictionaryInfo dictinfo) throws DLTException  {
    return new Dictionary(new File(""), dictinfo, flags);
  }

  /**
   * construct a new (writable) dictionary with a File and flags
   * @category dictionary creation
   */
  public static Dictionary createDictionary(int flags, File dfile, DictionaryInfo dictinfo) throws DLTException  {
    return new Dictionary(dfile, dictinfo, flags);
  }

  /**
   * construct a new (writable) dictionary, setting the minimum extend size of integer nets first
   * @category dictionary creation
   */
  public static Dictionary createDictionary(DictionaryInfo info, int limit) throws DLTException  {
    // The extend size is set through a static method, so it is not tied to this one dictionary and
    // stays in effect for integer nets created later.
    MultiNetIntegerImpl.setMinExtendSize(limit);
    return new Dictionary(info);
  }

  /**
   * construct a new (writable) dictionary with a File, setting the minimum extend size of integer nets first
   * @category dictionary creation
   */
  public static Dictionary createDictionary(File file, DictionaryInfo info, int limit) throws DLTException  {
    MultiNetIntegerImpl.setMinExtendSize(limit);
    return new Dictionary(file, info, 0);
  }

  /**
   * load a dictionary from a file
   * @category dictionary creation
   */
  public Dictionary(File file, int flags) throws DLTException {
    this(file, flags, null);
  }

  /**
   * load a dictionary from a file
   *
   * @category dictionary creation
   */
  public Dictionary(File file, int flags, ClassLoader c) throws DLTException {
    try {
      this.dictionaryFile = file;

      this.load(file, flags, c);
    } catch (FileNotFoundException fnfe) {
      throw new DLTException(Messages.getString("file.notexist"));
    } catch (IOException ioe) {
      throw new DLTException(ioe.getMessage());
    }
  }

  /**
   * load a dictionary from an InputStream
   * @category dictionary creation
   */
  public Dictionary(InputStream is, int flags) throws DLTException {
    this(is, flags, null);
  }

  /**
   * load a dictionary from an InputStream
   * @category dictionary creation
   */
  public Dictionary(InputStream is, int flags, ClassLoader c) throws DLTException {
    try {

      this.load(is, flags, c);
    } catch (FileNotFoundException fnfe) {
      throw new DLTException(Messages.getString("file.notexist"));
    } catch (IOException ioe) {
      throw new DLTException(ioe.getMessage());
    }
  }


  /**
   * load a dictionary from a file
   *
   * @see {@link #Dictionary(File, int)} and other constructors
   *
   * @category dictionary creation
   */
  public Dictionary(File f, boolean integerNodes, boolean checksum)
         throws DLTException {
    try {

      this.dictionaryFile = f;

      this.load(f, integerNodes, checksum);
    } catch (FileNotFoundException fnfe) {
      throw new DLTException(Messages.getString("file.notexist"));
    } catch (IOException ioe) {
      throw new DLTException(ioe.getMessage());
    }
  }

  /**
   * load a dictionary from a file
   * @category dictionary creation
   */
  public Dictionary(File f, boolean integerNodes)
         throws DLTException {
    this(f, integerNodes, false);
  }

  /**
   * load a dictionary from a file
   * @category dictionary creation
   */
  public Dictionary(File f) throws DLTException  {
     this(f, true, false);
  }

  /**
   * count the entries by traversing the automaton;
   * not available for IBM copyrighted or non-deterministic dictionaries
   */
  public synchronized long getNumberOfEntries() throws DLTException {
    if (summary.getCopyrightStatement().indexOf("IBM") >= 0 || !summary.isDeterministic()) {
      throw new DLTException(Messages.getString("cannot.iteratedict"));
    }
    return new CountTraverse().count();
  }

  /**
   *
   * @category dictionary creation/loading
   */
  public boolean isMWUDictionary() {
      // A multiword net that exists but holds nothing counts as no multiword dictionary.
      return (mwuFsa != null && !mwuFsa.isEmpty());
  }

  /**
   * iterate over the automaton; not available for IBM copyrighted dictionaries
   * @category dictionary iteration
   */
  public Iterator iterator() throws DLTException {
    if (summary.getCopyrightStatement().indexOf("IBM") >= 0) {
      throw new DLTException(Messages.getString("cannot.iteratedict"));
    }
    return fsa.iterator();
  }



  /**
   * This static method searches the capability matrix of the DLT object for matching files
   *
   * @category find
   * @throws DLTException
   * @return the array of dictionary files matching a dictionary type
   */
  public static File[] find(String language, int type)
         throws   DLTException {

    if (DLT.cm == null) {
      throw new DLTException(Messages.getString("wrong.call.find"));
    }

    if (language == null || language.length() == 0) {
      throw new DLTException(Messages.getString("invalid.langid"));
    }

    // Types are limited to 0 to 255, the range of a gloss type number.
    if (type < 0 || type > 0xFF){
      throw new DLTException(Messages.getString("invalid.option"));
    }

    return DLT.getCapMatrix().getAvailableFiles(language, type);

  }

  /**
   * Returns the root MultiNet instance
   * @category no api
   */
  public MultiNet getNet() {
    return fsa;
  }

  /**
   * get the root node of the multiword FSA
   */
  public Node getMwuNodeInterface() {
      return isMWUDictionary() ? mwuFsa.getNodeInterface() : null;
  }

  protected int getCheckSum(){
    return summary.getCheckSum();
  }


  /**
   * load a dictionary from a file
   * @category dictionary loading
   */
  public synchronized void load(File file) throws DLTException,
      FileNotFoundException, IOException {
    load(file, true, false);
  }

  /**
   * load a dictionary from a file
   * @category dictionary loading
   */

  public synchronized void load(File file, boolean original) throws DLTException,
      FileNotFoundException, IOException {
    load(file, original, false);

  }

  /**
   * load a dictionary from a file
   * @category dictionary loading
   */
  public void load(File file, boolean original,
                   boolean checkSum) throws DLTException,
      FileNotFoundException, IOException {

    load(new FileInputStream(file), original, checkSum);

  }

  /**
   * load a dictionary from a file
   * @category dictionary loading
   */
  public void load(File file, int flags) throws DLTException,
      FileNotFoundException, IOException {
      load(file, flags, null);
  }

  public void load(File file, int flags, ClassLoader c) throws DLTException,
      FileNotFoundException, IOException {
    load(new FileInputStream(file), flags, c);
  }

  /**
   * load a dictionary from an InputStream
   * @category dictionary loading
   */
  public void load(InputStream in, boolean original,
                   boolean checksum) throws DLTException,
      FileNotFoundException, IOException {
    // For example, original false with checksum true gives flags 0x03, which is object format plus
    // checksum.
    int flags = 0x00;
    if (!original) {
      flags |= DLT_LOAD_OBJECT;
    }
    if (checksum) {
      flags |= DLT_LOAD_CHECKSUM;
    }

    load(in, flags);
  }

  public void load(InputStream in,
                   int flags) throws DLTException,
      FileNotFoundException, IOException {
      load(in, flags, null);
  }

  /**
   * load a dictionary from an InputStream
   * @category dictionary loading
   */
  public void load(InputStream in, int flags, ClassLoader c) throws DLTException,
      FileNotFoundException, IOException {

    DataInputStream dis = null;
    FilterInputStream fin = null;
    ChecksumInputStream cis = null;
    try {
      // The checksum stream wraps the buffered stream, so every byte the loader reads passes
      // through it.
      fin = new BufferedInputStream(in, 4096);

      if ( (flags & DLT_LOAD_CHECKSUM) != 0) {

        cis = new ChecksumInputStream(fin);
        fin = cis;
      }

      dis = new DataInputStream(fin);

      this.load(dis, flags, c);

      // The trailer is optional. A checksum is verified only when the checksum flag was given and
      // bytes remain after the dictionary body; a stream that ends right after the body passes
      // unchecked.
      if (cis != null && dis.available() > 0) {

        // The checksum is captured before the trailing signature and value are read, so the
        // trailer itself is never part of the sum.
        long checksum = cis.getCheckSum();

        int sig = dis.readInt();
        if (sig != DLT_CHECKSUM_SIGNATURE) {
          throw new DLTException(Messages.getString("bad.checksumsig"));
        }

        long checksumHeader = dis.readLong();

        if (checksumHeader != checksum) {
          throw new ChecksumException();
        }

      }
    }
    finally {
      // Closing the data stream closes the whole chain, including the caller's stream. Callers
      // passing an InputStream give up ownership of it here.
      if (dis != null) {
        dis.close();
      }
    }

  }

  public void load(DataInputStream dis) throws DLTException,
      IOException {
      load(dis, 0x00, null);
  }

  public synchronized void load(DataInputStream dis, int flags) throws DLTException,
      IOException {
    load(dis, flags, null);
  }

  public synchronized void load(DataInputStream dis, int flags, ClassLoader c) throws DLTException,
      IOException {

    synchronized (summary){
      // The value returned by readHeader is kept and compared with the summary's checksum only
      // after all gloss pools are loaded.
      int sicilonsum = summary.readHeader(dis);
      CharacterMap cmap = null;
      if (!summary.isDeterministic()){
        fsa = new NDNet();
      }
      else {
        // Reads that follow need mark/reset support, so a stream without it is wrapped in a
        // buffered one first.
        if (!dis.markSupported()){
          dis = new DataInputStream(new BufferedInputStream(dis));
        }

        int signature = NetGenericFactory.getFSTSignature(dis, flags, summary);

        if (NetGenericFactory.isNetCompact(signature)) {
          glossHandler = new GlossCollectionHandler(this);
          cmap = (summary.isLowerCase()) ? NetGenericDictionaryLowercase.createCharacterMap() :
                                          NetGenericDictionary.createCharacterMap();
          fsa = (summary.isLowerCase()) ? new NetGenericDictionaryLowercase(signature, glossHandler, cmap) :
                                          new NetGenericDictionary(signature, glossHandler, cmap);
          // A freshly loaded compact net starts with no multiword net; one is created only if its
          // signature appears after the glosses.
          mwuFsa = null;
        } else {
          if ( (flags & DLT_LOAD_OBJECT) == 0) {
            fsa = new MultiNetIntegerImpl();
          }
          else {
            fsa = new MultiNetImpl();
          }
          // Object and integer nets get lowercase behaviour from a wrapper, while compact nets use
          // their own lowercase class instead.
          fsa = makeLowercaseWrapper(fsa);
          glossHandler = null;
        }
      }
      // The net was just replaced, so its owner is set again before its contents are read.
      setFSAOwnerDictionary();
      fsa.readContents(dis, flags);

      // These two summary flags mirror the policy bits that writeFSAheaders stores on save.
      summary.isMinimizable = !fsa.getChainPolicy();
      summary.isMinimized = fsa.isContracted();

      if (glossHandler != null) {
          glossHandler.ReadGlosses(dis);
          int sig;
          // skip -1 padding; the next value is either the MWU signature or the end marker
          for (sig = -1; sig == -1; sig = dis.readInt());

          // cmap is non-null here because glossHandler is set only on the compact-net path, which
          // also builds the map. makeMwuFsa also needs the field fsa to be the compact net, which
          // it already is.
          if (NetGenericFactory.isMWUSignature(sig)) {
              assert (cmap != null);
              final MWUDictionary result = makeMwuFsa(sig, cmap);
              result.readContents(dis);
              sig = dis.readInt();
          }
          // This end marker must match the value internSave writes after the network, gloss
          // collections and optional multiword net.
          if (sig != -84230466) {
              throw new DLTException(Messages.getString("error.marker"));
              }
      }

      int poolNum;
      // The int read here is the first pool's signature, not a pool count. loadGlosses reads the
      // signatures of the remaining pools itself.
      poolNum = dis.readInt();
      loadGlosses(dis, poolNum, c);
      if (getCheckSum() != sicilonsum) {
        throw new DLTException(Messages.getString("error.dict.checksum"));
      }

      summary.completeLoad();

      // convert a compact net to object format if requested
      if (fsa instanceof NetGenericDictionary && (flags & DLT_LOAD_OBJECT) != 0) {
          // A multiword net cannot be carried into object format, so such a load is rejected
          // instead of losing the multiword entries.
          if (isMWUDictionary()) {
              throw new DLTException(Messages.getString("invalid.option.object.mwu"));
          }

          fsa = (new GenericToObjectConverter((NetGenericDictionary) fsa)).convert();
          fsa = makeLowercaseWrapper(fsa);
          glossHandler = null;
      }
    }

  }

  private void loadGlosses(DataInputStream dis, int firstPoolSignature,
                           ClassLoader c) throws DLTException,
      IOException {

    int sign = firstPoolSignature;
    GlossPool gloss = null;

    // The mapper is sized one larger than the number of glosses recorded in the header.
    BackMapper mapper = new BackMapper(summary.getNumberOfGlosses() + 1L);
    for (int i = 0; i < summary.getNumberOfPools(); i++) {

      // The caller already read the first pool's signature, so only pools after the first read
      // their own. If the header records zero pools, that first signature is read but not used.
      if (i != 0) {
        sign = dis.readInt();
      }
      loadGlossPool(dis, sign, mapper, c);
    }

    // Order matters: all pools are read first, then the net remaps its gloss references, then
    // pointers are recalculated, and only then are glosses interned and reading finished.
    fsa.processGlosses(mapper);
    mapper.recalcPointers();

    for (Iterator it = getPools(); it.hasNext(); ) {
      gloss = (GlossPool) it.next();
      // The pool array has a slot for every type number, so unused types appear as null and are
      // skipped.
      if (gloss != null) {
        gloss.internGlosses();
      }
    }
    fsa.endReading();
  }

  /**
   * load the glosspool content
   * @category dictionary loading
   */
  private void loadGlossPool(DataInputStream dis, int glsSign, BackMapper mapper,
                             ClassLoader c) throws IOException,
      DLTException {
    GlossPool gloss = null;
    int type;
    String className;
    if (glsSign == DLTGLS_POOL_HEXSIGNATURE_BYTE) {
      // Masking with 0xFF turns the signed byte into a type number of 0 to 255. For example, a
      // stored byte of -1 gives 255.
      type = 0xFF & dis.readByte();
      // A type that already has a pool means the same pool appears twice in the stream, which is
      // rejected.
      if (getPoolByNumber(type) != null) {
        throw new DLTException(Messages.getString("error.dict.pool"));
      }

      gloss = registerPool(type);
    } else if (glsSign == DLTGLS_POOL_HEXSIGNATURE_CLASS) {
      className = dis.readUTF();

      type = dis.readInt();
      if (getPoolByNumber(type) != null) {
        throw new DLTException(Messages.getString("error.dict.pool"));
      }
      gloss = registerPool(className, type, c);
    } else if (glsSign == DLTGLS_POOL_HEXSIGNATURE_CLASSDATA) {
      className = dis.readUTF();
      int num = dis.readInt();
      byte[] bytes = new byte[num];

      dis.readFully(bytes);
      type = dis.readInt();
      if (getPoolByNumber(type) != null) {
        throw new DLTException(Messages.getString("error.dict.pool"));
      }
      gloss = registerPool(className, bytes, type);
    }
    else
    {
      // Any other signature means the stream is not at a pool boundary.
      throw new DLTException(Messages.getString("error.dict.pool"));
    }

    if (gloss == null) {
      throw new DLTException(Messages.getString("cannot.instantiatepool")+type);
    }
    gloss.read(dis, type, mapper);
  }

  /**
   * Save a dictionary object to its file instance. This might overwrite the original (opened) file
   * <br/> Note: to make sure you do not accidentally overwrite the original file, use {@link #save(File)}
   * @category dictionary saving
   */
  public void save() throws DLTException, FileNotFoundException,
      IOException {
    internSave(dictionaryFile, false, null);
  }


  /**
   * @category dictionary saving
   */
  public void save(boolean allow) throws DLTException, FileNotFoundException,
      IOException {
    internSave(dictionaryFile, allow, null);

  }


  /**
   * @category dictionary saving
   */
  public void save(boolean allow, SaveInfo info) throws DLTException, FileNotFoundException,
      IOException {
    internSave(dictionaryFile, allow, info);

  }

  /**
   * Save the dictionary to the specified file
   * @category dictionary saving
   */
  public void save(File file, boolean allow) throws DLTException,
      FileNotFoundException, IOException {

    internSave(file, allow, null);
  }


  /**
   * Save the dictionary to a file
   * @category dictionary saving
   */
  public void save(File file) throws DLTException,
      FileNotFoundException, IOException {

    internSave(file, false, null);

  }

  // ---------------------------------------------------------------------------
  // look up methods
  // ---------------------------------------------------------------------------


  public Object oovLookup(CharacterIterator cit, int flags)
  {
      Object result = fsa.oovLookup(cit, flags);
      return result;
  }

  /**
   * longest match lookup
   * @category match buffer
   */
  public final boolean lookupLongest(CharacterIterator it, MatchBuffer buffer) {
      boolean result = fsa.traverseLongest(it, buffer);
      return result;
  }

  /**
   * longest match lookup
   * @category match buffer
   */
  public final boolean lookupLongest(CharacterIterator it, MatchBuffer buffer,
                                     int flags, int minLength) {
      boolean result = fsa.traverseLongest(it, buffer, flags, minLength);
      return result;
  }


  public final int lookupAll(CharacterIterator it, MatchBuffer buffer,
                                     int flags, int minLength) {
      int result = fsa.traverse(it, buffer, flags, minLength);
      return result;
  }

  /**
   * longest match lookup in reverse direction
   * @category match buffer
   */
  public final boolean lookupLongestReversed(CharacterIterator it, MatchBuffer buffer) {
      boolean result = fsa.traverseLongestReversed(it, buffer);
      return result;
  }


  /**
   * look up a word; lowercase dictionaries retry with a lowercased iterator
   * @category dictionary lookup
   */
  public final GlossCollection lookupWord(CharacterIterator it, int minLength) throws DLTException {
    GlossCollection result;

    // The first lookup moves the iterator, so the start index is saved for the lowercased retry.
    int offset = it.getIndex();

    // The lowercased retry runs only for lowercase dictionaries and never on an iterator that is
    // already lowercasing, so it is not wrapped twice.
    if ((result = fsa.get(it, minLength)) == null
        && summary.isLowerCase() && !( it instanceof LowercasingCharacterIterator)) {
      LowercasingCharacterIterator lit = new LowercasingCharacterIterator(it);
      lit.setIndex(offset);
      result = fsa.get(lit, minLength);
    }

    return result;
  }

  /**
   * @category match buffer
   */
  public final int traverse(CharacterIterator it, MatchBuffer buffer) {
      int result = fsa.traverse(it, buffer);
      return result;
  }

  /**
   * @category match buffer
   */
  public final int traverseReversed(CharacterIterator it, MatchBuffer buffer) {
      int result = fsa.traverseReversed(it, buffer);
      return result;
  }

  /**
   * look up a word when traversing the automaton
   * @category dictionary lookup
   */
  public final Entry lookupWord(final String surface) throws DLTException {
    if (surface == null || surface.length() == 0) {
      throw new DLTException(Messages.getString("wrong.string"));
    }

    Entry entry = null;
    GlossCollection gl = null;
    // The whole surface must match. An unknown word gives an empty Entry, never null.
    if ( (gl = get(new StringCharacterIterator(surface), surface.length())) != null) {
      entry = new Entry(gl);
      return entry;
    } else {
      entry = new Entry();
      return entry;
    }

  }


  /**
   * more efficient look up of the characters from start to end, reusing the provided entry
   * @category dictionery
   */
   public final void lookupWord(final char[] data, int start, int end, Entry entry)
         throws DLTException {
        // end is exclusive. For example, start 2 and end 5 look up the three characters at indices
        // 2 to 4.
        lookupWordUnsafe(new String(data, start, end - start), entry);

  }

  /**
   * look up a word and provide the entry, reusing the provided objects, do not perform validation
   * @category dictionery
   */
  public final void lookupWordUnsafe(final String surface, Entry entry) throws DLTException {
    // No argument checks are done; a null surface or entry fails with a runtime exception rather
    // than a DLTException.
    entry.set(get(new StringCharacterIterator(surface), surface.length()));

  }

  /**
   * retrieve a GlossCollection for the string
   * @category dictionary lookup
   */
  public final GlossCollection get(final String surface) {
      try {
          return  lookupWord(new StringCharacterIterator(surface), surface.length());
      } catch (DLTException x) {
          return null;
      }
  }


  /**
   * retrieve a GlossCollection for the CharacterIterator
   * @category dictionary lookup
   */
  public final GlossCollection get(CharacterIterator it, int minLength)
         throws DLTException {
    // After dispose, fsa and pools are null, so every lookup through here throws.
    if (!valid()) {
      throw new DLTException(Messages.getString("invalid.dict"));
    }

    return lookupWord(it, minLength);
  }


  /**
   * Checks the header of a dictionary file
   * @category dictionery
   */
  public static void check(File file, DictionaryInfo summary) throws DLTException {
    try {
      Dictionary.readHeader(file, summary);
    }
    catch (FileNotFoundException fnfe) {
      throw new DLTException(fnfe.getMessage());
    }
    catch (IOException ioe) {
      throw new DLTException(ioe.getMessage());
    }
  }

  /**
   * Reads the header of a dictionary file into the given summary
   * @category dictionery
   */
  public static void readHeader(File file, DictionaryInfo summary) throws
      DLTException, FileNotFoundException, IOException {
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

      Dictionary.readHeader(dis, summary);
    }
    finally {
      if (dis != null) {
        dis.close();
      }
    }
  }

  /**
   * Reads a dictionary header from the stream into the given summary
   * @category dictionery
   */
  public static int readHeader(DataInputStream dis, DictionaryInfo summary) throws
      DLTException, IOException {
    return summary.readHeader(dis);

  }

  /**
   * Gets the DictionaryInfo object for this dictionary.
   * The DictionaryInfo object contains important information about the dictionary and is
   * a key element for creating new dictionaries.
   * @category dictionery
   */
  public DictionaryInfo getSummary() {
    return summary;
  }


  // ------------------------------------------------------------------------------------------------------------
  // gloss pool methods - register glosses in dictionary.  should be used prior to writing and reading dictionary
  // use of these methods changes dicitonary-info!
  // ------------------------------------------------------------------------------------------------------------

  /**
   * register the basic dictionary glosses
   * @category gloss pools
   */
  public synchronized void registerType(int type, String className) throws DLTException{
    // Pools registered by number accept types 0 to 0xFE.
    if(type >= 0x00 && type < 0xFF){
      verifyModifiable();
      if(summary == null){
        throw new DLTException(Messages.getString("invalid.dictinfo"));
      }
      registerPool(type);
      summary.addType(className, type);

    }
    else
      throw new DLTException(Messages.getString("cannot.registergloss"));
  }


  /**
   *
   * register the user defined gloss with the default gloss pool
   */
  public synchronized void registerType(int type, String className, Class glossClass) throws
      DLTException {

    // Types with user-defined classes are limited to 0x80 to 0xFE. An existing pool for the type
    // must have the same main class, or registration fails.
    if ( (type >= 0x80) && (type < 0xFF)) {

      verifyModifiable();

      GlossPool gp = getPoolByNumber(type);
      if (gp != null && gp.getMainClass() != glossClass) {
        throw new DLTException(Messages.getString("error.typeid"));
      }
      registerPool(glossClass, type);
      summary.addType(className, type);

    }
    else {
      throw new DLTException(Messages.getString("cannot.registergloss"));
    }
  }

  /**
   * register a user defined gloss type with its class and class data
   *
   * @category gloss pools
   */
  public synchronized void registerType(int type, String className,
                           Class glossClass, byte[] glossClassData) throws DLTException{

    if(( type >= 0x80) && (type < 0xFF)){


      verifyModifiable();

      GlossPool poolByNumber = getPoolByNumber(type);
      if (poolByNumber != null && poolByNumber.getMainClass() != glossClass) {
        throw new DLTException(Messages.getString("error.typeid"));
      }

      registerPool(glossClass, glossClassData, type);
      summary.addType(className, type);


    }
    else{
      throw new DLTException(Messages.getString("cannot.registergloss"));
    }

  }

  // ------------------------------------------------------------------------------------------------------------
  // gloss methods - add glosses to dictionary. used when populating dictionary.
  // ------------------------------------------------------------------------------------------------------------

  /**
   * Add the glosses with specified data to the dictionary
   */
  public Gloss addUserGloss(int type, byte[] data, int ruleIndex) throws DLTException {
    // Raw data glosses are accepted only for the user range 128 to 254, and only when the pool was
    // registered beforehand.
    if (type >= 128 && type < 255) {
      if(data == null){
        throw new DLTException(Messages.getString("invalid.data"));
      }

      verifyModifiable();

      GlossPool gp = getPoolByNumber(type);
      if (gp == null) {
        throw new DLTException(Messages.getString("error.gloss.notregister"));
      } else {
        return gp.checkIn(new UserDefinedDefaultGloss(type, data));
      }
    } else {
      throw new DLTException(Messages.getString("cannot.addgloss"));
    }

  }

  /**
   * add a  gloss object to the dictionary registry
   * @category object-based gloss pools
   */
  public Gloss addUserGloss(int type, Gloss gloss) throws DLTException {
    // Object glosses accept any type from 1 to 254. Type 0 and 255 are refused.
    if (type >= 1 && type < 255) {
        verifyModifiable();
        final GlossPool gp = getPoolByNumber(type);
        if (gp == null) {
            throw new DLTException(Messages.getString("error.gloss.notregister"));
        }
        else {
            return gp.checkIn(gloss);
        }

    } else {
      throw new DLTException(Messages.getString("cannot.addgloss"));
    }
  }

  /**
   * add a  gloss object to the dictionary registry
   * @category object-based gloss pools
   */
  public Gloss addGloss(int type, Gloss gloss) throws DLTException {
    return addUserGloss(type, gloss);
  }


  /**
   * Adds a word to the dictionary with an associated gloss
   * @param surface The word to be added to the dictionary
   * @param gloss The gloss to be associated with this word
   */
  public final void addWord(String surface,
                      Gloss gloss) throws DLTException {
    if(surface == null || surface.length() == 0){
      throw new DLTException(Messages.getString("invalid.surface"));
    }
    verifyModifiable();
    fsa.add(new StringCharacterIterator(surface), surface.length(), gloss);
  }

  public final void addWord(CharacterIterator it, int len,
                      Gloss gloss) throws DLTException {
    if(it == null || len == 0){
      throw new DLTException(Messages.getString("invalid.surface"));
    }
    verifyModifiable();

    fsa.add(it, len, gloss);



  }

  /**
   * Adds a multiword unit with an associated gloss
   */
  public final void addMWU(String[] surfaces, Gloss gloss) throws DLTException {
    addMWU(Arrays.asList(surfaces), gloss);
  }

  public final void addMWU(List surfaces, Gloss gloss) throws DLTException {
    if(surfaces == null || surfaces.isEmpty()){
      throw new DLTException(Messages.getString("invalid.surface"));
    }
    verifyModifiable();
    getOrMakeMwuFsa().addSimple(surfaces, gloss);
  }

  public final void addMWU(String[] surfaces, int flags, Gloss gloss) throws DLTException {
    addMWU(Arrays.asList(surfaces), flags, gloss);
  }

  public final void addMWU(List surfaces, int flags, Gloss gloss) throws DLTException {
    if(surfaces == null || surfaces.isEmpty()){
      throw new DLTException(Messages.getString("invalid.surface"));
    }
    verifyModifiable();
    getOrMakeMwuFsa().addMWU(surfaces, flags, gloss);
  }

  public final void addMWU(MWUElement[] elements, int flags, boolean option, Gloss gloss) throws DLTException {
    addMWU(Arrays.asList(elements), flags, option, gloss);
  }

  public final void addMWU(List elements, int flags, boolean option, Gloss gloss) throws DLTException {
    if(elements == null || elements.isEmpty()){
      throw new DLTException(Messages.getString("invalid.surface"));
    }
    verifyModifiable();
    getOrMakeMwuFsa().addMWU(elements, flags, option, gloss);
  }

  /**
   * Adds a word with each of the given glosses
   */
  public final void addWord(String surface, Gloss[] glosses) throws DLTException {
    for (int i = 0; i < glosses.length; i++) {
      addWord(surface, glosses[i]);
    }
  }

  public final void put(String surface, Gloss gloss) throws DLTException {
    addWord(surface, gloss);
  }

  public final void put(CharacterIterator it, int len, Gloss gloss) throws DLTException {
    addWord(it, len, gloss);
  }

  /**
   * add the morphology gloss
   */
  public final Gloss addMorphGloss(Gloss[] glosses, int ruleIndex) throws DLTException {
    if(glosses == null){
      throw new DLTException(Messages.getString("null.parameter"));
    }
    return addUserGloss(1, new MidGloss(glosses));
  }

  public final Gloss addMorphGloss(Gloss[] glosses) throws DLTException {
    return addMorphGloss(glosses, 0);
  }

  /**
   * add the lemma gloss
   */
  public final Gloss addLemmaGloss(String lemma, int ruleIndex) throws DLTException {
    if(lemma == null){
      throw new DLTException(Messages.getString("null.parameter"));
    }
    return addUserGloss(11, new LemmaGloss(lemma));
  }

  /**
   * add the language name gloss
   */
  public final Gloss addLanguageGloss(String language, int value) throws DLTException {
    if(language == null){
      throw new DLTException(Messages.getString("null.parameter"));
    }
    return addUserGloss(16, new LangNameGloss(language, value));
  }

  public final Gloss addIntegerGloss(int code, int ruleIndex) throws DLTException {
    return addUserGloss(18, new IntegerGloss(code));
  }

  public final Gloss addLemmaGloss(String lemma) throws DLTException {
    return addLemmaGloss(lemma, 0);
  }

  /**
   * add the feature set gloss; the first two values and the last one must fit in a byte,
   * the two flags must be 0 or 1
   */
  public final Gloss addFeatureSetGloss(int value1, int value2, int flag1, int flag2, int value3)
      throws DLTException {
    // Each value must lie in 0 to 255 and each flag in 0 or 1. For example, 256 & ~0xff is 256 and
    // -1 keeps all high bits set, so both are rejected.
    if((value3 & ~0xff) == 0 && (value1 & ~0xff) == 0 && (value2 & ~0xff) == 0
        && (flag1 & ~1) == 0 && (flag2 & ~1) == 0){
      return addUserGloss(15, new FeatureSetGloss(value1, value2, flag1, flag2, value3));
    }
    throw new DLTException(Messages.getString("error.data"));
  }

  public final Gloss addFeatureSetGloss(int value1, int value2, int flag1, int flag2) throws DLTException {
    return addFeatureSetGloss(value1, value2, flag1, flag2, 0);
  }

  public final Gloss addFeatureSetGloss(int value1, int value2, boolean flag1, boolean flag2,
                                        boolean flag3, boolean flag4) throws DLTException {
    if((value1 & ~0xff) == 0 && (value2 & ~0xff) == 0){
      return addUserGloss(15, new FeatureSetGloss(value1, value2, flag1, flag2, flag3, flag4));
    }
    throw new DLTException(Messages.getString("error.data"));
  }

  public Gloss addFeatureSetGloss(int value1, int value2, boolean flag1, boolean flag2,
                                  boolean flag3, boolean flag4, boolean flag5) throws DLTException {
    if((value1 & ~0xff) == 0 && (value2 & ~0xff) == 0){
      return addUserGloss(15, new FeatureSetGloss(value1, value2, flag1, flag2, flag3, flag4, flag5));
    }
    throw new DLTException(Messages.getString("error.data"));
  }

 /**
   * Close out the things that this Dictionary holds (MultiNet, pools etc.)
   */
  public synchronized void dispose() throws DLTException {
    // Once the fields are cleared, valid() is false and every method that checks it throws
    // "invalid.dict".
    lockClose();

    fsa = null;
    summary = null;
    dictionaryFile = null;
    pools = null;
  }

  /**
   * check whether this dictionary is valid
   */
  protected boolean valid(){
    return fsa != null && pools != null;
  }


  public final String[] getLanguages() throws DLTException {
    return getSummary().getLanguages();
  }


  /**
   * add a category-name-type gloss
   */

  public final Gloss addCatNameGloss(String catName, int ruleIndex) throws DLTException {
    if(catName == null){
      throw new DLTException(Messages.getString("null.parameter"));
    }
    return addUserGloss(19,  new CatNameGloss(catName));
  }

  /**
   * add a cut-paste type gloss
   */
  public final Gloss addCutPasteGloss(String tocut, String topaste,
                                int  type , int ruleIndex )
      throws DLTException {
    if(tocut == null || topaste == null){
      throw new DLTException(Messages.getString("null.parameter"));
    }
    BasicCutPasteGloss gloss;
    // Only types 12 and 21 are accepted, and the pool used is the one of the gloss that was built.
    switch(  type )
    {
    case 12 :
       gloss = new CutPasteGloss(tocut,topaste);
       break;
    case 21 :
       gloss = new StemCutPasteGloss(tocut,topaste);
       break;
    default :
      throw new DLTException(Messages.getString("invalid.type"));
    }
    return addUserGloss(gloss.getType(),gloss);
  }


  /**
   * add the grammar type
   */

  public final Gloss addGrammarGloss(int[] codeVector, int ruleIndex) throws DLTException {


    if(codeVector == null){
      throw new DLTException(Messages.getString("null.parameter"));
    }
    return addUserGloss(13, new GrammarGloss(codeVector));
  }

  /**
   * add the Japanese morphology gloss
   */

  public Gloss addJAMorphGloss(int morphCode, int jpos, int prolongSound,
                              int ruleIndex) throws DLTException {

    if(prolongSound != 0 && prolongSound != 1){
      throw new DLTException(Messages.getString("error.parameter"));
    }

    // jpos 0 means the part of speech is derived from the morphology code.
    return addUserGloss(32,
                jpos == 0 ? new JaMorphGloss(morphCode, JKOM.toJPOS(morphCode), prolongSound)
                                : new JaMorphGloss(morphCode, jpos, prolongSound));
  }

  /**
   * add the Japanese morphology gloss
   */
  public Gloss addJAMorphGloss(int morphCode, int jpos, boolean ruby,
                              boolean voicing) throws DLTException {

    return addUserGloss(32,
                        jpos == 0 ? new JaMorphGloss(morphCode, JKOM.toJPOS(morphCode), ruby, voicing)
                        : new JaMorphGloss(morphCode, jpos, ruby, voicing));

  }


  /**
   * add the Japanese word gramset gloss
   */

  public final Gloss addJaGramSetGloss(long[] codeVector) throws DLTException {

    if(codeVector == null){
      throw new DLTException(Messages.getString("invalid.data"));
    }
    return addUserGloss(34,
                        new JaGramSetGloss(codeVector));

  }


  /**
   * add the JKom melded collection type gloss
   */

  public final Gloss addJkomBasedCollectionGls(int dictNumber, Gloss[] glosses, int ruleIndex) throws DLTException {


   if(glosses == null){
     throw new DLTException(Messages.getString("null.parameter"));
   }

   return addUserGloss(4,
                       new JkomCollectionGloss(dictNumber, glosses, ruleIndex));
  }

  /**
   * add the phonetic type gloss
   */
  public final Gloss addPhoneticSpellingGloss(String data, int ruleIndex) throws DLTException {

  if( data == null  ){
  throw new DLTException(Messages.getString("null.parameter"));

   }
        return addUserGloss( 23,  new PhoneticSpellingGloss(data) );
   }



  /**
   * add the POS melded collection type gloss
   */
  public final Gloss addPosBasedCollectionGls(int pos, Gloss[] glss, int ruleIndex) throws DLTException {

  if( glss == null )
  {
  throw new DLTException(Messages.getString("null.parameter"));
  }

        return addUserGloss( 2,

                new PosCollectionGloss( pos, glss, ruleIndex) );
  }

  /**
   * add the synonym type gloss
   */
  public final Gloss addSynGloss(String data, int ruleIndex) throws DLTException {
        if( data == null  )
        {
        throw new DLTException(Messages.getString("null.parameter"));
           }

        return addUserGloss(22,  new SynonymGloss(data) );


    }

  /**
   * add the stem gloss
   */
  public final Gloss addStemGloss(String data, int ruleIndex ) throws DLTException {

        if( data  == null  ){
                throw new DLTException(Messages.getString("null.parameter"));
           }
        return addUserGloss( 20,  new StemGloss(data) )  ;

   }
  /**
   * add the TCR gloss
   */

  public final Gloss addTCRGloss(int trans, int case_, int char_,
                           String rule, int ruleIndex ) throws DLTException {
        if( rule  == null  ){
           throw new  DLTException(Messages.getString("invalid.rule"));
               }
        // Each of the three codes must lie in 0 to 255.
        if(    trans > 255 || trans < 0
            || case_ > 255 || case_ < 0
            || char_ > 255 || char_ < 0  ){
           throw new  DLTException(Messages.getString("invalid.parameter"));
            }
        return addUserGloss( 17, new TCRGloss( trans, case_, char_, rule ) );

 }


  /**
   * add the pcode type gloss
   */
  public final Gloss addPcodeGloss( String data ) throws DLTException {

        if( data  == null  ){
               throw new DLTException(Messages.getString("null.parameter"));
        }
        return addUserGloss( 14, new PcodeGloss( data  ) ) ;

    }
  /**
   * add the string type gloss
   */
  public final Gloss addStringGloss( String data, int ruleIndex  ) throws DLTException {

        if( data  == null  ){
                throw new DLTException(Messages.getString("null.parameter"));
           }
        return addUserGloss( 60, new  StringGloss(data, ruleIndex ) );
  }
  /**
   * add the typed string type gloss
   */
  public final Gloss addTypedStringGloss(StringGloss type,  String value,
                                   int ruleIndex  ) throws DLTException {

      if(  value == null || type == null  ){
              throw new DLTException(Messages.getString("null.parameter"));
         }
      return addUserGloss( 66, new  TypedStringGloss(type, value, ruleIndex )  );
   }

  /**
   * add the integer type gloss
   */
  public final Gloss addIntegerGloss( int code  ) throws DLTException {

    return addUserGloss(    18, new IntegerGloss(code) );
  }

  /**
   * add gtype-integer associated gloss
   */

  public final Gloss addTypedIntGloss( StringGloss strGloss, int value, int ruleIndex  )
         throws DLTException {

    if(strGloss == null){
      throw new   DLTException(Messages.getString("null.parameter"));

    }

    return addUserGloss(   67, new TypedIntGloss(strGloss, value, ruleIndex) );

  }

  /**
   * add the double-type gloss
   */

  public final Gloss addTypedDoubleGloss( StringGloss strGloss, double  value,
                                      int ruleIndex  ) 	throws DLTException
  {
    if(strGloss == null){
        throw new   DLTException(Messages.getString("null.parameter"));

    }
    return addUserGloss(       68, new TypedDoubleGloss(strGloss,  value, ruleIndex)  );

  }

  /**
   * add the vector-type gloss
   */

  public final Gloss addTypedVectorGloss(StringGloss strGloss,  Gloss[]  value, int ruleIndex  )
         throws DLTException
  {
    if(value == null || strGloss == null){
      throw new   DLTException(Messages.getString("null.parameter"));
    }


    return addUserGloss(       69, new TypedVectorGloss(strGloss, value, ruleIndex )  );

  }

  /**
   * initiates the dictionary contraction.
   */
  public final void contract() throws DLTException {
    if(!valid()){
      throw new DLTException(Messages.getString("invalid.dict"));
    }
    fsa.contract();
  }

  // --------------------------------------------------------------------------------------
  // append method to append one dictionary to another
  // --------------------------------------------------------------------------------------

  /**
   * append one dictionary to another
   */
   public void append(Dictionary dict) throws DLTException  {

    append(dict, DLT_APPEND_DEST_LANG);

   }

  /**
   * append one dictionary to another
   */
  public void append(Dictionary dict, int langHint) throws DLTException {

    if(langHint != DLT_APPEND_DEST_LANG && langHint != DLT_APPEND_SRC_LANG){
      throw new DLTException(Messages.getString("invalid.langopt"));
    }

    if(!valid()){
      throw new DLTException(Messages.getString("invalid.dict"));
    }

    // The checks done by verifyModifiable are done here explicitly because the override below
    // would bypass them.
    if (!fsa.isModifiable()) {
      throw new DLTException(Messages.getString("error.dict.not.modifiable"));
    }


    if(!dict.valid() || !dict.summary.isDeterministic()){

      throw new DLTException(Messages.getString("invalid.dict"));
    }
	try{

    synchronized(this){
      // While this counter is above zero, verifyModifiable skips all its checks. Gloss pools can
      // then be registered during the append even if the summary is not editable.
      overrideModifiable += 1;
    }

    // First copy the dictinfo
    DictionaryInfo glossydict = dict.getSummary();

    // Gloss types are merged into the summary before any entries are copied. Pools for them are
    // registered as the glosses arrive through gloss_registerer.
    if(langHint == DLT_APPEND_SRC_LANG){
      this.summary.addAllTypes(glossydict);
    }
    else if(langHint == DLT_APPEND_DEST_LANG){
      this.summary.addAllTypesIgnoreLang(glossydict);

    }

    NetGenericDictionary destFsa = null;

           // Compact nets append directly, with the source either as a compact net or from its
           // first node. Other destination nets copy the source entry by entry through a
           // traversal.
           if ( this.fsa instanceof NetGenericDictionary) {
            destFsa = (NetGenericDictionary)this.fsa;

         if (dict.fsa instanceof NetGenericDictionary)
            destFsa.append( (NetGenericDictionary)dict.fsa, this.gloss_registerer );
            else
             destFsa.append( dict.fsa.first(), this.gloss_registerer );

             if(dict.isMWUDictionary()) {
                this.getOrMakeMwuFsa().append(dict.getMwuFsa(), this.gloss_registerer);
            }
            }
        else {
            (new AppendTraverse(this, gloss_registerer)).doTraverse(dict.fsa.first());
         }

  	}
      finally {
          // The counter is decremented in finally so a failed append does not leave the dictionary
          // permanently unchecked.
          synchronized(this){  overrideModifiable -= 1;  }
      }
    } // append()


  private void setFSAOwnerDictionary() {
      fsa.setOwnerDictionary(this);
  }



  public final GlossProcessor atomic_gloss_registerer = new AtomicGlossRegisterer();

  public final GlossProcessor gloss_registerer = new GlossCollectionProcessor(atomic_gloss_registerer);

  /**
   * Removes an entry from this dictionary matching the surface form and gloss values of the
   * supplied entry
   *
   * @param surface The surface form to remove
   * @param entry The entry containing the glosses to remove
   */
  public final void removeEntry(String surface, Entry entry) throws DLTException {
    if( entry == null  ){
        throw new DLTException(Messages.getString("invalid.entry"));
    }
    // An entry with no current item removes with a null gloss.
    removeWord(surface ,( entry.current == null ? null : entry.current.gloss));
  }

  /**
   * removes  a gloss from the dictionary
   * @param gloss The gloss to remove from the dictionary
   */
  public final void removeWord(String surface, Gloss gloss)
         throws DLTException  {
    verifyModifiable();

    fsa.removeGloss(new StringCharacterIterator(surface), surface.length(), gloss);
  }
  /**
   * stamp  the dictionary with a copyright statement
   */
  public final void stampCopyright(String cstmt) throws DLTException {

    if(cstmt == null){
      throw new DLTException(Messages.getString("invalid.parameter"));
    }


    if(summary == null){
      throw new DLTException(Messages.getString("invalid.dictinfo"));
    }
    summary.setCopyrightStatement(cstmt);



  }

  /**
   * Set the version information of this dictionary
   */
  public void setVersion(int version) throws DLTException {
    summary.version = version;
  }

  // ------------------------------------------------------------------------------------------------------------
  // Dictionary Info methods - these are simple convenience methods for DictionaryInfo
  // ------------------------------------------------------------------------------------------------------------

  /**
   * Returns an array of function masks for the languages
   */
  public synchronized Object [] getFunctionMasks(){

  synchronized(summary){
    String[] languages = summary.getLanguages();
    Object[] functionMasks = new Object[languages.length] ;

    for(int i = 0; i < languages.length; ++i){

      Integer [] functions = summary.getFunctions( languages[i]);
      // Each element is an int[] of function masks for the language at the same index of
      // getLanguages.
      functionMasks[i] = new int[functions.length];

      for(int j =0; j < functions.length ; ++j){
        Integer func = (Integer) functions[j];
        ((int[])functionMasks[i])[j] = func.intValue();
      }

    }


    return functionMasks;
  }



  }

  /**
   * Returns the number of registered gloss pools
   */
  public synchronized int getPoolNum(){
    int result = 0;
    for( int i = 0; i < pools.length; ++i){
      if( pools[i] != null)
         ++result ;
    }
    return result;
  }

  /**
   * get all the glosspools
   */
  Iterator/*<GlossPool>*/ getPools(){
    // The iterator includes null slots, and each position equals the pool type, which writeGlosses
    // relies on.
    return Arrays.asList(pools).iterator();
  }

  /**
   * returns the accumulated size of all gloss pools
   */
  synchronized int getPoolSizeSum() {
    int size = 0 ;
    GlossPool pool = null;
    for(Iterator it = getPools(); it.hasNext();  ){

      pool = (GlossPool)it.next();
      if(pool != null){
        size += pool.getSize();
      }
    }

    return size;
  }

  // ------------------------------------------------------------------------------------------------------------
  // save methods
  // ------------------------------------------------------------------------------------------------------------
  private void writeFSAheaders(DataOutput out, int numNodes0,  int numCollections, int fstSignature)
      throws java.io.IOException{
    out.writeInt(  -1161904401 );
    out.writeInt(0);
    // The gloss collection count is written in two places of this header.
    int numNodes2 = numCollections;
    out.writeInt(numNodes2);
    out.writeInt(     fstSignature);
    out.writeInt(     numNodes0        );
    out.writeInt(numNodes2);

    // Bit 2 records a contracted net and bit 1 the chain policy. For example, a contracted net
    // with chain policy set writes 3.
    int polArcs = ((fsa.isContracted() ? 2 : 0) | (fsa.getChainPolicy() ? 1 : 0));
    out.writeInt(polArcs);
  }

  private synchronized void writeGlosses(DataOutputStream dos, GlossMapper map)
      throws DLTException, IOException {
    int counter = 0;
    for (Iterator it = getPools(); it.hasNext(); ++counter) {
      GlossPool gp = (GlossPool) it.next();
      if (gp == null) {
        continue;
      }

      // pools below 0x80 are identified by their number, the others by their class
      if (counter < 0x80) {
        dos.writeInt(DLTGLS_POOL_HEXSIGNATURE_BYTE);
        dos.writeByte(counter);
      }
      else {
        // Pools whose class came from bytes store those bytes too, so the class can be defined
        // again on load without being on the class path.
        if (gp.getMainClassBytes() != null) {
          dos.writeInt(DLTGLS_POOL_HEXSIGNATURE_CLASSDATA);
          dos.writeUTF(gp.getMainClass().getName());
          byte[] bytes = gp.getMainClassBytes();

          dos.writeInt(bytes.length);
          dos.write(bytes);
          dos.writeInt(counter);
        }
        else {
          dos.writeInt(DLTGLS_POOL_HEXSIGNATURE_CLASS);
          dos.writeUTF(gp.getMainClass().getName());
          dos.writeInt(counter);
        }

      }

      gp.write(dos, map);
    }

    // Reassignment runs only after every pool has been written through the same mapper.
    map.reAssign();
  }

  /**
   * Performs an internal save on the supplied DataOutputStream
   * @return the size of the header and FSA part
   */
  private int internSave(final DataOutputStream dos, boolean allow, SaveInfo info)
      throws DLTException, IOException {

    // Sizes in SaveInfo are positions taken from this stream. The header size equals the real
    // header length only when the stream starts empty, as it does for a new file.
    final int start = dos.size();
    final GlossMapper map = new GlossMapper(pools);

    try {
      MultiNet mnet = fsa.getMultiNet();
      int fsaSize;
      int posGlossArcs;
    // There are three output layouts: the compact net; the integer net, unless allow is set; and
    // any other net, including an integer net with allow set, written through a node hash index
    // over the first node.
    if (mnet instanceof NetGenericDictionary) {
      final NetGenericDictionary net = (NetGenericDictionary)mnet;
      assert glossHandler != null;
      net.ensureInitialized();

      summary.writeHeader(dos, this, net.getSize());
      final int posNodeHeaderBegin = dos.size();
      if (info != null) {
        info.setHeaderSize(posNodeHeaderBegin);
      }

      writeFSAheaders(dos, net.getSize(), glossHandler.getGlossCollectionCount(), net.getSignature());
      final int posNode = dos.size();
      if (info != null) {
        info.setFsaHeaderSize(posNode - posNodeHeaderBegin);
      }

      net.writeNodes(dos);
      posGlossArcs = dos.size();
      fsaSize = posGlossArcs - start;
      if (info != null) {
        info.setFsaSize(posGlossArcs - posNode);
      }

      glossHandler.writeGlossCollections(dos, map);

      // Only a non-empty multiword net is written. An allocated but empty one leaves no trace in
      // the file.
      if (isMWUDictionary()) {
        dos.writeInt(mwuFsa.getSignature());
        mwuFsa.writeNodes(dos);
      }
      // end marker after the network and gloss collections
      dos.writeInt(-84230466);
    }
    else if (mnet instanceof MultiNetIntegerImpl && !allow) {
      final MultiNetIntegerImpl net = ((MultiNetIntegerImpl)mnet);
      final int numNodes = net.getNodeCount();

      summary.writeHeader(dos, this, numNodes);
      final int posNodeHeaderBegin = dos.size();
      if (info != null) {
        info.setHeaderSize(posNodeHeaderBegin);
      }

      writeFSAheaders(dos, numNodes, net.getGlossCollectionCount(), 1766224756);
      final int posNode = dos.size();
      if (info != null) {
        info.setFsaHeaderSize(posNode - posNodeHeaderBegin);
      }

      net.writeNodes(dos);

      posGlossArcs = dos.size();
      fsaSize = posGlossArcs - start;
      if (info != null) {
        info.setFsaSize(posGlossArcs - posNode);
      }

      net.writeGlossCollections(dos, map);
    }
    else {
      final NodeHashIndex index = new NodeHashIndex(mnet.first());
      final int numNodes = index.getNodeCount();
      summary.writeHeader(dos, this, numNodes);

      final int posNodeHeaderBegin = dos.size();
      if (info != null) {
        info.setHeaderSize(posNodeHeaderBegin);
      }

      writeFSAheaders(dos, numNodes, index.getGlossCollectionCount(), -1161904401);
      final int posNode = dos.size();
      if (info != null) {
        info.setFsaHeaderSize(posNode - posNodeHeaderBegin);
      }

      index.write_nodes(dos, 0);

      posGlossArcs = dos.size();
      fsaSize = posGlossArcs - start;
      if (info != null) {
        info.setFsaSize(posGlossArcs - posNode);
      }

      index.write_gloss_header(dos, map);
    }

    final int posModelSize = dos.size();
    if (info != null) {
        info.setGlossCollectionSize(posModelSize - posGlossArcs);
    }

    writeGlosses(dos, map);

    final int end = dos.size();

    if (info != null)
      info.setGlossSize(end - posModelSize);

    return fsaSize;
    } catch (IOException io) {
      // IO and dictionary exceptions pass through unchanged; any other exception is printed and
      // wrapped in a DLTException.
      throw io;
    } catch (DLTException dlte) {
      throw dlte;
    } catch (Exception e) {
      e.printStackTrace();
      throw new DLTException(e.getMessage());
    }
  }

  private synchronized void internSave(File fileName, boolean allow, SaveInfo info) throws DLTException, FileNotFoundException, IOException {

        DataOutputStream dos = null;
        try {

        ChecksumOutputStream osum = new ChecksumOutputStream(new BufferedOutputStream(new FileOutputStream(fileName), 4096));
        dos = new DataOutputStream(osum);

        // The return value is the byte count from the start of the stream through the FSA nodes.
        // With a fresh file stream this is header plus FSA headers plus nodes.
        final int written = internSave(dos, allow, info);

        // The FSA size is added to the checksum before the checksum is taken. The same value is
        // patched into the file below, after the checksummed stream is closed.
        osum.updateInteger( written );

        long checksum = osum.getCheckSum();
        dos.writeInt(DLT_CHECKSUM_SIGNATURE);
        dos.writeLong(checksum);

        // The stream is flushed and closed before the file is reopened for random access.
        // Otherwise buffered bytes could be written after the patch below and overwrite it.
        dos.flush();
        dos.close();
        // Cleared so the outer finally block does not close the stream a second time.
        dos = null;

        // write the FSA size at the position referenced by the int at offset 26
        RandomAccessFile r = null;
        try{
          r = new RandomAccessFile(fileName,"rw");
          // The int at this offset is read as a position, and the FSA size goes 4 bytes past it.
          // The header written by summary.writeHeader must keep that int at exactly this offset.
          r.seek(26L);
          r.seek(r.readInt() + 4);



          r.writeInt(written);



        }finally
        {
          if(r != null ){
            r.close();
          }
        }

        }catch(IOException io){
          throw io;
        }
        catch(DLTException dlte){
          throw dlte;
        }
        catch(Exception e){

          throw new DLTException(e.getClass().getName() + ":" + e.getMessage());
        }finally{
          if( dos != null){
                 dos.close();
           }
        }

  }

  /**
   * Verifies that a dictionary is modifiable, that the dictionary info and fsa allow this
   */
  private void verifyModifiable() throws DLTException {

    // The override also skips the validity check, so this returns even after dispose while an
    // append is running.
    if (overrideModifiable > 0) {
        return;
    }

    if(!valid()){
      throw new DLTException(Messages.getString("invalid.dict"));
    }
    if(!summary.isEditable()){
        throw new DLTException(Messages.getString("error.dict.not.editable"));
    }
    if(!fsa.isModifiable()){
      throw new DLTException(Messages.getString("error.dict.not.modifiable"));
    }

  }

  public boolean isModifiable() {
      return valid() && summary.isEditable() && fsa.isModifiable();
  }


  /**
   * Gets the file corresponding to this dictionary.
   * @return A file instance
   */
  public File getFile() {
    return dictionaryFile;
  }

  public void setFile(File file) {
      dictionaryFile = file;
  }

  /**
   * Returns a string representation of this dictionary
   * @return A string representation of this dictionary
   */
  public String toString() {
      DictionaryInfo summary = getSummary();
      return (dictionaryFile != null) ?
          dictionaryFile.getAbsolutePath() :
          "(no file) " + ((summary != null) ? summary.toString() : "[no summary]");
  }

  public static class SaveInfo {

      private int _fsaHeaderSize;
      private int _fsaSize;
      private int _glossCollectionSize;
      private int _glossSize;
      private int _headerSize;
      private int _mwIndicesSize;

      public int getFsaHeaderSize() {
          return _fsaHeaderSize;
      }

      void setFsaHeaderSize(int fsaHeaderSize_) {
          this._fsaHeaderSize = fsaHeaderSize_;
      }

      public int getFsaSize() {
          return _fsaSize;
      }

      void setFsaSize(int fsaSize_) {
          this._fsaSize = fsaSize_;
      }

      public int getGlossCollectionSize() {
          return _glossCollectionSize;
      }

      void setGlossCollectionSize(int glossCollectionSize_) {
          this._glossCollectionSize = glossCollectionSize_;
      }

       void setMwIndicesFstSize(int mwIndicesSize_) {
          this._mwIndicesSize = mwIndicesSize_;
      }

      public int getMwIndicesFstSize() {
          return _mwIndicesSize;
      }

      public int getGlossSize() {
          return _glossSize;
      }

      void setGlossSize(int glossSize_) {
          this._glossSize = glossSize_;
      }

      public int getHeaderSize() {
          return _headerSize;
      }

      void setHeaderSize(int headerSize_) {
          this._headerSize = headerSize_;
      }

  }


  /**
   * Registers the pool of a gloss type if needed and checks the gloss in
   */
  private class AtomicGlossRegisterer implements GlossProcessor {

    AtomicGlossRegisterer(){

    }



    /**
     * Registers the pool for a gloss type on first sight, by class for types 0x80 and above and by
     * number below that, then checks the gloss into the pool.
     */
    public Object process(Object obj) throws DLTException {
      Gloss collected = (Gloss)obj;

       int pool = collected.getType();

       if( getPoolByNumber(pool) == null ){
         if(pool >= 0x80){
          registerType(pool,null,collected.getClass(), null  );
        }
        else
          registerType(pool, null);


      }
      return addGloss(pool,collected);
    }

    public void reset() {

    }
  }


  /**
   * a single element of a multiword unit, which may be optional
   */
  public static class MWUElement
  {
    public MWUElement(String[] fromtypes, String lemma, boolean optional)
    {
      this(Arrays.asList(fromtypes), lemma, optional);
    }

    public MWUElement(List<String> fromtypes, String lemma, boolean optional)
    {
      surfaceForms = fromtypes;
      // An empty lemma is stored as null, so "no lemma" has one representation.
      if (lemma != null && lemma.equals(""))
      {
        this.lemma = null;
      }
      else
      {
        this.lemma = lemma;
      }
      this.optional = optional;
    }

    public MWUElement(List<String> fromtypes)
    {
      this(fromtypes, null, false);
    }

    public MWUElement(String[] fromtypes)
    {
      this(Arrays.asList(fromtypes));
    }

    /**
     * The text is the lemma, else the first surface form, else a placeholder. A "?" is appended
     * for optional elements, so an optional element with lemma "run" prints "run?".
     */
    public String toString()
    {
      String result;
      if (lemma != null && lemma.length() > 0)
      {
        result = lemma;
      }
      else if (surfaceForms.size() > 0)
      {
        result = surfaceForms.get(0);
      }
      else
      {
        result = "***empty***";
      }

      if (optional)
      {
        result += '?';
      }
      return result;
    }



    public List<String> surfaceForms;
    public String lemma;
    public boolean optional;
  }


  private class CountTraverse extends Traverse
  {
    private long count;

    CountTraverse(){
    }

    /**
     * Every node the traversal hands to process adds one to the count.
     */
    public void process(Node arc) {
       count++;
    }

    public long count() throws DLTException {
      count = 0;

      doTraverse( Dictionary.this.fsa.first() );
      return count;


    }

  }
}
