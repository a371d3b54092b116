package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An entry of an archive being written: its name, its bytes (from a stream, from the file it comes
 * from, or its text content, read from a file or a stream in an encoding, UTF-8 unless given),
 * its attributes and its modified time.
 */
public class ResourceReaderBase {
  protected String name = "";
  protected String content = "";
  protected int attributes;
  protected String sourceFile = "";
  protected InputStream stream;
  protected byte[] data;
  protected long time = System.currentTimeMillis();
  /** The index of the entry of the archive it is copied from; -1 for a new entry. */
  protected int sourceIndex = -1;

  public ResourceReaderBase() {
  }

  public ResourceReaderBase(String fileName) {
    this(fileName, "UTF-8");
  }

  public ResourceReaderBase(String fileName, String encoding) {
    name = fileName;
    sourceFile = fileName;
    try {
      content = new String(Files.readAllBytes(Paths.get(fileName)), Charset.forName(encoding));
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  public ResourceReaderBase(String id, InputStream stream) {
    name = id;
    try {
      content = new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The text content; of an entry whose bytes come from a stream, a file or were read, their text.
   */
  public String getContent() {
    if (content.isEmpty() && (stream != null || data != null || new java.io.File(sourceFile).isFile())) {
      try {
        data = data != null ? data : stream != null ? stream.readAllBytes() : Files.readAllBytes(Paths.get(sourceFile));
      } catch (IOException e) {
        throw new ArchiveException(e);
      }
      content = new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }
    return content;
  }

  /**
   * The entry's bytes: those read, the stream's, the file's, or else the content's (UTF-8).
   */
  InputStream open() throws IOException {
    if (data != null) {
      return new java.io.ByteArrayInputStream(data);
    } else if (stream != null) {
      return stream;
    } else if (!sourceFile.isEmpty() && new java.io.File(sourceFile).isFile()) {
      return new java.io.FileInputStream(sourceFile);
    }
    return new java.io.ByteArrayInputStream(content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setAttributes(int attributes) {
    this.attributes = attributes;
  }

  public void setSourceFile(String sourceFile) {
    this.sourceFile = sourceFile;
  }
}
