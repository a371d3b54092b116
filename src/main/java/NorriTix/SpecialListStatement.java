package NorriTix;

/**
 * A SELECT of a list the engine makes itself rather than a table of the source, which a CACHE
 * statement does not take (CacheStatement.validate).
 */
public interface SpecialListStatement {
}
