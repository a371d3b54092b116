/*
 * Wraps an ArchiveReader that open creates and opens. Afterwards, callers read entries by index
 * and extract them into a LobOutputHandler. Every other method uses the reader, so open must run
 * first. Full extraction works folder by folder and decodes a folder only when one of its files
 * still needs output. Stream-less entries are written directly by extractEntry.
 */
package NorriTix;

class ArchiveWrapper {
	private ArchiveReader archive = null;
	
	public ArchiveWrapper() {}
	
	public void open (ArchiveListener listener, String path) {
		open (listener, path, "");
	}

	/**
	 * The password decodes an encrypted header.
	 */
	public void open (ArchiveListener listener, String path, String password) {
		// Each open replaces the previous reader; a null password is stored as an empty string.
		archive = new ArchiveReader (listener, path);
		archive.password = password == null ? "" : password;
		archive.open ();
	}


	public int getEntryCount() {
		return archive.entries.size ();
	}
	
	public ArchiveEntry getEntry(int nIndex) {
		return archive.entries.get(nIndex);
	}
	
	public void extractAll (LobOutputHandler holder, String password, ArchiveListener listener) {
		for (int i = 0; i < archive.folders.size (); i++) {
			ArchiveFolder fileHandler = archive.folders.get (i);
			// A folder is decoded only if at least one of its file indexes is still null in the
			// holder, so folders whose files all have output are skipped.
			boolean fileIncluded = false;
			for (int j = 0; j < fileHandler.fileIndexes.size (); j++) {
				if (holder.isNull (fileHandler.fileIndexes.get (j))) {
					fileIncluded = true;
					break;
				}
			}
			if (fileIncluded) {
				ArchiveReader.initFolderOutput (fileHandler, i, holder, false, "");
				// The stream spreads the decoded folder bytes over that folder's entries in the
				// holder; closing it after each folder ends that folder's output.
				FolderOutputStream buffer = new FolderOutputStream (fileHandler, archive.entries, holder);					
				ArchiveReader.decodeFolder (fileHandler, fileHandler.streamIndex, password, listener, buffer);
				buffer.close ();
			}
		}
	}
	
	public void extractEntry(LobOutputHandler holder, int entryIndex) {
		ArchiveEntry h = this.getEntry(entryIndex);
		// Only entries without a stream are handled here; an entry backed by data throws instead.
		if (h.hasStream ()) throw new ArchiveException ("The file is not empty:" + h.name);
		if (!holder.isNull (entryIndex)) return;
		// A directory only gets its output opened, while a file also gets a zero-length write;
		// both are then marked with -1 in the holder.
		holder.openOutputStream (entryIndex, h.isDirectory);
		if (!h.isDirectory) holder.writeBytes (entryIndex, new byte[0], 0, 0);
		holder.setInt (entryIndex, -1);
	}
	
	public void close() {
		archive.close ();
	}
	
	public void setListener(ArchiveListener listener) {
		archive.setListener (listener);
	}

}
