package NorriTix;

/**
 * Marks a type; named types (NamedTypeMarker) extend it.
 */
public interface BaseType {
}
