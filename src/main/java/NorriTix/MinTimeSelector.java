package NorriTix;

final class MinTimeSelector extends FailableSelector {
  /**
   * Picks the open or pending candidate with the smallest non-negative wait. If none qualifies,
   * index 0 is used.
   */
  public Candidate select(Candidate candidates[], Candidate current)
    throws Exception {
    long l = 0x7fffffffffffffffL;
    int i = 0;
    super.countUsable(candidates);
    for (int j = 0; j < candidates.length; j++){
        if(!candidates[j].isOpen() && !candidates[j].isPending())
          continue;
        long l1 = candidates[j].getWaitTime();
        if(l1 < 0L || l1 >= l)
          continue;
        l = l1;
        i = j;
      }

    current = candidates[i];
    l = current.reserve();
    if(l >= 0L) {
      current.setReservation(l);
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
