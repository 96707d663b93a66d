package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A Factory to load the various FST implementations.
 *
 *
 */
public class NetGenericFactory
{
   /**
    * Standard copyright statement.
    */
   public static final
   String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
   
   /**
    * Only the high byte of a signature selects the implementation; the low three bytes are ignored
    * when comparing.
    */
   final static int SIGNATURE_MASK       = 0x00FFFFFF;   // what we ignore for comparison
   final static int SIGNATURE_BITS_IMPL   = 0x1A000000;
   final static int SIGNATURE_BITS_STAGED = 0x87000000;
   /**
    * Table and impl share the same high byte, so the table form of a signature keeps its low bytes
    * and gets 0x1A as the high byte.
    */
   final static int SIGNATURE_BITS_TABLE  = 0x1A000000;
   public final static int SIGNATURE_STAGED        = 0x87B4E031;
   public final static int SIGNATURE_LEMMATIZED_MWU     = 0x30771D0F;
   public final static int SIGNATURE_MWU = 0x30771D1C;

   static int toTableSignature(int signature) {
      return SIGNATURE_BITS_TABLE | (signature & SIGNATURE_MASK);
   }

   /**
    * Creates a new instance from given parameters.
    *
    * @param signature  the signature; its high byte selects the implementation.
    * @param array_size the initial size of the table.
    * @param value_manipulator the helper class which handles the values.
    * @param netGenericInitializer
    */
   static public NetGeneric
   create(int signature,
          int array_size,
          NetGeneric.IntegerValueManipulator value_manipulator,
          NetGenericInitializer netGenericInitializer
   ) throws DLTException {
      // Let's see if we know that signature
      if((signature & ~SIGNATURE_MASK) == SIGNATURE_BITS_IMPL)
         return new NetGenericImpl(array_size, value_manipulator, netGenericInitializer);
      else
         if((signature & ~SIGNATURE_MASK) == SIGNATURE_BITS_STAGED)
            return new NetGenericStaged(array_size, value_manipulator, netGenericInitializer);
         else // somthing completely unknown
            throw new DLTException( Messages.getString("error.dict.format") );
   }

   static public MWUDictionary createMWU(int signature,
                                         GlossCollectionHandler glosses,
                                         CharacterMap char_map,
                                         GlossProcessor glossProcessor,
                                         boolean serialcheck) {
      // on zero return the most trivial kind of MWU
      if ( signature == 0 )
         signature = SIGNATURE_MWU;
      
      // Unlike create(), MWU signatures are compared in full, and an unknown one returns null
      // instead of throwing.
      switch (signature)
      {
         case SIGNATURE_MWU :
            return new MWUDictionaryImpl(glosses, char_map, glossProcessor,serialcheck);
         case SIGNATURE_LEMMATIZED_MWU:
            return new MWUDictionaryLemmatized(glosses, char_map, glossProcessor, serialcheck);
       default:
            return null;
      }
      
   }

   static public boolean isMWUSignature(int signature) {
       switch(signature) {
       case SIGNATURE_MWU:
       case SIGNATURE_LEMMATIZED_MWU:
           return true;
       default:
           return false;
       }
   }
   static public void
   load(DataInput input,int blk_ix, NetGeneric netGeneric) throws DLTException, IOException
   {
      int signature        = input.readInt();
      int val_num          = input.readInt();
      int biggestValue     = -1;
      
      // Only the first value is kept as the biggest value; any further ones are read and dropped
      // so the stream lines up with the net data.
      if(val_num>0) {
         biggestValue = input.readInt();
      }
      // With val_num 0 this becomes -1 and the skip loop does not run.
      val_num--;
      // skip the remaining values
      while(val_num-- > 0) {
         input.readInt();
      }
      netGeneric.readNet(input,blk_ix,signature,biggestValue);
   }

   /**
    * Load from a data input.
    * @param di DataInput handle, where header and data can be read from
    * @param netGeneric NetGeneric object to be initialized and populated by the data input
    */
   static public void
   load(DataInput di, NetGeneric netGeneric) throws DLTException, IOException
   {
      // read block index
      int blk_index = di.readInt();
      load(di, blk_index, netGeneric);
   }

   /**
    * Loads from a data input, creates a new instance from given parameters and populates it.
    *
    * @param input DataInput handle, where header and data can be read from
    * @param array_size initial array size
    * @param max_index the maximal index of the new instance
    * @param glossProcessor
    * @param netGenericInitializer
    */
   static public NetGeneric
   load(DataInput input, int array_size, int max_index, NetGeneric.IntegerValueManipulator glossProcessor, NetGenericInitializer netGenericInitializer) throws DLTException, IOException
   {
      // read signature to create
      int  signature = input.readInt();
      NetGeneric net_stuff = create( signature, array_size, glossProcessor, netGenericInitializer);
      net_stuff.setMaxIndex(max_index);
      // The signature is passed where the block index is expected, so it ends up as blk_ix in the
      // inner load.
      load(input, signature, net_stuff);
      return net_stuff;
   }

   /**
    * Saves.
    *
    * @return The number of bytes written to the stream.
    */
   static public long
   save(DataOutput output, NetGeneric netGeneric) throws IOException, DLTException
   {
      // Counts the four ints written below.
      int header_bytes = 4 * 4;

      output.writeInt(netGeneric.getSignature());
      output.writeInt(netGeneric.getSize());
      output.writeInt(1);
      output.writeInt(netGeneric.getBiggestValue());
      // The sum is cast to int before it is widened to long, so a total beyond the int range
      // overflows.
      return (int)( header_bytes + netGeneric.writeNet(output));
   }

   static public boolean isNetCompact(int signature) {
      // A table signature counts as compact when CreateTable can build a table from it; array
      // sizes of zero are enough for that test.
      return NetCompact_Table.CreateTable(toTableSignature(signature),0,0) != null;
   }
   
   /**
    * Helper for factories and drivers.
    * Given a decision automaton, look into the automaton and try to recognize
    * its type. Returns the signature of the FST type -- if it has one -- that
    * can be succsessfully be used for further FST-Signature based life cycle
    * method (eg create, save, ...).
    * @param dis An DataInputStream standing at the begining of the automaton in
    *   question. It is marked and reset to its initial position, so dis is reset
    *   to "same" position.
    * @param type flags guiding the detection.
    * @return the full signature, magic number of the type of the FST found at
    *   in the stream dis or -1 on error
    */
   static public int
   getFSTSignature(DataInputStream dis, int type, DictionaryInfo info) throws IOException
   {
      int signature; // the answer we will try to find

      // The mark allows 16 bytes, which covers the four ints read before the reset.
      dis.mark(16);
      if (dis.readInt() != 0xBABEBEEF) {   // header magic number
         signature = -1;
      } else {
         dis.readInt();
         dis.readInt();
         
         signature = dis.readInt(); // the real interrogation starts here

         // map to generic table
         if ( signature == 0xBABEBEEF
             && (type & 8) != 0) 
         {
            // With flag 8 set, a second magic value in the signature field is taken to be the
            // generic table signature.
            signature = 0x1AB4E031;
         }
      }
      // The stream is always reset, so the caller still sees it at the start of the automaton,
      // even on -1.
      dis.reset();
      return signature;
   }
}
