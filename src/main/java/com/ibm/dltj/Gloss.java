/*
 * Abstract base for dictionary glosses: each subclass reports a numeric type code from GlossTypes,
 * reads and writes itself through data streams, and supplies content-based equals and hashCode.
 * Static tables translate between type codes and short type names, so type codes can be printed
 * and parsed either by name or as plain numbers. Glosses may expose children through numChildren,
 * getChild and setChild. The base class has none, and only childless glosses may go through
 * applyGlossProcessor. isSimilar and mergeGloss let collection-building code fold similar glosses
 * together; the base versions reduce to equality and a no-op.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GlossMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public abstract class Gloss implements GlossTypes
{
    // NOTE: any gloss that uses not a deprecated tag must overload
    // is() method.
    public interface FeatureTags extends FeatureSetGloss.FeatureTags
    {
    }
    /**
     * Part-of-speech codes, with 0 for an unknown part of speech.
     */
    public static final int POS_UNKNOWN  = 0;
    public static final int POS_PRONOUN  = 1;
    public static final int POS_VERB     = 2;
    public static final int POS_NOUN     = 3;
    public static final int POS_ADJECTIVE= 4;
    public static final int POS_ADVERB   = 5;
    public static final int POS_ADPOSITION=6;
    public static final int POS_INTERJECTION=7;
    public static final int POS_CONJUNCTION=8;
    /**
     * Name of each type code, indexed by the code itself and sized by TYPE_LIMIT, so valid indexes
     * are 0 to 254; codes without an entry stay null.
     */
    private static final String[] TYPE_NAME = new String[ TYPE_LIMIT ];
    static
    {
        // TYPE_VOID and TYPE_ANY are both 0, so code 0 prints as "void"; likewise TYPE_POSCOL
        // shares 2 with TYPE_SYN, and code 2 prints as "poscol".
        TYPE_NAME[ TYPE_VOID         ] = "void";
        TYPE_NAME[ TYPE_MORPH        ] = "mset";
        TYPE_NAME[ TYPE_POSCOL       ] = "poscol";
        TYPE_NAME[ TYPE_JKOMCOL      ] = "jkomcol";
        TYPE_NAME[ TYPE_LEMMA        ] = "lemma";
        TYPE_NAME[ TYPE_LEMMACP      ] = "lemcp";
        TYPE_NAME[ TYPE_GRAMMAR      ] = "gramm";
        TYPE_NAME[ TYPE_PCODE        ] = "pcode";
        TYPE_NAME[ TYPE_FEATURESET   ] = "fset";
        TYPE_NAME[ TYPE_LANGNAME     ] = "lang";
        TYPE_NAME[ TYPE_TCR          ] = "tcr";
        TYPE_NAME[ TYPE_INTEGER      ] = "int";
        TYPE_NAME[ TYPE_TOKEN_CLASS  ] = "tokentype";
        TYPE_NAME[ TYPE_CATNAME      ] = "cat";
        TYPE_NAME[ TYPE_STEM         ] = "stem";
        TYPE_NAME[ TYPE_STEMCP       ] = "stemcp";
        TYPE_NAME[ TYPE_SYNONYM      ] = "syn";
        TYPE_NAME[ TYPE_PHONETICSPELLING ] = "phs";
        TYPE_NAME[ TYPE_SUGGESTION   ] = "sgst";
        TYPE_NAME[ TYPE_MORPH_RULE   ] = "morphrule";
        TYPE_NAME[ TYPE_CONSTRAINT_CODE] = "constcode";
        TYPE_NAME[ TYPE_CASE         ] = "case";
        TYPE_NAME[ TYPE_JMAGRAMMAR   ] = "JMAgr";
        TYPE_NAME[ TYPE_JAMORPH      ] = "JAmph";
        TYPE_NAME[ TYPE_JAGRAMM      ] = "JAgrm";
        TYPE_NAME[ TYPE_JAGRAMSET    ] = "JAgrs";
        TYPE_NAME[ TYPE_TRANSFORM       ] = "transform";
        TYPE_NAME[ TYPE_TRANSFORM_CLASS ] = "transclass";
        TYPE_NAME[ TYPE_TRANSFORM_RULE  ] = "transrule";
        TYPE_NAME[ TYPE_ZHMORPH      ] = "ZHmph";
        TYPE_NAME[ TYPE_ZHLEMMA      ] = "ZHlemma";
        // Multi-word
        TYPE_NAME[ TYPE_MWELEMENT     ] = "MWElement";
        TYPE_NAME[ TYPE_MWUNIT        ] = "MWUnit";
        TYPE_NAME[ TYPE_MULTIWORD_ENTRY_LEMMA] = "MWEntry";
        TYPE_NAME[ TYPE_MULTIWORD_VALIDATION] = "MWValidation";
        TYPE_NAME[ TYPE_MULTIWORD     ] = "MW";
        TYPE_NAME[ TYPE_STRING        ] = "string";
        TYPE_NAME[ TYPE_TYPED_STRING  ] = "Tstring";
        TYPE_NAME[ TYPE_TYPED_INTEGER ] = "Tint";
        TYPE_NAME[ TYPE_TYPED_DOUBLE  ] = "Tdouble";
        TYPE_NAME[ TYPE_TYPED_VECTOR  ] = "Tvector";
        TYPE_NAME[ TYPE_TYPED_ARRAY   ] = "Tarray";
        // ArabicTC
        TYPE_NAME[ TYPE_ARABIC_TC     ] = "ArabicTC";
        TYPE_NAME[ TYPE_ZHFREQ        ] = "ZHfreq";
        TYPE_NAME[ TYPE_ZHCPOS        ] = "ZHcpos";
        TYPE_NAME[ TYPE_ZHDECOMP      ] = "ZHdecomp";
        // hyphenation
        TYPE_NAME[ TYPE_HYPHEN        ] = "hyphen";
        TYPE_NAME[ TYPE_ALGORITHMICHYPHENATIONRULE ] = "AlgorithmicHyphenationRule";
    }
    /**
     * Reverse lookup from name to code, filled from TYPE_NAME; its static block must stay below
     * the one that fills TYPE_NAME, because static initializers run in textual order.
     */
    private static final Map NAME_TYPE = new TreeMap();
    static
    {
        for( int ind = 0; ind < TYPE_NAME.length; ++ind )
            if( TYPE_NAME[ ind ] != null )
                NAME_TYPE.put( TYPE_NAME[ ind ], new Integer( ind ));
    }
    
    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }

    /**
     * Codes from TYPE_USERDEFINED_MIN upward count as user-defined: 128 and 254 give true, 127
     * gives false.
     */
    public static final boolean isUserGloss( int type )
    {
        return type >= TYPE_USERDEFINED_MIN;
    }
    
    /**
     * With parsing false, a code in range but without a name is rendered as its decimal digits (3
     * gives "3"); with parsing true the same code gives null, letting a caller tell named from
     * unnamed codes. Codes outside 0 to 254 raise DLTException.
     */
    public static final String parseStr( int type, boolean parsing )
        throws DLTException
    {
        if( type >= TYPE_LIMIT || type < TYPE_ANY )
           throw new DLTException( Messages.getString( "error.gloss.range" ));
        
        String str = TYPE_NAME[ type ];
        
        if(   str == null
           && parsing == false )
            str = Integer.toString( type );
        
        return str;
    }
    public static final String parseStr( int type )
        throws DLTException
    {
        return parseStr( type, false );
    }
    /**
     * Accepts either a registered name ("lemma" gives 11) or a decimal number ("200" gives 200
     * even though it has no name). A number outside 0 to 254 raises DLTException, and text that is
     * neither raises NumberFormatException from Integer.parseInt.
     */
    public static final int parseInt( String str )
        throws NumberFormatException, DLTException
    {
        Integer mval = (Integer)NAME_TYPE.get( str );
        
        if( mval != null )
            return mval.intValue();
        
        int ret = Integer.parseInt( str );
        
        if(   ret >= TYPE_LIMIT
           || ret < TYPE_ANY )
           throw new DLTException( Messages.getString( "error.gloss.range" ));
   	
        return ret;
     }
    
    abstract public int getType();
    public String getTypeName()
        throws DLTException
    {
        return parseStr( getType() );
    }
    abstract public void read( DataInputStream in, int version )
        throws IOException, DLTException;
    abstract public void write( DataOutputStream out, GlossMapper gm )
        throws IOException, DLTException;
    
    /**
     * Hook given the gloss table so subclasses can resolve references to other glosses; the base
     * class holds none and does nothing.
     */
    public void recalcPointers( Gloss[] table )
    {
    }
    
    abstract public boolean equals( Object x );
    
    /**
     * isSimilar return true if glosses are equals or x is similar
     * to this, so glosses could be merged into collection.
     * The base implementation only checks equality.
     * 
     * @param x  gloss to check vs.
     * @return true if glosses similar, false elsewhere.
     */
    public boolean isSimilar( Object x )
    {
        return this.equals( x );
    }
    
    /**
     * merges two glosses
     * merging only allowed with similar glosses
     * 
     * @param x gloss to merge with
     * @return combined gloss
     */
    public Gloss mergeGloss( Object x )
    {
        // The base version keeps this gloss and discards x.
        return this;
    }
    
    abstract public int hashCode();
    
    /**
     * Identity based hash code inherited from Object,
     * bypassing the content based hashCode().
     * @return identity hash code
     */
    public int quickHashCode()
    {
        return super.hashCode();
    }
   
    /**
     * Any gloss reporting children raises DLTException, and the processor's result must be a Gloss
     * or the cast fails.
     */
    public Gloss applyGlossProcessor( GlossProcessor gp )
        throws DLTException
    {
        if( numChildren() > 0 )
            throw new DLTException( Messages.getString( "cannot.transformgloss" ));
        
        return (Gloss)gp.process( this );
    }
    
    public int numChildren()
    {
        return 0;
    }
    
    public Gloss getChild( int index )
    {
        return null;
    }
    
    /**
     * With no children in the base class, every index is rejected.
     */
    public void setChild( int index, Gloss gloss )
    {
        throw new IllegalArgumentException();
    }
    public String toString()
    {
        return "Gloss";
    }
    
    /**
     * The base answer is false for any queried type; see the note at the top of the class about
     * overriding.
     */
    public boolean is( int type )
    {
        return false;
    }
}
