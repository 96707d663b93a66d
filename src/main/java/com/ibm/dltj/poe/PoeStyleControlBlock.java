package com.ibm.dltj.poe;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * This class reflects the control block offsets as expected by the operating system.
 * The offsets depend on the platform: OS/400 on PowerPC, 64-bit (ppc64 or other) and 32-bit.
 */
public class PoeStyleControlBlock extends BinaryBlock {
    /**
     * Every offset is -1 until init() runs, and all accessors depend on init() having run first.
     */
    private static short dictFileNamesOffset            = -1;
    static short deliveredOutunitsOffset       = -1;
    private static short replyUsedsOffset                = -1;
    static short functionCodeOffset            = -1;
    static short elementsCountOffset           = -1;
    /**
     * codePageNumberOffset offset inside control block to the code page number.
     */
    static short codepageNumberOffset          = -1;
    /**
     * dictTokenOffset offset inside control block to the dictionary tokens.
     */
    static short dictTokensOffset              = -1;
    /**
     * languageCodeOffset offset inside control block holding the language code (2 bytes).
     */
    public static short languageCodeOffset = -1;
    static short dictTokenCtOffset             = -1;
    static short contReplyFlagOffset           = -1;
    private static short eltFormatOffset                    = -1;
    static short requestTypeOffset = -1;
    private static final String USASCII   = "US-ASCII";
    private static final String ISO88591  = "ISO-8859-1";
    private static final String UTF8      = "UTF-8";
    private static final String UTF16BE   = "UTF-16BE";
    private static final String UTF16LE   = "UTF-16LE";
    private static final String UTF16     = "UTF-16";
    private static final String LATIN1    = "LATIN1";
    private static final String os400     = "OS/400";
    private static final String archPPC   = "PowerPC";
    private static final String archPPC64 = "ppc64";

    private static boolean offsetInit = false;

    /**
     * The element layout in spellCheck relies on pointerSize and elementStrictSize, which are set
     * together in init().
     */
    public static int pointerSize = -1;
    public static int longSize = 4;

    public static int elementStrictSize = -1;

    static String getCopyright() {
        return("\n\n(C) Copyright Example Corp. 2003, 2009.\n\n");
    }

    /**
     * Computes the control block offsets for the running platform, once.
     */
    public static void init() {
        // The check is not synchronized by itself; it relies on NlpEntry being synchronized.
        if (!offsetInit) {
          String osName = System.getProperty("os.name");
          String osArch = System.getProperty("os.arch");
          String archDM = System.getProperty("sun.arch.data.model");

          // On OS/400 the control block uses 128-bit pointers, which push most fields to larger
          // offsets.
          if (osName.equalsIgnoreCase(os400) && osArch.equalsIgnoreCase(archPPC)) {
            dictFileNamesOffset           = 160;
            deliveredOutunitsOffset      = 272;
            replyUsedsOffset               = 312;
            functionCodeOffset           = 346;
            elementsCountOffset          = 344;
            codepageNumberOffset         = 356;
            dictTokensOffset              = 444;
            languageCodeOffset         = 350;
            dictTokenCtOffset            = 340;
            contReplyFlagOffset       = 421;
            eltFormatOffset                  = 506;
            requestTypeOffset = 362;
            pointerSize = 16; // pointer size 128 bits.
            elementStrictSize = 48;
          } else if ("64".equals(archDM)) {
            if (osArch.equalsIgnoreCase(archPPC64)) {
                // setDelivered then writes an 8-byte field instead of a 4-byte one.
                longSize = 8;

                dictFileNamesOffset           = 80;
                deliveredOutunitsOffset      = 136;
                replyUsedsOffset               = 160;
                functionCodeOffset           = 194;
                elementsCountOffset          = 192;
                codepageNumberOffset         = 204;
                dictTokensOffset              = 292;
                languageCodeOffset         = 198;
                dictTokenCtOffset            = 188;
                contReplyFlagOffset       = 269;
                eltFormatOffset                  = 354;
                requestTypeOffset = 210;
            } else {
            dictFileNamesOffset           = 80;
            deliveredOutunitsOffset      = 136;
            replyUsedsOffset               = 152;
            functionCodeOffset           = 186;
            elementsCountOffset          = 184;
            codepageNumberOffset         = 196;
            dictTokensOffset              = 284;
            languageCodeOffset         = 190;
            dictTokenCtOffset            = 180;
            contReplyFlagOffset       = 261;
            eltFormatOffset                  = 346;
            requestTypeOffset = 202;
            }

            pointerSize = 8; // pointer size 64 bits.
            elementStrictSize = 24;
          } else {
            dictFileNamesOffset           = 44;
            deliveredOutunitsOffset      = 72;
            replyUsedsOffset               = 88;
            functionCodeOffset           = 122;
            elementsCountOffset          = 120;
            codepageNumberOffset         = 132;
            dictTokensOffset              = 220;
            languageCodeOffset         = 126;
            dictTokenCtOffset            = 116;
            contReplyFlagOffset       = 197;
            eltFormatOffset                  = 282;
            requestTypeOffset = 138;

            pointerSize = 4; // pointer size 32 bits.
            elementStrictSize = 16;
          }
          offsetInit = true;
        }
    }

    /**
     * Name: PoeStyleControlBlock
     * Action: Constructor.
     * @param data is the control block as an array of bytes.
     * @param littleEndian indicates if the codes contained in data are little or big encoded.
     */
    public PoeStyleControlBlock(byte[] data, boolean littleEndian) {
        super(data, littleEndian);
    }

    /**
     * Name: getFunctionCode
     * Action: function code of this control block.
     * @return the function code.
     */
    public short getFunctionCode() {
        return(getShort(functionCodeOffset));
    }

    /**
     * Name: getElementsCount
     * Action: number of units to process (no semantics conveyed).
     * @return a value giving such a number.
     */
    public short getElementsCount() {
        return (getShort(elementsCountOffset));
    }

    /**
     * Name: getPOEStyleCodePage
     * Action: returns the code page number used by this control block.
     */
    public short getPOEStyleCodePage() {
        return (getShort(codepageNumberOffset));
    }

    /**
     * Name: getCharsetName
     * Action: returns a Java CharSet name given the POE style code page number.
     * @return a string which can be used as a character set name in Java libraries,
     *   compatible with the String(byte[], String) constructor.
     */
    public String getCharsetName() throws UnsupportedEncodingException {
        short code = getShort(codepageNumberOffset);
        switch(code) {
          case 367:
            return(USASCII);
          case 850:
            return(ISO88591);
          case 1275:
            return(LATIN1);
          case 13488:
            return(UTF16);
          default:
            // Other code page numbers are first tried as "cp" plus the number, then as the bare
            // number. If neither is supported, the error becomes return code 109 in the callers.
            if (Charset.isSupported("cp"+code)) {
                return("cp"+code);
            } else {
                if (Charset.isSupported(code+"")) {
                    return(code+"");
                } else {
                    throw new UnsupportedEncodingException();
                }
            }
        }
    }

    /**
     * Name: getDictTokens
     * Action: extracts the dictionary tokens of this control block.
     * @return the tokens, or null when the token count is negative or exceeds 20.
     */
    public byte[] getDictTokens() {
        short tokenCount = getShort(dictTokenCtOffset);
        // A count over 20 is rejected, which matches the 20 token slots in the pool.
        if (tokenCount < 0 || tokenCount > 20) {
            return(null);
        }
        byte[] res = new byte[tokenCount];
        // The tokens are one byte each, read from consecutive bytes of the control block.
        System.arraycopy(data, dictTokensOffset, res, 0, tokenCount);
        return(res);
    }

    /**
     * @return the name of the dictionary file name as said by the control block.
     */
    public String getDictFileName() {
        StringBuffer buf = new StringBuffer("");
        int j = dictFileNamesOffset;
        // Each byte is widened to a char as it stands, and reading stops at the first zero byte.
        while(data[j] != 0) {
            buf.append((char)data[j]);
            j++;
        }
        return(buf.toString());
    }

    /**
     * Name: isLXBlockFormat
     * Action: determines if LX block (array reply) format is needed.
     */
    public boolean isLXBlockFormat() {
        // The array reply format is selected by a zero byte at this offset.
        return(data[eltFormatOffset] == 0);
    }

    /**
     * Name: setDelivered
     * Action: writes the number of delivered units.
     */
    public void setDelivered(int delivered) {
        if(longSize==8) {
          setLong8(deliveredOutunitsOffset, delivered);
        }else {
          setInt(deliveredOutunitsOffset, delivered);
        }
    }

    /**
     * Writes the number of reply bytes used.
     */
    public void setReplyUsed(int replyUsed) {
        // This is always written as a 4-byte field, even when longSize is 8.
        setInt(replyUsedsOffset, replyUsed);
    }

    /**
     * Marks the reply as to be continued by a further request.
     */
    public void setContReply() {
        data[contReplyFlagOffset] = 1;
    }

    /**
     * Name: getRequestType
     * Action: gives back the request type; 1 marks a continuation request,
     * used by the list words operation.
     * @return the request type.
     */
    public short getRequestType() {
        return(getShort(requestTypeOffset));
    }

    /**
     * Name: getPoeLangCode
     * Action: Deduce POE style language code from a language name.
     */
    public static short getPoeLangCode(String lang) {
        if (lang == null) {
            return(0);
        }
        lang = lang.toLowerCase();
        if (lang.startsWith("en")) {
            // The checks use indexOf greater than 0, so the region must follow the language
            // prefix. Other English variants fall through and give 0.
            if (lang.indexOf("us") > 0) {
                return(6011);
            } else if (lang.indexOf("uk") > 0) {
                return(5997);
            }
        }
        // Any French other than Canadian maps to 7011.
        if (lang.startsWith("fr")) {
            if (lang.indexOf("ca") > 0) {
                return(7013);
            } else {
                return(7011);
            }
        }
        // Any Portuguese other than Brazilian maps to 16077.
        if (lang.startsWith("pt")) {
            if (lang.indexOf("br") > 0) {
                return(16072);
            } else {
                return(16077);
            }
        }
        if (lang.startsWith("fi")) {
            return(6754);
        }
        if (lang.startsWith("it")) {
            return(9771);
        }
        if (lang.startsWith("es")) {
            return(6156);
        }
        // This branch is never reached, because the earlier "fi" check has already returned.
        if (lang.startsWith("fi")) {
           // Finnish.
           return(6754);
        }
        if (lang.startsWith("de")) {
         // Deutsch
            return(4841);
        }
        // An unrecognized language gives 0, the same value as a null language.
        return(0);
    }
}
