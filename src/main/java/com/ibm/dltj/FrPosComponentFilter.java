/*
 * Accepts a component chain after an elided d', l' or t' only when the second component has a
 * gloss with a part-of-speech code allowed for that prefix. doFilter takes the elided form from
 * the analyzer's current text span rather than from the components, and reads codes through
 * getPOS.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.Iterator;

/**
 * This <code>ComponentFilter</code> disambiguates French components after an elided article or pronoun.
 **/

class FrPosComponentFilter implements Decomposer.ComponentFilter
{
   static String getCopyright() { return "\n\nLicensed Materials - Property of Example Vendor\nASW16ZZ\n(C) Copyright Example Vendor 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n"; }

   private static final String apostrohe = "'";
   private static final String hyphen = "-";

   private static final String Dapostrohe = "D'";
   private static final String Lapostrohe = "L'";
   private static final String Tapostrohe = "T'";
   private static final String dapostrohe = "d'";
   private static final String lapostrohe = "l'";
   private static final String tapostrohe = "t'";

   private UniLexAnalyzerEu analyzer;

   public FrPosComponentFilter( UniLexAnalyzerEu analyzer )
   {
      this.analyzer = analyzer;
   }

   /**
    * A null chain gives 0 and a single component gives 1, so glosses are examined only when a
    * second component exists.
    */
   public int doFilter( Decomposer.Component cc ) {
      if( cc == null ) {
         return 0;
      }

      if( cc.next == null ) {
         return 1;
      }

      Iterator<Gloss> iter = ((Iterable<Gloss>) (GlossCollection) cc.next.element).iterator();
      Gloss element;
      int posValue = 0;
      // The prefix must sit at index 0 of the text between the analyzer's startIndex and endIndex,
      // with the letter in either case; only the second component's glosses are read. d' accepts
      // codes 1, 2, 3 or 5, l' accepts 2 or 3, t' accepts only 2, and any other start gives 0.
      String str = analyzer.text( analyzer.startIndex, analyzer.endIndex );

      if( str.indexOf( Dapostrohe ) == 0 ||
          str.indexOf( dapostrohe ) == 0 )
      {
        while( iter.hasNext() ) {
            element = iter.next();
            posValue = getPOS( element );
            if( posValue == 1 ||
                posValue == 3 ||
                posValue == 2 ||
                posValue == 5 )
            {
              return 1;
            }
         }
         return 0;
      }
      else if( str.indexOf( Lapostrohe ) == 0 ||
               str.indexOf( lapostrohe ) == 0 )
      {
         while( iter.hasNext() ) {
            element = iter.next();
            posValue = getPOS( element );
            if( posValue == 3 ||
                posValue == 2 )
            {
               return 1;
            }
         }
         return 0;
      }
      else if( str.indexOf( Tapostrohe ) == 0 ||
               str.indexOf( tapostrohe ) == 0 )
      {
         while( iter.hasNext() ) {
            element = iter.next();
            posValue = getPOS( element );
            if( posValue == 2 )
            {
               return 1;
            }
         }
         return 0;
      }

      return 0;
   }

   /**
    * Returns 0 for glosses that are neither a MidGloss nor of type 15; 0 is none of the accepted
    * codes, so such glosses never accept.
    */
   private int getPOS( Gloss element ) {
      int posValue = 0;
      if (element instanceof MidGloss) {
         FeatureSetGloss fsGloss =
            ((MidGloss)element).getFeatureGloss();
         posValue = fsGloss.getPOS();
      }
      else if (element.getType() == 15) {
         FeatureSetGloss fsGloss = (FeatureSetGloss)element;
         posValue =  fsGloss.getPOS();
      }

      return posValue;
   }

}
