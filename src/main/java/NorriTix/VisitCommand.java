package NorriTix;

/**
 * A command a CommandVisitor visits, giving a result of type R for a parameter of type P.
 */
public interface VisitCommand<R, P> {
}
