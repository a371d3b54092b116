package NorriTix;

import java.io.IOException;

/**
 * Archive writer class designed to write manifest file if it is missing.
 **/
public class ManifestWriter extends ZipWriter {
    
  private byte[] extraField;
  private String manifestContent = "";
  private boolean dirEntryPending, manifestEntryPending;
  
  /**
   * Creates extra field.
   */
  private void initExtraField() {
    // These four bytes are attached only to the META-INF/ directory entry that writeEntry
    // generates.
    this.extraField = new byte[4];
    extraField[0] = (byte)0xFE;
    extraField[1] = (byte)0xCA;
    extraField[2] = (byte)0x00;
    extraField[3] = (byte)0x00;
  }
      
  /**
   * Constructs a manifest writer.
   */
  public ManifestWriter(Object archive, Object opaqueFlag) {
    super(archive, opaqueFlag);
    
    initExtraField();
    setEncoding("UTF-8");   // default manifest encoding is UTF-8
    
    // An archive object that also implements ArchiveListener receives this writer's events.
    if (archive instanceof ArchiveListener)
      listener = (ArchiveListener)archive;
  }
  
  private byte[] defaultManifest() {    
    return ByteUtils.toBytes("Manifest-Version: 1.0\n\n");    
  }
  
  /**
   * Gets manifest content.
   * @return
   */
  public String getManifestContent() {
    return manifestContent;
  }
  
  /**
   * Sets manifest content.
   * @param manifestContent
   * @throws ArchiveException
   */
  public void setManifestContent(String manifestContent) throws ArchiveException {
    // The change is refused with error 125 while state is 2.
    if (this.state == 2)
      failWith(125, "Component is busy.");
    this.manifestContent = manifestContent;
  }
  
  /**
   * Adds an initial empty archive entry.
   **/
  @Override
  protected void addInitialEntry() {
    entries.add(new ResourceReader());
  }
    
  /**
   * This method finishes archive creation process.
   **/
  @Override
  public void finish() throws ArchiveException {
    if (this.isBusy())
      failWith(125, "Component is busy.");
    
    // find "META-INF/" & "META-INF/MANIFEST.MF" entries
    int ixMetaInf = -1;
    int ixManifest = -1;
    // Names are matched case-insensitively, with or without a leading slash. The loop stops as
    // soon as both entries are found.
    for (int i = 0; i < entries.size() && (ixMetaInf == -1 || ixManifest == -1); i++) {
      String name = ((ResourceReader)entries.elementAt(i)).getName();
      
      if (name.toUpperCase().equals("META-INF/"))
        ixMetaInf = i;
      else if (name.toUpperCase().equals("/META-INF/"))
        ixMetaInf = i;

      else if (name.toUpperCase().equals("META-INF/MANIFEST.MF"))
        ixManifest = i;
      else if (name.toUpperCase().equals("/META-INF/MANIFEST.MF"))
        ixManifest = i;
    }
    
    // a found manifest moves to the front, where JarInputStream reads it
    if (ixManifest > 0) {
      entries.add(0, entries.remove(ixManifest));
      ixManifest = 0;
    }

    // create "META-INF/MANIFEST.MF" if not specified by the user
    if (ixManifest == -1) {
      // The manifest goes in at index 0 first. The directory is inserted at 0 afterwards, so it
      // ends up ahead of the manifest.
      entries.add(0, new ResourceReader());      
      ((ResourceReader)entries.elementAt(0)).setName("META-INF/MANIFEST.MF");
      ((ResourceReader)entries.elementAt(0)).setContent(manifestContent);
      ((ResourceReader)entries.elementAt(0)).setAttributes(0x20);
      ((ResourceReader)entries.elementAt(0)).setSourceFile("");
      ixManifest = 0;
    }
        
    // create "META-INF/" if not specified by the user
    if (ixMetaInf == -1) {      
      entries.add(0, new ResourceReader());
      ((ResourceReader)entries.elementAt(0)).setName("META-INF/");
      ((ResourceReader)entries.elementAt(0)).setContent("");
      ((ResourceReader)entries.elementAt(0)).setAttributes(0x10);
      ((ResourceReader)entries.elementAt(0)).setSourceFile("");      
      // The shift is needed whether the manifest was found or just added, because every existing
      // entry moves up by one.
      ixManifest++; // move to the right if element was added before
    }
    
    // update MANIFEST data with user provided manifest content
    if (!manifestContent.equals(""))
      ((ResourceReader)entries.elementAt(ixManifest)).setContent(manifestContent);
    
    // check whether manifest / directory is going to be written
    dirEntryPending = true;
    // The directory entry is always marked pending. The manifest is marked only when its content
    // is still empty, and writeEntry then fills it with the default text.
    manifestEntryPending = ((ResourceReader)entries.elementAt(ixManifest)).getContent().equals("");
    
    // finish archive
    super.finish();
  }
  
  /**
   * Reads manifest from existing archive.
   **/
  @Override public void readManifest() throws ArchiveException {
    super.readManifest();
    
    // copy existing manifest to readable property
    manifestContent = "";
    // The content is reset first, so an archive without a manifest leaves it empty. Only the first
    // matching entry is copied.
    for (int i = 0; i < entries.size(); i++) {
      String name = ((ResourceReader)entries.elementAt(i)).getName().toUpperCase();
      
      if (name.equals("META-INF/MANIFEST.MF") || name.equals("/META-INF/MANIFEST.MF")) {        
        manifestContent = ((ResourceReader)entries.elementAt(i)).getContent();
        break;
      }
    }
  }
  
  /**
   * Writes directory entries & MANIFEST.MF if specified by user.
   */
  @Override
  protected void writeEntry(int index, ZipOutput output) throws IOException, ArchiveException {
    String entryName = ((ResourceReader)entries.elementAt(index)).getName().toUpperCase();
            
    // Each pending flag is cleared on first use, so at most one directory and one manifest are
    // generated. Later entries with the same name, or names with a leading slash, pass through.
    // Method 8 is deflate.
    if (dirEntryPending && entryName.equals("META-INF/")) {            
      notifyEvent(index, new boolean[] { false });
      dirEntryPending = false;
            
      // write directory
      ZipEntryHeader dirEntry = new ZipEntryHeader("META-INF/");
      dirEntry.setExtra(extraField);
      dirEntry.setMethod(8);
      dirEntry.setCurrentTime();
      dirEntry.setExternalAttributes(0x10);    
      
      output.putNextEntry(dirEntry);      
      output.closeEntry();
            
      // report notify event
      notifyPercent(index);
    }
    else if (manifestEntryPending && entryName.equals("META-INF/MANIFEST.MF")) {  
      notifyEvent(index, new boolean[] { false });
      manifestEntryPending = false;
      
      // write manifest
      ZipEntryHeader manifestEntry = new ZipEntryHeader("META-INF/MANIFEST.MF");
      // Reached only when the manifest content was empty, so the entry gets just the default
      // manifest bytes.
      manifestEntry.setMethod(8);
      manifestEntry.setCurrentTime();      
     
      output.putNextEntry(manifestEntry);      
      
      // write default manifest
      byte[] defaultManifestContent = defaultManifest();
      output.write(defaultManifestContent, 0, defaultManifestContent.length);
      
      output.closeEntry();
      
      // report notify event
      notifyPercent(index);
    }
    else  // passthrough
      super.writeEntry(index, output);  
  }
  
  /*
   * Replaces the manifest content
   * if manifestContent property is set by the user
   * */
	@Override
	protected void copyEntry(int index) throws ArchiveException {
		String entryName = ((ResourceReader)entries.elementAt(index)).getName().toUpperCase();
		// When copying from the source archive, the manifest is replaced only if manifestContent
		// is non-empty and the operation has not been aborted. Otherwise it is copied unchanged.
		if ( (entryName.equals("META-INF/MANIFEST.MF") || entryName.equals("/META-INF/MANIFEST.MF")) &&  !manifestContent.equals("") && !aborted) {
			try {
				replaceEntry(((ResourceReader)entries.elementAt(index)).getContent(), manifestContent, sourceArchive.getInputStream(index), sourceArchive.getEntry(index).getSize(), index);
			}
			catch (java.io.IOException e) { rethrow(e); }
		}  // passthrough
		else super.copyEntry(index);
	}

  /**
   * Resets internal properties.
   */
  @Override
  public void reset() throws ArchiveException {
    // The base reset runs first, then the content and encoding return to their defaults.
    super.reset();
    
    // initialize with defaults
    setManifestContent("");
    setEncoding("UTF-8");
  }
    
  /**
   * Writes raw bytes through the base writer.
   */ 
  public void writeRaw(byte[] buf) {    
    super.writeBytes(buf);
  }
}
