/*
 * Writes JSON step by step through a state machine, and reads JSON by feeding characters to a
 * JsonEventParser whose events go to an optional listener. Writer calls such as startObject or
 * writeName all go through writeItem. writeItem checks each move against the state in a
 * JsonStateStack, adds commas and pretty-print indentation, and sends the text to a caller stream,
 * a file or the in-memory outputBuffer. Output opens on the first item and closes once the
 * top-level value is complete. Reading goes through processInput, and most getters and config
 * properties pass straight to the parser.
 */
package NorriTix;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class DocumentWriter extends BaseComponent implements ValueListener {
	private JsonEventParser parser;
	private String recordStartDelimiter = "";
	private StringBuilder outputBuffer = new StringBuilder();
	private String inputFile = "";
	private String outputFile = "";
	private boolean processed;
	/**
	 * These are set when the stream was opened here or the caller asked for its own stream to be
	 * closed; closing only happens when the flag is set.
	 */
	private boolean inputOpened = false;
	private boolean outputOpened = false;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private boolean closeInputAfterProcess = true;
	private boolean closeOutputAfterProcess = true;
	private boolean prettyPrint = false;
	private String xpath = "";
	private boolean validating = true;
	private boolean escape8Bit = true;
	private boolean escapeForwardSlashes = true;
	/**
	 * Holds the nesting, the writer state (0 new, 1 in object, 2 after a name, 3 in array, 4
	 * complete) and the per-container item counts that decide commas.
	 */
	private JsonStateStack stateStack = new JsonStateStack();
	private DocumentEventListener listener;

	public DocumentWriter(Object listenerObject, Object parent) {
		super(parent);
		// Any other object is ignored, and every event is then dropped.
		if (listenerObject instanceof DocumentEventListener) {
			listener = (DocumentEventListener)listenerObject;
		}
		parser = new JsonEventParser(this, this.owner);
		setEncoding("UTF-8");
		try {
			// Exceptions from this first reset are swallowed so they cannot abort construction.
			reset();
		} catch (ArchiveException ex) {
		}
	}

	public boolean isBuildDom() {
		return parser.isBuildDom();
	}

	public void setBuildDom(boolean b) {
		parser.setBuildDom(b);
	}

	public String getRecordStartDelimiter() {
		return recordStartDelimiter;
	}

	public void setRecordStartDelimiter(String s) {
		recordStartDelimiter = s;
	}

	public String getOutput() {
		return outputBuffer.toString();
	}

	/**
	 * Replaces the buffer; openOutput empties it again when the next document starts without a
	 * stream or file.
	 */
	public void setOutput(String s) {
		outputBuffer = new StringBuilder();
		outputBuffer.append(s);
	}

	public String getInputFile() {
		return inputFile;
	}

	public void setInputFile(String s) {
		inputFile = s;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String s) {
		outputFile = s;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean b) {
		processed = b;
	}

	public boolean isValidating() {
		return validating;
	}

	public void setValidating(boolean b) {
		validating = b;
	}

	public Vector getNameStack() {
		return parser.getNameStack();
	}

	public int getIndex() {
		return parser.getIndex();
	}

	public String getElementName() {
		return parser.getElementName();
	}

	public void setSchemaLocation(String schemaLocation) {
		// Only null or empty is accepted; any other value throws error 702.
		if (!StringUtils.isNullOrEmpty(schemaLocation)) {
			throw new ArchiveException(702, "Not yet implemented.");
		}
	}

	public DocumentNode getDocument() {
		return parser.document;
	}

	public int getRecordCount() {
		return parser.getRecordCount();
	}

	public String getXPath() {
		return xpath;
	}

	public void setXPath(String xpath) {
		this.xpath = xpath;
	}

	public String getRecordValue() {
		return parser.getRecordValue();
	}

	public String getRecordName() {
		return parser.getRecordName();
	}

	/**
	 * Stores the text in the same field as the record start delimiter; processInput parses it when
	 * no stream or input file is set.
	 */
	public void setInputData(String inputData) throws ArchiveException {
		recordStartDelimiter = inputData;
	}

	public String getBufferedString() {
		return parser.getBufferedString();
	}

	public String getErrorMessage() {
		return parser.getErrorMessage();
	}

	public void setSchemaFile(String schemaFile) {
		if (!StringUtils.isNullOrEmpty(schemaFile)) {
			throw new ArchiveException(702, "Not yet implemented.");
		}
	}

	public int getDepth() {
		return parser.getStringProcessingOptions();
	}

	public boolean isShowXText() {
		return parser.isShowXText();
	}

	public void setStringOptions(int options) {
		parser.setStringProcessingOptions(options);
	}

	public void setIgnoreExtra(boolean ignore) {
		parser.setShowXText(ignore);
	}

	/**
	 * Clears paths, buffers, flags and parser and writer state, but leaves the streams,
	 * prettyPrint, escaping and close-after-process options as they were.
	 */
	public void reset() throws ArchiveException {
		xpath = "";
		recordStartDelimiter = "";
		outputBuffer = new StringBuilder();
		inputFile = "";
		outputFile = "";
		processed = false;
		validating = true;
		inputOpened = false;
		outputOpened = false;
		parser.reset();
		stateStack.clear();
	}

	public void processInput() throws ArchiveException {
		// A non-zero InputFormat cannot be combined with BuildDom; this is checked before any
		// input is touched.
		if (parser.getInputFormat() != 0) {
			if (isBuildDom()) {
				throw new ArchiveException(202, 
					"When InputFormat is not SINGLE(0), BuildDOM should be set to false.");
			}
		}
		if (this.inputStream != null || lengthOf(inputFile) > 0) {
			BufferedReader reader = null;
			try {
				parser.reset();
				// An input file name takes priority over a caller stream, and a stream opened from
				// the file is closed in the finally block.
				if (lengthOf(inputFile) > 0) {
					this.inputStream = new FileInputStream(inputFile);
					inputOpened = true;
				} else {
					// For a caller stream, closing follows the CloseInputStreamAfterProcess
					// setting.
					inputOpened = closeInputAfterProcess;
				}
				reader = new BufferedReader(new java.io.InputStreamReader(this.inputStream, encoding));
				char[] buffer = new char[131072];
				int len = 0;
				// Reads chunks of 131072 chars until read returns 0 or -1.
				while ((len = reader.read(buffer, 0, buffer.length)) > 0) {
					// A U+FEFF at the start of any chunk is dropped, which removes a byte-order
					// mark at the start of the input.
					if (buffer[0] == '\ufeff') {
						//this is a BOM character
						parser.parseChars(buffer, 1, len - 1);
					} else {
						parser.parseChars(buffer, 0, len);
					}
				}
			} catch (IOException ex) {
				throw new ArchiveException(305, 
					"Can't read file \"" + inputFile + "\": " + ArchiveException.describe(ex));
			} finally {
				// The field is cleared after closing, so a later processInput needs a new stream
				// or file.
				if (inputOpened && this.inputStream != null) {
					try {
						this.inputStream.close();
					} catch (IOException ex2) {
					}
					this.inputStream = null;
				}			
			}
		} else {
			parser.parse(recordStartDelimiter);
		}	
		// A non-empty xpath must exist after parsing; otherwise the parser's error message is
		// thrown with code 0.
		if (xpath.length() > 0 && parser.hasElement(xpath)) {
			parser.setXPath(xpath);
		} else if (xpath.length() > 0) {
			throw new ArchiveException(0, parser.getErrorMessage());
		}
	}

	public void flush() throws ArchiveException {
		parser.flush();
		// The parser is flushed first; after that the writer may only be flushed before its first
		// item or after the document is complete.
		if (!stateStack.isInitial() && stateStack.getState() != 4) {
			throw new ArchiveException(10232, 
				"Invalid Action: Flush operation is not permitted in the current state.");
		}
		if (outputStream != null) {
			try {
				outputStream.flush();
			} catch (IOException ex) {
				throw new ArchiveException(304, ArchiveException.describe(ex));
			}
		}
	}

	public void appendChars(char[] buffer, int start, int length) {
		parser.parseChars(buffer, start, length);
	}

	/**
	 * Serializes the parser's current content in one pass, pretty or compact, and opens and closes
	 * the output around it; the writer state machine is not used.
	 */
	public void writeDocument() throws ArchiveException {
		openOutput();
		write(prettyPrint ? parser.toPrettyString() : parser.toCompactString());
		closeOutput();
	}

	public void startObject() throws ArchiveException {
		writeItem("{", 0);
	}

	public void endObject() throws ArchiveException {
		writeItem("}", 1);
	}

	public void startArray() throws ArchiveException {
		writeItem("[", 2);
	}

	public void endArray() throws ArchiveException {
		writeItem("]", 3);
	}

	public void writeName(String name) throws ArchiveException {
		writeItem(name, 4);
	}

	/**
	 * Maps the caller data type to a writeItem action: 2 string, 3 number, 4 bool, 5 null. Types
	 * 0, 1, 6 and any unknown type become 9, which is written as given, without quotes or
	 * escaping.
	 */
	public void writeToken(String token, int dataType) throws ArchiveException {
		int type = 9;
		switch (dataType) {
			case 0 :
				type = 9;
				break;
			case 1 :
				type = 9;
				break;
			case 2 :
				type = 5;
				break;
			case 3 :
				type = 6;
				break;
			case 4 :
				type = 7;
				// Turns " TRUE " into "true" so the bool check in writeItem accepts it.
				token = token.toLowerCase().trim();
				break;
			case 5 :
				type = 8;
				break;
			case 6 :
				type = 9;
				break;
		}
		writeItem(token, type);
	}

	public void writeNamedValue(String name, String value, int dataType) throws ArchiveException {
		writeName(name);
		writeToken(value, dataType);
	}

	/**
	 * dataType 6 maps to action 9, so the text is written unquoted.
	 */
	public void writeString(String data) throws ArchiveException {
		writeToken(data, 6);
	}

	public void closeDocument() throws ArchiveException {
		parser.endDocument();
	}

	public void setRootName(String name) {
		parser.setRootName(name);
	}

	public void addValue(String value, int type) {
		parser.addValue(value, type);
	}

	public void addNumeric(String value, int min, int max) {
		parser.addNumeric(value, min, max);
	}

	public void addElement(String name, String value, int min, int max) {
		parser.addElement(name, value, min, max);
	}

	public void writeRaw(String data) throws ArchiveException {
		throw new ArchiveException(702, "Not yet implemented.");
	}

	public void setInputStream(InputStream stream) {
		this.inputStream = stream;
	}

	public void setOutputStream(OutputStream stream) {
		this.outputStream = stream;
	}

	public boolean hasElement(String name) {
		return parser.hasElement(name);
	}

	public boolean hasAttribute(String name) {
		return parser.hasAttribute(name);
	}

	public int getIntValue(int index) {
		return parser.getValues().getInt(index);
	}

	public String getStringValue(int index) {
		return parser.getValues().getString(index);
	}

	public int getCount() {
		return parser.getValues().getCount();
	}

	@Override
	protected String config(ConfigProperty p) throws ArchiveException {
		if (p.nameIs("CacheContent")) {
			if (p.isQuery()) {
				return (parser.isCacheContent() + "");
			} else {
				parser.setCacheContent(p.getBoolean());
			}
		} else if (p.nameIs("ReturnRawString")) {
			if (p.isQuery()) {
				return (!parser.isUnescapeStrings() + "");
			} else {
				parser.setUnescapeStrings(!p.getBoolean());
			}
		} else if (p.nameIs("IgnoreExtraChars")) {
			if (p.isQuery()) {
				return (parser.isIgnoreExtraChars() + "");
			} else {
				parser.setIgnoreExtraChars(p.getBoolean());
			}
		} else if (p.nameIs("FireEventsOnBrackets")) {
			if (p.isQuery()) {
				return (parser.isFireEventsOnBrackets() + "");
			} else {
				parser.setFireEventsOnBrackets(p.getBoolean());
			}
		} else if (p.nameIs("XPathZeroBased")) {
			if (p.isQuery()) {
				return (parser.isXPathZeroBased() + "");
			} else {
				parser.setXPathZeroBased(p.getBoolean());
			}
		} else if (p.nameIs("TrackNameStackIndexes")) {
			if (p.isQuery()) {
				return (parser.isTrackNameStackIndexes() + "");
			} else {
				parser.setTrackNameStackIndexes(p.getBoolean());
			}
		} else if (p.nameIs("FireEndElementBeforeStackUpdate")) {
			if (p.isQuery()) {
				return (parser.isFireEndElementBeforeStackUpdate() + "");
			} else {
				parser.setFireEndElementBeforeStackUpdate(p.getBoolean());
			}
		} else if (p.nameIs("StringProcessingOptions")) {
			if (p.isQuery()) {
				// StringProcessingOptions is read back through getDepth.
				return (getDepth() + "");
			} else {
				this.setStringOptions(p.getInt());
			}
		} else if (p.nameIs("XpathNotation")) {
			if (p.isQuery()) {
				return (parser.getXPathNotation() + "");
			} else {
				parser.setXPathNotation(p.getInt()); 
			}
		} else if (p.nameIs("CloseInputStreamAfterProcess")) {
			if (p.isQuery()) {
				return (closeInputAfterProcess + "");
			} else {
				closeInputAfterProcess = p.getBoolean();
			}
		} else if (p.nameIs("CloseOutputStreamAfterProcess")) {
			if (p.isQuery()) {
				return (closeOutputAfterProcess + "");
			} else {
				closeOutputAfterProcess = p.getBoolean();
			}
		} else if (p.nameIs("Escape8BitASCII")) {
			if (p.isQuery()) {
				return (escape8Bit + "");
			} else {
				escape8Bit = p.getBoolean();
			}
		} else if (p.nameIs("ShowXTextForComplexElement")) {
			if (p.isQuery()) {
				return (parser.isShowXText() + "");
			} else {
				parser.setShowXText(p.getBoolean());
			}
		} else if (p.nameIs("RecordStartDelimiter")) {
			if (p.isQuery()) {
				return parser.getRecordStartDelimiter();
			} else {
				parser.setRecordStartDelimiter(p.getValue());
			}
		} else if (p.nameIs("RecordEndDelimiter")) {
			if (p.isQuery()) {
				return parser.getRecordEndDelimiter();
			} else {
				parser.setRecordEndDelimiter(p.getValue());
			}
		} else if (p.nameIs("InputFormat")) {
			if (p.isQuery()) {
				return (parser.getInputFormat() + "");
			} else {
				parser.setInputFormat(p.getInt());
			}
		} else if (p.nameIs("PrettyPrint")) {
			if (p.isQuery()) {
				return (prettyPrint + "");
			} else {
				prettyPrint = p.getBoolean();
			}
		} else if (p.nameIs("EscapeForwardSlashes")) {
			if (p.isQuery()) {
				return (escapeForwardSlashes + "");
			} else {
				escapeForwardSlashes = p.getBoolean();
			}
		} else if (p.nameIs("ElementXPath") && p.isQuery()) {
			return parser.getElementXPath();
		} else if (p.nameIs("FireEventsForXML")) {
			if (p.isQuery()) {
				return (parser.isFireEventsForXml() + "");
			} else {
				// Setting FireEventsForXML also sets FireEventsOnBrackets, but a query reports
				// only the XML flag.
				parser.setFireEventsOnBrackets(p.getBoolean());
				parser.setFireEventsForXml(p.getBoolean());
			}
		} else {
			return super.config(p);
		}
		return "";
	}

	@Override
	public void setDisposed(boolean b) {
		// The parser is released before the base class marks the component disposed.
		if (parser != null) {
			parser.release();
		}
		super.setDisposed(b);
	}

	/**
	 * Parser callbacks go unchanged to the listener and are dropped when there is none.
	 */
	@Override
	public void onField(int rowIdx, String data) {
		if (listener != null) {
			listener.onField(rowIdx, data);
		}
	}

	@Override
	public void onName(String name) {
		if (listener != null) {
			listener.onName(name);
		}
	}

	@Override
	public void onValue(String value) {
		if (listener != null) {
			listener.onValue(value);
		}
	}

	@Override
	public void onComment(String comment) {
		if (listener != null) {
			listener.onComment(comment);
		}
	}

	@Override
	public void onError(String message) {
		if (listener != null) {
			listener.onError(message);
		}
	}

	public void fireEvent(String value) {
		if (listener != null) {
			listener.onOutput(value);
		}
	}
	
	@Override
	public void onStart()
	{
		if (listener != null) {
			listener.onStart();
		}
	}
	
	@Override
	public void onEnd()
	{
		if (listener != null) {
			listener.onEnd();
		}
	}

	/**
	 * Actions are 0 "{", 1 "}", 2 "[", 3 "]", 4 name, and 5 to 9 for values (string, number, bool,
	 * null, raw). Trace for {"a":1,"b":2}: startObject in state 0 opens the output and enters
	 * state 1. writeName("a") at count 0 writes "a": and moves to state 2. The number 1 returns to
	 * state 1 and raises the count to 1, so writeName("b") gets a leading comma. endObject pops,
	 * no container is left, the state becomes 4 and the output is closed.
	 */
	private void writeItem(String s, int action) {
		boolean writeValue = (action >= 5 && action <= 9);
		int currentState = stateStack.getState();
		// Validation runs before anything is written, so a rejected action leaves both output and
		// state unchanged.
		checkState(currentState, action);
		// The first item of a document opens the output target.
		if (currentState == 0) {
			openOutput();
		}
		// In an object, a name needs a comma after an earlier completed pair; in an array, a value
		// or a nested opener needs one after an earlier element. Counts rise only for values and
		// openers, never for names.
		boolean needsComma = (currentState == 1 && action == 4 && stateStack.getItemCount() > 0)
			|| (currentState == 3 && (writeValue || action == 0 || action == 2)
			&& stateStack.getItemCount() > 0);
		if (needsComma) {
			write(",");
		}
		switch (action) {
			case 0 :
				// The enclosing container counts the nested one as an item before the new level is
				// pushed.
				if (stateStack.hasOpenContainer()) {
					stateStack.incrementItemCount();
				}
				stateStack.push(0);
				stateStack.setState(1);
				break;
			case 1 :
				stateStack.pop();
				break;
			case 2 :
				if (stateStack.hasOpenContainer()) {
					stateStack.incrementItemCount();
				}
				stateStack.push(1);
				break;
			case 3 :
				stateStack.pop();
				break;
			case 4 :
				s = "\"" + JsonEventParser.escape(s, escape8Bit, escapeForwardSlashes) + "\":";
				break;
			case 5 :
				s = "\"" + JsonEventParser.escape(s, escape8Bit, escapeForwardSlashes) + "\"";
				break;
			case 6 :
				s = JsonEventParser.formatNumber(s);
				break;
			case 7 :
				if (!s.equals("true") && !s.equals("false")) {
					throw new ArchiveException(10232, 
						"Bool values must be either 'true' or 'false'.");
				}
				break;
			case 8 :	
				s = "null";
				break;
		}
		// After a name, only a space separates the name from its value. Every other item starts a
		// new CRLF line (except the first item of the document) and is indented two spaces per
		// level.
		if (prettyPrint) {
			if (currentState != 2) {
				String tabs = "";
				int lengthAdded = stateStack.getDepth();
				// Openers have already been pushed, so one level is taken off to indent them like
				// their parent's items; closers have already been popped, so they line up with
				// their opener.
				int lengthOffset = (action == 0 || action == 2) ? 1 : 0;
				for (int i = 0; i < lengthAdded - lengthOffset; i++) {
					tabs += "  ";
				}
				s = tabs + s;
			} else {
				s = " " + s;
			}
			if (currentState != 0 && currentState != 2) {
				s = "\r\n" + s;
			}
		}
		write(s);
		// A finished value or closed container ends the document when no container is open; after
		// a name-value pair it returns the object to state 1.
		if (writeValue || action == 1 || action == 3) {
			if (!stateStack.hasOpenContainer()) {
				stateStack.setState(4);
			} else if (stateStack.getState() == 2) {
				stateStack.setState(1);
			}
		}
		// A name leaves the writer in state 2, so the next call must supply its value.
		if (action == 4) {
			stateStack.setState(2);
		}
		if (stateStack.hasOpenContainer() && writeValue) {
			stateStack.incrementItemCount();
		}
		// Reaching state 4 flushes the output and closes it where it is owned.
		if (stateStack.getState() == 4) {
			closeOutput();
		}
	}

	/**
	 * Rejects actions not allowed in the current state, always with error 10232; state 4 rejects
	 * everything.
	 */
	private void checkState(int currentState, int action) {
		switch (currentState) {
			case 0 : /* new document */
				if (action == 1 || action == 3 || action == 4) {
					throw new ArchiveException(10232, 
						"Invalid Action: EndObject, EndArray and Property operations are not permitted in the current state.");
				}
				break;
			case 1 : /* inside an object */
				if (action != 4 && action != 1) {
					throw new ArchiveException(10232, 
						"Invalid Action: Only properties may be written in the current state.");
				}
				break;
			case 2 : /* after a property name */
				if (action == 1 || action == 3 || action == 4) {
					throw new ArchiveException(10232, 
						"Invalid Action: EndObject, EndArray and Property operations are not allowed in the current state.");
				}
				break;
			case 3 : /* inside an array */
				if (action == 1 || action == 4) {
					throw new ArchiveException(10232, 
						"Invalid Action: EndObject and Property operations are not allowed in the current state.");
				}
				break;
			case 4 : /* document complete */
				throw new ArchiveException(10232, 
					"Invalid Action: Data cannot be written in the current state.");
		}
	}

	/**
	 * An output file takes priority and is closed by closeOutput; a caller stream is closed only
	 * if CloseOutputStreamAfterProcess is set. With neither, the buffer is emptied so getOutput
	 * returns only the new document.
	 */
	private void openOutput() {
		if (this.outputStream != null || lengthOf(outputFile) > 0) {
			try {
				if (lengthOf(outputFile) > 0) {
					this.outputStream = new FileOutputStream(outputFile);
					outputOpened = true;
				} else {
					outputOpened = closeOutputAfterProcess;
				}
			} catch (IOException ex) {
				throw new ArchiveException(305, 
					"Cannot write file \"" + outputFile + "\": " + ArchiveException.describe(ex));
			}
		} else {
			outputBuffer.setLength(0);
		}
	}

	/**
	 * Each fragment goes first to the listener's onOutput, then either to the stream, encoded with
	 * the component encoding, or to the buffer.
	 */
	private void write(String s) {
		fireEvent(s);
		if (this.outputStream != null) {
			try {
				outputStream.write(ByteUtils.getBytes(s, encoding));
			} catch (IOException ex) {
				throw new ArchiveException(305, 
					"Cannot write file \"" + outputFile + "\": " + ArchiveException.describe(ex));
			}
		} else {
			outputBuffer.append(s);
		}
	}

	/**
	 * Any stream is flushed, but it is closed only when openOutput marked it owned; the reference
	 * is dropped after closing.
	 */
	private void closeOutput() {
		if (this.outputStream != null) {
			try {
				outputStream.flush();
			} catch (IOException ex) {
			}
		}
		if (outputOpened && this.outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ex) {
			}
			outputStream = null;
		}
	}
}
