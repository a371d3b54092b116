package NorriTix;

/**
 * Constants
 */
public class ConstantsBase extends ProtocolBase
{
	/**
	 * The host key string
	 */
	public static final String HOST_KEY = "Host";

	/**
	 * The port key string
	 */
	public static final String PORT_KEY = "Port";

	/**
	 * The path key string
	 */
	public static final String PATH_KEY = "Path";

	/**
	 * The "op" key string
	 */
	public static final String OP_KEY = "op";

	/**
	 * The directory retrieval depth key string
	 */
	public static final String DIRECTORY_RETRIEVAL_DEPTH_KEY = "DirectoryRetrievalDepth";

	/**
	 * The write-to-file key string
	 */
	public static final String WRITE_TO_FILE_KEY = "WriteToFile";

	/**
	 * The overwrite key string
	 */
	public static final String OVERWRITE_KEY = "Overwrite";

	/**
	 * The block size key string
	 */
	public static final String BLOCK_SIZE_KEY = "BlockSize";

	/**
	 * The permission key string
	 */
	public static final String PERMISSION_KEY = "Permission";

	/**
	 * Success key string
	 */
	public static final String SUCCESS_KEY = "Success";

	/**
	 * The group key string
	 */
	public static final String GROUP_KEY = "Group";

	/**
	 * The owner key string
	 */
	public static final String OWNER_KEY = "Owner";

	/**
	 * The user key string
	 */
	public static final String USER_KEY = "User";
	/**
	 * The system property "user.name"
	 */
	public static final String USER_NAME_PROPERTY = "user.name";

	/**
	 * The key for the destination of an object
	 */
	public static final String DESTINATION_KEY = "Destination";

	/**
	 * The create-parent key string
	 */
	public static final String CREATE_PARENT_KEY = "CreateParent";

	/**
	 * Snapshot name
	 */
	public static final String SNAPSHOT_NAME_KEY = "SnapshotName";
	/**
	 * The old snapshot name key string. These keys are exact strings, so a change of case gives a
	 * different key.
	 */
	public static final String OLD_SNAPSHOT_NAME_KEY = "OldSnapshotName";

	/**
	 * The sources key string
	 */
	public static final String SOURCES_KEY = "Sources";

	/**
	 * The recursive key string
	 */
	public static final String RECURSIVE_KEY = "Recursive";

	/**
	 * The new length, content and file path key strings.
	 */
	public static final String NEW_LENGTH_KEY = "NewLength";
	public static final String CONTENT_KEY = "Content";
	public static final String FILE_PATH_KEY = "FilePath";
}
