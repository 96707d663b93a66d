/*
 * Numeric gloss type codes, shared by Gloss and its subclasses through implementing this
 * interface. Each code is also an index into the name table in Gloss, so codes must stay between 0
 * and 254, and codes from 128 upward are left for user-defined glosses.
 */
package com.ibm.dltj;

public interface GlossTypes
{
    final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    /**
     * Equal to TYPE_LIMIT.
     */
    final int NUMBER_OF_TYPES = 255;
    
    // generic
    final int TYPE_ANY          = 0;  ///< matching any gloss type
    /**
     * Shares 0 with TYPE_ANY, so code 0 prints as "void".
     */
    final int TYPE_VOID         = 0;
    final int TYPE_MORPH        = 1;
    /**
     * Shares 2 with TYPE_POSCOL, and Gloss names code 2 only as "poscol".
     */
    final int TYPE_SYN          = 2;
    final int TYPE_POSCOL       = 2;
    final int TYPE_JKOMCOL      = 4;
    final int TYPE_LEMMA        = 11;
    final int TYPE_LEMMACP      = 12;
    final int TYPE_GRAMMAR      = 13;
    final int TYPE_PCODE        = 14;
    final int TYPE_FEATURESET   = 15; ///< feature set.
    final int TYPE_LANGNAME     = 16; ///< language name
    final int TYPE_TCR          = 17;
    final int TYPE_INTEGER      = 18;
    final int TYPE_CATNAME      = 19; ///< category name
    final int TYPE_STEM         = 20;
    final int TYPE_STEMCP       = 21;
    final int TYPE_SYNONYM      = 22;
    final int TYPE_PHONETICSPELLING = 23;
    final int TYPE_SUGGESTION   = 24;
    final int TYPE_MORPH_RULE   = 26;
    final int TYPE_CONSTRAINT_CODE    = 27;
    final int TYPE_CASE         = 28;
    final int TYPE_JMAGRAMMAR   = 31;
    final int TYPE_JAMORPH      = 32;
    final int TYPE_JAGRAMM      = 33;
    final int TYPE_JAGRAMSET    = 34;
    final int TYPE_TRANSFORM    = 35;
    final int TYPE_TRANSFORM_CLASS = 36;
    final int TYPE_TRANSFORM_RULE  = 37;
    final int TYPE_ZHMORPH      = 40; ///< ZH morph data
    final int TYPE_ZHLEMMA      = 41; ///< ZH lemma data
    // multi word
    final int TYPE_MWELEMENT    = 55;
    final int TYPE_MWUNIT       = 56;
    final int TYPE_MULTIWORD_ENTRY_LEMMA = 58;
    final int TYPE_MULTIWORD_VALIDATION  = 57;
    final int TYPE_MULTIWORD    = 59;
    // typed entries
    final int TYPE_STRING         = 60;
    final int TYPE_TYPED_STRING   = 66;
    final int TYPE_TYPED_INTEGER  = 67;
    final int TYPE_TYPED_DOUBLE   = 68;
    final int TYPE_TYPED_VECTOR   = 69;
    final int TYPE_TYPED_ARRAY    = 70;
    // ArabicTC
    final int TYPE_ARABIC_TC      = 71;
    final int TYPE_ZHFREQ         = 80;
    final int TYPE_ZHCPOS         = 81;
    final int TYPE_ZHDECOMP       = 82;
    // hyphenation
    final int TYPE_HYPHEN         = 83;
    final int TYPE_ALGORITHMICHYPHENATIONRULE = 84;
    final int TYPE_TOKEN_CLASS    = 85;
    // user gloss 
    // 128 to 254 is for user gloss types.
    final int TYPE_USERDEFINED_MIN  = 128;
    /**
     * Exclusive upper bound: Gloss sizes its name table with it, and parseStr and parseInt reject
     * codes at or above it.
     */
    final int TYPE_LIMIT            = 255;
}
