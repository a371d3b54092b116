package NorriTix;

/**
 * What an OutputSink calls back when its output is written.
 */
interface SinkCallback {
}
