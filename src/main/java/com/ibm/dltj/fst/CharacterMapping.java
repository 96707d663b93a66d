package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.CharacterFilterSpecification;

/**
 * Customization, for example normalization, for use of a
 * dictionary.
 */

public interface  CharacterMapping {
  /**
   * CharacterMap declares the same field; CharacterMapImpl implements both and declares its own,
   * so the unqualified name stays unambiguous there.
   */
  static final String COPYRIGHT =
    "\n\n" +
    "(C) Copyright Example Vendor 2003, 2009.\n\n";

  /**
   * Return the character mapped_to a character, or
   * the original character if not mapped.
   * <p>
   * Characters like A and a can have the same index to indicate that
   * they represent the same letter, e.g., in case-insensitive dictionaries.
   */
  char getCharMapping(char mapped_from);

  /**
   * Set the character in a dictionary to be used as the equivalent of an
   * original character.
   *
   *  @return  false if the character already has a different mapping
   */
  boolean setCharMapping(char mapped_from, char mapped_to)
    throws DLTException;

  /**
   * Apply a filter specification onto a mapping.
   */
  boolean applySpecification(CharacterFilterSpecification chs) throws DLTException;


  /**
   * Remove all char &lt;-&gt; char mappings.
   */
  void clearCharMappings();
}
