/*
 * Creates a SharePoint list from the operation inputs. Each indexed ColumnName input adds one
 * column, and the matching DisplayName, DefaultValue, ColumnType, MaxLength, PrimaryKey, ReadOnly
 * and Required inputs are applied to it. The class is also the connection's event sink. Of its
 * callbacks only writeBytes does work: it streams attachment bytes to the context and keeps the
 * first failure. exec resets that failure and the context on each call, rethrows any failure once
 * createTable returns, and otherwise pushes one item with Result=Success.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class CreateTableOperation implements OperationHandler, RSBOperation {

	/**
	 * Stored by exec so that writeBytes, called back during createTable, can reach the current
	 * context.
	 */
	private RSBContext context;

	/**
	 * First Throwable caught in writeBytes, which cannot let it propagate. exec rethrows it after
	 * createTable.
	 */
	private Throwable attachmentError;

	@Override
	public String info() {
		return null;
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		this.context = context;
		this.attachmentError = null;

		SharePointConnectionV4 connection = new SharePointConnectionV4(this);
		SharePointConnectorUtils.configureConnection(context, connection);
		String listName = context.getInput("list");
		int columnCount = context.getInputCount("ColumnName");
		for (int i = 0; i < columnCount; i++) {
			String columnName = context.getInput("ColumnName", i);
			connection.addColumn();
			// addColumn appends, so the new column is the last one and its index is the count
			// minus one.
			int columnIndex = connection.getColumnCount() - 1;
			connection.setColumnName(columnIndex, columnName);
			// An empty or missing DisplayName falls back to the column name.
			String displayName = (!StringUtils.isNullOrEmpty(context.getInput("DisplayName", i)) ? context.getInput("DisplayName", i) : columnName);
			connection.setColumnDisplayName(columnIndex, displayName);
			// Each optional attribute is set only when its input is non-empty, so absent inputs
			// leave the connection's own setting in place.
			if (!StringUtils.isNullOrEmpty(context.getInput("DefaultValue",i))) {
				connection.setColumnDefaultValue(columnIndex, context.getInput("DefaultValue", i));
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("ColumnType",i))) {
				connection.setColumnType(columnIndex, SharePointConnectorUtils.toFieldType(context.getInput("ColumnType", i)));
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("MaxLength",i))) {
				// 2000 is the fallback handed to toInt for this MaxLength text.
				connection.setColumnMaxLength(columnIndex, StringUtils.toInt(context.getInput("MaxLength", i), 2000));
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("PrimaryKey",i))) {
				connection.setColumnPrimaryKey(columnIndex, StringUtils.toBoolean(context.getInput("PrimaryKey", i), false));
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("ReadOnly",i))) {
				connection.setColumnReadOnly(columnIndex, StringUtils.toBoolean(context.getInput("ReadOnly", i), false));
			}
			if (!StringUtils.isNullOrEmpty(context.getInput("Required",i))) {
				connection.setColumnRequired(columnIndex, StringUtils.toBoolean(context.getInput("Required", i), false));
			}
			// Flags are set to 0 for every column, whatever the other inputs say.
			connection.setColumnFlags(columnIndex, 0);
		}
		try {
			connection.createTable(listName);
		} catch (TableException ex) {
			// TableException is translated through the shared mapper rather than thrown raw.
			SharePointConnectorUtils.throwMappedException(context, ex);
		}
		// An RSBException from the attachment writer is rethrown as is; any other Throwable is
		// wrapped in a RuntimeException.
		if (attachmentError instanceof RSBException) {
			throw (RSBException) attachmentError;
		}
		if (attachmentError != null) {
			throw new RuntimeException(attachmentError);
		}
		context.setOutput("Result", "Success");
		context.pushItem();
	}

	/**
	 * This callback and the other no-op writers ignore their events; only writeBytes feeds the
	 * operation.
	 */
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
		try {
			// flags[0] is passed to the writer and replaced by its result, so progress carries
			// across calls.
			flags[0] = AttachmentWriter.write(context, data, flags[0]);
		} catch (Throwable ex) {
			// Only the first error is kept, and later failures in the same exec are dropped.
			if (attachmentError == null) {
				attachmentError = ex;
			}
		}
	}

	@Override
	public void writeLine(String line) {
	}

	@Override
	public void writePair(String key, String value) {
	}

	@Override
	public void writeQuad(String key, String subKey, String value, String extra) {
	}
}
