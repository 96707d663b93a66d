package com.ibm.dltj.util;

/**
 * <p>
 * The guesser types.
 * 
 * 
 */
public interface GuesserTypes {

    /**
     * No possible isomorphism can be said to exist between
     * the input string and the guess. However, this event is 
     * a possibility if the Guesser doesn't know enough about its
     * runtime attributes beforehand. In general,
     * TYPE_NONE should be avoided and a null return returned from 
     * any calls that would fail to yield a mapping that may be deemed as
     * an isomorphism between the input string and the guess.
     */
    public static final int TYPE_NONE = 0;
    
    /**
     * This type is used for a Guesser which can perform any
     * translation it likes between the input string and the guess.
     */
    public static final int TYPE_ANY = 0;
    
    /**
     * An approximate match is yielded. These mapping are typically
     * ordered sets of glosses which are similar to the target gloss
     * (the direction of similarity is determined by the usage of the 
     * Guesser). 
     */
    public static final int TYPE_APPROXIMATEMATCH = 0x01;

    /**
     * A transliteration is returned. Special care may be required traversing
     * from user/program language and the target language present in a lexicon.
     */
    public static final int TYPE_TRANSLITERATION = 0x02;

    /**
     * Reserved for user-defined types.
     */
    public static final int TYPE_USERDEFINED_MIN = 0x400;

    static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
}
