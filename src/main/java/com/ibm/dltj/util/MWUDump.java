package com.ibm.dltj.util;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 
 * This is the main class that does all the work.
 * It is called from <code>main</code>, or from another
 * class that needs a dump of the MWD.
 */
public class MWUDump {
    
    /**
     * Return copyright information for this file.
     */
    static String getCopyright () {
        return "\n\n(C) Copyright Acme Widgets 2003, 2009.\n\n";
    }

    final Dictionary dict;

    final BufferedWriter writer;

    /**
     * Constructor.  Set up the association of a Dictionary and
     * an output writer.
     * @param dict Dictionary to dump.
     * @param writer Output writer,
     */
    public MWUDump(Dictionary dict, BufferedWriter writer) throws Exception {
        this.writer = writer;
        this.dict = dict;
    }

    /**
     * Write usage message.
     */
    static void usage() {
        System.err.println("Dump MWU dictionary into a file.");
        System.err.println("Parameters: MWUDictionary dump_file");
    }

    /**
     * Entry point for stand-alone execution.  This main routine
     * requires two file name parameters:
     * <ol>
     * <li>Name of compile MWU dictionary.</li>
     * <li>Name of expaneded dictionary file to be created.</li>
     * </ol>  
     */
    public static void main(String[] args) {

        if (args.length != 2) {
            usage();
            System.exit(1);
        }
        try {

            // The dump file is written as UTF-16LE.
            final int count = new MWUDump(
                new Dictionary(new File(args[0])), // dictionary name
                new BufferedWriter(new OutputStreamWriter(           // output
                        new FileOutputStream(new File(args[1])),
                        "UTF-16LE"))
            ).dump();

            System.out.println(count + " multiword entries dumped into "
                    + args[1]);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DLTException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of multiword entries written and closes the writer when done.
     */
    private int dump() throws DLTException, IOException {
        Iterator entries = dict.iterator();
        // Maps each element gloss to the dictionary key it was found under, so the second pass can
        // print the words of each entry.
        Map keysByElement = new HashMap(393241);
        Map.Entry entry;
        String key;
        Gloss g;
        MWElementGloss m;
        GlossCollection holder;
        // A set, so an entry reached through several of its elements is written only once.
        Set elements = new HashSet(393241);

        /*
         * Traverse the Dictionary collecting all the MWUGloss objects.
         */
        while (entries.hasNext()) {
            entry = (Map.Entry) entries.next();
            key = (String) entry.getKey();
            holder = (GlossCollection) entry.getValue();

            for (Iterator i = holder.iterator(); i.hasNext();) {
                g = (Gloss) i.next();

                if (g instanceof MWElementGloss) {
                    m = (MWElementGloss) g;
                    // If a gloss occurs under several keys, only the last key seen is kept.
                    keysByElement.put(m, key);
                    for (int j = 0; j < m.element.length; j++) {
                        elements.add(m.element[j]);
                    }
                }
            }
        }

        /*
         * Walk the entire list of MWUGloss objects and write out the
         * MWU entries (which are unique).
         */
        MWUGloss mwu;
        StringCharacterIterator emptyText = new StringCharacterIterator("");
        int count = 0;

        for (Iterator i = elements.iterator(); i.hasNext();) {
            // Assumes every element of an element gloss is an MWUGloss; any other type fails this
            // cast.
            mwu = (MWUGloss) i.next();

            for (int j = 0; j < mwu.element.length; j++) {
                key = (String) keysByElement.get(mwu.element[j]);
                writer.write(key);
                // Entries whose flags have the top bit set are marked with "(!)".
                if (0 != (((MWElementGloss) mwu.element[j]).getFlags() & 0x80000000)) {
                    writer.write("(!)");
                }
                writer.write(" ");
            }
            /* write out the lemma */

            writer.write("= ");

            if (mwu.getDefinitionGloss() instanceof LemmaGenerator) {
                LemmaGenerator lemmaGloss = (LemmaGenerator) mwu
                        .getDefinitionGloss();
                // The lemma is asked for with empty text and a zero range, so it must not depend
                // on the source text.
                String lemma = lemmaGloss.getLemma(emptyText, 0, 0);

                writer.write(lemma);
            } else if (mwu.getDefinitionGloss() instanceof MidGloss) {
                MidGloss mid = ((MidGloss) mwu.getDefinitionGloss());
                LemmaGenerator lemmaGloss = mid.getLemmaGloss();

                // Without a lemma gloss under the mid gloss, the line ends after "= ".
                if (lemmaGloss != null) {
                    String lemma = lemmaGloss.getLemma(emptyText, 0, 0);

                    writer.write(lemma);
                }
            }
            writer.write("\r\n");
            count++;

        }

        writer.close();

        return count;
    }
}
