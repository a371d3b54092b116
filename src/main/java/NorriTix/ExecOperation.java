package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The core operation RSSBUS.COREOPS.EXECOPERATION: runs the operation the input op names, found as
 * a script's call finds it (ConnectionContext.findOperation), on the other inputs, and pushes each
 * item it gives.
 */
final class ExecOperation implements RSBOperation {
  @Override
  public String info() {
    return "<rsb:info title=\"ExecOperation\" desc=\"Runs an operation by its name.\">\r\n"
        + "  <input name=\"op\" desc=\"The name of the operation.\" required=\"True\"/>\r\n"
        + "  <output name=\"*\"/>\r\n"
        + "</rsb:info>";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    Class c = SessionContextWrapper.of(context).getConnection().findOperation(context.getInput("op"));
    RSBItem input = ItemFactory.create(context.getInputItem());
    input.clearAttrs("op");
    context.call((RSBOperation) ClassInstantiator.create(c), input);
  }
}
