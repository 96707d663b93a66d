/*
 * Contract for splitting a token into dictionary components. The caller resets, then decomposes a
 * character range. Each complete split is passed to store_sequence as a linked Component chain and
 * is counted by numDecomp. A ComponentFilter scores a chain as a bit set, where 0 rejects it.
 */
package com.ibm.dltj;

import java.text.CharacterIterator;

public interface Decomposer {
  public static final String COPYRIGHT = "\n\n(C) Copyright Example Software Co. 2003, 2009.\n\n";
  
  public static interface ComponentFilter {
    public static final int NOT_ACCEPTABLE         = 0x00000000;
    public static final int DEFAULT_ACCEPTANCE     = 0x00000001;

    public int doFilter(Component ne);
  }

  /**
   * One link of a decomposition: its start and end indexes, the matched element, and validity, a
   * list of Boolean flags, one per part-of-speech reading, which filters read and may clear.
   */
  public static final class Component {
    public int     start;
    public int     end;
    public Object  element;
    public Component next;
    public Object  validity;
  }
  
  public void reset();

  public void decompose(int wholeTk_start_index, int wholeTk_end_index,
                        CharacterIterator pItr, Object lexChk);
  public void close();

  public void store_sequence(int sub_start_index, int sub_end_index, 
                        Decomposer.Component p_current, int num_decomp);

  public int numDecomp();

  public CharacterIterator getSourceText();
}
