package NorriTix;

/**
 * Chooses the sources TableCollector gathers: matches says whether one is taken, toTable what is
 * taken for it, and shouldDescend whether the sources inside a subquery or nested join are looked
 * at too.
 */
public interface TableMatcher {
    boolean matches(TableRef table, TableKind kind);

    TableRef toTable(TableRef table, TableKind kind);

    boolean shouldDescend(TableRef table, TableKind kind);
}
