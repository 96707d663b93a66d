package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gloss which store a list of gloss, they are all associated to
 * the same POS.
 */

public class PosCollectionGloss extends AbstractGlossVectorGloss {

  /** Contains the POS in the highest byte. */
  int allflags;

  /**
   * This function returns the copyright string to place in the jar manifest.
   * @return The copyright string placed in the jar manifest.
   */
  static String copyright() {
    return ("\n\n(C) Copyright Example Vendor 2003, 2009.\n\n");
  }

  /**
   * Build an empty POSCollection Gloss. 
   * Normally, this constructor is called during the loading of
   * a LinguisticDB.
   */
  public PosCollectionGloss() {
    super();
  }

  /**
   * Build a POSCollection Gloss.
   * @param   p1 the POS (see Gloss.ET_* for the list of POS)
   * @param   elem the array of Gloss.
   * @param   rtData ignored.
   * @exception   DLTException indicate a pos is not valid.
   */
  public PosCollectionGloss(int p1, Gloss[] elem, int rtData) 
    throws DLTException {
    super(elem);
    // Only a POS that fits in one byte (0 to 255) is accepted; for example 0x1FF is rejected
    // rather than silently truncated.
    if ((p1 & 0xff) != p1) {
      throw new DLTException(Messages.getString("invalid.pos"));
    }
    // For example, POS 5 is stored as 0x05000000 and getPOS() shifts it back down to 5.
    allflags = (p1 & 0xff) << 24;
  }

  public final void read(DataInputStream inf, int len) 
    throws IOException, DLTException {
    // The flags word comes first, before the children, matching the order in which write emits it
    // after the index and count.
    allflags = inf.readInt(); 
    super.read_(inf, len);
  }

  public void write(DataOutputStream outf, GlossMapper gm) 
    throws IOException, DLTException {
    // Record layout: own index, child count, flags, runtime data, then one index per child.
    outf.writeInt(gm.getGlossIndex(this));
    outf.writeInt(element.length);
    outf.writeInt(allflags);
    outf.writeInt(rtData);

    for (int i = 0; i < element.length; ++i) {
      outf.writeInt(gm.getGlossIndex(element[i]));
    }
  }
   
  /**
   * Two collections with the same children but different POS values are not equal.
   */
  public final boolean equals(Object o) {
    return ((o instanceof PosCollectionGloss) &&
	    allflags == ((PosCollectionGloss) o).allflags 
	    && super.equals(o));
  }

  /**
   * Call to test if this object has something in common with 
   * the given param.
   * @param g The tested gloss.
   * @return boolean <code>true</code> if the given
   * gloss is similar to the current object and if a call to
   * mergeGloss is possible.
   */
  public boolean isSimilar(Object g) {
    if (!(g instanceof PosCollectionGloss)) {
      return false;
    }
    PosCollectionGloss pg = (PosCollectionGloss) g;
    return (getPOS() == pg.getPOS());
  }

  /**
   * Called to merge the current gloss with another.
   * @param g The merged gloss.
   * @return Gloss The resulting gloss related to the merge of the two glosses.
   */  
  public Gloss mergeGloss(Object g) {
    // An exact class match is required, so a subclass instance is never merged here and this gloss
    // is returned unchanged.
    if (g.getClass() != getClass()) {
      return this;
    }

    List l = new ArrayList();
    
    PosCollectionGloss pg = (PosCollectionGloss) g;
    int j, i;

    // All of this gloss's children are kept first, in their original order, so they take
    // precedence over the other gloss's children.
    for (i=0 ; i<element.length ; i+=1) {
      l.add(element[i]);
    }
    for (i=0 ; i<pg.numChildren() ; i+=1) {
      boolean found = false;
      Gloss igl = pg.getChild(i);
      
      // A child of the other gloss is added only when no equal child is already present, so equal
      // children are never duplicated.
      for (j=0 ; j<l.size() && !found ; j+=1) {
	found = igl.equals(l.get(j));
      }
      if (!found) {
	l.add(igl);
      }
    }
    Gloss arr[] = new Gloss[l.size()];
    l.toArray(arr);
    // The reflective call rebuilds the merged gloss with the runtime class's (int, Gloss[], int)
    // constructor, with runtime data set to 0.
    Class clazz = getClass();
    try {
      java.lang.reflect.Constructor constructor =
	clazz.getConstructor(new Class[] { int.class, 
                                           Gloss[].class,
				           int.class });
      return (Gloss) constructor.newInstance(new Object[] {
	  new Integer(getPOS()), arr, new Integer(0) });
    } catch (IllegalArgumentException ex) {
      ex.printStackTrace();
    } catch (InstantiationException ex) {
      ex.printStackTrace();
    } catch (IllegalAccessException ex) {
      ex.printStackTrace();
    } catch (InvocationTargetException ex) {
      ex.printStackTrace();
    } catch (SecurityException ex) {
      ex.printStackTrace();
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    // When reflection fails for any of the reasons above, the merge is abandoned and this gloss is
    // returned unmerged.
    return this;
  }

  public final int hashCode() {
    return super.hashCode_();
  }

  public final int getType() {
    return 2;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PosCollection("+FeatureSetGloss.getPOSName(getPOS())+": ");
    for (int i = 0; i < element.length; i++) {
      sb.append(element[i].toString());
      sb.append(';');
    }
    sb.append(')');
    sb.trimToSize();
    return sb.toString();
  }

  /**
   * Returns the POS of the current gloss.
   * See Gloss.ET_* for the list.
   * @return the POS of the gloss.
   */
  public int getPOS() {
    // The unsigned shift followed by the mask gives a value from 0 to 255, even when the top bit
    // of allflags is set.
    return ((allflags >>> 24) & 0x000000ff);
    
  }
  

  /* Call the glossprocessor in a bottom-up fashion.  */
  public Gloss applyGlossProcessor(GlossProcessor gp) 
    throws DLTException {
    Gloss gs[] = applyProcessorToElements(gp);

    // apply the glossprocessor to current gloss, if any children
    // have changed
    PosCollectionGloss newgloss;
    // A reference comparison is enough here, since the same array comes back only when no element
    // was replaced.
    if (gs == element) {
      newgloss = this; // cool, nobody changed
    } else {
      newgloss = new PosCollectionGloss(getPOS(), gs, rtData);
    }
    // Children are processed first, and then the processor is applied to this gloss.
    return (Gloss) gp.process(newgloss);
  }
}
