package NorriTix;

/**
 * The events of a document component (DocumentWriter): those its parser raises, and each piece of
 * text it writes (onOutput).
 */
public interface DocumentEventListener extends ValueListener {
    void onOutput(String text);
}
