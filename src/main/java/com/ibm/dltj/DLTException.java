/*
 * Checked exception, with an optional message, thrown by calls such as DLT.init and gloss-list
 * construction.
 */
package com.ibm.dltj;

public class DLTException extends Exception {

  public DLTException() {super();}

  public DLTException(String msg) {super(msg);}

  public static String getCopyright() {
    return "\n\n(C) Copyright Example Software Co. 2003, 2009.\n\n";
  }

  private static final long serialVersionUID = 3256437002009393462L;
}
