package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * call: runs the operation op names on an input item (the item input names, or the current
 * item). Each item the operation pushes becomes the current item, named by out, while the
 * children run; break ends the call and continue goes on with the next item. Called as push
 * op="..." (setPushItems(true)), each item is pushed instead. Attributes whose prefix
 * ignoreprefix names are left out of the items.
 */
class CallKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("call", "rsb:call", "api:call", "arc:call");
  private ScriptExpression op;
  private final ScriptExpression input;
  private final ScriptExpression out;
  private final String ignorePrefix;
  private boolean pushItems;

  CallKeyword(ScriptNode element) throws ScriptException {
    this(element, element.getAttribute("op"));
  }

  protected CallKeyword(ScriptNode element, String operation) throws ScriptException {
    super(element);
    if (operation == null) {
      throw new ScriptException(getName(), "Attribute 'op' must be specified for " + getName() + ".", element);
    }
    op = new ScriptExpression(operation, element);
    input = expr("input");
    out = element.getAttribute("out") != null ? expr("out") : expr("output");
    ignorePrefix = element.getAttribute("ignoreprefix");
  }

  /**
   * With true, each item the operation gives is pushed as the script's output.
   */
  void setPushItems(boolean pushItems) {
    this.pushItems = pushItems;
  }

  @Override
  protected boolean loops() {
    return true;
  }

  /**
   * The item the operation gets as its input.
   */
  protected AttributeSet inputItem(ConnectionContext context) throws RSBException {
    return input == null ? context.currentItem() : context.getItem(input.evaluate(context));
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    final String outName = out == null ? context.uniqueName("_out") : out.evaluate(context);
    final ConnectionContext ctx = context;
    try {
      context.callOperation(op.evaluate(context), inputItem(context), new RSBCallback() {
        public void fireItem(RSBItem item) throws RSBException {
          onItem(ctx, item, outName);
        }
      });
    } catch (LoopSignal signal) {
      // break: the operation stops giving items
    } catch (RSBException ex) {
      if (!handle(ex, context)) {
        throw ex;
      }
    } finally {
      runFinally(context);
    }
  }

  private void onItem(ConnectionContext context, RSBItem item, String outName) throws RSBException {
    AttributeSet current = context.newItem(outName);
    ItemSource from = ((ItemImpl) item).getSource();
    for (String attr : from.getNames()) {
      if (ignorePrefix == null || !attr.toLowerCase().startsWith(ignorePrefix.toLowerCase() + ":")) {
        current.setValues(attr, from.getValues(attr));
      }
    }
    current.setParent(context.currentItem());
    context.pushItem(current);
    try {
      if (pushItems) {
        context.push(current);
      } else {
        runBody(context);
      }
    } catch (LoopSignal signal) {
      if (!signal.next) {
        throw signal;
      }
    } finally {
      context.popItem();
      context.removeItem(current);
    }
  }
}
