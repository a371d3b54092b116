package NorriTix;

import rssbus.RSBException;

/**
 * Runs a script on a context, as ResourceLoader loads it (a file, one named without a folder in
 * the location given, or database://NAME for a built-in one), with the catalog and schema given as its CatalogName and SchemaName inputs; a
 * failure names the script by its display name.
 */
class ObjectFilter {
    private final ObjectFilter parent;
    private String location;
    private String displayName;
    private String script;
    private String catalog;
    private String schema;

    /**
     * parent, when given, runs its script before this one on the same context.
     */
    public ObjectFilter(ObjectFilter parent) {
        this.parent = parent;
    }

    /**
     * The folder the script describes tables of, the name it is shown by, where it is found and
     * the catalog and schema it describes (null for those of the connection).
     */
    public void configure(String location, String displayName, String script, String catalog, String schema) {
        this.location = location;
        this.displayName = displayName;
        this.script = script;
        this.catalog = catalog;
        this.schema = schema;
    }

    public void apply(ConnectionContext ctx) throws RSBException {
        if (parent != null) {
            parent.apply(ctx);
        }
        AttributeSet input = ctx.getItem("_input");
        if (catalog != null) {
            input.setAttr("CatalogName", catalog);
        }
        if (schema != null) {
            input.setAttr("SchemaName", schema);
        }
        String url = script;
        if (location != null && !url.contains("://") && !new java.io.File(url).isAbsolute()) {
            url = new java.io.File(location, url).getPath();
        }
        try {
            new ResourceLoader(ctx, url).write(ctx, false);
        } catch (RSBException ex) {
            throw new RSBException(ex.getCode(), displayName + ": " + ex.getMessage(), ex);
        }
    }
}
