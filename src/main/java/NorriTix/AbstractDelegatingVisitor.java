/*
 * Base visitor that holds a wrapped visitor and passes each non-null command to the subclass hook
 * visit. A null command is ignored without error, and exceptions thrown by visit reach the caller
 * unchanged.
 */
package NorriTix;

public abstract class AbstractDelegatingVisitor<P>
  implements CommandVisitor<P>
{
  CommandVisitor<P> delegate;

  public AbstractDelegatingVisitor(CommandVisitor<P> delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public <R> void accept(VisitCommand<R, P> command) throws Exception {
    try {
      if (command != null)
        visit(command);
    } catch (Exception ex) {
      throw ex;
    }
  }

  protected abstract <R> void visit(VisitCommand<R, P> command)
    throws Exception;

  @Override
  public CommandVisitor<P> getDelegate()
  {
    return this.delegate;
  }
}
