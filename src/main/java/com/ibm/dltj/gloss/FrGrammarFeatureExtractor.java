/*
 * Sets the offset fields inherited from GrammarFeatureExtractor to fixed values, for example
 * OFF_INFINITIVE 31 and OFF_SINGULAR 13; it adds no behaviour of its own.
 */
package com.ibm.dltj.gloss;

public class FrGrammarFeatureExtractor extends GrammarFeatureExtractor {

    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Ltd. 2003, 2009.\n\n";
    }

    public FrGrammarFeatureExtractor() {
        OFF_INFINITIVE = 31;

        OFF_SINGULAR = 13;
        OFF_PLURAL = 12;
        OFF_FIRST_P = 16;
        OFF_SECOND_P = 15;
        OFF_THIRD_P = 14;
        OFF_FEMININE = 10;
        OFF_MASCULINE = 11;

        OFF_PRESENT_PARTICIPLE = 22;
        OFF_PAST_PARTICIPLE = 21;
        OFF_PROPER_NOUN = 19;
    }

}
