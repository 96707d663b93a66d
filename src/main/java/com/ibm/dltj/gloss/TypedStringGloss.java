/*
 * Pairs a StringGloss type with a string value and an rtData word, stored in a stream as a char
 * count followed by the chars. write emits the gloss's own mapper index, the count, rtData, each
 * char and then the type's index. read receives the count as nChars, then reads rtData, the chars
 * and typeIndex, leaving the type as an index only. applyGlossProcessor processes the type before
 * the gloss.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TypedStringGloss extends TypedGloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public TypedStringGloss()
    {
    }

    public TypedStringGloss(final StringGloss type, final String value, final int rtData)
    {
        super(type, rtData);

        this.value = value;
    }

    public void read(final DataInputStream in, final int nChars) throws IOException, DLTException
    {
        this.rtData = in.readInt();

        // Each readChar consumes two bytes, so an nChars of 3 takes 6 bytes between rtData and the
        // type index. An nChars of 0 yields an empty string.
        final StringBuffer buf = new StringBuffer(nChars);
        for (int i = 0; i < nChars; i++) {
            buf.append(in.readChar());
        }
        this.value = buf.toString();

        this.typeIndex = in.readInt();
    }

    public void write(final DataOutputStream out, final GlossMapper mapper)
        throws IOException, DLTException
    {
        out.writeInt(mapper.getGlossIndex(this));

        // The count is written before rtData, but read gets it as its parameter rather than from
        // the stream. For "ab" the body is 2, rtData, 'a', 'b', then the type index.
        out.writeInt(value.length());
        out.writeInt(this.rtData);
        for (int i = 0; i < value.length(); i++) {
            out.writeChar(value.charAt(i));
        }

        this.typeIndex = mapper.getGlossIndex(this.type);
        out.writeInt(this.typeIndex);
    }

    public boolean equals(final Object o)
    {
        if (!(o instanceof TypedStringGloss)) {
            return false;
        }

        if (!this.type.equals(((TypedGloss)o).type)) {
            return false;
        }
        if (this.rtData != ((TypedStringGloss)o).rtData) {
            return false;
        }
        if (!this.value.equals(((TypedStringGloss)o).value)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // rtData is not hashed although equals compares it, so equal objects still hash alike.
        int h = 17;
        h = (h * 37) + this.type.hashCode();
        h = (h * 37) + this.value.hashCode();
        return h;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(final String value)
    {
        this.value = value;
    }

    public int getType()
    {
        return 66;
    }

    public String toString()
    {
        return "TypeName:'" + this.type.value + "' value:'" + this.value + "'";
    }

    public Gloss applyGlossProcessor(final GlossProcessor p)
        throws DLTException
    {
        final Gloss cType = this.type.applyGlossProcessor(p);

        final TypedStringGloss nObj;
        // The same instance is kept when the type comes back unchanged; otherwise a copy is made
        // with the processed type and the same value and rtData.
        if (cType == this.type) {
            nObj = this;
        } else {
            nObj = new TypedStringGloss((StringGloss)cType, this.value, this.rtData);
        }

        return (Gloss)p.process(nObj);
    }

    public String value;
}
