package NorriTix;

/**
 * Marker interface for named types.
 */
public interface NamedTypeMarker extends BaseType {
}
