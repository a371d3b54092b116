package NorriTix;

/**
 * What filters the data an OutputSink writes.
 */
interface SinkFilter {
}
