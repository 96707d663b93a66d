/*
 * Pairs a StringGloss type with an int value and an rtData word, and moves them to and from a data
 * stream. write emits the gloss's own mapper index, then rtData, the value and the type's index.
 * read does not consume that leading index: it starts at rtData and keeps the type only as the
 * number in typeIndex. applyGlossProcessor runs the processor over the type first, then over the
 * gloss itself.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TypedIntGloss extends TypedGloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public TypedIntGloss()
    {
    }

    public TypedIntGloss(final StringGloss type, final int value, final int rtData)
    {
        super(type, rtData);

        this.value = value;
    }

    public void read(final DataInputStream in, final int nbytes) throws IOException, DLTException
    {
        this.rtData = in.readInt();
        this.value = in.readInt();

        this.typeIndex = in.readInt();
    }

    public void write(final DataOutputStream out, final GlossMapper mapper)
        throws IOException, DLTException {
        out.writeInt(mapper.getGlossIndex(this));

        out.writeInt(this.rtData);
        out.writeInt(this.value);

        // typeIndex is set as well as written, so this object holds the same number that reading
        // the record back would give it.
        this.typeIndex = mapper.getGlossIndex(this.type);
        out.writeInt(this.typeIndex);
    }

    public boolean equals(final Object o)
    {
        if (!(o instanceof TypedIntGloss)) {
            return false;
        }

        if (!this.type.equals(((TypedGloss)o).type)) {
            return false;
        }
        if (this.rtData != ((TypedIntGloss)o).rtData) {
            return false;
        }
        if (this.value != ((TypedIntGloss)o).value) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // rtData is left out although equals compares it; equal objects still get equal hashes.
        // With a type hash of 5 and a value of 3 the result is (17*37+5)*37+3 = 23461.
        int h = 17;
        h = (h * 37) + this.type.hashCode();
        h = (h * 37) + this.value;
        return h;
    }

    public int getType()
    {
        return 67;
    }

    public int getValue()
    {
        return this.value;
    }

    public void setValue(final int value)
    {
        this.value = value;
    }

    public String toString()
    {
        return "TypeName:'" + this.type.value + "' value:'" + this.value + "'";
    }

    public Gloss applyGlossProcessor(final GlossProcessor p)
        throws DLTException
    {
        final Gloss cType = this.type.applyGlossProcessor(p);

        final TypedIntGloss nObj;
        // The gloss is reused when the processor returned the very same type object. A processor
        // that returns something other than a StringGloss makes the cast throw ClassCastException.
        if (cType == this.type) {
            nObj = this;
        } else {
            nObj = new TypedIntGloss((StringGloss)cType, this.value, this.rtData);
        }

        return (Gloss)p.process(nObj);
    }

    public int value;
}
