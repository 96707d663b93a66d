package com.ibm.dltj;

public interface UniLexAnalyzerConstants 
{
	/** CopyRight information */
	static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	
	/**
	 * With policy FIRST, reverseDictLookup stops at the first dictionary that yields matches. With
	 * ALL, every dictionary is searched.
	 */
	static final int DLTCM_POLICY_FIRST = 1;
	static final int DLTCM_POLICY_ALL = 0;

	
	/** Use token-decomposition method on detected text
	 * elements following the composite principle, like
	 * the German CW processing. 
	 */
	 static final int OPT_DECOMPOSITION = 0x00000001;
	 static final int OPT_GROUP_CONTRACTIONS = 0x00000004;
	 
	 /**
	  * The SOPT flags belong to a separate options word, so their values overlap the OPT flags on
	  * purpose.
	  */
	 static final int SOPT_DWBREAK = 0x1;
	 static final int SOPT_AGGRESSIVE_SENTENCE_BREAKS = 0x2;

	 /** Hyphen Off */
	 static final int OPT_DECOMP_HYPHEN_OFF = 0x02;

	 /* Set component decomposition policy to first result being
	  * taken from result set. (intermediary levels)
	  * Decomposition will stop at that point with first investigated 
	  * successful variant. */
	 static final int OPT_DECOMP_POLICY_FIRST = 0x08;

	 /**
	  * Each OPT flag in one options word must keep a distinct bit. 0x02 and 0x04 are already taken
	  * by the hyphen and contraction options.
	  */
	 static final int OPT_DECOMP_STANDALONE = 0x010;
	 static final int OPT_DECOMP_CROSS_DICTIONARY = 0x020;
	 
	 /** Allow decomposition to be standalone. */
	 static final int OPT_DECOMP_STANDALONE_ALL = 0x040;

	/** NTA Longest only */
	 static final int OPT_NTA_LONGEST_ONLY = 0x080;

	 /** NTA longest per dict. */
	 static final int OPT_NTA_LONGEST_PER_DICT = 0x100;

	/** BOFA only */
	 static final int OPT_DECOMP_BOFA_ONLY = 0x200;
}
