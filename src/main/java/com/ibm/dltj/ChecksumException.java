package com.ibm.dltj;

/**
 * Raised when a dictionary loaded with checksum verification does not match its stored checksum.
 */
public class ChecksumException extends DLTException {

  public ChecksumException() {super(Messages.getString("error.dict.checksum"));}

  /**
   * Fixed so that serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = 3256437002009393463L;
}
