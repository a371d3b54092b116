package NorriTix;

/**
 * Which columns a table's schema lists besides the plain ones.
 */
public class SchemaOptions {
    public boolean includeHidden = true;
    public boolean includeSystem = true;
    public boolean includeComputed = true;
    public boolean includeDeprecated = true;
}
