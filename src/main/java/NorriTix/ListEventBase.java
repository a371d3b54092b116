package NorriTix;

import java.util.List;

/**
 * Told of the changes of a list of joins: items added or removed at an index, and a flag.
 */
abstract class ListEventBase {
  protected abstract void onItems(boolean added, int index, List<JoinType> items);

  protected abstract void onFlag(boolean flag);
}
