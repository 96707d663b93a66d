/*
 * Sets up an analyzer whose decomposer filters components through a BOFA constraint checker, a
 * constraint-code filter built from the "de-reform" map and a noun filter. Either public open then
 * reads the second options word and, when OPT_DECOMP_BOFA_ONLY is set, replaces that filtering
 * decomposer with a plain BOFADecomposer.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.ConstraintCodeMapFactory;

class UniLexAnalyzerDeReform extends UniLexAnalyzerEu {

	UniLexAnalyzerDeReform(String locale) throws DLTException 
	{
		super(locale);
		// The decomposer must be assigned before the casts below; case checking is switched off.
		decomposer = new BOFAFilteringDecomposer(this, new BOFAReformedGermanConstraintChecker());
		((BOFAFilteringDecomposer) decomposer).checkCase(false);
		((BOFAFilteringDecomposer) decomposer).addFilter(new DeReformConstraintCodeComponentFilter(ConstraintCodeMapFactory.getInstance().createConstraintMap("de-reform")));
		((BOFAFilteringDecomposer) decomposer).addFilter(new DeReformNounComponentFilter(this));
	}

	static String getCopyright()
	{
		return UniLexAnalyzerConstants.COPYRIGHT;
	}
	
	public int getDefaultCaseHandling() { 
		return 67372557;   
	}
	
	private void open( int options1 ){
		// When the bit is clear the constructor's filtering decomposer is kept; when set, its
		// filters are dropped.
		if( 0 != (options1 & UniLexAnalyzerConstants.OPT_DECOMP_BOFA_ONLY)) {
			(decomposer) = new BOFADecomposer(this);
		}
	}

	public void open(int options1, int options2, int options3) throws DLTException {
		super.open(options1, options2, options3);
		// The second options word, the hints, is checked for OPT_DECOMP_BOFA_ONLY.
		open( options2 );
	}
	
	public void open( Dictionary[] dictionaries, 
					  int options1, int options2, int options3 ) throws DLTException 
	{
		super.open( dictionaries, options1, options2, options3 );
		// Runs after the superclass open, so the swap acts on the opened analyzer.
		open( options2 );
	}

} // END UniLexAnalyzerDeReform
