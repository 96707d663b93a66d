package com.ibm.dltj.tagger;

/**
 * Factory class for Tagger instances.
 * 
 */
public interface TaggerFactory {

    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    
    /**
     * Get an empty tagger instance offering tagging services for "key".
     *
     * @param <G> The type of the tokens tagged, namely words, lemmas, or stems.
     * @param <T> The type of the tags to be applied.
     * @param key The tagging service's key.
     * @return The Tagger instance.
     */
    <G, T> Tagger<G, T> createTagger(String key);
    
    /**
     * Get an empty trainer instance offering training services for "key".
     *
     * @param <G> The type of the tokens tagged.
     * @param <T> The type of the tags to be applied.
     * @param key The tagging service's key.
     * @return The trainer instance.
     */
    <G, T> Tagger<G, T> createTrainer(String key);

}
