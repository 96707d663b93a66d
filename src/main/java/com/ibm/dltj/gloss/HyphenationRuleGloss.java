/*
 * Extends the hyphenation table with the data of one transducer rule: left and right context
 * strings, a rule number, state values and several small integers. The constructor builds the
 * packed hyphen entries from the marked-up string hyp through the parent. read and write put the
 * rule fields after the parent's serialized entries in one fixed order.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The HyphenationRuleGloss represents
 * a transducer rule for hyphenation.
 */

public class HyphenationRuleGloss extends HyphenationGloss 
{
  /**
   * Apart from ruleno, these fields and escapedCharacters are written and read as single signed
   * bytes, so only values from -128 to 127 survive a round trip.
   */
  private int brscreen, nState, ruleno, llscreen, estate, state;
  private String rightContext;
  private String leftContext;
  private int escapedCharacters; 
  
  static String copyright()
	{
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}


  	public HyphenationRuleGloss()
	{
	super();
	
	}
  /**
   * Constructs a HyphenationRuleGloss with the given information.
   */
  public HyphenationRuleGloss
	(String rtxt,
	 String ltxt,
	 String hyp,
	 int llscreen,
	 int brscreen,
	 int ruleno,
	 int estate,
	 int nState,
	 int state,
	 int escapedCharacters) 
  {
	super(hyp);
	this.escapedCharacters=escapedCharacters;
	this.rightContext = rtxt;
	this.leftContext  = ltxt;
	this.llscreen    = llscreen;
	this.brscreen    = brscreen;
	this.ruleno      = ruleno;
	this.estate      = estate;
	this.nState	     = nState;
	this.state		 = state;
  }

  public int getType() {
	return 84;
  }

  /**
   * The read order must match write exactly: parent entries, escapedCharacters, right context,
   * left context, llscreen, brscreen, ruleno, estate, nState, state.
   */
  public final void read(DataInputStream dis, int maxlen) throws IOException {
	super.read(dis, maxlen);
	int escapedCharacters_int;
	
	escapedCharacters_int=dis.readByte();
	
	escapedCharacters=escapedCharacters_int;
	char[] ch;
	// Each context is a char count followed by that many chars, matching writeChar and writeChars
	// in write, so contexts of up to 65535 characters fit.
	ch=new char[dis.readChar()]; 
	for(int i =0 ; i< ch.length; i++)
	  ch[i]= dis.readChar();
	this.rightContext = new String(ch);
	ch=new char[dis.readChar()];
	for(int i =0 ; i< ch.length; i++)
	   ch[i]= dis.readChar(); 
	this.leftContext = new String(ch);
	this.llscreen    = (int)dis.readByte();
	this.brscreen    = (int)dis.readByte();
	this.ruleno      = dis.readInt();
	this.estate      = (int)dis.readByte();
	this.nState	     = (int)dis.readByte();
	this.state	   = (int)dis.readByte(); 

  }

  /**
   * Both context strings must be set; the no-argument constructor leaves them null until read
   * fills them.
   */
  public final void write (DataOutputStream dos, GlossMapper glmap) throws IOException, DLTException{
	super.write(dos,glmap);
	dos.writeByte((int)escapedCharacters);
	dos.writeChar(rightContext.length());
	dos.writeChars(this.rightContext);
	dos.writeChar(leftContext.length());
	dos.writeChars(this.leftContext);
	dos.writeByte(llscreen);
	dos.writeByte(brscreen);
	dos.writeInt(ruleno);
	dos.writeByte((int)estate);
	dos.writeByte((int)nState);
	dos.writeByte((int)state);

  } 
  
  /**
   * Compares the packed entries and every rule field; hashCode uses only ruleno and the entries,
   * which equal objects share.
   */
  public boolean equals(Object o) {
	return (o instanceof HyphenationRuleGloss &&
					 super.equals(o)&& (((HyphenationRuleGloss)(o)).getRuleno())==(getRuleno())&&
					 (((HyphenationRuleGloss)(o)).getRightContext()).equals(rightContext)&&
					 (((HyphenationRuleGloss)(o)).getLeftContext()).equals(leftContext) &&
					 llscreen == ((HyphenationRuleGloss)(o)).llscreen && 
					 brscreen == ((HyphenationRuleGloss)(o)).brscreen &&
					 ruleno == ((HyphenationRuleGloss)(o)).ruleno && 
					 estate == ((HyphenationRuleGloss)(o)).estate &&
					 nState == ((HyphenationRuleGloss)(o)).nState &&
					 state == ((HyphenationRuleGloss)(o)).state &&
					 escapedCharacters == ((HyphenationRuleGloss)(o)).getEscapedCharacters());
  } 

  public int hashCode() {
	return ruleno + super.hashCode();
  } 

  public int getBrscreen() {
	return brscreen;
  }

  public int getEstate() {
	return estate;
  }

  public int getLlscreen() {
	return llscreen;
  }

  public int getRuleno() {
	return ruleno;
  }

  public int getEscapedCharacters(){
	return escapedCharacters;
  }
  
  /**
   * Shows the parent form and some rule fields; nState, state and escapedCharacters are not
   * printed.
   */
  public String toString()
  {
	StringBuffer sb = new StringBuffer("(Hyphenation Rule");
	sb.append("("+super.toString()+")");
	sb.append(",(right context="+rightContext+")");
	sb.append(",(left context="+leftContext+")");
	sb.append(",(EState="+estate+")");
	sb.append(",(rule number="+ruleno+")");
	sb.append(",(llscreen="+llscreen+")");
	sb.append(",(BRscreen="+brscreen+"))");
	return sb.toString();
  }
  
  public String getLeftContext() {
	return leftContext;
  }

  public String getRightContext() {
	return rightContext;
  }

  public int getNState(){
	return this.nState;
	}
	public int getState(){
	return this.state;
	}
}
