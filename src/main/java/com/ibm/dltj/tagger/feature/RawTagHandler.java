/*
 * Treats POS tags as plain strings, where an ambiguous tag is several tags joined by commas, such
 * as "NN,VB". split, first, last and selectRandom cut such a string apart, parse(String[]) joins
 * one, and contains tests for a whole member tag. The start, final and unknown tags all share one
 * value.
 */
package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.tagger.TagHandler;

import java.util.Random;

public class RawTagHandler implements TagHandler<String> {
	/**
	 * Start, final and unknown all return this value, so callers cannot tell them apart by value.
	 */
	private static final String VOID = "0";
	private static final String SEPARATOR = ",";

	static String getCopyright() {
		return  "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	public RawTagHandler() {
	}

	/**
	 * The form DLTTagHandlerFactory calls with the element class; tags are always strings.
	 */
	public RawTagHandler(Class<?> type) {
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Class<?> getType() {
		return String.class;
	}



	public String getStartTag() {
		return VOID;
	}

	public String getFinalTag() {
		return VOID;
	}

	public String getUnknownTag() {
		return VOID;
	}

	public boolean isAmbiguous(String tag) {
		return tag.contains(SEPARATOR);
	}

	public String first(String tag) {
		if (tag.contains(SEPARATOR)) {
			String[] s = tag.split(SEPARATOR);
			if (s.length > 0) {
				return s[0];
			}
		}

		return tag;
	}


	public String last(String tag) {
		if (tag.contains(SEPARATOR)) {
			String[] s = tag.split(SEPARATOR);
			if (s.length > 0) {
				return s[s.length - 1];
			}
		}

		return tag;
	}

	public String selectRandom(String tag) {
		if (tag.contains(SEPARATOR)) {
			String[] s = tag.split(SEPARATOR);
			if (s.length > 0) {
				// A new Random is made on each call, so picks cannot be reproduced from a seed;
				// for "NN,VB" either part may come back.
				return s[new Random().nextInt(s.length)];
			}
		}
		return tag;
	}

	public String parse(String tag) {
		return tag;
	}

	public String parse(String[] t) {
		if (t.length == 1) { return t[0];}

		// Every element, including the last, gets a trailing comma: {"NN","VB"} becomes "NN,VB,",
		// and an empty array gives "". split still reads this form, since String.split drops
		// trailing empty strings, and contains accepts a b that already ends in the separator.
		StringBuilder sb = new StringBuilder();

		for (String s : t) {
			sb.append(s);
			sb.append(SEPARATOR);
		}

		sb.trimToSize();
		return sb.toString();
	}
	public String[] split(String tag) {
		if (tag.contains(SEPARATOR)) {
			return tag.split(SEPARATOR);
		} else {
			return new String[] {tag};
		}
	}

	/**
	 * Whole-tag test, so "NN" is found inside "NN,VB" but not inside "NNS".
	 */
	public boolean contains(String a, String b) {
		// Wrapping a in commas lets a tag at the start or end match as well: ",NN,VB," contains
		// ",VB,".
		return (SEPARATOR + a + SEPARATOR).indexOf(SEPARATOR + (b.endsWith(SEPARATOR) ? b : b + SEPARATOR)) >= 0;
	}
	public String toString(String t) {
		return t;
	}

}
