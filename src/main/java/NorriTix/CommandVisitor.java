package NorriTix;

/**
 * Visits the commands of a command tree; a visitor may hand on to the one it delegates to.
 */
public interface CommandVisitor<P> {
  <R> void accept(VisitCommand<R, P> command) throws Exception;

  CommandVisitor<P> getDelegate();
}
