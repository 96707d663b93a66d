package com.ibm.dltj.poe;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Example host: plays the part of the native spelling host, and no more. It fills a control
 * block in the platform byte order and calls PoeEntryPoint.NlpEntry for each function, then
 * prints the return code and the reply.
 * <p>
 * Usage: PoeHostExample &lt;dictionary file to create&gt;
 */
public class PoeHostExample {

    private static final boolean littleEndian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    /**
     * This charset maps one byte to one char, so the byte offsets in the spell check reply index
     * the String directly.
     */
    private static final String charset = "ISO-8859-1"; // code page 850

    private static final byte[] ctrl = new byte[512];
    private static final ByteBuffer block = ByteBuffer.wrap(ctrl).order(ByteOrder.nativeOrder());
    // Number of word records in the last input made by words().
    private static short elements;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: PoeHostExample <dictionary file to create>");
            System.exit(1);
        }
        PoeStyleControlBlock.init();
        String fileName = new File(args[0]).getAbsolutePath();
        byte[] out = new byte[256];

        short rc = call(PoeConstants.LX_CREATE_ADDENDA, fileName.getBytes(charset), out);
        // The first reply byte is the dictionary token that later calls pass back.
        byte token = out[0];
        System.out.println("create " + rc + ": token " + token);

        String[] words = { "the", "cat", "sat", "on", "mat", "mistake" };
        rc = call(PoeConstants.LX_ADDWORD2_ADDENDA, words(words), out, token);
        System.out.println("add " + rc);

        // A reply of 20 bytes holds three records, so the list is continued.
        byte[] small = new byte[20];
        rc = call(PoeConstants.LX_LIST_ADD_WORD, new byte[0], small, token);
        System.out.println("list " + rc + ":" + listed(small));
        while (rc == PoeConstants.LX_REPLY_FULL) {
            // Request type 1 continues the list after LX_REPLY_FULL.
            block.putShort(PoeStyleControlBlock.requestTypeOffset, (short)1);
            rc = call(PoeConstants.LX_LIST_ADD_WORD, new byte[0], small, token);
            System.out.println("list (continued) " + rc + ":" + listed(small));
        }
        // Reset to 0 so later requests start fresh rather than continuing the list.
        block.putShort(PoeStyleControlBlock.requestTypeOffset, (short)0);

        rc = call(PoeConstants.LX_LOOKUP_WORD, words(new String[] { "cat" }), out, token);
        System.out.println("validate cat " + rc);
        rc = call(PoeConstants.LX_REMOVE_ADD_WORD, words(new String[] { "mistake" }), out, token);
        System.out.println("remove mistake " + rc);
        rc = call(PoeConstants.LX_LOOKUP_WORD, words(new String[] { "mistake" }), out, token);
        System.out.println("validate mistake " + rc);

        rc = call(PoeConstants.LX_SAVE_ADDENDA, new byte[0], out, token);
        System.out.println("save " + rc);
        rc = call(PoeConstants.LX_DEACTIVATE_DICT, new byte[0], out, token);
        System.out.println("de-activate " + token + " " + rc);

        rc = call(PoeConstants.LX_ACTIVATE_DICT, fileName.getBytes(charset), out);
        token = out[0];
        System.out.println("activate " + rc + ": token " + token);

        String text = "the cat sat on teh mat";
        rc = call(PoeConstants.LX_SPELL_VERIFY, words(new String[] { text }), out, token);
        StringBuilder reply = new StringBuilder();
        ByteBuffer element = ByteBuffer.wrap(out).order(ByteOrder.nativeOrder());
        // Elements are read only on success; delivered() gives how many there are.
        for (int i = 0; rc == PoeConstants.LX_RC_OK && i < delivered(); i++) {
            int offset = i * PoeStyleControlBlock.elementStrictSize;
            int start = element.getInt(offset);
            // The 2-byte length follows two pointer-sized fields, and the start sits in the first
            // of them.
            int length = element.getShort(offset + 2 * PoeStyleControlBlock.pointerSize);
            reply.append(" \"").append(text.substring(start, start + length)).append("\" at ").append(start);
        }
        System.out.println("spell check \"" + text + "\" " + rc + ":" + reply);

        rc = call(PoeConstants.LX_SPELL_AID, words(new String[] { "teh" }), out, token);
        reply = new StringBuilder();
        if (rc == PoeConstants.LX_RC_OK) {
            // The word echoed back, three empty modes, then the count and the suggestions.
            int i = 1 + out[0] + 4;
            // Stops after the stated count or at the first zero-length record.
            for (int n = out[i++]; n > 0 && out[i] > 0; n--) {
                reply.append(' ').append(new String(out, i + 1, out[i], charset));
                i += 1 + out[i];
            }
        }
        System.out.println("spell aid teh " + rc + ":" + reply);

        rc = call(PoeConstants.LX_DEACTIVATE_DICT, new byte[0], out, token);
        System.out.println("de-activate " + token + " " + rc);
    }

    /**
     * Fills the control block for one request and calls the entry point.
     */
    private static short call(short function, byte[] in, byte[] out, byte... tokens) {
        block.putShort(PoeStyleControlBlock.functionCodeOffset, function);
        block.putShort(PoeStyleControlBlock.codepageNumberOffset, (short)850);
        // Every call rewrites the token count, so a call with no tokens clears any left from
        // before.
        block.putShort(PoeStyleControlBlock.dictTokenCtOffset, (short)tokens.length);
        System.arraycopy(tokens, 0, ctrl, PoeStyleControlBlock.dictTokensOffset, tokens.length);
        // Calls with an empty input still send the count left by the last words() call.
        block.putShort(PoeStyleControlBlock.elementsCountOffset, elements);
        ctrl[PoeStyleControlBlock.contReplyFlagOffset] = 0;
        return PoeEntryPoint.NlpEntry(ctrl, in, out, littleEndian);
    }

    /**
     * Word records: each a 2-byte length followed by the bytes of the word.
     */
    private static byte[] words(String[] words) throws Exception {
        // Each word takes 2 plus its length in bytes, and all of them must fit in 256.
        ByteBuffer buf = ByteBuffer.allocate(256).order(ByteOrder.nativeOrder());
        for (int i = 0; i < words.length; i++) {
            byte[] w = words[i].getBytes(charset);
            buf.putShort((short)w.length).put(w);
        }
        elements = (short)words.length;
        return buf.array();
    }

    private static int delivered() {
        // The width of the delivered-units field follows longSize.
        return PoeStyleControlBlock.longSize == 8 ? (int)block.getLong(PoeStyleControlBlock.deliveredOutunitsOffset)
                                                  : block.getInt(PoeStyleControlBlock.deliveredOutunitsOffset);
    }

    /**
     * List records: two zero bytes, a one-byte length, then the word.
     */
    private static String listed(byte[] reply) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, n = delivered(); n > 0; n--) {
            sb.append(' ').append(new String(reply, i + 3, reply[i + 2], charset));
            // "cat" is stored as 0, 0, 3, 'c', 'a', 't', so i advances by 6.
            i += 3 + reply[i + 2];
        }
        return sb.toString();
    }
}
