package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/**
 * Archives extracted, listed and created by the operations, called by class name from a script.
 */
class ArchiveOperationsTest {
  @TempDir
  File dir;

  /** Calls the operation from a script with the inputs given as name, value pairs; returns the items it pushed. */
  static List<AttributeSet> call(String op, String... input) throws Exception {
    RsbScriptBuilder script = new RsbScriptBuilder(null);
    script.parse("t.rsb", "t.rsb", "<api:script><api:call op=\"NorriTix." + op + "\" out=\"r\"><api:push item=\"r\"/></api:call></api:script>", null, null);
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = new ConnectionContext((c, item) -> items.add(item));
    for (int i = 0; i < input.length; i += 2) {
      ctx.getItem("_input").addAttr(input[i], input[i + 1]);
    }
    script.execute(ctx);
    return items;
  }

  /** Runs a Debian tool in the folder; returns what it printed, and fails when it fails. */
  static String run(File dir, String... command) throws Exception {
    File log = File.createTempFile("tool", ".out");
    Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log)
        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
    boolean done = p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
    if (!done) {
      p.destroyForcibly();
    }
    String out = read(log);
    log.delete();
    assertTrue(done, "timed out: " + out);
    assertEquals(0, p.exitValue(), out);
    return out;
  }

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  static File write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private File sources() throws Exception {
    File src = new File(dir, "src");
    write(new File(src, "a.txt"), "alpha");
    write(new File(src, "docs/b.txt"), "beta beta");
    return src;
  }

  private String listing(String type, File archive) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (AttributeSet item : call("ArchiveExtractOperation2", "type", type, "archive", archive.getPath(), "extractto", dir.getPath())) {
      sb.append(item.getAttr("filename")).append('=').append(item.getAttr("decompressedsize")).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  void createsAZipThatUnzipOpensThenExtractsAndListsIt() throws Exception {
    File src = sources();
    File zip = new File(dir, "out.zip");
    List<AttributeSet> made = call("CompressOperation", "type", "ZIP", "archive", zip.getPath(), "extractto", dir.getPath(),
        "includefile", new File(src, "a.txt").getPath(), "includefolder", new File(src, "docs").getPath());
    assertEquals("SUCCESS", made.get(0).getAttr("result"));
    assertEquals(String.valueOf(zip.length()), made.get(0).getAttr("length"));
    String unzip = run(dir, "unzip", "-t", zip.getPath());
    assertTrue(unzip.contains("testing: docs/b.txt") && unzip.contains("No errors detected"), unzip);

    File out = new File(dir, "x");
    assertEquals("SUCCESS", call("ArchiveExtractOperation", "archive", zip.getPath(), "extractto", out.getPath()).get(0).getAttr("result"));
    assertEquals("alpha", read(new File(out, "a.txt")));
    assertEquals("beta beta", read(new File(out, "docs/b.txt")));
    assertEquals("a.txt=5 docs/=0 docs/b.txt=9", listing("ZIP", zip));
  }

  @Test
  void compressesWithoutAFolderToExtractTo() throws Exception {
    File zip = new File(dir, "plain.zip");
    assertEquals("SUCCESS", call("CompressOperation", "archive", zip.getPath(), "includefile", new File(sources(), "a.txt").getPath()).get(0).getAttr("result"));
    assertTrue(run(dir, "unzip", "-l", zip.getPath()).contains("a.txt"));
  }

  @Test
  void keepsUtf8NamesBetweenDebianZipAndTheOperations() throws Exception {
    File src = write(new File(dir, "src/naïve ü.txt"), "héllo");
    run(src.getParentFile(), "zip", "../u.zip", "naïve ü.txt");
    assertEquals("naïve ü.txt=6", listing("ZIP", new File(dir, "u.zip")));
    call("CompressOperation", "archive", new File(dir, "made.zip").getPath(), "extractto", dir.getPath(), "includefile", src.getPath());
    assertTrue(run(dir, "unzip", "-l", "made.zip").contains("naïve ü.txt"));
  }

  @Test
  void readsATarGzOfDebianTarAndWritesOne() throws Exception {
    File src = sources();
    File tgz = new File(dir, "t.tar.gz");
    run(src, "tar", "czf", tgz.getPath(), "a.txt", "docs");
    File out = new File(dir, "x");
    call("ArchiveExtractOperation", "type", "TARGZ", "archive", tgz.getPath(), "extractto", out.getPath(), "path", "docs/*");
    assertEquals("beta beta", read(new File(out, "docs/b.txt")));
    assertFalse(new File(out, "a.txt").exists());
    assertEquals("a.txt=5 docs/=0 docs/b.txt=9", listing("TARGZ", tgz));

    File made = new File(dir, "made.tgz");
    call("CompressOperation", "type", "TARGZ", "archive", made.getPath(), "extractto", dir.getPath(), "includefile", new File(src, "a.txt").getPath());
    assertTrue(run(dir, "tar", "tzvf", made.getPath()).contains("a.txt"));
    assertEquals("a.txt=5", listing("TAR", writeTar(made)));
  }

  @Test
  void aScriptAddsAnIncludeFileWithEachSetOfNameHash() throws Exception {
    File src = sources();
    File zip = new File(dir, "two.zip");
    RsbScriptBuilder script = new RsbScriptBuilder(null);
    script.parse("t.rsb", "t.rsb", "<api:script><api:set attr=\"in.archive\" value=\"" + zip.getPath() + "\"/><api:set attr=\"in.extractto\" value=\"" + dir.getPath() + "\"/>"
        + "<api:set attr=\"in.includefile#\" value=\"" + new File(src, "a.txt").getPath() + "\"/>"
        + "<api:set attr=\"in.includefile#\" value=\"" + new File(src, "docs/b.txt").getPath() + "\"/>"
        + "<api:call op=\"NorriTix.CompressOperation\" input=\"in\"/></api:script>", null, null);
    script.execute(new ConnectionContext((c, item) -> { }));
    assertEquals("a.txt=5 b.txt=9", listing("ZIP", zip));
  }

  private File writeTar(File tgz) throws Exception {
    File tar = new File(dir, "made.tar");
    try (java.io.InputStream in = new java.util.zip.GZIPInputStream(new java.io.FileInputStream(tgz))) {
      Files.write(tar.toPath(), in.readAllBytes());
    }
    return tar;
  }

  @Test
  void gzipsAFileAndMakesAJarWithAManifest() throws Exception {
    File src = sources();
    File gz = new File(dir, "a.txt.gz");
    call("CompressOperation", "type", "GZIP", "archive", gz.getPath(), "extractto", dir.getPath(), "includefile", new File(src, "a.txt").getPath());
    assertEquals("alpha", run(dir, "gzip", "-dc", gz.getPath()));
    File out = new File(dir, "x");
    call("ArchiveExtractOperation", "type", "GZIP", "archive", gz.getPath(), "extractto", out.getPath());
    assertEquals("alpha", read(new File(out, "a.txt")));

    File jar = new File(dir, "a.jar");
    call("CompressOperation", "type", "JAR", "archive", jar.getPath(), "extractto", dir.getPath(), "includefile", new File(src, "a.txt").getPath());
    assertEquals("META-INF/=0 META-INF/MANIFEST.MF=23 a.txt=5", listing("JAR", jar));
    // a manifest of its own is written ahead of the files, where JarInputStream reads it
    File mf = write(new File(dir, "MANIFEST.MF"), "Manifest-Version: 1.0\nMain-Class: a.Main\n\n");
    File mjar = new File(dir, "m.jar");
    call("CompressOperation", "type", "JAR", "archive", mjar.getPath(), "extractto", dir.getPath(), "includefile", new File(src, "a.txt").getPath(), "manifest", mf.getPath());
    try (java.util.jar.JarInputStream in = new java.util.jar.JarInputStream(new java.io.FileInputStream(mjar))) {
      assertEquals("a.Main", in.getManifest().getMainAttributes().getValue("Main-Class"));
    }
  }

  @Test
  void makesAJarThatJavaRunsWithTheManifestOfAnIncludedFolder() throws Exception {
    File app = new File(dir, "app");
    write(new File(app, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nMain-Class: a.Main\n\n");
    write(new File(dir, "Main.java"), "package a; public class Main { public static void main(String[] x) { System.out.print(\"ran a.Main\"); } }");
    run(dir, "javac", "-d", app.getPath(), "Main.java");
    File jar = new File(dir, "app.jar");
    call("CompressOperation", "type", "JAR", "archive", jar.getPath(), "extractto", dir.getPath(),
        "includefolder", new File(app, "META-INF").getPath(), "includefolder", new File(app, "a").getPath());
    assertTrue(run(dir, "java", "-jar", jar.getPath()).contains("ran a.Main"));
  }

  @Test
  void refusesEntriesOutsideTheFolderAndSkipsExcludedOnes() throws Exception {
    File zip = new File(dir, "slip.zip");
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
      for (String name : new String[] { "ok.txt", "skip/me.txt", "../evil.txt" }) {
        z.putNextEntry(new ZipEntry(name));
        z.write(name.getBytes(StandardCharsets.UTF_8));
      }
    }
    File out = new File(dir, "x");
    RSBException ex = assertThrows(RSBException.class,
        () -> call("ArchiveExtractOperation", "archive", zip.getPath(), "extractto", out.getPath(), "excludefile", "skip/"));
    assertTrue(ex.getMessage().contains("The archive entry ../evil.txt is outside of the extraction directory."), ex.getMessage());
    assertFalse(new File(dir, "evil.txt").exists());
    assertFalse(new File(out, "skip/me.txt").exists());
    assertEquals("ok.txt", read(new File(out, "ok.txt")));
  }

  @Test
  void feedsTheDocumentsThatMatchAPatternFromAZipAndATarGz() throws Exception {
    File src = new File(dir, "src");
    write(new File(src, "docs/a.json"), "{\"a\": [1, 2]}");
    write(new File(src, "b.csv"), "x,y\n1,2\n");
    write(new File(src, "c.txt"), "skipped");
    run(src, "zip", "-r", "../d.zip", "docs", "b.csv", "c.txt");
    run(src, "tar", "czf", "../d.tgz", "docs", "b.csv", "c.txt");
    String[] modes = { "d.zip", "1", "d.tgz", "3" };
    for (int m = 0; m < modes.length; m += 2) {
      StringBuilder got = new StringBuilder();
      new RestStreamWriter(new java.io.FileInputStream(new File(dir, modes[m])),
          (data, name, first) -> got.append(first ? "|" + name + "=" : "").append(new String(data, StandardCharsets.UTF_8)),
          Integer.parseInt(modes[m + 1]), new String[] { "json", ".csv" }).execute();
      assertEquals("|docs/a.json={\"a\": [1, 2]}|b.csv=x,y\n1,2\n", got.toString(), modes[m]);
    }
  }
}
