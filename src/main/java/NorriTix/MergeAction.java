package NorriTix;

public enum MergeAction {
	/**
	 * UPDATE statement.
	 */
	MERGE_UPDATE,

	/**
	 * INSERT statement.
	 */
	MERGE_INSERT,

	/**
	 * DELETE statement.
	 */
	MERGE_DELETE
}
