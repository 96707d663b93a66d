/*
 * Runs text through a session with a one-word Dutch dictionary into an HTMLAnnotatedSource. It
 * checks that the markup escapes &, < and >, and that each word links to a key whose get returns
 * that token's analysis. A long document followed by a short one then checks that link keys
 * restart for each new document.
 */
package com.ibm.dltj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Session;

import java.text.StringCharacterIterator;

import org.junit.Test;

/**
 * Job A11: text analysed by a session into HTML.
 */
public class HTMLAnnotatedSourceTest {

    @Test
    public void analysedTextBecomesHtml() throws Exception {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(11, "nl");
        Gloss lemma = d.addLemmaGloss("huis");
        d.addWord("huis", lemma);
        Session session = new Session("nl");
        session.open(new Dictionary[] {d}, 0);

        HTMLAnnotatedSource html = new HTMLAnnotatedSource();
        // "&", "<" and ">" come out as separate punctuation tokens, each in its own b element.
        session.processText(new StringCharacterIterator("huis & <xyzzy>"), html);
        String out = html.getHTML();

        assertTrue(out, out.startsWith("<HTML>\r\n"));
        assertTrue(out, out.endsWith("</BODY>\r\n</HTML>\r\n"));
        // The dictionary word gets class d and the unknown word class w; punctuation gets no link,
        // so xyzzy has p=1.
        assertTrue(out, out.contains("<a class=d href=\"?b=0&p=0\">huis</a> <b class=p>&amp;</b> "
            + "<b class=p>&lt;</b> <a class=w href=\"?b=0&p=1\">xyzzy</a> <b class=p>&gt;</b> "));
        // each link leads back to what the analyzer gave for its token
        assertEquals(lemma, ((GlossCollection) html.get("?b=0&p=0")).getFirst().getGloss());
        // An unknown word maps to an Integer rather than to a GlossCollection.
        assertEquals(Integer.valueOf(200), html.get("?b=0&p=1"));

        // a document after one of more than 1024 tokens: its links lead to its own tokens
        StringBuilder longText = new StringBuilder();
        // 1100 tokens push the document past 1024 tokens.
        for (int i = 0; i < 1100; i++) {
            longText.append("xyzzy ");
        }
        session.processText(new StringCharacterIterator(longText.toString()), html);
        session.processText(new StringCharacterIterator("huis"), html);
        // Finding huis at b=0&p=0 shows the keys were not carried on from the long document.
        assertTrue(html.getHTML(), html.getHTML().contains("<a class=d href=\"?b=0&p=0\">huis</a>"));
        assertEquals(lemma, ((GlossCollection) html.get("?b=0&p=0")).getFirst().getGloss());
    }
}
