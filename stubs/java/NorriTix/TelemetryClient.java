package NorriTix;

/**
 * Stand-in for the maker's telemetry client; nothing here sends telemetry.
 */
public class TelemetryClient {
}
