package NorriTix;

/**
 * A part of a statement that has a name and may have an alias.
 */
public interface NamedNode {
    String getName();

    String getAlias();
}
