/*
 * Encodes a word's hyphenation as packed integers and rebuilds hyphenated forms of a word buffer
 * from them. The shared static table HYPHENS maps an 8-bit index to a character: real hyphens from
 * 0, temporary markers from 0x80 and special hyphens registered at runtime from 0xdc, so changes
 * there affect every instance. The constructor scans a marked-up word into entries.
 * getHyphenationPoints walks those entries, inserts or substitutes the character at each position,
 * records a snapshot of the text, and then restores the buffer.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.HyphenationPoint;
import com.ibm.dltj.util.ArrayResize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The HyphenationGloss represents a simple table by which a word may be
 * hyphenated.
 */
public class HyphenationGloss extends Gloss implements HyphenGenerator {


static String copyright() {
	return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
}
  public final static char[] HYPHENS = new char[256];
  public final static char[] REAL_HYPHENS = { '-', '_', '=', '+', ','  };
  public final static char[] TEMP_HYPHENS = { '<', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '%','\u00c4', 'A', 'E'
			 ,'O','S','[','?'};
  private int hyphensCount = 0;
   static {
	// Static initializers run in text order, so the three arrays above already exist here; placed
	// above them, buildHyphens would find them null.
	buildHyphens();
   }

  private static final int POSMASK  = 0xff00;
  private static final int TYPEMASK = 0x00ff;
  private static final int TYPELENGTH = 8;

  /**
   * One int per marker: bits 8 to 15 hold the count of word characters since the previous marker,
   * bits 0 to 7 the HYPHENS index.
   */
  int[] value;
  
  /**
   * First index in HYPHENS of the special hyphens added with addSpecialHyphen.
   */
  public final static int specialHyphensINDX   = 0xdc;

  /**
   * First index in HYPHENS of the temporary hyphens.
   */
  public final static int intermediatHyphensINDX  = 0x80;

  public HyphenationGloss(String wort) {
	hyphensCount = 0;
	value = getHyphens(wort);
  }

  public HyphenationGloss() {

  }

  /**
   * Returns the gloss type.
   */
  public int getType() {
    return 83;
  }

  /**
   * Reads a count byte and then that many ints; write_ emits the gloss index before that byte, so
   * the stream must start just after the index.
   */
  public void read(DataInputStream dis, int maxlen) throws IOException {
	hyphensCount = dis.readByte();
	read_( dis,  hyphensCount);
}
 public void write (DataOutputStream dos, GlossMapper glmap) throws IOException, DLTException {
	write_( dos, glmap);
 }

  public final void read_(DataInputStream dis, int maxlen) throws IOException {
	value = new int[maxlen];
	for (int i = 0; i < maxlen; i++) {
	  value[i]=dis.readInt();
	}
  }
  public void write_(DataOutputStream dos, GlossMapper glmap) throws IOException, DLTException {
	dos.writeInt(glmap.getGlossIndex(this));
	dos.writeByte(value.length);
	for ( int i=0 ; i < value.length; i++){
	  dos.writeInt (value[i]);
	}
  }
  

  public int hashCode() {
	int h = 1;
	for ( int i=0 ; i < value.length; i++){
	  h=31*h+value[i];
	}
	return h;
  }

  public boolean equals(Object o) {	 
	return (o instanceof HyphenationGloss &&
					 java.util.Arrays.equals(((HyphenationGloss)o).value,value));		  
  } 

  /**
   * Example: for the word ab-c, a and b are counted, '-' matches index 0 and is stored as (2 << 8)
   * | 0 = 0x200, then c is counted; digits and uppercase A, E, O and S lie below 0xdc, so they act
   * as markers.
   */
  private int[] getHyphens(String wort) {
	int[] hyp = new int[5];
	int len = 0;
	int hyphenindex;
	for (int i = 0; i < wort.length(); i++) {
	  // Linear search over the table; unfilled zero slots match only a NUL character. A letter is
	  // not looked up among the special hyphens, which may hold letters to insert after a hyphen.
	  int end = Character.isLetter(wort.charAt(i)) ? specialHyphensINDX : HYPHENS.length;
	  for (hyphenindex = 0;  (hyphenindex < end ) && (HYPHENS[hyphenindex]!=wort.charAt(i)); hyphenindex++);
	  if (hyphenindex < end ) {
		if (hyphensCount >= hyp.length ) { 
		  hyp = expandHyphensCount( hyp);
		}
		// distance from the previous hyphen in the high byte, hyphen index in the low byte
		hyp[hyphensCount] =  (len << TYPELENGTH)& POSMASK;
		hyp[hyphensCount] = (hyp[hyphensCount] | ( TYPEMASK & hyphenindex ));
		hyphensCount++;
		len = 0;
	  } else {
		len++;
	  }
	}
	return trimHyphensCount( hyp,hyphensCount);
  }
  
  private int[] expandHyphensCount(int[] array) {
	return  (int[] ) ArrayResize.resize(array,array.length+5);
  }

  private int[] trimHyphensCount(int[] array, int elements) {
	return  (int[] ) ArrayResize.resize(array,elements);
  }
  
  public List getHyphenationPoints( StringBuffer sb )
  {
	// getmaxposition is the position of the last marker in the unmarked word, so a shorter buffer
	// gets only positions without text.
	if (sb==null || sb.length() < getmaxposition()) {
		  return getHyphenationPoints();
	}
	List al = new ArrayList(this.hyphensCount);
	  
	final int sbLength = sb.length();
	int len = 0;
	int offset=0;

	// Example: entries {0x200} on abc insert '-' at 2, record a point with text ab-c and delete it
	// again; on ab-c the existing hyphen is reported at 2 unchanged.
	for (int i = 0; i < hyphensCount; i++) {
	  // hereLen is the HYPHENS index; len is the running position in the unmarked word, and offset
	  // counts the '-' characters already in the buffer that shift later positions.
	  final int hereLen = value[i] & TYPEMASK;
	  len += value[i] >>> TYPELENGTH;

	  if (sb.length() > (len+offset)){
		// A hyphen already present is reported as is and shifts later positions by one; the length
		// is rechecked, and a failure discards the points collected so far.
		if ( sb.charAt(len+offset)=='-' ) {
		  al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
		  offset=offset+1;
		  if (sb.length() < getmaxposition()+offset){
			return getHyphenationPoints();
			}
		} else if (sb.charAt(len+offset)=='\u00b7') {
		  // A middle dot at or just before the position is swapped for the hyphen only for the
		  // snapshot; replaceChar keeps the length, so sbLength stays valid.
		  char c=sb.charAt(len+offset);
		  replaceChar(sb,len+offset,HYPHENS[hereLen]);
		  al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
		  replaceChar(sb,len+offset,c);
		} else if ((len+offset)>0 && sb.charAt(len+offset-1)=='\u00b7') {
		  char c=sb.charAt(len+offset-1);
		  replaceChar(sb,len+offset-1,HYPHENS[hereLen]);
		  al.add(new HyphenationPoint(len+offset-1, hereLen, sb.toString()));
		  replaceChar(sb,len+offset-1,c);
		} else {
		  sb.insert(len+offset,HYPHENS[hereLen]);
		  // When the next entry's index is in the special range, its character goes right after
		  // the hyphen so the snapshot shows both.
		  if(i+1< hyphensCount &&  (value[i+1] & TYPEMASK)>=specialHyphensINDX){
		  // insert the following special hyphen symbol right after this one
		  sb.insert(len+offset+1,HYPHENS[value[i+1] & TYPEMASK]);
		  }
		  al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
		  // Every character inserted above is removed again.
		  sb.delete(len+offset, len+offset+sb.length()-sbLength);
		}
	  } else {
		// Reached when the position is at the buffer end, so the characters are appended;
		// sb.length() - sbLength is 1 or 2, and the delete removes just those.
		sb.insert(len+offset,HYPHENS[hereLen]);
		if(i+1< hyphensCount &&  (value[i+1] & TYPEMASK)>=specialHyphensINDX){
		// insert the following special hyphen symbol right after this one
		sb.insert(len+offset+1,HYPHENS[value[i+1] & TYPEMASK]);	
		}
		al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
			 sb.delete(len+offset, len+offset+sb.length()-sbLength);
	  }
	 

	   
	}
	return al; 
  }
  
  public List getHyphenationPoints(String wort) {
	return getHyphenationPoints(new StringBuffer( wort));
  }
  
  public List getHyphenationPoints() {
	List al = new ArrayList(this.hyphensCount);
	  
	int len = 0;

	for (int i = 0; i < hyphensCount; i++) {
	  final int hereLen = value[i] & TYPEMASK;
	  len += value[i] >>> TYPELENGTH;
	 
	  al.add(new HyphenationPoint(len, hereLen, ""));   
	}
	return al; 
  }
   
  public String toString() 
  {
	
	StringBuffer sb = new StringBuffer();
	
	sb.append("Hyphen");
	sb.append('(');
	int position=0;
	for ( int i=0 ; i < value.length; i++){
	  sb.append('(');
	  final int hereLen = value[i] & TYPEMASK;
	  int pos = value[i] >>> TYPELENGTH;
	  pos=pos+position;
	  position=pos;
	  sb.append(hereLen);
	  sb.append(',');
	  sb.append(pos);
	  sb.append(')');
	}
	sb.append(')');

	sb.trimToSize();
	return sb.toString();
  }

  public int getmaxposition() {
	int retval = 0;
	for ( int i=0 ; i < value.length; i++){
	  // Example: entries {0x200, 0x301} give 2 + 3 = 5.
	  retval = retval + ((value[i] & POSMASK) >>> TYPELENGTH);
	}
	return retval;
  }

  public List getHyphenationPoints( StringBuffer sb, int offs )
  {
	if (sb==null || sb.length() < getmaxposition()) {
		  return getHyphenationPoints();
	}
	List al = new ArrayList(this.hyphensCount);
	final int sbLength = sb.length();
	  
	// Same walk as the single-buffer overload, but positions start at offs, for a word beginning
	// at that buffer index.
	int len = offs;
	int offset=0;

	for (int i = 0; i < hyphensCount; i++) {
	  final int hereLen = value[i] & TYPEMASK;
	  len += value[i] >>> TYPELENGTH;

	  if (sb.length() > (len+offset)){
		if ( sb.charAt(len+offset)=='-' ) {
		  al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
		  offset=offset+1;
		  if (sb.length() < getmaxposition()+offset){
			return getHyphenationPoints();
			}
		} else if (sb.charAt(len+offset)=='\u00b7') {
		  char c=sb.charAt(len+offset);
		  replaceChar(sb,len+offset,HYPHENS[hereLen]);
		  al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
		  replaceChar(sb,len+offset,c);
		} else if ((len+offset)>0 && sb.charAt(len+offset-1)=='\u00b7') {
		  char c=sb.charAt(len+offset-1);
		  replaceChar(sb,len+offset-1,HYPHENS[hereLen]);
		  al.add(new HyphenationPoint(len+offset-1, hereLen, sb.toString()));
		  replaceChar(sb,len+offset-1,c);
		} else {
		  sb.insert(len+offset,HYPHENS[hereLen]);
		  if(i+1< hyphensCount &&  (value[i+1] & TYPEMASK)>=specialHyphensINDX){
		  // insert the following special hyphen symbol right after this one
		  sb.insert(len+offset+1,HYPHENS[value[i+1] & TYPEMASK]);
		  }
		  al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
		  sb.delete(len+offset, len+offset+sb.length()-sbLength);
		}
	  } else {
		sb.insert(len+offset,HYPHENS[hereLen]);
		if(i+1< hyphensCount &&  (value[i+1] & TYPEMASK)>=specialHyphensINDX){
		// insert the following special hyphen symbol right after this one
		sb.insert(len+offset+1,HYPHENS[value[i+1] & TYPEMASK]);	
		}
		al.add(new HyphenationPoint(len+offset, hereLen, sb.toString()));
			 sb.delete(len+offset, len+offset+sb.length()-sbLength);
	  }
	 

	   
	}
	return al; 
  }
  

  
  public static void buildHyphens() {
	// Each copy stops at the start of the next region, so the real hyphens fill 0 to 4 and the 19
	// markers fill 0x80 to 0x92; special slots are untouched, so a second call keeps them.
	for (int i = 0, j = 0; i < REAL_HYPHENS.length && j < HyphenationGloss.intermediatHyphensINDX ; i++, j++) {
	  HyphenationGloss.HYPHENS[j] = REAL_HYPHENS[i];
	}
	
	for (int i = 0, j = HyphenationGloss.intermediatHyphensINDX; 
		 i < TEMP_HYPHENS.length && j < HyphenationGloss.specialHyphensINDX ; i++, j++) {
	  HyphenationGloss.HYPHENS[j] = TEMP_HYPHENS[i];
	}  
  }
  
  public static int addSpecialHyphen(char c){
	int i=specialHyphensINDX;
	// Finds the first zero slot from 0xdc to 0xff; when all 36 are taken it returns -1 and stores
	// nothing.
	while (HYPHENS[i]!=0) {
	  if (++i>=256) 
		return -1;
	}
	HYPHENS[i]=c;
	return i;
  }
  
  public static boolean replaceSpecialHyphen(int index, char c){
	// Only special slots can be overwritten; storing a zero char frees the slot for the next
	// addSpecialHyphen search.
	if (index >= 256 || index < specialHyphensINDX) 
	  return false;
	else 
	  HYPHENS[index]=c;
	return true;
  }

  private void replaceChar(StringBuffer sb, int index,char b){
	sb.deleteCharAt(index);
	sb.insert(index,b);
  }
}
