package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simply char &lt;-&gt; char mapping.
 * Creates this mapping by using the next available code.  Codes below
 * INDEX_FIRST are not handed out to characters.
 */
public class CharacterMapImpl
  implements CharacterMap, CharacterMapping
{

  public static final String COPYRIGHT =
    "\n\n" +
    "(C) Copyright Example Vendor 2003, 2009.\n\n";

  /**
   * One map entry per possible char value: 1 << 16 = 65536.
   */
  static final int CHAR_SIZE = 1<<Character.SIZE;

  /**
   * Indicates an character not yet mapped.
   * @see #addCharacters
   * 
   */
  static final char INDEX_UNMAPPED = 1;
  /**
   * translateAdding treats an entry equal to INDEX_UNMAPPED as unassigned, so handed-out indices
   * are distinguishable only when INDEX_FIRST is above it.
   */
  final char INDEX_GLOSS;
  final char INDEX_FIRST; // first index used for a regular char

  /**
   * Allocation size for characters_used.
   */
  static final int ALLOCATION_CHUNK = 32;



  /**
   * The Net objects that are using this character map.
   */
  List<NetGeneric> nets;

  /**
   * Mapping between a character and its index.
   */
  char character_map[] = null;

  /**
   * List of characters in the mapping.
   *
   * The character with index i is stored at position i - INDEX_FIRST.
   */
  private char characters_used[] = null;

  /**
   * The number of characters mapped.
   */
  int char_count = 0;


  /**
   * Whether more than one character maps to the same index.
   */
  boolean multi_mapped;



  /**
   * Construct a mapping.
   * @param first_index  Indices below this are not assigned as character indices.
   * @param gloss_index The index iterators return after the last character by default. */
  public CharacterMapImpl(int first_index, int gloss_index) {
    super();

    this.INDEX_GLOSS = (char) gloss_index;
    this.INDEX_FIRST = (char) first_index;
    // The casts truncate values outside 0..65535; these asserts catch that only when assertions
    // are enabled.
    assert this.INDEX_GLOSS == gloss_index;
    assert this.INDEX_FIRST == first_index;
    nets = new ArrayList<NetGeneric>();
  }

  /** Attach this character map to another Net. */
  public void attachToNet(NetGeneric net) {
    nets.add(net);
    // A net attached after indices were handed out must accept all of them, so its max index is
    // raised, never lowered.
    if (getMaxIndex() > net.getMaxIndex()) {
      try {
        net.setMaxIndex(getMaxIndex());
      } catch (DLTException e) {
        // The checked DLTException is rethrown unchecked because this method declares no checked
        // exception.
        throw new UnsupportedOperationException();
      }
    }
  }


  /**
   * @return The index given to a char, else INDEX_UNMAPPED.
   */
  public char translate(char key) {
    // Requires the map to be allocated by startModify, reset, load, createFromFrequencyMap or
    // assign; otherwise this throws NullPointerException.
    return this.character_map[key];
  }

  /**
   * Set the maxIndex of all nets attached to this mapping.
   */
  private void setMaxIndex(int maxIndex) {
    try {
      // If one net rejects the value, nets after it in the list keep their old max index.
      for (int ii = 0; ii < this.nets.size(); ii++) {
        nets.get(ii).setMaxIndex(maxIndex);
      }
    } catch (DLTException e) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * The method that hands out indices.
   */
  public char translateAdding(char key) throws DLTException {
    // Does not allocate the map; callers run startModify first.
    int answer = this.character_map[key];
    if (answer == INDEX_UNMAPPED) {
      // assign an index
      answer = char_count;
      // Room for position char_count is ensured before the key is written there.
      this.characters_used =
        Utils.assureCharArrayRoom(this.characters_used, char_count,
                                  5, 4, ALLOCATION_CHUNK);
      this.characters_used[answer] = key;
      answer += INDEX_FIRST;
      // Fails when the index no longer fits in a char, e.g. INDEX_FIRST 2 with 65534 characters
      // already mapped gives 65536. The count and the map are updated only after this check, so a
      // failed call leaves the mapping unchanged.
      if (answer != (char) answer) {
	throw new DLTException(Messages.format("error.dict.characters", this.char_count));
      }
      this.char_count += 1;
      this.character_map[key] = (char) answer;
      // Keeps every attached net able to accept the new index.
      this.setMaxIndex(answer + 1);
    }
    return (char) answer;
  }


  /**
   * @return The number of characters used by the map.
   */
  public int getUsedCount() {
    return char_count;
  }


  /**
   * Get a character by its position in the list of used characters.
   * @param i   An index minus INDEX_FIRST.
   * @return  The translated character
   */
  public char getUsedChar(int i) {
    // Valid for i from 0 to getUsedCount() - 1; i is the index minus INDEX_FIRST.
    return characters_used[i];
  }


  /**
   * @return One more than the largest index used by the map.
   */
  public int getMaxIndex() {
    // For example INDEX_FIRST 2 and three mapped characters give 5.
    return char_count + INDEX_FIRST;
  }


  /**
   * Given an index, return the original character.
   */
  public char invert(int index) {
    // index must lie in INDEX_FIRST..getMaxIndex()-1; INDEX_UNMAPPED gives a negative position and
    // throws.
    return characters_used[ index - INDEX_FIRST];
  }


  /**
   * Returns the live array, so writes to it change this mapping directly.
   */
  char[] getCharMap() {
    return this.character_map;
  }


  // ------------------------------------------------
  // MAKE A CHARACTER INDEX ITERATOR
  // ------------------------------------------------


  /**
   * Get iterator for looking up the String.
   * After the last character it will return INDEX_GLOSS.
   */
  public NetGeneric.IndexIterator makeIterator(String word) {
    // Characters are translated lazily, so one not yet mapped comes out as INDEX_UNMAPPED.
    return new StringIndexIterator(word, INDEX_GLOSS);
  }

  /**
   * Get iterator for looking up the String.
   * After the last character it will return unmapped_code.
   */
  public NetGeneric.IndexIterator makeIterator(String word, int unmapped_code) {
    return new StringIndexIterator(word, unmapped_code);
  }


  /**
   * Like the method returning an iterator for a String, but handles
   * the next wordLen characters of a CharacterIterator instead.
   */
  public NetGeneric.IndexIterator makeIterator(CharacterIterator word, int wordLen) {
    return new CharIndexIterator(word, wordLen, INDEX_GLOSS);
  }


  /**
   * Like the method returning an iterator for a String, but handles
   * the next wordLen characters of a CharacterIterator instead.
   */
  public NetGeneric.IndexIterator makeIterator(CharacterIterator word, int wordLen,
                                    int unmapped_code)
  {
    return new CharIndexIterator(word, wordLen, unmapped_code);
  }


  // ------------------------------------------------
  // ADD CHARACTERS TO THE MAPPING AFTER THE FACT
  // ------------------------------------------------

  /**
   * Add the next subwordsLen characters of a CharacterIterator
   * to this mapping, giving them indices.
   */
  public void addCharacters(CharacterIterator word, int wordLen)
    throws DLTException
  {
    // Allocates the map on first use; translateAdding relies on it existing.
    this.startModify();

    int saved_index = word.getIndex();
    char c = word.current();
    int chars_left = wordLen;
    // Stops at the end of the text or after wordLen characters; a wordLen of 0 or less adds
    // nothing.
    while (c != CharacterIterator.DONE && chars_left > 0) {
      translateAdding(c);
      chars_left--;
      c = word.next();
    }
    // Restoring the position lets the caller, and the iterator built next in makeAddingIterator,
    // start from the same character.
    word.setIndex(saved_index);
  }


  /**
   * Add the characters in a word to this mapping, giving them indices.
   */
  public void addCharacters(String word)
    throws DLTException
  {
    this.startModify();

    for (int ii = 0; ii < word.length(); ii++) {
      translateAdding(word.charAt(ii));
    }
  }


  /**
   * Returns an #IndexIterator create from a CharacterIterator
   * after adding the next subwordsLen characters to this mapping.
   */
  public NetGeneric.IndexIterator makeAddingIterator(CharacterIterator word, int wordLen)
    throws DLTException
  {
    addCharacters(word, wordLen);
    // The iterator records its start from the restored position, so it covers exactly the
    // characters just added.
    return new CharIndexIterator(word, wordLen, INDEX_GLOSS);
  }

  /**
   * Returns an #IndexIterator create from a CharacterIterator
   * after adding the next subwordsLen characters to this mapping.
   * @param unmapped_code The value the iterator returns after the last character.
   */
  public NetGeneric.IndexIterator makeAddingIterator(CharacterIterator word, int wordLen, int unmapped_code)
    throws DLTException
  {
    addCharacters(word, wordLen);
    return new CharIndexIterator(word, wordLen, unmapped_code);
  }


  /**
   * Returns an #IndexIterator create from String
   * after adding the characters to this mapping.
   */
  public NetGeneric.IndexIterator makeAddingIterator(String word)
    throws DLTException
  {
    addCharacters(word);
    return new StringIndexIterator(word, INDEX_GLOSS);
  }

  /**
   * Returns an #IndexIterator create from a String
   * after adding the characters to this mapping.
   * @param unmapped_code The value the iterator returns after the last character.
   */
  public NetGeneric.IndexIterator makeAddingIterator(String word, int unmapped_code)
    throws DLTException
  {
    addCharacters(word);
    return new StringIndexIterator(word, unmapped_code);
  }

  /**
   * Allocate the character map if it doesn't exist yet.
   */
  public void startModify() {
    // An existing map is kept; only reset() discards it.
    if (this.character_map == null) {
      this.reset();
    }
  }

  /**
   * Does nothing.
   */
  public void endModify() {
  }

  /**
   * Empty the character map.
   */
  public void reset() {
    // Every char value starts as INDEX_UNMAPPED. Attached nets keep their max index and
    // multi_mapped is left as it was.
    this.character_map = new char[CHAR_SIZE];
    Arrays.fill(character_map, INDEX_UNMAPPED);
    this.characters_used = new char[ALLOCATION_CHUNK];
    this.char_count = 0;
  }


  /**
   * Load CharacterMapping from persistent storage.
   */
  public void load(DataInput il, NetGeneric net) throws java.io.IOException
  {
      // Only the first attached net owns the stored map; save() mirrors this, so a shared map is
      // read and written once. At least one net must be attached.
      if (net != nets.get(0)) {
      return;
    }

    this.character_map = new char[CHAR_SIZE];
    // The first char is a format flag: 0 means the compact format follows, any other value is
    // already the entry for char 0 of the full format.
    char count = il.readChar();
    character_map[0] = count;         // readChar() can only return an unsigned 16-bit value
    if (count != 0) {
      // full format: the index of every char value
      int max_used = count;
      this.multi_mapped = true;
      for (int i=1; i < CHAR_SIZE; i++){
        character_map[i] = il.readChar();
        max_used = Math.max(max_used, character_map[i]);
      }
      // For example INDEX_FIRST 2 and largest index 9 give 8 used indices.
      this.char_count = max_used + 1 - INDEX_FIRST;
      this.characters_used = new char[max_used];
      // 0xffff is the largest char, so the min below keeps the lowest character mapped to each
      // index; indices no character uses keep 0xffff.
      Arrays.fill(characters_used, (char) 0xffff);
      for (int i=0; i < CHAR_SIZE; i++) {
        // record the lowest character mapped to each index
        if (character_map[i] >= INDEX_FIRST) {
          characters_used[character_map[(char) i] - INDEX_FIRST] =
            (char) Math.min(characters_used[character_map[(char) i] - INDEX_FIRST], (char) i);
        }
      }
    } else {
      // compact format: the used characters in index order
      this.multi_mapped = false;
      // In the compact format position i holds the character with index i + INDEX_FIRST.
      this.char_count = il.readChar();
      Arrays.fill(this.character_map, INDEX_UNMAPPED);
      this.characters_used = new char[char_count];
      for (int i = 0; i < char_count; i++) {
        char c = (char) il.readChar();
        characters_used[i] = c;
        character_map[c] = (char) (i + INDEX_FIRST);
      }
    }
  }


  /**
   * Save CharacterMapping to persistent storage.
   */
  public long save(DataOutput ol, NetGeneric net) throws java.io.IOException
  {
      if (net != nets.get(0)) {
      return 0;
    }
    // The full format writes translate() results, so a subclass that keeps extra bits in the map
    // saves them stripped.
    if (this.multi_mapped) {
      // full format: the index of every char value
      for (int i=0; i < CHAR_SIZE; i++) {
        ol.writeChar(this.translate((char) i));
      }
      // 65536 chars of 2 bytes each: 131072 bytes.
      return CHAR_SIZE * Character.SIZE / Byte.SIZE;
    } else {
      // This zero is the flag load() reads first; a full-format dump starts with the entry for
      // char 0 instead.
      ol.writeChar(0);        // notify load() that we're using compressed format
      ol.writeChar(char_count);
      for (int i=0; i < char_count; i++) {
        ol.writeChar(characters_used[i]);
      }
      // Two bytes per character plus the flag and the count: 10 characters give 24 bytes.
      return char_count * (Character.SIZE / Byte.SIZE) + 4;
    }
  }


  // ------------------------------------------------
  // REORDER THE INDICES BY FREQUENCY
  // ------------------------------------------------

  /**
   * Initialize the character mapping with a frequency array.
   * The most frequently occurring characters will get
   * the lowest index numbers.
   */
  public void createFromFrequencyMap(int[] char_freq) {
    // Only valid before any map exists; char_freq needs an entry for every char value.
    assert this.character_map == null;

    class cchar
      implements Comparable<cchar>
    {
      char c;

      cchar(int char_value) {
        c = (char) char_value;
      }

      public int compareTo(cchar o)
      {
        // The negated difference sorts by descending frequency; Arrays.sort on objects is stable,
        // so equal frequencies keep ascending char order.
        return -char_freq[c] + char_freq[o.c];
      }
    };

    cchar[] all_chars = new cchar[CHAR_SIZE];
    for (int i=0; i< all_chars.length; i++) {
      all_chars[i] = new cchar(i);
    }

    Arrays.sort(all_chars);

    this.character_map = new char[CHAR_SIZE];
    Arrays.fill(character_map, INDEX_UNMAPPED);
    int index = 0;
    // Characters are mapped until the first zero frequency; all later ones stay INDEX_UNMAPPED.
    // With INDEX_FIRST 2 and frequencies a:5, b:9, b gets index 2 and a gets 3.
    while (char_freq[all_chars[index].c] != 0) {
      character_map[all_chars[index].c] = (char) (index + INDEX_FIRST);
      index += 1;
    }

    this.char_count = index;
    characters_used = new char[index];
    for (int i=0; i < index; i++) {
      characters_used[i] = all_chars[i].c;
    }
  }


  /**
   * Assign an existing character map to this CharacterMap.
   * @param size The number of indices in use.
   * @param map The character map, one index per char value.
   */
  void assign(int size, char[] map) {
    assert map.length == CHAR_SIZE;

    // The array is adopted, not copied; combineMaps passes its own map here.
    this.character_map = map;
    this.characters_used = new char[size];
    this.char_count = size;
    boolean multi_map = false;
    for (int i=0; i < character_map.length; i++) {
      int index = character_map[i] - INDEX_FIRST;
      if (index >= 0) {
        if (this.character_map[characters_used[index]] != character_map[i] || characters_used[index] == i) {
          characters_used[index] = (char) i;
        } else {
          multi_map = true;
        }
      }
    }
    this.multi_mapped = multi_map;
  }


  // ------------------------------------------------
  // CHANGE THE CHARACTER MAPPING TO DO A TRANSLATION
  // ------------------------------------------------


  /**
   * Remove all char &lt;-&gt; char mappings.
   */
  public void clearCharMappings() {
    if (character_map == null) {
      return;
    }
    // A character whose mapping leads to a different character loses its index; characters mapped
    // to themselves keep theirs.
    for (int i=0; i < CHAR_SIZE; i++) {
      if (this.getCharMapping((char) i) != i) {
        character_map[i] = INDEX_UNMAPPED;
      }
    }
  }


  /**
   * Return the character mapped_to a character, or the character itself if there is no mapping.
   */
  public char getCharMapping(char mapped_from)
  {
    // no map allocated yet
    if (character_map == null) {
      return mapped_from;
    }

    // Both asserts restate that the map holds only INDEX_UNMAPPED or handed-out indices.
    char index = translate(mapped_from);
    assert index == INDEX_UNMAPPED  ||  index >= INDEX_FIRST;
    assert index < char_count + INDEX_FIRST;
    if (index == INDEX_UNMAPPED) {
      return mapped_from;
    } else {
      return invert(index);
    }
  }


  /**
   * Change the character used to refer to a character.
   * @param mapped_from This character will be looked for in the dictionary as this other character (which has probably
   * been added to the character map as a result of this call, if not previously present)
   * @return false if mapped_from already has a different index.
   */
  public boolean setCharMapping(char mapped_from, char mapped_to)
    throws DLTException
  {
    if (character_map != null) {
      char index = translate(mapped_from);
      // A character that already has an index is left alone; the result tells whether it already
      // shares mapped_to's index.
      if (index >= INDEX_FIRST) {
        return translate(mapped_to) == index;
      }
    }
    // mapped_from takes mapped_to's index while invert() still returns mapped_to, so
    // getCharMapping(mapped_from) yields mapped_to.
    this.startModify();
    this.character_map[mapped_from] = translateAdding(mapped_to);

    return true;
  }


  /**
   * Change character mappings to map equivalent characters to the same
   * value.
   */
  public boolean applySpecification(CharacterFilterSpecification char_filter)
    throws DLTException
  {
    boolean modified = true;
    String equivalent_chars;
    // Groups are read with increasing i until the specification returns null.
    for (int i=0; (equivalent_chars = char_filter.getEquivalentCharacters(i++)) != null; ) {
      // The other characters of a group are mapped to its first one; an empty group throws
      // StringIndexOutOfBoundsException.
      char primary_char = equivalent_chars.charAt(0);

      for (int j=1; j < equivalent_chars.length(); j++) {
        modified |= setCharMapping(equivalent_chars.charAt(j), primary_char);
      }
    }

    return modified;
  }


  /**
   * Return true if more then one {@link com.ibm.dltj.fst.NetGeneric}
   * was attached to this CharacterMapping.
   */
  public boolean attachedToMultipleNets()
  {
    return nets.size() > 1;
  }


  /**
   * Combine this character map with another.
   * A potential conflict occurs if both maps assigned the same index to
   * different characters.  When that occurs we hand out a new index.
   */
  public CharacterMap.MapMergeData combineMaps(CharacterMap unc_map)
  {
    startModify();

    // Only another CharacterMapImpl can be combined; any other CharacterMap throws
    // ClassCastException.
    CharacterMapImpl m = (CharacterMapImpl) unc_map;

    // Callers must handle a null result when neither map is multi-mapped.
    if ( ! multi_mapped  &&  ! m.multi_mapped) {
      // nothing to combine
      return null;
    }

    CharacterMap.MapMergeData data = new CharacterMap.MapMergeData();


    // Indices for split characters are handed out after the current highest index.
    int new_index = char_count + INDEX_FIRST;

    // one list of destination indices per source index
    data.sourceToDest =  new IntArray[m.char_count + INDEX_FIRST];
    // Per source index, the new destination index already handed out for it; 0 means none yet.
    char[] m_char_map = new char[data.sourceToDest.length];
    for (int ii=INDEX_FIRST; ii<data.sourceToDest.length; ii++) {
      data.sourceToDest[ii] = new IntArray();
    }
    // Destination index to source index; -1 marks an index not yet claimed, and indices below
    // INDEX_FIRST map to themselves.
    data.destToSource = new IntArray(new_index);
    data.destToSource.addMultiple(new_index, -1);
    for (int i=0; i < INDEX_FIRST; i++) {
      data.destToSource.set(i, i);
    }

    for (int i=0; i < CHAR_SIZE; i++) {
      char source_index = m.translate((char) i);
      char dest_index = character_map[i];
      int currently_at = data.destToSource.get(dest_index);
      char handed_out = m_char_map[source_index];

      // The first character seen for a destination index fixes which source index it stands for; a
      // later character with another source index moves to a new destination index, shared by all
      // such characters with that source index.
      if (currently_at == -1) {
        data.destToSource.set(dest_index, source_index);
      } else if (currently_at != source_index) {
        // this destination index already stands for another source index
        if (handed_out == 0) {
          // hand out a new index for this source index
          if (data.destDuplications == null) {
            // Sized for the indices in use before the merge; dest_index here is always one of them
            // because each character's original entry is read before it changes.
            data.destDuplications = new IntArray[char_count + INDEX_FIRST];
          }
          if (data.destDuplications[dest_index] == null) {
            data.destDuplications[dest_index] = new IntArray();
          }
          data.destDuplications[dest_index].add(new_index);
          dest_index = (char) new_index;
          character_map[i] = dest_index;
          m_char_map[source_index] = dest_index;
          data.destToSource.add(source_index);
          new_index++;
        } else {
          // reuse the index handed out earlier for this source index
          dest_index = handed_out;
          character_map[i] = dest_index;
        }
      }

      if (source_index != INDEX_UNMAPPED) {
        // Every character adds its destination, so these lists repeat entries until
        // removeDuplicates below.
        data.sourceToDest[source_index].add(dest_index);
      }
    }

    // Nets attached to this map must accept the indices handed out above.
    if (getMaxIndex() < new_index) {
      this.setMaxIndex(new_index);
    }
    // Rebuilds characters_used and multi_mapped from the updated map.
    assign(new_index - INDEX_FIRST, character_map);

    char_count = new_index - INDEX_FIRST;

    for (int ii=INDEX_FIRST; ii<data.sourceToDest.length; ii++) {
      data.sourceToDest[ii].removeDuplicates();
    }

    return data;
  }


  /**
   * @return Always false.
   */
  private boolean hasMultipleMappings()
  {
    return false;
  }


  /**
   * IndexIterator created from a String to provide its character indices
   */
  class StringIndexIterator
    implements NetGeneric.IndexIterator
  {
    private final String s;
    private int index;
    private final int unmapped_index;

    /*
     * Construct an IndexIterator.
     */
    StringIndexIterator(String s, int unmapped_index) {
      // first() must be called before next(); next() alone starts from the second character.
      this.s = s;
      this.index = 0;
      this.unmapped_index = unmapped_index;
    }

    /**
     * @return The first index returned.
     */
    public int first() {
      index = 0;
      return index < s.length()
          ? translate(s.charAt(index))
          : unmapped_index;
    }

    /**
     * @return The next index.
     */
    public int next() {
      // Past the end this keeps returning unmapped_index; an empty string yields it from first().
      index++;
      return index < s.length()
        ? translate(s.charAt(index))
        : unmapped_index;
    }

  }

  /**
   * IndexIterator created from a CharacterIterator to provide its character indices
   */
  private class CharIndexIterator
    implements NetGeneric.IndexIterator
  {
    private final CharacterIterator ci;
    private int start_index;
    private int end_index;
    private final int unmapped_index;

    /*
     * Construct an IndexIterator.
     */
    CharIndexIterator(CharacterIterator ci, int subwordLen, int unmapped_index) {
      this.ci = ci;
      start_index = this.ci.getIndex();
      // end_index is inclusive and clamped to the text: start 3 with length 4 gives 6; with length
      // 20 and end index 10 it gives 9.
      if (subwordLen > this.ci.getEndIndex() - start_index) {
        end_index = this.ci.getEndIndex() - 1;
      } else {
        // A subwordLen of 0 puts end_index below start_index, so first() returns unmapped_index.
        end_index = start_index + subwordLen - 1;
      }
      this.unmapped_index = unmapped_index;
    }

    /**
     * @return The first index returned.
     */
    public int first() {
      if (start_index > end_index) {
        // nothing to iterate
        return unmapped_index;
      } else {
        ci.setIndex(start_index);
        return translate(ci.current());
      }
    }

    /**
     * @return The next index.
     */
    public int next() {
      // Uses the CharacterIterator's own position, so moving it elsewhere changes what next()
      // returns.
      if (ci.getIndex() < end_index) {
        return translate(ci.next());
      } else {
        return unmapped_index;
      }
    }

  }

}
