package NorriTix;

/**
 * What listens to an OutputSink's events.
 */
interface SinkListener {
}
