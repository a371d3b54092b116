package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Deletes the list named by the "list" input (the Lists web service's DeleteList); ListCreator
 * calls it to take back a list whose columns it could not create.
 */
public class DeleteListOperation implements OperationHandler, RSBOperation {

	@Override
	public String info() {
		return null;
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		SharePointConnectionV4 connection = new SharePointConnectionV4(this);
		SharePointConnectorUtils.configureConnection(context, connection);
		SharePointConnectorUtils.requireInput("list", context);
		try {
			connection.deleteList(context.getInput("list"));
			SharePointConnectorUtils.logConnection(context, connection);
		} catch (TableException ex) {
			SharePointConnectorUtils.logConnectionError(context, connection, ex);
			SharePointConnectorUtils.throwMappedException(context, ex);
		}
		context.setOutput("Result", "Success");
		context.pushItem();
	}

	@Override
	public void writeFlagged(String name, String type, String value, boolean flag, String detail) {
	}

	@Override
	public void writeText(String name, String type, String value, String text, String detail) {
	}

	@Override
	public void writeNumbered(String name, String type, String value, String text, int number) {
	}

	@Override
	public void writeCode(int code, String message) {
	}

	@Override
	public void writeDetailed(String name, int start, int end, String type, String value, String text, String source, int count, String detail) {
	}

	@Override
	public void writeBytes(byte[] data, String name, String type, String value, boolean[] flags) {
	}

	@Override
	public void writeLine(String line) {
	}

	@Override
	public void writePair(String name, String value) {
	}

	@Override
	public void writeQuad(String name, String type, String value, String detail) {
	}
}
