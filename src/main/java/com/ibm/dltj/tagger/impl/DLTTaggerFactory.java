/*
 * Creates taggers and trainers from a type string, mapping each supported constant to a concrete
 * class and throwing UnsupportedOperationException for anything else.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.TaggerFactory;

public class DLTTaggerFactory implements TaggerFactory
{
   public static final String BASIC_ASSUMPTION = "BASIC_ASSUMPTION";
   public static final String UNSUPERVISED_RULE_BASED = "UNSUPERVISED_RULE_BASED";
   public static final String MAPPING_BASED = "MAPPING_BASED";

   static String getCopyright ()
   {
      return
      "\n" +
      "\n(C) Copyright Sample Works 2003, 2009.\n" +
      "\n";
   }

   /**
    * Protected, so instances come from newInstance or from a subclass.
    */
   protected DLTTaggerFactory ()
   {}

   public static DLTTaggerFactory newInstance ()
   {
      return new DLTTaggerFactory ();
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.TaggerFactory#createTagger(java.lang.String)
    */
   public <G, T> Tagger<G, T> createTagger (String type)
   {
      Tagger<G, T> tagger;

      // Only the rule-based and mapping-based types produce a tagger, and BASIC_ASSUMPTION is
      // accepted only by createTrainer; a null type also ends in the exception, because equals on
      // the constant returns false for null.
      if (UNSUPERVISED_RULE_BASED.equals (type))
         tagger = new UnsupervisedRuleBasedTagger<G, T> ();
      else if (MAPPING_BASED.equals (type))
         tagger = new MappingBasedTagger<G, T> ();
      else
         throw new UnsupportedOperationException (Messages.getString ("error.factory.unsupported", type));

      return tagger;
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.dltj.tagger.TaggerFactory#createTrainer(java.lang.String)
    */
   public <G, T> Tagger<G, T> createTrainer (String type)
   {
      Tagger<G, T> trainer;

      // BasicAssumptionTrainer takes a single type parameter, so it is cast unchecked to the
      // two-parameter Tagger type; MAPPING_BASED has no trainer here and throws.
      if (BASIC_ASSUMPTION.equals (type))
         trainer = (Tagger<G, T>) new BasicAssumptionTrainer<T> ();
      else if (UNSUPERVISED_RULE_BASED.equals (type))
         trainer = new UnsupervisedRuleBasedTrainer<G, T> ();
      else
         throw new UnsupportedOperationException (Messages.getString ("error.factory.unsupported", type));

      return trainer;
   }
}
