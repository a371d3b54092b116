package NorriTix;

/**
 * How the columns of cached tables are named: by their own name first (namePreference "column")
 * or with their table's name ("table"), and whether a name may stand for two columns.
 */
public class AliasOptions {
    public String namePreference = "column";
    public boolean strictNames = true;

    /**
     * The options the source's settings give (CacheColumnNames, StrictCacheNames), with the
     * preference and strictness given overriding them.
     */
    public static AliasOptions create(ConnectionProperties source, String namePreference, String strictNames) {
        AliasOptions options = new AliasOptions();
        options.namePreference = StringUtils.defaultIfEmpty(namePreference,
                StringUtils.defaultIfEmpty(source == null ? null : source.get("CacheColumnNames"), options.namePreference));
        options.strictNames = StringUtils.toBoolean(StringUtils.defaultIfEmpty(strictNames, source == null ? null : source.get("StrictCacheNames")),
                options.strictNames);
        return options;
    }
}
