package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * An entry of an archive being written: its name, its text content (read from a file or a stream
 * in an encoding, UTF-8 unless given), its attributes and the file it comes from.
 */
public class ResourceReaderBase {
  protected String name = "";
  protected String content = "";
  protected int attributes;
  protected String sourceFile = "";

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

  public String getContent() {
    return content;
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
