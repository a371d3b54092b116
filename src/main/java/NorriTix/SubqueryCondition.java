package NorriTix;

/**
 * A part of a statement that holds a query of its own: a subquery test, or a statement fed by a
 * query.
 */
public interface SubqueryCondition {
    KeyMaterial getQuery();
}
