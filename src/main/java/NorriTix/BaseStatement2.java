package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * A statement of a script run on its context: made with the context, it initializes from it (the
 * statement's SQL, the context's query input, and the target it is run for, the target input) and
 * then runs: execute processes it, which subclasses give work to. With staticInputs the inputs are
 * read once, when it is made; otherwise each execute reads them again.
 */
public abstract class BaseStatement2 {
  protected RSBContext context;
  protected final boolean staticInputs;
  protected String commandText;
  protected String target;
  protected ContextExecutor executor;
  protected RequestHelper helper;

  public BaseStatement2(RSBContext context) throws RSBException {
    this(context, false);
  }

  public BaseStatement2(RSBContext context, boolean staticInputs) throws RSBException {
    this.staticInputs = staticInputs;
    initialize(context);
  }

  public void initialize(RSBContext context) throws RSBException {
    this.context = context;
    initContext(context);
  }

  public void initContext(RSBContext context) throws RSBException {
    commandText = context.getInput("query");
    target = context.getInput("target");
  }

  public void execute() throws RSBException {
    if (!staticInputs) {
      initContext(context);
    }
    process();
  }

  public void process() throws RSBException {
  }
}
