package NorriTix;

/**
 * A named item that stands for a value.
 */
public interface NamedValue {
    AbstractKeyParameter getValue();

    boolean hasValue();
}
