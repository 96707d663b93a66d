/*
 * Answers yes-or-no questions about the grammatical features of a GrammarGloss by testing one bit
 * position in its mask words. Each feature has a bit index field that starts at -1, meaning the
 * feature is not encoded. A subclass or code in the same package can replace that with a real
 * index. Every public query delegates to one private test, so an unassigned feature or a null
 * gloss yields false, and a feature counts as present when any single mask word carries its bit.
 */
package com.ibm.dltj.gloss;

public abstract class GrammarFeatureExtractor
{
	static String copyright()
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	/**
	 * Bit index of the feature within each mask word; -1 leaves it unencoded, and the same
	 * convention holds for every OFF_ field below.
	 */
	int OFF_INFINITIVE = -1;

	int OFF_SINGULAR = -1;

	int OFF_PLURAL = -1;

	int OFF_FIRST_P = -1;

	int OFF_SECOND_P = -1;

	int OFF_THIRD_P = -1;

	int OFF_FEMININE = -1;

	int OFF_MASCULINE = -1;

	int OFF_PRESENT = -1;

	int OFF_PAST = -1;

	int OFF_PRESENT_PARTICIPLE = -1;

	int OFF_PAST_PARTICIPLE = -1;

	int OFF_POSITIVE = -1;

	int OFF_COMPARATIVE = -1;

	int OFF_SUPERLATIVE = -1;

	int OFF_POSSESSIVE = -1;

	int OFF_PROPER_NOUN = -1;

	int OFF_PREFIX = -1;

	int OFF_DEMONSTRATIVE = -1;

	int OFF_REFLEXIVE = -1;

	private static boolean isSet(int flag_index, GrammarGloss grammarGloss)
	{
		if (flag_index == -1 || grammarGloss == null)
		{
			return false;
		}
		// A merged GrammarGloss can hold several distinct words, so the loop returns true at the
		// first word carrying the bit, and false when none does, including for an empty mask.
		final int maskN = grammarGloss.getMaskN();

		for (int i = 0; i < maskN; i++)
		{
			final int gmask = grammarGloss.getMask(i);
			// Java takes the shift count modulo 32, so useful indices are 0 to 31; for index 3 the
			// test value is 8, and mask words {0x5, 0x8} give true at the second word.
			if ((gmask & (1 << flag_index)) != 0)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isInfinitive(GrammarGloss grammarGloss)
	{
		return isSet(OFF_INFINITIVE, grammarGloss);
	}

	public boolean isSingular(GrammarGloss grammarGloss)
	{
		return isSet(OFF_SINGULAR, grammarGloss);
	}

	public boolean isPlural(GrammarGloss grammarGloss)
	{
		return isSet(OFF_PLURAL, grammarGloss);
	}

	public boolean isFirstPerson(GrammarGloss grammarGloss)
	{
		return isSet(OFF_FIRST_P, grammarGloss);
	}

	public boolean isSecondPerson(GrammarGloss grammarGloss)
	{
		return isSet(OFF_SECOND_P, grammarGloss);
	}

	public boolean isThirdPerson(GrammarGloss grammarGloss)
	{
		return isSet(OFF_THIRD_P, grammarGloss);
	}

	public boolean isFeminine(GrammarGloss grammarGloss)
	{
		return isSet(OFF_FEMININE, grammarGloss);
	}

	public boolean isMasculine(GrammarGloss grammarGloss)
	{
		return isSet(OFF_MASCULINE, grammarGloss);
	}

	public boolean isPresent(GrammarGloss grammarGloss)
	{
		return isSet(OFF_PRESENT, grammarGloss);
	}

	public boolean isPast(GrammarGloss grammarGloss)
	{
		return isSet(OFF_PAST, grammarGloss);
	}

	public boolean isPresentParticiple(GrammarGloss grammarGloss)
	{
		return isSet(OFF_PRESENT_PARTICIPLE, grammarGloss);
	}

	public boolean isPastParticiple(GrammarGloss grammarGloss)
	{
		return isSet(OFF_PAST_PARTICIPLE, grammarGloss);
	}

	public boolean isPositive(GrammarGloss grammarGloss)
	{
		return isSet(OFF_POSITIVE, grammarGloss);
	}

	public boolean isComparative(GrammarGloss grammarGloss)
	{
		return isSet(OFF_COMPARATIVE, grammarGloss);
	}

	public boolean isSuperlative(GrammarGloss grammarGloss)
	{
		return isSet(OFF_SUPERLATIVE, grammarGloss);
	}

	public boolean isPossessive(GrammarGloss grammarGloss)
	{
		return isSet(OFF_POSSESSIVE, grammarGloss);
	}

	public boolean isProperNoun(GrammarGloss grammarGloss)
	{
		return isSet(OFF_PROPER_NOUN, grammarGloss);
	}

	public boolean isPrefix(GrammarGloss grammarGloss)
	{
		return isSet(OFF_PREFIX, grammarGloss);
	}

	public boolean isDemonstrative(GrammarGloss grammarGloss)
	{
		return isSet(OFF_DEMONSTRATIVE, grammarGloss);
	}

	public boolean isReflexive(GrammarGloss grammarGloss)
	{
		return isSet(OFF_REFLEXIVE, grammarGloss);
	}
}
