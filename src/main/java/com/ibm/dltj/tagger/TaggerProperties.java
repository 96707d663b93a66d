package com.ibm.dltj.tagger;

/**
 * Collection of properties common to all implementing Tagger used internally. These properties
 * should be queried using the {@link Tagger#getFeature(String)} and
 * {@link Tagger#setFeature(String, Object)} methods. Additional "private" properties, i.e. not
 * using the <code>com.ibm.dltj.tagger</code> package name, may be used in addition by concrete
 * taggers.
 * 
 */
public interface TaggerProperties extends Properties {
    
    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    
    
    
    
	/**
	 * Feature key for the dictionary name; the value matches Description.getName.
	 */
	public static final String DICTIONARY_NAME = "com.ibm.dltj.tagger.dictionary.name";

	/**
	 * Feature key for the canonical provider name of the dictionary.
	 */
	public static final String DICTIONARY_PROVIDER = "com.ibm.dltj.tagger.dictionary.provider";

	public static final String DICTIONARY_COPYRIGHT = "com.ibm.dltj.tagger.dictionary.copyright";

	/**
	 * Feature key for the dictionary build number, kept as a string.
	 */
	public static final String DICTIONARY_BUILD_NUMBER = "com.ibm.dltj.tagger.dictionary.build-number";
	
	
	
	/**
	 * Properties of the unsupervised rule-based Tagger.
	 */
	public interface UnsupervisedRuleBased extends TaggerProperties {

		/**
		 * Feature key selecting the TagHandler this tagger uses; these keys spell "properites" and
		 * must be matched exactly as written.
		 */
		public static final String TAG_HANDLER = "com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler";

		/**
		 * Feature key for the upper bound on training iterations.
		 */
		public static final String MAX_NUMBER_OF_ITERATION = "com.ibm.dltj.tagger.properites.unsupervised-rule-based.max-number-of-iteration";

	}

	/**
	 * Properties of the basic-assumption Tagger.
	 * 
	 */
	public interface BasicAssumption extends TaggerProperties {

		/**
		 * Feature key selecting the TagHandler for the basic-assumption tagger.
		 */
		public static final String TAG_HANDLER = "com.ibm.dltj.tagger.properites.basic-assumption.tag-handler";

		/**
		 * Feature key bounding how many words get pretagged.
		 */
		public static final String MAX_NUMBER_OF_PRETAG_WORD = "com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-pretag-word";

		/**
		 * Feature key for the threshold a word must reach to be pretagged.
		 */
		public static final String THRESHOLD_FOR_PRETAG_WORD = "com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-pretag-word";

		/**
		 * Feature key bounding how many tag mappings are kept.
		 */
		public static final String MAX_NUMBER_OF_TAG_MAPPING = "com.ibm.dltj.tagger.properites.basic-assumption.max-number-of-tag-mapping";

		/**
		 * Feature key for the threshold a tag mapping must reach to be kept.
		 */
		public static final String THRESHOLD_FOR_TAG_MAPPING = "com.ibm.dltj.tagger.properites.basic-assumption.threshold-for-tag-mapping";

	}
	
    /**
     * General properties used by the RRM Tagger.
     */
    public interface RRM extends TaggerProperties {
        /**
         * Unlike the other RRM keys, this one uses the "TaggerProperties.rrm" prefix; lookups must
         * use the exact string.
         */
        public static final String FEATURE = "com.ibm.dltj.tagger.TaggerProperties.rrm.composite-feature";
        
		/**
		 * Feature key named "lam"; its value is read by the RRM tagger.
		 */
		public static final String LAM = "com.ibm.dltj.tagger.properties.rrm.lam";

		public static final String NUMBER_OF_FEATURES = "com.ibm.dltj.tagger.properties.rrm.number-of-features";

		public static final String NORMALIZATION_FACTOR = "com.ibm.dltj.tagger.properties.rrm.normalization-factor";

		public static final String SPARSE_WEIGHT_TRUNCATION = "com.ibm.dltj.tagger.properties.rrm.sparse-weight-truncation";

		public static final String MAX_NUMBER_OF_ITERATION = "com.ibm.dltj.tagger.properties.rrm.max-number-of-iteration";

		public static final String MAX_NUMBER_OF_FEEDBACK_LENGTH = "com.ibm.dltj.tagger.properties.rrm.max-number-of-feedback";

		public static final String THRESHOLD_SCORE_FOR_PATH_PRUNING = "com.ibm.dltj.tagger.properties.rrm.threshold-for-path-pruning";

		public static final String VERBOSE_LEVEL = "com.ibm.dltj.tagger.properties.rrm.verbose-level";
    }
    
    /**
     * The property associated with a dictionary-based Tagger mapping words to tags and/or tag
     * sequences.
     */
    public interface MappingBased extends TaggerProperties {
        public static final String INTERPRETER = "com.ibm.dltj.tagger.properties.mapping-based.interpreter";
    }
}
