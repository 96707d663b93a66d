/*
 * Holds a lemma rule made of a case conversion, a cut count and a suffix. The word is
 * case-converted, its last cut characters are dropped and value is appended. calcBestMethod
 * derives the rule from a word/lemma pair by trying each CONV_METHODS entry and keeping the one
 * whose converted word shares the longest prefix with the lemma. getLemma positions the iterator
 * and calls apply, which dispatches on conv to the helper methods. Conversions that can change the
 * length are cut after converting, and the others before. read and write pack conv and options
 * into one short.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public abstract class BasicCutPasteGloss
        extends AbstractCharVectorGloss
        implements LemmaGenerator, Comparable
{
    /**
     * conv holds a DLT_CASE_CONV_* kind (stored in two bits), options holds DLT_FUZZY_CASE_*
     * flags, and cut counts characters removed from the end of the converted word.
     */
    private byte conv;
    private byte options;
    private short cut;

	static String copyright () {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}
    
    public static final byte DLT_CASE_CONV_NOCONV = 0x0;
    public static final byte DLT_CASE_CONV_TOLOWER = 0x1;
    public static final byte DLT_CASE_CONV_TOUPPER = 0x2;
    public static final byte DLT_CASE_CONV_CAPITALIZE = 0x3;
    /**
     * SS_IS_ONE_CHAR treats "SS" and 'ß' (0xDF) as matching units during conversion;
     * FIRST_CHAR_ONLY restricts conversion to the first character and copies the rest unchanged.
     */
    public static final byte DLT_FUZZY_CASE_SS_IS_ONE_CHAR = 0x1;
    public static final byte DLT_FUZZY_CASE_FIRST_CHAR_ONLY = 0x2;
    static final byte DLT_FUZZY_CASE_GREEK = 0x20;
    static final byte DLT_FUZZY_CASE_GREEK_MASK = 0x1C;

	BasicCutPasteGloss () {
		conv = 0;
        options = 0;
        cut = 0;
	}

	/**
	 * Sets conv, options, cut and value so that applying this gloss to source yields target.
	 */
	BasicCutPasteGloss (String source, String target) {
        calcBestMethod(source, target);
    }


    /**
     * Pairs a conversion kind and its flags with the converter that performs it, so calcBestMethod
     * can try each combination and store the winner's kind and flags.
     */
    private static class ConvMethod {
        private final byte conv;
        private final byte options;
        private final Converter converter;

        ConvMethod (byte conv, byte options, Converter converter) {
            this.conv = conv;
            this.options = options;
            this.converter = converter;
        }

        void convert (CharacterIterator ci, StringBuilder target) {
            converter.process(ci, options, target);
        }

        byte getConv () { return conv; }

        byte getOptions () { return options; }
    }

    private interface Converter {
        void process (CharacterIterator ci, byte options, StringBuilder target);
    }

    private static class ToLowerConverter implements Converter {
        ToLowerConverter () {}

        public void process (CharacterIterator ci, byte options,
                StringBuilder target)
        {
            applyToLower(ci, ci.getEndIndex(), target, options);
        }
    }

    private static class ToUpperConverter implements Converter {
        ToUpperConverter() {}

        public void process (CharacterIterator ci, byte options,
                StringBuilder target)
        {
            applyToUpper(ci, ci.getEndIndex(), target, options);
        }
    }

    private static class CapitalizeConverter implements Converter {
        CapitalizeConverter () {}

        public void process (CharacterIterator ci, byte options,
                StringBuilder target)
        {
            applyCapitalize(ci, ci.getEndIndex(), target, options);
        }
    }

    /**
     * Ties keep the earlier entry, so the plain conversions win over their SS variants; no entry
     * uses DLT_CASE_CONV_NOCONV, so calcBestMethod never chooses it.
     */
    private static final ConvMethod[] CONV_METHODS = new ConvMethod[] {
        new ConvMethod(DLT_CASE_CONV_TOLOWER, (byte)0, new ToLowerConverter()),
        new ConvMethod(DLT_CASE_CONV_TOUPPER, (byte)0, new ToUpperConverter()),
        new ConvMethod(DLT_CASE_CONV_CAPITALIZE, (byte)0,
                            new CapitalizeConverter()),

        new ConvMethod(DLT_CASE_CONV_TOLOWER, DLT_FUZZY_CASE_SS_IS_ONE_CHAR,
                            new ToLowerConverter()),
        new ConvMethod(DLT_CASE_CONV_TOUPPER, DLT_FUZZY_CASE_SS_IS_ONE_CHAR,
                            new ToUpperConverter()),
        new ConvMethod(DLT_CASE_CONV_CAPITALIZE, DLT_FUZZY_CASE_SS_IS_ONE_CHAR,
                            new CapitalizeConverter()),
    };

    /**
     * Example: original "Walking", target "walk". Lower-casing gives "walking", which matches the
     * target on all 4 characters of the shorter string, so the search stops at once. The result is
     * conv TOLOWER, options 0, value "" and cut 7 - 4 = 3.
     */
    protected void calcBestMethod (String original, String target) {
        int targetLength = target.length();
        int originalLength = original.length();
        int maxLength = Math.min(targetLength, originalLength);

        ConvMethod bestMethod = CONV_METHODS[0];

        int targetDifPos = -1;
        int origConvLength = -1;

        CharacterIterator ci = new StringCharacterIterator(original);

        StringBuilder sbOrig = new StringBuilder();

        for (int i = 0; i < CONV_METHODS.length; ++i) {
            ConvMethod method = CONV_METHODS[i];
            ci.setIndex(0);
            sbOrig.setLength(0);

            method.convert(ci, sbOrig);
            int difPos = findDifferentPosition(target, sbOrig);
            // The first method always wins at first because targetDifPos starts at -1; after that
            // only a strictly longer prefix replaces it.
            if (targetDifPos < difPos) {
                bestMethod = method;
                origConvLength = sbOrig.length();
                targetDifPos = difPos;
            }

            // No method can beat a prefix covering the whole shorter string.
            if (difPos == maxLength) {
                break;
            }
        }

        conv = bestMethod.getConv();
        options = bestMethod.getOptions();
        // value is the unmatched tail of target, and cut is the length of the converted original
        // beyond the shared prefix.
        value = (new String(target.substring(targetDifPos))).intern();
        cut = (short)(origConvLength - targetDifPos);
    }

    BasicCutPasteGloss (String v, int c, byte conv, byte options) {
        this.value = v.intern();
        this.cut = (short) c;
        this.conv = conv;
        this.options = options;
    }
    
    /**
     * Returns the common prefix length, which equals the shorter length when one sequence is a
     * prefix of the other.
     */
    private static int findDifferentPosition (CharSequence s1, CharSequence s2) {
        int maxLength = Math.min(s1.length(), s2.length());
        
        for (int i = 0; i < maxLength; ++i) {
            if (s1.charAt(i) != s2.charAt(i)) return i;
        }
        
        return maxLength;
    }

    /**
     * len counts 16-bit units after rtData: the packed short, the cut short and one per value
     * character, matching the value.length() + 2 written by write.
     */
    public void read (DataInputStream in, int len) throws IOException {
        rtData = in.readInt();
        
        // conv is kept in the top two bits, options in the low byte
        short options = in.readShort();
        // Masking to 16 bits before the unsigned shift keeps the short's sign out of conv, leaving
        // 0 to 3.
        conv = (byte)((options & 0xFFFF) >>> 14);
        options &= 0xFF; // safety cleanup
        this.options = (byte)options;

        this.cut = in.readShort();
        
        len -= 2;
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; ++i) {
            sb.append( (char) in.readShort());
        }
        value = sb.toString().intern();
    }
    
    public void write (DataOutputStream out, GlossMapper mapper)
            throws IOException, DLTException
    {
        // Layout: gloss index, length in 16-bit units, rtData, packed conv/options, cut, then one
        // short per value character; read consumes the part from rtData onward.
        out.writeInt(mapper.getGlossIndex(this));
        out.writeInt(value.length() + 2);
        out.writeInt(rtData);
        
        int options = this.options | ((this.conv & 0xFFFF) << 14);
        // conv is kept in the top two bits, options in the low byte
        out.writeShort((short)options);
        out.writeShort(this.cut);
        
        for (int i = 0; i < value.length(); ++i) {
            out.writeShort(value.charAt(i));
        }
    }
    

    /**
     * Appends i characters starting at the current one, leaving the iterator i positions further
     * on.
     */
    private static void memcpy (StringBuilder target, CharacterIterator ci,
            int i)
    {
        char c = ci.current();
        while (i > 0) {
            target.append(c);
            c = ci.next();
            --i;
        }
    }

    /**
     * Builds the lemma from the morphLength characters starting at the iterator's position. For
     * one-to-one conversions cut is subtracted first, and only the kept characters are converted.
     * Otherwise the whole span is converted and then trimmed, since the SS handling and
     * capitalization can change its length. A negative length, a span past the iterator's end, or
     * a span shorter than cut throws DLTException.
     */
    private void apply (CharacterIterator ci, int morphLength, StringBuilder lemma)
        throws DLTException
    {
        if (morphLength < 0 || ci.getEndIndex() < (ci.getIndex() + morphLength))
            throw new DLTException (Messages.getString("error.wordboundary"));

        lemma.setLength(0);

        switch (conv) {
            case DLT_CASE_CONV_NOCONV:
                morphLength -= cut;
                if (morphLength < 0) throw new DLTException (Messages.getString("error.code"));
                
                memcpy(lemma, ci, morphLength);
                lemma.append(value);
                return;

            case DLT_CASE_CONV_TOLOWER:
                if (options == 0) {
                    morphLength -= cut;
                    if (morphLength < 0) throw new DLTException (Messages.getString("error.code"));
                    applyLowerOnly (ci, morphLength, lemma);
                    lemma.append(value);
                    return;
                }
                
                else if (options == DLT_FUZZY_CASE_FIRST_CHAR_ONLY) {
                    morphLength -= cut;
                    if (morphLength < 0) throw new DLTException (Messages.getString("error.code"));
                    applyLowerFirstOnly (ci, morphLength, lemma);
                    lemma.append(value);
                    return;
                }
                
                // Reached for any other flag combination, including SS_IS_ONE_CHAR alone or with
                // FIRST_CHAR_ONLY, so cutting waits until after conversion.
                applyToLower(ci, morphLength, lemma, options);
                break;

            case DLT_CASE_CONV_TOUPPER:
                if (options == 0) {
                    morphLength -= cut;
                    if (morphLength < 0) throw new DLTException (Messages.getString("error.code"));
                    applyUpperOnly (ci, morphLength, lemma);
                    lemma.append(value);
                    return;
                }
                
                else if (options == DLT_FUZZY_CASE_FIRST_CHAR_ONLY) {
                    morphLength -= cut;
                    if (morphLength < 0) throw new DLTException (Messages.getString("error.code"));
                    applyUpperFirstOnly (ci, morphLength, lemma);
                    lemma.append(value);
                    return;
                }
                
                applyToUpper(ci, morphLength, lemma, options);
                break;

            case DLT_CASE_CONV_CAPITALIZE:
                applyCapitalize(ci, morphLength, lemma, options);
                break;

            // Any conv outside the four known kinds is rejected.
            default:
                throw new DLTException (Messages.getString("error.cutpaste"));
        }

        // Cut counts converted characters: "STRASSE" lower-cased with SS_IS_ONE_CHAR becomes the
        // 6-character "straße", so cut applies to those 6 characters, not the original 7.
        morphLength = lemma.length();
        morphLength -= cut;
        if (morphLength < 0) throw new DLTException (Messages.getString("error.code"));

        lemma.setLength(morphLength);
        lemma.append(value);
    }

    /**
     * Upper-cases morphLength characters; with SS_IS_ONE_CHAR a 'ß' becomes "SS", and without it
     * the 'ß' is kept. The do-while runs once per character and leaves morphLength at -1. Under
     * FIRST_CHAR_ONLY the loop breaks before the counter is decremented, so the tail copy appends
     * the remaining characters unchanged.
     */
    static void applyToUpper (CharacterIterator ci, int morphLength,
            StringBuilder lemma, byte options)
    {
        --morphLength;
        if (morphLength < 0) return;
        char c = ci.current();

        do {
            switch (c) {
                case 0xDF:
                    if ((options & DLT_FUZZY_CASE_SS_IS_ONE_CHAR) != 0) {
                        lemma.append('S');
                        c = 'S';
                    }
                    break;

                default:
                    c = Character.toUpperCase(c);
                    break;
            }
            lemma.append(c);

            c = ci.next();
            if ((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) != 0)
                break;

        } while (morphLength-- > 0);

        if (morphLength > 0)
            memcpy(lemma, ci, morphLength);
    }

    /**
     * Mirrors applyToUpper. With SS_IS_ONE_CHAR, an 'S' that has another character after it within
     * the span consumes both characters. "SS" gives 'ß', and 'S' followed by any other character
     * gives 's' plus that character lower-cased.
     */
    static void applyToLower (CharacterIterator ci, int morphLength,
            StringBuilder lemma, byte options)
    {
        --morphLength;
        if (morphLength < 0) return;
        char c = ci.current();

        do {
            char t = c;
            switch (c) {
                case 'S':
                    if ((options & DLT_FUZZY_CASE_SS_IS_ONE_CHAR) != 0
                            && morphLength > 0)
                    {
                        --morphLength;
                        t = ci.next();
                        if (t == 'S') {
                            t = 0xDF;
                            break;
                        }
                        else {
                            lemma.append('s');
                            t = Character.toLowerCase(t);
                            break;
                        }
                    }

                // Also reached by fallthrough from 'S' when the flag is off or no character
                // follows within the span.
                default:
                    t = Character.toLowerCase(c);
                    break;
            }
            lemma.append(t);

            c = ci.next();
            if ((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) != 0)
                break;

        } while (morphLength-- > 0);

        if (morphLength > 0)
            memcpy(lemma, ci, morphLength);
    }

    /**
     * The four helpers from here on serve apply's pre-cut paths, where each input character yields
     * exactly one output character; the FirstOnly forms copy all characters after the first
     * unchanged.
     */
    private static void applyLowerOnly (CharacterIterator ci, int length,
            StringBuilder lemma)
    {
        char c = ci.current();
        while (length > 0) {
            lemma.append(Character.toLowerCase(c));
            c = ci.next();
            --length;
        }
    }

    private static void applyLowerFirstOnly (CharacterIterator ci, int length,
            StringBuilder lemma)
    {
        if (length < 1) return;
        lemma.append(Character.toLowerCase(ci.current()));
        --length;
        while (length > 0) {
            lemma.append(ci.next());
            --length;
        }
    }

    private static void applyUpperOnly (CharacterIterator ci, int length,
            StringBuilder lemma)
    {
        char c = ci.current();
        while (length > 0) {
            lemma.append(Character.toUpperCase(c));
            c = ci.next();
            --length;
        }
    }

    private static void applyUpperFirstOnly (CharacterIterator ci, int length,
            StringBuilder lemma)
    {
        if (length < 1) return;
        lemma.append(Character.toUpperCase(ci.current()));
        --length;
        while (length > 0) {
            lemma.append(ci.next());
            --length;
        }
    }
    
    /**
     * Capitalizes the first character, then lower-cases the rest through applyToLower with the
     * same options, or copies the rest unchanged under FIRST_CHAR_ONLY. With SS_IS_ONE_CHAR, a
     * leading 'ß' becomes "SS". A leading 'S' that has a next character yields "SS" when that
     * character is 'S', or 'S' plus the next character lower-cased.
     */
    static void applyCapitalize (CharacterIterator ci, int morphLength,
            StringBuilder lemma, byte options)
    {
        --morphLength;
        if (morphLength < 0) return;
        char c = ci.current();

        char t = c;
        switch (c) {
            case 'S':
                if ((options & DLT_FUZZY_CASE_SS_IS_ONE_CHAR) != 0) {
                    if (morphLength > 0) {
                        --morphLength;
                        t = ci.next();
                        lemma.append('S');
                        if (t == 'S') break;
                        t = Character.toLowerCase(t);
                        break;
                    }
                }
                break;
            case 0xDF:
                if ((options & DLT_FUZZY_CASE_SS_IS_ONE_CHAR ) != 0) {
                    t = 'S';
                    lemma.append(t);
                    break;
                }
                break;

            default:
                t = Character.toUpperCase(c);
                break;
        }

        lemma.append(t);

        // Steps past the first character, and past the second when the 'S' case consumed it;
        // morphLength now counts only what remains.
        c = ci.next();
        if ((options & DLT_FUZZY_CASE_FIRST_CHAR_ONLY) != 0)
            memcpy(lemma, ci, morphLength);
        else
            applyToLower(ci, morphLength, lemma, options);
    }

    /**
     * Runs the rule on the characters from begin to end and restores the caller's iterator
     * position.
     */
    public void getLemma (CharacterIterator ci, int begin, int end, StringBuilder lemma)
        throws DLTException
    {
        int myIndex = ci.getIndex();
        ci.setIndex(begin);
        apply(ci, end - begin, lemma);
        ci.setIndex(myIndex);
    }

    public void getLemma (CharacterIterator ci, int begin, int end, StringBuffer lemma)
            throws DLTException
    {
        StringBuilder sb = new StringBuilder();
        getLemma(ci, begin, end, sb);
        lemma.setLength(0);
        lemma.append(sb);
    }

    public String getLemma (CharacterIterator ci, int begin, int end) throws
            DLTException
    {
        StringBuilder sb = new StringBuilder();
        getLemma(ci, begin, end, sb);
        return sb.toString();
    }

    /**
     *@deprecated
     */
    @Deprecated
    public String getLemma (String source) throws DLTException {
        CharacterIterator ci = new StringCharacterIterator(source);
        return getLemma(ci, 0, source.length());
    }
    
    /**
     * Same result as the deprecated getLemma(String): the rule applied to the whole string.
     */
    public String toString(String source) throws DLTException {
        CharacterIterator ci = new StringCharacterIterator(source);
        return getLemma(ci, 0, source.length());
    }


    public boolean equals (Object o) {
        if (super.equals(o) && o instanceof BasicCutPasteGloss) {
            BasicCutPasteGloss tgloss = (BasicCutPasteGloss) o;
            if (tgloss.value.equals(this.value) && tgloss.cut == this.cut &&
                tgloss.conv == this.conv && tgloss.options == this.options)
                return true;
        }
        return false;
    }
    
    public int compareTo (BasicCutPasteGloss tgloss) {
        int value = super.compareTo(tgloss);
        if (value != 0) return value;
        value = this.cut - tgloss.cut;
        if (value != 0) return value;
        value = this.conv - tgloss.conv;
        if (value != 0) return value;
        value = this.options - tgloss.options;
        if (value != 0) return value;
        return 0;
    }

    public int hashCode () {
        return (this.cut + (this.conv << 3) + (this.options << 5)) ^ value.hashCode();
    }
    
    public String toString () {
        StringBuilder sb = new StringBuilder(9 + value.length() + 1);
        sb.append('@').append(this.cut);
        sb.append(' ').append(this.conv);
        sb.append(' ').append(this.options);
        sb.append(" +\"").append(value).append('"');
        sb.trimToSize();
        return sb.toString();
    }

    /**
     * apply rejects spans whose length (the converted length for the post-cut conversions) is
     * below cut.
     */
    public int getMinSourceLength () {
        return this.cut;
    }

    public byte getConv() {
        return conv;
    }

    public short getCut() {
        return cut;
    }

    public byte getOptions () {
        return options;
    }
}
