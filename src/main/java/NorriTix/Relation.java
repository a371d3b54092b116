package NorriTix;

/**
 * A relation from one table to another; it is its own key in a RelationIndex.
 */
public class Relation implements RelationKey {
    private final String source;
    private final String target;

    public Relation(String source, String target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getTarget() {
        return target;
    }
}
