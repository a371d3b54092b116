package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * An operation run in two steps on its context: prepare takes the context and its inputs (the
 * operation's parameters), run does the work. A context given when it is made prepares it then.
 */
public abstract class ContextOperationBase implements RSBOperation {
  protected RSBContext context;
  protected rssbus.RSBItem parameters;
  protected ContextExecutor executor;
  /** Whether the operation was made to trace its steps. */
  protected boolean tracing;

  public ContextOperationBase() throws RSBException {
  }

  public ContextOperationBase(RSBContext context) throws RSBException {
    this(context, false);
  }

  public ContextOperationBase(RSBContext context, boolean tracing) throws RSBException {
    this.tracing = tracing;
    prepare(context);
  }

  public void prepare(RSBContext context) throws RSBException {
    this.context = context;
    this.parameters = context.getInputItem();
  }

  public abstract void run() throws RSBException;

  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    prepare(context);
    run();
  }
}
