/*
 * Loads content from a uri or from literal text and feeds it to an optional ResultFormatter. For a
 * uri, load resolves the storage type and builds a connection item from the inputs and settings.
 * It then wires in an ErrorChecker or a CharCountingWriter, opens the transport and releases it
 * afterwards. Text input goes through writeText and finish instead. Failures stored in error are
 * thrown by load later, and close marks the loader closed so that a load failing afterwards drops
 * its exception.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class UriLoader implements FileUriOperation {

	public static final String JSON_NAMESPACE = "<ns name=http://www.rssbus.com/ns?JsonOps/v2/>";

	protected Transport transfer = null;
	HttpCall httpHandler;
	protected ResultFormatter listener;

	/**
	 * Failure captured by writeText or finish instead of thrown; load rethrows it, and while it is
	 * set checkError skips the result checker.
	 */
	protected RSBException error = null;
	/**
	 * Set once by close; it makes close idempotent and tells load to drop an exception raised
	 * after the close.
	 */
	private boolean closed = false;
	private ErrorChecker resultChecker;

	protected void load(RSBContext context) throws RSBException {
		ConnectionProperties settings = (ConnectionProperties) context.getObject("connection");
		String pathRoot = context.getInput("filelocation");
		String uriStr = context.getInput("uri");
		String sendText = context.getInput("text");
		boolean ignoreCT = StringUtils.toBoolean(context.getInput("ignorecontenttype"), false);
		boolean parseData = StringUtils.toBoolean(context.getInput("parsedata"), true);

		// At least one source is required; when both are given the uri is used and the text is
		// ignored.
		if (StringUtils.isNullOrEmpty(uriStr) && StringUtils.isNullOrEmpty(sendText)) {
			throw new ConnectorException("The uri or text attribute must be specified.");
		}

		if (!StringUtils.isNullOrEmpty(uriStr)) {
			// This local flag shadows the error field and records whether the try threw, so the
			// finally throws the stored this.error only when nothing else is propagating.
			boolean error = false;
			try {
				// Find what type of protocol it is
				ProviderType pt = ConnectionStrings.detectStorageType(uriStr, settings);
				if (pt == ProviderType.UNKNOWN) {
					throw new ConnectorException("Could not resolve URI " + uriStr + ", check that a file exists there");
				} else if (pt == ProviderType.LOCAL_FILE) {
					// Transform the URI into a normal path for local files
					uriStr = StringUtils.combinePath(pathRoot, StringUtils.toLocalPath(uriStr));
				}

				RSBItem storeItem = context.createItem();
				// The connection item starts as a copy of the operation inputs plus the resolved
				// URI, and then receives the app attributes and connection settings from settings.
				StringUtils.copyAttributes(context.getInputItem(), storeItem, false);
				storeItem.setAttr("URI", uriStr);

				AppAttributeUtil.applyAttributes(storeItem, settings);
				UriHelper.applyConnectionSettings(context, storeItem, settings);

				ConnectionConfig config = new ConnectionConfig(context, storeItem);

				if (listener != null) {
					// Copies the resultcodexpath, resultsuccesscode and errormsgxpath values into
					// the attribute names the ErrorChecker is built from.
					storeItem.appendAttr("errorcodepath", storeItem.getAttr("resultcodexpath"));
					storeItem.appendAttr("successcodepath", storeItem.getAttr("resultsuccesscode"));
					storeItem.appendAttr("errormessagepath", storeItem.getAttr("errormsgxpath"));
					resultChecker = new ErrorChecker(storeItem);

					listener.setErrorChecker(resultChecker);
					config.setHandler(listener);
				} else if (!parseData) {
					config.setHandler(new CharCountingWriter(this));
				}

				ListingEntry pathInfo;
				if (pt == ProviderType.HTTP || pt == ProviderType.HTTPS) {
					// HTTP sources go through a stream handler that honours ignorecontenttype
					httpHandler = new HttpCall(config, listener);
					httpHandler.setIgnoreContentType(ignoreCT);
					transfer = StorageProviderFactory.getInstance().createWith(config, httpHandler);
				} else {
					transfer = StorageProviderFactory.getInstance().create(config);
				}

				pathInfo = new ListingEntry(config.getConnectionType(), config.getPath());
				transfer.open(pathInfo);

				// Surfaces any result-code failure the checker found while the content was read.
				checkError();
			} catch (Exception err) {
				error = true;
				if (closed) {
					// a stored error is still reported after a close
					error = false;
					// Returning from the catch still runs the finally, which releases the
					// transport and, since error was reset, throws a stored this.error if there is
					// one.
					return;
				}
				if (err instanceof RSBException) {
					throw (RSBException) err;
				} else {
					throw new ConnectorException(err);
				}
			} finally {
				// Release the transfer connection
				releaseTransfer();

				// A throw here replaces a normal return, so a failure stored by writeText or
				// finish during the transfer still reaches the caller.
				if (!error && this.error != null) {
					throw this.error;
				}
			}
		} else {
			// On the text path, failures are stored in error and surfaced once finish has run.
			writeText(sendText);
			finish();
			if (this.error != null) {
				throw this.error;
			}
		}

	}

	public void close() {
		if (closed) {
			return;
		}
		try {
			// Set before finish so that a load that is already failing sees closed and drops its
			// exception.
			closed = true;
			finish();

			if (transfer != null) {
				transfer.cancel();
			}

		} catch (Exception ignore) {
		}
	}

	@Override
	public void cancelOperation() {
		close();
	}

	/**
	 * Appends text to the listener, if there is one; an RSBException is stored in error, replacing
	 * any earlier one, rather than thrown.
	 */
	public void writeText(String newText) {
		try {
			if (listener != null) {
				listener.appendText(newText);
			}
		} catch (RSBException err) {
			error = err;
		}
	}

	/**
	 * Results are checked first, so a result-code failure is recorded instead of the listener
	 * being completed. Any exception is kept in error, with non-RSB ones wrapped in
	 * ConnectorException.
	 */
	public void finish() {
		try {
			checkError();
			if (listener != null) {
				listener.complete();
			}
		} catch (RSBException err) {
			error = err;
		} catch (Exception e) {
			error = new ConnectorException(e);
		}
	}

	private void checkError() throws RSBException {
		// The checker is consulted only when nothing is stored yet, and resultChecker exists only
		// after load set up a listener for a uri, so on the text path this does nothing.
		if (error == null && resultChecker != null) {
			RSBException err = resultChecker.buildException();
			if (err != null) {
				throw err;
			}
		}
	}

	private void releaseTransfer() {
		if (transfer != null) {
			// transfer is not cleared here, so a later close still calls cancel on the released
			// transport.
			transfer.release();
		}
	}

}
