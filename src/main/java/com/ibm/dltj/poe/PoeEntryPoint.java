package com.ibm.dltj.poe;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.MisspeltWord;
import com.ibm.dltj.SpellCheckerSession;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * The NLP_ENTRY layer is the unique interface to the package.
 * NlpEntry dispatches each request on the function code of its PoeStyleControlBlock.
 */
public class PoeEntryPoint {

    /**
     * Tokens below this value index the cache section of the pool; dictionary tokens start here,
     * giving 20 token slots (30 to 49).
     */
    static final short DICT_POOL_OFFSET = 30;
    private static DictionaryRef[] dictionaryPool = new DictionaryRef[DICT_POOL_OFFSET+20];
    static final String debugPrefix = "JRE: ";
    private static final int endDictCacheIndex = 2;
    /**
     * Next cache slot to overwrite on de-activation; it cycles through 0 and 1, so only the two
     * most recent even-token dictionaries are kept.
     */
    private static int dictCacheIndex = 0;
    /**
     * Reused by spellAid while the same dictionary set, in the same order, is requested again.
     */
    private static AdvancedLookupDriver lastSpellAidDriver = null;
    // Number of words already handed out when a list words reply had to be continued.
    private static int continueReplyState = -1;

    static String getCopyright() {
       return("\n\n(C) Copyright Example Corp. 2003, 2009.\n\n");
    }

    /**
     * Name: NLP_ENTRY
     * Action: This is the unique entry point for the all library layer.
     *         A PoeStyleControlBlock is always arranged around the dictionary,
     *         the input and the output data records.
     *
     * - Function codes managed by this software are:
     *   9  activate a dictionary
     *   10 de-activate a dictionary
     *   13, 21, 24 add, remove or validate words
     *   1  spell check a string
     *   2  spell aid (suggestions)
     *   11 create a dictionary
     *   23 save a dictionary
     *   22 list the words of a dictionary
     *
     * @param controlByteCode is the PoeStyleControlBlock control block.
     * @param input_buf is the input data.
     * @param output_buf is the reply.
     * @param littleEndian is true if the underlying architecture is little endian, false else.
     * @return a return code.
     */
    public static synchronized short NlpEntry(byte[] controlByteCode, byte[] input_buf,
                                              byte[] output_buf, boolean littleEndian) {
        try {
            // Initialize the wrapper offsets.
            PoeStyleControlBlock.init();

            PoeStyleControlBlock controlBlock = new PoeStyleControlBlock(controlByteCode, littleEndian);
            short functionCode = controlBlock.getFunctionCode();
            // Activation and creation take the file name as text in the control block's code page;
            // the other functions take length-prefixed binary records.
            if (functionCode == 9) {
                try {
                    String dictFileName = new String(input_buf, controlBlock.getCharsetName());
                    return dictionaryActivate(controlBlock, dictFileName, new BinaryBlock(output_buf,littleEndian));
                } catch (UnsupportedEncodingException usee) {
                    return 109;
                }
            } else if (functionCode == 10) {
                return dictionaryDeActivate(controlBlock, new BinaryBlock(output_buf,littleEndian));
            } else if (functionCode == 24 ||
                       functionCode == 13 ||
                       functionCode == 21) {
                return processWord(functionCode, controlBlock, new BinaryBlock(input_buf,littleEndian), new BinaryBlock(output_buf,littleEndian));
            } else if (functionCode == 1) {
                return spellCheck(controlBlock, new BinaryBlock(input_buf,littleEndian), new BinaryBlock(output_buf,littleEndian));
            } else if (functionCode == 2) {
                return spellAid(controlBlock, new BinaryBlock(input_buf,littleEndian), new BinaryBlock(output_buf,littleEndian));
            } else if (functionCode == 11) {
                try {
                    String dictFileName = new String(input_buf, controlBlock.getCharsetName());
                    return createDictionary(controlBlock, dictFileName, new BinaryBlock(output_buf,littleEndian));
                } catch (UnsupportedEncodingException usee) {
                    return 109;
                }
            } else if (functionCode == 23) {
                return saveDictionary(controlBlock);
            } else if (functionCode == 22) {
                return listWords(controlBlock, new BinaryBlock(output_buf,littleEndian));
            } else {
                return 19;
            }
        } catch (Throwable t) {
            return 86;
        }
    }

    /**
     * Name: saveDictionary
     * Action: This methods exports the inner dictionary instance to the actual file system.
     *
     * @param controlBlock gives Java contextual required elements.
     */
    private static short saveDictionary(PoeStyleControlBlock controlBlock) {
        byte[] dictTokens = controlBlock.getDictTokens();
        if (dictTokens == null) {
            return 11;
        } else if (dictTokens.length != 1) {
            return 12;
        } else if (!isActiveToken(dictTokens[0])) {
            return 11;
        } else {
            try {
                // isActiveToken has already checked that the slot is in range and occupied, so
                // this lookup cannot fail on null.
                Dictionary dict = dictionaryPool[dictTokens[0]].getDictionary();
                dict.save(true);
            } catch (Throwable t) {
                return 27;
            }
            return 73;
        }
    }

    /**
     * Name: listWords
     * Action: This method implements the list_words_fn() operation that extracts
     *         the underlying words and provides the result directly in the
     *         output_buf linked to PoeStyleControlBlock.
     *
     * @param controlBlock gives contextual information.
     * @param output_buf gives output result space.
     */
    private static short listWords(PoeStyleControlBlock controlBlock, BinaryBlock output_buf) {
        Dictionary[] dictionarySet = extractDictionarySet(controlBlock);
        if (dictionarySet == null) {
            return 11;
        }
        // Only the first dictionary of the set is listed; any other tokens are ignored.
        if (dictionarySet[0] == null) {
            return 11;
        }

        int iReturnCode = 73;
        try {
            // Global counters and offsets:
            Iterator it = dictionarySet[0].iterator();
            int outputOffset = 0, delivered = 0, nInnerWordRetrieved = 0;

            // Word retrieval:
            while(it.hasNext()) {
                Map.Entry m = (Map.Entry)it.next();
                String word = (String)m.getKey();
                // With request type 1, the first continueReplyState words are skipped, so the
                // dictionary must iterate in the same order between the two calls.
                if (controlBlock.getRequestType() == 1 && continueReplyState > nInnerWordRetrieved) {
                    // Skip the words already delivered by the previous reply.
                    nInnerWordRetrieved++;
                } else {
                    byte[] word_b = word.getBytes(controlBlock.getCharsetName());
                    // Each record is two zero bytes, a one-byte length, then the word bytes; the
                    // strict comparison keeps at least one spare byte. For a 5-byte word at offset
                    // 90 in a 100-byte buffer, 90 < 91 holds and the record fits.
                    if (outputOffset < (output_buf.data.length - (4 + word_b.length))) {
                        output_buf.data[outputOffset++] = 0;
                        output_buf.data[outputOffset++] = 0;
                        // The length byte holds the byte count of the word, and it wraps above 255.
                        output_buf.data[outputOffset++] = (byte)word_b.length;
                        System.arraycopy(word_b, 0, output_buf.data, outputOffset, word_b.length);
                        outputOffset += word_b.length;
                        delivered++;
                        continue;
                    } else {
                        // Output is full: the position is kept for the continuation request.
                        controlBlock.setContReply();
                        iReturnCode = 76;
                        // This is the absolute position in the iteration. For example, 40 words
                        // skipped plus 25 delivered makes the next continuation start at word 65.
                        continueReplyState = delivered + nInnerWordRetrieved;
                        break;
                    }
                }
            }
            controlBlock.setDelivered(delivered);
            controlBlock.setReplyUsed(outputOffset);
            return (short)iReturnCode;
        } catch (UnsupportedEncodingException usee) {
            return 109;
        } catch (DLTException dltje) {
            return 86;
        }
    }

    /**
     * Name: processWord
     * Action: This method adds, removes or validates words in the dictionaries.
     *         Words are given as record-formatted elements, each one being
     *         a word preceded by its length.
     *
     * @param functionCode discriminates processWord rules.
     * @param controlBlock gives contextual information.
     * @param input_buf gives input record.
     * @param output_buf gives output result.
     */
    private static short processWord(int functionCode, PoeStyleControlBlock controlBlock, BinaryBlock input_buf, BinaryBlock output_buf) {
        Dictionary[] dictionarySet = extractDictionarySet(controlBlock);
        if (dictionarySet == null) {
            return 11;
        } else {
            for(int i=0; i<dictionarySet.length; i++) {
                if (dictionarySet[i] == null) {
                    return 11;
                }
            }
        }

        // Work:
        for(int i=0; i<dictionarySet.length; i++) {
            int offset = 0;
            // Each dictionary restarts at offset 0, so every word in the input is applied to every
            // dictionary in the set.
            for(int nbeWords = controlBlock.getElementsCount(); nbeWords > 0; nbeWords--) {
                GlossCollection res = null;
                String lookedupWord = null;
                short lgtw = input_buf.getShort(offset);
                int i_found = 0;
                try {
                    // Each word record is a 2-byte length in bytes, followed by that many bytes.
                    String word = new String(input_buf.data, offset+2, lgtw, controlBlock.getCharsetName());
                    offset += lgtw + 2;

                    if (functionCode == 13) {
                        // The gloss is created again for every word that is added.
                        dictionarySet[i].addWord(word, dictionarySet[i].addFeatureSetGloss(0, 1, false, false, true, true));
                    } else if (functionCode == 24) {
                        // Validation returns on the first dictionary that knows the word;
                        // returning 87 at the end means no dictionary found it.
                        res = dictionarySet[i].lookupWord(new StringCharacterIterator(word), word.length());
                        if (res != null) {
                            for(Iterator it = res.iterator(); it.hasNext(); ) {
                                Gloss g = (Gloss)it.next();
                                if (g instanceof LemmaGloss) {
                                    String lem = ((LemmaGloss)g).getValue();
                                    // The lemma length is written at byte 26 and its bytes start
                                    // at byte 32; the check on the line below makes sure the
                                    // buffer reaches 32 plus the lemma length.
                                    int lemOffset = 2 + 24;
                                    byte[] l = lem.getBytes(controlBlock.getCharsetName());
                                    if (output_buf.data.length >= 32+l.length) {
                                        output_buf.setShort(lemOffset, (short)l.length);
                                        System.arraycopy(l, 0, output_buf.data, lemOffset+6, l.length);
                                    } else {
                                        return 93;
                                    }
                                }
                            }
                            return 73;
                        }
                    } else if (functionCode == 21) {
                        dictionarySet[i].removeWord(word, null);
                    }
                } catch (UnsupportedEncodingException usee) {
                    return 109;
                } catch (DLTException dltje) {
                    return 86;
                } catch (Throwable t) {
                    return 86;
                }
            }
        }
        return (functionCode == 24) ? (short)87 : (short)73;
    }

    /**
     * Name: createDictionary
     * Action: This method will create a complete new dictionary in the actual file system.
     *   The new dictionary gets the first free odd token of the pool.
     *
     * @param controlBlock gives contextual information.
     * @param dictFileName  is the name of the file to create.
     * @param output_buf represents the output fields (empty).
     */
    private static short createDictionary(PoeStyleControlBlock controlBlock, String dictFileName,
                                          BinaryBlock output_buf) {
        File file = new File(dictFileName);
        Dictionary dict = null;
        byte newToken = 0;
        DictionaryInfo assignedInfo = new DictionaryInfo();
        try {
            dict = Dictionary.createDictionary(file, assignedInfo);
            dict.registerType(15, "poeDictionary");
            dict.registerType(11, "poeDictionary");
            // Created dictionaries take odd tokens (31, 33, ... 49); activated ones take even
            // tokens, so the two kinds never share a slot.
            for(newToken = DICT_POOL_OFFSET+1; newToken<dictionaryPool.length; newToken+=2) {
                if (dictionaryPool[newToken] == null) {
                    dictionaryPool[newToken] = new DictionaryRef(dict);
                    // The created dictionary counts as referenced so that it is not dropped from the pool.
                    dictionaryPool[newToken].incRefCount();
                    break;
                }
            }
            // If no slot was free, the loop has run past the end; the dictionary is then created
            // on disk but not placed in the pool.
            if (newToken >= dictionaryPool.length) {
                return 90;
            }
        } catch (DLTException dltje) {
            return 86;
        }

        // Reply layout: byte 0 is the token, byte 1 is 12, and bytes 4 and 5 hold the language
        // code copied from the request.
        output_buf.data[0] = newToken;
        output_buf.data[1] = 12;
        // Avoid changing the code page of the reply :
        output_buf.data[4] = controlBlock.data[PoeStyleControlBlock.languageCodeOffset];
        output_buf.data[5] = controlBlock.data[PoeStyleControlBlock.languageCodeOffset+1];
        controlBlock.setReplyUsed(6);
        return 73;
    }

    /**
     * Name: spellAid
     * Action: This methods will try to guess an unknown word.
     *   This action is conducted through AdvancedLookupDriver.
     * @param controlBlock represents the underlying dictionary.
     * @param input_buf is the length-prefixed word.
     * @param output_buf receives the suggestions.
     */
    private static short spellAid(PoeStyleControlBlock controlBlock, BinaryBlock input_buf, BinaryBlock output_buf) {
        try {
            int inputWordOffset = 2;
            String inputWord = new String(input_buf.data, inputWordOffset, (int)input_buf.getShort(0), controlBlock.getCharsetName());
            long start = System.currentTimeMillis();
            Dictionary[] dictionarySet = extractDictionarySet(controlBlock);
            if (dictionarySet == null) {
                return 11;
            }
            AdvancedLookupDriver driver = null;
            // The cached driver is reused only when every entry in the set is the identical
            // Dictionary instance, in the same position.
            if (lastSpellAidDriver != null && lastSpellAidDriver.masters != null && lastSpellAidDriver.masters.length == dictionarySet.length) {
                int i = 0;
                for(i=0; i<dictionarySet.length && dictionarySet[i] == lastSpellAidDriver.masters[i]; i++) {}
                if (i == dictionarySet.length) {
                    driver = lastSpellAidDriver;
                }
            }
            if (driver == null) {
                driver = new AdvancedLookupDriver(dictionarySet);
                // The rules come from the last dictionary in the set.
                driver.setRules(dictionarySet[dictionarySet.length-1]);
                lastSpellAidDriver = driver;
            }
            // The constants 2 and 6 are passed to match as given.
            String[] res = driver.match(inputWord, 2, 6);
            if (res == null) {
                controlBlock.setDelivered(0);
                controlBlock.setReplyUsed(0);
                return 62;
            }
            // Record fields are within output now.

            // Misspelled word recorder within the output:
            int i = 0;
            // The misspelled word is echoed back with a one-byte length, so its length is
            // truncated to the low 8 bits.
            output_buf.data[i] = (byte)input_buf.getShort(0);
            i++;
            System.arraycopy(input_buf.data, inputWordOffset, output_buf.data, i, input_buf.getShort(0));
            i += input_buf.getShort(0);

            // No replacement mode:
            output_buf.data[i] = 0;
            i++;

            // No addition mode:
            output_buf.setShort(i, (short)0);
            i += 2;

            // No deletion mode:
            output_buf.data[i] = 0;
            i++;

            // Wordlist mode:
            final int countAt = i;
            i++;
            int delivered = 0;
            for(int j=0; j<res.length; j++) {
                // Each suggestion is written only when its length byte and all its bytes fit.
                byte[] w = res[j].getBytes(controlBlock.getCharsetName());
                if (i >= (output_buf.data.length)-1 || i + 1 + w.length > output_buf.data.length) {
                    controlBlock.setContReply();
                    break;
                }
                output_buf.data[i] = (byte)w.length;
                i++;
                System.arraycopy(w, 0, output_buf.data, i, w.length);
                i += w.length;
                delivered++;
            }
            output_buf.data[countAt] = (byte)delivered;
            controlBlock.setDelivered(delivered);
            controlBlock.setReplyUsed(i);
            long time = System.currentTimeMillis() - start;
            return 73;
        } catch (UnsupportedEncodingException usee) {
            return 109;
        } catch (DLTException dltje) {
            return 86;
        }
    }

    /**
     * Name: spellCheck
     * Action: This methods will try to spell check a given input string.
     *   This action is conducted through SpellCheckerSession.
     * @param controlBlock represents the underlying dictionary.
     * @param input_buf is the length-prefixed string.
     * @param output_buf receives one element per misspelt word.
     */
    private static short spellCheck(PoeStyleControlBlock controlBlock, BinaryBlock input_buf, BinaryBlock output_buf) {
        try {
            String inputWord = new String(input_buf.data, 2, (int)input_buf.getShort(0), controlBlock.getCharsetName());
            Dictionary[] dictionarySet = extractDictionarySet(controlBlock);
            if (dictionarySet == null) {
                return 11;
            }
            SpellCheckerSession session = null;
            // A new session is always built, using the first language of the first dictionary.
            if (session == null) {
                String[] langs = dictionarySet[0].getSummary().getLanguages();
                session = new SpellCheckerSession(dictionarySet, langs[0]);
            }
            session.open();
            List misspeltWords = session.checkSpelling(inputWord);
            session.close();
            // And now the output layout has to be arranged:
            if (!controlBlock.isLXBlockFormat()) {
                controlBlock.setDelivered(0);
                boolean reportable = false;
                for(Iterator it = misspeltWords.iterator(); it.hasNext(); ) {
                    if (!ignoreMisspelling((MisspeltWord)it.next())) {
                        reportable = true;
                        break;
                    }
                }
                if (!reportable) {
                    return 73;
                } else {
                    return 87;
                }
            } else {
                // Buffer space is checked against the total number of misspellings, including the
                // ones that are later skipped.
                if (output_buf.data.length <= PoeStyleControlBlock.elementStrictSize*misspeltWords.size()) {
                    controlBlock.setDelivered(0);
                    controlBlock.setReplyUsed(0);
                    return 93;
                }
                int replyCurrentOutputOffset = 0;
                // Code page 13488 is decoded as UTF-16, so character positions are doubled to give
                // byte offsets.
                int multiLingualEncoding = controlBlock.getPOEStyleCodePage() == 13488 ? 2 : 1;
                byte[] inputWordBytes = inputWord.getBytes(controlBlock.getCharsetName());
                int i = 0;
                for(ListIterator it = misspeltWords.listIterator(); it.hasNext(); ) {
                    MisspeltWord mw = (MisspeltWord)it.next();
                    if (ignoreMisspelling(mw)) {
                        continue;
                    }
                    // Element layout: the start offset in a pointer-sized field, a zero
                    // pointer-sized field, a 2-byte length, return code 87, two zero bytes, the
                    // byte that follows the word, and one padding byte.
                    output_buf.setInt(replyCurrentOutputOffset, mw.start*multiLingualEncoding); replyCurrentOutputOffset += 4;
                    for(int l=0; l<PoeStyleControlBlock.pointerSize-4; l++) output_buf.data[replyCurrentOutputOffset++] = 0;
                    output_buf.setInt(replyCurrentOutputOffset, 0); replyCurrentOutputOffset += 4;
                    for(int l=0; l<PoeStyleControlBlock.pointerSize-4; l++) output_buf.data[replyCurrentOutputOffset++] = 0;
                    output_buf.setShort(replyCurrentOutputOffset, (short)((mw.end-mw.start)*multiLingualEncoding)); replyCurrentOutputOffset += 2;
                    output_buf.setShort(replyCurrentOutputOffset, (short)87); replyCurrentOutputOffset += 2;
                    output_buf.data[replyCurrentOutputOffset] = 0; output_buf.data[replyCurrentOutputOffset+1] = 0; replyCurrentOutputOffset += 2;
                    // mw.end is a character index but is used to index the encoded bytes; for
                    // UTF-16 this picks the byte at half the real position.
                    if (mw.end < inputWordBytes.length) {
                        output_buf.data[replyCurrentOutputOffset] = inputWordBytes[mw.end];
                    } else {
                        output_buf.data[replyCurrentOutputOffset] = 0;
                    }
                    replyCurrentOutputOffset++;
                    output_buf.data[replyCurrentOutputOffset] = 0; replyCurrentOutputOffset += 1;
                    // Elements are aligned on 16 bytes when pointers are 128 bits.
                    if (PoeStyleControlBlock.pointerSize == 16) {
                        // With 16-byte pointers an element comes to 44 bytes and is padded to 48,
                        // which matches elementStrictSize.
                        if (replyCurrentOutputOffset % 16 > 0) {
                            replyCurrentOutputOffset = replyCurrentOutputOffset + (16-(replyCurrentOutputOffset%16));
                        }
                    }
                    // Every element must end on an elementStrictSize boundary; a mismatch means
                    // the offset table does not fit the layout above.
                    if (replyCurrentOutputOffset % PoeStyleControlBlock.elementStrictSize != 0) {
                        controlBlock.setReplyUsed(0);
                        return 86;
                    }
                    i++;
                }
                controlBlock.setReplyUsed(replyCurrentOutputOffset);
                controlBlock.setDelivered(i);
                return 73;
            }
        } catch(UnsupportedEncodingException usee) {
            return 109;
        } catch (Throwable t) {
            return 86;
        }
    }

    /**
     * Name: ignoreMisspelling
     * Action: This method will indicate if the misspelled word shall be returned by the spell
     * check API or not.
     * @param mw is the word to evaluate.
     */
    private static boolean ignoreMisspelling(MisspeltWord mw) {
        // Misspellings of these types are not reported to the caller.
        switch(mw.type) {
            case 1:
            case 103:
            case 105:
            case 106:
            case 107:
            case 109:
                return (true);
            default:
                return (false);
        }
    }

    /**
     * Name: dictionaryActivate
     * Action: This entry-point will activate dictionaries by name.
     */
    static short dictionaryActivate(PoeStyleControlBlock controlBlock, String fileName, BinaryBlock output_buf) {
        DictionaryRef libdictRef = null;
        byte newToken = 0; // 0 means no token assigned yet.
        int ri = 73;
        File file = new File(fileName);

        // Look for an already activated dictionary over the whole pool:
        for(byte j=DICT_POOL_OFFSET; j<dictionaryPool.length; j++) {
            if (dictionaryPool[j] != null && dictionaryPool[j].getFile().equals(file)) {
                libdictRef = dictionaryPool[j];
                newToken = j;
                break;
            }
        }
        // A de-activated dictionary may still be held in the cache section:
        byte j;
        // The cache is consulted even after a match in the token section, but that does not change
        // the token already found.
        for(j=0; j<endDictCacheIndex; j++) {
            if (dictionaryPool[j] != null && dictionaryPool[j].getFile().equals(file)) {
               libdictRef = dictionaryPool[j];
               break;
            }
        }

        // Instanciation:
        if (libdictRef == null) {
            try {
              libdictRef = new DictionaryRef(new Dictionary(file, true));
            } catch(Throwable t) {
              ri = 9;
            }
        }
        // Attribution of an even token:
        if (newToken == 0 && ri == 73) {
            for(j=DICT_POOL_OFFSET; j<dictionaryPool.length; j+=2) {
                if (dictionaryPool[j] == null) {
                    dictionaryPool[j] = libdictRef;
                    newToken = j;
                    break;
                }
            }
        }
        // j equals the pool length only when the even-token search ran without finding a free
        // slot. After a pool hit, j holds the cache index, which is at most 2.
        if (j == dictionaryPool.length) {
            ri = 90;
        }

        // Creating a summary
        String[] dictLangName = null;
        if (ri != 73) {
            // actual error code already set.
        } else {
            // The reference count is raised only when activation succeeds; when an error occurs,
            // token 0 is returned.
            libdictRef.incRefCount();
            try {
              dictLangName = libdictRef.getDictionary().getLanguages();
            } catch(Throwable t) {}
        }

        short languageCode = 0;
        if (dictLangName != null) {
            languageCode = PoeStyleControlBlock.getPoeLangCode(dictLangName[0]);
        }

        output_buf.data[0] = newToken;
        output_buf.data[1] = 12;
        output_buf.setShort(4, languageCode);
        // The reply covers 6 fixed bytes plus one pointer-sized field.
        controlBlock.setReplyUsed(6 + PoeStyleControlBlock.pointerSize);
        return ((short)ri);
    }

    /**
     * Name: dictionaryDeActivate
     * Action: This method de-activates a dictionary as expected by the associated POE entry point.
     *   Actually, the process simply decrement the reference count on the concerned dictionary.
     *   When the reference count reaches zero, the dictionary is removed from the pool.
     *   Dictionaries with an even token are also kept in the cache section.
     */
    private static short dictionaryDeActivate(PoeStyleControlBlock controlBlock, BinaryBlock output_buf) {
        byte[] dictTokens = controlBlock.getDictTokens();
        if (dictTokens == null) {
            return 11;
        } else if (dictTokens.length == 0) {
            // Only the first token is de-activated; any further tokens are ignored.
            return 12;
        }
        if (!isActiveToken(dictTokens[0])) {
            return 11;
        }
        byte sanTok = dictTokens[0];
        // Even-token dictionaries are copied into the rotating cache, so a later activation of the
        // same file can skip reopening it.
        if (sanTok % 2 == 0) {
            dictionaryPool[dictCacheIndex] = dictionaryPool[sanTok];
            dictCacheIndex++;
            dictCacheIndex = dictCacheIndex == endDictCacheIndex ? 0 : dictCacheIndex;
        }

        dictionaryPool[sanTok].decRefCount();
        if (!dictionaryPool[sanTok].isReferenced()) {
            // De-activate finally.
            dictionaryPool[sanTok] = null;
        }
        return 73;
    }

    /**
     * Name: extractDictionarySet
     * Action: The aim of this stuff is to extract the Dictionary set as presented inside
     *   the control block as dictionary tokens.
     *
     * @param controlBlock gives token information.
     */
    static Dictionary[] extractDictionarySet(PoeStyleControlBlock controlBlock) {
        byte[] dictTokens = controlBlock.getDictTokens();
        if (dictTokens == null) {
            return null;
        } else if (dictTokens.length == 0) {
            return null;
        }

        Dictionary[] dictionarySet = new Dictionary[dictTokens.length];
        for(int i=0; i<dictTokens.length; i++) {
            // Tokens below DICT_POOL_OFFSET leave a null entry in the set. Callers other than
            // processWord and listWords do not check for this.
            if (dictTokens[i] >= DICT_POOL_OFFSET) {
                if (dictTokens[i] >= dictionaryPool.length || dictionaryPool[dictTokens[i]] == null) {
                    return null;
                }
                dictionarySet[i] = dictionaryPool[dictTokens[i]].getDictionary();
                if (dictionarySet[i] == null) {
                    return null;
                }
            }
        }

        return dictionarySet;
    }

    /**
     * Tells whether the token designates an occupied entry of the token section of the pool.
     */
    private static boolean isActiveToken(byte token) {
        return token >= DICT_POOL_OFFSET && token < dictionaryPool.length && dictionaryPool[token] != null;
    }

    /**
     * Administration class for the dictionary pool.
     * Encapsulates the dictionary object used by the lib with a reference managing counter.
     */
    private static class DictionaryRef {
        private final Dictionary _dict;
        private int _refCount;

        DictionaryRef(Dictionary dict) {
            _dict = dict;
            // A newly built reference counts as unused until incRefCount is called.
            _refCount = 0; // Not yet referenced unless incRefCount() is called.
        }

        void incRefCount() {
            _refCount++;
        }

        void decRefCount() {
            _refCount--;
        }

        boolean isReferenced() {
            return (_refCount > 0);
        }

        File getFile() { return _dict.getFile(); }

        Dictionary getDictionary() { return _dict; }
    }
}
