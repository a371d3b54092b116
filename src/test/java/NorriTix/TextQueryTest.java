package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SQL from DriverManager on delimited and fixed-width text, read by QueryResultOperation from a
 * table's script, behind the licence check.
 */
class TextQueryTest {
  @TempDir
  File dir;

  private void script(String table, String columns, String inputs) throws Exception {
    StringBuilder sb = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"" + table + "\">");
    for (String c : columns.split(",")) {
      sb.append("<attr name=\"").append(c).append("\" xs:type=\"string\"/>");
    }
    sb.append("</api:info><api:script method=\"GET\">").append(inputs)
        .append("<api:call op=\"NorriTix.QueryResultOperation\"><api:push/></api:call></api:script></api:script>");
    Files.write(new File(dir, table + ".rsd").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static String set(String name, String value) {
    return "<api:set attr=\"" + name + "\" value=\"" + value + "\"/>";
  }

  private static String add(String name, String value) {
    return "<api:set attr=\"" + name + "\" value=\"" + value + "\" append=\"true\"/>";
  }

  private String read(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      return BehindLicence.rows(BehindLicence.query(c, sql));
    }
  }

  @Test
  void readsACsvFileAsRows() throws Exception {
    File csv = new File(dir, "orders.csv");
    Files.write(csv.toPath(), ("\uFEFFid,name,price\r\n1,\"Smith, Ann\",$1.50\r\n\r\n2,\"say \"\"hi\"\"\",7\n3,Émile,\n")
        .getBytes(StandardCharsets.UTF_8));
    script("orders", "id,name,price", set("uri", csv.getPath()) + set("EmptyAsNull", "true"));
    assertEquals("1|Smith, Ann|$1.50;2|say \"hi\"|7;3|Émile|null", read("SELECT id, name, price FROM orders"));
    assertEquals("3|Émile", read("SELECT id, name FROM orders WHERE id = '3'"));
  }
  @Test
  void readsFixedWidthTextAndOtherDelimiters() throws Exception {
    File fixed = new File(dir, "people.txt");
    Files.write(fixed.toPath(), "id  name      city\n1   Ann       Oslo\n22  Bob Smith Rome".getBytes(StandardCharsets.UTF_8));
    String columns = "";
    for (String c : new String[] { "id:4", "name:10", "city:4" }) {
      columns += add("colname", c.split(":")[0]) + add("columnsize", c.split(":")[1]);
    }
    script("people", "id,name,city", set("uri", fixed.getPath()) + set("FixedWidth", "true") + columns);
    assertEquals("1|Ann|Oslo;22|Bob Smith|Rome", read("SELECT id, name, city FROM people"));

    File piped = new File(dir, "piped.txt");
    Files.write(piped.toPath(), "skip me\nid|name\n1|'a|b'\n2|c".getBytes(StandardCharsets.UTF_8));
    script("piped", "id,name", set("uri", piped.getPath()) + set("Delimiter", "|") + set("QuoteChar", "'") + set("SkipRows", "1"));
    assertEquals("1|a|b;2|c", read("SELECT id, name FROM piped"));
  }

  @Test
  void readsTheCsvDocumentsInsideAZipAndATarGz() throws Exception {
    byte[] csv = "id,name\n1,Ann\n2,Bob\n".getBytes(StandardCharsets.UTF_8);
    File zip = new File(dir, "docs.zip");
    try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
      for (String name : new String[] { "notes.txt", "data/people.csv" }) {
        out.putNextEntry(new java.util.zip.ZipEntry(name));
        out.write(name.endsWith(".csv") ? csv : "not,rows\n".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
      }
    }
    File tgz = new File(dir, "docs.tar.gz");
    try (org.apache.commons.compress.archivers.tar.TarArchiveOutputStream out = new org.apache.commons.compress.archivers.tar.TarArchiveOutputStream(
        new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(tgz)))) {
      org.apache.commons.compress.archivers.tar.TarArchiveEntry e = new org.apache.commons.compress.archivers.tar.TarArchiveEntry("people.csv");
      e.setSize(csv.length);
      out.putArchiveEntry(e);
      out.write(csv);
      out.closeArchiveEntry();
    }
    for (File archive : new File[] { zip, tgz }) {
      script("people", "id,name", set("uri", archive.getPath()) + set("ArchiveEntries", ".csv"));
      assertEquals("1|Ann;2|Bob", read("SELECT id, name FROM people"), archive.getName());
    }
    // an entry named in full
    script("people", "id,name", set("uri", tgz.getPath()) + set("ArchiveEntries", "people.csv"));
    assertEquals("1|Ann;2|Bob", read("SELECT id, name FROM people"));
    // a skipped first line longer than the first chunk read from the archive
    try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
      out.putNextEntry(new java.util.zip.ZipEntry("people.csv"));
      out.write(("x".repeat(40000) + "\n").getBytes(StandardCharsets.UTF_8));
      out.write(csv);
    }
    script("people", "id,name", set("uri", zip.getPath()) + set("ArchiveEntries", ".csv") + set("SkipRows", "1"));
    assertEquals("1|Ann;2|Bob", read("SELECT id, name FROM people"));
  }
}
