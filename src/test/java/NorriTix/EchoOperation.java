package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * An operation of the tests: pushes one item per value of its "words" input (comma-separated),
 * with the word and its position.
 */
public class EchoOperation implements RSBOperation {
  public String info() {
    return "<rsb:info title='Echo' desc='Pushes the words.'><input name='words' required='true' desc='Words, comma-separated.'/>"
        + "<output name='word' desc='A word.'/></rsb:info>";
  }

  public void exec(RSBContext context) throws RSBException {
    String[] words = context.getInput("words").split(",");
    for (int i = 0; i < words.length; i++) {
      context.setOutput("word", words[i]);
      context.setOutput("pos", String.valueOf(i + 1));
      context.pushItem();
    }
  }
}
