/*
 * Wraps a ByteEngine behind getters and setters that rethrow its checked ArchiveException as
 * ConnectionException. It also forwards the engine's message and progress events to an optional
 * EngineListener. The constructor creates the engine with this wrapper as its event sink, then
 * sets every property to an empty or false value while the engine's initializing flag is raised.
 * The byte-array setters pass the engine a clone or a copied slice, so later changes to the
 * caller's array do not reach the engine.
 */
package NorriTix;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a byte engine and exposes its properties and operations.
 */
public class ByteEngineWrapper implements EngineEvents {
	
	/**
	 * Created in the constructor and used by every accessor without a check; only close tests it
	 * for null.
	 */
	private ByteEngine engine = null;
	/**
	 * May be null, in which case onMessage and onProgress drop the event. setListener can replace
	 * it at any time.
	 */
	private EngineListener listener = null;
	
	/**
	 * Constructor
	 */
	public ByteEngineWrapper() {
		this(null);
	}

	/**
	 * Constructor with listener specified.
	 */
	public ByteEngineWrapper(EngineListener listener) {
        this(listener, null);
	}

	/**
	 * Constructor with listener and owner specified.
	 */
	public ByteEngineWrapper(EngineListener listener, Object owner) {
		this.listener = listener;
		try {
			// The engine reports its events back to this wrapper. The owner argument falls back to
			// the wrapper itself when the caller passes null.
			this.engine = new ByteEngine(
					this, (owner == null) ? this : owner);
            // initializing is raised around the default assignments and cleared after the try
            // block, including when an ArchiveException was ignored.
            this.engine.initializing = true;
	        this.engine.setActive(false);
	        this.engine.setText("");
	        this.engine.setBytes(new byte[0]);
	        this.engine.setRawBytes(new byte[0]);
	        this.engine.setAltBytes(new byte[0]);
	        this.engine.setName("");
	        this.engine.setLabel("");
	        this.engine.setFlag(false);
	        this.engine.setEnabled(false);
		}
		catch(ArchiveException e) {
			// Ignore this
		}
        this.engine.initializing = false;
	}
	
	public void setListener(EngineListener listener) {
		this.listener = listener;
	}

	public String getText() {
		return this.engine.getText();
	}
	public void setText(String text) {
		try {
			this.engine.setText(text);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}	
	}
	
	public byte[] getBytes() {
		return this.engine.getBytes();
	}
	public void setBytes(byte[] value) {
		try {
			// Cloning gives the engine its own copy of the array; a null value is passed through
			// unchanged.
			this.engine.setBytes(
					(value == null) ? null 
				    : value.clone());
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	public void setBytesRange(byte[] value, int size, int offset) {
		try {
			// Hands the engine only the slice that ByteUtils.copyRange returns, not the whole
			// array.
			this.engine.setBytes(
					ByteUtils.copyRange(value, size, offset));
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	public void setEncodedText(String text) {
		try {
			// Encodes the text with the engine's current encoding, so changing the encoding before
			// this call changes the stored bytes.
			this.engine.setBytes(
					ByteUtils.toBytes(text, this.engine.getEncoding()));
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public byte[] getRawBytes() {
		return this.engine.getRawBytes();
	}
	public void setRawBytes(byte[] value) {
		try {
			this.engine.setRawBytes(
					(value == null) ? null 
						    : value.clone());
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	public void setRawBytesRange(byte[] value, int size, int offset) {
		try {
			this.engine.setRawBytes(
					ByteUtils.copyRange(value, size, offset));
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	public void setRawText(String text) {
		try {
			this.engine.setRawBytes(
					ByteUtils.toBytes(text, this.engine.getEncoding()));
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public byte[] getAltBytes() {
		return this.engine.getAltBytes();
	}
	public void setAltBytes(byte[] value) {
		try {
			this.engine.setAltBytes(
					(value == null) ? null 
					    : value.clone());
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	public void setAltBytesRange(byte[] value, int size, int offset) {
		try {
			this.engine.setAltBytes(
					ByteUtils.copyRange(value, size, offset));
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	public void setAltText(String text) {
		try {
			this.engine.setAltBytes(
					ByteUtils.toBytes(text, this.engine.getEncoding()));
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public String getName() {
		return this.engine.getName();
	}
	public void setName(String name) {
		try {
			this.engine.setName(name);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public String getLabel() {
		return this.engine.getLabel();
	}
	public void setLabel(String label) {
		try {
			this.engine.setLabel(label);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	/**
	 * Read-only here: no setter exists, so the key is whatever the engine holds.
	 */
	public byte[] getKey() {
		return this.engine.getKey();
	}
	
	public boolean isFlag() {
		return this.engine.isFlag();
	}
	public void setFlag(boolean value) {
		try {
			this.engine.setFlag(value);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}

	public boolean isEnabled() {
		return this.engine.isEnabled();
	}
	public void setEnabled(boolean value) {
		try {
			this.engine.setEnabled(value);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public String resolve(String baseItem) {	
		try {
			return this.engine.resolve(baseItem);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public void reset() {
		try {
			this.engine.reset();
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}

	public byte[] encodeBytes(byte[] data) {
		try {
			return this.engine.encodeBytes(data);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public void finish() {
		try {
			this.engine.finish();
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public byte[] decodeBytes(byte[] data) {
		try {
			return this.engine.decodeBytes(data);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public void clear() {
		try {
			this.engine.clear();
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public void setInput(InputStream input) {
		try {
			this.engine.setInput(input);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}

	public void setOutput(OutputStream output) {
		try {
			this.engine.setOutput(output);
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	public void close() {
		try {
			// The null check lets close run even when no engine is present.
			if (this.engine != null) this.engine.close();
		}
		catch(ArchiveException e) {
			throw new ConnectionException(e);	
		}
	}
	
	@Override
	public void onMessage(int code, String text) {
		// With no listener set, events are dropped silently.
		if (this.listener != null) {
			this.listener.onMessage(code, text);	
		}			
	}
	
	@Override
	public void onProgress(long total, int progress) {
		if (this.listener != null) {
			this.listener.onProgress(total, progress);	
		}			
	}
}
