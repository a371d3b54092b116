/*
 * List-items operation for document library files. It adds file size, type, checkout user and
 * check-in comment to the schema, copies those fields to simpler output names, and defaults the
 * subfolder input to "*" before delegating.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class SharePointFileOperation extends ListItemsOperation implements RSBOperation {
  @Override
  public String info() {
    return super.info();
  }

  @Override
  protected String getInfo() {
    return "";
  }
  
  @Override
  protected String getSchema() {
    return ",File_x0020_Size,File_x0020_Type,CheckoutUser,_CheckinComment";
  }

  @Override
  protected void setOutputField(RSBContext ctx, String field, String value) throws RSBException {
    // The base output is always set first, and the alias is added next to it rather than replacing
    // it.
    super.setOutputField(ctx, field, value);

    if (field.equals("FileLeafRef")) {
      ctx.setOutput("filename", stripLookupPrefix(value));
    } else if (field.equals("File_x0020_Size")) {
      ctx.setOutput("filesize", stripLookupPrefix(value));
    } else if (field.equals("File_x0020_Type")) {
      // File type is the only alias copied without stripLookupPrefix.
      ctx.setOutput("filetype", value);
    } else if (field.equals("_CheckinComment")) {
      ctx.setOutput("checkincomment", stripLookupPrefix(value));
    } else if (field.equals("CheckoutUser")) {
      ctx.setOutput("checkedoutto", stripLookupPrefix(value));
    }
  }
  
  @Override
  public void exec(RSBContext ctx) throws RSBException {
    RSBItem itmInput = ctx.getInputItem();
    String subfolder = SharePointConnectorUtils.getInputOrDefault("subfolder", ctx, "*");
    itmInput.setAttr("subfolder", subfolder);
    super.exec(ctx);
  }
}
