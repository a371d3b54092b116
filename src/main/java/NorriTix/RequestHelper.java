package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Handles a request on a context by its target: calls the operation the target names with the
 * context's inputs and pushes each item it gives as an item of the context.
 */
public class RequestHelper {
  private final RSBContext context;

  public RequestHelper(RSBContext context) {
    this.context = context;
  }

  public void handle(String target) throws RSBException {
    if (StringUtils.isNullOrEmpty(target)) {
      throw new RSBException("RequestHelper", "The target input is required.");
    }
    context.call(target, context.getInputItem(), item -> {
      for (String name : item.listAttrs()) {
        context.setOutput(name, item.getAttr(name));
      }
      context.pushItem();
    });
  }
}
