/*
 * A gloss holding one integer weight, serialized after its gloss index and compared by value;
 * merging two such glosses keeps the one with the smaller weight.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The IntegerGloss represents
 * a single integer weight.
 */
public class IntegerGloss extends Gloss {

  static String copyright() {
	return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
  }


  public int weight;

  /**
   * Constructs an IntegerGloss with a weight of zero.
   */
  public IntegerGloss() {
    weight = 0;
  }

  public IntegerGloss(int w) {
	weight = w;
  }

  public void read(DataInputStream dis, int maxlen) throws IOException, DLTException {
	weight=dis.readInt();
  } 
  public void write(DataOutputStream dos, GlossMapper glmap) throws IOException, DLTException {
	dos.writeInt(glmap.getGlossIndex(this));
	dos.writeInt(weight);
  }
  

  public boolean equals(Object o) {
   return (o instanceof IntegerGloss && weight == ((IntegerGloss)o).weight);
  } 

  public boolean isSimilar(Object o) {
    return o instanceof IntegerGloss;
  } 

  /**
   * Ties keep the argument: weights 3 and 5 return this, while 5 and 5 return g1; any other gloss
   * type leaves this unchanged.
   */
  public Gloss mergeGloss(Object g1) {
	 if (!(g1 instanceof IntegerGloss))
		return this;
	 else
		if (weight < ((IntegerGloss)g1).weight)
		   return this;
		else 
		   return (IntegerGloss)g1;
  } 

  public int hashCode() {
	return weight; 
  } 

  public int getType() {
	return 18;
  } 
      
  public String toString() {
	return "Int(" + weight + ")";
  }
}
