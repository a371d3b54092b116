package NorriTix;

/**
 * Turns listing callbacks into entries on the forwarded listener. Message and event callbacks are
 * ignored.
 */
class FileListingCallback extends ListingBase implements ListingListener
{
	/**
     *  Constructs a new callback listener that forwards file listing information
     *  to another listener.
     *
     *  @param context The object context for the exchange.
     */
	public FileListingCallback(ListingContext context)
	{
		super(context);
	}
	
    private ListingSource source;
    
    /**
     *  The listing source information related to this listener.
     */
    public void setSource(ListingSource source)
    {
    	this.source = source;
    }

    @Override
    protected boolean isActive()
    {
    	// Active only while a source is set and not yet closed.
    	return source != null && !source.isClosed();
    }
    
    @Override
    public void notifyMessage(String language, String name, String description, String context) 
    {}

    @Override
    public void notifyEvent(int category, String source, long sourcePID, long eventCode, String data)
    {}

    /**
     *  Forwards the reported entry as a folder.
     */
    @Override
    public void reportProgress(String language, String type, String data, long percent)
    { 
        // The type string is forwarded as a directory entry with size 0 and an empty date.
        if (listener != null && !source.silent)
        {
         	listener.onEntry(type, true, 0, "", "");
        }        
    }

    /**
     *  Forwards a listed entry, skipping the source path itself, dropping a trailing slash
     *  from folders and stripping the source path prefix from the entry name.
     *  @param fileName The path being reported.
     *  @param size The size of the entry.
     *  @param lastModDate The last modification time of the entry.
     *  @param fileType The type of the entry; "folder" marks a directory.
     */
    @Override
    public void reportDetailedProgress(String language, String fileName, String data, long size, String techInfo, long lastModDate, long creationDate, String fileType, String value)
    {
        // Nothing is forwarded when no listener is set or the source is silent.
        if (listener != null && !source.silent)
        {
        	StringBuilderWrapper fileFilter = new StringBuilderWrapper();
        	fileFilter.setValue(source.getRemotePath());
        	
        	// Example: remote path "/data/" and folder "/data/sub/" give "sub", because the
        	// trailing slash is dropped and then the prefix. An entry equal to the remote path is
        	// skipped; this is compared before the slash is dropped.
        	if (fileFilter.isEqualTo(fileName))
        	{
        		return;
        	}
        	
        	boolean isDirectory = fileType.equals("folder");
        	if (isDirectory && fileName.endsWith("/"))
        	{
        		fileName = fileName.substring(0, fileName.length() - 1);
        	}
        	
        	if (fileFilter.length() > 0 && fileName.startsWith(fileFilter.getValue()))
        	{
        		fileName = fileName.substring(fileFilter.length());
        	}
        	
        	listener.onEntry(fileName, isDirectory, size, source.formatDate(lastModDate), "");
        }
    }
}
