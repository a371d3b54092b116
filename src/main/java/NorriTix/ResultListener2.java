package NorriTix;

/**
 * Callbacks that receive result events: flags, response code, records, rows, column lists and data
 * chunks, as ProgressListener declares them.
 */
public interface ResultListener2
  extends ProgressListener
{
}
