package NorriTix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import rssbus.RSBException;

/**
 * Reads a SharePoint REST answer (JSON, odata=verbose) from its pieces and hands its entries to
 * the handler once the document is complete: the single entry d, or each of d.results. An error
 * answer ({"error":{"message":{"value":...}}}), or an error of the handler, is kept for getError
 * and thrown.
 */
public class SharePointCallback implements ChunkCallback {
  private final FeedEntryHandler handler;
  private final boolean single;
  private final ByteArrayOutputStream text = new ByteArrayOutputStream();
  private int depth;
  private boolean inString;
  private boolean escaped;
  private RSBException error;

  public SharePointCallback(FeedEntryHandler handler, boolean single) {
    this.handler = handler;
    this.single = single;
  }

  public RSBException getError() {
    return error;
  }

  @Override
  public void onChunk(byte[] data) throws RSBException {
    boolean complete = false;
    for (byte b : data) {
      text.write(b);
      if (inString) {
        inString = escaped || b != '"';
        escaped = !escaped && b == '\\';
      } else if (b == '"') {
        inString = true;
      } else if (b == '{' || b == '[') {
        depth++;
      } else if ((b == '}' || b == ']') && --depth == 0) {
        complete = true;
      }
    }
    if (complete) {
      try {
        read(new String(text.toByteArray(), StandardCharsets.UTF_8));
      } catch (RSBException ex) {
        error = ex;
        throw ex;
      } finally {
        text.reset();
      }
    }
  }

  private void read(String json) throws RSBException {
    JsonReader reader = new JsonReader();
    reader.setInput(json);
    DocumentNode root = reader.parse();
    DocumentNode failure = child(root, "error");
    if (failure != null) {
      DocumentNode message = child(failure, "message");
      DocumentNode value = message == null ? null : child(message, "value");
      throw LocalizedMessages.newException("SharePointException", value != null ? value.getText() : failure.getText());
    }
    DocumentNode d = child(root, "d");
    if (d == null) {
      return;
    }
    DocumentNode results = single ? null : child(d, "results");
    if (results == null) {
      handler.writeResult(entry(d));
      return;
    }
    for (DocumentNode e : results.getChildren()) {
      handler.writeResult(entry(e));
    }
  }

  private static FeedEntry entry(DocumentNode node) {
    FeedEntry entry = new FeedEntry();
    DocumentNode deferred = child(node, "__deferred");
    if (deferred != null && child(deferred, "uri") != null) {
      entry.deferredUri = child(deferred, "uri").getText();
    }
    DocumentNode metadata = child(node, "__metadata");
    if (metadata != null && child(metadata, "type") != null) {
      entry.typeName = child(metadata, "type").getText();
    }
    DocumentNode results = child(node, "results");
    entry.isCollection = node.getType() == DocumentNode.ARRAY || results != null && results.getType() == DocumentNode.ARRAY;
    for (DocumentNode c : entry.isCollection ? (results != null ? results : node).getChildren() : node.getChildren()) {
      if (!entry.isCollection && c.getName().startsWith("__")) {
        continue;
      }
      entry.names.add(entry.isCollection ? "results" : c.getName());
      entry.values.add(c.getType() == DocumentNode.VALUE ? c.getText() : entry(c));
    }
    return entry;
  }

  private static DocumentNode child(DocumentNode node, String name) {
    if (node.getType() != DocumentNode.OBJECT) {
      return null;
    }
    for (DocumentNode c : node.getChildren()) {
      if (c.getName().equals(name)) {
        return c;
      }
    }
    return null;
  }
}
