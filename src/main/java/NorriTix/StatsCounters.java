/*
 * Plain holder of three public long counters that callers update directly.
 */
package NorriTix;

class StatsCounters {

    public long bytesIn;
    public long bytesOut;
    public long elapsed;
}
