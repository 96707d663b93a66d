/*
 * Adds English compound and contraction validation to the European lexical analyzer. The
 * constructor installs an EnBOFADecomposer, and both public open methods pass the caller's
 * settings to the parent with bit 0x10 forced into the decomposition flags, then apply the policy
 * locally. EnBOFADecomposer intercepts store_sequence and drops any candidate split that
 * checkValid rejects. checkValid reads the first two components as lowercased, filtered text and
 * classifies the split as a hyphen compound, an apostrophe contraction or "not". It then accepts
 * the split only when gloss part-of-speech and grammar features, or fixed lists of first words,
 * fit that class. If bit 0x200 is set at open time, the English decomposer is replaced by the
 * plain BOFADecomposer.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.EnGrammarFeatureExtractor;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.util.CharacterFilteringIterator;

import java.text.CharacterIterator;

/**
 * English Morphological Auxiliary to a UniWord Lexical Analyzer.
 *
 */

class UniLexAnalyzerEn extends UniLexAnalyzerEu {
	/**
	Return the correct copyright string for this package.
	@return The copyright string for this package.
	*/
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Example Software Ltd. 2003, 2009.\n\n";
	}
    /**
     * Constructs UniLex management class.
     */
   /*
	* @param	installDir		Installation directory (where UniLex is installed)
    */
	public UniLexAnalyzerEn(String installDir) throws DLTException {
		super(installDir);

		// The English decomposer is installed by default; open may later replace it.
		decomposer = new EnBOFADecomposer(this);
	}

	/**
	 * Runs after super.open in both public overloads, so its assignments come last: cmPolicy is
	 * copied into morphoSyntax, and bit 0x200 in OPEN_DECOMP replaces the English decomposer with
	 * the base BOFADecomposer.
	 */
	private void open(int cmPolicy, int OPEN_DECOMP)
	{

		// initialize variables
		morphoSyntax.cmPolicy = 0;

		morphoSyntax.cmPolicy = cmPolicy;

		if((OPEN_DECOMP & 0x200) != 0)
			decomposer = new BOFADecomposer(this);
		
	}
	

	/**
	 * Opens UniLex
	 * Sets analyzer parameters.
	 *
	 */
    public void open(int cmPolicy, int OPEN_DECOMP, int OPEN_FULLWORDONLY) throws DLTException{
            // The parent always receives OPEN_DECOMP with bit 0x10 set, whatever the caller
            // passed, while the private open gets the caller's unmodified flags.
            super.open(cmPolicy, (OPEN_DECOMP | 0x10), OPEN_FULLWORDONLY);
		open(cmPolicy, OPEN_DECOMP);
    }

    /**
	 * Opens Multiple UniWords Dictionaries
	 * Sets analyzer parameters.
	*/
	public void open(Dictionary[] aUnidicts, int cmPolicy, int OPEN_DECOMP, int OPEN_FULLWORDONLY) throws DLTException {


		// Same sequence as the single-directory overload, for a caller-supplied dictionary array:
		// bit 0x10 is forced for the parent, then the local settings apply.
		super.open(aUnidicts, cmPolicy, (OPEN_DECOMP | 0x10),
			(OPEN_FULLWORDONLY));
		open(cmPolicy, OPEN_DECOMP);
	}

    /**

     * English compound word decomposer. Validates hyphenated words and contractions.
     */
    protected final static class EnBOFADecomposer extends UniLexAnalyzerEu.BOFADecomposer
    {
        /**
         * Classification codes set by checkValid, with 0 meaning no recognized second part; any
         * code above COMPOSITION_TYPE_HYPHEN is treated as a two-part contraction, so the order of
         * the values matters.
         */
        static final int COMPOSITION_TYPE_HYPHEN = 1; 
        static final int COMPOSITION_TYPE_APOSTROPHE_S = 2; 
        static final int COMPOSITION_TYPE_APOSTROPHE_VE = 3; 
        static final int COMPOSITION_TYPE_APOSTROPHE_LL = 4; 
        static final int COMPOSITION_TYPE_APOSTROPHE_D = 5; 
        static final int COMPOSITION_TYPE_APOSTROPHE_RE = 6;
        static final int COMPOSITION_TYPE_APOSTROPHE_M = 7;
        static final int COMPOSITION_TYPE_APOSTROPHE_NT = 8;
        static final int COMPOSITION_TYPE_APOSTROPHE = 9;
        static final int COMPOSITION_TYPE_NOT = 10;
        /**
         * Compared against the lowercased, filtered second component; APOSTROPHE_NT includes the
         * n, so "don't" is expected to split as "do" plus "n't".
         */
        static final String APOSTROPHE = "\'"; 
        static final String HYPHEN = "-"; 
        static final String APOSTROPHE_S = "\'s"; 
        static final String APOSTROPHE_VE = "\'ve"; 
        static final String APOSTROPHE_LL = "\'ll"; 
        static final String APOSTROPHE_D = "\'d"; 
        static final String APOSTROPHE_RE = "\'re";
        static final String APOSTROPHE_M = "\'m";
        static final String APOSTROPHE_NT = "n\'t";
        static final String NOT = "not";

        /**
         * Reads person, number, participle, degree and possessive features from a GrammarGloss.
         */
        EnGrammarFeatureExtractor grammarGetter = new EnGrammarFeatureExtractor();
        
        EnBOFADecomposer(UniLexAnalyzerEu parent)
        {
            super(parent);

            // Installs a BOFAHyphenConstraintChecker as this decomposer's checker.
            checker = new BOFAHyphenConstraintChecker(parent);
        }

        /**
         * Filters each candidate decomposition before the parent stores it: a rejected chain is
         * not passed on, and the inherited num_decomp counter is decremented instead.
         */
        public void store_sequence(int natives, int to, Component nat,
                 int num_comp_prefs) 
        {
            if (!checkValid(nat)) {
                num_decomp --;
                return;
            }
		super.store_sequence(natives, to, nat, num_comp_prefs);
        }

	/**
	 * True only for a one-character component whose raw character, read without lowercasing or
	 * filtering, is '-'; it moves the iterator it is given, so checkValid passes its clone.
	 */
	private boolean isHyphen(Component comp, CharacterIterator pItr) {

		return ((((comp.end - comp.start) == 1)
				&& (/* keep case */ pItr.setIndex(comp.start) == '-')));
	}
        /**
         * Returns true only from one of the explicit accept rules; valid is never set, so any
         * chain no rule accepts is rejected, including single components and second parts that
         * match no suffix.
         */
        private boolean checkValid(Component comps) 
        {
            boolean valid = false;
	    if (comps == null) {
		return(false);
	    }
            // Hyphen compounds need an odd count of at least 3 components and contractions exactly
            // 2.
            int num_comp = 0;
            Component counted = comps;
            while(counted != null){
                counted = counted.next;
                num_comp++;
            }
            
            // Works on a clone so that reading characters here leaves the position of the shared
            // pItr unchanged.
            CharacterIterator pItr = (CharacterIterator) this.pItr.clone();
            pItr.setIndex(comps.start);
            StringBuffer first = new StringBuffer();
            int len = comps.end - comps.start;
           
            for(int j=0; j<len; j++)
            {
		char cur = CharacterFilteringIterator.getFiltered(owner, Character.toLowerCase(pItr.current()));
                first.append(cur);
                pItr.next();
            }
            
            int comp_type = 0;
            
            // Only the second component is read as text, and it decides comp_type; with no second
            // component comp_type stays 0.
            if(comps.next != null){
	            pItr.setIndex(comps.next.start);
	            StringBuilder word = new StringBuilder();
	            len = comps.next.end - comps.next.start;
	            for(int j=0; j<len; j++){
			char cur = CharacterFilteringIterator.getFiltered(owner, Character.toLowerCase(pItr.current()));
	                word.append(cur);
	                pItr.next();
	            }
	            String rest = word.toString();
	            if(rest.equals(HYPHEN)){
					comp_type = COMPOSITION_TYPE_HYPHEN;
	                // Fewer than 3 parts fail, while longer chains are accepted on shape alone,
	                // with no part-of-speech test.
	                if(num_comp < 3)
	                    return false;
			else if (num_comp > 3) {
				// Walks from the third part, requiring each following part to be a single '-' that
				// is itself followed by a part; for well, -, to, -, do it checks the second
				// hyphen, lands on "do", finds nothing after it and accepts, while a chain ending
				// in a hyphen reaches null and fails.
				Decomposer.Component nextcomp = comps.next.next;
				while (nextcomp.next != null) {
					if (!(isHyphen(nextcomp.next, pItr)) ) {
						return(false);
					}
					nextcomp = nextcomp.next.next;
					if (nextcomp == null) {
						return(false);
					}
				}
				return(true);
			}
	            }else if(rest.equals(APOSTROPHE_D))
	                comp_type = COMPOSITION_TYPE_APOSTROPHE_D;
	            else if(rest.equals(APOSTROPHE_S))
	                comp_type = COMPOSITION_TYPE_APOSTROPHE_S;
	            else if(rest.equals(APOSTROPHE_VE))
	                comp_type = COMPOSITION_TYPE_APOSTROPHE_VE;
	            
	            // A separate chain from the one above; since all suffix strings differ, at most
	            // one assignment happens.
	            if(rest.equals(APOSTROPHE_LL))
	                comp_type = COMPOSITION_TYPE_APOSTROPHE_LL;
	            else if(rest.equals(APOSTROPHE_RE))
	                comp_type = COMPOSITION_TYPE_APOSTROPHE_RE;
		    else if(rest.equals(APOSTROPHE_M))
			comp_type = COMPOSITION_TYPE_APOSTROPHE_M;
		    else if(rest.equals(APOSTROPHE_NT))
		        comp_type = COMPOSITION_TYPE_APOSTROPHE_NT;
		    else if(rest.equals(APOSTROPHE)) {
		    	comp_type = COMPOSITION_TYPE_APOSTROPHE;
		    	// A bare apostrophe is allowed only after a first part ending in 's', as in
		    	// "dogs'".
		    	if (first.charAt(first.length() - 1) != 's') // must end in 's'
		    		return false;
		    }
		    else if(rest.equals(NOT))
		        comp_type = COMPOSITION_TYPE_NOT;
	            
            }
            // Flags record which POS codes and degree features appear among the first part's
            // glosses; hl and fw mark the fixed first words high/low and once/twice/thrice.
            int vbase=0;
            int nbase=0;
            int num=0;
            int aj=0;
            int pp = 0;
            int prp = 0;
            int gr = 0;
            int hl = 0;
            int fw = 0;

        /*
         * Compound Constraint configurations
         */
         if((comp_type > COMPOSITION_TYPE_HYPHEN) &&(num_comp != 2))
            return false;

         // Hyphenated words reaching this point have three components:
         //  first part, hyphen, last part
         if (comp_type == COMPOSITION_TYPE_HYPHEN) {
             if (num_comp != 3) {
                return false;
             }
             else {
                 // For these first words the first part's glosses are never examined, so the
                 // last-part rules rely on hl or fw instead.
                 if ((first.toString().equals("high")) 
                      || (first.toString().equals("low"))) {
                     hl = 1;
                 } else if ((first.toString().equals("once")) 
                                || (first.toString().equals("twice")) 
                                || (first.toString().equals("thrice"))) {
                     fw = 1;
                 }
             }
         }

         // track_hl is the index of the current component: 0 for the first part, 1 for the hyphen
         // or suffix, 2 for the last part of a hyphen compound.
         int track_hl = 0;
            while(comps != null){
                // A fourth component is never examined; chains that long fail here.
                if (track_hl == 3)
                    return false;

                // Contractions are judged on the first part's glosses alone; the suffix
                // component's glosses are not read.
                if ((comp_type > COMPOSITION_TYPE_HYPHEN) && (track_hl > 0))
                    break;

                // Skip the hyphen for further processing
                if ((comp_type == COMPOSITION_TYPE_HYPHEN) && (track_hl == 1)) {
                    // The hyphen has no glosses worth testing, so it is stepped over.
                    comps = comps.next;
                    track_hl++;
                    continue;
		}

                // With hl or fw set, index 0 is skipped too and only the last part's glosses are
                // tested.
                if ((hl == 1) || (fw == 1)) {
                    if (track_hl != 2) {
                        comps = comps.next;
                        track_hl++;
                        continue;
                    }
		}

                
		// Each element is treated as a GlossCollection, and each gloss is tried in turn; the first
		// one meeting an accept rule ends the method.
		for (Gloss g: (Iterable<Gloss>) (GlossCollection) comps.element) {
                    int type;

		    GrammarGloss gg = null;
			 
		    // A MidGloss supplies both the POS, through its feature gloss, and a grammar gloss;
		    // one without a feature gloss is skipped.
		    if (g instanceof MidGloss) {
                        FeatureSetGloss fg = ((MidGloss)g).getFeatureGloss();
				if (fg == null) continue;
	                	type = fg.getPOS();
				gg = ((MidGloss)g).getGrammarGloss();
			    }
			    else if (g.getType() == 15) {
			        type = ((FeatureSetGloss) g).getPOS();
			    } 
			    else 
				continue;

                    /*
                     * Part-of-speech set detection */
		    if (comp_type == COMPOSITION_TYPE_HYPHEN) {
		  	// Flags only accumulate over the first part's glosses, so one gloss with POS 3 sets
		  	// nbase even if other glosses differ.
		  	if (track_hl == 0) { // first part of hyphenated word
				switch (type) {
				case 2:
					vbase = 1;
					break;

				case 3:
					nbase = 1;
					break;

				case 4:
					aj = 1;
					break;

				case 5:
					num = 1;
					break;

				case 0:
					gr = 1;
					break;
				}
				// Comparative sets prp and superlative sets pp; either later admits a last part
				// with POS 4 or 3.
				if (grammarGetter.isComparative(gg))
					prp = 1;

				if (grammarGetter.isSuperlative(gg))
					pp = 1;

			}
		      // Accepts on the first last-part gloss whose POS fits the flags; "high" plus a last
		      // part with a POS 3 gloss passes through hl, and "twice" plus a POS 2 gloss marked
		      // as past participle passes through fw.
		      if (track_hl == 2) { // last part of hyphenated word
				switch (type) {
				case 2:
					// POS 2 with no grammar gloss passes after fw, nbase, num or gr; a past
					// participle needs fw or gr, and a present participle needs nbase, num or gr.
					if ((gg == null) && ((fw == 1) || (nbase == 1) || (num == 1) || (gr == 1)))
						return true;

					if (grammarGetter.isPastParticiple(gg) && ((fw == 1) || (gr == 1)))
						return true;

					if (grammarGetter.isPresentParticiple(gg)) {
						if (nbase == 1)
							return true;

						else if ((num == 1) || (gr == 1))
							return true;

						else
							break;
					}
					break;

				case 4:
					if ((vbase == 1) || (prp == 1) || (pp == 1) || ((gg == null) && (aj == 1)) || (gr == 1))
						return true;

					break;

				case 3:
					if ((aj == 1) || (prp == 1) || (pp == 1) || (hl == 1) || (gr == 1))
						return true;

					break;

				case 5:
					if ((nbase == 1) || (vbase == 1) || (gr == 1))
						return true;

					break;

				case 6:
					if (vbase == 1)
						return true;

					break;

				}
			}
		    }
		    /*
		     * Use the following rule to detect the common 
		     * part of singular possessive. 
	             */
                    if((comp_type==COMPOSITION_TYPE_APOSTROPHE) &&(type==3)) {
		      // Bare apostrophe: a POS 3 gloss that has no grammar gloss or is marked singular or
		      // plural accepts.
		      if ((gg == null) || (grammarGetter.isPlural(gg) || grammarGetter.isSingular(gg))) {
                        return true;
		      }
                    }
                    // A POS 3 first part accepts 's only if it does not end in 's', so "boss's"
                    // cannot pass through this rule.
                    if(comp_type==COMPOSITION_TYPE_APOSTROPHE_S){
                        if(type==3){
		          if ((gg == null) || (grammarGetter.isPlural(gg) || grammarGetter.isSingular(gg))) {
                            if (first.charAt(first.length() - 1) != 's') 
                                return true;
                           }
			
		        }
                        else if(type==1){
                            // For POS 1, a missing grammar gloss accepts, a possessive feature
                            // rejects at once, skipping the wh-word test below, and third person
                            // singular accepts.
                            if(gg == null) return true;
                            if(grammarGetter.isPossessive(gg))
                                return false;
                            else if(grammarGetter.isThirdPerson(gg) && grammarGetter.isSingular(gg))
                                return true;
                        }
			
                        // These first words accept 's whatever the gloss's POS, but only once some
                        // usable gloss reaches this point, since the test sits inside the gloss
                        // loop.
                        if(first.toString().equals("what")||first.toString().equals("where") ||
                            first.toString().equals("when") ||first.toString().equals("who") ||
                            first.toString().equals("how")){
                                return true;
                        }
			
                    }
                    // POS 1 accepts 've with no grammar gloss, with singular first or second
                    // person, or with plural of any person; the listed words accept on spelling.
                    if(comp_type==COMPOSITION_TYPE_APOSTROPHE_VE){
                        if(type==1){
                            if(gg == null) return true;
                            if(grammarGetter.isSingular(gg) && (grammarGetter.isFirstPerson(gg) || grammarGetter.isSecondPerson(gg)))
                                return true;
                            if(grammarGetter.isPlural(gg) && (grammarGetter.isThirdPerson(gg) || grammarGetter.isFirstPerson(gg) || grammarGetter.isSecondPerson(gg)))
                                return true;
                        }
                        if(first.toString().equals("must") ||first.toString().equals("how") ||first.toString().equals("what") || first.toString().equals("should") ||
                           first.toString().equals("would") || first.toString().equals("could") || first.toString().equals("ought")){
                                return true;
                        }
                    }
                    // 'll and 'd share rules: POS 1 accepts with no grammar gloss or with any of
                    // the three persons, plus the same wh-words as 's.
                    if(comp_type==COMPOSITION_TYPE_APOSTROPHE_LL || comp_type==COMPOSITION_TYPE_APOSTROPHE_D){
                        if(type==1){
                            if(gg == null) return true;
                            if(grammarGetter.isFirstPerson(gg) ||grammarGetter.isSecondPerson(gg) || grammarGetter.isThirdPerson(gg))
                                return true;
                        }
                        if(first.toString().equals("what")||first.toString().equals("where") ||
                            first.toString().equals("when") ||first.toString().equals("who") ||
                            first.toString().equals("how")){
                                return true;
                        }
                    }
                    // 're adds why to the wh-words; when a grammar gloss is present, POS 1 needs
                    // singular second person or plural of any person.
                    if(comp_type==COMPOSITION_TYPE_APOSTROPHE_RE){
                        if(type==1){
                            if(gg == null) return true;
			    if(grammarGetter.isSingular(gg) && grammarGetter.isSecondPerson(gg))
                                return true;
                            if(grammarGetter.isPlural(gg) && (grammarGetter.isFirstPerson(gg) || grammarGetter.isSecondPerson(gg) || grammarGetter.isThirdPerson(gg)))
                                return true;
                        }
                        if(first.toString().equals("what")||first.toString().equals("where") ||
                           first.toString().equals("when") ||first.toString().equals("who") ||
                           first.toString().equals("how") ||first.toString().equals("why")){
                                return true;
                        }
                    }
		    // POS 1 with no grammar gloss is accepted only for "i"; otherwise the grammar gloss
		    // must be singular first person.
		    if(comp_type==COMPOSITION_TYPE_APOSTROPHE_M){ 
                        if(type==1){
			    if(gg == null && first.toString().equals("i")) return true;
			    if(grammarGetter.isSingular(gg) && grammarGetter.isFirstPerson(gg))
				return true;
			}
			
		    }
		    // Decided by spelling alone, with the n kept in the suffix, so "won't" must arrive as
		    // "wo" plus "n't" and "can't" as "ca" plus "n't".
		    if(comp_type==COMPOSITION_TYPE_APOSTROPHE_NT) {
			if(first.toString().equals("need") ||
			   first.toString().equals("am") ||
			   first.toString().equals("are") ||
			   first.toString().equals("were") ||
			   first.toString().equals("was") ||
			   first.toString().equals("is") ||
			   first.toString().equals("has") ||
			   first.toString().equals("do") ||
			   first.toString().equals("may") ||
			   first.toString().equals("did") ||
			   first.toString().equals("might") ||
			   first.toString().equals("must") ||
			   first.toString().equals("have") ||
			   first.toString().equals("had") ||
			   first.toString().equals("wo") ||
			   first.toString().equals("sha") ||
			   first.toString().equals("did") ||
			   first.toString().equals("does") ||
			   first.toString().equals("ought") ||
			   first.toString().equals("would") ||
			   first.toString().equals("should") ||
			   first.toString().equals("could") ||
			   first.toString().equals("ai") ||
			   first.toString().equals("ca"))
			    return true;
			}
		    // "not" is accepted only after "can", as in "cannot".
		    if(comp_type==COMPOSITION_TYPE_NOT){
			if(first.toString().equals("can"))
			    return true;
		    }
                }
                comps = comps.next;
                track_hl++;
            }
             
            // Reached only when no rule accepted, so the result is false.
            return valid;
        }
    }
}
