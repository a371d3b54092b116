/*
 * Turns listing callbacks into entry events for the listener inherited from ListingBase. Before
 * reporting, it drops a trailing slash, which marks a directory, and strips the task's remote path
 * from the front of each name. The task given through setTask supplies that remote path and
 * decides whether listing output is suppressed. addFileEntry and addPath read the task whenever a
 * listener is present, so setTask must be called before them.
 */
package NorriTix;

abstract class AbstractFileTransfer<B extends StorageEntry, O extends StorageFolder, P extends HttpMessage> extends ListingBase {

	private ComponentBase<B, O, P> task;
	
	public AbstractFileTransfer (ListingContext context) {
		super(context);
	}
	
	public void setTask (ComponentBase<B, O, P> task) {
		this.task = task;
	}
	
	@Override
	protected boolean isSuppressed () { return (task != null && !task.isListingEnabled ()); }
	
	
	public void addFolder (String name,  String location, String attr, String url) {
		if (this.listener != null)
			this.listener.onEntry(name, true, 0, location, "");
	}
	
	public void addEntry (String descr, String url) { }
	
	public void addFileEntry (String name, String location, long length, String lastmod, String tags, String owners, String groups, String privileges, boolean isUrlEncoded, boolean overwrite) {
		if (this.listener != null) {
			StringBuilderWrapper state = new StringBuilderWrapper();
			state.setValue(task.getRemotePath());
			
			//skip excluded entries
			if (state.isEqualTo(name))
				return;
			
			// Example: with remote path "docs/", the name "docs/a/" gives isDir true, then
			// "docs/a", then "a" once the prefix is cut.
			boolean isDir = name.endsWith ("/");
			if (isDir)
				name = name.substring (0, name.length() - 1);
			if (state.length () > 0 && name.startsWith (state.getValue())) 
				name = name.substring (state.length());
			// The length is passed through only for file entries; addPath always reports zero.
			this.listener.onEntry(name, isDir, length, location, "");
		}
	}
	
	public void addIndexedEntry (int index, String opt0, String name, long length, String timestamp, String owner, String group) {
	}
	
	public void addPath (String location) {
		if (this.listener != null) {
			StringBuilderWrapper state = new StringBuilderWrapper();
			state.setValue(task.getRemotePath());
			
			//skip excluded entries
			if (state.isEqualTo(location))
				return;
			
			boolean isDir = location.endsWith ("/");
			if (isDir) 
				location = location.substring (0, location.length() - 1);
			// An empty remote path leaves the location unstripped, so absolute paths reach the
			// listener as given.
			if (state.length () > 0 && location.startsWith (state.getValue()))
				location = location.substring (state.length());
			this.listener.onEntry(location, isDir, 0, "", "");
		}
	}
}
