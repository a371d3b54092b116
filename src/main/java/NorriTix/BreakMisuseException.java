package NorriTix;

/**
 * Error if break used not in enum or call.
 */
public class BreakMisuseException extends ScriptException {

    public BreakMisuseException(SourcePosition position) {
        // The tag and message are fixed. Only the source position varies.
        super("rsb:break", "rsb:break can only be used within a enum or call", position);
    }
    
}
