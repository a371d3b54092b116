package NorriTix;

/**
 * Supplies a value.
 */
public interface Provider2
{
    /**
     * Gets the provided value.
     * @return the provided value.
     */
    ProvidedItem get();
}
