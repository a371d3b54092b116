package NorriTix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import rssbus.RSBException;

/**
 * An INI file: [section] lines, then key = value lines; lines starting with # or ; are comments.
 * Keys before the first section belong to the section "".
 */
public class IniFile {
  private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

  public static IniFile load(String path) throws RSBException {
    IniFile ini = new IniFile();
    LinkedHashMap<String, String> current = new LinkedHashMap<String, String>();
    ini.sections.put("", current);
    try {
      for (String raw : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
          continue;
        }
        if (line.startsWith("[") && line.endsWith("]")) {
          current = new LinkedHashMap<String, String>();
          ini.sections.put(line.substring(1, line.length() - 1).trim(), current);
        } else if (line.indexOf('=') > 0) {
          current.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
        }
      }
    } catch (IOException ex) {
      throw new RSBException("IniFile", "Could not read " + path + ": " + StringUtils.describe(ex), ex);
    }
    return ini;
  }

  public ArrayList<String> getSections() {
    return new ArrayList<String>(sections.keySet());
  }

  public ArrayList<String> getKeys(String section) {
    LinkedHashMap<String, String> keys = sections.get(section);
    return keys == null ? new ArrayList<String>() : new ArrayList<String>(keys.keySet());
  }

  public String getValue(String section, String key) {
    LinkedHashMap<String, String> keys = sections.get(section);
    return keys == null ? null : keys.get(key);
  }
}
