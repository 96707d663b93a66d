package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.IntArray;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;

/**
 * Interface for a map between characters and short values.  Although
 * {@link com.ibm.dltj.fst.Node} indices are ints rather than shorts, they always fit in
 * a char (there will never be more than 65536 characters in a character map).
 * This is particularly useful when building new subclasses for new rules of
 * equivalence between Indices and characters (like we do for
 * case-insensitivity in CharacterMapLowercase).
 *
 * Indices used in searching for a path in a net can be kept small
 * if only characters which occur in the dictionary are assigned them.
 */
public interface CharacterMap
  extends NetGenericInitializer
{

  static final String COPYRIGHT =
    "\n\n" +
    "(C) Copyright Example Vendor 2003, 2009.\n\n";

  /** Attach this character map to another Net. */
  void attachToNet(NetGeneric net);


  /**
   * Return the index given to a character, or
   * the unmapped index if no index has been given.
   */
  char translate(char c);

  /**
   * Return the index given to a character, or
   * if no index has been given give it one and return that one.
   */
  char translateAdding(char c) throws DLTException;

  /**
   * Return the number of characters used.
   */
  int getUsedCount();

  /**
   * Return the used character at location i.
   */
  char getUsedChar(int i);

  /**
   * Return one more than the maximum index handed out.
   */
  int getMaxIndex();

  /**
   * Given an index, return the original character.
   */
  char invert(int index);


  /**
   * When two instances of {@link com.ibm.dltj.fst.CharacterMap} are merged
   * into a single {@link com.ibm.dltj.fst.CharacterMap} and there is a 
   * potential "duplication" between the indices they assigned,
   * this return value describes the new mapping between the source and
   * destination character maps.
   */
  static class MapMergeData {
    /**
     * Map from destination index to source index.
     */
    public IntArray destToSource;

    /**
     * For each source index, the destination indices it maps to.
     */
    public IntArray[] sourceToDest;

    /**
     * For each destination index, the new indices handed out because it
     * stood for more than one source index.
     */
    public IntArray[] destDuplications;
  };

  /**
   * Combine this character map with another.
   * A potential conflict occurs if both maps assigned the same index to
   * different characters.  When that occurs we hand out a new index.
   */
  MapMergeData combineMaps(CharacterMap m);


  // ------------------------------------------------
  // MAKE AN ITERATOR TO MAP CHARACTERS TO INDICES
  // ------------------------------------------------

  /**
   * Get iterator for looking up the String.
   */
  NetGeneric.IndexIterator makeIterator(String word);

  /**
   * Get iterator for looking up the String.
   * @param unmapped_code The value the iterator returns after the last character.
   */
  NetGeneric.IndexIterator makeIterator(String word, int unmapped_code);

  /**
   * Like the method returning an iterator for a String, but handles
   * the next subwordLen characters of a CharacterIterator instead.
   */
  NetGeneric.IndexIterator makeIterator(CharacterIterator word, int subwordLen);

  /**
   * Like the method returning an iterator for a String, but handles
   * the next subwordLen characters of a CharacterIterator instead.
   * @param unmapped_code The value the iterator returns after the last character.
   */
  NetGeneric.IndexIterator makeIterator(CharacterIterator word, int subwordLen, int unmapped_code);

  // ------------------------------------------------
  // ADD CHARACTERS TO THE MAPPING AFTER THE FACT
  // ------------------------------------------------

  /**
   * Add the next subwordsLen characters of a CharacterIterator
   * to this mapping, giving them indices.
   */
  void addCharacters(CharacterIterator word, int subwordLen) throws DLTException;

  /**
   * Add the characters in a word to this mapping, giving them indices.
   */
  void addCharacters(String word) throws DLTException;

  /**
   * Returns an #IndexIterator create from a CharacterIterator
   * after adding the next subwordsLen characters to this mapping.
   */
  NetGeneric.IndexIterator makeAddingIterator(CharacterIterator word, int subwordLen) throws DLTException;

  /**
   * Returns an #IndexIterator create from a CharacterIterator
   * after adding the next subwordsLen characters to this mapping.
   * @param unmapped_code The value the iterator returns after the last character.
   */
  NetGeneric.IndexIterator makeAddingIterator(CharacterIterator word, int subwordLen, int unmapped_code) throws DLTException;

  /**
   * Returns an #IndexIterator create from String
   * after adding the characters to this mapping.
   */
  NetGeneric.IndexIterator makeAddingIterator(String word) throws DLTException;

  /**
   * Returns an #IndexIterator create from a String
   * after adding the characters to this mapping.
   * @param unmapped_code The value the iterator returns after the last character.
   */
  NetGeneric.IndexIterator makeAddingIterator(String word, int unmapped_code) throws DLTException;

  /**
   * Load CharacterMap from persistent storage.
   */
  void load(DataInput input, NetGeneric net) throws IOException;

  /**
   * Save CharacterMap to persistent storage.
   */
  long save(DataOutput output, NetGeneric net) throws IOException;


  /**
   * Return true if more then one {@link com.ibm.dltj.fst.NetGeneric}
   * was attached to this CharacterMap.
   */
  boolean attachedToMultipleNets();


  /**
   * Initialize the character mapping with a frequency array.
   * The most frequently occurring characters will get
   * the lowest index numbers.
   */
  void createFromFrequencyMap(int[] char_freq);

};
