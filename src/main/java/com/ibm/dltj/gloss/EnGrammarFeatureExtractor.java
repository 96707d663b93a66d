/*
 * Sets the grammar feature offsets that GrammarFeatureExtractor uses for English. Each instance
 * gets fourteen distinct offsets, from 31 for infinitive down to 18 for possessive.
 */
package com.ibm.dltj.gloss;

/**
 * Constants for describing the grammar type of a term.
 */
public class EnGrammarFeatureExtractor extends GrammarFeatureExtractor {
    static String copyright() { return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }


   public EnGrammarFeatureExtractor() {
        OFF_INFINITIVE = 31;
        OFF_PRESENT = 30;
        OFF_PAST = 29;
        OFF_PRESENT_PARTICIPLE = 28;
        OFF_PAST_PARTICIPLE = 27;
        OFF_FIRST_P = 26;
        OFF_SECOND_P = 25;
        OFF_THIRD_P = 24;
        OFF_SINGULAR = 23;
        OFF_PLURAL = 22;
        OFF_POSITIVE = 21;
        OFF_COMPARATIVE = 20;
        OFF_SUPERLATIVE = 19;

        OFF_POSSESSIVE = 18;
    }

}
