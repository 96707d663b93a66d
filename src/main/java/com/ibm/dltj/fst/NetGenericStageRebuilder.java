/*
 * Presents the nodes of an existing NetGeneric as NetGenericMerger.MergerNode views in which large
 * nodes are split into stages. At every depth that is a multiple of stages, a node becomes a head
 * whose links each stand for one block of stage_size consecutive transition indices, and each
 * non-empty block becomes a child holding that block's transitions renumbered from first_link.
 * Nodes at other depths pass through unchanged, and children keep the head's depth, so depth
 * counts levels of the source net.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

import java.util.ArrayList;
import java.util.List;

// Strategy:
// - recursively convert each "depth" level separately.
// - at depth levels, process all nodes at once.

class NetGenericStageRebuilder {
  public static final String COPYRIGHT = "\n\n(C) Copyright Example Software Ltd. 2003, 2009.\n\n";

  final NetGeneric fsa;
  final int stage_size;
  final int first_link;
  final int max_index_mfli;
  final int stages;

  /**
   * stagebits_ sets the block width as a power of two, so 3 gives stage_size 8; max_index_mfli
   * counts the transition indices from first_link up to the net's max index.
   */
  NetGenericStageRebuilder(NetGeneric net_, int stages_, int stagebits_) {
    fsa = net_;
    stages = stages_;
    stage_size = 1 << stagebits_;
    first_link = fsa.getFirstLinkIndex();
    max_index_mfli = fsa.getMaxIndex() - first_link;
  }

  NetGenericMerger.MergerNode getMergerNode(int base, int depth) {
    // With stages 2, depths 0, 2 and 4 become split heads and odd depths stay unchanged; stages 1
    // splits every depth.
    if ((depth % stages) != 0) return new NoChangeMergerNode(base, depth);
    else return new SBMergerHeadNode(base, depth);
  }

  class SBMergerHeadNode implements NetGenericMerger.MergerNode {
    final int base;
    final int depth;
    List children; // of SBMergerChildNode
    public SBMergerHeadNode(int base_, int depth_) {
      base = base_; depth = depth_;
      assert (depth % stages) == 0;
      children = null;
    }
    /**
     * One list entry per block, null when no index in the block has a transition, so the list
     * index stays the block number. For max_index_mfli 10 and stage_size 4 the blocks start at 0,
     * 4 and 8 with widths 4, 4 and 2. children is only set between startCopy and finalizeCopy, and
     * the queries that read it must fall in that window.
     */
    public boolean startCopy() throws DLTException {
      // prepare the child nodes that will be used, lazy allocate, no intermediate results
      children = new ArrayList();
      for (int i = 0; i < max_index_mfli; i += stage_size) {
        // for each stage, check if it has any followers
        // it uses stage_size or whatever the remaining size is if its the last 
        int true_stage_size = Math.min(stage_size, max_index_mfli - i);
        int num_links = 0;
        for (int j = 0; j < true_stage_size; j++) {
          if (fsa.transitionPresent(base,i + j + first_link))
            num_links++;
        }
        SBMergerChildNode cc = null;
        if (num_links > 0) {
          cc = new SBMergerChildNode(base, depth, i, true_stage_size);
        }
        children.add(cc);
      }
      return true;
    }
    /**
     * Returns first_link plus the number of each non-empty block, so with stage_size 4 link
     * first_link+1 stands for source indices first_link+4 to first_link+7; indices below
     * first_link are not listed.
     */
    public int[] gatherLinks() {
      int count = 0;
      for (int i = 0; i < children.size(); i++) {
        if (children.get(i) != null) count++;
      }
      int[] r = new int[count];
      int k = 0;
      for (int i = 0; i < children.size(); i++) {
        if (children.get(i) != null) r[k++] = i + first_link;
      }
      return r;
    }
    /**
     * Indices below first_link are answered by the source node; higher ones are present only when
     * their block has a child.
     */
    public boolean transitionPresent(int link) {
      if (link < first_link)
        return fsa.transitionPresent(base, link);
      else if (link >= children.size() + first_link)
        return false;
      else {
        SBMergerChildNode cc = ((SBMergerChildNode) children.get(link - first_link));
        return cc != null;
      }
    }
    public Object transitionValue(int link)
                                      throws DLTException {
      return fsa.getIntegerValueManipulator().getObject(link,fsa.transitionValue(base,link));
    }
    public NetGenericMerger.MergerNode getTransition(int link) {
      return ((NetGenericMerger.MergerNode) children.get(link - first_link));
    }
    public void finalizeCopy() {
      // release any memory
      children = null;
    }
  }

  private class SBMergerChildNode implements NetGenericMerger.MergerNode {
    final int base;
    final int depth;
    final int offset;
    final int range;
    public SBMergerChildNode(int base_, int depth_, int offset_, int range_) {
      depth = depth_; base = base_; offset = offset_; range = range_;
    }
    public boolean startCopy() throws DLTException {
      return true;
    }
    /**
     * Lists the present source transitions of its block shifted back by offset, so with offset 4
     * source index first_link+5 appears as link first_link+1.
     */
    public int[] gatherLinks() {
      int count = 0;
      for (int i = 0; i  < range ; i++) {
        if (fsa.transitionPresent(base,offset + i + first_link))
          count++;
      }
      int[] r = new int[count];
      int k = 0;
      for (int j = 0; j  < range ; j++) {
        if (fsa.transitionPresent(base,offset + j + first_link))
          r[k++] = j + first_link;
      }
      return r;
    }
    public boolean transitionPresent(int link) {
      // Links outside first_link to first_link+range-1 are absent; the rest are looked up at
      // link+offset in the source node.
      if (link < first_link || link >= first_link + range) return false;
      else return fsa.transitionPresent(base,link + offset);
    }
    public Object transitionValue(int link)
                           throws DLTException {
      // With assertions enabled a value request on a child fails; otherwise it gives null.
      assert false;
      return null;
    }
    public NetGenericMerger.MergerNode getTransition(int link) {
      // Follows the source transition at link+offset and wraps its target one depth below the
      // head.
      return getMergerNode(fsa.transitionValue(base, link + offset), depth + 1);
    }
    public void finalizeCopy() {
    }
  }

  private class NoChangeMergerNode implements NetGenericMerger.MergerNode {
    final int base;
    final int depth;
    public NoChangeMergerNode(int base_, int depth_) {
      base = base_; depth = depth_;
    }
    public boolean startCopy() throws DLTException {
      return true;
    }
    public int[] gatherLinks() {
      // Passes queries straight to the source node, only wrapping transition targets at the next
      // depth.
      return fsa.gatherNodeLinks(base);
    }
    public boolean transitionPresent(int link) {
      return fsa.transitionPresent(base, link);
    }
    public Object transitionValue(int link)
                                         throws DLTException {
      return fsa.getIntegerValueManipulator().getObject(
                     link, fsa.transitionValue(base, link));
    }
    public NetGenericMerger.MergerNode getTransition(int link) {
      return getMergerNode(fsa.transitionValue(base, link), depth + 1);
    }
    public void finalizeCopy() {
    }
  }
}
