package com.ibm.dltj.util;

import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * <p> Utility methods related to glosses and classes in the com.ibm.dltj package.
 *
 */
public class GlossUtils {

    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    /**
     * Tests if two gloss collections are equivalent.
     * If the glosses collections have one elem, we compare
     * their string representations directly.
     *
     * @param gc1 the exp gloss collection.
     * @param gc2 the act gloss collection.
     * @return 0 if the glosses are equivalent.
     *         &lt; 0 if gc1 collates before gc2
     *         &gt; 0 if gc1 collates after gc2
     */
    
    public static int compareGlossCollections(GlossCollection gc1, GlossCollection gc2) {
        // With one gloss on each side, order cannot differ, so the collections' own strings are
        // compared without sorting.
        if ((gc1.size() == 1) && (gc2.size() == 1)) {
            return gc1.toString().compareTo(gc2.toString());
        }
        // Works on copies so that sorting never reorders the caller's collections.
        ArrayList al1 = new ArrayList<Gloss>(gc1);
        ArrayList al2 = new ArrayList<Gloss>(gc2);

        Comparator c = new StringRepresentationComparator();
        // Sorting both sides by string form makes the result independent of gloss order: the same
        // glosses in any order compare as 0.
        Collections.sort(al1, c);
        Collections.sort(al2, c);
        
        // The sorted lists are compared element by element using the same string comparator.
        return Utils.compareCollections(al1, al2, c);
    }
    
    
    /**
     * Utility method that converts an object instanceof GlossCollection to a GlossCollection or null.
     * @param object the object.
     * @return a GlossCollection, or null if the object is neither a GlossCollection nor a Gloss.
     */
    public static GlossCollection toGlossCollection(Object object) {
        // A single Gloss is wrapped in a new one-element collection. Anything else, including
        // null, gives null.
        if (object instanceof GlossCollection) {
            return (GlossCollection) object;
        } else if (object instanceof Gloss) {
            return new GlossCollection((Gloss) object);
        } else {
            return null;
        }
    }
    

    /**
     * A GlossCollectionComparator does two things: it sorts
     * the two collections of glosses, and then compares them to each
     * other.
     */
    public static class GlossCollectionComparator implements Comparator
    {
        /**
         * Create a new GlossCollectionComparator for comparison operations.
         */
        public GlossCollectionComparator()
        {
            //Nothing to do.
        }
        
        /**
         * Compares two GlossCollections.
         */
        public int compare(Object o1, Object o2)
        {
            // Arguments that are not GlossCollections throw ClassCastException.
            return compareGlossCollections((GlossCollection) o1, (GlossCollection) o2);      
        }
    }
    
    /**
     * Comparator to sort an object based on its string representation.
     * For example, Gloss.
     */
    public static class StringRepresentationComparator implements Comparator
    {
        /**
         * Create a new StringRepresentationComparator for comparison operations.
         */
        public StringRepresentationComparator()
        {
        	//Nothing to do.
        }
        
        /**
         * Compares the string representations of an object. 
         * The object must provide an implementation of the <code>toString()</code>
         * method. 
         */
        public int compare(Object o1, Object o2)
        {
        	// Two objects with equal strings compare as 0 even if they differ otherwise. A null
        	// argument throws NullPointerException.
        	return o1.toString().compareTo(o2.toString());
        }
    }
}
