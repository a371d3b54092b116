package NorriTix;

/**
 * A value a Provider2 supplies.
 */
public interface ProvidedItem {
}
