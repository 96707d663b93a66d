package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.GlossMapper;

import java.io.DataOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Numbers the nodes reachable from a start node and their gloss collections,
 * and writes them out.
 */
public class NodeHashIndex {
   //-----------------------------------------------------------------------------
   /** Copyright statement retrieval method */
   static String getCopyright() {
      return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   }
   
   private final Map       _glossCollections     = new HashMap();
   private final Collection _glossCollectionsList = new ArrayList();
   
   /**
    * Node to sequential id, assigned in first-visit order from the start node.
    */
   private       Map       _nodes          = new HashMap();
   private final Collection _nodesList      = new ArrayList();
   private final Node _first;
   
   //-----------------------------------------------------------------------------
   public NodeHashIndex(Node start)
   {
      _first = start;
      processNode(start);
   }
   
   public int getNodeCount() {
      return _nodes.size();
   }
   
   public int getGlossCollectionCount() {
      return _glossCollections.size();
   }
   
   /**
    * Depth-first numbering; the containsKey check stops cycles and shared subtrees from being
    * numbered twice. Recursion depth grows with path length.
    */
   private void processNode(Node node) {
      if (node == null)
         return;
      
      if (_nodes.containsKey(node))
         return;
      
      _nodes.put(node, new Integer(_nodes.size()));
      _nodesList.add(node);
      
      if (node.isFinal()) {
    	  // Collections are deduplicated by their first gloss, so two collections with the same
    	  // first gloss share one id.
    	  Object old_key = getNodeGlossCollectionKey(node);
    	  if (!_glossCollections.containsKey(old_key)) {
    		  _glossCollections.put(old_key, new Integer(_glossCollections.size()));
    		  _glossCollectionsList.add(node.getGloss());
    	  }
      }
      
      for (int i = 0; i < node.num_trans(); i++) {
         processNode(node.get_trans(i));
      }
   }

   private Object getNodeGlossCollectionKey(Node node) {
	   return node.getGloss().getFirst();
   }
   
   public void write_nodes(DataOutput outdata, int glossStart) throws Exception {
      // Writes the start node first; the rest follow in id order with it skipped, so it is written
      // once.
      writeNodeDetails(outdata, _first, glossStart);
      for (Iterator iter = _nodesList.iterator(); iter.hasNext();) {
		Node node = (Node) iter.next();
		if (node == _first) {
			// already written first
		} else {
			writeNodeDetails(outdata, node, glossStart);
		}
	}
   }

   public int write_gloss_header(DataOutput outdata, GlossMapper mapper) throws Exception {
      int glossOffset = 0;
      // Header begins with the total gloss count, not the collection count.
      outdata.writeInt(getGlossCollectionsSize());
      glossOffset += 4;
      for(Iterator it=_glossCollectionsList.iterator(); it.hasNext();) {
         GlossCollection glossList = (GlossCollection) it.next();
         // Each collection adds its returned word count plus one word, at 4 bytes each.
         glossOffset += (glossList.writeGlossCollectionDetails(outdata,mapper) + 1) * 4;
      }
      outdata.writeInt(0xfafabebe);  // End of gloss list array.
      glossOffset += 4;
      return glossOffset;
   }
   
   private int getGlossCollectionsSize() {
      int size = 0;
      for (Iterator iter = _glossCollectionsList.iterator(); iter.hasNext();) {
		GlossCollection glossCollection = (GlossCollection) iter.next();
		size += glossCollection.size();
      }
      return size;
   }
   
   /**
    * This method takes a one-based index and places it in blocks
    * of four slots: the first slot of each block is left unused
    * and slots 1,2,3 hold the actual data. Zero stays zero.
    */
   public static int newHash(final int current) {
      if (current==0)
         return current;
      final int curr = current-1;
      final int hash = 4 * (curr/3) + 1 + curr%3;
      return hash;
   }
   
   /**
    * Returns a hash value for the gloss of this node with an offset of one.  
    * @param node whose gloss's hash value
    * @return the hash value for this node's gloss
    */
   private int getNodeGlossCollectionHash(Node node) {
	   Object old_key = getNodeGlossCollectionKey(node);
	   // Gloss collection ids start at 0, and newHash leaves 0 as 0.
	   int nodeTransitionID = ((Integer)_glossCollections.get(old_key)).intValue();
	   return newHash(nodeTransitionID); 
   }
   
   /**
    * Writes out the byte array representation of this node to the output.
    * Node ids are assigned by position in list. Glosses also. 
    * 
    * @param outdata to accept the node representation
    * @param node which should be written
    * @param startGloss offset of the gloss data
    * @throws Exception if problems occur
    */
   private void writeNodeDetails(DataOutput outdata, Node node, int startGloss) throws Exception {
      int node_type = 9;
      int arc_count;

      if (node instanceof PolymorphicNode) 
         node_type = ((PolymorphicNode)node).getType();
      final int finalFlag = node.isFinal() ? 1 : 0;
      // Each node starts with four bytes: 2, type, final flag, 0; then a short arc count.
      outdata.writeByte(2);
      outdata.writeByte((byte)node_type);
      outdata.writeByte((byte)finalFlag);
      outdata.writeByte(0);

      // A chain's count is its character count, because it has a single target.
      arc_count = (node_type == 4) ? node.num_chars() : node.num_trans();
      outdata.writeShort((short)arc_count);

      switch(node_type) {

         case 1: 
         case 2: 
            int child=0;
            for (int i = 0; i < arc_count; i++) {
               short ch = (short) node.get_char(i);
               outdata.writeShort(ch);
            }
            for (int i = 0; i < arc_count; i++) {
	            Node obj_ptr = node.get_trans(i);
	            Integer num0 = (Integer)_nodes.get(obj_ptr);  // May be null
	            child = (num0 != null ? num0.intValue() : 0);
	            // Targets are written as startGloss plus the target's id; unknown targets are
	            // written as id 0.
	            outdata.writeInt(startGloss+child);
	        }
            break;

         case 3: 
            // Table nodes always write 65536 entries; an empty slot is written as startGloss-1.
            int tabSize = 65536;
            for (int i = 0; i < tabSize; i++) {
	            Node obj_ptr = i < node.num_trans() ? node.get_trans(i) : null;
	            int num = -1;
	            if (obj_ptr == null) {}
	            else {
	               Integer num0 = (Integer)_nodes.get(obj_ptr);
	               num = num0.intValue();
	            }
	           // point to beginning of node
	           outdata.writeInt(startGloss+num);
	        }
	        break;

         case 4: 
            for (int i = 0; i < arc_count; i++) {
	            short ch = (short) node.get_char(i);
	            outdata.writeShort(ch);
	        }
	        Node obj_ptr0 = node.get_trans(0);
	        // Chain and pointer nodes must point at a numbered node, or the unboxing throws.
	        Integer num00 = (Integer)_nodes.get(obj_ptr0);
	        int num01 = num00.intValue();
	            outdata.writeInt(startGloss+num01);
	            break;

         case 8: 
            for (int i = 0; i < arc_count; i++) {
               Node obj_ptr = node.get_trans(i);
               int num0;
	            Integer num = (Integer)_nodes.get(obj_ptr);
	            if (num != null) {
	               num0 = num.intValue();
	            }
	            else {
	               num0 = 0;
	            }
	            // point to beginning of node
	            outdata.writeInt(startGloss+num0);
            }
            break;

         case 5:
	        // write index of the gloss collection
	        int glossHash = getNodeGlossCollectionHash(node);
	        outdata.writeInt(glossHash);
	        break;
         
         case 6:
	        Node obj_ptr02 = node.get_trans(0);
	        Integer num02 = (Integer)_nodes.get(obj_ptr02);
	        int num03 = num02.intValue();
	        outdata.writeInt(startGloss+num03);
	        int glossHashPtr = getNodeGlossCollectionHash(node);
	        outdata.writeInt(glossHashPtr);
	        break;

         default:
            // Any type code outside 1–6 and 8, including 9, fails here.
            throw new DLTException(Messages.format("node.type",node_type));
      }
   }
}
