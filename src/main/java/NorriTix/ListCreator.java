/*
 * Creates a SharePoint list from the inputs list, template and description. It then sets each
 * optional list property that was supplied, and can add columns through CreateTableOperation. If
 * anything fails after the list exists, it calls DeleteListOperation before logging and mapping
 * the error. The class is also the OperationHandler given to the connection: every write callback
 * does nothing except writeBytes, which passes attachment bytes to AttachmentWriter using the
 * stored context.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;
import rssbus.RSBUtils;

public class ListCreator implements OperationHandler, RSBOperation {
	private RSBContext context;
	private RSBItem output;
	
	@Override
	public void exec(RSBContext context) throws RSBException {
		// Stored in a field because writeBytes and the columns lookup read it later.
		this.context = context;
		output = context.createItem();
		// output starts from the input attributes and is later the argument to both the
		// create-table and the delete-list calls.
		StringUtils.copyAttributes(context.getInputItem(), output, false);
		boolean listCreated = false;
		SharePointConnectionV4 sharePointConnection = new SharePointConnectionV4(this);
		SharePointConnectorUtils.configureConnection(context, sharePointConnection);
		// When the platform HTTP client is available, it is initialised and the connection is
		// switched to it before any request.
		if (StringUtils.isPlatformHttpAvailable()) {
			StringUtils.initHttpClient(context, (String[]) null);
			sharePointConnection.config("UsePlatformHTTPClient=true");
		}
		// All three inputs are checked before any request is made.
		SharePointConnectorUtils.requireInput("list", context);
		SharePointConnectorUtils.requireInput("template", context);
		SharePointConnectorUtils.requireInput("description", context);
		String list = context.getInput("list");
		try {
			// The template name, defaulting to "GenericList", is mapped to an id string and then
			// converted to an int for addList.
			String templateId = SharePointConnectorUtils.getListTemplateId(SharePointConnectorUtils.getInputOrDefault("template", context, "GenericList"));
			sharePointConnection.addList(list, context.getInput("description"), (int) RSBUtils.getAsLong(templateId));
			// Set only after addList returns, so the catch block deletes a list only when one was
			// really created.
			listCreated = true;
			SharePointConnectorUtils.logConnection(context, sharePointConnection);
			// Each optional property is sent as its own request, and only when its input is
			// non-empty. Each request is logged straight after it runs, and the properties are
			// applied in the order written here.
			if (!StringUtils.isNullOrEmpty(context.getInput("allowmultiresponses"))) { 
				sharePointConnection.setListProperty(list, "AllowMultiResponses", context.getInput("allowmultiresponses"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("direction"))) { 
				sharePointConnection.setListProperty(list, "Direction", context.getInput("direction"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("enableassignedtoemail"))) { 
				sharePointConnection.setListProperty(list, "EnableAssignedToEmail", context.getInput("enableassignedtoemail"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("enableattachments"))) { 
				sharePointConnection.setListProperty(list, "EnableAttachments", context.getInput("enableattachments"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("enablemoderation"))) { 
				sharePointConnection.setListProperty(list, "EnableModeration", context.getInput("enablemoderation"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("enableversioning"))) { 
				sharePointConnection.setListProperty(list, "EnableVersioning", context.getInput("enableversioning"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("hidden"))) { 
				sharePointConnection.setListProperty(list, "Hidden", context.getInput("hidden"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("multipledatalist"))) { 
				sharePointConnection.setListProperty(list, "MultipleDataList", context.getInput("multipledatalist"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("ordered"))) { 
				sharePointConnection.setListProperty(list, "Ordered", context.getInput("ordered"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("showuser"))) { 
				sharePointConnection.setListProperty(list, "ShowUser", context.getInput("showuser"));
				SharePointConnectorUtils.logConnection(context, sharePointConnection);
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("columns"))) { 
				// The columns input is resolved to items through the connection's table store.
				RSBItem[] columns = RowSourceResolver.loadItems(((ConnectionProperties) this.context.getObject("connection")).getTableStore(), context.getInput("columns"), "", "", true, true);
				for(int i = 0; i<columns.length; i++) {
					// Each column's attributes are written as indexed values at position i, and a
					// missing attribute becomes "".
					output.setAttr("ColumnName", StringUtils.defaultIfEmpty(columns[i].getAttr("ColumnName"),""), i);
					output.setAttr("DisplayName", StringUtils.defaultIfEmpty(columns[i].getAttr("DisplayName"),""), i);
					output.setAttr("DefaultValue", StringUtils.defaultIfEmpty(columns[i].getAttr("DefaultValue"),""), i);
					output.setAttr("ColumnType", StringUtils.defaultIfEmpty(columns[i].getAttr("ColumnType"),""), i);
					// MaxLength is filled from the column's ColumnSize attribute.
					output.setAttr("MaxLength", StringUtils.defaultIfEmpty(columns[i].getAttr("ColumnSize"),""), i);
					output.setAttr("PrimaryKey", StringUtils.defaultIfEmpty(columns[i].getAttr("PrimaryKey"),""), i);
					output.setAttr("ReadOnly", StringUtils.defaultIfEmpty(columns[i].getAttr("ReadOnly"),""), i);
					output.setAttr("Required", StringUtils.defaultIfEmpty(columns[i].getAttr("Required"),""), i);
				}
				((SessionContextWrapper)context).call( new CreateTableOperation(), output);
			}
		} catch (Exception ex) {
			// The rollback receives output, which still carries the copied input attributes.
			if(listCreated) {
				// roll back the list that was already created
				((SessionContextWrapper)context).call(new DeleteListOperation(), output);
			}
			SharePointConnectorUtils.logConnectionError(context, sharePointConnection, ex);
			SharePointConnectorUtils.throwMappedException(context, ex);
		}
		// Reached when the try block completes, after which the result flag and a success message
		// are emitted.
		context.setOutput("result", "true");
		context.pushItem("Successfully created list " + context.getInput("list"), null);
	}

	@Override
	public String info() {
		// No descriptive text is provided.
		return "";
	}

	/**
	 * This callback and the other empty write callbacks ignore what the connection reports.
	 */
	@Override
	public void writeFlagged(String name, String type, String value, boolean flag,
			String detail) {
	}

	@Override
	public void writeText(String name, String type, String value, String text,
			String detail) {
	}

	@Override
	public void writeNumbered(String name, String type, String value, String text,
			int number) {
	}

	@Override
	public void writeCode(int code, String message) {
	}

	@Override
	public void writeDetailed(String name, int start, int end, String type,
			String value, String text, String source, int count, String detail) {
	}

	@Override
	public void writePair(String name, String value) {
	}

	@Override
	public void writeQuad(String name, String type, String value,
			String detail) {
	}

	@Override
	public void writeBytes(byte[] bytes, String name, String type,
			String value, boolean[] flags) {
		try {
			// flags is a one-element in/out flag. The value returned by write is stored back so
			// the next call sees it.
			flags[0] = AttachmentWriter.write(context, bytes, flags[0]);
		} catch (Throwable ex) {
			// Any failure, checked ones included, is rethrown unchecked because this method
			// declares no exceptions.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void writeLine(String line) {
	}
}
