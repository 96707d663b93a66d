package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;

/**
 * A finite state automaton network used to transparently implement staging in
 * {@link com.ibm.dltj.fst.NetGenericImpl NetGenericImpl}.
 *
 * @see com.ibm.dltj.fst.NetGenericImpl NetGenericImpl
 */
final class NetGenericStaged implements NetGenericFullAccess
{
  public static final String COPYRIGHT = "\n\n(C) Copyright Sample Software Ltd. 2003, 2009.\n\n";

  /** The default signature. */
  public static final int DEFAULT_SIGNATURE = 0x87B4E031;

  /** The maximum instantaneous size. */
  final int STAGING_THRESHOLD;

  /** The shift for each stage. */
  final int STAGE_SHIFT;

  /** The mask for each stage. */
  final int STAGE_MASK;

  /** A copy of first_link_index. */
  final int first_link_index;

  /** A copy of the maximum index. */
  int max_index;

  /** A copy of stage count. */
  int stage_count;

  /** The network we are staging. */
  final NetGenericImpl net;

  /** The referrer entry that indicates no referrers. */
  static final int REFERRER_NONE = -1;

  /** The base of the last node visited in a staged network. */
  int _lastStageBase = 0;

  /** The index of the last node visited in a staged network. */
  int _lastStageIndex = 0;

  /**
   * Constructor.
   *
   * @param first_link_index
   *          the lowest non-control character that cannot serve as the basis of
   *          a vector in the base
   * @param vectorSize
   *          the size of vectors at each level
   * @param stageShift
   *          the shift log2(radix) for each stage
   */
  NetGenericStaged(int first_link_index,
                   int vectorSize,
                   int stageShift,
                   NetGeneric.IntegerValueManipulator manip,
                   NetGenericInitializer initializer)
  {
    // All stage tables and leaf nodes live in this one network. Staging only changes how an index
    // at or above first_link_index is split into a chain of cells.
    this.net = new NetGenericImpl(first_link_index, manip, initializer);
    this.STAGING_THRESHOLD = vectorSize;
    this.STAGE_SHIFT = stageShift;
    // The mask keeps the low STAGE_SHIFT bits of one stage digit. A shift of 7 gives a mask of
    // 127.
    this.STAGE_MASK = (1 << STAGE_SHIFT) - 1;
    this.first_link_index = first_link_index;
    this.max_index = first_link_index;
    this.stage_count = 0;
  }

  /**
   * Create a staged network that uses 7 bits per stage to expand to the maximum
   * capacity with second level tables containing at most 256 vector elements.
   *
   * @param manip
   *          serves as a mechanism to manipulate integers into payload objects
   *          and back again
   */
  NetGenericStaged(int firstLinkIndex, NetGeneric.IntegerValueManipulator manip,
      NetGenericInitializer initializer)
  {
    // Stage nodes use cells from firstLinkIndex up to 256 (exclusive), with 7 bits per stage. For
    // example, with firstLinkIndex 4 the threshold is 252, and each lower stage digit is at most
    // 127.
    this(firstLinkIndex, 256 - firstLinkIndex, 7, manip, initializer);
  }

  // ===========================================================================
  // start NetGenericReadOnly methods
  // ===========================================================================

  /** {@inheritDoc} */
  public void reset()
  {
    this.stage_count = 0;
    net.reset();
  }

  /** {@inheritDoc} */
  public int first_base()
  {
    return this.net.first_base();
  }

  /** {@inheritDoc} */
  public final boolean transitionPresent(int base, int index)
  {
    // Control indices below first_link_index are never staged and stay directly on the node. With
    // no stages, every index is used as is.
    if (index < this.net.getFirstLinkIndex() || this.stage_count == 0)
    {
      return net.transitionPresent(base, index);
    }

    int vidx = base;

    // loop through first stage index.
    int shift = this.stage_count * this.STAGE_SHIFT;
    // The top digit is not masked, so it carries every bit above the lower stages. With
    // first_link_index 4, one stage and index 304, the remainder is 300 and this cell is 4 + (300
    // >> 7) = 6.
    int idx = ((index - first_link_index) >> shift) + first_link_index;

    if (!net.transitionPresent(vidx, idx)) return false;

    int node = net.transitionValue(vidx, idx);

    // Each pass moves down one stage table. The loop stops at shift 0, so the leaf digit is
    // handled after it.
    for (shift -= this.STAGE_SHIFT; shift > 0; shift -= this.STAGE_SHIFT)
    {
      idx = ((index - first_link_index) >> shift) & this.STAGE_MASK;
      idx += first_link_index;

      if (!net.transitionPresent(node, idx)) return false;
      node = net.transitionValue(node, idx);
    }

    // must be last level of non-staged
    idx = ((index - first_link_index) >> shift) & this.STAGE_MASK;
    idx += first_link_index;

    return net.transitionPresent(node, idx);
  }

  /**
   * Locate the last stage node and index for the given base and index. This
   * does the same walk as <tt>transitionPresent()</tt> without checking that
   * each transition exists.
   *
   * @param base
   *          as for <tt>transitionPresent()</tt>
   * @param index
   *          as for <tt>transitionPresent()</tt>
   */
  private void findLastStage(int base, int index)
  {
    // no need to check transitionPresent() first because that should have been
    // called first...

    if (index < this.net.getFirstLinkIndex() || this.stage_count == 0)
    {
      this._lastStageBase = base;
      this._lastStageIndex = index;

      return;
    }

    int vidx = base;

    // loop through first stage index.
    int shift = this.stage_count * this.STAGE_SHIFT;
    int idx = ((index - first_link_index) >> shift) + first_link_index;

    int node = net.transitionValue(vidx, idx);

    for (shift -= this.STAGE_SHIFT; shift > 0; shift -= this.STAGE_SHIFT)
    {
      idx = ((index - first_link_index) >> shift) & this.STAGE_MASK;
      idx += first_link_index;

      node = net.transitionValue(node, idx);
    }

    // must be last level of non-staged
    idx = ((index - first_link_index) >> shift) & this.STAGE_MASK;
    idx += first_link_index;

    this._lastStageBase = node;
    this._lastStageIndex = idx;
  }

  /** {@inheritDoc} */
  public final int transitionValue(int base, int index)
  {
    if (index < this.net.getFirstLinkIndex() || this.stage_count == 0)
    {
      return net.transitionValue(base, index);
    }

    int vidx = base;

    // loop through first stage index.
    int shift = this.stage_count * this.STAGE_SHIFT;
    int idx = ((index - first_link_index) >> shift) + first_link_index;

    int node = net.transitionValue(vidx, idx);

    for (shift -= this.STAGE_SHIFT; shift > 0; shift -= this.STAGE_SHIFT)
    {
      idx = ((index - first_link_index) >> shift) & this.STAGE_MASK;
      idx += first_link_index;

      node = net.transitionValue(node, idx);
    }

    // must be last level of non-staged
    idx = ((index - first_link_index) >> shift) & this.STAGE_MASK;
    idx += first_link_index;

    return net.transitionValue(node, idx);
  }

  /**
   * Get the payload associated with this base index, index pair.
   *
   * This method will return null if the node/transition does not exist.
   *
   * @param base
   *          is the base index, but it need not be valid
   * @param index
   *          is the index to check
   * @return the payload associated with this base/transition pair, or null
   */
  public final Object getPayload(final int base, final int index)
      throws DLTException
  {
    // The lookup uses the caller's unsplit index. The manipulator is also given that original
    // index, not the leaf digit.
    if (!transitionPresent(base, index)) return null;
    return this.net.ivmanip.getObject(index, transitionValue(base, index));
  }

  /** {@inheritDoc} */
  public int getEntry(NetGeneric.IndexIterator it)
  {
    // While staged, each index from the caller's iterator is expanded into one cell per stage
    // level.
    return (this.stage_count == 0) ? this.net.getEntry(it)
        : this.net.getEntry(new StagingIterator(it));
  }

  /**
   * Gather links from a node. This is an aggregate of all the
   * <tt>accumLinkCount</tt> elements in each "link". <tt>offset</tt> is used
   * by recursive calls and maintains the index in a stack of values.
   *
   * @param accumLinkCount
   *          the number of stage levels remaining below this node
   * @param node
   *          the base index of the node to query
   * @param output
   *          the array to populate with the links, or null to only count them
   * @param outputIndex
   *          the index within the array to store results
   * @param offset
   *          the accumulated index value from the parent stack
   * @return the number of links found
   */
  private final int gatherSubNodeTransitions(int accumLinkCount, int node,
      int[] output, int outputIndex, int offset)
  {
    int max_index = this.net.getMaxIndex();

    if (accumLinkCount == 0)
    {
      int count = 0;

      if (output != null)
        for (int i = first_link_index; i < max_index; i++)
        {
          if (this.net.transitionPresent(node, i))
          {
            output[outputIndex + (count++)] = i + offset;
          }
        }
      else
        for (int i = first_link_index; i < max_index; i++)
        {
          if (this.net.transitionPresent(node, i))
          {
            count++;
          }
        }

      return count;
    }

    // This is the span of original index values covered by one cell at this level. With 7-bit
    // stages and one level below, the span is 128.
    int shift = (1 << (accumLinkCount * STAGE_SHIFT));
    accumLinkCount--;
    int count = 0;

    for (int i = first_link_index; i < max_index; i++)
    {
      if (this.net.transitionPresent(node, i))
      {
        int b = this.net.transitionValue(node, i);
        count +=
            gatherSubNodeTransitions(accumLinkCount, b, output, outputIndex
                + count, offset);
      }
      // The offset advances even for empty slots, so that later slots keep their position in the
      // reassembled index.
      offset += shift;
    }

    return count;
  }

  /** {@inheritDoc} */
  public final int gatherNodeLinks(int base, int[] output, int output_start)
  {
    return gatherSubNodeTransitions(stage_count, base, output, output_start, 0);
  }

  /** {@inheritDoc} */
  public final int gatherNodeLinksCount(int base)
  {
    return gatherSubNodeTransitions(stage_count, base, null, 0, 0);
  }

  /** {@inheritDoc} */
  public final int[] gatherNodeLinks(int base)
  {
    // The array is sized by a counting pass first. The node must not change between the two
    // passes.
    int[] response = new int[gatherNodeLinksCount(base)];
    gatherNodeLinks(base, response, 0);
    return response;
  }

  /**
   * Get the lowest value that is not a control character that may be used for a
   * transition.
   *
   * @return the lowest value that is not a control character that may be used
   *         for a transition
   */
  public int getFirstLinkIndex()
  {
    return this.first_link_index;
  }

  /**
   * Return the highest valid link index that may be used for a transition, as
   * set by setMaxIndex().
   *
   * @return the highest valid link index that may be used for a transition
   */
  public int getMaxIndex()
  {
    return this.max_index;
  }

  /**
   * Check if the net is empty.
   *
   * @return true if there are no nodes in the net, false if there is at least
   *         one.
   */
  public boolean isEmpty()
  {
    return net.isEmpty();
  }

  // ===========================================================================
  // start NetGenericFullAccess methods
  // ===========================================================================

  /** {@inheritDoc} */
  public void setMaxIndex(int index) throws DLTException
  {

    // This is the index's top digit under the current staging. A new stage is added while that
    // digit would not fit in one stage node, which holds STAGING_THRESHOLD cells. For example,
    // with threshold 252 and index 1004 (first_link_index 4), the remainder 1000 needs one stage,
    // because 1000 >> 7 = 7.
    int stages = (index - first_link_index) >> (this.stage_count * STAGE_SHIFT);
    while (stages >= this.STAGING_THRESHOLD)
    {
      // Before the first stage is added, the flat network is widened to the full stage node width
      // so that staged tables can use every cell.
      if (this.stage_count == 0) net.setMaxIndex(first_link_index
          + this.STAGING_THRESHOLD);

      // An empty network only needs its stage count raised. A non-empty one is rebuilt so that
      // each existing node gains one more stage level.
      if (!this.isEmpty())
      {
        NetGenericStageRebuilder builder;
        builder =
            new NetGenericStageRebuilder(net, this.stage_count + 1,
                this.STAGE_SHIFT);

        int first_base = this.net.first_base();

        // build dummy node
        this.net.getReferences().addReference(REFERRER_NONE, first_base);

        // Build everything below the root.
        NetGenericMerger.MergerNode newroot;

        // Disconnect entire structure so we can then reconnect it to root.
        this.net.modifyEntry(NetGeneric.IndexIterator.Root,
            new NetGeneric.ChangeEncapsulator.Setter(REFERRER_NONE));

        // Attach root to dummy node underneath
        newroot = builder.getMergerNode(first_base, 0);
        this.net.modifyEntry(NetGeneric.IndexIterator.Root, new NetGenericMerger(this.net,
            newroot));

        this.net.getReferences().removeReference(REFERRER_NONE, first_base);
        this.stage_count++;

        stages =
            (index - first_link_index) >> (this.stage_count * this.STAGE_SHIFT);
      }
      else
      {
        this.stage_count++;

        stages =
            (index - first_link_index) >> (this.stage_count * this.STAGE_SHIFT);
      }
    }

    // The flat network's maximum is only raised while the index still fits in one stage node.
    // Beyond that, stage nodes keep the threshold-wide range set above.
    if (index < this.first_link_index + this.STAGING_THRESHOLD)
    {
      net.setMaxIndex(index);
    }

    this.max_index = index;
  }

  /** {@inheritDoc} */
  public void startModify()
  {
    net.startModify();
  }

  /** {@inheritDoc} */
  public void endModify()
  {
    net.endModify();
  }

  /** {@inheritDoc} */
  public void modifyEntry(NetGeneric.IndexIterator it, NetGeneric.ChangeEncapsulator te)
      throws DLTException
  {
    if (this.stage_count == 0)
    {
      net.modifyEntry(it, te);
    }
    else
    {
      net.modifyEntry(new StagingIterator(it), te);
    }
  }

  /** {@inheritDoc} */
  public NetGenericReadOnly getReader()
  {
    return this;
  }

  /** {@inheritDoc} */
  public int getSignature()
  {
    // The top byte is forced to 0x87 so that a staged network's signature differs from the wrapped
    // network's. The low 24 bits come from the wrapped network.
    return this.net.getSignature() & 0xFFFFFF | 0x87000000;
  }

  /** {@inheritDoc} */
  public int getSize()
  {
    return this.net.getSize();
  }

  /** {@inheritDoc} */
  public void readNet(DataInput i, int header_len, int header_sig,
      int valswidth) throws DLTException, IOException
  {
    this.stage_count = i.readInt();
    // The stage count is read before the wrapped network and must be within range. A total shift
    // of 32 bits or more would break the int shifts used in every lookup.
    assert (this.stage_count >= 0 && ((this.stage_count * this.STAGE_SHIFT) < 32));
    this.net.readNet(i, header_len, header_sig, valswidth);
  }

  /** {@inheritDoc} */
  public long writeNet(DataOutput o) throws IOException
  {
    o.writeInt(this.stage_count);
    // The 4 bytes of the stage count, written ahead of the wrapped network, are added to its
    // reported length.
    return this.net.writeNet(o) + 4;
  }

  // ===========================================================================
  // start NetGenericMutable methods
  // ===========================================================================
  /** {@inheritDoc} */
  public final void attachFSA(NetGeneric.IndexIterator it, NetGenericMerger.MergerNode child)
      throws DLTException
  {
    modifyEntry(it, new NetGenericMerger(this, child));
  }

  /** {@inheritDoc} */
  public final void transformBranch(NetGeneric.IndexIterator it, NetGenericMerger.MergerNode n)
      throws DLTException
  {
    this.ensureModifyStarted();
    // The merger applies against this staged view, so the new branch is built with staged cells.
    // Modification must already have been started.
    int result = new NetGenericMerger(this, n).Apply(REFERRER_NONE);
    modifyEntry(it, new NetGeneric.ChangeEncapsulator.Setter(result));
    return;
  }

  // ===========================================================================
  // start NetGenericRegExInterface methods
  // ===========================================================================
  /** {@inheritDoc} */
  NetGenericRegExBuilder.RegExElement createRegExTransition(NetGenericRegExBuilder rb, int index)
  {
    // A staged index becomes a concatenation of one transition per level, from the unmasked top
    // digit down to the leaf digit. This yields stage_count + 1 elements.
    if (this.stage_count == 0 || index < this.first_link_index)
    {
      return rb.createTransition(index);
    }

    NetGenericRegExBuilder.RegExElement[] vals =
        new NetGenericRegExBuilder.RegExElement[this.stage_count + 1];

    int rem = index - first_link_index;
    int shift = this.stage_count * this.STAGE_SHIFT;
    int idx = 0;
    vals[idx] = rb.createTransition(first_link_index + (rem >> shift));

    while (shift >= this.STAGE_SHIFT)
    {
      shift -= this.STAGE_SHIFT;
      idx++;
      vals[idx] =
          rb.createTransition(((rem >> shift) & this.STAGE_MASK)
              + this.first_link_index);
    }
    assert ((idx + 1) == vals.length);

    return rb.createConcatenation(vals);
  }

  /** {@inheritDoc} */
  NetGenericRegExBuilder.RegExElement buildMultiple(NetGenericRegExBuilder rb, int[][] transitions,
      boolean[] optional) throws DLTException
  {
    NetGenericRegExBuilder.RegExElement[] entries =
        new NetGenericRegExBuilder.RegExElement[transitions.length];

    for (int i = 0; i < transitions.length; i++)
    {
      NetGenericRegExBuilder.RegExElement el;
      int[] trans = transitions[i];
      if (trans.length == 1)
      {
        el = createRegExTransition(rb, trans[0]);
      }
      else
      {
        NetGenericRegExBuilder.RegExElement[] subel =
            new NetGenericRegExBuilder.RegExElement[trans.length];
        for (int ii = 0; ii < trans.length; ii++)
        {
          subel[ii] = createRegExTransition(rb, trans[ii]);
        }
        el = rb.createAlternation(subel);
      }
      // optional may be null, which means no entry is optional.
      if (optional != null && optional[i]) el = rb.createTest(el);

      entries[i] = el;
    }

    return rb.createConcatenation(entries);
  }

  /** {@inheritDoc} */
  public void addMultiple(NetGeneric.IndexIterator it, int[][] transitions,
      boolean[] optional, int index,
      Object payload) throws DLTException
  {
    if (this.stage_count == 0)
    {
      this.net.addMultiple(it, transitions, optional, index, payload); // no need to use new stuff
    }
    else
    {
      this.ensureModifyStarted();

      // A single non-optional transition per position is added directly instead of through the
      // regex builder.
      if (NetGenericImpl.isSingleOption(transitions, optional))
      {
        // shortcut
        NetGenericImpl.addSingle(this, it, transitions, index, payload);
        return;
      }
      NetGenericRegExBuilder rb2 = this.net.getRegExBuilder();
      rb2.addRegEx(buildMultiple(rb2, transitions, optional), it, index, payload);
    }
  }

  /** {@inheritDoc} */
  public void addPermutations(NetGeneric.IndexIterator it, int[][] transitions,
      boolean[] optional, int index, Object payload) throws DLTException
  {
    if (this.stage_count == 0)
    {
      NetGenericPermutations.addPermutations(this.net, it, transitions,
          optional, index, payload);
    }
    else
    {
      // Permutations go through this staged view once staging is in effect, so that the generated
      // indices are split into stage cells.
      NetGenericPermutations.addPermutations(this, it, transitions, optional,
          index, payload);
    }
  }

  /** {@inheritDoc} */
  public NetGenericRegExBuilder getRegExBuilder()
  {
    return new NetGenericRegExBuilder(this);
  }

  // ===========================================================================
  // start NetGenericMutablePrimitives methods
  // ===========================================================================
  /** {@inheritDoc} */
  public void forAllInstances(int value, NetGeneric.ChangeEncapsulator te)
      throws DLTException
  {
    this.net.forAllInstances(value, te);
  }

  /** {@inheritDoc} */
  public NetGeneric.IntegerValueManipulator getIntegerValueManipulator()
  {
    return this.net.getIntegerValueManipulator();
  }

  /** {@inheritDoc} */
  public NetGeneric.IntegerValueManipulator setIntegerValueManipulator(
      NetGeneric.IntegerValueManipulator manip)
  {
    return this.net.setIntegerValueManipulator(manip);
  }

  // ===========================================================================
  // start NetGenericMutablePrimitivesFullAccess methods
  // ===========================================================================
  /** {@inheritDoc} */
  public void setNodeCell(int base, int index, int n)
  {
    // The path to the leaf must already exist. Only the leaf cell is written.
    findLastStage(base, index);

    net.setNodeCell(this._lastStageBase, this._lastStageIndex, n);
  }

  /** {@inheritDoc} */
  public void setOrFree(int base, int index, int n)
  {
    findLastStage(base, index);

    net.setOrFree(this._lastStageBase, this._lastStageIndex, n);
  }

  // ===========================================================================
  // start NetGenericMutablePrimitivesFullAccessUnchecked methods
  // ===========================================================================
  /** The upper bound (exclusive) of the indices used within a stage node. */
  private final int getMaxStageIndex()
  {
    return first_link_index + STAGING_THRESHOLD;
  }

  /**
   * Move a subtree from this network to a new location. If the value of
   * <tt>skip</tt> is negative, an entirely new branch will be formed.
   * Otherwise, the cell at <tt>skip</tt> is not copied but reserved for
   * <tt>glen</tt>.
   *
   * @param level
   *          the recursion level at the point in the stage map
   * @param node
   *          is the base of the subtree to copy, or -1 for none
   * @param skip
   *          is the <i>index</i> relative to first_link_index that will not be
   *          copied, or negative for no omission
   * @param glen
   *          the value to reserve for the skipped cell
   * @return the base index of the relocated subtree root
   */
  private final int recursiveReserveFitForCopy(int level, int node, int skip,
      int glen)
  {
    if (level == 0)
    {
      // At the leaf, skip is turned back into an absolute index. Callers pass -1 -
      // first_link_index to mean that nothing is skipped, which arrives here as -1.
      return net.reserveFitForCopy(node, skip + this.first_link_index, glen);
      // HACK! Pass skip through, add to first_link_index
    }

    int skip_table = -1;

    int table_index;
    int table = node;

    // Here level is a bit shift (a multiple of STAGE_SHIFT), not a count of stages.
    int sub_skip_table = level - this.STAGE_SHIFT;

    if (skip >= 0)
    {
      // The skipped cell's subtree is rebuilt first, one level down, so that its new base can be
      // placed into the reserved cell of this level's copy.
      skip_table = (skip >> level) + this.first_link_index;

      sub_skip_table = -1;

      if (net.transitionPresent(table, skip_table))
      {
        sub_skip_table = net.transitionValue(table, skip_table);
      }

      sub_skip_table =
          recursiveReserveFitForCopy(
              level - this.STAGE_SHIFT,
              sub_skip_table,
              skip & ((1 << level) - 1),
              glen);

      table_index = net.reserveFitForCopy(table, skip_table, sub_skip_table);

      if (sub_skip_table != -1)
        net.setNodeCell(table_index, skip_table, sub_skip_table);
    }
    else
    {
      table_index = net.reserveFitForCopy(table, -1 - this.first_link_index,
          -1);

      assert (table_index >= 0);
    }

    // When node is -1 there is no existing table. The new table is left without children except
    // for the skip path.
    if (table != -1) // if we don't have an existing node, at this level, leave cells as zero
    {
      // copy rest out of indirect links
      int candidate_index = getMaxStageIndex();
      for (int j = first_link_index; j < candidate_index; ++j)
      {
        if (j == skip_table) continue;

        if (net.transitionPresent(table, j))
        {
          int subtable_index = net.transitionValue(table, j);

          // Every other child table is copied in full, with nothing skipped, so the copy does not
          // share stage tables with the original.
          net
              .setNodeCell(table_index, j, recursiveReserveFitForCopy(
                  level - this.STAGE_SHIFT, subtable_index, -1
                      - this.first_link_index, -1));
        }
      }
    }

    return table_index;
  }

  /** {@inheritDoc} */
  public int reserveFitForCopy(int node, int skip, int glen)
  {
    if (this.stage_count == 0) return net.reserveFitForCopy(node, skip, glen);

    // A control skip cell sits on the top node itself. The top node is copied flat, and only its
    // staged children are copied recursively.
    if (skip >= 0 && skip < first_link_index)
    {
      int response = net.reserveFitForCopy(node, skip, glen);

      // children of the top node sit one stage below it
      int subnode_level = (this.stage_count - 1) * this.STAGE_SHIFT;
      int subtable_index;

      if (node != -1)
      {
        int candidate_index = getMaxStageIndex();
        for (int j = first_link_index; j < candidate_index; ++j)
        {
          if (net.transitionPresent(node, j))
          {
            subtable_index = net.transitionValue(node, j);

            net.setNodeCell(response, j,
                recursiveReserveFitForCopy(subnode_level, subtable_index, -1
                    - this.first_link_index, -1));
          }
        }
      }

      return response;
    }

    // The skip is passed relative to first_link_index. Its top digit selects the root stage cell.
    return recursiveReserveFitForCopy(this.stage_count * this.STAGE_SHIFT, node,
        skip - this.first_link_index, glen);
  }

  /**
   * Recursive routine for reserveFitForMerge().
   *
   * @param node_a
   *          is a base where <tt>-1==node_a</tt> is a default a node
   * @param node_b
   *          is a base where <tt>-1==node_b</tt> is a default a node
   * @param level
   *          the recursion level at the point in the stage map
   */
  private int recursiveReserveFitForMerge(int node_a, int node_b, int level)
  {
    final int base_result = net.reserveFitForMerge(node_a, node_b);

    if (level == 0) return base_result;

    int candidate_index = getMaxStageIndex();
    for (int j = first_link_index; j < candidate_index; ++j)
    {
      int a = -1;
      int b = -1;
      int result = -1;

      if (net.transitionPresent(node_a, j))
      {
        a = net.transitionValue(node_a, j);
      }

      if (net.transitionPresent(node_b, j))
      {
        b = net.transitionValue(node_b, j);
      }

      // A cell is merged only where at least one side has a child. Cells empty on both sides are
      // left unset.
      if (a != -1 || b != -1)
      {
        // at least one existing node, so merge the level below
        result = recursiveReserveFitForMerge(a, b, level - 1);

        // now rewrite node
        net.setNodeCell(base_result, j, result);
      }
    }

    return base_result;
  }

  /** {@inheritDoc} */
  public int reserveFitForMerge(int node_a, int node_b)
  {
    return recursiveReserveFitForMerge(node_a, node_b, this.stage_count);
  }

  /**
   * The recursive routine for reserveFitForTrans().
   *
   * @param level
   *          the level of the stage map we're working on
   * @param offset
   *          the offset into the values to start the search
   * @param max_response
   *          the maximum value allowed
   * @param transitionValues
   *          the values allowed for a base transition index
   * @param transitionValuesN
   *          the number of transitions in <tt>transitionValues[]</tt>
   * @param cellUpdates
   *          a work buffer for the leaf level transition indices
   * @param append_zero
   *          true if the indices below first_link_index in
   *          <tt>transitionValues[]</tt> must be carried over
   * @return a first base that is appropriate
   */
  private final int recursiveReserveFitForTrans(int level, int offset,
      int max_response, int[] transitionValues, int transitionValuesN,
      int[] cellUpdates, boolean append_zero)
  {
    if (level == 0)
    {
      int transN = 0;
      for (int j = 0; j < transitionValuesN; ++j)
      {
        if (transitionValues[j] >= offset && transitionValues[j] < max_response)
        {
          // Only the leaf digits of transitions within [offset, max_response) belong to this leaf
          // node. They are written to the shared buffer, which is reused by each leaf.
          cellUpdates[transN++] = ((transitionValues[j] - this.first_link_index) & this.STAGE_MASK)
              + this.first_link_index;
        }
      }
      return net.reserveFitForTrans(cellUpdates, transN);
    }

    int subnode_level = level - this.STAGE_SHIFT;
    int base;

    // Child nodes in parent will increment by this much.
    int level_round = 1 << level;

    int mapidx = 0;

    // generate transitions to subnodes
    int base_N = STAGING_THRESHOLD + (append_zero ? first_link_index : 0);

    int[] transitionBases = new int[base_N];
    int[] subnode_bases = new int[base_N];

    if (append_zero)
    {
      // carry over the transitions below first_link_index
      for (int i = 0; i < transitionValuesN; i++)
      {
        if (transitionValues[i] < first_link_index)
        {
          transitionBases[mapidx] = transitionValues[i];
          subnode_bases[mapidx++] = 0;
        }
      }
    }

    int candidate_index;
    int candidate_index2 = first_link_index;

    // Each candidate range is built bottom-up first. A result of -1 leaves that cell out of this
    // table. candidate_index2 is the cell that the range occupies.
    for (candidate_index = offset; candidate_index < max_response; candidate_index += level_round)
    {
      int subnode_ext =
          recursiveReserveFitForTrans(subnode_level, candidate_index, Math.min(
              candidate_index + level_round, max_response), transitionValues,
              transitionValuesN, cellUpdates, false);

      if (subnode_ext != -1)
      {
        transitionBases[mapidx] = candidate_index2;
        subnode_bases[mapidx++] = subnode_ext;
      }

      candidate_index2++;
    }

    // The table's base is reserved only after all of its children exist, because the child bases
    // are the values stored in its cells.
    base = net.reserveFitForTrans(transitionBases, mapidx);

    for (int j = 0; j < mapidx; j++)
    {
      net.setNodeCell(base, transitionBases[j], subnode_bases[j]);
    }

    return base;
  }

  /** {@inheritDoc} */
  public int reserveFitForTrans(int[] transitionValues, int transitionValuesN)
  {
    if (this.stage_count == 0)
    {
      // nothing staged
      return net.reserveFitForTrans(transitionValues, transitionValuesN);
    }

    // must be allocated to largest possible number...?
    int[] cellUpdates = new int[1 + this.STAGE_MASK];

    return recursiveReserveFitForTrans(this.stage_count * this.STAGE_SHIFT,
        this.first_link_index, this.max_index, transitionValues,
        transitionValuesN, cellUpdates, true);
  }

  /**
   * Purely Recursive routine for modifyNode().
   *
   * @param level
   *          the recursion level at the point in the stage map
   * @param node
   *          is the base of the node at this level, or -1 for none
   * @param index
   *          is the <i>index</i> to modify, relative to first_link_index
   * @param changeElement
   *          a change element to process on leaf nodes
   * @throws DLTException
   */
  private final int recursiveModifyNode(int level, int node, int index,
      int changeElement) throws DLTException
  {
    if (level == 0)
    {
      return net.modifyNode(node, index + first_link_index, changeElement);
    }

    int skip_table_idx = level - this.STAGE_SHIFT;
    // index is relative to first_link_index. Its top digit at this level picks the table cell, and
    // the remaining low bits are passed down.
    int table_idx = (index >> level) + this.first_link_index;

    int skip_table = -1;

    if (net.transitionPresent(node, table_idx))
    {
      skip_table = net.transitionValue(node, table_idx);
    }

    // The child is modified first, and this table's cell is then pointed at the child's possibly
    // moved base. That keeps the path consistent bottom-up.
    int sub_skip_table =
        this.recursiveModifyNode(skip_table_idx, skip_table, index
            & ((1 << level) - 1), changeElement);

    return net.modifyNode(node, table_idx, sub_skip_table);
  }

  /** {@inheritDoc} */
  public int modifyNode(int base, int index, int changeElement)
      throws DLTException
  {
    // don't do anything unless staging in effect.
    if (this.stage_count != 0 && index >= first_link_index)
    {
      return this.recursiveModifyNode((this.stage_count * this.STAGE_SHIFT),
          base, index - this.first_link_index, changeElement);
    }
    else
    {
      return net.modifyNode(base, index, changeElement);
    }
  }

  /**
   * Attach an existing preformed node with multiply referenced sub nodes into
   * the FSA structure, attaching all stage sub-nodes first.
   *
   * @param node
   *          is the base index of the node to add.
   * @param level
   *          the recursion level at the point in the stage map
   */
  private final int recursiveAttachNonloopingNode(int level, int node)
  {
    int candidate_index = getMaxStageIndex();

    if (level > 0) //if there are no children skip over this loop
    {
      for (int j = first_link_index; j < candidate_index; ++j)
      {
        if (net.transitionPresent(node, j))
        {
          int subnode = net.transitionValue(node, j);

          subnode = recursiveAttachNonloopingNode(level - 1, subnode);

          net.setOrFree(node, j, subnode);
        }
      }
    }

    return net.attachNonloopingNode(node);
  }

  /** {@inheritDoc} */
  public int attachNonloopingNode(int node)
  {
    return recursiveAttachNonloopingNode(this.stage_count, node);
  }

  /** {@inheritDoc} */
  public int addNode(int[] elements, int[] transitions, int transN)
      throws DLTException
  {
    int base = reserveFitForTrans(elements, transN);

    // Each transition is written through the staged view. This relies on reserveFitForTrans having
    // created every stage table on the path.
    for (int i = 0; i < transN; i++)
    {
      this.setNodeCell(base, elements[i], transitions[i]);
    }

    return this.attachNonloopingNode(base);
  }

  /** {@inheritDoc} */
  public int addNode(int[] elements, int transition, int transN)
      throws DLTException
  {
    int base = reserveFitForTrans(elements, transN);

    for (int i = 0; i < transN; i++)
    {
      this.setNodeCell(base, elements[i], transition);
    }

    return this.attachNonloopingNode(base);
  }

  /**
   * Recursive routine for deleteNodeNoMapRef().
   *
   * @param level
   *          the recursion level at the point in the stage map
   * @param node
   *          is the base to process.
   */
  private final void recursiveDeleteNode(int level, int node)
  {
    if (level == 0)
    {
      net.deleteNodeNoMapRef(node);
      return;
    }

    int ncand = getMaxStageIndex();

    // delete contents of nested node, specifically look for transitions
    for (int j = first_link_index; j < ncand; j++)
    {
      if (net.transitionPresent(node, j))
      {
        recursiveDeleteNode(level - 1, net.transitionValue(node, j));
      }
    }

    // Last, delete node itself.
    net.deleteNodeNoMapRef(node);
  }

  /** {@inheritDoc} */
  public void deleteNodeNoMapRef(int node)
  {
    recursiveDeleteNode(this.stage_count, node);
  }

  /**
   * Recursive routine for findNodeMatch().
   *
   * @param node
   *          is the base to match against.
   * @return the match determined by findNodeMatch(), or -3 if there is no
   *         match.
   */
  private final int recursiveFindNodeMatch(int level, int node)
  {
    if (level == 0)
    {
      return net.findNodeMatch(node);
    }

    // Control transitions are copied so that the temporary node matches on them as well as on its
    // staged cells.
    int tmpbase = net.reserveFitForCopy(node, -1, -1);

    // copy the control transitions below first_link_index
    for (int j = 1; j < first_link_index; ++j)
    {
      if (net.transitionPresent(node, j))
      {
        net.setNodeCell(tmpbase, j, net.transitionValue(node, j));
      }
    }

    // now continue for staged nodes

    int maxfind = getMaxStageIndex();
    int ext_find = -3;
    int j;

    for (j = first_link_index; j < maxfind; j++)
    {
      if (net.transitionPresent(node, j))
      {
        ext_find = recursiveFindNodeMatch(level - 1, net.transitionValue(node, j));

        if (ext_find == -3)
        {
          break;
        }

        // otherwise, add it
        net.setOrFree(tmpbase, j, ext_find);
      }
    }

    // The copy is matched only when the loop ran to the end. After a break, ext_find is already -3
    // and is returned.
    if (j == maxfind)
    {
      // now ready to start calling findNodeMatch() and keeping found...
      ext_find = net.findNodeMatch(tmpbase);
    }

    // now deal with temporary delete.
    for (int k = 1; k < first_link_index; k++)
    {
      if (net.transitionPresent(node, k))
      {
        net.setOrFree(tmpbase, k, REFERRER_NONE);
      }
    }

    // delete the node without doing mapping...
    net.deleteNodeNoMapRef(tmpbase);

    return ext_find;
  }

  /** {@inheritDoc} */
  public int findNodeMatch(int node)
  {
    return recursiveFindNodeMatch(this.stage_count, node);
  }

  /**
   * Recursive routine for addNodeToMatchMap().
   *
   * @param node
   *          is the base to add.
   */
  private final int recursiveAddNodeToMatchMap(int level, int node)
  {
    if (level == 0)
    {
      int found = net.findNodeMatch(node);

      if (found != -3) // There is an existing node
      {
        net.deleteNodeNoMapRef(node);
        return found;
      }
      net.addNodeToMatchMap(node);
      return node;
    }

    int myrc = node;

    int maxfind = getMaxStageIndex();

    for (int j = first_link_index; j < maxfind; j++)
    {
      if (net.transitionPresent(node, j))
      {
        int transition = net.transitionValue(node, j);

        int xidx = recursiveAddNodeToMatchMap(level - 1, transition);

        if (xidx != transition) net.setOrFree(myrc, j, xidx);
      }
    }

    return net.attachNonloopingNode(myrc);
  }

  /** {@inheritDoc} */
  public void addNodeToMatchMap(int node)
  {
    int return_node = recursiveAddNodeToMatchMap(this.stage_count, node);

    // The top node is expected to keep its own base. Only its stage sub-tables may be replaced by
    // shared equivalents.
    assert (return_node == node);
    return;
  }

  /**
   * Recursive routine for removeNodeFromMatchMap().
   *
   * @param node
   *          the base index of the node to delete
   */
  private final void recursiveRemoveNodeFromMatchMap(final int level,
      final int node)
  {
    // Only singly referenced nodes are taken out of the match map. A shared stage table stays
    // mapped for its other referrers.
    if (net.getReferences().singlyReferenced(node))
    {
      net.removeNodeFromMatchMap(node);
    }

    if (level == 0)
    {
      return;
    }

    int maxfind = getMaxStageIndex();
    for (int j = first_link_index; j < maxfind; j++)
    {
      if (net.transitionPresent(node, j))
      {
        recursiveRemoveNodeFromMatchMap(level - 1, net.transitionValue(node, j));

        // We have to remove the terminal link from the reference map.
        // If we don't... even if the node is not deleted we could find it
        // multiply linked. Sure, mapped but this would be bad if we decide to
        // move it later and not delete it.
        net.getReferences().removeReferenceKeeping(node, j, j);
      }
    }
  }

  /** {@inheritDoc} */
  public void removeNodeFromMatchMap(int node)
  {
    recursiveRemoveNodeFromMatchMap(this.stage_count, node);
  }

  /**
   * Recursive routine for addNodeReferences().
   *
   * @param node
   *          is base to update.
   */
  private final void recursiveAddNodeReferences(final int level, final int node)
  {
    if (0 == level)
    {
      net.addNodeReferences(node);
      return;
    }

    int maxfind = getMaxStageIndex();

    for (int j = first_link_index; j < maxfind; j++)
    {
      if (net.transitionPresent(node, j))
      {
        int transition = net.transitionValue(node, j);

        // Recursion stops at stage tables shared with other nodes, so references below a shared
        // table are not counted again.
        if (net.getReferences().singlyReferenced(transition))
        {
          recursiveAddNodeReferences(level - 1, transition);
        }
      }
    }
  }

  /** {@inheritDoc} */
  public void addNodeReferences(int node)
  {
    recursiveAddNodeReferences(this.stage_count, node);
  }

  /**
   * Check the edit history if the node is maintained at the current time. This
   * method is a used for debugging only and writes output.
   *
   * @param node
   *          is the base to check
   */
  public void checkNodeHistory(int node)
  {
    net.checkNodeHistory(node);
  }

  /**
   * Return the last base that was considered for use by reserveFitForTrans().
   *
   * @return then last base allocated by reserveFitForTrans()
   */
  public int getLastBase()
  {
    return this.net.getLastBase();
  }

  /**
   * Get the loop reference counter maintained internally. This should only be
   * used for debugging and unit testing.
   */
  public LoopReferenceCounter getReferences()
  {
    return this.net.references;
  }

  /** Print debugging statistics - for the adventurous out there. */
  public void printStatistics(PrintStream writer)
  {
    writer.println("Staging FSA, max_index " + this.max_index + " stages "
        + (this.stage_count + 1) + " stage shift " + this.STAGE_SHIFT);
    this.net.printStatistics(writer);
  }

  /** Check on the internal state of the vector long structure. */
  public boolean verifyConsistency()
  {
    return this.net.verifyConsistency();
  }

  /**
   * Used by dumpNet() to print out a branch of the network with transitions
   * recursion.
   **/
  public void dumpBranch(PrintStream writer, int node, HashSet<Integer> nodeset)
  {
    Integer b = node;

    // The set of visited bases stops repeated output for nodes reached more than once.
    if (nodeset.contains(b)) { return; }

    nodeset.add(b);

    dumpBase(writer, node);

    int[] transitions = gatherNodeLinks(node);

    for (int el : transitions)
    {
      dumpBranch(writer, transitionValue(node, el), nodeset);
    }
    return;
  }

  /** Recursive call to dumpNet(). */
  public void dumpNet(PrintStream writer, int index)
  {
    this.dumpBranch(writer, index, new HashSet<Integer>());

    writer.println();
  }

  /**
   * Write details for a single base. Intended to be used in an enumeration
   * sequence so the same base isn't dumped twice.
   *
   * @param writer
   *          is the output stream
   * @param node
   *          the base value to dump
   */
  public void dumpBase(PrintStream writer, int node)
  {
    int[] transitions = gatherNodeLinks(node);

    writer.print("Base " + node + ": ");

    // Control transitions are printed separately, because gatherNodeLinks only reports indices
    // from first_link_index up.
    for (int i = 1; i < first_link_index; i++)
    {
      if (transitionPresent(node, i))
      {
        int vector_elem = transitionValue(node, i);
        // el is a full reassembled index, so transitionValue walks the stage tables to find the
        // target.
        writer.print(net.transToString.transitionToString(i, vector_elem));
        writer.print(' ');
      }
    }

    for (int el : transitions)
    {
      int vector_elem = transitionValue(node, el);
      writer.print(net.transToString.transitionToString(el, vector_elem));
      writer.print(' ');
    }
    writer.println();
  }

  /**
   * Dump the entire network to the <tt>PrintStream()</tt>. Warning: for large
   * networks this will be truly horrifying.
   *
   * @param writer
   *          is the output stream
   * @return true to indicate that all network elements were processed.
   */
  public boolean dumpNet(PrintStream writer)
  {
    writer.println("First base: " + this.first_base());

    dumpNet(writer, this.first_base());

    return true;
  }

  /**
   * Set the object that will be used to convert a base transition link and
   * value into a string.
   *
   * @param map
   *          the class to use to convert any base transition pair into a
   *          <tt>String</tt>
   */
  public void setTransitionToStringMapper(NetGenericStatistics map)
  {
    net.setTransitionToStringMapper(map);
  }

  /**
   * Convert the base transition link and value into a string.
   *
   * @param node
   *          is a normal base value
   * @param cell
   *          is a normal index of <tt>node</tt>
   * @return a string representation of the parameters
   */
  public String transitionToString(int node, int cell)
  {
    return net.transitionToString(node, cell);
  }

  /**
   * Ensure that modify() method was called.
   */
  public void ensureModifyStarted() throws DLTException
  {
    this.net.ensureModifyStarted();
  }

  /** {@inheritDoc} */
  public int getBiggestValue()
  {
    return net.getBiggestValue();
  }

  /**
   * Iterator that splits each staged index of the wrapped iterator into its
   * per-stage indices.
   */
  class StagingIterator implements NetGeneric.IndexIterator
  {
    /** The iterator in a full net we're ultimately going to be using. */
    final NetGeneric.IndexIterator it;

    /** The current index relative to first_link_index and the remaining shift. */
    int v, shift;

    /** Our own variant of the constructor. */
    StagingIterator(NetGeneric.IndexIterator it_input)
    {
      this.it = it_input;
      this.shift = 0;
    }

    /** {@inheritDoc} */
    public int first()
    {
      // Control indices (v < 0) pass through unchanged, as a single step with shift left at 0.
      v = it.first() - first_link_index;

      if (v < 0)
      {
        this.shift = 0;
        return v + first_link_index;
      }

      // A staged index produces its unmasked top digit first. Later next() calls produce the lower
      // digits down to shift 0.
      this.shift = stage_count * STAGE_SHIFT;

      return (v >> shift) + first_link_index;
    }

    /** {@inheritDoc} */
    public int next()
    {
      // At shift 0 the previous index is exhausted, so the wrapped iterator advances to its next
      // index.
      if (this.shift == 0)
      {
        this.shift = stage_count * STAGE_SHIFT;

        this.v = this.it.next() - first_link_index;

        if (v < 0)
        {
          this.shift = 0;
          return v + first_link_index;
        }

        return (this.v >> shift) + first_link_index;
      }

      this.shift -= STAGE_SHIFT;

      // For example, with first_link_index 4, one stage and index 304, the iterator yields 6 and
      // then 48.
      return ((this.v >> this.shift) & STAGE_MASK) + first_link_index;
    }
  }
}
