package NorriTix;

/**
 * The answer to a command, written to the client as its packets.
 */
public abstract class Response {
  public abstract void write(ClientSession session) throws Exception;
}
