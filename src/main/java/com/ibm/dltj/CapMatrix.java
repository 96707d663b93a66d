package com.ibm.dltj;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The capability matrix: which dictionary files of a folder serve which
 * languages and gloss types. Built by {@link DLT#init(String)} and searched by
 * {@link Dictionary#find(String, int)}.
 */
public class CapMatrix {

  /* file -> language String -> List of gloss types (Integer), files in name order */
  private final TreeMap fileToTypesMap = new TreeMap();

  /**
   * Scans the files named by the spec and records the languages and gloss types
   * of each dictionary among them; files whose header cannot be read are skipped.
   * @param pathSpec a folder and a file name pattern, e.g. "./*.dic" or "i:\\*";
   *        '*' and '?' are wildcards in the name part
   * @throws DLTException if the folder does not exist
   */
  public CapMatrix(String pathSpec) throws DLTException {
    // Either separator ends the folder part, so "i:\\*" gives folder "i:\\" and pattern "*"; with
    // no separator the current folder is searched.
    int sep = Math.max(pathSpec.lastIndexOf('/'), pathSpec.lastIndexOf('\\'));
    String folder = (sep < 0) ? "." : pathSpec.substring(0, sep + 1);
    String pattern = pathSpec.substring(sep + 1);

    File[] files = new File(folder).listFiles(new PatternNameFilter(pattern));
    // listFiles returns null when the folder is missing or not a directory; an existing folder
    // with no match gives an empty array instead.
    if (files == null) {
      throw new DLTException(Messages.getString("file.notexist"));
    }

    for (int i = 0; i < files.length; i++) {
      DictionaryInfo summary = new DictionaryInfo();
      try {
        // check throws for any file it cannot read as a dictionary; that file is left out rather
        // than failing the whole scan.
        Dictionary.check(files[i], summary);
      }
      catch (Exception e) {
        // not a dictionary
        continue;
      }
      fileToTypesMap.put(files[i], summary.getLangToTypesMap());
    }
  }

  /**
   * The languages of all dictionaries found, each once, sorted.
   */
  public String[] getAvailableLangs() {
    TreeSet langs = new TreeSet();
    for (Iterator it = fileToTypesMap.values().iterator(); it.hasNext(); ) {
      langs.addAll(((Map) it.next()).keySet());
    }
    return (String[]) langs.toArray(new String[langs.size()]);
  }

  /**
   * The dictionary files that have the gloss type for a matching language.
   * Languages match ignoring case, with '-' and '_' alike; the requested language
   * may hold the wildcards '*' and '?' (see {@link PatternNameFilter#langNameWildmatch}
   * and {@link PatternNameFilter#localeWildmatch}).
   * @return the files in name order, an empty array if none
   */
  public File[] getAvailableFiles(String language, int glossType) {
    List result = new ArrayList();
    Integer type = Integer.valueOf(glossType);
    Locale wanted = parseLocale(language);
    for (Iterator it = fileToTypesMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry fileEntry = (Map.Entry) it.next();
      for (Iterator lit = ((Map) fileEntry.getValue()).entrySet().iterator(); lit.hasNext(); ) {
        Map.Entry langEntry = (Map.Entry) lit.next();
        String lang = (String) langEntry.getKey();
        // The name pattern is tried as written first, then as Locales, so a request "en_US" also
        // finds a file that lists "en-US".
        if ((PatternNameFilter.langNameWildmatch(language, lang)
             || PatternNameFilter.localeWildmatch(wanted, parseLocale(lang)))
            && ((List) langEntry.getValue()).contains(type)) {
          result.add(fileEntry.getKey());
          // One matching language is enough; the break keeps each file in the result only once.
          break;
        }
      }
    }
    return (File[]) result.toArray(new File[result.size()]);
  }

  /**
   * Makes a Locale of a language name: language, country and variant separated
   * by '-' or '_', so "en-US" and "en_US" give the same Locale.
   */
  public static Locale parseLocale(String lang) {
    // The limit 3 keeps later separators inside the variant: "de-DE-x_y" gives "de", "DE", "x_y".
    String[] parts = lang.split("[-_]", 3);
    return new Locale(parts[0],
                      (parts.length > 1) ? parts[1] : "",
                      (parts.length > 2) ? parts[2] : "");
  }
}
