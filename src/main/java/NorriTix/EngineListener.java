package NorriTix;

/**
 * Told of the messages and progress a ByteEngineWrapper's engine reports.
 */
public interface EngineListener extends EngineEvents {
}
