package NorriTix;

/**
 * A callback interface used to notify the consumer of a file record.
 */
public interface RecordListener extends java.util.EventListener
{
    /**
     * Indicates that a file record has been received from the provider.
     *
     * @param dateModified The date modified.
     * @param dateAccessed The date last accessed
     * @param dateCreated  The date created.
     * @param kind         The type of the file.
     * @param filename     The name of the file, e.g. 'test.txt'.
     * @param path         The path of the file relative to the directory, e.g., '/app_data/test.txt'.
     * @param size         The size of the file, in bytes.
     * @param acl          The access control list of the file.
     * @param owner        The owner of the file
     * @param group        The group of the file
     * @param readOnly     Indicates whether the file is read-only.
     * @param mime         The MIME type of the file
     */
    void onRecord(String dateModified, String dateAccessed, String dateCreated, int kind,
                  String filename, String path, long size, String acl, String owner,
                  String group, boolean readOnly, String mime);

    /**
     * Reports flags from the provider.
     *
     * @param recordsFetched The number of records fetched
     * @param orderBy      The order information
     * @param flags        The flags
     */
    void onFlags(int recordsFetched, int orderBy, boolean[] flags);
}
