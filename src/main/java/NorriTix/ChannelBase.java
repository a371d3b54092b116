package NorriTix;

/**
 * A channel of an SSH connection.
 */
abstract class ChannelBase {
}
