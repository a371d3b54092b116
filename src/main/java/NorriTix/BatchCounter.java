/*
 * Holds a batch's items with a plain count and an atomic counter seeded from the constructor
 * argument.
 */
package NorriTix;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rssbus.RSBItem;

class BatchCounter
{
  public BatchCounter(int value)
  {
    this.counter = new AtomicInteger(value);
  }
  
  public int count = 0;
  public List<RSBItem> items;
  public AtomicInteger counter;
}
