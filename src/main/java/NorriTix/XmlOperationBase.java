/*
 * Loads a document from a URI or from inline text and writes it as text to the logSink formatter.
 * execute does one of three things: writes the text attribute directly, reads a local file itself
 * when inlineText is false, or builds a connection config and opens a Transport from the storage
 * factory. In the URI case the transport is then released and the sink closed whether or not
 * opening succeeded. Write and close failures are collected in error and thrown at the end.
 * cancelOperation marks the run as closed, closes the sink and cancels any transport, and an
 * exception that execute meets after that is swallowed.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class XmlOperationBase implements FileUriOperation {
  public static String parseFormat = "pxml";

  public static String pathSeparator = "/";

  protected Transport handler = null;

  ResultFormatter logSink;

  HttpCall sslHandler;

  protected RSBException error = null;

  private boolean closed = false;

  protected boolean inlineText = true;

  protected boolean loaded = false;

  protected String transformMode = "NONE";

  protected void execute(RSBContext context) throws RSBException {
    ConnectionProperties settings = ((ConnectionProperties) context.getObject("connection"));
    String filelocationText = context.getInput("filelocation");
    String uri = context.getInput("uri");
    String directText = context.getInput("text");

    boolean parseData = StringUtils.toBoolean(context.getInput("parsedata"), true);
    boolean disableParse = !parseData;

    if (StringUtils.isBlank(uri) && StringUtils.isBlank(directText)) {
      throw new ConnectorException("The uri or text attribute must be specified.");
    }

    boolean exc = false;

    loaded = false;

    // A non-blank uri takes precedence when both uri and text are given.
    if (!StringUtils.isBlank(uri)) {
      try {
        ProviderType source = ConnectionStrings.detectStorageType(uri, settings);
        if (source == ProviderType.UNKNOWN) {
          throw new ConnectorException(
              "Could not resolve URI " + uri + ", check that a file exists there");
        } else if (source == ProviderType.LOCAL_FILE) {
          // resolve local file name
          uri = StringUtils.combinePath(filelocationText, StringUtils.getFileName(uri));

          if (!inlineText) {
            byte[] textualData = StringUtils.readFileBytes(context, uri);
            // detect the charset of the local file and the number of leading bytes to skip
            boolean[] cancel = new boolean[1];
            int[] skip = new int[1];

            String charset = TextContent.decodeText(textualData, "utf-8", cancel, skip);

            // The skip count from decodeText is used only when its flag is set; otherwise decoding
            // starts at byte 0.
            if (!cancel[0]) {
              skip[0] = 0;
            }

            String textData = StringUtils.decodeBytes(textualData, skip[0], textualData.length - skip[0], charset);

            // transformMode selects one decoding; NONE or any other value leaves the text as it
            // was read.
            if (this.transformMode.equals("BASE64")) {
              textData = StringUtils.decodeBase64(textData);
            } else if (this.transformMode.equals("HTML")) {
              textData = StringUtils.htmlDecode(textData);
            } else if (this.transformMode.equals("XML")) {
              textData = StringUtils.xmlDecode(textData);
            }

            setText(textData);

            // The return still runs the finally block, which closes the sink again and throws any
            // error collected by setText or finish.
            finish();
            return;
          }
        }

        RSBItem item = context.createItem();
        StringUtils.copyAttributes(context.getInputItem(), item, false);

        item.setAttr("URI", uri);
        AppAttributeUtil.applyAttributes(item, settings);
        UriHelper.applyConnectionSettings(context, item, settings);
        ConnectionConfig config = new ConnectionConfig(context, item);

        // A sink takes precedence; with no sink and parsing disabled, a CharCountingWriter bound
        // to this operation is used instead.
        if (this.logSink != null) {
          config.setHandler(this.logSink);
        } else if (disableParse) {
          config.setHandler(new CharCountingWriter(this));
        }

        // HTTP and HTTPS use a HttpCall kept in sslHandler, local files use a TextContent,
        // and other types use the factory default.
        if (source == ProviderType.HTTP || source == ProviderType.HTTPS) {
          sslHandler = new HttpCall(config, this.logSink);
          this.handler = StorageProviderFactory.getInstance().createWith(config, sslHandler);
        } else if (source == ProviderType.LOCAL_FILE) {
          TextContent handler = new TextContent(config);
          this.handler = StorageProviderFactory.getInstance().createWith(config, handler);
        } else {
          this.handler = StorageProviderFactory.getInstance().create(config);
        }

        ListingEntry entry = new ListingEntry(config.getConnectionType(), config.getPath());

        this.handler.open(entry);
      } catch (Exception ex) {
        // exc marks an exception already on its way out, so the finally block does not replace it
        // with a collected error.
        exc = true;
        if (closed) {
          // a cancelled operation still reports an error collected by the sink
          exc = false;
          return;
        }

        if (ex instanceof RSBException) {
          throw (RSBException) ex;
        } else {
          throw new ConnectorException(ex);
        }
      } finally {
        // Runs on success, on failure and after cancellation, so in every case the transport is
        // released and the sink closed.
        closeHandler();

        finish();

        if (!exc && error != null) {
          throw error;
        }
      }
    } else {
      setText(directText);
      finish();

      if (error != null) {
        throw error;
      }
    }
  }

  @Override
  public void cancelOperation() {
    // Acts only once: closed is set before finish and cancel run, and any later call returns at
    // once.
    if (closed) {
      return;
    }

    try {
      closed = true;

      finish();

      if (null != handler) {
        handler.cancel();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * A write failure is stored rather than thrown, and replaces any earlier stored error.
   */
  public void setText(String text) {
    try {
      if (null != logSink) {
        logSink.writeText(text);
      }
    } catch (RSBException ex) {
      this.error = ex;
    }
  }

  public void finish() {
    try {
      if (null != logSink) {
        logSink.close();
      }
    } catch (RSBException ex) {
      // Keeps the first error, so a write failure from setText is not hidden by a later close
      // failure.
      if (error == null) {
        error = ex;
      }
    } catch (Exception ex) {
      if (error == null) {
        error = new ConnectorException(ex);
      }
    }
  }

  private void closeHandler() {
    if (handler != null) {
      handler.release();
    }
  }
}
