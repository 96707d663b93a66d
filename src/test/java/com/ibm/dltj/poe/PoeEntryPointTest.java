/*
 * Calls PoeEntryPoint.NlpEntry the way a native host would, with a 512-byte control block written
 * in the platform byte order, an input buffer, and a 256-byte output buffer. create makes an
 * addenda dictionary in the temporary folder and returns the token the entry point writes to
 * out[0]. Later calls pass that token in the block's token list, and each test deactivates it at
 * the end. The block and output arrays belong to the test instance and are overwritten by every
 * call, so each assertion reads what the latest call left there.
 */
package com.ibm.dltj.poe;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job P1: the spelling entry point called as a native host calls it, with a control block in the
 * platform byte order.
 */
public class PoeEntryPointTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * block wraps ctrl itself, so every put through block lands in the bytes handed to NlpEntry.
     */
    private final byte[] ctrl = new byte[512];
    private final ByteBuffer block = ByteBuffer.wrap(ctrl).order(ByteOrder.nativeOrder());
    private final byte[] out = new byte[256];

    private short call(int function, int codePage, byte[] in, int elements, byte... tokens) {
        // init is called before the offset fields are read, on every call.
        PoeStyleControlBlock.init();
        block.putShort(PoeStyleControlBlock.functionCodeOffset, (short)function);
        block.putShort(PoeStyleControlBlock.codepageNumberOffset, (short)codePage);
        block.putShort(PoeStyleControlBlock.elementsCountOffset, (short)elements);
        block.putShort(PoeStyleControlBlock.dictTokenCtOffset, (short)tokens.length);
        System.arraycopy(tokens, 0, ctrl, PoeStyleControlBlock.dictTokensOffset, tokens.length);
        // The flag tells the entry point the byte order the block was written in; it is true on
        // little-endian platforms.
        return PoeEntryPoint.NlpEntry(ctrl, in, out, ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Each input record is a 2-byte length in native order followed by the word's bytes in the
     * default charset, all in code page 850. The records together must fit the 256-byte buffer, or
     * put throws.
     */
    private short call(int function, String[] words, byte token) {
        ByteBuffer in = ByteBuffer.allocate(256).order(ByteOrder.nativeOrder());
        for (String w : words) {
            in.putShort((short)w.length()).put(w.getBytes());
        }
        return call(function, 850, in.array(), words.length, token);
    }

    private byte create() throws Exception {
        File file = new File(folder.getRoot(), "addenda.dic");
        // The input is the file path and no token is passed; on success the new token is in
        // out[0].
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_CREATE_ADDENDA, 850, file.getPath().getBytes(), 0));
        return out[0];
    }

    @Test
    public void addValidateAndSpellCheck() throws Exception {
        byte token = create();
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_ADDWORD2_ADDENDA, new String[] {"the", "cat", "sat", "on", "mat"}, token));
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_LOOKUP_WORD, new String[] {"cat"}, token));
        assertEquals(PoeConstants.LX_WORD_NOT_FOUND, call(PoeConstants.LX_LOOKUP_WORD, new String[] {"dog"}, token));

        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_SPELL_VERIFY, new String[] {"the cat sat on teh mat"}, token));
        // One misspelling yields one output unit. "teh" starts at character 15 of the sentence
        // (t=0, ..., space=14, t=15) and is 3 long, which are the two values read from the reply.
        assertEquals(1, block.getInt(PoeStyleControlBlock.deliveredOutunitsOffset));
        ByteBuffer reply = ByteBuffer.wrap(out).order(ByteOrder.nativeOrder());
        assertEquals(15, reply.getInt(0));
        assertEquals(3, reply.getShort(2 * PoeStyleControlBlock.pointerSize));
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_DEACTIVATE_DICT, 850, new byte[0], 0, token));
    }

    /** P1 list: in a multi-byte code page the length byte of a record is the byte count of its word. */
    @Test
    public void listedRecordsGiveTheByteLengthOfTheirWord() throws Exception {
        byte token = create();
        // The "UTF-16" encoder adds a 2-byte byte-order mark, so cat is 8 bytes (2 + 3 × 2). That
        // count must appear in out[2], and the 8 bytes from out[3] decode back to "cat".
        byte[] cat = "cat".getBytes("UTF-16");
        ByteBuffer in = ByteBuffer.allocate(256).order(ByteOrder.nativeOrder());
        in.putShort((short)cat.length).put(cat);
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_ADDWORD2_ADDENDA, 13488, in.array(), 1, token));
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_LIST_ADD_WORD, 13488, new byte[0], 0, token));
        assertEquals(cat.length, out[2]);
        assertEquals("cat", new String(out, 3, out[2], "UTF-16"));
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_DEACTIVATE_DICT, 850, new byte[0], 0, token));
    }

    @Test
    public void errorPaths() throws Exception {
        byte token = create();
        // Function code 0x99 is rejected as a bad function code.
        assertEquals(PoeConstants.LX_BAD_FUNCT_CODE, call(0x99, 850, new byte[0], 0, token));
        // Code page 1 is rejected before the one-byte input is used.
        assertEquals(PoeConstants.LX_CPG_NOT_SUPPORTED, call(PoeConstants.LX_CREATE_ADDENDA, 1, new byte[1], 0));
        // A token never handed out, and a save of two dictionaries at once.
        assertEquals(PoeConstants.LX_BAD_DICT_TKN, call(PoeConstants.LX_LOOKUP_WORD, new String[] {"cat"}, (byte)49));
        // The same token is passed twice, so the token count in the block is 2 and the save is
        // refused.
        assertEquals(PoeConstants.LX_BAD_DICT_TKN_CNT, call(PoeConstants.LX_SAVE_ADDENDA, 850, new byte[0], 0, token, token));
        // Activating a path where no file exists gives LX_BAD_DICT.
        assertEquals(PoeConstants.LX_BAD_DICT, call(PoeConstants.LX_ACTIVATE_DICT, 850, new File(folder.getRoot(), "none.dic").getPath().getBytes(), 0));
        assertEquals(PoeConstants.LX_RC_OK, call(PoeConstants.LX_DEACTIVATE_DICT, 850, new byte[0], 0, token));
    }
}
