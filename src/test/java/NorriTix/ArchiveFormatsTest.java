package NorriTix;

import static NorriTix.ArchiveOperationsTest.call;
import static NorriTix.ArchiveOperationsTest.read;
import static NorriTix.ArchiveOperationsTest.run;
import static NorriTix.ArchiveOperationsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The formats the archive code decodes, in archives made by Debian's 7z and zip: 7-Zip with
 * LZMA, LZMA2, PPMd and AES-256, and zip entries deflated, Deflate64'd, LZMA'd, PPMd'd, encrypted
 * the PKZIP way and the WinZip AES way.
 */
class ArchiveFormatsTest {
  @TempDir
  File dir;

  private String text;

  private File sources() throws Exception {
    File src = new File(dir, "src");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 3000; i++) {
      sb.append("line ").append(i % 97).append(" of the text, ").append(i * 7 % 13).append('\n');
    }
    text = sb.toString();
    write(new File(src, "a.txt"), "alpha");
    write(new File(src, "docs/b.txt"), text);
    write(new File(src, "docs/empty.txt"), "");
    return src;
  }

  /** Extracts with the operation and checks each file; returns the listing of the other operation. */
  private String extractAndList(File archive, String password) throws Exception {
    File out = new File(dir, "x-" + archive.getName());
    call("ArchiveExtractOperation", "archive", archive.getPath(), "extractto", out.getPath(), "password", password);
    assertEquals("alpha", read(new File(out, "a.txt")));
    assertEquals(text, read(new File(out, "docs/b.txt")));
    assertEquals("", read(new File(out, "docs/empty.txt")));
    StringBuilder sb = new StringBuilder();
    for (AttributeSet item : call("ArchiveExtractOperation2", "archive", archive.getPath(), "extractto", out.getPath(), "password", password)) {
      sb.append(item.getAttr("filename")).append('=').append(item.getAttr("decompressedsize")).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  void readsSevenZipArchivesWithAPassword() throws Exception {
    File src = sources();
    String[][] makes = { { "-psecret", "-mhe=on" }, { "-m0=LZMA", "-psecret" }, { "-mx0" }, { "-m0=PPMd" } };
    for (int i = 0; i < makes.length; i++) {
      File archive = new File(dir, i + ".7z");
      run(src, "7z", "a", makes[i][0], makes[i].length > 1 ? makes[i][1] : "-bd", archive.getPath(), "a.txt", "docs");
      String listing = extractAndList(archive, i < 2 ? "secret" : "");
      assertEquals("a.txt=5 docs/=0 docs/b.txt=" + text.length() + " docs/empty.txt=0",
          java.util.Arrays.stream(listing.split(" ")).sorted().reduce((a, b) -> a + " " + b).get(), listing);
    }
  }

  @Test
  void undoesTheBranchFilterThatSevenZipPutsOnExecutables() throws Exception {
    File exe = new File(dir, "src/ls");
    exe.getParentFile().mkdirs();
    java.nio.file.Files.copy(new File("/bin/ls").toPath(), exe.toPath());
    run(exe.getParentFile(), "7z", "a", "-psecret", "../x.7z", "ls");
    assertTrue(run(dir, "7z", "l", "-slt", "-psecret", "x.7z").contains("BCJ"));
    call("ArchiveExtractOperation", "archive", new File(dir, "x.7z").getPath(), "extractto", new File(dir, "x").getPath(), "password", "secret");
    org.junit.jupiter.api.Assertions.assertArrayEquals(java.nio.file.Files.readAllBytes(exe.toPath()), java.nio.file.Files.readAllBytes(new File(dir, "x/ls").toPath()));
  }

  @Test
  void readsZipEntriesOfEachMethodAndEncryption() throws Exception {
    File src = sources();
    String[][] makes = { { "-mm=Deflate64", "" }, { "-mm=LZMA", "" }, { "-mm=PPMd", "" }, { "-mem=ZipCrypto", "secret" }, { "-mem=AES256", "secret" } };
    for (int i = 0; i < makes.length; i++) {
      File archive = new File(dir, i + ".zip");
      run(src, "7z", "a", "-tzip", makes[i][0], makes[i][1].isEmpty() ? "-bd" : "-p" + makes[i][1], archive.getPath(), "a.txt", "docs");
      assertEquals("a.txt=5 docs/=0 docs/b.txt=" + text.length() + " docs/empty.txt=0", extractAndList(archive, makes[i][1]));
    }
    // WinZip AES checks a password by two bytes (PKZIP's ZipCrypto by one, which a wrong password
    // passes once in 256 tries), then by the entry's MAC.
    File archive = new File(dir, "4.zip");
    ArchiveException wrong = assertThrows(ArchiveException.class, () -> call("ArchiveExtractOperation", "archive", archive.getPath(), "extractto", dir.getPath(), "password", "other"));
    assertEquals(105, wrong.getCode());
  }

  @Test
  void readsPpmdWhoseModelFillsItsMemoryAndStartsAfreshOrCutsItsContexts() throws Exception {
    java.util.Random random = new java.util.Random(1);
    StringBuilder sb = new StringBuilder();
    while (sb.length() < 600_000) {
      sb.append(Integer.toString(random.nextInt(20000), 36)).append(random.nextInt(9) == 0 ? '\n' : ' ');
    }
    write(new File(dir, "src/w.txt"), sb.toString());
    String[][] makes = { { "-tzip", "-mm=PPMd", "-mmem=1m", "-mx=9" }, { "-tzip", "-mm=PPMd", "-mmem=1m", "-mx=5" }, { "-t7z", "-m0=PPMd:mem=1m:o=16", "-bd", "-y" } };
    for (int i = 0; i < makes.length; i++) {
      File archive = new File(dir, "w" + i + (i < 2 ? ".zip" : ".7z"));
      run(new File(dir, "src"), "7z", "a", makes[i][0], makes[i][1], makes[i][2], makes[i][3], archive.getPath(), "w.txt");
      call("ArchiveExtractOperation", "archive", archive.getPath(), "extractto", new File(dir, "x" + i).getPath());
      assertEquals(sb.toString(), read(new File(dir, "x" + i + "/w.txt")));
    }
  }

  @Test
  void compressesAndExpandsBzip2Streams() throws Exception {
    File src = new File(sources(), "docs/b.txt");
    ArchiveCompressor compressor = new ArchiveCompressor(null, null);
    compressor.makeDirectories(src.getPath());
    compressor.setOutputPath(new File(dir, "b.txt.bz2").getPath());
    compressor.compressFile();
    assertEquals(text, run(dir, "bzip2", "-dc", "b.txt.bz2"));

    run(src.getParentFile(), "bzip2", "-k", "b.txt");
    ArchiveCompressor expander = new ArchiveCompressor(null, null);
    expander.setOutputPath(new File(src.getParentFile(), "b.txt.bz2").getPath());
    expander.setTargetDir(new File(dir, "x").getPath());
    expander.compressStream();
    assertEquals(text, read(new File(dir, "x/b.txt")));
  }

  @Test
  void compressesAndExpandsLzwDotZStreamsOfEveryCodeWidth() throws Exception {
    StringBuilder sb = new StringBuilder();
    java.util.Random random = new java.util.Random(7);
    for (int i = 0; i < 60000; i++) {
      sb.append(Integer.toString(random.nextInt(5000), 36)).append(i % 11 == 0 ? '\n' : ' ');
    }
    File plain = write(new File(dir, "words.txt"), sb.toString());
    java.io.ByteArrayOutputStream made = new java.io.ByteArrayOutputStream();
    try (java.io.InputStream in = new java.io.FileInputStream(plain)) {
      LzwCodec.compress(new java.io.BufferedInputStream(in), made, null, 0);
    }
    java.nio.file.Files.write(new File(dir, "made.Z").toPath(), made.toByteArray());
    assertEquals(sb.toString(), run(dir, "uncompress", "-c", "made.Z"));

    run(dir, "compress", "-f", "words.txt");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    try (java.io.InputStream in = new java.io.FileInputStream(new File(dir, "words.txt.Z"))) {
      LzwCodec.decompress(new java.io.BufferedInputStream(in), out, null, 0);
    }
    assertEquals(sb.toString(), out.toString("UTF-8"));
  }

  @Test
  void compressesAndExpandsZlibPacketsThatGoOnAcrossCalls() throws Exception {
    sources();
    StreamCompressor out = new StreamCompressor();
    StreamCompressor in = new StreamCompressor();
    java.util.zip.Inflater zlib = new java.util.zip.Inflater();
    for (String part : new String[] { text, "second packet", text.substring(7, 9000) }) {
      byte[] packet = out.compress(part.getBytes("UTF-8"));
      assertEquals(part, new String(in.decompress(packet, 0, packet.length), "UTF-8"));
      zlib.setInput(packet);
      byte[] plain = new byte[part.length()];
      assertEquals(plain.length, zlib.inflate(plain));
      assertEquals(part, new String(plain, "UTF-8"));
    }
  }
}
