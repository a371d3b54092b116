package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Statement that hands its processing to a RequestHelper built in initContext. initContext must
 * run before process, or the helper is still null.
 */
public class ContextAwareHandler
  extends BaseStatement2
{
  public ContextAwareHandler(RSBContext context)
    throws RSBException
  {
    super(context);
  }
  
  public ContextAwareHandler(RSBContext context, boolean staticInputs)
    throws RSBException
  {
    super(context, staticInputs);
  }
  
  @Override
  public void initContext(RSBContext context)
    throws RSBException
  {
    // The helper is created before the superclass initialises the context.
    this.helper = new RequestHelper(context);
    
    super.initContext(context);
  }
  
  @Override
  public void process()
    throws RSBException
  {
    this.helper.handle(this.target);
  }
}
