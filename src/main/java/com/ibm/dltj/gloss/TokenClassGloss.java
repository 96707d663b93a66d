/*
 * Holds one token's classification: a list of class values, flag bits, a match-length adjustment,
 * a trellis payload and optional case and post-processing glosses. fromSpec builds an instance
 * from a parsed list, and create or createBestOnly merge the glosses that match one token into a
 * single instance, in which the highest class weight decides which flags and settings are kept.
 * write stores the referenced glosses as mapper indexes. read brings them back as MapperGloss
 * placeholders, and recalcPointers must then swap those placeholders for the real glosses before
 * getCaseGloss or getPostGloss is used.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.trellis.TrellisPayload;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.SizedIOBuffers;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenClassGloss extends Gloss {
    /**
     * Class values for the token; getBestClass reads element 0.
     */
    private int[] classes;
    // this is not a GlossPointer -- when loaded, it is a MapperGloss pointer!
    Gloss case_gloss;
    /**
     * Never an empty collection: the private constructor keeps null instead, so null means there
     * are no post glosses.
     */
    GlossCollection payload;
    /**
     * Bit set made of the TAG_* constants, tested with is().
     */
    int flags;
    int length_adjust; // length, adjusted to length of substr "matched"
    TrellisPayload trellis_payload; // sometimes a TrellisPayload is needed.

    static int[] empty_int_array = new int[0];
    
    public static final int TAG_BREAK = 1;
    public static final int TAG_DO_DICT_LOOKUP = 2;

    public static final int TAG_POST_STD = 4; 
    public static final int TAG_POST_SENTENCE_BREAK = 16;
    public static final int TAG_POST_PARAGRAPH_BREAK = 32;
    public static final int TAG_POST_PUNCTUATION = 64;
    
    // Set when the class comes from a plain IntegerGloss weight.
    public static final int TAG_POST_UNKNOWN = 128;
    
    // This is an unknown word...
    public static final int TAG_POST_UNKNOWN_WORD = 256;
    
    public static final int TAG_DONT_DECOMPOSE = 512;
    public static final int TAG_TOKEN = 452; // TAG_POST_STD | TAG_POST_PUNCTUATION | TAG_POST_UNKNOWN | TAG_POST_UNKNOWN_WORD
    public static final int TAG_JAPANESE_PHRASE_START = 65536;
    
    static String copyright() { return "\n\n(C) Copyright Sample Corp. 2003, 2009.\n\n"; }

    /**
     * Leaves the fields empty for read to fill in.
     */
    public TokenClassGloss() {
        this.classes = empty_int_array;
        this.case_gloss = null;
    }
    
    /**
     * An empty payload is stored as null, so an instance built with an empty payload equals,
     * hashes and writes the same as one built without any.
     */
    private TokenClassGloss(int[] cl, CaseGloss cg, int flags, int length_adjust, TrellisPayload trellis_payload, 
    															GlossCollection payload) {
        this.classes = cl;
        this.case_gloss = cg;
        this.flags = flags;
        this.length_adjust = length_adjust;
        this.trellis_payload = trellis_payload;
        if (payload != null && payload.size() > 0) this.payload = payload;
    }
    
    static Map<String,Integer> str = null;
    /**
     * Fills the name-to-flag table once, on first use. It is synchronized so that concurrent first
     * calls never build two maps, and fromSpec and toString both call it before reading str.
     */
    static private synchronized void  initializeStringMap() {
        if (str == null) {
        	str = new HashMap<String,Integer>();
        	str.put("break", TAG_BREAK);
        	str.put("lookup", TAG_DO_DICT_LOOKUP);
        	str.put("eop", TAG_POST_PARAGRAPH_BREAK);
        	str.put("punct", TAG_POST_PUNCTUATION);
        	str.put("eos", TAG_POST_SENTENCE_BREAK);
        	str.put("post", TAG_POST_STD);
        	str.put("unknown", TAG_POST_UNKNOWN);
        	str.put("word", TAG_POST_UNKNOWN_WORD);
        	str.put("jphrase", TAG_JAPANESE_PHRASE_START);
        	str.put("nodecomp", TAG_DONT_DECOMPOSE);
        }
    }
    
    /**
     * Element 0 must be the Integer class weight. Strings found in str are ORed into flags, and
     * any other string is taken as a TrellisPayload constant name, so Enum.valueOf throws for an
     * unknown one. The first extra Integer becomes length_adjust and a second throws. Gloss
     * elements become the payload, and other objects are ignored. For example, [5, "break", "eos",
     * 2] gives classes {5}, flags 1|16 = 17 and length_adjust 2.
     */
    public static TokenClassGloss fromSpec(List<?> glosses) {
        initializeStringMap();
        int max_val = (Integer) glosses.get(0);
        int flags = 0;
        int length_adjust = 0;

        TrellisPayload trellis_payload = TrellisPayload.values()[0];
        int num_length_adjust_read = 1; 
        GlossCollection payload = new GlossCollection();
        for (int i=1; i < glosses.size(); ++i) {
            Object g = glosses.get(i);
            if (g instanceof String) {
            	String s = (String) g;
            	Integer f = str.get(s);
            	if (f == null) trellis_payload = TrellisPayload.valueOf(s);
            	else {
            	    flags |= f;
            	}
            } else if (g instanceof Integer) {
                switch (num_length_adjust_read++) {
	                case 1: length_adjust = (Integer) g; break;
	                default: throw new IllegalArgumentException();
                }
            } else if (g instanceof Gloss) {
                payload.add(g);
            }
        }
        return new TokenClassGloss(new int[] { max_val }, null, flags, length_adjust, trellis_payload, payload);
    }
    
    /**
     * Combines the token class information of a collection of glosses.
     */
    public static TokenClassGloss create(GlossCollection c) {
        // Each IntegerGloss and TokenClassGloss adds its class values to temp. Flags,
        // length_adjust and trellis_payload follow whichever source has the highest weight, and
        // sources that tie on that weight merge into it.
        IntArray temp = new IntArray(c.size());
        CaseGloss cg = null;
        int flags = 0;
        int highest_weight = -1;
        int length_adjust = 0;
        TrellisPayload trellis_payload = TrellisPayload.values()[0];
        GlossCollection post_glosses = null;
        for (Object o : c) {
            if (o instanceof IntegerGloss) {
            	int val = ((IntegerGloss)o).weight;
            	// Values are stored negated and have their sign restored after removeDuplicates.
            	temp.add(-val);
            	if (highest_weight < val) {
            		highest_weight = val;
            		// A plain IntegerGloss that sets a new high weight replaces any flags
            		// collected so far with TAG_POST_UNKNOWN alone.
            		flags = TAG_POST_UNKNOWN;
            		length_adjust = 0;
            		trellis_payload = TrellisPayload.values()[0];
            	}
            	else if (highest_weight == val) {
            		flags |= TAG_POST_UNKNOWN;
            	}
            }
            else if (o instanceof CaseGloss) {
            	CaseGloss ncg = (CaseGloss) o;
            	if (ncg.preferableTo(cg)) cg = ncg;
            }
            else if (o instanceof TokenClassGloss) {
            	TokenClassGloss tcg = (TokenClassGloss)o;
            	CaseGloss ncg = tcg.getCaseGloss();
            	if (ncg != null && ncg.preferableTo(cg)) {
            		cg = ncg;
            	}
            	// A TokenClassGloss competes with its best class only, but all of its classes are
            	// added to temp further down.
            	int val = tcg.classes[0];
            	if (highest_weight < val) {
            		highest_weight = val;
            		flags = tcg.flags;
            		length_adjust = tcg.length_adjust;
            		trellis_payload = tcg.trellis_payload;
            		post_glosses = new GlossCollection(tcg.payload);
            	}
            	else if (highest_weight == val) {
            		flags |= tcg.flags;
            		if (post_glosses == null) {
            			post_glosses = new GlossCollection();
            		}
            		post_glosses.addAll(tcg.payload);
            		// Ties must agree on length and trellis payload, and a zero length_adjust
            		// counts as no length at all. For example, tied sources with lengths 0 then 2
            		// give 2, and a third source with length 1 throws "Non-matching lengths 2/1".
            		if (length_adjust == 0) length_adjust = tcg.length_adjust;
            		if (tcg.length_adjust != 0 && length_adjust != tcg.length_adjust) {
            			throw new IllegalArgumentException("Non-matching lengths " + 
            					length_adjust + "/" + tcg.length_adjust);
            		}
            		if (trellis_payload != tcg.trellis_payload) {
            			throw new IllegalArgumentException("Non-matching normalization data " + 
            					trellis_payload + "/" + tcg.trellis_payload);
            		}
            	}
            	for (int ii : tcg.classes) temp.add(-ii);
            }
        }

        // Returns null when the collection holds no IntegerGloss and no TokenClassGloss, for
        // example one with only CaseGlosses.
        if (temp.isEmpty()) return null;
        temp.removeDuplicates();
        int[] nc = temp.toArray();
        for (int i=0; i < nc.length; ++i) nc[i] = -nc[i];
        return new TokenClassGloss(nc, cg, flags, length_adjust, trellis_payload, post_glosses);
    }

    /**
     * Strip away so only the best IntegerGloss info is kept.  If conflict, MARK!
     */
    public static TokenClassGloss createBestOnly(GlossCollection c) {
        // Uses the same selection and tie rules as create, but keeps just the single winning
        // weight as the only class, and -1 marks that nothing was seen.
        int highest_weight = -1;
        CaseGloss cg = null;
        int flags = 0;
    	int length_adjust = 0;
    	TrellisPayload trellis_payload = TrellisPayload.values()[0];
    	GlossCollection post_glosses = null;
        for (Object o : c) {
            if (o instanceof IntegerGloss) {
            	int val = ((IntegerGloss)o).weight;
            	if (highest_weight < val) {
            		highest_weight = val;
            		flags = TAG_POST_UNKNOWN;
            		length_adjust = 0;
            		trellis_payload = TrellisPayload.values()[0];
            	}
            	else if (highest_weight == val) {
            		flags |= TAG_POST_UNKNOWN;
            	}
            }
            else if (o instanceof CaseGloss) {
            	CaseGloss ncg = (CaseGloss) o;
            	if (ncg.preferableTo(cg)) cg = ncg;
            }
            else if (o instanceof TokenClassGloss) {
            	TokenClassGloss tcg = (TokenClassGloss)o;
            	CaseGloss ncg = tcg.getCaseGloss();
            	if (ncg != null && ncg.preferableTo(cg)) {
            		cg = ncg;
            	}
            	int val = tcg.classes[0];
            	if (highest_weight < val) {
            		highest_weight = val;
            		flags = tcg.flags;
            		length_adjust = tcg.length_adjust;
            		trellis_payload = tcg.trellis_payload;
            		post_glosses = new GlossCollection(tcg.payload);
            	}
            	else if (highest_weight == val) {
            		flags |= tcg.flags;
            		if (post_glosses == null) {
            			post_glosses = new GlossCollection();
            		}
            		post_glosses.addAll(tcg.payload);
            		if (length_adjust == 0) length_adjust = tcg.length_adjust;
            		if (tcg.length_adjust != 0 && length_adjust != tcg.length_adjust) {
            			throw new IllegalArgumentException("Non-matching lengths " + 
            					length_adjust + "/" + tcg.length_adjust);
            		}
            		if (trellis_payload != tcg.trellis_payload) {
            			throw new IllegalArgumentException("Non-matching normalization data " + 
            					trellis_payload + "/" + tcg.trellis_payload);
            		}
            	}
            }
        }
        if (highest_weight != -1) {
            return new TokenClassGloss(new int[] { highest_weight }, cg, flags, length_adjust, trellis_payload, post_glosses);
            }
        else return null;
    }
    
    /**
     * Picks between the two merge modes described above.
     */
    public static TokenClassGloss create(GlossCollection c, boolean best_only) {
    	if (best_only) return createBestOnly(c);
    	return create(c);
    }

    /**
     * Reads back, in the same order, the fields that write stores. The case gloss and the payload
     * entries come back as MapperGloss index placeholders that recalcPointers later resolves. The
     * finally block makes finalizeInput run even when a read fails.
     */
    public void read(DataInputStream dis, int version) throws IOException, DLTException {
    	DataInput dio = SizedIOBuffers.allocateInput(dis);
    	try {
	        int num_classes = dio.readInt();
	        this.classes = new int[num_classes];
	        for (int i=0; i < num_classes; ++i) {
	            this.classes[i] = dio.readInt();
	        }
	        
	        int n = dio.readInt();
	        // A stored value of 0 means there is no case gloss, and otherwise it is the mapper
	        // index plus one.
	        if (n > 0) this.case_gloss = new MapperGloss(n-1);
	        this.flags = dio.readInt();
	        length_adjust = dio.readInt();
	        int temp = dio.readInt();
	        if (temp > 0) {
	            payload = new GlossCollection();
	            for (int i=0; i < temp; ++i) payload.add(new MapperGloss(dio.readInt()));
	        }
	        temp = dio.readInt();
	        // The ordinal indexes TrellisPayload.values(), so the order of the enum constants is
	        // part of the stored format.
	        trellis_payload = TrellisPayload.values()[temp];
    	} finally {SizedIOBuffers.finalizeInput(); }
    }
    
    public void write(DataOutputStream dos, GlossMapper mapper) throws IOException, DLTException {
    	// This gloss's own index goes straight to dos, ahead of the buffered body that
    	// finalizeOutput writes to dos when it runs.
    	dos.writeInt(mapper.getGlossIndex(this));
    	
    	DataOutput dio = SizedIOBuffers.allocateOutput();
    	try {
	        dio.writeInt(classes.length);
	        for (int i=0; i < classes.length; ++i) {
	            dio.writeInt(this.classes[i]);
	        }
	        
	        int n = 0;
	        // The index is shifted by one so that 0 can stand for no case gloss; read undoes the
	        // shift.
	        if (case_gloss != null) n = mapper.getGlossIndex(this.case_gloss) + 1;
	        dio.writeInt(n);
	    	dio.writeInt(flags);
	    	dio.writeInt(length_adjust);
	        if (payload != null) {
	            dio.writeInt(payload.size());
	            for (Gloss g : (Iterable<Gloss>) payload) dio.writeInt(mapper.getGlossIndex(g));
	        }
	        else dio.writeInt(0);
	        
	        dio.writeInt(trellis_payload.ordinal());
    	} finally {SizedIOBuffers.finalizeOutput(dos);}
    }
    
    /**
     * map is indexed by the values that read stored in the MapperGloss placeholders. The
     * GlossProcessor can throw the checked DLTException, which this method cannot declare, so it
     * is rethrown wrapped in UnsupportedOperationException.
     */
    public void recalcPointers(final Gloss[] map) {
        super.recalcPointers(map);
        if (case_gloss instanceof MapperGloss) case_gloss = map[((MapperGloss)case_gloss).map]; 
        if (payload != null) {
            try {
                payload = payload.applyGlossProcessorShallow(new GlossProcessor() {
					
					public void reset() {}
					
					public Object process(Object o) throws DLTException {
						if (o instanceof MapperGloss) return map[((MapperGloss)o).map];
						return o;
					}
                });
            } catch (DLTException e) {throw new UnsupportedOperationException(e); }
        }
    }

    /**
     * case_gloss and payload are compared so that two nulls match, which is why an empty payload
     * is kept as null.
     */
    public boolean equals(Object g) {
        if (! (g instanceof TokenClassGloss)) return false;
        TokenClassGloss tcg = (TokenClassGloss) g;
        return this.flags == tcg.flags && this.length_adjust == tcg.length_adjust && this.trellis_payload == tcg.trellis_payload &&
        	Arrays.equals(this.classes, tcg.classes) &&
        	(this.case_gloss == tcg.case_gloss || (case_gloss != null && case_gloss.equals(tcg.case_gloss))) && 
        	(this.payload == tcg.payload || (payload != null && payload.equals(tcg.payload)));
    }
    
    /**
     * Uses the same fields as equals, and skips a null payload or case gloss.
     */
    public int hashCode() {
        int val = Arrays.hashCode(this.classes);
        val = Utils.combineHash(val, this.flags);
        val =  Utils.combineHash(val, this.length_adjust);
        val =  Utils.combineHash(val, this.trellis_payload.ordinal());
        if (this.payload != null) val = Utils.combineHash(val, this.payload.hashCode());
        if (case_gloss != null) val = Utils.combineHash(val, this.case_gloss.hashCode());
        return val;
    }
    
    public int getType() { return 85; }
    /**
     * Lists flag names in HashMap iteration order, so the order of the flags in the text is not
     * fixed. For example, classes {5} with length_adjust 2 prints "TokenClass[5],2" followed by
     * the names of any flags that are set.
     */
    public String toString() {
        String s = "";
        initializeStringMap();
        if (length_adjust != 0) s += "," + length_adjust;
        if (trellis_payload.ordinal() != 0) s += "," + trellis_payload;
        for (Map.Entry<String,Integer> e : str.entrySet()) {
        	if (is(e.getValue()))
        		s += "," + e.getKey();
        }
        return "TokenClass" + Arrays.toString(this.classes) + s + 
        	(payload != null? (':' + payload.toString()) : "") +
        	(case_gloss != null? (':' + case_gloss.toString()) : ""); 
    }
    
    /**
     * Runs p on the case gloss and on the payload first. A new instance is built only when either
     * of them comes back as a different object, and p then processes whichever instance results.
     */
    public Gloss applyGlossProcessor(GlossProcessor p) throws DLTException {
        Gloss cg = this;
        Gloss cg2 = case_gloss;
        if (case_gloss != null) cg2 = case_gloss.applyGlossProcessor(p);
        GlossCollection pg = payload;
        if (payload != null) pg = payload.applyGlossProcessor(p);
        if (cg2 != this.case_gloss || pg != this.payload)
            cg = new TokenClassGloss(classes, (CaseGloss)cg2, flags, length_adjust, trellis_payload, pg);
        return (Gloss) p.process(cg);
    }
    
    public int getBestClass() { return classes[0]; }
    public int[] getClassesCopy() { return this.classes.clone(); }
    public CaseGloss getCaseGloss() { return (CaseGloss)this.case_gloss; }
    /**
     * True when any bit of v is set, so is(TAG_TOKEN) holds if any one of its four bits is set.
     */
    public boolean is(int v) { return (this.flags & v) != 0; }
    public GlossCollection getPostGloss() { return payload; }
    /**
     * For example, with substr_end 10 and length_adjust -2 the match ends at 8.
     */
    public int getMatchEnd(int substr_start,int substr_end) {
        return substr_end + this.length_adjust;
    }
    /**
     * The copy shares the classes array and the payload with this instance.
     */
    public TokenClassGloss cloneAddTag(int tag) {
        return new TokenClassGloss(this.classes, (CaseGloss)this.case_gloss, this.flags | tag, length_adjust, 
        		trellis_payload, payload);   
    }
    public TrellisPayload getTrellisPayload() { return trellis_payload; }
	
	/**
	 * Emits one processed copy for each payload gloss, each carrying only that gloss as its
	 * payload, and drops null results; nothing is emitted when payload is null.
	 */
	public void multiply(GlossCollection out, GlossProcessor gp) throws DLTException {
		if (payload != null) {
			for (Gloss g : (Iterable<Gloss>) payload) {
				Object o = gp.process(new TokenClassGloss(classes, (CaseGloss) case_gloss, flags, 
						length_adjust, trellis_payload, new GlossCollection(g)));
				if (o != null) out.add(o);
			}
		}
	
	}
    
    
}
