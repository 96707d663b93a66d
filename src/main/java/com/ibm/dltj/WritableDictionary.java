/*
 * Builds a Dictionary from a file, passing either a fixed false flag or the index block size and
 * allocation size unchanged to the superclass constructor.
 */
package com.ibm.dltj;

import java.io.File;

public class WritableDictionary extends Dictionary {

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }
  
  public WritableDictionary(File dictFile) throws DLTException {
    super(dictFile, false);
  }

  public WritableDictionary(File dictFile, int index_blocksize, int allocsize) throws DLTException {
    super(dictFile, index_blocksize, allocsize);
  }
}
