package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossReader;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Node store of the integer network: every node is a block of one int array,
 * and a node pointer is the index of its block.
 * <p>
 * Block layout: int 0 is the block size in ints, int 1 the node type in the low
 * 8 bits and the entry count above them, then the contents:
 * <ul>
 * <li>LSEARCH, BSEARCH: count pairs of (char, target); BSEARCH keeps them sorted by char.</li>
 * <li>CHAIN: the target, then the count chars, two to an int (low half first).</li>
 * <li>GLOSS: the gloss index.</li>
 * <li>PTR_GLOSS: the target, then the gloss index.</li>
 * <li>FORK: count targets.</li>
 * </ul>
 * A free block has type DLT_NODE_INVALID and int 2 links it to the next free
 * block of the same size.
 */
abstract class _NetIntegerImplBase extends _Net {

   /** Ints before the contents of a node: block size, type and count. */
   private static final int HEADER = 2;

   /** Smallest block, so that a freed block can hold its free list link. */
   private static final int MIN_BLOCK = 3;

   /** Largest number of entries kept in a linear search node. */
   private static final int LSEARCH_MAX = 8;

   /** Growth step of the node array for nets created afterwards. */
   private static int min_extend_size = 4096;

   /** The node blocks. */
   private int[] node_array;

   /** End of the used part of node_array. */
   private int node_top = 0;

   /** Heads of the free lists, indexed by block size; -1 ends a list. */
   private int[] free_lists = newFreeLists(64);

   /** Growth step of node_array. */
   private final int extend_size;

   /**
    * Create a net holding only an empty root.
    */
   _NetIntegerImplBase() {
      // The step is fixed per net, so setMinExtendSize only affects nets created afterwards.
      extend_size = min_extend_size;
      node_array = new int[extend_size];
      // An empty search root needs exact size 2, which is raised to MIN_BLOCK, so it takes 3 ints.
      first_node = new_node(DLT_NODE_LSEARCH,0);
   }

   /**
    * Set the minimum growth step of the node array of the nets created afterwards.
    *
    * @param ints growth step in ints, greater than 0
    */
   public static void setMinExtendSize(int ints) {
      if (ints<=0) {
         throw new IllegalArgumentException(Messages.getString("invalid.parameter"));
      }
      // Static: every net created afterwards, in any thread, uses the new step.
      min_extend_size = ints;
   }

   private static int[] newFreeLists(int length) {
      int[] lists = new int[length];
      // ILLEGAL_POSITION in every slot marks every free list empty.
      Arrays.fill(lists,ILLEGAL_POSITION);
      return lists;
   }

   //==================================================
   // Node layout
   //

   private static boolean isSearch(int type) {
      return type==DLT_NODE_LSEARCH || type==DLT_NODE_BSEARCH;
   }

   /**
    * Exact block size of a node of the given type with n entries.
    */
   private static int exact_size(int type, int n) {
      int size;
      switch (type) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH:
            size = HEADER + 2*n;
            break;
         case DLT_NODE_CHAIN:
            // The target, then chars packed two per int: 5 chars take 3 ints, so the size is 2+1+3
            // = 6.
            size = HEADER + 1 + (n+1)/2;
            break;
         case DLT_NODE_PTR_GLOSS:
            // The target and the gloss index, whatever the count.
            size = HEADER + 2;
            break;
         case DLT_NODE_FORK:
            size = HEADER + n;
            break;
         default:
            size = HEADER + 1;
      }
      // Raised so a freed block has room for its free-list link at int 2.
      return size<MIN_BLOCK ? MIN_BLOCK : size;
   }

   /** Content slot k of a node of this type holds a target. */
   private static boolean isTargetSlot(int type, int k) {
      switch (type) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH:
            // Slots alternate char and target, so the odd slots are targets.
            return (k&1)==1;
         case DLT_NODE_CHAIN:
         case DLT_NODE_PTR_GLOSS:
            // Slot 0 is the target; a chain's other slots hold packed chars, a pointer gloss
            // node's slot 1 its gloss.
            return k==0;
         case DLT_NODE_FORK:
            return true;
         default:
            return false;
      }
   }

   /** Content slot k of a node of this type holds a gloss index. */
   private static boolean isGlossSlot(int type, int k) {
      return (type==DLT_NODE_GLOSS && k==0) || (type==DLT_NODE_PTR_GLOSS && k==1);
   }

   /** Index of the gloss slot of a final node. */
   private static int glossSlot(int ptr, int type) {
      return type==DLT_NODE_GLOSS ? ptr+HEADER : ptr+HEADER+1;
   }

   private int content_size(int ptr) {
      return exact_size(getType(ptr),num_entries(ptr))-HEADER;
   }

   private void set_count(int ptr, int n) {
      // The type keeps the low 8 bits; the count has the upper 24, so counts range from 0 to
      // 16777215.
      node_array[ptr+1] = (node_array[ptr+1]&0xff) | (n<<8);
   }

   private char chain_char(int ptr, int i) {
      // Char i is in int i/2 after the target, even i in the low half: char 3 is the high half of
      // int ptr+HEADER+2.
      int w = node_array[ptr+HEADER+1+(i>>1)];
      return (char)((i&1)==0 ? w : w>>>16);
   }

   private void set_chain_char(int ptr, int i, char ch) {
      int at = ptr+HEADER+1+(i>>1);
      // The other half of the int is kept.
      node_array[at] = (i&1)==0 ? (node_array[at]&0xffff0000)|ch : (node_array[at]&0xffff)|(ch<<16);
   }

   /**
    * Find the entry of a search node for a char.
    *
    * @return index of the entry, or -(insertion index)-1 if absent
    */
   private int find_entry(int ptr, char ch) {
      int n = num_entries(ptr);
      if (getType(ptr)==DLT_NODE_BSEARCH) {
         int low = 0;
         int high = n-1;
         while (low<=high) {
            // The unsigned shift gives the right midpoint even if low+high overflows.
            int mid = (low+high)>>>1;
            int c = node_array[ptr+HEADER+2*mid];
            if (c<ch) {
               low = mid+1;
            } else if (c>ch) {
               high = mid-1;
            } else {
               return mid;
            }
         }
         // Encoded like Arrays.binarySearch, so a miss is negative even for insertion point 0.
         return -(low+1);
      }
      for (int i=0; i<n; ++i) {
         if (node_array[ptr+HEADER+2*i]==ch) {
            return i;
         }
      }
      // Linear nodes are unordered; a new entry goes at the end, index n.
      return -(n+1);
   }

   /**
    * Put an entry into a search node in place: appended to a linear search node,
    * at its sorted place in a binary search node.
    *
    * @param replace whether an existing entry for the char may get the new target
    * @return index of the entry
    */
   private int insert_entry(int ptr, char ch, int tgt, boolean replace) throws DLTException {
      int idx = find_entry(ptr,ch);
      if (idx>=0) {
         if (!replace) {
            throw new DLTException(Messages.getString("cannot.replacetransition"));
         }
      } else {
         int n = num_entries(ptr);
         // Insertion happens only in place: a block with no room for one more entry makes the
         // caller get a DLTException.
         if (exact_size(getType(ptr),n+1)>node_size(ptr)) {
            throw new DLTException(Messages.getString("cannot.addtransition"));
         }
         idx = -idx-1;
         int at = ptr+HEADER+2*idx;
         // Entries from idx on move up one pair to open the slot; for a linear node idx is n and
         // nothing moves.
         System.arraycopy(node_array,at,node_array,at+2,2*(n-idx));
         set_count(ptr,n+1);
      }
      // For an existing entry this rewrites the same char and only the target changes.
      node_array[ptr+HEADER+2*idx] = ch;
      node_array[ptr+HEADER+2*idx+1] = tgt;
      return idx;
   }

   /**
    * Sort the entries of a search node by char (insertion sort: the entries are
    * sorted already except for a few).
    */
   private void sort_entries(int ptr) {
      int base = ptr+HEADER;
      for (int i=1, n=num_entries(ptr); i<n; ++i) {
         int ch = node_array[base+2*i];
         int tgt = node_array[base+2*i+1];
         int j = i;
         // The strict > stops at equal chars, so the sort is stable.
         for (; j>0 && node_array[base+2*(j-1)]>ch; --j) {
            node_array[base+2*j] = node_array[base+2*(j-1)];
            node_array[base+2*j+1] = node_array[base+2*(j-1)+1];
         }
         node_array[base+2*j] = ch;
         node_array[base+2*j+1] = tgt;
      }
   }

   private void ensure_capacity(int needed) {
      if (needed>node_array.length) {
         // Grows by extend_size or half the array, whichever is more, and at least to needed, so
         // the array is copied only now and then.
         int len = node_array.length + Math.max(extend_size,node_array.length>>1);
         node_array = Arrays.copyOf(node_array,Math.max(len,needed));
      }
   }

   /**
    * Empty the store, keeping room for the given number of ints.
    */
   private void reset_store(int ints) {
      node_array = new int[Math.max(ints,MIN_BLOCK)];
      node_top = 0;
      // Free blocks belonged to the discarded array, so their lists are dropped too.
      free_lists = newFreeLists(64);
   }

   //==================================================
   // Allocation
   //

   /** @category internal */
   int next_recommended_type( int ptr, int numchild ) {
      int type = getType(ptr);
      if (!isSearch(type)) {
         return type;
      }
      // The node switches to binary search above LSEARCH_MAX: 7 entries plus 2 children gives 9,
      // so BSEARCH.
      return num_entries(ptr)+numchild>LSEARCH_MAX ? DLT_NODE_BSEARCH : DLT_NODE_LSEARCH;
   }

   /**
    * Block size for a node; search nodes get room to grow, their entries
    * rounded up to a power of two.
    * @category internal
    */
   int size_up_node( int type, int maxentries ) {
      if (isSearch(type) && maxentries>2) {
         // Entries are rounded up to a power of two: 3 gives 4, 5 gives 8, 8 stays 8, 9 gives 16.
         return exact_size(type,Integer.highestOneBit(maxentries-1)<<1);
      }
      return exact_size(type,maxentries);
   }

   /**
    * Set the type of a block and its entry count; the contents are cleared to -1.
    * @category internal
    */
   void instantiate_node( int idx, int type, int intialAllocated ) {
      // The count holds the entries in use; the block may have room for more.
      node_array[idx+1] = type | (intialAllocated<<8);
      // Uses the block size at int 0, so allocate must have set it first.
      Arrays.fill(node_array,idx+HEADER,idx+node_array[idx],ILLEGAL_POSITION);
   }

   /**
    * Allocate a block.
    * @category internal
    *
    * @param size size of the block in ints
    * @param absloc index where the block must start when laying out a fresh array,
    *        or ILLEGAL_POSITION to take a free block or the end of the array.
    * @return index of the block
    */
   int allocate( int size, int absloc ) {
      if (size<MIN_BLOCK) {
         size = MIN_BLOCK;
      }
      int ptr;
      // A fixed place is used when laying out a fresh array, and the free lists are bypassed.
      if (absloc!=ILLEGAL_POSITION) {
         ensure_capacity(absloc+size);
         ptr = absloc;
         // Blocks may be placed out of order, so node_top is the highest end seen.
         node_top = Math.max(node_top,absloc+size);
      } else if (size<free_lists.length && free_lists[size]!=ILLEGAL_POSITION) {
         ptr = free_lists[size];
         // Pop: int 2 of a free block links to the next free block of the same size.
         free_lists[size] = node_array[ptr+HEADER];
      } else {
         ensure_capacity(node_top+size);
         ptr = node_top;
         node_top += size;
      }
      // A reused block came from the list of exactly this size, so the stored size stays right.
      node_array[ptr] = size;
      node_array[ptr+1] = DLT_NODE_UNDEF;
      return ptr;
   }

   /** @category internal */
   void deallocate( int nodeidx ) {
      int size = node_array[nodeidx];
      // The list table grows to fit the size, so a block of any size can be listed.
      if (size>=free_lists.length) {
         int[] lists = newFreeLists(size+1);
         System.arraycopy(free_lists,0,lists,0,free_lists.length);
         free_lists = lists;
      }
      // Int 0 keeps the size, and allocate relies on it when the block is reused.
      node_array[nodeidx+1] = DLT_NODE_INVALID;
      node_array[nodeidx+HEADER] = free_lists[size];
      free_lists[size] = nodeidx;
   }

   /** @category internal */
   int new_node( int type, int nentries ) {
      int ptr = allocate(size_up_node(type,nentries),ILLEGAL_POSITION);
      instantiate_node(ptr,type,nentries);
      return ptr;
   }

   //==================================================
   // Node access
   //

   int node_size(int ptr) {
      return node_array[ptr];
   }

   int getType(int node) {
      return node_array[node+1]&0xff;
   }

   int num_entries(int ptr) {
      // The unsigned shift keeps all 24 bits of the count non-negative.
      return node_array[ptr+1]>>>8;
   }

   int num_trans(int ptr) {
      switch (getType(ptr)) {
         case DLT_NODE_CHAIN:
         case DLT_NODE_PTR_GLOSS:
            return 1;
         case DLT_NODE_GLOSS:
            return 0;
         default:
            return num_entries(ptr);
      }
   }

   int num_chars(int ptr) {
      switch (getType(ptr)) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH:
            return 1;
         case DLT_NODE_CHAIN:
            return num_entries(ptr);
         default:
            return 0;
      }
   }

   int get_trans(int ptr, int i) {
      int type = getType(ptr);
      switch (type) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH:
            return (i>=0 && i<num_entries(ptr)) ? node_array[ptr+HEADER+2*i+1] : ILLEGAL_POSITION;
         case DLT_NODE_CHAIN:
         case DLT_NODE_PTR_GLOSS:
            return i==0 ? node_array[ptr+HEADER] : ILLEGAL_POSITION;
         case DLT_NODE_FORK:
            return (i>=0 && i<num_entries(ptr)) ? node_array[ptr+HEADER+i] : ILLEGAL_POSITION;
         default:
            return ILLEGAL_POSITION;
      }
   }

   char get_char(int ptr, int i) {
      int type = getType(ptr);
      if (isSearch(type) && i>=0 && i<num_entries(ptr)) {
         return (char)node_array[ptr+HEADER+2*i];
      }
      if (type==DLT_NODE_CHAIN && i>=0 && i<num_entries(ptr)) {
         return chain_char(ptr,i);
      }
      // 0 for nodes without chars and for out-of-range indices.
      return 0;
   }

   String get_chars(int ptr, int i) {
      int type = getType(ptr);
      if (isSearch(type)) {
         return "" + get_char(ptr,i);
      }
      if (type==DLT_NODE_CHAIN) {
         char[] chars = new char[num_entries(ptr)];
         for (int j=0; j<chars.length; ++j) {
            chars[j] = chain_char(ptr,j);
         }
         return new String(chars);
      }
      return "";
   }

   void set_trans(int ptr, int i, int tr) throws DLTException {
      int type = getType(ptr);
      if (isSearch(type) && i>=0 && i<num_entries(ptr)) {
         node_array[ptr+HEADER+2*i+1] = tr;
      } else if ((type==DLT_NODE_CHAIN || type==DLT_NODE_PTR_GLOSS) && i==0) {
         node_array[ptr+HEADER] = tr;
      } else if (type==DLT_NODE_FORK && i>=0 && i<num_entries(ptr)) {
         node_array[ptr+HEADER+i] = tr;
      } else {
         throw new DLTException(Messages.getString("wrong.call"));
      }
   }

   void set_char(int ptr, int i, char ch) {
      int type = getType(ptr);
      if (isSearch(type)) {
         // No range check: i must be below what the block can hold.
         node_array[ptr+HEADER+2*i] = ch;
      } else if (type==DLT_NODE_CHAIN) {
         set_chain_char(ptr,i,ch);
      }
   }

   /**
    * Fill a node from the iterator and link it to a target node: entry offset of a
    * search node takes the current char (one char read), a chain takes its chars
    * from offset on, a pointer gloss node or a fork only the target.
    *
    * @param len target node
    */
   void set_chars(int ptr, CharacterIterator c, int offset, int len) {
      switch (getType(ptr)) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH:
            // The count is not changed here, so offset must already be below it.
            node_array[ptr+HEADER+2*offset] = c.current();
            node_array[ptr+HEADER+2*offset+1] = len;
            c.next();
            break;
         case DLT_NODE_CHAIN:
            // The chain reads num_entries - offset chars and leaves the iterator past them.
            for (int i=offset, n=num_entries(ptr); i<n; ++i) {
               set_chain_char(ptr,i,c.current());
               c.next();
            }
            node_array[ptr+HEADER] = len;
            break;
         case DLT_NODE_PTR_GLOSS:
            node_array[ptr+HEADER] = len;
            break;
         case DLT_NODE_FORK:
            node_array[ptr+HEADER+offset] = len;
            break;
         default:
            break;
      }
   }

   /**
    * Add a transition on a char to a node in place.
    *
    * @param data WritableNode.DLT_NODE_ADD_REPLACE_EXISTING lets an existing
    *        transition on the char take the new target
    * @param length target node
    * @return index of the entry
    */
   int addChar(int ptr, char c, int data, int length) throws DLTException {
      int type = getType(ptr);
      if (isSearch(type)) {
         return insert_entry(ptr,c,length,data==WritableNode.DLT_NODE_ADD_REPLACE_EXISTING);
      }
      if (type==DLT_NODE_PTR_GLOSS) {
         // A pointer gloss node has one transition on no char; c is ignored and the target
         // replaced.
         node_array[ptr+HEADER] = length;
         return 0;
      }
      throw new DLTException(Messages.getString("cannot.addtransition"));
   }

   /**
    * Add a transition on the current char of the iterator to a search node in
    * place, reading the char; a chain takes its chars from the iterator, a pointer
    * gloss node only the target.
    *
    * @param length target node
    */
   int add(int ptr, CharacterIterator c, int length) throws DLTException {
      int type = getType(ptr);
      if (isSearch(type)) {
         int idx = insert_entry(ptr,c.current(),length,false);
         c.next();
         return idx;
      }
      if (type==DLT_NODE_CHAIN || type==DLT_NODE_PTR_GLOSS) {
         set_chars(ptr,c,0,length);
         return 0;
      }
      throw new DLTException(Messages.getString("wrong.node"));
   }

   /**
    * Fill the new search node nptr, instantiated with one entry more than optr
    * has, with the entries of optr and a transition on the current char of the
    * iterator (read) to the target node.
    *
    * @param length target node
    */
   void copy_add(int nptr, int optr, CharacterIterator c, int length) throws DLTException {
      if (!isSearch(getType(optr)) || !isSearch(getType(nptr))) {
         throw new DLTException(Messages.getString("cannot.copy"));
      }
      int n = num_entries(optr);
      // The old entries are copied unchanged and the new one goes last.
      System.arraycopy(node_array,optr+HEADER,node_array,nptr+HEADER,2*n);
      node_array[nptr+HEADER+2*n] = c.current();
      node_array[nptr+HEADER+2*n+1] = length;
      set_count(nptr,n+1);
      c.next();
      if (getType(nptr)==DLT_NODE_BSEARCH) {
         // Only the new last entry can be out of place, so the insertion sort does a single pass
         // of shifts.
         sort_entries(nptr);
      }
   }

   /**
    * Remove the transition on a char from a search node in place.
    *
    * @return the index the transition had
    */
   int removeChar(int node, char c, int idx) throws DLTException {
      // idx is not used; the entry is found by its char.
      int pos = isSearch(getType(node)) ? find_entry(node,c) : -1;
      if (pos<0) {
         throw new DLTException(Messages.getString("cannot.removetransition"));
      }
      int at = node+HEADER+2*pos;
      int n = num_entries(node);
      // Entries after pos move down one pair to close the gap.
      System.arraycopy(node_array,at+2,node_array,at,2*(n-pos-1));
      set_count(node,n-1);
      return pos;
   }

   /**
    * Create a copy of a search node without the transition on a char; the copy
    * may be empty.
    *
    * @return the new node
    */
   int dupRemoveChar(int node, char c) throws DLTException {
      int type = getType(node);
      int pos = isSearch(type) ? find_entry(node,c) : -1;
      if (pos<0) {
         throw new DLTException(Messages.getString("cannot.dupremove"));
      }
      int n = num_entries(node);
      // For n = 1 the copy has no entries and the minimum block.
      int result = new_node(type,n-1);
      // Entries before pos, then those after it, so the order, and any sorting, is kept.
      System.arraycopy(node_array,node+HEADER,node_array,result+HEADER,2*pos);
      System.arraycopy(node_array,node+HEADER+2*(pos+1),node_array,result+HEADER+2*pos,2*(n-pos-1));
      return result;
   }

   /**
    * Point the transition that next() takes from ptr to another node, moving the
    * iterator as next() does.
    *
    * @param ofs end index of the word; transitions at or past it are not taken
    * @param old_len new target node
    * @return false if there is no such transition
    */
   boolean replace(int ptr, CharacterIterator s, int ofs, int old_len) throws DLTException {
      int at = s.getIndex();
      if (at>=ofs) {
         return false;
      }
      switch (getType(ptr)) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH: {
            int idx = find_entry(ptr,s.current());
            if (idx<0) {
               return false;
            }
            node_array[ptr+HEADER+2*idx+1] = old_len;
            s.next();
            return true;
         }
         case DLT_NODE_CHAIN: {
            int n = num_entries(ptr);
            // A chain is redirected only if all of it matches and it ends at or before ofs.
            if (at+n>ofs || match(ptr,s)!=n) {
               return false;
            }
            node_array[ptr+HEADER] = old_len;
            // match left the iterator at the start; this moves it past the chain, as next() does.
            s.setIndex(at+n);
            return true;
         }
         case DLT_NODE_PTR_GLOSS:
         case DLT_NODE_FORK:
            // Neither reads a char; for a fork, slot 0 is the branch next() takes.
            node_array[ptr+HEADER] = old_len;
            return true;
         default:
            return false;
      }
   }

   /**
    * Remove the transition that next() takes from ptr, moving the iterator as
    * next() does.
    *
    * @param ofs end index of the word
    * @param old_len index hint passed on to removeChar
    * @return the node the transition led to, or -1 if there was none
    */
   int remove(int ptr, CharacterIterator s, int ofs, int old_len) throws DLTException {
      char c = s.current();
      // The char is read before next_restricted moves the iterator.
      int target = next_restricted(ptr,s,ofs);
      if (target!=ILLEGAL_POSITION) {
         if (isSearch(getType(ptr))) {
            removeChar(ptr,c,old_len);
         } else {
            // Other nodes keep their block; their single transition is set to ILLEGAL_POSITION.
            set_trans(ptr,0,ILLEGAL_POSITION);
         }
      }
      return target;
   }

   boolean isFinal(int m) {
      int type = getType(m);
      return type==DLT_NODE_GLOSS || type==DLT_NODE_PTR_GLOSS;
   }

   int getGlossIdx(int m_ptr) {
      int type = getType(m_ptr);
      if (type!=DLT_NODE_GLOSS && type!=DLT_NODE_PTR_GLOSS) {
         return ILLEGAL_POSITION;
      }
      return node_array[glossSlot(m_ptr,type)];
   }

   void setGlossIdx(int m_ptr, int v) {
      int type = getType(m_ptr);
      if (type!=DLT_NODE_GLOSS && type!=DLT_NODE_PTR_GLOSS) {
         throw new IllegalArgumentException(Messages.getString("cannot.setgloss"));
      }
      node_array[glossSlot(m_ptr,type)] = v;
   }

   //==================================================
   // Traversal
   //

   int next(int ptr, char ch) {
      int type = getType(ptr);
      if (isSearch(type)) {
         int idx = find_entry(ptr,ch);
         return idx>=0 ? node_array[ptr+HEADER+2*idx+1] : ILLEGAL_POSITION;
      }
      // Chains and forks give no transition for a single char; only a pointer gloss node passes
      // without reading.
      return type==DLT_NODE_PTR_GLOSS ? node_array[ptr+HEADER] : ILLEGAL_POSITION;
   }

   /**
    * Follow a transition: a search node reads one char, a chain all of its chars
    * or none, a pointer gloss node and a fork read none.
    */
   int next(int ptr, CharacterIterator ci) {
      switch (getType(ptr)) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH: {
            int idx = find_entry(ptr,ci.current());
            if (idx<0) {
               return ILLEGAL_POSITION;
            }
            ci.next();
            return node_array[ptr+HEADER+2*idx+1];
         }
         case DLT_NODE_CHAIN: {
            int start = ci.getIndex();
            for (int i=0, n=num_entries(ptr); i<n; ++i) {
               if (ci.current()!=chain_char(ptr,i)) {
                  // On a partial match the iterator goes back, so a failed chain reads nothing.
                  ci.setIndex(start);
                  return ILLEGAL_POSITION;
               }
               ci.next();
            }
            return node_array[ptr+HEADER];
         }
         case DLT_NODE_PTR_GLOSS:
            return node_array[ptr+HEADER];
         case DLT_NODE_FORK:
            // A fork follows its first branch only.
            return get_trans(ptr,0);
         default:
            return ILLEGAL_POSITION;
      }
   }

   /**
    * Follow a transition reading chars backwards; the iterator is left where it
    * was when there is no transition.
    */
   int previous(int ptr, CharacterIterator ci) {
      int start = ci.getIndex();
      switch (getType(ptr)) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH: {
            // Reads the char before the position; chain char 0 is compared with that char and
            // later chars further back.
            int idx = find_entry(ptr,ci.previous());
            if (idx<0) {
               ci.setIndex(start);
               return ILLEGAL_POSITION;
            }
            return node_array[ptr+HEADER+2*idx+1];
         }
         case DLT_NODE_CHAIN:
            for (int i=0, n=num_entries(ptr); i<n; ++i) {
               if (ci.previous()!=chain_char(ptr,i)) {
                  ci.setIndex(start);
                  return ILLEGAL_POSITION;
               }
            }
            return node_array[ptr+HEADER];
         case DLT_NODE_PTR_GLOSS:
            return node_array[ptr+HEADER];
         case DLT_NODE_FORK:
            return get_trans(ptr,0);
         default:
            return ILLEGAL_POSITION;
      }
   }

   /**
    * Like next, but no transition is taken at or past the limit, nor a chain
    * that would pass it.
    */
   int next_restricted(int node, CharacterIterator string, int limit) {
      int at = string.getIndex();
      if (at>=limit) {
         return ILLEGAL_POSITION;
      }
      // A 3-char chain at index 8 with limit 10 would end at 11, so it is refused.
      if (getType(node)==DLT_NODE_CHAIN && at+num_entries(node)>limit) {
         return ILLEGAL_POSITION;
      }
      return next(node,string);
   }

   /**
    * Number of leading chars of a chain that match the iterator (1 or 0 for a
    * search node); the iterator is left where it was.
    */
   int match(int root, CharacterIterator string) {
      int type = getType(root);
      if (isSearch(type)) {
         return find_entry(root,string.current())>=0 ? 1 : 0;
      }
      if (type!=DLT_NODE_CHAIN) {
         return 0;
      }
      int start = string.getIndex();
      int n = num_entries(root);
      int m = 0;
      while (m<n && string.current()==chain_char(root,m)) {
         ++m;
         string.next();
      }
      string.setIndex(start);
      return m;
   }

   //==================================================
   // Modification
   //

   /**
    * Add a word; a contracted net refuses.
    */
   public void add( CharacterIterator chars, int len, Object gloss ) throws DLTException {
      if (contracted) {
         throw new DLTException(Messages.getString("cannot.modifyFSA"));
      }
      super.add(chars,len,gloss);
   }

   abstract boolean glossesEqual( int gl1, int gl2 );

   abstract int glossHash( int gl );

   /**
    * Contract the net: nodes with equal contents and equal subtrees are merged,
    * and the reachable nodes are copied into an array of exactly their size.
    * Afterwards the net refuses modifications.
    */
   public void contract() throws DLTException {
      // canonical node of every node, found children first
      int[] canon = new int[node_top];
      // ILLEGAL_POSITION means not visited, -2 means children pushed and key pending; any other
      // value is the canonical node.
      Arrays.fill(canon,ILLEGAL_POSITION);
      Map merged = new HashMap();
      // An explicit stack rather than recursion, so a long path cannot overflow the call stack.
      int[] stack = new int[64];
      int sp = 0;
      stack[sp++] = first_node;
      while (sp>0) {
         int ptr = stack[sp-1];
         if (canon[ptr]==ILLEGAL_POSITION) {
            // children first
            canon[ptr] = -2;
            for (int i=num_trans(ptr)-1; i>=0; --i) {
               int child = get_trans(ptr,i);
               // Only unvisited children are pushed; a node pushed twice before its first visit is
               // handled once.
               if (child!=ILLEGAL_POSITION && canon[child]==ILLEGAL_POSITION) {
                  if (sp==stack.length) {
                     stack = Arrays.copyOf(stack,2*sp);
                  }
                  stack[sp++] = child;
               }
            }
         } else {
            --sp;
            // Second time on top: all children now have canonical nodes, so the key can be built;
            // a duplicate stack entry is only popped.
            if (canon[ptr]==-2) {
               NodeKey key = new NodeKey(ptr,canon);
               Integer same = (Integer)merged.get(key);
               if (same==null) {
                  merged.put(key,Integer.valueOf(ptr));
                  canon[ptr] = ptr;
               } else {
                  canon[ptr] = same.intValue();
               }
            }
         }
      }
      // Drops the map so it can be collected before the new array is built.
      merged = null;

      // lay the canonical nodes out in write order, each at its exact size
      int[] order = reachable(canon[first_node],canon);
      int[] newPos = new int[node_top];
      int total = 0;
      for (int i=0; i<order.length; ++i) {
         newPos[order[i]] = total;
         // Exact sizes drop the spare room: an LSEARCH block made for 8 entries that holds 3 now
         // takes 2+6 = 8 ints.
         total += exact_size(getType(order[i]),num_entries(order[i]));
      }
      int[] old = node_array;
      // Read before reset_store replaces the node array.
      int oldFirst = canon[first_node];
      reset_store(total);
      for (int i=0; i<order.length; ++i) {
         int optr = order[i];
         int type = old[optr+1]&0xff;
         int n = old[optr+1]>>>8;
         int ptr = allocate(exact_size(type,n),newPos[optr]);
         node_array[ptr+1] = old[optr+1];
         for (int k=0, size=exact_size(type,n)-HEADER; k<size; ++k) {
            int v = old[optr+HEADER+k];
            if (isTargetSlot(type,k) && v!=ILLEGAL_POSITION) {
               // Targets go to the new place of their canonical node; chars and gloss indices are
               // copied as they are.
               v = newPos[canon[v]];
            }
            node_array[ptr+HEADER+k] = v;
         }
      }
      first_node = newPos[oldFirst];
      contracted = true;
   }

   /**
    * Key of a node whose children already have their canonical nodes: nodes with
    * equal keys can be merged.
    */
   private final class NodeKey {
      private final int ptr;
      private final int[] canon;
      private final int hash;

      NodeKey(int ptr, int[] canon) {
         this.ptr = ptr;
         // canon is shared, not copied, and keeps changing; a key only reads entries of children
         // already done.
         this.canon = canon;
         int type = getType(ptr);
         // The hash starts from type and count, so nodes of different shape seldom collide.
         int h = node_array[ptr+1];
         for (int k=0, size=content_size(ptr); k<size; ++k) {
            int v = node_array[ptr+HEADER+k];
            if (isTargetSlot(type,k)) {
               // Targets compare by canonical node, which is why the children are keyed first.
               v = v==ILLEGAL_POSITION ? v : canon[v];
            } else if (isGlossSlot(type,k)) {
               // Gloss indices hash by gloss content, so equal glosses at different indices can
               // merge.
               v = v<0 ? v : glossHash(v);
            }
            h = 31*h + v;
         }
         this.hash = h;
      }

      public int hashCode() {
         return hash;
      }

      public boolean equals(Object obj) {
         if (!(obj instanceof NodeKey)) {
            return false;
         }
         int other = ((NodeKey)obj).ptr;
         if (node_array[ptr+1]!=node_array[other+1]) {
            return false;
         }
         int type = getType(ptr);
         for (int k=0, size=content_size(ptr); k<size; ++k) {
            int v1 = node_array[ptr+HEADER+k];
            int v2 = node_array[other+HEADER+k];
            if (isTargetSlot(type,k)) {
               v1 = v1==ILLEGAL_POSITION ? v1 : canon[v1];
               v2 = v2==ILLEGAL_POSITION ? v2 : canon[v2];
            } else if (isGlossSlot(type,k) && v1>=0 && v2>=0) {
               if (!glossesEqual(v1,v2)) {
                  return false;
               }
               continue;
            }
            if (v1!=v2) {
               return false;
            }
         }
         return true;
      }
   }

   //==================================================
   // Reading and writing
   //

   /**
    * The nodes reachable from a node, depth first with the start node first and
    * the children of a node in the order of its transitions.
    *
    * @param canon maps every node to the node that stands for it, or null
    */
   private int[] reachable(int start, int[] canon) {
      boolean[] seen = new boolean[node_top];
      int[] order = new int[64];
      int count = 0;
      int[] stack = new int[64];
      int sp = 0;
      stack[sp++] = start;
      while (sp>0) {
         int ptr = stack[--sp];
         // A node may be pushed more than once; it is listed only at its first pop.
         if (seen[ptr]) {
            continue;
         }
         seen[ptr] = true;
         if (count==order.length) {
            order = Arrays.copyOf(order,2*count);
         }
         order[count++] = ptr;
         // Children are pushed last to first, so the first transition is popped first.
         for (int i=num_trans(ptr)-1; i>=0; --i) {
            int child = get_trans(ptr,i);
            if (child!=ILLEGAL_POSITION) {
               if (canon!=null) {
                  // With canon, merged duplicates are replaced by their canonical node.
                  child = canon[child];
               }
               if (!seen[child]) {
                  if (sp==stack.length) {
                     stack = Arrays.copyOf(stack,2*sp);
                  }
                  stack[sp++] = child;
               }
            }
         }
      }
      return Arrays.copyOf(order,count);
   }

   /**
    * @return the number of nodes reachable from the root, which is the number of
    *         node records writeNodes writes
    */
   public int getNodeCount() {
      return reachable(first_node,null).length;
   }

   /**
    * Write the nodes reachable from the root, the root first, as node records:
    * byte char size (2), byte type, byte final flag, byte 0, short count, then by
    * type: 1 and 2 count chars and count node ids; 4 count chars and one id; 5 the
    * gloss reference; 6 one id and the gloss reference; 8 count ids.
    *
    * @return the number of bytes written
    */
   public long writeNodes(DataOutput out) throws IOException {
      int[] order = reachable(first_node,null);
      // Record ids are positions in this order, so the root is id 0.
      int[] id = new int[node_top];
      for (int i=0; i<order.length; ++i) {
         id[order[i]] = i;
      }
      long written = 0;
      for (int i=0; i<order.length; ++i) {
         int ptr = order[i];
         int type = getType(ptr);
         int n = num_entries(ptr);
         // Char size 2 for 16-bit chars; read_node also accepts 1.
         out.writeByte(2);
         out.writeByte(type);
         out.writeByte(isFinal(ptr) ? 1 : 0);
         out.writeByte(0);
         // A chain's count is its number of chars; other nodes give their number of transitions, 1
         // for a pointer gloss node and 0 for a gloss node.
         out.writeShort(type==DLT_NODE_CHAIN ? n : num_trans(ptr));
         written += 6;
         switch (type) {
            case DLT_NODE_LSEARCH:
            case DLT_NODE_BSEARCH:
               for (int j=0; j<n; ++j) {
                  // All chars first, then all targets, in the order read_node expects.
                  out.writeShort(node_array[ptr+HEADER+2*j]);
               }
               for (int j=0; j<n; ++j) {
                  out.writeInt(idOf(id,node_array[ptr+HEADER+2*j+1]));
               }
               written += 6*n;
               break;
            case DLT_NODE_CHAIN:
               for (int j=0; j<n; ++j) {
                  out.writeShort(chain_char(ptr,j));
               }
               out.writeInt(idOf(id,node_array[ptr+HEADER]));
               written += 2*n + 4;
               break;
            case DLT_NODE_GLOSS:
               // The gloss index is written in hashed form; read_gloss decodes it when reading.
               out.writeInt(NodeHashIndex.newHash(getGlossIdx(ptr)));
               written += 4;
               break;
            case DLT_NODE_PTR_GLOSS:
               out.writeInt(idOf(id,node_array[ptr+HEADER]));
               out.writeInt(NodeHashIndex.newHash(getGlossIdx(ptr)));
               written += 8;
               break;
            default:
               for (int j=0; j<n; ++j) {
                  out.writeInt(idOf(id,node_array[ptr+HEADER+j]));
               }
               written += 4*n;
         }
      }
      return written;
   }

   private static int idOf(int[] id, int ptr) {
      return ptr==ILLEGAL_POSITION ? ILLEGAL_POSITION : id[ptr];
   }

   /**
    * Read the network from the FSA header on: FST signature, node count,
    * gloss collection count, flags (1 chain policy, 2 contracted), then the node
    * records as writeNodes writes them (a table record, type 3, holds 65536
    * targets and becomes a binary search node). Object format and integer format
    * share the records.
    *
    * @param numInts expected size of the network in ints
    * @param syntClean if true, the node array is cut to the size of the nodes
    */
   void readFSAContents(DataInput in, int numInts, boolean syntClean) throws DLTException, IOException {
      int signature = in.readInt();
      int numNodes = in.readInt();
      in.readInt(); // number of gloss collections, read with the collections
      int flags = in.readInt();
      if (signature==MultiNet.SIGNATURE_FST) {
         fileFstFormat = MultiNet.FILE_FST_FORMAT_OBJECT;
      } else if (signature==MultiNet.SIGNATURE_INTFST) {
         fileFstFormat = MultiNet.FILE_FST_FORMAT_INTEGER;
      } else {
         throw new DLTException(Messages.getString("error.dict.signature"));
      }
      // At least the root record is needed, since record 0 is the root.
      if (numNodes<=0) {
         throw new DLTException(Messages.getString("error.dict.format"));
      }
      enchain = (flags&1)!=0;
      contracted = (flags&2)!=0;

      // numInts only sizes the starting array; allocate grows it if the records need more.
      reset_store(numInts);
      int[] ptrOf = new int[numNodes];
      for (int i=0; i<numNodes; ++i) {
         ptrOf[i] = read_node(in);
      }
      // the records hold node ids: turn them into node pointers
      for (int i=0; i<numNodes; ++i) {
         int ptr = ptrOf[i];
         int type = getType(ptr);
         // Target slots hold record ids so far; an id outside 0 to numNodes-1 means a corrupt
         // file.
         for (int k=0, size=content_size(ptr); k<size; ++k) {
            int v = node_array[ptr+HEADER+k];
            if (isTargetSlot(type,k) && v!=ILLEGAL_POSITION) {
               if (v<0 || v>=numNodes) {
                  throw new DLTException(Messages.getString("error.dict.format"));
               }
               node_array[ptr+HEADER+k] = ptrOf[v];
            }
         }
      }
      first_node = ptrOf[0];
      if (syntClean) {
         // Cut to node_top, the end of the last block.
         node_array = Arrays.copyOf(node_array,node_top);
      }
   }

   /**
    * Read one node record into a new node; its targets are left as node ids.
    */
   private int read_node(DataInput in) throws DLTException, IOException {
      int charsize = in.readByte();
      int type = in.readByte();
      in.readByte();
      in.readByte();
      int count;
      if (charsize==2) {
         // The count is read unsigned, so it ranges up to 65535.
         count = in.readShort()&0xffff;
      } else if (charsize==1) {
         count = in.readByte()&0xff;
      } else {
         throw new DLTException(Messages.format("node.charsize",charsize));
      }
      int ptr;
      switch (type) {
         case DLT_NODE_LSEARCH:
         case DLT_NODE_BSEARCH:
            ptr = allocate(exact_size(type,count),ILLEGAL_POSITION);
            instantiate_node(ptr,type,count);
            for (int j=0; j<count; ++j) {
               node_array[ptr+HEADER+2*j] = read_char(in,charsize);
            }
            for (int j=0; j<count; ++j) {
               node_array[ptr+HEADER+2*j+1] = in.readInt();
            }
            break;
         case DLT_NODE_TABLE: {
            // One target per char for all 65536 chars; the defined ones are kept in char order, so
            // the node comes out already sorted.
            int[] entries = new int[2*65536];
            int n = 0;
            for (int c=0; c<65536; ++c) {
               int target = in.readInt();
               if (target!=ILLEGAL_POSITION) {
                  entries[2*n] = c;
                  entries[2*n+1] = target;
                  ++n;
               }
            }
            ptr = allocate(exact_size(DLT_NODE_BSEARCH,n),ILLEGAL_POSITION);
            instantiate_node(ptr,DLT_NODE_BSEARCH,n);
            System.arraycopy(entries,0,node_array,ptr+HEADER,2*n);
            break;
         }
         case DLT_NODE_CHAIN:
            ptr = allocate(exact_size(type,count),ILLEGAL_POSITION);
            instantiate_node(ptr,type,count);
            for (int j=0; j<count; ++j) {
               set_chain_char(ptr,j,read_char(in,charsize));
            }
            // The target comes after the chars in the record but goes to slot 0, ahead of them in
            // the block.
            node_array[ptr+HEADER] = in.readInt();
            break;
         case DLT_NODE_GLOSS:
            ptr = allocate(exact_size(type,0),ILLEGAL_POSITION);
            instantiate_node(ptr,type,0);
            node_array[ptr+HEADER] = read_gloss(in);
            break;
         case DLT_NODE_PTR_GLOSS:
            ptr = allocate(exact_size(type,1),ILLEGAL_POSITION);
            instantiate_node(ptr,type,1);
            node_array[ptr+HEADER] = in.readInt();
            node_array[ptr+HEADER+1] = read_gloss(in);
            break;
         case DLT_NODE_FORK:
            ptr = allocate(exact_size(type,count),ILLEGAL_POSITION);
            instantiate_node(ptr,type,count);
            for (int j=0; j<count; ++j) {
               node_array[ptr+HEADER+j] = in.readInt();
            }
            break;
         default:
            throw new DLTException(Messages.format("node.type",type));
      }
      return ptr;
   }

   private static char read_char(DataInput in, int charsize) throws IOException {
      // One-byte chars are read unsigned, 0 to 255.
      return charsize==2 ? in.readChar() : (char)(in.readByte()&0xff);
   }

   /**
    * A gloss reference is the hashed ordinal of a gloss collection, -1 for none.
    */
   private static int read_gloss(DataInput in) throws DLTException, IOException {
      int ref = in.readInt();
      return ref==ILLEGAL_POSITION ? ILLEGAL_POSITION : GlossReader.decode_ordinal(ref);
   }
}
