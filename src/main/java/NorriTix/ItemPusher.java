package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Takes the rows an operation reads: push takes the output item of the context.
 */
interface ItemPusher {
  void push(RSBContext ctx) throws RSBException;
}
