package NorriTix;

/**
 * The answers to the statements of one packet, in order.
 */
public class MultiResponse extends Response {
  private final Response[] responses;

  public MultiResponse(Response[] responses) {
    this.responses = responses;
  }

  public Response[] getResponses() {
    return responses;
  }

  /**
   * Writes the answers until the first error, which ends the packet's answers.
   */
  @Override
  public void write(ClientSession session) throws Exception {
    if (responses.length == 0) {
      new StatusResponse(session, new StatusInfo(0), false).write(session);
    }
    for (Response r : responses) {
      r.write(session);
      if (r instanceof ErrorResponse) {
        break;
      }
    }
  }
}
