/*
 * Builds trees of regular-expression elements and writes them into a NetGenericFullAccess net. The
 * create methods only assemble element objects; the net is not touched until addRegEx calls build
 * on the root. Building runs from the end of the expression toward its start: each element
 * receives the node it must lead to and returns the node where its own path begins. Alternations
 * and loops merge branches through the shared loop maker, intersections through the in-place
 * intersector, and loopnest tracks the depth of nested loops while a build runs.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetGenericRegExBuilder {

  static String getCopyright()
  {
    return "\n\n(C) Copyright Example Software Ltd. 2003, 2009.\n\n";
  }

  final NetGenericFullAccess net;
  final NetGenericLoopMaker loopMaker;
  final NetGenericInPlaceIntersector intersector;
  /**
   * Current loop nesting level during a build, shared by all elements because they are inner
   * classes of this builder.
   */
  int loopnest;

  /**
   * Passed as the referrer for nodes and for references that have no parent node.
   */
  static final int REFERRER_NONE = -1;
  static final int BASE_EMPTY = -1;
  /**
   * Given as the prior value when merging a fresh integer value, so the merge starts from no
   * value.
   */
  static final int VALUE_NOT_PRESENT = -1;

  /**
   * With a null net no loop maker or intersector exists, so only elements can be created;
   * createIntValue, addRegEx and any build dereference net.
   */
  public NetGenericRegExBuilder(NetGenericFullAccess net_) {
    net = net_;
    if (net != null) {
      loopMaker = new NetGenericLoopMaker(net);
      intersector = new NetGenericInPlaceIntersector(net, REFERRER_NONE);
    }
    else {
      loopMaker = null; intersector = null;
    }
    loopnest = 0;
  }

  public RegExElement createTransition(int idx) {
    return new RegExTransition(idx);
  }
  /**
   * Stores the value already merged by the net's current integer value manipulator against
   * VALUE_NOT_PRESENT, so build only writes the stored int.
   */
  public RegExElement createIntValue(int idx, Object val) throws DLTException {
    return new RegExIntValue(idx,net.getIntegerValueManipulator().integerValueMerge(idx, VALUE_NOT_PRESENT, val));
  }

  /**
   * Each list entry is cast to RegExElement; any other object throws ClassCastException.
   */
  private RegExElement[] toArray(List l) {
    RegExElement[] result = new RegExElement[l.size()];
    int i = 0;
    for (Iterator it = l.iterator(); it.hasNext();)
      result[i++] = (RegExElement) it.next();
    return result;
  }

  /**
   * A concatenation of zero elements builds nothing and returns the node it was given, which acts
   * as the empty word.
   */
  public RegExElement createEmpty() {
    RegExElement[] list = new RegExElement[0];
    return new RegExConcatenation(list);
  }

  public RegExElement createConcatenation(RegExElement a,RegExElement b) {
    RegExElement[] rel = {a,b};
    return new RegExConcatenation(rel);
  }
  public RegExElement createConcatenation(RegExElement[] rel) {
    return new RegExConcatenation(rel);
  }
  public RegExElement createConcatenation(List l) {
    return new RegExConcatenation(toArray(l));
  }

  public RegExElement createAlternation(RegExElement[] rel) {
    return new RegExAlternation(rel);
  }
  public RegExElement createAlternation(RegExElement a, RegExElement b) {
    RegExElement[] rel = {a,b};
    return new RegExAlternation(rel);
  }
  public RegExElement createAlternation(List l) {
    return new RegExAlternation(toArray(l));
  }

  public RegExElement createIntersection(RegExElement[] rel) {
    return new RegExIntersection(rel);
  }
  public RegExElement createIntersection(RegExElement a, RegExElement b) {
    RegExElement[] rel = {a,b};
    return new RegExIntersection(rel);
  }
  public RegExElement createIntersection(List l) {
    return new RegExIntersection(toArray(l));
  }

  public RegExElement createLoop(RegExElement e) {
    return new RegExLoop(e);
  }
  /**
   * Makes e optional: e or the empty word.
   */
  public RegExElement createTest(RegExElement e) {
    return createAlternation(e,createEmpty());
  }
  /**
   * Gives one or more e: any number of e followed by one more.
   */
  public RegExElement createInstanceAndLoop(RegExElement e) {
    return createConcatenation(createLoop(e),e);
  }
  public RegExElement createSubexpression(RegExElement e) {
    return e;
  }
  /**
   * Emits min copies of e, then either a loop when max is -1 or max-min nested optional copies.
   * For min 2 and max 4 the result is e e (e (e | empty) | empty), matching two to four e. When
   * max equals min, or is below it without being -1, only the min copies remain; min 0 with max 0
   * gives the empty word.
   */
  public RegExElement createRepetition(final RegExElement e, int min, int max) {
    ArrayList l = new ArrayList(min);
    for (int i = 0; i < min; i++) {
      l.add(e);
    }
    if (max == -1) l.add(createLoop(e));
    else if (max > min) {
      RegExElement res = createTest(e);
      int ad = max - min;
      // Each pass wraps the previous optional tail as (e tail | empty), adding one more optional
      // copy; for ad 2 it runs once.
      for (int i = 1; i < ad; i++) {
        res = createAlternation(createConcatenation(e,res), createEmpty());
      }
      l.add(res);
    }
    return createConcatenation(l);
  }

  public void addRegEx(RegExElement rx, NetGeneric.IndexIterator it,
                       int idx, Object init) throws DLTException {
    // The loop maker's integer value manipulator replaces the net's for the build and the old one
    // is put back at the end, yet init is still merged with the old one.
    net.ensureModifyStarted();
    final NetGeneric.IntegerValueManipulator oldiv =
            net.setIntegerValueManipulator(loopMaker.getIntegerValueManipulator());
    // Starts from a new node whose transition idx carries init, so the expression is built to end
    // on that value.
    int prebuild = net.modifyNode(REFERRER_NONE, idx,
              oldiv.integerValueMerge(
                         idx,VALUE_NOT_PRESENT,init));
    int build = rx.build( prebuild);
    // Holds the built node while the loop maker is reset to it and applied to the entry chosen by
    // it, then releases it.
    net.getReferences().addReference(REFERRER_NONE,build);
    loopMaker.reset(build);
    net.modifyEntry(it,loopMaker);
    net.getReferences().removeReference(REFERRER_NONE,build);
    net.setIntegerValueManipulator(oldiv);
  }

  private class RegExIntValue implements RegExElement {
    final int idx;
    final int val;
    RegExIntValue(int idx_, int val_) {
      idx=idx_;val=val_;
    }
    public int build(int base) throws DLTException {
      // Passes the incoming node to modifyNode as its first argument together with idx and val,
      // whereas a transition passes REFERRER_NONE and uses the incoming node as the value.
      return net.modifyNode(base,idx,val);
    }
    public String toString() {
      return ""+idx+"->"+val;
    }
  }

  private class RegExTransition implements RegExElement {
    final int trans;
    RegExTransition(int trans_) {
      trans = trans_;
    }
    public int build(int base) throws DLTException {
      // Asks for a node whose transition trans has the incoming node as its value, so reading
      // trans leads on to base.
      return net.modifyNode(REFERRER_NONE, trans, base);
    }
    public String toString() {
      return ""+trans;
    }
  }

  private class RegExConcatenation implements RegExElement {
    RegExElement[] args;
    RegExConcatenation(RegExElement[] args_) {
      args = args_;
    }
    public int build(int n) throws DLTException {
      // Builds from the last element to the first, feeding each result to the one before, so the
      // first element's node starts the whole sequence.
      for (int i = args.length-1; i >= 0; i--) n = args[i].build(n);
      return n;
    }
    public String toString() {
      String res = "";
      if (args.length > 0) res += args[0];
      for (int i = 1; i < args.length; i++) res += " " + args[i];
      return res;
    }
  }

  private class RegExAlternation implements RegExElement {
    RegExElement[] args;
    RegExAlternation(RegExElement[] args_) {
      // At least one branch is required, since build and toString read the last and first entries.
      assert args_.length > 0;
      args = args_;
    }
    /**
     * Builds every branch toward the same node n and folds them from the last one backward with
     * loopMaker.mergeBranches. A reference is held on n, on the running result and on each new
     * branch while the next build or merge runs, and dropped once both inputs are merged; at the
     * end the hold on n goes and the hold on the result is released through
     * removeReferenceKeeping. With one branch the loop is skipped and that branch's node is
     * returned.
     */
    public int build(int n) throws DLTException {
      net.getReferences().addReference(REFERRER_NONE,n);
      int build = args[args.length-1].build(n);
      net.getReferences().addReference(REFERRER_NONE,build);
      for (int i = args.length-2; i >= 0; i--) {
        int ibuild = args[i].build(n);
        net.getReferences().addReference(REFERRER_NONE,ibuild);
        int newbuild = loopMaker.mergeBranches(build,ibuild);
        net.getReferences().addReference(REFERRER_NONE,newbuild);
        net.getReferences().removeReference(REFERRER_NONE,build);
        net.getReferences().removeReference(REFERRER_NONE,ibuild);
        build = newbuild;
      }
      net.getReferences().removeReference(REFERRER_NONE,n);
      net.getReferences().removeReferenceKeeping(REFERRER_NONE,build,build);
      return build;
    }
    public String toString() {
      String res = "(" + args[0].toString();
      for (int i = 1; i < args.length; i++) res += " | " + args[i].toString();
      return res + ")";
    }
  }

  private class RegExIntersection implements RegExElement {
    RegExElement[] args;
    RegExIntersection(RegExElement[] args_) {
      assert args_.length > 0;
      args = args_;
    }
    /**
     * Same fold and reference handling as alternation, but branches are combined by the in-place
     * intersector.
     */
    public int build(int n) throws DLTException {
      net.getReferences().addReference(REFERRER_NONE,n);
      int build = args[args.length-1].build(n);
      net.getReferences().addReference(REFERRER_NONE,build);
      for (int i = args.length-2; i >= 0; i--) {
        int ibuild = args[i].build(n);
        net.getReferences().addReference(REFERRER_NONE,ibuild);
        int newbuild = intersector.mergeBranches(build,ibuild);
        net.getReferences().addReference(REFERRER_NONE,newbuild);
        net.getReferences().removeReference(REFERRER_NONE,build);
        net.getReferences().removeReference(REFERRER_NONE,ibuild);
        build = newbuild;
      }
      net.getReferences().removeReference(REFERRER_NONE,n);
      net.getReferences().removeReferenceKeeping(REFERRER_NONE,build,build);
      return build;
    }
    public String toString() {
      String res = "(" + args[0].toString();
      for (int i = 1; i < args.length; i++) res += " & " +
                                          args[i].toString();
      return res + ")";
    }
  }

  private class RegExLoop implements RegExElement {
    RegExElement loop;
    RegExLoop(RegExElement loop_) {
      loop = loop_;
    }
    /**
     * Builds the body toward a fresh node whose transition 1 carries a value from allocateLoopNest
     * for the current level, merges the body with the exit node n, then lets attachLoopEnds close
     * the loop. loopnest is raised only while the body builds, so a loop inside the body gets the
     * next level; it is lowered again before attachLoopEnds, which therefore sees this loop's own
     * level.
     */
    public int build(int n) throws DLTException {
      int linkIn = net.modifyNode(REFERRER_NONE,1, loopMaker.allocateLoopNest(loopnest++));
      int linkLoop = loop.build(linkIn);
      loopnest--;
      net.getReferences().addReference(REFERRER_NONE,linkLoop);
      net.getReferences().addReference(REFERRER_NONE,n);
      int merged = loopMaker.mergeBranches(n,linkLoop);
      net.getReferences().addReference(REFERRER_NONE,merged);
      net.getReferences().removeReference(REFERRER_NONE,linkLoop);
      // Drops the hold on n while naming merged as the node to keep.
      net.getReferences().removeReferenceKeeping(REFERRER_NONE,n,merged);
      int fixed = loopMaker.attachLoopEnds(merged, loopnest);
      net.getReferences().addReference(REFERRER_NONE,fixed);
      net.getReferences().removeReference(REFERRER_NONE,merged);
      net.getReferences().removeReferenceKeeping(REFERRER_NONE,fixed,fixed);
      return fixed;
    }
    public String toString() {
      return "(" + loop + ")*";
    }
  }

  public static interface RegExElement {
    /**
     * Takes the node the element must lead to and returns the node from which the element's path
     * starts, changing the net along the way.
     */
    public int build(int nartyButI) throws DLTException;
  }
}
