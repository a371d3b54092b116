package NorriTix;

/**
 * What handles an OutputSink's output.
 */
interface SinkHandler {
}
