package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Messages;

/**
* A TypedArrayGloss is an array gloss.  That is like a TypedVectorGloss, except that
* all the elements have the same type.
 *
 */
public class TypedArrayGloss extends TypedVectorGloss {

  static String copyright() {
    return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
  }

  public TypedArrayGloss() {
  }

  /**
   * Every element must share the first element's type name; an empty array passes without a check.
   */
  public TypedArrayGloss(StringGloss type, Gloss[] element, int rtData) throws DLTException {
    super(type, element, rtData);

    // check that all the elements are the proper type
    for (int i=0; i<element.length; i++)
      if (! element[i].getTypeName().equals(element[0].getTypeName()) )
        throw new DLTException(Messages.getString("error.arrayelement"));
  }

  public int getType() {
    return 70;
  }
}
