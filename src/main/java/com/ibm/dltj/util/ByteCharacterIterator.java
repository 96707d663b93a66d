/*
 * Iterates over a byte array as characters from 0 to 255, using the stream's protected buf, pos
 * and count as its state. Reading from the stream and iterating therefore move the same position.
 */
package com.ibm.dltj.util;

public class ByteCharacterIterator
	extends java.io.ByteArrayInputStream
	implements java.text.CharacterIterator
{
	static String getCopyright()
	{
		return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}
	
	public ByteCharacterIterator(byte[] _args)
	{
		super(_args);
	}
	
	public void setData(byte[] _args)
	{
		// The new array replaces the buffer and the position resets to 0.
		buf = _args;
		pos = 0;
		count = _args.length;
	}
	
	public final char current()
	{
		// Masking with 0xFF stops sign extension: byte -1 becomes char 255 rather than a negative
		// value.
		if (pos >= count)
			return java.text.CharacterIterator.DONE;
		else
			return (char) (buf[pos] & 0xFF);
	}
	public final char first()
	{
		pos = 0;
		return current();
	}
	public final char last()
	{
		// An empty buffer leaves the position at 0, where current() returns DONE.
		pos = (count > 0) ? (count - 1) : 0;
		return current();
	}
	

    /* (non-Javadoc)
     * @see java.text.CharacterIterator#next()
     */
    public char next()
    {
        // Running past the end pins the position at count, so a later previous() returns the last
        // byte.
        if (++pos >= count) {
            pos = count;
            return java.text.CharacterIterator.DONE;
        } else
            return (char) (buf[pos] & 0xFF);
    }
    

    /* (non-Javadoc)
     * @see java.text.CharacterIterator#previous()
     */
    public char previous()
    {
        // Stops at 0, the first byte.
        if (--pos < 0) {
            // Stepping back from 0 returns DONE and leaves the position at 0.
            pos = 0;
            return java.text.CharacterIterator.DONE;
        } else
            return (char) (buf[pos] & 0xFF);
    }
	
    public int getBeginIndex()
    {
    	return 0;
    }
    public int getEndIndex()
    {
    	return count;
    }
    public int getIndex()
    {
    	return pos;
    }
    
    public char setIndex(int i)
    {
    	// Any int is stored as the position, but only indices from 0 to count - 1 return a byte;
    	// other values return DONE.
    	pos = i;
    	if (pos >= 0 && pos < count)
    		return (char) (buf[i] & 0xFF);
    	else
    		return java.text.CharacterIterator.DONE;
    }
		
	public java.lang.Object clone()
	{
		return null;
	}
	
}
