package NorriTix;

/**
 * What a relation is found by: the table it leads from and the table it leads to (RelationIndex).
 */
public interface RelationKey {
    String getSource();

    String getTarget();
}
