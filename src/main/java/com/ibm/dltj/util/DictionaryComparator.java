package com.ibm.dltj.util;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class compares two dictionaries.
 * 
 * 
 */
public class DictionaryComparator {
	/**
	 * All traversal state is static, so a second compare or getLemma run overwrites the state of
	 * the first.
	 */
	static PrintWriter out;

	static String df = "match.txt";

	public static Dictionary thisd1;

	public static Dictionary thisd2;

	private static boolean debug = false;

	static boolean soFarSame;

	/**
	 * Holds the characters on the current path from the first node; grows for longer paths.
	 */
	static char[] found = new char[80];

	static String word = "";

	public static int count = 0;

	public TreeMap tm = new TreeMap();

	public String LemmaFilter = "";

	/**
	 * This defines the length of the determining field, for the extra CS tasks,
	 * which compares the lemma to the original word, and looks for lemmas which
	 * fail to begin with the same characters.
	 */
	public static int lentocons = 1;
    
    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

	/**
	 * debug
	 * 
	 * @param debugFile
	 *            the debug file.
	 */
	public static void debug(String debugFile) {
		df = debugFile;
		debug = true;
	}

	/**
	 * compare
	 * 
	 * @param d1
	 *            first Dictionary
	 * @param d2
	 *            second Dictionary
	 * @param opt
	 *            option
	 * @return true if two dictionaries are the same, false if otherwise
	 * @throws Exception
	 */
	public static boolean compare(Dictionary d1, Dictionary d2, boolean opt)
			throws Exception {
		soFarSame = true;
		out = new PrintWriter(new BufferedWriter(new FileWriter(df)));
		thisd1 = d1;
		thisd2 = d2;
		// Walks every path of d1's net and looks up each word found in both dictionaries.
		Node cur = thisd1.getNet().first();
		getNextNode(cur, -1);
		// With opt set, d2's net is walked as well, so words present only in d2 are also compared.
		// Debug output is switched off for that pass.
		if (opt) {
			if (soFarSame) {
				debug = false;
				cur = thisd2.getNet().first();
				getNextNode(cur, -1);
				if (!soFarSame)
					System.out.println(Messages.getString("error.problem2"));
			} else {
				System.out.println(Messages.getString("error.problem1"));
			}
		}
		out.close();
		return soFarSame;
	}

	/**
	 * getNextNode
	 * 
	 * @param cur
	 *            is the present node
	 * @param v
	 *            is the index of present character of the word
	 * @throws Exception
	 */
	private static void getNextNode(Node cur, int v) throws Exception {
		// v is incremented on entry, so it equals the length of the word spelled so far. The root
		// call passes -1 to start at length 0.
		v++;
		if (cur == null)
			return;
		if (cur.isFinal()) {
			// A final node ends a word; the empty word at the root is not compared.
			word = new String(found, 0, v);
			if (word.length() > 0)
				soFarSame = compareGlossIn2Dictionaries(thisd1, thisd2, word) && soFarSame;
		}
		if (cur.num_trans() == 0)
			return;
		for (int i = 0; i < cur.num_trans(); i++) {
			// A 0x0000 transition adds no character. The child gets v - 1 so that its
			// increment leaves the length unchanged; the later siblings keep v.
			int w = v;
			if (cur.get_char(i) == 0x0000)
				--w;
			else
				putChar(v, cur.get_char(i));
			getNextNode(cur.get_trans(i), w);
		}
		return;
	}

	/**
	 * Stores c at position v of the path, growing the buffer if needed.
	 */
	private static void putChar(int v, char c) {
		if (v >= found.length)
			found = Arrays.copyOf(found, 2 * v);
		found[v] = c;
	}

	/**
	 * getGlossCollectionForWord
	 * 
	 * @param dictionary
	 *            dictionary
	 * @param word
	 *            the word that will be searched
	 * @return GlossCollect
	 * @throws Exception
	 */
	static GlossCollection getGlossCollectionForWord(Dictionary dictionary,
			String word) throws Exception {
		return dictionary.get(word);
	}

	/**
	 * compareGlossIn2Dictionaries
	 * 
	 * @param dict1
	 *            first dictionary
	 * @param dict2
	 *            second dictionary
	 * @param word
	 *            the word that will be compared
	 * @return true if two dictionaries are the same, false if otherwise
	 * @throws Exception
	 */
	public static boolean compareGlossIn2Dictionaries(Dictionary dict1,
			Dictionary dict2, String word) throws Exception {
		++count;
		boolean b = isSameGlossCollection(getGlossCollectionForWord(dict1,
				word), getGlossCollectionForWord(dict2, word));
		if (!b)
			dumpln("Word which failed is :" + word);
		return b;
	}

	/**
	 * isSameGlossCollection
	 * 
	 * @param gc1
	 *            first Gloss Collection
	 * @param gc2
	 *            second Gloss Collection
	 * @return true if two GlossCollection are equal, false otherwise
	 * @throws Exception
	 */
	static boolean isSameGlossCollection(GlossCollection gc1, GlossCollection gc2)
			throws Exception {
		// A null collection on one side against a non-null one on the other is a mismatch.
		if ((gc1 == null) && (gc2 != null)) {
			dumpln("Dict1 returned Null for " + word);
			return false;
		}
		if ((gc2 == null) && (gc1 != null)) {
			dumpln("Dict2 returned Null for " + word);
			return false;
		}
		if ((gc1 == null) && (gc2 == null))
			return true;
		// Sizes must match before the pairwise walk, so li2.next() never runs out.
		if ((gc1.size() != gc2.size())) {
			dumpln("Gloss Collection Sizes are different for " + word);
			return false;

		}
		Iterator li1 = gc1.iterator();
		Iterator li2 = gc2.iterator();
		// Glosses are compared in iteration order, so the same glosses in a different order count
		// as different.
		while (li1.hasNext()) {
			Gloss ge1 = (Gloss) li1.next();
			Gloss ge2 = (Gloss) li2.next();
			if (!ge1.equals(ge2)) {
				dumpln("ge1 " + ge1.getClass().getName());
				dumpln("ge2 " + ge2.getClass().getName());

				return false;
			}
			if (debug)
				out.println(word);
		}
		return true;
	}

	/**
	 * dumpln
	 * 
	 * @param s
	 *            the string will be printed
	 */
	static void dumpln(String s) {
		System.out.println(s);
	}

	/**
	 * For each MidGloss of each word, retrieve the lemma from the lemma gloss
	 * and record in tm the lemmas whose first lentocons characters differ
	 * from those of the word.
	 * 
	 * 
	 * @param cur the present node
	 * @param v the index of the present character of the word
	 * @param matchcount the count accumulated so far
	 * @return the number of lemmas found whose head differs from the word's
	 * @throws Exception
	 */
	
	public int getLemma(Node cur, int v, int matchcount) throws Exception {
		// Reuses found and thisd1, so compare must have set thisd1 first.
		v++;
		if (cur == null) {
			return matchcount;
		}
		if (cur.isFinal()) {
			word = new String(found, 0, v);
			// Entries containing a space are skipped, both as words and as lemmas.
			if (word.indexOf(' ') > -1) return matchcount;
			CharacterIterator wci = new StringCharacterIterator(word);
			GlossCollection gc = thisd1.get(word);
			if (gc == null) return matchcount;
			Iterator<Gloss> tmp = gc.iterator();
			while (tmp.hasNext()) {
				Gloss gl = tmp.next();
				if (gl instanceof MidGloss) {
					MidGloss mgl = (MidGloss) gl;
					LemmaGenerator lg = mgl.getLemmaGloss();
					String lemma = lg.getLemma(wci, 0, word.length());
					if (lemma.indexOf(' ') > -1) continue;
					
					if (word.equals(LemmaFilter)) System.out.print(".");
					
					// Compares the first lentocons characters, ignoring case. With lentocons 1,
					// lemma "go" for "went" gives heads "G" and "W", which differ. A word or lemma
					// shorter than lentocons throws StringIndexOutOfBoundsException.
					String lemmahead = lemma.substring(0,lentocons).toUpperCase();
					String wordhead = word.substring(0,lentocons).toUpperCase();
					if (!lemmahead.equals(wordhead)){
						++matchcount;
						// Only the first example of each head pair is stored, but every occurrence
						// is counted.
						if (tm.get(lemmahead+"->"+wordhead) == null) tm.put(lemmahead+"->"+wordhead,lemma+"->"+word);
					} // end of if the lemma head differs from the word head
					
				} // end of if the dictionary entry is a mid gloss.
			}	// end of checking all glosses in a GlossCollection for a word 
		} // end of finding a word which ends with a final node.
		if (cur.num_trans() == 0) {
			return matchcount;
		}
		
		for (int i = 0; i < cur.num_trans(); i++) {
			int w = v;
			if (cur.get_char(i) == 0x0000) {
				--w;
			} else {
				putChar(v, cur.get_char(i));
			}
			// Each child starts from 0 and its total is added here, so each lemma is counted once.
			matchcount = matchcount + getLemma(cur.get_trans(i), w, 0);
		}
		return matchcount;
	}
	
	/**
	 *  printTM -- extracts the gathered content from the treemap and prints
	 *  it. This is a method intented for debug only.
	 */
	
	public void printTM(){
		Iterator tmit = tm.entrySet().iterator();
		while (tmit.hasNext()) {
			Map.Entry entry = (Map.Entry) tmit.next();
			System.out.println(entry.getKey() + " : " + entry.getValue());
		}
		System.out.println("\n");
	}
	
}
