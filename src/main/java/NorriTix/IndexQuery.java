package NorriTix;

/**
 * What the connection lists indexes for sys_indexes with: only unique indexes, or all. The
 * indexes are those of the tables' keys, so they are always exact, and their columns and the
 * statistics (none) go with them.
 */
class IndexQuery {
    public boolean uniqueOnly;
    public boolean approximate;
    public boolean includeColumns;
    public boolean includeStatistics;
}
