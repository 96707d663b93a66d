/*
 * Declares consistency checking, net dumping, statistics printing and conversion of a transition
 * number with its value to text, through a settable mapper of the same type.
 */
package com.ibm.dltj.fst;

import java.io.PrintStream;

public interface NetGenericStatistics {


  static final String COPYRIGHT = "\n\n(C) Copyright Example Software Ltd. 2003, 2009.\n\n";

  public boolean verifyConsistency();
  public void dumpNet(PrintStream strm,int verbose);
  public boolean dumpNet(PrintStream strm);
  public void printStatistics(PrintStream strm);

  void setTransitionToStringMapper(NetGenericStatistics mapper);
  String transitionToString(int transitionNr, int value);
}
