/*
 * Encodes token events as semicolon-separated strings whose first field is one of the type codes
 * below, followed by fields such as begin, end and token number; tokenUnzip splits such a string
 * back into fields. Within this class, only createStd adds to GC and only reset adds to Analyzer,
 * so those lists grow in call order alongside the strings returned.
 */
package com.ibm.dltj;

import java.util.ArrayList;

public class DelayedToken {
	
    /**
     * Static method to return the copyright notice.
     * 
     * @return
     *            The string text.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
	
	/**
	 * Each value is written as the first field of a record, so it tells a reader how many fields
	 * follow.
	 */
	public static final int token_type_close=0;
	public static final int token_type_std=1;
	public static final int token_type_unkown=2;
	public static final int token_type_breakpoint=3;
	public static final int token_type_punctuation=4;
	public static final int token_type_reset=5;
	public static final int token_type_startGroup=6;
	public static final int token_type_closeGroup=7;
	public static final int token_type_fork=8;
	public static final int token_type_addToFork=9;
	public static final int token_type_mergeRoutes=10;
	
	/**
	 * Raw lists; GC takes one entry per createStd call and Analyzer one per reset call.
	 */
	public ArrayList GC=new ArrayList();
	public ArrayList Analyzer = new ArrayList();
	
	/**
	 * For example "1;4;9;2" yields {"1","4","9","2"}; String.split drops trailing empty fields.
	 */
	public String[] tokenUnzip(String tString){
		String[] res=null;
		res=tString.split(";");
		return res;
	}
	
	public String close(){
		return Integer.toString(this.token_type_close);
	}

	/**
	 * For example createStd(4, 9, 2, gc) returns "1;4;9;2" after storing gc at the end of GC.
	 */
	public String createStd(int begin, int end, int token_num, GlossCollection glossCollection){
		this.GC.add(glossCollection);
		return Integer.toString(this.token_type_std)+";"+begin+";"+end+";"+token_num;
	}
	public String createUnknown(int begin, int end, int token_num, int tokenTyp){
		return Integer.toString(this.token_type_unkown)+";"+begin+";"+end+";"+token_num+";"+tokenTyp;
	}
	public String createBreakpoint(int begin, int end, int token_num){
		return Integer.toString(this.token_type_breakpoint)+";"+begin+";"+end+";"+token_num;
	}
	public String createPunctuation(int begin, int end, int token_num, int tokenTyp){
		return Integer.toString(this.token_type_punctuation)+";"+begin+";"+end+";"+token_num+";"+tokenTyp;
	}
	
	public String reset(UniLexAnalyzer analyzer){
		Analyzer.add(analyzer);
		return Integer.toString(this.token_type_reset);
	}
	public String startGroup(int begin, int end, int token_num){
		return Integer.toString(this.token_type_startGroup)+";"+begin+";"+end+";"+token_num;
	}
	/**
	 * The record holds only the type code and token number, with no offsets.
	 */
	public String closeGroup(int token_num){
		return Integer.toString(this.token_type_closeGroup)+";"+token_num;
	}
	public String fork(){
		return Integer.toString(this.token_type_fork);
	}
	public String addToFork(){
		return Integer.toString(this.token_type_addToFork);
	}
	public String mergeRoutes(int typ){
		return Integer.toString(this.token_type_mergeRoutes)+";"+typ;
	}
	
	
}
