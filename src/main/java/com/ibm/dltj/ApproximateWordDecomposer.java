package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.icu.lang.UCharacter;

import java.text.CharacterIterator;

public class ApproximateWordDecomposer {

    static String getCopyright(){
        return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
    }
    Dictionary[] dictionaries;
    FragmentConsumer consumer;
    MatchBuffer mb = new MatchBuffer();

    /**
	 * Set the dictionaries and the consumer used for extracting word parts.
	 * 
	 * @param dictionaries
	 *            sequence of dictionaries
	 */
    public void open(final Dictionary[] dictionaries, final FragmentConsumer consumer) {
        this.dictionaries = dictionaries;
        this.consumer = consumer;

    }

    /**
	 * Close extracting word parts, i.e. resets object states
	 */
    public void close() {
        this.dictionaries = null;
        this.consumer = null;
    }

    /**
	 * Pass every run of alphabetic characters longer than one character
	 * to the FragmentConsumer.
	 */
    public void extractWordParts(final CharacterIterator characterIterator, int beginIndex, final int endIndex) {
        int partStart, partEnd;
        char ch;

        int savedPosition = characterIterator.getIndex();
        characterIterator.setIndex(beginIndex);

        while (true) {
            // skip to word begin
            ch = characterIterator.current();
            // Both inner loops stop at endIndex, so a run that reaches the end is closed there
            // rather than at DONE.
            while (0 == (UCharacterCategoryMask.alpha & UCharacterCategoryMask.UMASK(UCharacter.getType(ch)))
                && beginIndex < endIndex) {
                ch = characterIterator.next();
                beginIndex++;
            }

            partStart = beginIndex;

            // advance until next position after word
            ch = characterIterator.current();
            while (0 != (UCharacterCategoryMask.alpha & UCharacterCategoryMask.UMASK(UCharacter.getType(ch)))
                && beginIndex < endIndex) {
                ch = characterIterator.next();
                beginIndex++;
            }

            partEnd = beginIndex;

            // pass fragment to the FragmentConsumer
            if (partEnd - partStart > 1)
                consumer.createFragment(partStart, partEnd, 201, 0xFF);

            // continue with next word part
            if (beginIndex >= endIndex) break;
        }

        characterIterator.setIndex(savedPosition);
    }

    /**
	 * Extract word parts without using Dictionaries: every run of
	 * characters whose category is in the given mask and that is longer
	 * than one character is passed to the FragmentConsumer.
	 */
    public void extractWordParts(final CharacterIterator characterIterator, int beginIndex, final int endIndex, final int required_cats) {
        int partStart, partEnd;
        char ch;

        int savedPosition = characterIterator.getIndex();
        characterIterator.setIndex(beginIndex);
        for (;;) {
            // skip to word begin
            ch = characterIterator.current();
            while ((required_cats & UCharacterCategoryMask.UMASK(UCharacter.getType(ch))) == 0 && beginIndex < endIndex) {
                ch = characterIterator.next();
                beginIndex++;
            }
            partStart = beginIndex;

            // advance until next position after word
            ch = characterIterator.current();
            while ((required_cats & UCharacterCategoryMask.UMASK(UCharacter.getType(ch))) != 0 && beginIndex < endIndex) {
                ch = characterIterator.next();
                beginIndex++;
            }
            partEnd = beginIndex;
            // pass fragment to the FragmentConsumer
            if ((partEnd - partStart) > 1) {
                consumer.createFragment(partStart, partEnd, 0x00, 0xFF);
            }
            // continue with next word part
            if (beginIndex >= endIndex) break;
        }
        characterIterator.setIndex(savedPosition);
    }
}
