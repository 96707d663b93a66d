/*
 * Carries opaque bytes together with a per-instance type code; reading and writing the bytes are
 * inherited through read_ and write_. getType returns the stored code, and equals requires the
 * codes to match before comparing the bytes.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Default raw byte[n] Gloss
 *
 * This class is to be used for opaque data in the stream.
 *
 */
public class UserDefinedDefaultGloss extends AbstractByteVectorGloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public UserDefinedDefaultGloss()
    {
    }

    public UserDefinedDefaultGloss(final byte[] value)
    {
        super(value);
    }

    public UserDefinedDefaultGloss(final int type, final byte[] value)
        throws DLTException
    {
        this(value);

        // Only codes strictly between 0x80 and 0xff pass, which is 0x81 to 0xfe. Both 0x80 and
        // 0xff throw.
        if (!(0xff > type && type > 0x80)) {
            throw new DLTException(Messages.getString("error.typecode"));
        }

        this.type = type;
    }

    public void read(final DataInputStream in, final int nbytes) throws IOException, DLTException
    {
        super.read_(in, nbytes);
    }

    public void write(final DataOutputStream out, final GlossMapper mapper)
            throws IOException, DLTException {
        super.write_(out, mapper);
    }

    public boolean equals(final Object o)
    {
        if (!(o instanceof UserDefinedDefaultGloss)) {
            return false;
        }

        if (this.type != ((UserDefinedDefaultGloss)o).getType()) {
            return false;
        }

        return super.equals(o);
    }

    public int hashCode()
    {
        // The type code is not hashed. Because equals only adds a condition, equal objects still
        // hash alike.
        return super.hashCode();
    }

    public int getType()
    {
        return type;
    }

    /**
     * The one-argument constructor keeps 0x80, a value the two-argument constructor rejects.
     */
    private int type = 0x80;
}
