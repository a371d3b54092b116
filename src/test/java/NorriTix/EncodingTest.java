package NorriTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncodingTest {
  private static String encode(EncodingEngine engine, int format, String text) {
    engine.setFormat(format);
    engine.setDecodedInput(text.getBytes(StandardCharsets.UTF_8));
    engine.encode();
    String encoded = new String(engine.getEncoded(), StandardCharsets.ISO_8859_1);
    if (format != 6 && format != 7 && format != 10 && format != 15) {
      engine.setEncodedInput(engine.getEncoded());
      engine.decode();
      assertEquals(text, new String(engine.getDecoded(), StandardCharsets.UTF_8), "format " + format);
    }
    return encoded;
  }

  private static String hashed(EncodingEngine engine, int format, String text) {
    encode(engine, format, text);
    engine.setFormat(8);
    engine.setDecodedInput(engine.getEncoded());
    engine.encode();
    return new String(engine.getEncoded(), StandardCharsets.US_ASCII);
  }

  @Test
  void everyFormatOfTheCodesEncodesAndDecodes() {
    EncodingEngine e = new EncodingEngine(null, null);
    assertEquals("aGVsbG8=", encode(e, 1, "hello"));
    assertEquals("caf=C3=A9 =3D ok=09\r\nnext", encode(e, 2, "café = ok\t\r\nnext"));
    assertEquals("a+b%26c%C3%A9", encode(e, 3, "a b&cé"));
    assertEquals("\u001b$BF|K\\\u001b(B", encode(e, 4, "日本"));
    assertEquals("=ybegin line=128 size=3 name=\r\n@=}\u008b\r\n=yend size=3\r\n", encode(e, 5, "\u0016\u0013a"));
    assertEquals("900150983cd24fb0d6963f7d28e17f72", hashed(e, 6, "abc"));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hashed(e, 7, "abc"));
    assertEquals("616263", encode(e, 8, "abc"));
    assertEquals("&lt;b&gt;Tom &amp; Jerry&lt;/b&gt;", encode(e, 9, "<b>Tom & Jerry</b>"));
    e.lookupValue("HMACKey=key");
    e.lookupValue("HMACAlgorithm=SHA-256");
    assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8", hashed(e, 10, "The quick brown fox jumps over the lazy dog"));
    assertEquals("A+ImIDkQ-. 1 +- 1", encode(e, 12, "A\u2262\u0391. 1 + 1"));
    assertEquals("MZXW6YTBOI======", encode(e, 13, "foobar"));
    assertEquals("w7_Dvw", encode(e, 14, "\u00ff\u00ff"));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hashed(e, 15, "abc"));
    assertEquals("xn--bcher-kva.example", encode(e, 16, "bücher.example"));
    e.setSourceName("cat.txt");
    assertEquals("begin 0755 cat.txt\n#0V%T\n`\nend\n", encode(e, 0, "Cat"));
  }

  @Test
  void htmlEncodedTextKeepsItsCharactersInTheCharset() throws Exception {
    TextEncoder coder = new TextEncoder();
    coder.setData("<Z\u00fcrich \u65e5\u672c>".getBytes(StandardCharsets.UTF_8));
    coder.setEncodingCode(TextEncoder.HTML);
    coder.flushBuffer();
    assertEquals("&lt;Z\u00fcrich \u65e5\u672c&gt;", new String(coder.getOutput(), StandardCharsets.UTF_8));
    coder.setOutput(coder.getOutput());
    coder.reset();
    assertEquals("<Z\u00fcrich \u65e5\u672c>", new String(coder.getData(), StandardCharsets.UTF_8));
  }

  @Test
  void charsetsStrictnessAndHashesThatDoNotDecode() {
    EncodingEngine e = new EncodingEngine(null, null);
    e.setCharsetName("ISO-8859-1");
    e.setFormat(11);
    e.setDecodedInput(new byte[] { (byte) 0xe9 });
    e.encode();
    assertArrayEquals(new byte[] { (byte) 0xc3, (byte) 0xa9 }, e.getEncoded());

    e.setFormat(1);
    e.setEncodedInput("aGV*sb\r\nG8=".getBytes(StandardCharsets.US_ASCII));
    e.setValidate(true);
    assertEquals("Invalid character in the encoded data: '*'.", assertThrows(ArchiveException.class, e::decode).getMessage());
    e.setValidate(false);
    e.decode();
    assertEquals("hello", new String(e.getDecoded(), StandardCharsets.US_ASCII));
    e.setLineEnd("\r\n");
    e.setDecodedInput(new byte[60]);
    e.encode();
    assertEquals(80 + 2, e.getEncoded().length);

    e.setFormat(6);
    assertThrows(ArchiveException.class, e::decode);
    assertThrows(ArchiveException.class, () -> e.setFormat(17));
  }

  /**
   * CodecUtil through TextEncoder: hex both ways, UUencode refused; a multipart message built from
   * parts (one base64) and parsed back into the same parts.
   */
  @Test
  void codecUtilEncodesAndBuildsAndParsesMultipartMessages() throws Exception {
    assertEquals("4869", new String(CodecUtil.encode("Hi".getBytes(), CodecUtil.ENCODING_HEX)));
    assertEquals("Hi", new String(CodecUtil.decode("4869".getBytes(), CodecUtil.ENCODING_HEX)));
    assertThrows(rssbus.RSBException.class, () -> CodecUtil.encode("Hi".getBytes(), CodecUtil.ENCODING_UUENCODE));
    ParamInfo text = new ParamInfo();
    text.setName("note");
    text.setData("caf\u00e9".getBytes(StandardCharsets.UTF_8));
    text.setContentType("text/plain");
    text.setCharset("utf-8");
    ParamInfo file = new ParamInfo();
    file.setName("file");
    file.setFileName("a.bin");
    file.setContentEncoding("base64");
    file.setData(new byte[] { 0, 1, (byte) 255 });
    MessageDocument doc = CodecUtil.buildMessage(new ParamInfo[] { text, file }, "multipart/form-data");
    String body = new String(doc.getBody(), StandardCharsets.ISO_8859_1);
    assertEquals(true, body.contains("filename=\"a.bin\"\r\nContent-Transfer-Encoding: base64\r\n\r\nAAH/\r\n"), body);
    String boundary = doc.getHeaders().replaceAll(".*boundary=\"([^\"]*)\".*", "$1");
    ParamInfo[] parts = CodecUtil.parseMessage(doc.getBody(), boundary).getItems();
    assertEquals(2, parts.length);
    assertEquals("note|text/plain|utf-8|caf\u00e9", parts[0].getName() + "|" + parts[0].getContentType() + "|" + parts[0].getCharset() + "|"
        + new String(parts[0].getData(), StandardCharsets.UTF_8));
    assertEquals("file|a.bin|form-data", parts[1].getName() + "|" + parts[1].getFileName() + "|" + parts[1].getContentDisposition());
    assertArrayEquals(new byte[] { 0, 1, (byte) 255 }, parts[1].getData());
  }
}
