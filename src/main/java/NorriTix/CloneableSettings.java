/*
 * Subclass of SettingsBase whose clone builds a new instance through the no-argument constructor
 * and then carries every property across, getter to setter.
 */
package NorriTix;

import java.io.InputStream;

public class CloneableSettings extends SettingsBase {

	public CloneableSettings() {
		super();
	}

	public CloneableSettings(String argFileName) {
		super(argFileName);
	}

	public CloneableSettings(String strFileName, String strEvent) {
		super(strFileName, strEvent);
	}

	public CloneableSettings(String strFileName, InputStream streamInput) {
		super(strFileName, streamInput);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		CloneableSettings ofs = new CloneableSettings();
		ofs.setFileName(this.getFileName());
		ofs.setEventName(this.getEventName());
		ofs.setInputStream(this.getInputStream());
		ofs.setEncoding(this.getEncoding());
		ofs.setMode(this.getMode());
		ofs.setHeaders(this.getHeaders());
		ofs.setParameters(this.getParameters());
		ofs.setOwner(this.getOwner());
		// Only the content goes through ByteUtils.copy. Every other property is handed from getter
		// to setter as returned, so whether the clone shares those objects depends on those
		// accessors.
		ofs.setContent(ByteUtils.copy(this.getContent()));
		ofs.setCategory(this.getCategory());
		ofs.setAttributes(this.getAttributes());
		ofs.setScope(this.getScope());
		ofs.setContext(this.getContext());
		ofs.setOptions(this.getOptions());
		ofs.setSource(this.getSource());
		ofs.setTarget(this.getTarget());
		ofs.setFlags(this.getFlags());
		return ofs;
	}

}
