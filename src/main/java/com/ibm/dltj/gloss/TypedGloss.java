package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is the abstract superclass of glosses that carry a type name.
 *
 * It just contains the type name and the run-time data.
 *
 */
public abstract class TypedGloss extends Gloss {

  public StringGloss type;
  
  // index of the type gloss, used while reading and writing
  protected int typeIndex;

  public int rtData;
  
  static String copyright() {
    return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
  }

  public TypedGloss()
  {
    // An empty placeholder keeps type non-null until read and recalcPointers supply the real one.
    type = new StringGloss();
    rtData = 0;
  }

  public TypedGloss(StringGloss typeName, int rtData)
  {
    this.type = typeName;
    this.rtData = rtData;
  }

  public abstract int getType();

  public String getTypeName() throws DLTException {
    return type.value;
  }


  public abstract void read(DataInputStream in, int dltVersion)
    throws IOException, DLTException;

  public abstract void write(DataOutputStream out, GlossMapper mapper)
     throws IOException, DLTException;

  public void recalcPointers(Gloss[] gl)
  {
    // typeIndex must already be a valid index into gl, set by read or write.
    type = (StringGloss)gl[typeIndex];
  }
  
  public abstract int hashCode();

  public abstract boolean equals(Object o);


  public int getRtData() {
    return rtData;
  }

  public void setRtData(int rtData) {
    this.rtData = rtData;
  }

  public String toString()
  {
    return "TypeName:'" + type.value + "'";
  }

}
