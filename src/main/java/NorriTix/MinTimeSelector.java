/*
 * Picks the open or pending candidate with the smallest non-negative wait time, choosing the
 * earliest index on ties and index 0 when none qualify, then reserves it. A negative reservation
 * closes that candidate and selects again.
 */
package NorriTix;

final class MinTimeSelector extends FailableSelector {
  public Candidate select(Candidate candidates[], Candidate current)
    throws Exception {
    long time = Long.MAX_VALUE;
    int best = 0;
    super.countUsable(candidates);
    for (int j = 0; j < candidates.length; j++){
        if(!candidates[j].isOpen() && !candidates[j].isPending())
          continue;
        long wait = candidates[j].getWaitTime();
        if(wait < 0L || wait >= time)
          continue;
        time = wait;
        best = j;
      }

    current = candidates[best];
    time = current.reserve();
    if(time >= 0L) {
      current.setReservation(time);
    } else {
      try
      {
        current.close();
      } catch(Exception e) { }
      current = this.select(candidates, null);
    }
    return current;
  }
}
