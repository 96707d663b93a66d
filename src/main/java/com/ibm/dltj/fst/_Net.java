package com.ibm.dltj.fst;

import static com.ibm.dltj.fst._NetDefs.DLT_NODE_CHAIN;
import static com.ibm.dltj.fst._NetDefs.DLT_NODE_GLOSS;
import static com.ibm.dltj.fst._NetDefs.DLT_NODE_LSEARCH;
import static com.ibm.dltj.fst._NetDefs.DLT_NODE_PTR_GLOSS;
import static com.ibm.dltj.fst._NetDefs.ILLEGAL_POSITION;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * DLT network implementation and functions.
 * Defines a set of functions for network implementations.
 */
abstract class _Net extends _NetNodeFunctions {


   /** @category internal common */
   static private final String COPYRIGHT =
         "\n\n"                                             +
         "(C) Copyright Example Vendor 2003, 2009.\n\n";

   /** @category internal common */
   static String getCopyright() {return COPYRIGHT;}

         // mode values
   /** @category internal common*/
   boolean enchain = false;
   /** @category internal common*/
   boolean contracted = false;
   int fileFstFormat = 0;

   /** @category internal common*/
   int first_node = -1; // index to first node in the array, if present.


   public int first_ptr() {return first_node;}

   /** Add a tail to a non-gloss node.
     * @category internal common
     *
     * @param chars - characters of the tail, positioned at the parent's character.
     * @param limit - end index of the word.
     * @param parent - parent position of node.
     * @param dnode -  node to add the tail to.
     * @param gloss - gloss for the new final node.
     */
   private void add_tail(CharacterIterator chars, int limit, int parent, int dnode, Object gloss) throws DLTException
   {
      // room for one more entry
      int clonetrans = num_entries(dnode)+1;

      // A node with one more entry may need a different layout than the current one, so the type
      // is asked for before sizing.
      int type = next_recommended_type(dnode,1);

      int allocSize = size_up_node(type,clonetrans);
      // When the grown node does not fit in the old storage, a new node is built and the old one
      // is freed at the end; otherwise the char is added in place.
      boolean allocDest = allocSize>node_size(dnode);

      int linkNode;
      if (allocDest) {
         linkNode = allocate( allocSize, ILLEGAL_POSITION );
         instantiate_node(linkNode,type,clonetrans);
         // link the parents to it.
         if (dnode==first_node) {
            // The root has no parent transition to rewrite, so only the root index moves.
            first_node = linkNode;
         } else if (!this.replace(parent,chars,limit,linkNode)) {
            throw new IllegalStateException(Messages.getString("cannot.addlink"));
         }
      // Stay in the existing node.
      } else {
         if (parent!=ILLEGAL_POSITION) {
            // Advances the iterator past the parent's character so it points at the first char to
            // add to this node.
            next(parent,chars);
         }
         linkNode = dnode;
      }

      // Characters still to place after the one added to linkNode. For example, index 2 with limit
      // 6 gives 3.
      int cnt = limit-chars.getIndex() - 1;
      int AllocSize = size_up_node(DLT_NODE_GLOSS,0);
      int child = ILLEGAL_POSITION;

      // The added char is the last of the word, so its transition points straight at the new gloss
      // node.
      if ( cnt<=0 ) {
         child = this.allocate( AllocSize, ILLEGAL_POSITION );
         if (allocDest) {
            copy_add(linkNode,dnode,chars,child);
         }else {
            this.add(linkNode,chars,child);
         }
      } else {
         // Without chaining, or with a single char left, the tail is a run of one-char nodes;
         // otherwise one chain node holds all remaining chars.
         if (cnt==1 || !enchain) {
            child = this.new_node(1,1);
            // The first one-char node is already counted here, so the loop builds only the rest.
            --cnt;
            if (allocDest) {
               copy_add(linkNode,dnode,chars,child);
            }else {
               this.add(linkNode,chars,child);
            }
            while (cnt-->0) {
               int leaf = this.new_node(1,1);
               this.set_chars(child,chars,0,leaf);
               child = leaf;
            }
         } else {
            child = new_node(4,cnt);
            if (allocDest) {
               copy_add(linkNode,dnode,chars,child);
            }else {
               this.add(linkNode,chars,child);
            }
         }
         // The last tail node links to a fresh gloss node, which is instantiated below for both
         // branches.
         int leaf = this.allocate( AllocSize, ILLEGAL_POSITION );
         this.set_chars(child,chars,0,leaf);
         child = leaf;
      }

      this.instantiate_node(child,DLT_NODE_GLOSS,0);

      this.processNew(child, gloss);
      if (allocDest) {
         // Freed only after the copy has taken its entries, since copy_add reads from dnode.
         this.deallocate(dnode);
      }

   }

   /**
    *  Nodes allocated by prepare5 for split_chain5.
    */
   private int node1;
   private int node2;
   private int node3;
   private int node4;
   private int node5;

   /**
    * A node count of zero means that node is not needed; its reference then falls through to the
    * next node in the chain (node4, or trans5 for node5), so the links set later still reach the
    * right target.
    */
   private void prepare5( int type1, int ns1, int type2, int ns2, int type3, int ns3,
                          int type4, int ns4, int type5, int ns5, int trans5 ) {
      int size1 = ns1>0?size_up_node(type1,ns1):0;
      int size2 = ns2>0?size_up_node(type2,ns2):0;
      int size3 = ns3>0?size_up_node(type3,ns3):0;
      // The gloss node is always needed, so node4 is allocated whatever ns4 is.
      int size4 = size_up_node(type4,ns4);
      int size5 = ns5>0?size_up_node(type5,ns5):0;

      if (size1>0) node1 = allocate( size1, ILLEGAL_POSITION );
      if (size2>0) node2 = allocate( size2, ILLEGAL_POSITION );
      if (size3>0) node3 = allocate( size3, ILLEGAL_POSITION );
      node4 = allocate( size4, ILLEGAL_POSITION );
      if (size5>0) node5 = allocate( size5, ILLEGAL_POSITION );
      // Fix up unused references.
      if (size5==0) node5=trans5;
      if (size3==0) node3=node4;
      if (size2==0) node2=node3;
      if (size1==0) node1=node2;
   }

   /** Split a chain node to handle the add for a gloss.
     * @category internal common
     * @param chars - string to add
     * @param secondCharIdx - end index of the word
     * @param parent - parent position of node.
     * @param dnode -  position of the chain node.
     * @param gloss - gloss for the new final node.
     */
   private void split_chain5(CharacterIterator chars, int secondCharIdx, int parent, int dnode, Object gloss) throws DLTException
   {
      int type1 = this.getType(dnode);
      int type3 = type1;
      int type5 = type1;
      int tostart = chars.getIndex();

      if ( parent!=ILLEGAL_POSITION ) {
         next(parent,chars);
      }


      int wlen = secondCharIdx - chars.getIndex();

      // Number of leading chain chars that match the word; this prefix becomes node1.
      int clen2 = match( dnode, chars );

      // A branch node of two entries is needed only when both the word and the chain go on past
      // the match.
      int ns2 = (wlen>clen2 && num_chars(dnode)>clen2)?2:0;
      // Word chars left after the match and the branch char. For example, wlen 5 with clen2 2 and
      // a branch gives 2.
      int ns3 = wlen - clen2 - ns2/2;
      int ns5 = num_chars(dnode) - clen2 - ns2/2;


      if (clen2==1) {
         // A one-char prefix is kept as a simple search node instead of a chain.
         type1 = DLT_NODE_LSEARCH;
      }
      int ns1 = clen2;
      int type4 = DLT_NODE_GLOSS;
      int ns4 = 0;

      if (ns3==1) {
         type3 = DLT_NODE_LSEARCH;
      }
      final int type2 = DLT_NODE_LSEARCH;

      if (ns2==0) {
         // Without a branch the word ends inside the chain, so its gloss node also points on to
         // the rest of the chain.
         type4 = DLT_NODE_PTR_GLOSS; // gloss node that also links to the rest of the chain
         ns4=1;
      }
      if (ns5==1) {
         type5 = DLT_NODE_LSEARCH;
      }
      int trans5 = this.get_trans(dnode,0);

      prepare5(   type1,  ns1,
                  type2,  ns2,
                  type3,  ns3,
                  type4,  ns4,
                  type5,  ns5,
                  trans5
                  );

      // set the first node to the parent
      if (parent!=ILLEGAL_POSITION) {
         // replace walks from the parent again, so the iterator goes back to the parent's
         // character.
         chars.setIndex(tostart);
         if (!replace(parent,chars,secondCharIdx,node1)) {
            throw new IllegalStateException(Messages.getString("cannot.addglosscorr"));
         }
      } else {
         first_node = node1;
      }

      if (ns1>0) {
         instantiate_node(node1,type1,ns1);
         this.set_chars(node1,chars,0,node2);
      }

      if (ns2>0) {
         instantiate_node(node2,type2,ns2);
         // The branch keeps the chain's next char, linked to the rest of the old chain, beside the
         // word's next char.
         this.set_char(node2,0,this.get_char(dnode,clen2));
         this.set_trans(node2,0,node5);
         this.set_chars(node2,chars,1,node3);
      }

      if (ns3>0) {
         instantiate_node(node3,type3,ns3);
         this.set_chars(node3,chars,0,node4);
      }

      instantiate_node(node4,type4,ns4);

      if (ns2==0) {
         this.set_trans(node4,0,node5);
      }

      processNew(node4, gloss);

      if (ns5>0) {
         instantiate_node(node5,type5,ns5);
         int setidx = 0;
         // The chain chars after the matched prefix and the branch char are copied into node5.
         for (int getidx=clen2+ns2/2,numchars=num_chars(dnode); getidx<numchars; ++getidx, ++setidx) {
            this.set_char(node5,setidx,this.get_char(dnode,getidx));
         }
         this.set_trans(node5,0,trans5);
      }

      // The old chain is freed last, after its chars and final transition have been copied out.
      this.deallocate(dnode);

   }



   /**
    * Add a word that continues past an existing gloss node.
    *
    * @category internal common
    *
    * The gloss node is replaced by a pointer gloss node that keeps the old gloss
    * and links to the new tail; the old gloss node becomes the end of the tail.
    *
    * @param chars - characters to add
    * @param limit - end index of the word
    * @param parent - parent node
    * @param dnode - existing gloss node
    * @param gloss - gloss for the new word
    */
   private void add_gloss_tail(CharacterIterator chars, int limit, int parent, int dnode, Object gloss) throws DLTException
   {
      int oldgloss = new_node(DLT_NODE_PTR_GLOSS,1);
      // The new pointer gloss node keeps the old word's gloss; dnode is then reused as the gloss
      // node of the new word.
      this.setGlossIdx(oldgloss,this.getGlossIdx(dnode));

      if ( parent!=ILLEGAL_POSITION ) {
         if (!replace(parent,chars,limit,oldgloss)) {
            throw new IllegalStateException(Messages.getString("cannot.addglosscorr"));
         }
      } else {
         first_node = oldgloss;
      }
      processNew(dnode, gloss);

      final int wlen = limit-chars.getIndex() ;
      int newchild;

      if (wlen==1 || !enchain) {
         int parentnode = new_node(1,1);
         this.set_trans(oldgloss,0,parentnode);
         int cnt = wlen-1;
         while ( cnt-->0 ) {
            int child = new_node(1,1);
            this.set_chars(parentnode,chars,0,child);
            parentnode = child;
         }
         newchild = parentnode;
      } else {
         newchild = new_node(4,wlen);
         this.set_trans(oldgloss,0,newchild);
      }
      // The tail ends at dnode, so the old gloss node becomes the final node of the new word.
      this.set_chars(newchild,chars,0, dnode);

   }


   /**
    * Create a gloss node and put the old node underneath it.
    *
    * @category internal
    *
    * @param chars - characters of the word
    * @param limit - end index of the word
    * @param parent - parent node
    * @param dnode - node to put under the new gloss node
    * @param gloss - gloss for the new gloss node
    */
   private void slip_gloss(CharacterIterator chars, int limit, int parent, int dnode, Object gloss) throws DLTException
   {
      int oldgloss = new_node(DLT_NODE_PTR_GLOSS,1);

      if ( parent!=ILLEGAL_POSITION ) {
         if (!replace(parent,chars,limit,oldgloss)) {
            throw new IllegalStateException(Messages.getString("cannot.addglosscorr"));
         }
      }
      // Integer.MAX_VALUE puts no end limit on the replace from the new gloss node.
      this.replace(oldgloss,chars,Integer.MAX_VALUE,dnode);
      processNew(oldgloss,gloss);
   }


   /**
    * Add a word to the network and set the gloss of its final node.
    *
    * @param chars - characters of the word, starting at the current position.
    * @param len - number of characters to add.
    * @param gloss - gloss for the word.
    */

   public void add( CharacterIterator chars, int len, Object gloss )
   throws DLTException
   {
      if (len<=0) {
         throw new IllegalArgumentException(Messages.getString("length.length"));
      }

      int start = chars.getIndex();
      int prev_idx = start;
      int end = start + len;
      // Attempt to match all of the characters.
      int parent = ILLEGAL_POSITION;
      int child = this.first_ptr();
      if (child==ILLEGAL_POSITION) {
         // handle null network first
         throw new DLTException(Messages.getString("fst.notinitialized"));
      }

      while (start<end) {
         start = chars.getIndex();

         // Stops at end, so a match never reads past the word.
         final int nchild = this.next_restricted(child,chars,end);
         if (nchild==ILLEGAL_POSITION) {
            // indicate operation not complete.
            break;
         }
         parent = child;
         child = nchild;
         prev_idx = start;

      }
      if (start==end) {
         // Rewinds to the start of the last matched step so the later helpers can replay it from
         // the parent.
         chars.setIndex(prev_idx);
         final int type = this.getType(child);
         if (type==DLT_NODE_GLOSS || type==DLT_NODE_PTR_GLOSS) {
            processExisting(child, gloss);
         } else {
            // was a node dead end
            if ( !isFinal(parent) ) {
               // The word ends at a non-final node, so a gloss node is placed in front of it.
               slip_gloss(chars,end,parent,child,gloss);
            } else {
               // the parent is final
               processExisting(parent,gloss);
            }
         }

      } else {
         final int type = this.getType(child);
         chars.setIndex(prev_idx);
         if (type==DLT_NODE_GLOSS) {
             // The word goes on past an existing word's end, so a tail hangs from that gloss node.
             add_gloss_tail(chars,end,parent,child,gloss);
         } else if (type==DLT_NODE_CHAIN) {
            split_chain5(chars,end,parent,child,gloss);
         } else {
            this.add_tail(chars,end,parent,child,gloss);
         }
      }
   }

   /**
    * Process the gloss for the existing node.
    *
    * @param node node to set the gloss information into.
    * @param data data to put into the gloss.
    * @throws com.ibm.dltj.DLTException
    */
   abstract void processExisting(int node,Object data) throws DLTException;


   /**
    * Process the gloss for a node that does not currently have a gloss.
    *
    * @param node node to set the gloss information into.
    * @param data data to put into the gloss.
    * @throws com.ibm.dltj.DLTException
    */
   abstract void processNew(int node,Object data) throws DLTException;
   
   abstract int next_recommended_type( int states, int numchild );

   abstract int size_up_node( int type, int maxentries );

   abstract void instantiate_node( int idx, int type, int intialAllocated );

   abstract int allocate( int size, int absloc );

   abstract void deallocate( int nodeidx );

   abstract int new_node( int type, int nentries );

}
