/*
 * Builds a four-word master dictionary and a one-rule rules dictionary, then checks each match
 * mode of AdvancedLookupDriver, the RuleBasedLookup singleton, and the TCP lookup server run both
 * as a separate Java process and inside this JVM. The master and rules helpers build new
 * dictionaries on every call, so tests share no dictionary state. Both server tests talk to port
 * 8090 through connect and ask. The client writes one ISO-8859-1 line; the reply is one byte
 * giving the match count, followed by that many newline-terminated matches.
 */
package com.ibm.dltj.nondeterm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Approximate lookup (S4), rule-based lookup (S5) and the TCP lookup server program (S6) on
 * dictionaries built in code.
 */
public class AdvancedLookupTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the saved dictionaries of
     * the server test never outlive it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A master dictionary of four nouns, each of which may stand alone or in a compound.
     */
    private static Dictionary master(File file, String language) throws Exception {
        // A null file gives a dictionary kept only in memory, which most tests use; the server
        // program test passes a real file and saves it.
        Dictionary d = Dictionary.createDictionary(file, new DictionaryInfo());
        d.registerType(15, language);
        // One gloss is shared by all four words; its 15 sets all four BOFA bits (1 + 2 + 4 + 8),
        // which lets a word stand alone or take any place in a compound.
        Gloss g = d.addFeatureSetGloss(3, 15, 0, 0);
        for (String w : new String[] { "hello", "help", "color", "world" }) {
            d.addWord(w, g);
        }
        return d;
    }

    /**
     * A rules dictionary: the misspelt "ou" inside a word is replaced by "o" at cost 1.
     */
    private static Dictionary rules(File file, String language) throws Exception {
        Dictionary r = Dictionary.createDictionary(file, new DictionaryInfo());
        r.registerType(17, language);
        // This single rule is what lets "colour" reach "color" in the normalization and rule-based
        // lookups below.
        r.addWord("ou", r.addTCRGloss(1, 1, 4, "o", 0));
        return r;
    }

    /**
     * A new driver and new in-memory dictionaries are built on each call, so one match mode cannot
     * affect another.
     */
    private static AdvancedLookupDriver driver() throws Exception {
        AdvancedLookupDriver d = new AdvancedLookupDriver(new Dictionary[] { master(null, "en-US") });
        d.setRules(rules(null, "en-US"));
        return d;
    }

    @Test
    public void fuzzyMatchFillsWildcards() throws Exception {
        AdvancedLookupDriver d = driver();
        // The "?" is filled by the single letter of "hello"; with "hel*" both "hello" and "help"
        // match, and they are sorted because the test does not rely on the order the driver
        // returns.
        assertArrayEquals(new String[] { "hello" }, d.match("h?llo", AdvancedLookupDriver.MATCH_FUZZY, 10));
        String[] help = d.match("hel*", AdvancedLookupDriver.MATCH_FUZZY, 10);
        Arrays.sort(help);
        assertArrayEquals(new String[] { "hello", "help" }, help);
    }

    @Test
    public void spellAidSuggestsTheNearestWord() throws Exception {
        // "helo" lacks one "l"; the spell-aid, query, aggregate and q-gram modes below are each
        // expected to rank "hello" first.
        assertEquals("hello", driver().match("helo", AdvancedLookupDriver.MATCH_SPELLAID, 10)[0]);
    }

    @Test
    public void queryExpansionFindsVariants() throws Exception {
        assertEquals("hello", driver().match("helo", AdvancedLookupDriver.MATCH_QUERY, 10)[0]);
    }

    @Test
    public void normalizationAppliesTheRules() throws Exception {
        assertArrayEquals(new String[] { "color" },
                driver().match("colour", AdvancedLookupDriver.MATCH_NORMALIZATION, 10));
    }

    @Test
    public void aggregateMatchCountsEveryEditAlike() throws Exception {
        assertEquals("hello", driver().match("helo", AdvancedLookupDriver.MATCH_AGGREGATE, 10)[0]);
    }

    @Test
    public void qgramMatchRanksByCommonPairs() throws Exception {
        assertEquals("hello", driver().match("helo", AdvancedLookupDriver.MATCH_QGRAM, 10)[0]);
    }

    @Test
    public void ruleBasedLookupGivesSurfaceAndGlosses() throws Exception {
        Dictionary m = master(null, "en-US");
        // The result gives the corrected surface and the very gloss object the master holds for
        // it.
        LookupResult r = RuleBasedLookup.getInstance().lookup("colour", new Dictionary[] { m }, rules(null, "en-US"));
        assertEquals("color", r.getSurface());
        assertEquals(m.get("color"), r.getGloss());
        // over several dictionaries, a word that one of them holds is found with that one's glosses
        Dictionary other = Dictionary.createDictionary(null, new DictionaryInfo());
        other.registerType(15, "en-US");
        other.addWord("tree", other.addFeatureSetGloss(3, 15, 0, 0));
        // Both orders of the two dictionaries must give the master's entry, so the result cannot
        // depend on which dictionary is searched first.
        for (Dictionary[] dicts : new Dictionary[][] { { m, other }, { other, m } }) {
            r = RuleBasedLookup.getInstance().lookup("colour", dicts, rules(null, "en-US"));
            assertEquals("color", r.getSurface());
            assertEquals(m.get("color"), r.getGloss());
        }
        // a dictionary that holds the word but not as a suggestion rules it out
        other.addWord("color", other.addFeatureSetGloss(3, 15, false, false, true, false));
        // Although the master still holds "color", the second dictionary's entry, made with these
        // flags, now makes the lookup give null.
        assertNull(RuleBasedLookup.getInstance().lookup("colour", new Dictionary[] { m, other }, rules(null, "en-US")));
    }

    @Test
    public void lookupsWithoutAnAnswer() throws Exception {
        // With mode 7 the driver gives null rather than an empty array.
        assertNull(driver().match("helo", 7, 10));
        Dictionary[] m = { master(null, "en-US") };
        RuleBasedLookup rbl = RuleBasedLookup.getInstance();
        // A null word gives null and does not throw.
        assertNull(rbl.lookup(null, m, null));
        // without a rules dictionary the master serves as its own, and it has no rules
        assertNull(rbl.lookup("colour", m, null));
        // "color" + "world" is a compound, which the English validator has to check (and rejects)
        assertNull(rbl.lookup("colourworld", m, rules(null, "en-US")));
    }

    @Test
    public void serverProgramAnswersClientsOneAfterAnother() throws Exception {
        File folder = tmp.newFolder("dicts");
        master(new File(folder, "master.dic"), "en-XX").save();
        File rulesFile = new File(tmp.getRoot(), "rules.dic");
        rules(rulesFile, "en-XX").save();

        // The server runs in a child JVM of the same Java installation and class path. It is
        // configured only through these two system properties: a glob over the saved dictionaries
        // and the rules file. Its output goes to a log file, so a full pipe can never block the
        // child.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Ddlt.data.spec=" + folder + File.separator + "*.dic", "-Ddlt.rules.file=" + rulesFile,
                "com.ibm.dltj.nondeterm.AdvancedLookupTCPDispatcher")
                .redirectErrorStream(true).redirectOutput(tmp.newFile("server.log")).start();
        try {
            // "xyzzy" matches nothing, so the reply's count byte is 0 and ask renders it as "[]".
            assertEquals("[hello]", ask("h?llo"));
            assertEquals("[color]", ask("colour"));
            assertEquals("[]", ask("xyzzy"));
        } finally {
            // waitFor makes sure the child has exited, and has released the port and its files,
            // before the temporary folder is deleted.
            p.destroy();
            p.waitFor();
        }
    }

    @Test
    public void serverWorksBeyondItsPoolAndStops() throws Exception {
        // Every uncaught throwable from any thread, workers included, is collected, so a failure
        // in a worker fails the test at the final check. The previous handler is put back in the
        // finally block.
        final List<Throwable> uncaught = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                uncaught.add(e);
            }
        });
        // The server runs in this JVM on port 8090 with no rules dictionary; with the last
        // argument 1, the pool holds the single worker that the comment below relies on.
        AdvancedLookupTCPDispatcher server = new AdvancedLookupTCPDispatcher(
                new Dictionary[] { master(null, "en-US") }, null, 8090, 1);
        server.start();
        try {
            // The first socket is held open so its pooled worker stays busy during the next
            // request.
            Socket first = connect();
            assertEquals("[hello]", ask(first, "h?llo"));
            // the only pooled worker is busy, so this client gets a worker made beyond the pool
            assertEquals("[hello]", ask("h?llo"));
            first.close();
            // Once the first client closes, a further request is still answered.
            assertEquals("[hello]", ask("h?llo"));
            server.shutdown();
            // The join is bounded at 5 seconds, so a server that fails to stop fails the assertion
            // instead of hanging the test.
            server.join(5000);
            assertFalse(server.isAlive());
            // Every worker thread must be a daemon. Workers whose pool is null were made beyond
            // the pool and are joined, so they finish before the uncaught list is checked.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof AdvancedLookupTCPDispatcher.Worker) {
                    assertTrue(t.isDaemon());
                    if (((AdvancedLookupTCPDispatcher.Worker) t).pool == null) {
                        t.join(5000);
                    }
                }
            }
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            // Shutdown runs again here even after the earlier call, so it must tolerate a second
            // call; it also stops the server when an assertion fails first.
            server.shutdown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * The server may still be starting, so the connection is retried up to 101 times, 100 ms apart
     * (about 10 seconds), and the last ConnectException is rethrown.
     */
    private static Socket connect() throws Exception {
        for (int i = 0;; i++) {
            try {
                return new Socket("127.0.0.1", 8090);
            } catch (ConnectException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Each call opens its own connection and always closes it, even when reading the reply fails.
     */
    private static String ask(String line) throws Exception {
        Socket s = connect();
        try {
            return ask(s, line);
        } finally {
            s.close();
        }
    }

    /**
     * Sends one line to the server and reads the count and the matches.
     */
    private static String ask(Socket s, String line) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes("ISO-8859-1"));
        InputStream in = s.getInputStream();
        // The single count byte limits a reply to 0 to 255 matches; a stream already at its end
        // gives -1 here, and creating the array then throws.
        String[] matches = new String[in.read()];
        for (int i = 0; i < matches.length; i++) {
            StringBuilder sb = new StringBuilder();
            // Each byte is cast straight to a char, which matches the ISO-8859-1 encoding of the
            // request.
            for (int c = in.read(); c != '\n'; c = in.read()) {
                sb.append((char) c);
            }
            matches[i] = sb.toString();
        }
        // Arrays.toString gives the "[hello]" and "[]" forms the tests compare against.
        return Arrays.toString(matches);
    }
}
