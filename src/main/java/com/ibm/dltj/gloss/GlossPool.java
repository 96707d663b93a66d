/*
 * Keeps one map per gloss class that interns equal glosses, and creates new instances of that
 * class by reflection while reading. instantiate turns a numeric type code or a class name into a
 * pool. read decodes a stream into new glosses, registers each with a BackMapper under its stored
 * id, and holds them in localMap until internGlosses checks them into the map. Map values are
 * normally the gloss itself; a GlossMapper replaces them with Integer indices for write, and
 * reAssign puts the glosses back.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.BackMapper;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GlossPool {

    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Ltd. 2003, 2009.\n\n";
    }

    /**
     * Initial capacity of the Hashtable; it grows past this as glosses are added.
     */
    private final static int DLTGLS_HASHTABLE_SIZE = 1021;

    /**
     * the gloss hash.
     */
    public final Map glossHash;
    
    // factory info

    private final Class mainClass;

    /**
     * Public no-argument constructor of the gloss class, which newGloss calls once per gloss read.
     */
    private final Constructor mainConstructor;
    /**
     * Only the two-argument constructor sets this; the other constructors leave it null.
     */
    private final byte[] classBytes;
    
    /**
     * Filled by read and released by internGlosses.
     */
    private Gloss[] localMap;

    public GlossPool() throws DLTException {
        this(IntegerGloss.class, null);
    }

    public GlossPool(Class glossClass) throws DLTException {
        this(glossClass, null);
    }
    
    /**
     * The class must be non-null, a Gloss subtype and have a public no-argument constructor.
     * getConstructor finds only public constructors, so a class with only a private one fails with
     * the dlt.class message.
     */
    @SuppressWarnings("unchecked")
    public GlossPool(Class clazz, byte[] bytes) throws DLTException {
        glossHash = new Hashtable(DLTGLS_HASHTABLE_SIZE);
        mainClass = clazz;
        classBytes = bytes;
        if(clazz == null) {
            throw new DLTException(Messages.getString("null.class"));
        }
        if(!Gloss.class.isAssignableFrom(clazz)) {
            throw new DLTException(Messages.getString("cannot.createpool"));
        }
        try {
            mainConstructor = clazz.getConstructor();
        } catch (SecurityException e) {
            throw new DLTException(Messages.format("dlt.access",clazz.getName()));
        } catch (NoSuchMethodException e) {
            throw new DLTException(Messages.format("dlt.class",clazz.getName()));
        }
    }

    public static GlossPool instantiate(String className,
            ClassLoader info)
    throws DLTException {
        
        Class clazz;
        try {
            // With a null loader, Class.forName(className) uses the loader of this class;
            // otherwise the class is loaded and initialized through info.
            if(info==null) {
                clazz = Class.forName(className);
            } else {
                clazz = Class.forName(className, true, info);
            }
        } catch (ClassNotFoundException e) {
            throw new DLTException(Messages.format("dlt.noclass",className));
        }
        return new GlossPool(clazz);
    }

    public static GlossPool instantiate(String className,
            BytesClassLoader info, byte[] bytes)
    throws DLTException {
        // The bytes are kept so that getMainClassBytes can return them.
        Class clazz = info.loadClass(className,bytes);
        return new GlossPool(clazz,bytes);
    }

    public static GlossPool instantiate(int Type)
    throws DLTException {

        GlossPool newPool = null;
        // Maps a stored type code to its gloss class; 15 gives FeatureSetGloss, whose getType also
        // returns 15.
        switch (Type) {
        case 18:
            newPool = new GlossPool(IntegerGloss.class);
            break;
        case 1:
            newPool = new GlossPool(MidGloss.class);
            break;
        case 2:
            newPool = new GlossPool(PosCollectionGloss.class);
            break;
        case 4:
            newPool = new GlossPool(JkomCollectionGloss.class);
            break;
        case 11:
            newPool = new GlossPool(LemmaGloss.class);
            break;
        case 12:
            newPool = new GlossPool(CutPasteGloss.class);
            break;
        case 13:
            newPool = new GlossPool(GrammarGloss.class);
            break;
        case 14:
            newPool = new GlossPool(PcodeGloss.class);
            break;
        case 15:
            newPool = new GlossPool(FeatureSetGloss.class);
            break;
        case 16:
                  newPool = new GlossPool(LangNameGloss.class);
                  break;
        case 17:
              newPool = new GlossPool(TCRGloss.class);
              break;
        case 60:
            newPool = new GlossPool(StringGloss.class);
            break;
        case 66:
            newPool = new GlossPool(TypedStringGloss.class);
            break;
        case 67:
            newPool = new GlossPool(TypedIntGloss.class);
            break;
        case 68:
            newPool = new GlossPool(TypedDoubleGloss.class);
            break;
        case 69:
            newPool = new GlossPool(TypedVectorGloss.class);
            break;
        case 70:
            newPool = new GlossPool(TypedArrayGloss.class);
            break;
        case 19:
            newPool = new GlossPool(CatNameGloss.class);
            break;
        case 22:
            newPool = new GlossPool(SynonymGloss.class);
            break;
        // Codes 0, 31 and 33 create no pool, so the caller receives null.
        case 0:
            break;
        case 31:
        case 33:
            break;
        case 26:
            newPool = new GlossPool(MorphRuleGloss.class);
            break;
        case 27:
            newPool = new GlossPool(ConstraintCodeGloss.class);
            break;
        case 28:
            newPool = new GlossPool(CaseGloss.class);
            break;
        case 32:
            newPool = new GlossPool(JaMorphGloss.class);
            break;
        case 34:
            newPool = new GlossPool(JaGramSetGloss.class);
            break;
        case 35:
            newPool = new GlossPool(TransformGloss.class);
            break;
        case 36:
            newPool = new GlossPool(TransformClassGloss.class);
            break;
        case 37:
            newPool = new GlossPool(TransformRuleGloss.class);
            break;
        case 71:
            newPool = new GlossPool(ArabicTransformCodeGloss.class);
            break;
        case 40:
                  newPool = new GlossPool(ZhMorphGloss.class);
                  break;
        case 41:
              newPool = new GlossPool(ZhLemmaGloss.class);
              break;
        case 80:
                  newPool = new GlossPool(ZhFreqGloss.class);
              break;
        case 83:
            newPool = new GlossPool(HyphenationGloss.class);
            break;
        case 84:
            newPool = new GlossPool(HyphenationRuleGloss.class);
            break;
        case 85:
            newPool = new GlossPool(TokenClassGloss.class);
            break;
        case 81:
            newPool = new GlossPool(ZhCposGloss.class);
            break;
        case 82:
            newPool = new GlossPool(ZhDecompGloss.class);
            break;
        case 23:
            newPool = new GlossPool(PhoneticSpellingGloss.class);
            break;
        case 55:
            newPool = new GlossPool(MWElementGloss.class);
            break;
        case 56:
            newPool = new GlossPool(MWUGloss.class);
            break;
        case 57:
            newPool = new GlossPool(MWValidationGloss.class);
            break;
        case 58:
            newPool = new GlossPool(MWEntryLemmaGloss.class);
            break;
        case 59:
            newPool = new GlossPool(MWGloss.class);
            break;        
        case 20:
            newPool = new GlossPool(StemGloss.class);
            break;        
        case 21:
            newPool = new GlossPool(StemCutPasteGloss.class);
            break;     
        default:
            // user-defined gloss types
            if (Type >= 128 && 
                    Type < 255) {
                newPool = new GlossPool(UserDefinedDefaultGloss.class);
            } else {
                throw new DLTException(Messages.getString("invalid.glosstype"));
            }
        }
        return newPool;
    }

    public Iterator getGlossIterator() {
        return glossHash.keySet().iterator();
    }

    public int getSize() {
        return glossHash.size();
    }

    public Class getMainClass() {
        return mainClass;
    }

    public byte[] getMainClassBytes() {
        return classBytes;
    }

    /**
     * Any reflective failure, including an exception thrown by the gloss constructor, is wrapped
     * as DLTException with the cause in its message.
     */
    private Gloss newGloss() throws DLTException {
        try {
            return (Gloss)mainConstructor.newInstance();
        } catch (IllegalArgumentException e) {
            throw new DLTException(Messages.format("exception.encountered",e));
        } catch (InstantiationException e) {
            throw new DLTException(Messages.format("exception.encountered",e));
        } catch (IllegalAccessException e) {
            throw new DLTException(Messages.format("exception.encountered",e));
        } catch (InvocationTargetException e) {
            throw new DLTException(Messages.format("exception.encountered",e));
        }
    }

    public void write(DataOutputStream out, GlossMapper aMapper)
    throws IOException, DLTException {
        // Each gloss writes itself and asks aMapper for its own index, so the mapper must already
        // have numbered this pool.
        out.writeInt(glossHash.size());
        Iterator<Gloss> iter = glossHash.keySet().iterator();
        while (iter.hasNext()) {
            Gloss currentGloss = iter.next();
            if (!glossHash.containsKey(currentGloss)) {
                throw new DLTException(Messages.getString("cannot.createpool"));
            } else {
                currentGloss.write(out, aMapper);
            }
        }
    }

    public int read(DataInputStream in, int Type, BackMapper backMapper)
    throws DLTException, IOException {
        // Each entry is an id int, then an extra int for types not listed below, then the data the
        // gloss reads itself. A null backMapper fails before any input is read, and a negative
        // count fails right after the count.
        if (backMapper == null) {
            throw new DLTException(Messages.getString("error.dict.glossmap"));
        }
        int sz = in.readInt();
        if (sz < 0) {
            throw new DLTException(Messages.getString("error.dict.read"));
        }
        localMap = new Gloss[sz];
        for (int i = 0; i < sz; i++) {
            int id = in.readInt();
            int extra;
            // these gloss types carry no extra int before their data
            switch (Type) {
            case 18:
            case 28:
            case 27:
            case 26:
            case 36:
            case 32:
            case 40:
            case 15:
            case 33:
            case 68:
            case 67:
            case 57:
            case 58:
            case 84:
            case 83:
            case 85:
            case 80:
                extra = 0;
                break;
            default:
                // For every other type, this extra int is handed to the gloss read as its index
                // argument.
                extra = in.readInt();
                break;
            } 
            // Each entry becomes a new mainClass instance stored under its id in backMapper and in
            // localMap; it is not yet in glossHash.
            Gloss aGloss = newGloss();
            aGloss.read(in, extra);
            backMapper.setGloss(id, aGloss);
            localMap[i] = aGloss;
        }
        return sz;
    }

    public Gloss checkIn(Gloss candSchweinensteiger)
    throws DLTException {
        // The class must match exactly, so a subclass is rejected. If an equal gloss is already
        // present its stored value is returned, so a second FeatureSetGloss with the same allflags
        // resolves to the first instance. While values are Integers from a GlossMapper this throws
        // until reAssign runs.
        if (candSchweinensteiger.getClass() != mainClass) {
            throw new DLTException(Messages.getString("error.gloss.type")); //$NON-NLS-1$
        }
        Object incumbent = glossHash.get(candSchweinensteiger);
        if (incumbent == null) {
            glossHash.put(candSchweinensteiger, candSchweinensteiger);
            return candSchweinensteiger;
        } else if (incumbent instanceof Gloss) {
            return (Gloss) incumbent;
        } else {
            throw new DLTException(Messages.getString("error.gloss.type")); //$NON-NLS-1$
        }
    }
    
    public void internGlosses() throws DLTException {
        // Call after read. The incumbents returned by checkIn are ignored, so backMapper keeps the
        // instances that were read even where an equal gloss was already in the map.
        for (int i = 0; i < localMap.length; i++) {
            checkIn(localMap[i]);
        }
        localMap = null;
    }
}
