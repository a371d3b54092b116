package NorriTix;

/**
 * How the connection lists tables for sys_tables: with their descriptions, sorted by name. A
 * provider of one catalog and schema has no others to expand or include, and its listing is
 * read afresh each time (refresh).
 */
class TableQueryOptions {
    public boolean expandCatalogSchemas;
    public boolean refresh;
    public boolean includeDescriptions;
    public boolean includeSchemas;
    public boolean sortTables;
}
