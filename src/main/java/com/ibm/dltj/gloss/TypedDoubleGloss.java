/*
 * A typed gloss carrying a double value, written as its own gloss index, its run-time data, the
 * value and the index of its type-name gloss. read takes the last three in the same order and
 * keeps the type as an index, which TypedGloss.recalcPointers later turns into a StringGloss;
 * until then type holds whatever the constructor set. Equality covers type, run-time data and
 * value, while the hash uses only the type and the truncated value.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  A TypedDoubleGloss is a gloss that represents a double value with a type.
 *
 */
public class TypedDoubleGloss extends TypedGloss {

  public double value;
  
  static String copyright() {
    return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
  }

  public TypedDoubleGloss()
  {
  }
  
  public TypedDoubleGloss(StringGloss tname, double value, int rtData)
  {
    super(tname, rtData);
    this.value = value;
  }
  
  public void read(DataInputStream in, int dltVersion)
    throws IOException, DLTException
  {
    rtData = in.readInt();
    value  = in.readDouble(); 
    typeIndex = in.readInt();
  }
  
  public void write(DataOutputStream out, GlossMapper mapper)
     throws IOException, DLTException {
    // This gloss's own index precedes the fields that read consumes.
    out.writeInt(mapper.getGlossIndex(this));
    out.writeInt(rtData);
    out.writeDouble(value);
    // typeIndex is updated so it matches what was written.
    typeIndex = mapper.getGlossIndex(type);
    out.writeInt(typeIndex);
  }  

  public boolean equals(Object o) {

    if (o instanceof TypedDoubleGloss == false) {
      return false;
    }
    
    if (type.equals(((TypedGloss) o).type) == false) {
      return false;
    }
    
    if (rtData != ((TypedDoubleGloss) o).rtData) {
      return false;
    }
    
    if (value != ((TypedDoubleGloss) o).value)
        return false;
    
    return true;
  }

  public int hashCode() {
    int v = 17;
    v = v * 37 + type.hashCode();
    // The cast truncates, so 2.7 and 2.2 hash alike; equal objects still hash equal even though
    // rtData is left out.
    v = v * 37 + (int) value;
    return v;
  }

  public int getType() {
  	return 68;
  }

  public double getValue() {
    return value;
  }

  public void setValue(double v) {
    value = v;
  }

  public String toString() {
    return "TypeName:'" + type.value + "' " +
           "value:'" + value + "'";
  }

  public Gloss applyGlossProcessor(GlossProcessor proc)
     throws DLTException
  {
    Gloss tname =  type.applyGlossProcessor(proc);
    TypedDoubleGloss g;
    // A new object is made only when processing the type name returns a different gloss.
    if (tname == type) {
      g = this;
    } else {
      g = new TypedDoubleGloss( (StringGloss) tname, value, rtData);
    }
    return (Gloss) proc.process(g);
  }

}
