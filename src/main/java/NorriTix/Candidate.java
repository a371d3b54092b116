package NorriTix;

/**
 * One endpoint a failover selector chooses among: open (usable), pending (being opened, usable
 * once open), standby (usable when the others are not), suspended after a failure until its retry
 * time, or closed. A reservation holds it for the caller until the time it names.
 */
public class Candidate {
  public static final int OPEN = 0;
  public static final int PENDING = 1;
  public static final int STANDBY = 2;
  public static final int SUSPENDED = 3;
  public static final int CLOSED = 4;
  private int state;
  private long retryAt;
  private long reservedUntil;

  public Candidate(int state) {
    this.state = state;
  }

  /**
   * The clock the retry and reservation times are read against, in milliseconds.
   */
  public static long now() {
    return System.currentTimeMillis();
  }

  public boolean isAvailable() {
    return state == OPEN || state == PENDING;
  }

  public boolean isOpen() {
    return state == OPEN;
  }

  public boolean isPending() {
    return state == PENDING;
  }

  public boolean isStandby() {
    return state == STANDBY;
  }

  public boolean isSuspended() {
    return state == SUSPENDED;
  }

  public long retryAt() {
    return retryAt;
  }

  /**
   * Suspends the endpoint after a failure for the milliseconds given.
   */
  public void suspend(long millis) {
    state = SUSPENDED;
    retryAt = now() + millis;
  }

  public void resume() {
    state = OPEN;
  }

  /**
   * The milliseconds until the endpoint is free of its reservation: 0 when free, -1 when it cannot
   * be used.
   */
  public long getWaitTime() {
    if (!isAvailable() && !isStandby()) {
      return -1;
    }
    return Math.max(0, reservedUntil - now());
  }

  /**
   * The time the endpoint can be held until (its reservation ends after the current wait), or -1
   * when it cannot be used.
   */
  public long reserve() {
    long wait = getWaitTime();
    return wait < 0 ? -1 : now() + wait;
  }

  public void setReservation(long until) {
    reservedUntil = until;
  }

  public void close() throws Exception {
    state = CLOSED;
  }
}
