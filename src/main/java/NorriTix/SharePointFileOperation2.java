/*
 * Lists SharePoint files by reusing ListItemsOperation. exec defaults the subfolder input to *
 * before delegating, getSchema adds four file columns, and setOutputField maps those columns and
 * EncodedAbsUrl to lowercase output names after the base mapping.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class SharePointFileOperation2 extends ListItemsOperation implements
		RSBOperation {

	public SharePointFileOperation2() {

	}

	@Override
	public String info() {
		return super.info();
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		// Writes the value back onto the input item, so the base exec sees * when no subfolder was
		// given.
		context.getInputItem().setAttr("subfolder", SharePointConnectorUtils.getInputOrDefault("subfolder", context, "*"));
	    
		super.exec(context);
	}
	
	@Override
	protected String getInfo() {
		return "";
	}

	@Override
	protected String getSchema() {
		return "_SourceUrl,File_x0020_Size,File_x0020_Type,_CheckinComment";
	}

	@Override
	protected void setOutputField(RSBContext context, String columnName,
			String fieldValue) throws RSBException {
		// The base mapping runs first and the extra outputs are added alongside it; size and
		// check-in comment pass through stripLookupPrefix, while the other values are copied
		// unchanged.
		super.setOutputField(context, columnName, fieldValue);
		
		if (columnName.equals("EncodedAbsUrl"))
			context.setOutput("webimageurl", fieldValue);
		else if (columnName.equals("_SourceUrl"))
			context.setOutput("sourceurl", fieldValue);
		else if (columnName.equals("File_x0020_Size"))
			context.setOutput("filesize", stripLookupPrefix(fieldValue));
		else if (columnName.equals("File_x0020_Type"))
			context.setOutput("filetype", fieldValue);
		else if (columnName.equals("_CheckinComment"))
			context.setOutput("checkincomment", stripLookupPrefix(fieldValue));
	}
}
