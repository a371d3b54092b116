package NorriTix;

/**
 * An option of a statement, written name = value.
 */
public class QueryOption {
    private final String name;
    private final AbstractKeyParameter value;

    public QueryOption(String name, AbstractKeyParameter value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public AbstractKeyParameter getValue() {
        return value;
    }
}
