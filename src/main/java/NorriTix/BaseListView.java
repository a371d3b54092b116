package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of a list of items; subclasses read the items as their type.
 */
class BaseListView {
  protected final List<Object> items = new ArrayList<Object>();
}
