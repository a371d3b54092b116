package NorriTix;

import java.io.InputStream;

/**
 * The settings of a file or stream a component works on: its name or stream, the event it goes
 * with, and the values given with it.
 */
abstract class SettingsBase {
  private String fileName = "";
  private String eventName = "";
  private InputStream inputStream = null;
  private String encoding = "";
  private int mode = 0;
  private String headers = "";
  private String parameters = "";
  private Object owner = null;
  private byte[] content = null;
  private String category = "";
  private String attributes = "";
  private String scope = "";
  private Object context = null;
  private String options = "";
  private String source = "";
  private String target = "";
  private int flags = 0;

  public SettingsBase() {
  }

  public SettingsBase(String fileName) {
    this.fileName = fileName;
  }

  public SettingsBase(String fileName, String eventName) {
    this.fileName = fileName;
    this.eventName = eventName;
  }

  public SettingsBase(String fileName, InputStream inputStream) {
    this.fileName = fileName;
    this.inputStream = inputStream;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getEventName() {
    return eventName;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  public void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public String getHeaders() {
    return headers;
  }

  public void setHeaders(String headers) {
    this.headers = headers;
  }

  public String getParameters() {
    return parameters;
  }

  public void setParameters(String parameters) {
    this.parameters = parameters;
  }

  public Object getOwner() {
    return owner;
  }

  public void setOwner(Object owner) {
    this.owner = owner;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getAttributes() {
    return attributes;
  }

  public void setAttributes(String attributes) {
    this.attributes = attributes;
  }

  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public Object getContext() {
    return context;
  }

  public void setContext(Object context) {
    this.context = context;
  }

  public String getOptions() {
    return options;
  }

  public void setOptions(String options) {
    this.options = options;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }
}
