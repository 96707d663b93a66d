/*
 * Holds a StringGloss type, an ordered array of child glosses and an rtData word. write emits the
 * gloss's own index, the child count, rtData, one mapper index per child and the type's index.
 * read turns each child index into a MapperGloss placeholder, and recalcPointers must run
 * afterwards with the full gloss table to replace those placeholders with the real glosses.
 * getGloss searches the tree depth first by type name. applyGlossProcessor builds a new vector
 * only when a child or the type comes back as a different instance.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TypedVectorGloss extends TypedGloss
{
    static String copyright()
    {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    public TypedVectorGloss()
    {
    }

    /**
     * This shared zero-length array is the default, so element is non-null even when no children
     * are given.
     */
    private static Gloss[] empty = new Gloss[0];

    public TypedVectorGloss(final StringGloss type, final Gloss[] element, final int rtData)
        throws DLTException
    {
        super(type, rtData);

        // A null array leaves element as the shared empty array instead of failing.
        if (element == null) {
            return;
        }

        for (int i = 0; i < element.length; i++) {
            if (element[i] == null) {
                throw new DLTException(Messages.getString("error.gloss.null"));
            }
        }

        // Copying means later changes to the caller's array do not alter this gloss. The child
        // glosses themselves are shared, not copied.
        this.element = new Gloss[element.length];
        System.arraycopy(element, 0, this.element, 0, element.length);
    }

    public int numChildren()
    {
        return this.element.length;
    }

    public Gloss getChild(final int i)
    {
        // An index outside 0 to numChildren()-1 throws ArrayIndexOutOfBoundsException.
        return this.element[i];
    }

    public void read(final DataInputStream in, final int nelems) throws IOException, DLTException
    {
        // A vector gloss in the stream must have at least one element.
        if (nelems <= 0) {
            throw new DLTException(Messages.getString("error.streamformat"));
        }

        this.rtData = in.readInt();

        // Until recalcPointers runs, the children hold only stream indexes.
        this.element = new Gloss[nelems];

        for (int i = 0; i < nelems; i++) {
            this.element[i] = new MapperGloss(in.readInt());
        }

        this.typeIndex = in.readInt();
    }

    public void write(final DataOutputStream out, final GlossMapper mapper)
            throws IOException, DLTException {
        out.writeInt(mapper.getGlossIndex(this));

        out.writeInt(this.element.length);
        out.writeInt(this.rtData);
        for (int i = 0; i < this.element.length; i++) {
            out.writeInt(mapper.getGlossIndex(this.element[i]));
        }

        this.typeIndex = mapper.getGlossIndex(this.type);
        out.writeInt(this.typeIndex);
    }

    public void recalcPointers(final Gloss[] gloss)
    {
        super.recalcPointers(gloss);

        if (this.element != null) {
            if (this.element.length <= 0) {
                return;
            }

            // If the size is greater than 0, only the first is being
            // checked, just to keep the cost cheap
            if (this.element[0] instanceof MapperGloss) {
                for (int i = 0; i < this.element.length; i++) {
                    // Each placeholder's map is an index into gloss, so a child written with index
                    // 12 becomes gloss[12].
                    this.element[i] = gloss[((MapperGloss)this.element[i]).map];
                }
            }
        }
    }

    public boolean equals(final Object o)
    {
        if (!(o instanceof TypedVectorGloss)) {
            return false;
        }

        if (!this.type.equals(((TypedGloss)o).type)) {
            return false;
        }
        if (this.rtData != ((TypedVectorGloss)o).rtData) {
            return false;
        }
        if (!Arrays.equals(this.element, ((TypedVectorGloss)o).element)) {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        int h = 17;
        h = (h * 37) + this.type.hashCode();
        // Null children are skipped. rtData is not hashed, although equals compares it.
        for (int i = 0; i < this.element.length; i++) {
            Gloss elem;
            if ((elem = this.element[i]) == null) {
                continue;
            }
            h = (h * 37) + elem.hashCode();
        }
        return h;
    }

    public int getType()
    {
        return 69;
    }

    public Gloss getGloss(final String type)
        throws DLTException
    {
        // The vector's own type name is matched before any child. A non-vector child matches only
        // by its own type name.
        if (type.equals(getTypeName())) {
            return this;
        }

        // A nested TypedVectorGloss child is searched in turn; when it finds nothing, the search
        // goes on with the later siblings.
        Gloss found;
        for (int i = 0; i < this.element.length; i++) {
            if (this.element[i] instanceof TypedVectorGloss
                && (found = ((TypedVectorGloss)this.element[i]).getGloss(type)) != null) {
                return found;
            }
            if (type.equals(this.element[i].getTypeName())) {
                return this.element[i];
            }
        }
        return null;
    }

    public Gloss applyGlossProcessor(final GlossProcessor p)
        throws DLTException
    {
        Gloss[] cElem = this.element;

        if (this.element != null) {
            cElem = new Gloss[this.element.length];
            boolean eqElem = false;
            for (int i = 0; i < this.element.length; i++) {
                cElem[i] = this.element[i].applyGlossProcessor(p);
                // eqElem becomes true once any child comes back as a different instance. If none
                // did, the original array is restored so the identity test below can return this.
                eqElem = (eqElem || (cElem[i] != this.element[i]));
            }
            if (!eqElem) {
                cElem = this.element;
            }
        }

        final Gloss cType = this.type.applyGlossProcessor(p);

        final TypedVectorGloss nObj;
        if ((cType == this.type) && (cElem == this.element)) {
            nObj = this;
        } else {
            // The constructor copies cElem again and rejects null entries, so a child processed to
            // null raises DLTException here.
            nObj = new TypedVectorGloss((StringGloss)cType, cElem, this.rtData);
        }

        return (Gloss)p.process(nObj);
    }

    public Gloss[] element = empty;
}
