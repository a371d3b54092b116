package NorriTix;

abstract class FailableSelector {
  protected Exception failure;

  /**
   * Assigns the exception instance to throw back to the caller if no selection can 
   * be made 
   * 
   * @param ex the instance to throw back to the caller if no selection can be 
   * made, because there are no usable endpoints.
   */
  public void setFailure(Exception ex)
  {
    failure = ex;
  }

  /**
   * Filter out the unusable endpoints when at least one usable endpoint is found
   * 
   * @param endpoints the endpoint array to be filtered
   * @return the usable endpoints.
   * @throws Exception if no usable endpoints are found.
   */
  protected Candidate[] filterUsable(Candidate[] endpoints) throws Exception
  {
    // countUsable runs first and may resume suspended endpoints, so the array size matches the
    // filter below. It throws before allocating when none are usable.
    Candidate[] res = new Candidate[countUsable(endpoints)];
    int count = 0;
    for (int i=0;i<endpoints.length;i++)
    {
      if (endpoints[i].isAvailable() || endpoints[i].isStandby())
        res[count++] = endpoints[i];
    }
    return res;
  }

  protected int countUsable(Candidate[] endpoints) throws Exception
  {
    int res = 0; //  count is based of success or usable		
    for (int i=0;i<endpoints.length;i++)
    {		  
      // Resumes only once the current time is strictly past the retry time.
      if (endpoints[i].isSuspended() && (Candidate.now()  >  endpoints[i].retryAt()))  // resume once its retry time has passed
      {
        endpoints[i].resume();
      }		
      if (endpoints[i].isAvailable() || endpoints[i].isStandby())
        res++;
    }

    // With no usable endpoint, the failure set through setFailure is thrown if present, and a
    // NoEndpointException otherwise.
    if (res == 0)
    {
      if (failure != null){
        throw failure;
      }
      else{
        throw new  NoEndpointException(null);
      }}
    return res;
  }


  // public interface
  /**
   * Uses the implemented rule to select an endpoint from the specified set
   * @param endpoints The endpoints used for selection
   * @param cursor The optional cursor exposed to the caller from a
   *               previous call
   * @return The selected endpoint
   */
  public abstract Candidate select(Candidate[] endpoints, Candidate cursor)
  throws Exception;
}
