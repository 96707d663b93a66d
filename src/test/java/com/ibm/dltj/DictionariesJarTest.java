/*
 * Builds a one-word English dictionary and packs it into a JAR whose manifest names it as the
 * standard dictionary and lists two properties files under one table name. It then reads the JAR
 * back through DictionariesJar. The test checks the reported dictionary and properties types, that
 * the dictionary loads with its gloss, that an unlisted type gives null, and how the two
 * properties files combine.
 */
package com.ibm.dltj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.dltj.gloss.LemmaGloss;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * D5: dictionaries and properties packaged in a JAR.
 */
public class DictionariesJarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jarListsAndLoadsItsDictionariesAndProperties() throws Exception {
        File dic = tmp.newFile("en.dic");
        Dictionary d = Dictionary.createDictionary(dic, new DictionaryInfo());
        d.registerType(11, "en");
        d.addWord("cats", d.addLemmaGloss("cat"));
        d.save();

        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The attribute name is the dictionary prefix plus the STANDARD type, and its value is the
        // entry path inside the JAR; getDictionaryTypes reports this type as "Std".
        main.putValue(DictionariesJar.LANGUAGEWARE_DICTIONARY_PREFIX + DictionariesJar.STANDARD, "dict/en.dic");
        main.putValue(DictionariesJar.LANGUAGEWARE_PREFIX + "properties-table", "a.properties, b.properties");
        File jar = tmp.newFile("dicts.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
        out.putNextEntry(new JarEntry("dict/en.dic"));
        out.write(Files.readAllBytes(dic.toPath()));
        out.putNextEntry(new JarEntry("a.properties"));
        out.write("key=a\nonlyA=1\n".getBytes("ISO-8859-1"));
        out.putNextEntry(new JarEntry("b.properties"));
        out.write("key=b\n".getBytes("ISO-8859-1"));
        out.close();

        DictionariesJar dj = new DictionariesJar(jar);
        try {
            assertArrayEquals(new String[] {"Std"}, dj.getDictionaryTypes());
            Dictionary[] loaded = dj.getDictionaries("Std");
            assertEquals(1, loaded.length);
            assertTrue(loaded[0].get("cats").contains(new LemmaGloss("cat")));
            assertNull(dj.getDictionaries("Other"));

            assertArrayEquals(new String[] {"table"}, dj.getPropertiesTypes());
            Properties table = dj.getProperties("table");
            // b.properties is listed after a.properties, and its "key" wins, while "onlyA", found
            // only in a.properties, is still present, so the listed files are merged in order with
            // later ones overriding.
            assertEquals("b", table.getProperty("key"));
            assertEquals("1", table.getProperty("onlyA"));
        } finally {
            // close sits in finally so the JAR is released even when an assertion fails.
            dj.close();
        }
    }
}
