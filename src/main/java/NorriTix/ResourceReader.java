/*
 * Adds only constructors, each passing its arguments unchanged to ResourceReaderBase.
 */
package NorriTix;

import java.io.InputStream;

public class ResourceReader extends ResourceReaderBase {

	public ResourceReader() {
	}

	public ResourceReader(String fileName) {
		super(fileName);
	}

	public ResourceReader(String fileName, String encoding) {
		super(fileName, encoding);
	}

	public ResourceReader(String id, InputStream StreamBuffer) {
		super(id, StreamBuffer);
	}
}
