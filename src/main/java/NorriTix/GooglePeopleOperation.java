package NorriTix;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class GooglePeopleOperation implements ContextHandler, RSBOperation {
    
	private String baseUrl = "https://people.googleapis.com/v1/people/me?personFields=";
	
  @Override
  public String info() {
    return null;
  }

  @Override
  public void exec(RSBContext ctx) throws RSBException {
      // Sends a GET to the People API for the signed-in user, using the token input as a bearer
      // credential. The result is parsed from the /json root.
      RSBItem itmInput = ctx.getInputItem();
      ConnectionItem citm = new ConnectionItem(itmInput);
      citm.setAuthorization("Bearer " + ctx.getInput("token"));
      citm.setAccept("application/json");
      // ensure proper XPath is used for JSON error checking
      itmInput.appendAttr(HttpConnectionProperties.ERROR_MESSAGE_PATH, "/json/error/message");
      citm.setUrl(this.baseUrl + StringUtils.encodeUrl("emailAddresses,names,photos"));
      
      HttpSession hs = new HttpSession(citm);
      HttpExecutor hx = new HttpExecutor();
      String res = hx.execute(hs, "GET");
      
      JsonPager rb = new JsonPager(ctx);
      rb.setEntryPath("/json");
      rb.setHandler(this);
      rb.parse(res);
   }
  
  /**
   * Flattens one response into a single row made of Emails, Name and PhotoUrl.
   */
  @Override
  public void handle(RSBContext ctx) throws RSBException {

	// Now, inorder to pull out the emails, the itmInput gets cloned to something
	// that is searchable
    RSBItem itmInput = ctx.createItem();
    itmInput.useVectorItem(true);
    StringUtils.copyAttributes(ctx.getOutputItem(), itmInput, false);
    
    // The output item is emptied after being copied, so the pushed row holds only the fields set
    // below.
    ctx.getOutputItem().setValues(new Vector());
    ctx.getOutputItem().setKeyIndex(new HashMap());
    
    
    // Now, we need to loop the different array elements that we care to aggregate
    
    // first, get the comma delimited string of all the emails
    String emails = "";
    // Joins the emails with commas and no trailing comma. With no emails, the result is an empty
    // string.
    for(int i = 0; i < itmInput.getAttrCount("emailAddresses.value"); i++) {
      if(i!= itmInput.getAttrCount("emailAddresses.value") -1) {
        emails+=itmInput.getAttr("emailAddresses.value",i)+",";
      }
      else {
        emails+=itmInput.getAttr("emailAddresses.value",i);
      }
    }
    
    ctx.setOutput("Emails", emails);
    ctx.setOutput("Name", itmInput.getAttr("names.displayName"));
    ctx.setOutput("PhotoUrl", itmInput.getAttr("photos.url"));
    
    ctx.pushItem();
    
  }
}
