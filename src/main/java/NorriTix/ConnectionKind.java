package NorriTix;

/**
 * How a connection reaches its source; a direct one gets the secure layer of its chain
 * (RSBHelper.buildChain).
 */
public enum ConnectionKind {
  DIRECT
}
