package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Multi-term unit.
 */
public class MWUGloss
    extends AbstractGlossVectorGloss
{
    static String copyright() {
        return "\n\n(C) Copyright Acme Lexicon Works 2003, 2009.\n\n";
    }

    /** The gloss of the word or phrase to which this multi-term unit refers. */
    private Gloss definitionGloss;

    /**
     * Public constructor.
     */
    public MWUGloss() {
    }

    /** Constructor with a definition gloss.
     */
    public MWUGloss(Gloss definitionGloss) {
        this.definitionGloss = definitionGloss;
    }

    /** Constructor with a definition gloss and element glosses.
     */
    public MWUGloss(Gloss definitionGloss, MWElementGloss[] element) throws DLTException {
        super(element);
        this.definitionGloss = definitionGloss;
    }


    /** Get the contained definition gloss. */
    public Gloss getDefinitionGloss() {
        return this.definitionGloss;
    }




    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() {
        return 56;
    }



    /**
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public void read (DataInputStream in, int len)
        throws IOException, DLTException
    {
        // The fields are read in the same order write puts them: the element vector first, then
        // the definition index.
        super.read_(in,len);

        int gid = in.readInt();

        // It could be negative if the definition gloss was "empty"
        if (gid >= 0) {
            // This placeholder holds only the index until recalcPointers swaps in the real gloss.
            this.definitionGloss = new MapperGloss(gid);
        }

    }

    /**
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, com.ibm.dltj.gloss.GlossMapper)
     */
    public void write (DataOutputStream out, GlossMapper glossMap)
        throws IOException, DLTException
    {

        // An empty element vector is refused, so it is never written.
        if (this.element.length == 0) {
            // Catch unknown MWE glosses
            throw new DLTException(Messages.getString("error.length"));
        }


        super.write_(out,glossMap);

        // -1 marks "no definition gloss", and read turns it back into absent.
        int edata = -1;
        if (this.definitionGloss != null) {
            edata = glossMap.getGlossIndex(this.definitionGloss);
        }
        out.writeInt(edata);
    }


    /**
     * @see com.ibm.dltj.Gloss#recalcPointers
     */
    public void recalcPointers (Gloss[] newGlosses) {
        super.recalcPointers(newGlosses);
        // Only a placeholder is resolved; a gloss that is already real stays as it is.
        if (this.definitionGloss instanceof MapperGloss) {
            this.definitionGloss = newGlosses[((MapperGloss)this.definitionGloss).map];
        }
    }


    /** Append a multi-word element gloss. */
    public void addMWE(MWElementGloss mweg) {
        // Each call copies the array into one a single slot longer, so adding n elements costs
        // O(n²) copying.
        Gloss[] newe = new Gloss[this.element.length + 1];
        System.arraycopy(this.element,0,newe,0,this.element.length);
        newe[this.element.length] = mweg;
        this.element = newe;
    }


    /**
     * @see com.ibm.dltj.gloss.GlossVectorGloss#hashCode()
     */
    public int hashCode() {
        // Identity hash, consistent with equals
        return System.identityHashCode(this);
    }


    /**
     * @see com.ibm.dltj.gloss.GlossVectorGloss#equals(java.lang.Object)
     */
    public boolean equals(Object ob)
    {
        // Unlike the other empty base glosses, this one does not have to be
        // 'equal' to something else in order to do the job.
        return this == ob;

    }



    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "MWUnit";
    }


    /**
     * @see Gloss#applyGlossProcessor(GlossProcessor)
     */
    public Gloss applyGlossProcessor(GlossProcessor gp)
        throws DLTException
    {
        Gloss[] newelements = this.applyProcessorToElements(gp);
        // The definition gloss may be absent
        Gloss dgloss = this.definitionGloss == null ? null : this.definitionGloss.applyGlossProcessor(gp);

        MWUGloss retgloss;

        // This object is returned when nothing changed, because equals is identity based and a
        // copy would never be equal to it.
        if (newelements == this.element &&
            dgloss == this.definitionGloss) {
            retgloss = this;
        }
        else {
            retgloss = new MWUGloss(dgloss,(MWElementGloss[])newelements);
        }

        return (Gloss)gp.process(retgloss);
    }


}
