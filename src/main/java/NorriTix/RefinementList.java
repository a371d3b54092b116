package NorriTix;

/**
 * The contexts a query plan is refined in (QueryPlanner), each of type T.
 */
public class RefinementList<T> {
}
