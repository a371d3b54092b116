/*
 * Scheduled operation on the shared default queue, passing -5 to its base constructor.
 */
package NorriTix;

class PriorityOperation extends ScheduledOperation {

    public PriorityOperation() {
        super(defaultQueue, -5);
    }
}
