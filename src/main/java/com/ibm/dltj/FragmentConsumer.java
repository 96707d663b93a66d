package com.ibm.dltj;

/**
 * This interface must be implemented by any tool which wishes to recieve
 * dictionary matched text decompositions from a <code>FragmentDecomposer</code>.
 * The fragmentation can be used by the consumer for subsequent re-assembly
 * into words or as a direct input into an index.
 * <p>
 * Fragments have a positional component and a tagging component.
 *
 * @see FragmentDecomposer
 **/
public interface FragmentConsumer
{
   /**
    * FragmentDecomposer calls only the glossCollection form. It calls it once for each gloss whose
    * boundary flags share a bit with the fragment's position flag, passing the whole collection
    * each time. The same span and collection can therefore reach a consumer several times.
    */
   public static final String COPYRIGHT =
    "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

   /**
   * Creates a fragment tagged with the glosses of the dictionary match.
   * @param start Index value of the first character position of the fragment.
   * @param end Index value of the first character <b>after</b> the end of the fragment.
   * @param glossCollection A collection of gloss objects associated with the fragment.
   * @param boundaryMask Flags telling whether the fragment's start
   * and end offsets match a word break in the text.
   **/
   void createFragment(int start,
                       int end, 
                       GlossCollection glossCollection, 
                       int boundaryMask);

   /**
    * Creates a fragment tagged with a part of speech.
    * @param start Index value of the first character position of the fragment.
    * @param end Index value of the first character <b>after</b> the end of the fragment.
    * @param partOfSpeech dictionary gloss part of speech code.
    * @param boundaryMask Flags telling whether the fragment's start
    * and end offsets match a word break in the text.
    **/
   void createFragment(int start, 
                       int end, 
                       int partOfSpeech, 
                       int boundaryMask);
}
