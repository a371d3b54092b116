package NorriTix;

import java.util.HashMap;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Reads the rows of a CSV document into the context: the first row names the columns (or, with the
 * input requireheader FALSE, the columns are c1, c2, ... and the first row is a row too), and each
 * row is pushed as an item of the context as soon as it is read.
 */
public class ContextReader extends CsvHandler {
  private final boolean header;
  private boolean started;
  private int cells;

  public ContextReader(RSBContext context) throws RSBException {
    super(context);
    setBatchSize(1);
    header = StringUtils.toBoolean(context.getInput(CsvOperations.requireHeaderInput), true);
  }

  @Override
  public void onMessage(String value) {
    cells++;
    super.onMessage(value);
  }

  @Override
  public void onComplete() {
    if (!header && !started) {
      HashMap names = new HashMap();
      for (int i = 0; i < cells; i++) {
        names.put("c" + (i + 1), i);
      }
      setKeyIndex(names);
    }
    started = true;
    cells = 0;
    super.onComplete();
  }
}
