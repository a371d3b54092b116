package NorriTix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Writes a JSON document: beginDocument opens it ({), text given with setText goes after what
 * is written (separated by a comma, and with prettyPrint on a line of its own indented by the
 * indent's spaces), endDocument closes it (}), and the document is had as text or as bytes in the
 * encoding (UTF-8 when none is set). While initializing, nothing is reported; otherwise the
 * listener is told of the document's start and end and, on flush, of its length.
 */
public class JsonWriterEngine {
  /** While set, the settings are being given their defaults and nothing is reported. */
  public boolean initializing;
  private final WriterListener listener;
  private final Object owner;
  private final StringBuilder document = new StringBuilder();
  private boolean enabled = true;
  private boolean closed;
  private boolean started;
  private boolean empty = true;
  private String encoding = "";
  private String lineBreak = "";
  private String namespace = "";
  private int width;
  private int indent;
  private boolean prettyPrint;

  public JsonWriterEngine(WriterListener listener, Object owner) {
    this.listener = listener;
    this.owner = owner;
  }

  /** The name of the component the writer belongs to. */
  public String getName() {
    return owner.getClass().getSimpleName();
  }

  public void setEnabled(boolean enabled) throws ArchiveException {
    this.enabled = enabled;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) throws ArchiveException {
    if (!StringUtils.isNullOrEmpty(encoding) && !Charset.isSupported(encoding)) {
      throw new ArchiveException("The encoding " + encoding + " is not supported.");
    }
    this.encoding = encoding;
  }

  public void setWidth(int width) throws ArchiveException {
    this.width = width;
  }

  public void setLineBreak(String lineBreak) throws ArchiveException {
    this.lineBreak = lineBreak;
  }

  public int getIndent() {
    return indent;
  }

  public void setIndent(int indent) throws ArchiveException {
    this.indent = indent;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) throws ArchiveException {
    this.namespace = namespace;
  }

  public void setPrettyPrint(boolean prettyPrint) throws ArchiveException {
    this.prettyPrint = prettyPrint;
  }

  public String getText() {
    return document.toString();
  }

  /**
   * Writes the text (a JSON member or value) into the document, after what it holds.
   */
  public void setText(String text) throws ArchiveException {
    if (!enabled || StringUtils.isNullOrEmpty(text)) {
      return;
    }
    if (closed) {
      throw new ArchiveException("The document is closed.");
    }
    if (!empty) {
      document.append(',');
    }
    if (prettyPrint) {
      document.append(StringUtils.isNullOrEmpty(lineBreak) ? "\n" : lineBreak);
      for (int i = 0; i < indent; i++) {
        document.append(' ');
      }
    }
    document.append(text);
    empty = false;
  }

  public int getLength() {
    return document.length();
  }

  public byte[] getBytes() {
    return document.toString().getBytes(StringUtils.isNullOrEmpty(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding));
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * The text as the inside of a JSON string.
   */
  public String escapeText(String value) throws ArchiveException {
    String quoted = JsonReader.quote(value);
    return quoted.substring(1, quoted.length() - 1);
  }

  public void beginDocument() throws ArchiveException {
    if (started) {
      throw new ArchiveException("The document has begun.");
    }
    started = true;
    empty = true;
    document.append('{');
    report("beginDocument");
  }

  public void endDocument() throws ArchiveException {
    if (!started) {
      throw new ArchiveException("The document has not begun.");
    }
    if (prettyPrint && !empty) {
      document.append(StringUtils.isNullOrEmpty(lineBreak) ? "\n" : lineBreak);
    }
    document.append('}');
    started = false;
    report("endDocument");
  }

  public void flush() throws ArchiveException {
    if (!initializing && listener != null) {
      listener.onStatus(document.length(), "application/json");
    }
  }

  /**
   * Starts over with an empty document.
   */
  public void reset() throws ArchiveException {
    document.setLength(0);
    started = false;
    empty = true;
    closed = false;
  }

  public void close() throws ArchiveException {
    flush();
    closed = true;
  }

  private void report(String event) {
    if (!initializing && listener != null) {
      listener.onEvent(0, event);
    }
  }
}
