/*
 * Copies dictionary entries into another dictionary. For each node the base traversal hands it,
 * every gloss stored at that node is run through the gloss processor, and the result is added
 * under the word spelled so far.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.Node;
import com.ibm.dltj.util.Traverse;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;

class AppendTraverse extends Traverse {
	
	public static String getCopyright(){
		return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
	}
	
	private final Dictionary _dict;
	private final GlossProcessor _proc;
	
	AppendTraverse(Dictionary dict, GlossProcessor proc) {
		_dict = dict;
		_proc = proc;
	}
	
	@Override
	public void process(Node node) throws DLTException {
		String word = so_far_str.toString();
		int wordlen = word.length();
		CharacterIterator iterator = new StringCharacterIterator(word);
		Iterator<Gloss> it = ((Iterable<Gloss>) node.getGloss()).iterator();
		while(it.hasNext()) {
			// Rewinding before each call gives every gloss the same word from its first character,
			// whatever position the previous addWord call left the iterator at.
			iterator.setIndex(0);
			_dict.addWord(iterator, wordlen, (Gloss) _proc.process(it.next()));
		}
	}
	
}
