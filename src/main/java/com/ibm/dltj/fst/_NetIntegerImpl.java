/*
 * Stores plain integers as the glosses of a dictionary network: the gloss index kept in each final
 * node is the integer itself, and lookups wrap it back into an IntegerGloss. readContents loads
 * the node data, then the gloss collections, then checks an end marker. Callers walk the network
 * through NodeImpl wrappers over int node positions; allocNode hands them out, and dispose puts
 * them back on a free list that allocNode draws from. remove walks a word from the first node and
 * cuts off the nodes that only that word uses, and removeGloss builds on it. The Integer-only rule
 * is enforced in addGloss, processNew, processExisting and processRemove.
 */
package com.ibm.dltj.fst;

import static com.ibm.dltj.fst._NetDefs.DLT_NODE_GLOSS;
import static com.ibm.dltj.fst._NetDefs.DLT_NODE_PTR_GLOSS;
import static com.ibm.dltj.fst._NetDefs.ILLEGAL_POSITION;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.IntegerGloss;

import java.io.DataInput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Iterator;

/**
 * Network implementation that has integer values as its gloss.
 */

public class _NetIntegerImpl extends _NetIntegerImplBase implements MultiNet
{
   static private final String COPYRIGHT =
         "\n\n"                                             +
         "(C) Copyright Example Vendor 2003, 2009.\n\n";

   /** @category internal*/
   static String getCopyright() {return COPYRIGHT;}

   /**
    * Cap on how many released NodeImpl wrappers are cached; once it is reached, freeNode leaves
    * further wrappers unlinked.
    */
   private static final int MAX_TEMP_NODES = 100;

   /**
    * Free list of node instances for reuse.
    */
   private NodeImpl _free = null;
   /**
    * Count of wrappers in the _free chain, kept in step by allocNode and freeNode.
    */
   private int _freeSize=0;

   /**
    * Get a Node instance for a node of the network.
    *
    * @return node instance, or null for an illegal position.
    */
   WritableNode allocNode(int pnode) {
      // -1 equals ILLEGAL_POSITION, so a missing transition from next or get_trans turns into null
      // rather than a wrapper.
      if (pnode==-1) return null;
      NodeImpl result = null;
      // Pops the list head; nodeAllocated rebinds it to pnode and returns its successor, which
      // becomes the new head.
      if (_free!=null) {
         result = _free;
         _free = result.nodeAllocated(pnode,this);
         --_freeSize;
      } else {
         result = new NodeImpl(pnode,this);
      }
      return result;
   }
   void freeNode( NodeImpl free ) {
      // Pushes only below the cap: with 100 wrappers cached, a 101st is neither linked nor
      // counted.
      if (_freeSize<MAX_TEMP_NODES) {
         free.nodeFree(_free);
         _free = free;
         ++_freeSize;
      }
   }

   /**
    * Get the first node in the set.
    *
    * @return first node in the network's dictionary.
    */
   public Node first() {
      // Yields null while first_node is still -1.
      return this.allocNode(this.first_ptr());
   }



   /**
    * Read network contents from DataInput.
    * @param dis DataInput input containing contents
    * @throws com.ibm.dltj.DLTException network file format issue
    * @throws IOException reading data from disk or other stream.
    * @see #readFSAContents
    */
   public long readContents( DataInput dis, int fileOptions ) throws DLTException, IOException
   {
      // Network data
      {
         // The first int must equal the fixed dictionary signature; any other value stops reading
         // before any node data is loaded.
         int magic = dis.readInt();
         // dictionary signature
         if (magic!=-1161904401) {
            throw new DLTException(Messages.getString("error.dict.signature"));
         }
         // The second int is the size of the node data in bytes, converted to an int count below
         // (4096 bytes gives 1024 ints); the third int is read and ignored.
         int get = dis.readInt();
         dis.readInt();
         // The value 4 in fileOptions selects syntClean, which is passed on to readFSAContents.
         boolean syntClean = (fileOptions & 4)!=0;
         int numInts = get/4/*bytes per int*/;

         this.readFSAContents(dis,numInts,syntClean);
      }

      // Read the gloss data
      int totalIndicies = dis.readInt();


      //
      // Read the gloss collections
      //
      {
         // Reads collections until the entry counts they report add up to totalIndicies; because
         // the test is greater than zero, a count that overshoots also ends the loop.
         int totalTEntries = totalIndicies;
         while ( totalTEntries>0 ) {
            GlossCollection glosset = new GlossCollection();
            this.addGloss(glosset);
            int entries = glosset.readGlossCollectionDetails(dis,this.ownerDictionary);
            totalTEntries -=entries;
         }
      }

      // Any number of -1 ints before the end marker are skipped.
      int marker=dis.readInt();
      while (marker==-1) {
         marker=dis.readInt();
      }
      // end marker
      if (marker!=-84230466) {
         // Without the exact end marker, the read is rejected even though the nodes and glosses
         // were already loaded.
         throw new DLTException(Messages.getString("error.marker"));
      }


      // Returns the number of gloss indices from the stream, not a byte count.
      return totalIndicies;
   }


   /** This method is not part of the public interface. Instead it is used
    *   in the processing of node structure and network reading.
    *
    * @category internal
    *
    * @param pnode
    * @param idx
    * @throws com.ibm.dltj.DLTException
    */       void setGloss( int pnode, Object idx ) throws DLTException{
      // addGloss accepts only an Integer and returns its value, so that value becomes the node's
      // gloss index; any other object raises DLTException.
      setGlossIdx(pnode,addGloss(idx));
   }

   //==================================================
   // MultiNet implementation
   //

   public void setChainPolicy(boolean enchain) {
      // _Net.add reads this flag: when it is true, a new tail of several characters becomes one
      // chain node instead of a run of one-character nodes.
      this.enchain = enchain;
   }
   public boolean getChainPolicy() {
      return this.enchain;
   }
   public boolean isContracted(){
      return this.contracted;
   }
   public boolean isModifiable() {
      // A contracted network reports itself as not modifiable.
      return !isContracted();
   }
   public int getFileFSTFormat() {
      return this.fileFstFormat;
   }
   public void processGlosses(GlossProcessor processor)
   throws DLTException {
      throw new UnsupportedOperationException();
   }
   public void endReading() {
   }
   public void startBuild(boolean firstSeq) {
   }
   public int endBuild() { return 0; }
   /**
    * Returns 1 when the word ends at a gloss node whose gloss and private nodes were removed;
    * returns 0 for an exhausted iterator, a missing transition, a walk that stops early, or an end
    * node that is not final.
    */
   public int remove(CharacterIterator chars, int len) throws DLTException {
      int start = chars.getIndex();
      int end = start+len;
      if (chars.current()==CharacterIterator.DONE) {
         return 0;
      }
      int walknode = first_ptr();
      int lastAltchild = walknode;
      int lastAltchildParent = -1;
      int lastAltchildParent_at = start;
      int oldtype = getType(walknode);
      int lastparent = -1;
      int last_idx = -1;
      int lastAltchild_at = chars.getIndex();
      // At each step the node becomes the last branching point when it has more than one
      // transition or leads to a pointer gloss node, since cutting above such a node would also
      // cut other words; its parent and character index are saved so that the parent link can be
      // rewritten later.
      while ( chars.getIndex()<end) {
         int idx = chars.getIndex();

         int nchild = next_restricted(walknode,chars,end);


         if (nchild==-1) {
            return 0;
         }
         final int type = getType(nchild);
         if (num_trans(walknode)>1 || type==DLT_NODE_PTR_GLOSS) {
            lastAltchild = walknode;
            lastAltchild_at = idx;
            lastAltchildParent = lastparent;
            lastAltchildParent_at = last_idx;
         }
         last_idx = idx;
         oldtype = type;
         lastparent = walknode;
         walknode = nchild;
      }
      // Rejects a walk that stopped before end while characters remain.
      if (chars.getIndex()!=end && chars.current()!=CharacterIterator.DONE) {
         return 0;
      }


      // oldtype is the type of the node reached by the last transition; only the two gloss types
      // mark a stored word.
      if (oldtype==DLT_NODE_PTR_GLOSS || oldtype==DLT_NODE_GLOSS) {
         // Found the word: remove its gloss and the nodes only it uses.
         removeGloss(this.getGlossIdx(walknode));
         // A pointer gloss node also leads on to longer words, so only that node is dropped and
         // its single successor is linked in its place.
         if (oldtype==DLT_NODE_PTR_GLOSS) {
            // Link the last branching node directly to what follows the pointer gloss node.
            final int trans = get_trans(walknode,0);
            this.deallocate(walknode);
            chars.setIndex(lastAltchild_at);
            replace(lastAltchild,chars,end,trans);
            return 1;
         }
         // Detach the branch leading to the gloss node.
         chars.setIndex(lastAltchild_at);
         // Takes one transition again from the branching node to find the top of the branch to
         // discard.
         int nchild = next_restricted(lastAltchild,chars,end);
         // If the branch starts at a pointer gloss node, a shorter word ends there; its gloss
         // index moves to a new plain gloss node that takes its place.
         if (getType(nchild)==DLT_NODE_PTR_GLOSS) {
            int TrueNode = getGlossIdx(nchild);
            int newnode = new_node(DLT_NODE_GLOSS,0);
            setGlossIdx(newnode,TrueNode);
            chars.setIndex(lastAltchild_at);

            replace(lastAltchild,chars,end,newnode);
         } else {
            //
            // Copy the branching node without the transition and replace it.
            //
            chars.setIndex(lastAltchild_at);
            // Builds a copy of the branching node without the word's character, then links the
            // copy either as the first node or from the branching node's parent.
            int newnode = dupRemoveChar(lastAltchild,chars.current());
            if (lastAltchild==first_ptr()) {
               first_node = newnode;
            } else {

               chars.setIndex(lastAltchildParent_at);
               this.replace(lastAltchildParent,chars,end,newnode);
            }
            this.deallocate(lastAltchild);
         }
         // Need to remove all of the parts of this net.
         while (nchild!=-1) {
            // Frees the detached branch along transition 0 until get_trans returns -1; a node with
            // more than one transition means the branch was shared, which is reported as a network
            // error.
            int numTrans = this.num_trans(nchild);
            if ( numTrans>1 ) {
               throw new DLTException(Messages.getString("error.network"));
            }
            int inext = get_trans(nchild,0);
            this.deallocate(nchild);
            nchild = inext;
         }
         return 1;

      }
      return 0;
   }

   public Iterator iterator() {
      return new Net.WordIterator( this.first() );
   }

   public Iterator iteratorAC(String pref) {
      return new Net.WordIterator( this.first(), pref, true );
   }

   public void removeGloss( CharacterIterator str, int stlen, Gloss gloss ) throws DLTException
   {
      // A null gloss removes the whole word.
      if (gloss==null) {
         remove(str,stlen);
         return;
      }
      if (contracted) {
         throw new IllegalStateException(Messages.getString("wrong.call"));
      }
      int start = str.getIndex();
      // Returns without change when the word is absent or its end node holds no gloss.
      int fin = getFinalNode(str, stlen);
      if (fin==ILLEGAL_POSITION || !this.isFinal(fin)) {
         return;
      }

      // processRemove accepts any Integer and throws for anything else, so the word is removed for
      // every integer gloss.
      if (!this.processRemove(fin,gloss)) {
         return;
      }
      // getFinalNode moved the iterator, so it is rewound before remove walks the word again.
      str.setIndex(start);
      remove(str,stlen);
   }


   /** @category internal*/
   GlossCollection getGlossByIdx(int idx)
   {
      // Wraps the index itself; no table lookup is involved.
      return new GlossCollection(new IntegerGloss(idx));
   }

   /** @category internal*/
   GlossCollection getGlossForNode(int pnode)
   {
      return getGlossByIdx(this.getGlossIdx(pnode));
   }
   /** @category internal*/
   int addGloss( Object idx ) throws DLTException{
      if (idx instanceof Integer) {
         return ((Integer)idx).intValue();
      }
      throw new DLTException(Messages.getString("wrong.call"));
   }

   /** @category internal*/
   void removeGloss( int idx )
   {
      throw new IllegalStateException(Messages.getString("wrong.call"));
   }

   /**
    * Process the gloss for the existing node.
    *
    * @param node node to set the gloss information into.
    * @param data data to put into the gloss.
    * @throws com.ibm.dltj.DLTException
    */@Override
    void processExisting( int node, Object data ) throws DLTException
   {
      if (data instanceof Integer) {
         this.setGlossIdx(node,((Integer)data).intValue());
      } else {
         throw new DLTException(Messages.getString("wrong.call"));
      }
   }

   /**
    * Process the gloss for a node that does not currently have a gloss.
    *
    * @param node node to set the gloss information into.
    * @param data data to put into the gloss.
    * @throws com.ibm.dltj.DLTException
    */@Override
    void processNew( int node, Object data ) throws DLTException
   {
      if (data instanceof Integer) {
         this.setGlossIdx(node,((Integer)data).intValue());
      } else {
         throw new DLTException(Messages.getString("wrong.call"));
      }
   }

   boolean processRemove( int node, Object data ) throws DLTException
   {
      if (data instanceof Integer) {
         return true;
      } else {
         throw new DLTException(Messages.getString("wrong.call"));
      }
   }

   public WritableNode newNode(int type, int nentries) {
      // Returns null when new_node yields -1.
      final int pnode = this.new_node( type, nentries );
      return this.allocNode(pnode);
   }



   public void setFirstNode( Node nd) throws DLTException
   {
      // Only NodeImpl wrappers carry a network position, so any other Node type is rejected.
      if (nd instanceof NodeImpl) {
         this.first_node=((NodeImpl)nd).getPNode();
      } else {
         throw new DLTException(Messages.getString("wrong.call"));
      }
   }
   
   /**
    * Glosses are equal when their indices are equal; the hash offsets the value by 17, so equal
    * glosses hash alike.
    */
   boolean glossesEqual( int gl1, int gl2) {
      return gl1==gl2;
   }
   int glossHash( int gl ) {
      return gl+17;
   }
   public MultiNet getMultiNet() {
      return this;
   }

   // Node instance over a node index of the network; instances are reused through the free list.
   private static class NodeImpl implements WritableNode {
      /**
       * Network position this wrapper stands for; set to -1 by deallocate and dispose.
       */
      private int pnode;
      private _NetIntegerImpl _net;
      /**
       * Next wrapper in the free list, set only while this wrapper sits in the list.
       */
      private NodeImpl _nextFree;
      NodeImpl(int pnode,_NetIntegerImpl net) {
         this.pnode = pnode;
         this._net = net;
      }
      int getPNode() {
         return this.pnode;
      }
      void nodeFree( NodeImpl nf ) {
         this._nextFree = nf;
         // Drops the network reference while the wrapper is free; nodeAllocated sets it again.
         this._net = null;
      }
      NodeImpl nodeAllocated( int pnode, _NetIntegerImpl net ) {
         this.pnode = pnode;
         this._net = net;
         NodeImpl result = this._nextFree;
         this._nextFree = null;
         return result;
      }

      /**
       * Each navigation returns a new or recycled wrapper, or null when there is no transition;
       * callers can hand wrappers back through dispose.
       */
      public com.ibm.dltj.fst.Node next(char chr) {
         int npnode = _net.next(pnode,chr);
         return _net.allocNode(npnode);
      }
      public com.ibm.dltj.fst.Node next(CharacterIterator chr) {
         int npnode = _net.next(pnode,chr);
         return _net.allocNode(npnode);
      }
      public com.ibm.dltj.fst.Node previous(CharacterIterator chr) {
         int npnode = _net.previous(pnode,chr);
         return _net.allocNode(npnode);
      }
      public int num_trans(){
         return _net.num_trans(pnode);
      }
      public int num_chars(){
         return _net.num_chars(pnode);
      }


      public com.ibm.dltj.fst.Node get_trans(int idx) {
         int npnode = _net.get_trans(pnode,idx);
         return _net.allocNode(npnode);
      }
      public char get_char(int idx) {
         return _net.get_char(pnode,idx);
      }
      public java.lang.String get_chars(int idx) {
         return _net.get_chars(pnode,idx);
      }

      public void set_trans( int trans, com.ibm.dltj.fst.Node statenumber) throws com.ibm.dltj.DLTException {
         if (statenumber instanceof NodeImpl) {
            _net.set_trans(pnode,trans,((NodeImpl)statenumber).pnode);
         } else {
            throw new IllegalStateException(Messages.getString("cannot.usefunction"));
         }
      }
      public void process_glosses(com.ibm.dltj.GlossProcessor gright) throws com.ibm.dltj.DLTException {
         // The gloss is read, transformed by the processor and stored through setGloss, so the
         // processor must return an Integer.
         GlossCollection gc = _net.getGlossForNode(pnode);
         Object res = gright.process(gc);
         _net.setGloss(pnode,res);

      }

      public int addChar(char currentchar,int addIndex, com.ibm.dltj.fst.Node destination) throws com.ibm.dltj.DLTException {
         if (destination instanceof NodeImpl) {
            return _net.addChar(pnode,currentchar,addIndex,((NodeImpl)destination).pnode);
         } else {
            throw new IllegalStateException(Messages.getString("cannot.usefunction"));
         }
      }

      public int add(CharacterIterator chars, int count, int rangeEnd, com.ibm.dltj.fst.Node destination) throws com.ibm.dltj.DLTException {
         if (destination instanceof NodeImpl) {
            return _net.add(pnode,chars,((NodeImpl)destination).pnode);
         } else {
            throw new IllegalStateException(Messages.getString("cannot.usefunction"));
         }
      }

      public int removeChar(char currentchar, int idx) throws com.ibm.dltj.DLTException {
         return _net.removeChar(pnode,currentchar,idx);
      }
      public com.ibm.dltj.fst.Node dupRemoveChar(char currentchar) throws com.ibm.dltj.DLTException {
         int npnode = _net.dupRemoveChar(pnode,currentchar);
         return _net.allocNode(npnode);
      }

      public void deallocate(){
         // The gloss goes first, because getGlossIdx still needs the node's storage.
         removeExistingGloss();
         _net.deallocate( pnode );
         this.pnode = -1;
      }

      /**
       * If this node is final, remove its gloss from the network.
       */
      private void removeExistingGloss(){
         if (isFinal()) {
            int idx = _net.getGlossIdx(pnode);
            // A negative index means no gloss is stored.
            if ( idx>=0 ) {
               _net.removeGloss(idx);
            }
         }
      }

      public boolean isFinal(){
         int oldtype = _net.getType( pnode );
         return oldtype==DLT_NODE_GLOSS || oldtype==DLT_NODE_PTR_GLOSS;
      }

      public void copy(com.ibm.dltj.fst.Node sourcenode) throws com.ibm.dltj.DLTException{
         if (sourcenode instanceof NodeImpl) {
            throw new DLTException(Messages.getString("notimplement"));
         } else {
            throw new DLTException(Messages.getString("notimplement"));
         }
      }

      public GlossCollection getGloss() {
         // Non-final nodes report a null gloss.
         if (isFinal()) {
            return _net.getGlossForNode(pnode);
         } else {
            return null;
         }
      }

      public void setGloss(Object gloss) throws com.ibm.dltj.DLTException {

         // The old gloss of a final node is released before the new one is stored.
         removeExistingGloss();
         _net.setGloss(pnode,gloss);
      }

      public Node nextRestricted(CharacterIterator chars, int newLen) {
         int fc = chars.getIndex();
         // next_restricted takes an absolute limit: the current index plus newLen, so 3 from index
         // 5 stops at 8.
         int npnode = _net.next_restricted(pnode,chars,fc+newLen);
         return _net.allocNode( npnode );
      }
      public int getType() {
         return _net.getType(this.pnode);
      }
      /**
       * Hash and equality go by position alone, so two wrappers for the same node are equal.
       */
      public int hashCode() {
         return pnode;
      }
      public boolean equals(Object obj) {
         return obj instanceof NodeImpl && ((NodeImpl)obj).pnode==pnode;
      }
      public void dispose(){
         // The position is cleared before the wrapper goes to freeNode, which caches it only while
         // under the cap.
         this.pnode = -1;
         _net.freeNode(this);
      }
   }
}
