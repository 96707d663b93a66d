package com.ibm.dltj.util;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;

import java.text.CharacterIterator;
import java.util.Vector;

/**
 * This is an HTML dumper class which gets information on parsed tokens and
 * spits out the source text marked with HTML colours depending on their type,
 * as initially identifies by the break detector and with any associated Gloss
 * information.
 */
public class HTMLAnnotatedSource implements ParsingStream {
    /**
     * Get copyright statement.
     * 
     * @return Copyright statement.
     */
    static String getCopyright() {
        return "\n" +
        "\n(C) Copyright Acme Widgets 2003, 2009.\n" +
        "\n";
    }             
            
    /**
     * Default encoding for character arguments.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Current source of data.
     */
    private CharacterIterator text;

    /**
     * HTML output.
     */
    private StringBuffer html;

    /**
     * Temporary data buffer.
     */
    private StringBuffer segment;

    /**
     * Allocation size for data blocks used in mapping.
     */
    private static final int ALLOC_SIZE = 1024;

    /**
     * Resolves a link reference produced by addElement back to the object registered for it, or
     * null if it cannot be parsed or found.
     */
    public Object get(String klj) {
        return holder.get(klj);
    }

    /**
     * Stores objects in blocks of 1024 slots so each can be addressed by a (block, position) pair
     * written into an HTML link.
     */
    static class Holder {

        Vector arrays;

        Object[] currArray;

        int block;

        int pos;

        Holder() {
            // 1024 units per block
            currArray = new Object[1024];
            // the block list starts with room for 4 blocks and grows by 4
            arrays = new Vector(4, 4);
            // The first block is both the current array and element 0 of the list, so block
            // numbers match list indexes.
            arrays.add(currArray = new Object[1024]);
            reset();
        }

        /**
         * Rewinds the write position to block 0 and drops every later block; block 0 is
         * overwritten from the start, so a stale reference may still resolve to a leftover object.
         */
        void reset() {
            arrays.setSize(1);
            currArray = (Object[]) arrays.get(0);
            block = 0;
            pos = 0;
        }

        /**
         * Always appends a fresh block; since reset trims the list back to block 0, block stays
         * equal to the list index of currArray.
         */
        void grow() {
            arrays.add(currArray = new Object[1024]);
            // note: we start at zero and up
            block++;
            pos = 0;
        }

        /**
         * Writes the reference as hexadecimal, e.g. block 1, position 26 gives "?b=1&p=1a".
         */
        void add(StringBuffer h, Object v) {
            if (pos >= currArray.length) {
                grow();
            }
            currArray[pos] = v;
            h.append("?b=" + Integer.toHexString(block) + "&p="
                    + Integer.toHexString(pos));
            pos++;
        }

        /**
         * An out-of-range block or position yields null instead of an exception.
         */
        Object get(int b, int p) {
            try {
                Object[] b2 = (Object[]) (arrays.get(b));
                return b2[p];
            } catch (ArrayIndexOutOfBoundsException AIOOBE) {
                return null;
            }
        }

        /**
         * Expects text shaped like "...?b=<hex>&p=<hex>"; the position ends at the first character
         * that is not a letter or digit, so "?b=0&p=1f\"" gives block 0, position 31.
         */
        Object get(String klj) {
            try {
                int blk_i, blk_e;
                blk_i = klj.indexOf('?');
                // Any malformed input, including a missing '?' or bad hex, ends up returning null
                // through the catch below.
                if (blk_i >= 0 && klj.charAt(blk_i + 1) == 'b') {
                    // 3 for ?b=
                    blk_e = klj.indexOf('&', blk_i + 3);
                    if (blk_e >= 0 && klj.charAt(blk_e + 1) == 'p') {
                        int block;
                        int pos;
                        // both numbers are hexadecimal
                        block = Integer.parseInt(klj.substring(blk_i + 3,
                                blk_e), 16);
                        // 3 for &p=
                        int pos_e = blk_e + 3;
                        int len = klj.length();
                        for (; pos_e < len && Character.isLetterOrDigit(
                                klj.charAt(pos_e)); pos_e++)  // pass
                            ;
                        pos = Integer.parseInt(klj.substring(blk_e + 3, pos_e),
                                16);
                        return get(block, pos);
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

    }

    /**
     * Help display data objects.
     */
    Holder holder;

    /**
     * Constructor.
     */
    public HTMLAnnotatedSource() {
        html = new StringBuffer();
        segment = new StringBuffer();
        text = null;
        holder = new Holder();
    }

    /**
     * Escapes '&', '<' and '>'; quotes are copied unchanged into the HTML.
     */
    void addEncoded(StringBuffer str0) {
        final int l = str0.length();
        for (int i = 0; i < l; i++) {
            char c = str0.charAt(i);
            switch (c) {
            case '&':
                html.append("&amp;");
                break;
            case '<':
                html.append("&lt;");
                break;
            case '>':
                html.append("&gt;");
                break;
            default:
                html.append(c);
                break;
            }
        }
        return;
    }

    /**
     * Emits an anchor whose class selects a colour from the style sheet written in reset and whose
     * href carries the holder reference for info.
     */
    void addElement(String cls, int start, int size, Object info) {
        html.append("<a class=");
        html.append(cls);
        html.append(" href=\"");
        // registers info and appends its reference to the link
        holder.add(html, info);
        html.append("\">");
        UniLexAnalyzer.memcpy(segment, text, start, size);
        addEncoded(segment);
        html.append("</a> ");
    }

    /*
     * Part of ParsingStream interface.
     */
    public void reset(UniLexAnalyzer obj) {
        // Must run before any tokens arrive, since it sets the source text that addElement and
        // createPunctuation copy from.
        holder.reset();
        text = obj.getSourceText();
        // reserve 10 times the text size as buffer for HTML +
        // highlighting/colouring
        html.ensureCapacity(
                10 * (text.getEndIndex() - text.getBeginIndex()));
        // Clears output from any earlier run after reserving capacity.
        html.setLength(0);
        html.append("<HTML>\r\n");
        html.append("<HEAD>\r\n");
        html.append("<STYLE>\r\n");
        html.append(".d { color:blue;   text-decoration: none; }\r\n");
        html.append(".w { color:#00008b;  text-decoration: none; }\r\n");
        html
                .append(".u { color:red; background-color: yellow; "
                        + "text-decoration: none; }\r\n");
        html.append(".p { color:green; text-decoration: none; }\r\n");
        html.append(".g { color:cyan;  text-decoration: none; }\r\n");
        html.append(".ge { color:cyan;  text-decoration: none; }\r\n");
        html.append("</STYLE>\r\n");
        html.append("</HEAD>\r\n");
        html.append("<BODY>\r\n");
        html.append("\r\n");
    }

    /*
     * Part of ParsingStream interface.
     */
    public void close() {
        html.append("\r\n");
        html.append("</BODY>\r\n");
        html.append("</HTML>\r\n");
    }

    /*
     * Part of ParsingStream interface.
     */
    public void createStd(int priority, int start, int size,
            GlossCollection info) {
        addElement("d", start, size, info);
    }

    /*
     * Part of ParsingStream interface.
     */
    public void createUnknown(int priority, int start, int size, int info) {
        // Word-like unknown tokens get class "w", all others class "u" with a red-on-yellow
        // highlight.
        addElement(RBBICategory.isWordLike(info) ? "w" : "u", start, size,
                new Integer(info));
    }

    /*
     * Part of ParsingStream interface.
     */
    public void createBreakpoint(int priority, int pos, int info) {
        // Break types 1 and 2 get their own markup; any other type is printed as a visible escaped
        // label.
        switch (info) {
        case 2:
            // a paragraph
            html.append("<b>&para; </b>\r\n");
            break;
        case 1:
            // a line separator
            html.append("\r\n<hr>\r\n\r\n");
            break;
        default:
            html.append(" &lt;break type " + info + "&gt; ");
            break;
        }
    }

    /*
     * Part of ParsingStream interface.
     */
    public void createPunctuation(int priority, int start, int size, int info) {
        html.append("<b class=p>");
        UniLexAnalyzer.memcpy(segment, text, start, size);
        addEncoded(segment);
        html.append("</b> ");
    }

    /*
     * Part of ParsingStream interface.
     */
    public int startGroup(int priority, int start, int ref_no) {
        // A reference number of 1 is left out of the opening bracket.
        if (ref_no == 1)
            html.append("[");
        else
            html.append("[(" + ref_no + ")");
        return 0;
    }

    /*
     * Part of ParsingStream interface.
     */
    public void closeGroup(int pos) {
        html.append("] ");
    }

    /*
     * Part of ParsingStream interface.
     */
    public void fork() {
        html.append("&lt;");
    }

    /*
     * Part of ParsingStream interface.
     */
    public void addToFork() {
        html.append("&gt;&lt; ");
    }

    /*
     * Part of ParsingStream interface.
     */
    public void mergeRoutes(int pos) {
        html.append("&gt; ");
    }

    /**
     * Add an error message to the output stream.
     * 
     * @param msg
     *            Error message.
     */
    public void showError(String msg) {
        // Discards all HTML produced so far and replaces it with a page holding only the escaped
        // message.
        html.setLength(0);
        html.append("<html>\r\n");
        html.append("<body>\r\n");
        addEncoded(new StringBuffer(msg));
        html.append("</body>");
        html.append("</html>");
    }

    /**
     * Get HTML output.
     * 
     * @return HTML string.
     */
    public String getHTML() {
        return html.toString();
    }
}
