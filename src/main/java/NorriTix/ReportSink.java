/*
 * Declares the callbacks through which report events are delivered, covering details, row counts,
 * status, blocks, items, attachments and query state. Each implementation decides what to do with
 * each event.
 */
package NorriTix;

/**
 * ReportSink is an interface that receives report events.
 */
public interface ReportSink {

    void setDetail(String key, String value);

    void setRowCount(int rows);

    void setPart(String part);

    void setSequence(int sequence);

    void reportMessage(int code, String message);

    void reportEntry(final int marker, final String key, final String value);

    void reportBlock(int blockNumber, long position, long length, int tag);
    
    void reportItem(String name, String key, String id, int tag, String text, long length, int blockNumber, String cap, 
    	String item, boolean moreFollows);
    
    void reportStatus(String tag, String name, String type, String value, int requestStatus, int errorCode, String errorMsg);
    
    /**
     * The boolean[] parameters let an implementation write a flag back into the caller's array,
     * which a plain boolean parameter could not do.
     */
    void reportAttachmentCount(int attachCount, int blockNumber, boolean[] stopAttachmentProcessing);
    
    void reportAttachment(byte[] bytes, String name, String url, String extension, boolean[] stopAttachmentProcessing);
    
    void reportQueryState(int blockNumber, long reccountBegin, int pageSize, byte[] queryState);
}
