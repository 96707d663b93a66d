package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.CaseGloss;

import java.io.DataInput;
import java.io.IOException;

/**
 * CharacterMap mapping with case-insensitivity.
 *
 * Upper- and lowercase forms of a character share an index; the upper bits
 * of each map entry hold the case offset of the character.
 */
public class CharacterMapLowercase
    extends CharacterMapImpl
    implements CharacterMap
{

  // In the character mapping, the high bits of each character hold case information.
  static final int CASE_SHIFT = 14;
  /**
   * Entries keep the index in the low 14 bits (mask 0x3fff) and the case offset above them, so
   * indices above 16383 cannot be stored.
   */
  static final char CODE_MASK =    (1<<CASE_SHIFT) - 1;

  static String copyright() {
    return "\n\n" +
      "(C) Copyright Example Vendor 2003, 2009.\n\n";
  }


  /**
   * @param first_index  Indices below this are not assigned as character indices.
   * @param gloss_index The index iterators return after the last character by default. */
  public CharacterMapLowercase(int first_index, int gloss_index) {
    super(first_index, gloss_index);
  }


  /**
   * Store the case offsets in the upper bits of the map entries of a
   * lowercase character and of its uppercase form.
   * @param key The lowercase character
   */
  private void addCases(char key) {
    // So, right now the low-order bits are the character offset, and the upper bits
    // store case information.
    //
    assert Character.toLowerCase(key) == key;
    // The lowercase entry must not carry case bits yet; they are or-ed in here.
    char answer = character_map[key];
    assert (answer & CODE_MASK) == answer;

    character_map[key] = (char) ((CaseGloss.CaseExtractor.getOffset(key)
                                  <<  CASE_SHIFT) | answer);

    // Give uppercase same index.
    char upper_key = Character.toUpperCase(key);
    // Only an uppercase form that lowercases back to key shares its index.
    if (Character.toLowerCase(upper_key) == key) {
      // set the case bits of the uppercase form
      character_map[upper_key] = (char) ((CaseGloss.CaseExtractor.getOffset(upper_key)
                                    << CASE_SHIFT) | answer);
    }
  }

  /**
   * Add case information to every character in a loaded character map.
   * The case information is equal to CaseGloss.CaseExtractor.getOffset() <<  CASE_SHIFT.
   */
  private void addMapCases() {
    assert  ! this .multi_mapped;

    // Assumes the compact form; each used character gets its case bits after loading or frequency
    // ordering.
    for (int i=0; i<getUsedCount(); i++) {
      addCases(getUsedChar(i));
    }
  }


  /**
   * Load CharacterMapping from persistent storage.
   */
  public void load(DataInput il, NetGeneric net) throws java.io.IOException
  {
      if (net != nets.get(0)) {
      return;
    }
    // The stored data holds no case bits, so they are added back after loading.
    super.load(il, net);
    addMapCases();
  }


  /**
   * @return The index given to a char, without the case bits.
   */
  public char translate(char key) {
    // Stripping the case bits lets upper- and lowercase forms yield the same index: an entry of
    // 16389 with case offset 1 gives 5.
    return (char) (character_map[key] & CODE_MASK);
  }


  /**
   * The method that hands out indices.
   */
  public char translateAdding(char key) throws DLTException {
    // So, right now the low-order bits are the character offset, and the upper bits
    // store case information.
    //
    char answer = character_map[key];
    // A mapped entry carrying case bits never equals INDEX_UNMAPPED, so only unassigned characters
    // get here.
    if (answer == INDEX_UNMAPPED) {
      // Use lower case as canonical map from character to index.
      // Make sure lower case is now in the CHARACTER mapping.
      // Give uppercase same index.
      char lower_char = Character.toLowerCase(key);
      if (character_map[lower_char] == INDEX_UNMAPPED) {
        // new character -- construct a new character map without any case
        // information, and add that information
        answer = super.translateAdding(lower_char);
        // The index has already been handed out when this throws, hence the count minus one in the
        // message.
        if ((answer & CODE_MASK) != answer) {
          throw new DLTException(Messages.format("error.dict.characters.lowercase", char_count-1));
        }
        assert (answer & CODE_MASK) == answer;
        addCases(lower_char);
      } else {
        // the lowercase form is already mapped -- give this character
        // an index of its own together with its case offset
        answer = super.translateAdding(key);
        if ((answer & CODE_MASK) != answer) {
          // we've hit the limit for mappable characters
          throw new DLTException(Messages.format("error.dict.characters.lowercase", char_count-1));
        }
        character_map[key] = (char) ((CaseGloss.CaseExtractor.getOffset(key) <<  CASE_SHIFT) |answer);
      }
    }
    // The returned index never carries case bits.
    return (char) (answer & CODE_MASK);
  }



  /**
   * Initialize the character mapping with a frequency array.
   * The most frequently occurring characters will get
   * the lowest index numbers.
   */
  @Override
  public void createFromFrequencyMap(int[] char_freq) {
    super.createFromFrequencyMap(char_freq);
    // The frequency ordering assigns indices without case bits, so they are added afterwards.
    addMapCases();
  }


  /**
   * @param c A character in the character map.
   * @return true If the character is mapped to itself or to its lowercase form.
   */
  private boolean isNonLowercaseMapped(char c) {
    char index = translate(c);
    // not mapped
    if (index < INDEX_FIRST) {
      return false;
    }
    char mappedFrom = invert(index);
    // Unmapped characters, including those at INDEX_UNMAPPED, are never reported.
    return c == mappedFrom  ||  Character.toLowerCase(c) == mappedFrom;
  }


  /**
   * Unmap every character mapped to itself or to its lowercase form.
   */
  public void clearCharMappings() {
    if (character_map == null) {
      return;
    }
    for (int i=0; i < CHAR_SIZE; i++) {
      // Unlike the parent, this unmaps characters that map to themselves or to their lowercase
      // form and keeps all other mappings.
      if (this.isNonLowercaseMapped((char) i)) {
        character_map[i] = INDEX_UNMAPPED;
      }
    }
  }


}
