/*
 * Packs a lexical feature set into one int, allflags. The part-of-speech code sits in bits 0 to 7
 * and five position (BOFA) flags in bits 8 to 12. The compositional, determiner, stopword,
 * correct-spelling and suggestion flags follow in bits 15 to 19, and a 12-bit user value fills
 * bits 20 to 31. The constructors and fromSpec build that int, while the getters and is() decode
 * it. read and write carry it through a stream as one int after the index a GlossMapper supplies,
 * and because equals and hashCode use the whole int, a GlossPool treats two glosses as one only
 * when every bit matches.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class FeatureSetGloss extends Gloss {

    /**
     * Each position flag is a single bit of the BOFA field, so they combine freely; MASK_ANY is
     * their union, 15.
     */
    public final static int DLT_SIMPLE_DECOMP_FLAG_ALONE = 1;
    public final static int DLT_SIMPLE_DECOMP_FLAG_BEGINNING = 2;
    public final static int DLT_SIMPLE_DECOMP_FLAG_MIDDLE = 4;
    public final static int DLT_SIMPLE_DECOMP_FLAG_END = 8;
    public final static int DLT_SIMPLE_DECOMP_MASK_ANY = DLT_SIMPLE_DECOMP_FLAG_ALONE 
            | DLT_SIMPLE_DECOMP_FLAG_BEGINNING 
            | DLT_SIMPLE_DECOMP_FLAG_MIDDLE
            | DLT_SIMPLE_DECOMP_FLAG_END;
    /**
     * The invalid flag is the fifth BOFA bit, 16; it lies outside MASK_ANY but is still kept by
     * MASK_BOFA_LOW.
     */
    public final static int DLT_SIMPLE_DECOMP_FLAG_INVALID = 16;

    /**
     * Position names indexed by POS code 0 to 10, filled by the static initializer; getPOSName and
     * the name form of fromSpec read it.
     */
    private static String[] NAMEMAP;

    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Ltd. 2003, 2009.\n\n";
    }

    public static String getPOSName(int pos) {
        // Codes below 1 or above 10 fall back to entry 0, so 42 and -1 both give "Unknown".
        return (pos > 0 && pos < NAMEMAP.length) ? NAMEMAP[pos] : NAMEMAP[0];
    }

    /**
     * Query codes for is(): 1 to 100 are compared with the stored POS, 101 to 105 test BOFA bits,
     * and 200 upward test single flags.
     */
    public interface FeatureTags {
        final static int POS_UNKNOWN = 0;
        final static int POS_PRONOUN = 1;
        final static int POS_VERB = 2;
        final static int POS_NOUN = 3;
        final static int POS_ADJECTIVE = 4;
        final static int POS_ADVERB = 5;
        final static int POS_ADPOSITION = 6;
        final static int POS_INTERJECTION = 7;
        final static int POS_CONJUNCTION = 8;
        final static int POS_DETERMINER = 9;
        final static int POS_QUANTIFIER = 10;
        final static int POS_MAX = 100;

        final static int DECOMP_FLAG_ALONE = 101;
        final static int DECOMP_FLAG_BEGINNING = 102;
        final static int DECOMP_FLAG_MIDDLE = 103;
        final static int DECOMP_FLAG_END = 104;
        final static int DECOMP_FLAG_INVALID = 105;

        final static int STOPWORD = 200;
        final static int DETERMINER = 201;
        final static int ENDOFSENTENCE = 202;
        final static int PROPERCASE = 203;
        final static int ABBREVIATION = 204;
        final static int ACRONYM = 205;
        final static int CORRECTLYSPELT = 206;
        final static int SUGGESTION = 207;
        final static int COMPOSITIONAL = 208;
    }

    /**
     * Offset of the BOFA flags; the part-of-speech occupies the lowest byte (bits 0..7 unsigned)
     */
    private final static int OFF_BOFA = 8;

    /**
     * Offset of compositional flag
     */
    private final static int OFF_COMPOSITIONAL = OFF_BOFA+7;

    /**
     * Offset of isdeterminer
     */
    private final static int OFF_DET = OFF_COMPOSITIONAL+1;

    /**
     * Offset of isstop
     */
    private final static int OFF_STOP = OFF_DET+1;

    /**
     * Offset of is-correct-spelling
     */
    private final static int OFF_CORRECT = OFF_STOP+1;

    /**
     * Offset of isSuggestion
     */
    private final static int OFF_SUGGEST = OFF_CORRECT+1;

    /**
     * Offset of user
     */
    private final static int OFF_USER = OFF_SUGGEST+1;

    /**
     * MASK_POS is 255; MASK_BOFA_LOW is 31, which keeps five BOFA bits and leaves bits 13 and 14
     * unused below the compositional bit at 15.
     */
    private final static int MASK_POS = (1<<OFF_BOFA)-1;
    private final static int MASK_BOFA_LOW = 31;
    private final static int MASK_DET = (1<<OFF_DET);
    private final static int MASK_STOP = (1<<OFF_STOP);
    private final static int MASK_CORRECT = (1<<OFF_CORRECT);
    private final static int MASK_SUGGEST = (1<<OFF_SUGGEST);
    private final static int MASK_COMPOSITIONAL = (1 << OFF_COMPOSITIONAL);

    /**
     * With OFF_USER at 20 this is (1<<12)-1 = 4095, so a user value of 4097 is stored as 1.
     */
    private final static int MASK_USER_LOW = (1<<(32-OFF_USER))-1;

    private int allflags = 0;

    static {
        NAMEMAP = new String[11]; 
        NAMEMAP[0] = "Unknown";
        NAMEMAP[1] = "Pronoun";
        NAMEMAP[2] = "Verb";
        NAMEMAP[3] = "Noun";
        NAMEMAP[4] = "Adjective";
        NAMEMAP[5] = "Adverb";
        NAMEMAP[6] = "Adposition";
        NAMEMAP[7] = "Interjection";
        NAMEMAP[8] = "Conjunction";
        NAMEMAP[9] = "Determiner";
        NAMEMAP[10] = "Quantifier";
    }

    public FeatureSetGloss() {
        super();
    }

    /**
     * This form always sets the correct-spelling and suggestion bits and never the compositional
     * bit, and det and stop use only their lowest bit, so 2 counts as false. Example: pos 3, bofa
     * 1, det 1, stop 0, user 5 gives 3+256+65536+262144+524288+5242880 = 6095107.
     */
    public FeatureSetGloss(int pos,int bofa, int det, int stop, int user) {
        allflags = (pos & MASK_POS)
                | ( (bofa & MASK_BOFA_LOW) <<OFF_BOFA )
                | ( (det & 1) << OFF_DET ) 
                | ( (stop & 1) << OFF_STOP )
                | MASK_CORRECT
                | MASK_SUGGEST
                | ( ((user) & MASK_USER_LOW) << OFF_USER);
    }

    public FeatureSetGloss(int pos, int bofa, boolean det, boolean stop, 
            boolean correctlySpelt, boolean suggestion) {
        this(pos, bofa, det, stop, correctlySpelt, suggestion, false);
    }

    /**
     * Leaves the user field at zero; pos is cut to eight bits and bofa to five.
     */
    public FeatureSetGloss(int pos, int bofa, boolean det, boolean stop, 
            boolean correctlySpelt, boolean suggestion, boolean compositional) {
        allflags = (pos & MASK_POS)
                | ( (bofa & MASK_BOFA_LOW) <<OFF_BOFA )
                | ( (compositional ? 1 : 0) << OFF_COMPOSITIONAL)
                | ( (det ? 1 : 0) << OFF_DET) 
                | ( (stop ? 1 : 0) << OFF_STOP)
                | ( (correctlySpelt ? 1 : 0) << OFF_CORRECT)
                | ( (suggestion ? 1 : 0) << OFF_SUGGEST);
    }

    /**
     * A missing item or an empty string gives defaultValue, and an Integer is true when nonzero.
     * Any other string is true only for "true" in any case, so "yes" gives false. Any other item
     * type, null included, raises IllegalArgumentException.
     */
    private static boolean getBoolean(List<?> spec, int index, boolean defaultValue) {
        if(spec.size()<=index) {
            return defaultValue;
        }
        Object o = spec.get(index);
        if(o instanceof Boolean) {
            return ((Boolean)o).booleanValue();
        } else if(o instanceof Integer) {
            return ((Integer)o).intValue()!=0;
        } else if(o instanceof String) {
            if(((String)o).length()==0) {
                return defaultValue;
            } else {
                return Boolean.valueOf((String)o).booleanValue();
            }
        } else {
            throw new IllegalArgumentException("Illegal argument (Boolean expected): "+o);
        }
    }

    private static int getBOFABit(String s, int index, int bit) {
        // A string too short for the index leaves the bit clear, and any character other than '0'
        // sets it.
        if(s.length()<=index) {
            return 0;
        } else if(s.charAt(index) == '0') {
            return 0;
        } else {
            return bit;
        }
    }

    /**
     * Items are read in order as POS, BOFA, determiner, stopword, correct spelling, suggestion and
     * compositional. Missing items default to Noun (3), BOFA 1, false, false, true, true and
     * false.
     */
    public static FeatureSetGloss fromSpec(List<?> spec)  {
        int pos = 3;
        int bofa = 1;
        if(spec.size()>0) {
            Object o = spec.get(0);
            if(o instanceof Integer) {
                pos = ((Integer)o).intValue();
            } else if(o instanceof String) {
                // Names are matched case-insensitively; an unknown name keeps the Noun default
                // without error.
                for(int j=0; j<NAMEMAP.length; j++) {
                    if(NAMEMAP[j].equalsIgnoreCase((String) o)) {
                        pos = j;
                    }
                }
            } else {
                throw new IllegalArgumentException("Illegal POS: "+o);
            }
        }
        if(spec.size()>1) {
            Object o = spec.get(1);
            if(o instanceof Integer) {
                bofa = ((Integer)o).intValue();
            } else if(o instanceof String) {
                String s = (String) o;
                if(s.length()>0) {
                    // Each of the first four characters switches one bit, so "0110" gives 2|4 = 6;
                    // the invalid bit 16 can be reached only through an Integer.
                    bofa = getBOFABit(s,0,1)
                            | getBOFABit(s, 1, 2)
                            | getBOFABit(s, 2, 4)
                            | getBOFABit(s, 3, 8);
                }
            } else {
                throw new IllegalArgumentException("Illegal BOFA: "+o);
            }
        }
        boolean det = getBoolean(spec, 2, false);
        boolean stop = getBoolean(spec,3,false);
        boolean correctlySpelt = getBoolean(spec,4,true);
        boolean suggestion = getBoolean(spec,5,true);
        boolean compositional = getBoolean(spec, 6, false);
        return new FeatureSetGloss(pos, bofa, det, stop, correctlySpelt, suggestion, compositional);
    }

    @Override
    public void read(DataInputStream in, int index) throws IOException {
        // The index argument is unused; the int read here is the second int that write emits,
        // since GlossPool.read passes type 15 no extra int.
        allflags = in.readInt();
    }

    @Override
    public void write(DataOutputStream out, GlossMapper aMapper)
    throws IOException, DLTException {
        // The mapper must hold an index for an equal gloss, or DLTException is thrown before
        // anything is written.
        out.writeInt(aMapper.getGlossIndex(this));
        out.writeInt(allflags);
    }

    public boolean equals(Object o) {
        // Compares every packed bit, user value included, which keeps it consistent with hashCode
        // returning allflags.
        return (o instanceof FeatureSetGloss) && (allflags == ((FeatureSetGloss) o).allflags);
    }

    /**
     * Simple test if same sort of class
     */
    @Override
    public boolean isSimilar(Object o) {
        // Only the POS is compared, so glosses whose other flags differ still count as similar.
        return (o instanceof FeatureSetGloss)
                && ((allflags & MASK_POS) == ((FeatureSetGloss) o).getPOS());
    }

    /**
     * Creates a new gloss composed of the logical OR of the BOFA and
     * of the other flags of both glosses; the user field is dropped.
     */
    @Override
    public Gloss mergeGloss(Object glossb) {
        // A gloss of another class or another POS is not merged, and this same object comes back;
        // otherwise a new gloss is built and neither input changes.
        if(!(glossb instanceof FeatureSetGloss)) {
            return this;
        }
        FeatureSetGloss glosb = (FeatureSetGloss) glossb;
        if(getPOS()!=glosb.getPOS()) {
            return this;
        }
        int bofa = getBOFA() | glosb.getBOFA();
        boolean det = is(FeatureTags.DETERMINER) || glosb.is(FeatureTags.DETERMINER);
        boolean stop = is(FeatureTags.STOPWORD) || glosb.is(FeatureTags.STOPWORD);
        boolean correctlySpelt = is(FeatureTags.CORRECTLYSPELT) || glosb.is(FeatureTags.CORRECTLYSPELT);
        boolean suggestion = is(FeatureTags.SUGGESTION) || glosb.is(FeatureTags.SUGGESTION);
        boolean compositional = is(FeatureTags.COMPOSITIONAL) || glosb.is(FeatureTags.COMPOSITIONAL);
        return new FeatureSetGloss(getPOS(), bofa, det, stop, correctlySpelt, suggestion, compositional);
    }

    @Override
    public int hashCode() {
        return allflags;
    }

    public final int getPOS() {
        return allflags & MASK_POS;
    }

    public final int getBOFA() {
        // The result includes the invalid bit 16 as well as the four position bits.
        return (allflags >>OFF_BOFA) & MASK_BOFA_LOW;
    }

    /**
     * @return A mask of flags suitable for constraints matching.
     */
    public final int getConstraintsMask() {
        return getBOFA();
    }

    @Deprecated
    public final int getDet() {
        return (allflags & MASK_DET) >> OFF_DET;
    }

    @Deprecated
    public final int getStop() {
        return (allflags & MASK_STOP) >> OFF_STOP;
    }

    public final int getUser() {
        // The shift binds tighter than &, so the value is shifted first; the mask then drops the
        // sign bits that an arithmetic shift copies in when bit 31 is set.
        return allflags >> OFF_USER & MASK_USER_LOW;
    }

    @Deprecated
    public final boolean isCorrectSpelling() {
        return (allflags & MASK_CORRECT) != 0;
    }

    @Deprecated
    public final boolean isSuggestion() {
        return (allflags & MASK_SUGGEST) != 0;
    }

    public final boolean isCompositional() {
        return (allflags & MASK_COMPOSITIONAL) != 0;
    }

    @Override
    public int getType() {
        // GlossMapper uses this value to pick glossPools[15], and GlossPool.instantiate(15)
        // creates a FeatureSetGloss pool.
        return 15;
    }

    @Override
    public String toString() {
        // Example: a Noun with BOFA 1, correct spelling and suggestion set and user 0 prints
        // FSet(Noun,1000,0,0,1,1,0); stopword is printed before determiner.
        StringBuilder sb = new StringBuilder(32);
        sb.append("FSet(");
        sb.append(getPOSName(getPOS()));
        sb.append(',');
        // 105.
        if(is(FeatureTags.DECOMP_FLAG_INVALID)) {
            sb.append('1');
        }
        // 101-104
        sb.append(is(FeatureTags.DECOMP_FLAG_ALONE) ? '1' : '0');
        sb.append(is(FeatureTags.DECOMP_FLAG_BEGINNING) ? '1' : '0');
        sb.append(is(FeatureTags.DECOMP_FLAG_MIDDLE) ? '1' : '0');
        sb.append(is(FeatureTags.DECOMP_FLAG_END) ? '1' : '0');
        sb.append(',');
        // 200. etc.
        sb.append( is(FeatureTags.STOPWORD) ? '1' : '0');
        sb.append(',');
        sb.append(is(FeatureTags.DETERMINER) ? '1' : '0');
        sb.append(',');
        sb.append(is(FeatureTags.CORRECTLYSPELT) ? '1' : '0');
        sb.append(',');
        sb.append(is(FeatureTags.SUGGESTION) ? '1' : '0');
        sb.append(',');
        sb.append(is(FeatureTags.COMPOSITIONAL) ? '1' : '0');
        int user = getUser();
        if(user !=0) {
            sb.append(',');
            sb.append(user);
        }
        sb.append(')');
        sb.trimToSize();
        return sb.toString();
    }

    @Override
    public final boolean is(int a) {
        // POS_UNKNOWN (0) falls outside this range and matches no case below, so it is never
        // reported true; ENDOFSENTENCE, PROPERCASE, ABBREVIATION and ACRONYM also return false.
        if (a > 0 && a <= 100) {
            return a==getPOS();
        } else switch (a) {
        case FeatureTags.STOPWORD:
            return getStop() != 0;
        case FeatureTags.DETERMINER:
            return getDet() != 0;
        case FeatureTags.CORRECTLYSPELT:
            return isCorrectSpelling();
        case FeatureTags.SUGGESTION:
            return isSuggestion();
        case FeatureTags.COMPOSITIONAL:
            return isCompositional();
        case FeatureTags.DECOMP_FLAG_ALONE:
            return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_ALONE)!=0;
        case FeatureTags.DECOMP_FLAG_BEGINNING:
            return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_BEGINNING)!=0;
        case FeatureTags.DECOMP_FLAG_MIDDLE:
            return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_MIDDLE)!=0;
        case FeatureTags.DECOMP_FLAG_END:
            return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_END)!=0;
        case FeatureTags.DECOMP_FLAG_INVALID:
            return (getBOFA() & DLT_SIMPLE_DECOMP_FLAG_INVALID)!=0;
        }
        return false;
    }

}
