package com.ibm.dltj;

/*
 * Component filter that accepts the last component of a decomposition.
 * Any other component is accepted only if the allowed surface strings
 * occur exactly once in the analyzer's current text.
 */
class AllowedSurfaceComponentFilter implements Decomposer.ComponentFilter {
	
	static String getCopyright(){
		return "\n\nLicensed Materials - Property of Sample Lexica Ltd.\nASW16ZZ\n(C) Copyright Sample Lexica Ltd. 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Lexica Ltd.\n\n";
	}

	/** List of allowed surface words */
	private String[] allowed = new String[0];
	private UniLexAnalyzerEu analyzer;
	
	public AllowedSurfaceComponentFilter(UniLexAnalyzerEu analyzer, String[] allowed) {
		this.analyzer = analyzer;
		this.allowed = allowed;
	}
	
	/**
	 * Returns 1 to accept and 0 to reject; a null candidate is rejected.
	 */
	public int doFilter(Decomposer.Component candidate) {
		if (candidate == null) return 0;
		int maxResult = 0;
		// The last component of a chain is always accepted, whatever the text holds.
		if (candidate.next == null) {
			maxResult++;
		} else {
			// Count permitted surface words in leftover slice
			String leftover = analyzer.text(analyzer.startIndex, analyzer.endIndex);
			int leftOverCount = 0;
			for (int i = 0; i < allowed.length; i++) {
				int pos = 0;
				// Occurrences are counted without overlap: the search resumes after each match, so
				// "aa" occurs twice in "aaaa", not three times. An empty allowed string would
				// never advance pos and loop forever.
				while ((pos = leftover.indexOf(allowed[i], pos)) != -1) {
					pos += allowed[i].length();
					leftOverCount++;
				}
			}
			// Exactly one match in total over all allowed strings accepts; zero or two or more
			// reject.
			if (leftOverCount == 1) {
				maxResult++;
			}
		}
		return maxResult;
	}
}
