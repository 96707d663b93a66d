/*
 * A node of the chain behind GlossCollection, holding one gloss, the link to the following node
 * and the dictionary the gloss came from; GlossCollection reads and rewrites the public gloss and
 * next fields directly.
 */
package com.ibm.dltj;

/**
 * Element of the singly linked gloss list used as storage
 * by GlossCollection.
 * 
 *          DON'T use it externally!!!!
 */
public final class GlossListElement
{
    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }

    public GlossListElement()
    {
        this( null, null, null );
    }
    
    public GlossListElement( Gloss gloss, GlossListElement next )
    {
        this( gloss, next, null );
    }
    
    public GlossListElement( Gloss gloss, GlossListElement next, Dictionary owner )
    {
        this.gloss = gloss;
        this.next = next;
        this.ownerDictionary = owner;
    }
    
    public Gloss getGloss()
    {
        return gloss;
    }
    
    public GlossListElement getNext()
    {
        return next;
    }
    
    public Dictionary getOwnerDictionary()
    {
        return ownerDictionary;
    }

    public void setOwnerDictionary( Dictionary ownerDictionary )
    {
        this.ownerDictionary = ownerDictionary;
    }
    
    /**
     * Identity equality and hash keep two nodes distinct even when their glosses are equal.
     */
    public int hashCode()
    {
        return System.identityHashCode( this );
    }
    
    public boolean equals( Object x )
    {
        return this == x;
    }

    public Gloss gloss;
    public GlossListElement next;
    
    private Dictionary ownerDictionary;
}
