package NorriTix;

/**
 * A condition that stands for a source of its own: whether it is public or private, and the
 * parameters it holds.
 */
public abstract class KeySpecBase extends Condition {

    public abstract boolean isPrivate();

    public abstract AlgorithmParams getParameters();

    public abstract boolean isPublic();
}
