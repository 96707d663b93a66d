/*
 * A Gloss with type code 0 that holds no data: read and write move no bytes, and toString gives a
 * fixed label.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SimpleGloss extends Gloss { 
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  public SimpleGloss() {
  }

  public int getType() { 
    return 0; 
  }

  /**
   * The len argument is ignored, so the stream position is left unchanged for whatever reads next.
   */
  public void read(DataInputStream inf, int len) 
    throws IOException, DLTException {
  }

  public void write(DataOutputStream outf, GlossMapper gm) 
    throws IOException, DLTException {
  }

  public boolean equals(Object o) {
    return false;
  }

  public int hashCode() {
    return 0;
  }
    
  public String toString() {
    return "SimpleGloss"; 
  }
}
