package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBIterator;

class StateStoreTest {
  static RSBContext context() {
    RSBContext ctx = new RSBContext();
    ctx.setObject("statestore", new ObjectRegistry(null));
    return ctx;
  }

  @Test
  void pagesThroughAnOperationKeptInTheStateStore() throws Exception {
    RSBContext ctx = context();
    RSBItem input = ItemFactory.create();
    input.setAttr("words", "a,b,c,d,e");
    IteratorHolder holder = new IteratorHolder();
    holder.iterator = ctx.iterate(new EchoOperation(), input);
    holder.iterator.setOverflowPolicy(1);
    holder.iterator.setQueueSize(2);
    ObjectRegistry store = (ObjectRegistry) ctx.getObject("statestore");
    store.put("ITERATOR", holder);

    StringBuilder page = new StringBuilder();
    ctx.setCallback(item -> page.append(item.getAttr("word")));
    RSBIterator it = ((IteratorHolder) store.get("ITERATOR")).iterator;
    for (int i = 0; i < 3 && it.hasNext(); i++) {
      it.push(ctx);
    }
    assertEquals("abc", page.toString());
    assertFalse(it.isFinished());

    // clearing the store ends the iterator the holder keeps
    store.clear();
    assertTrue(it.isFinished());
    assertFalse(it.hasNext());
    assertEquals(null, store.get("ITERATOR"));
  }

  @Test
  void theOperationsErrorReachesTheReaderAfterItsItems() throws Exception {
    RSBIterator it = context().iterate(new EchoOperation() {
      public void exec(RSBContext context) throws RSBException {
        context.setOutput("word", "x");
        context.pushItem();
        throw new RSBException("404", "no more words");
      }
    }, ItemFactory.create());
    assertEquals("x", it.next().getAttr("word"));
    RSBException ex = assertThrows(RSBException.class, () -> it.hasNext());
    assertEquals("404", ex.getCode());
    assertTrue(it.isFinished());
  }
}
