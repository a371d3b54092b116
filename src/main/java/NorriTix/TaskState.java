package NorriTix;

/**
 * The state of a task (AbstractTask); a task starts Idle.
 */
public enum TaskState {
  Idle
}
