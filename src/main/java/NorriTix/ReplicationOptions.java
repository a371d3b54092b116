/*
 * Holds replication and cache settings and builds them from an option string. parseOptionsSection
 * first gathers the string's top-level entries into one table through collectOptions. It then
 * splits the named section's value into comma-separated pairs through parseOptionPairs. Each field
 * is looked up in an ordered list of tables, with the caller's options first, and falls back to
 * defaultOptions or, when none is given, to the field initializers. toString writes many settings
 * back as a comma-separated list, and getReplicateIntervalMinutes turns replicateInterval and its
 * unit into minutes.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A parsed instance is always a new object, but an array field can share defaultOptions' array
 * when no key supplied a value, because getStringArray returns the default reference.
 */
public class ReplicationOptions {
    /**
     * Lookups lowercase these names before searching, so their capitalisation matters only in
     * toString output, which writes them exactly as spelled here.
     */
    private static final String alterSchemaKey = "AlterSchema";
	private static final String autoTruncateStringsKey = "AutoTruncateStrings";
	private static final String batchSizeKey = "BatchSize";
	private static final String bytesPerCharacterKey = "BytesPerCharacter";
	private static final String continueOnErrorKey = "ContinueOnError";
	private static final String columnNameIncludeVowelsKey = "ColumnNameIncludeVowels";
	private static final String columnNameMaxSizeKey = "ColumnNameMaxSize";
	private static final String commandTimeoutKey = "CommandTimeout";
	private static final String dropExistingKey = "DropExisting";
	private static final String ignorePartialReplicateKey = "IgnorePartialReplicate";
	private static final String ignoreUsingStatusTableKey = "IgnoreUsingStatusTable";
	private static final String mergeAlwaysKey = "MergeAlways";
	private static final String replicateIgnoreDeletedErrorsKey = "ReplicateIgnoreDeletedErrors";
	private static final String replicateIntervalUnitKey = "ReplicateIntervalUnit";
	private static final String replaceInvalidDatesWithNullKey = "ReplaceInvalidDatesWithNull";
	private static final String replicateIntervalKey = "ReplicateInterval";
	private static final String replicateStartDateKey = "ReplicateStartDate";
	private static final String replicateEndDateKey = "ReplicateEndDate";
	private static final String storesUpperCaseIdentifiersKey = "StoresUpperCaseIdentifiers";
	private static final String storesLowerCaseIdentifiersKey = "StoresLowerCaseIdentifiers";
	private static final String skipDeletedKey = "SkipDeleted";
	private static final String truncateTableDataKey = "TruncateTableData";
	private static final String transactionSizeKey = "TransactionSize";
	private static final String upgradeOnlyKey = "UpgradeOnly";
	private static final String storeGmtDateTimeKey = "StoreGMTDateTime";
	private static final String disableBackupKey = "DisableBackup";
	private static final String longTextSizeKey = "LongTextSize";
	private static final String tempTableSuffixKey = "TempTableSuffix";
	private static final String treatWarningAsErrorKey = "TreatWarningAsError";
	private static final String tableNamePrefixKey = "TableNamePrefix";
	private static final String customizedDatetimeFormatKey = "CustomizedDatetimeFormat";
	private static final String cultureKey = "Culture";
	private static final String statusIdentifierKey = "StatusIdentifier";
	private static final String deletionBehaviorKey = "DeletionBehavior";
	private static final String useSourceSchemaInMergeKey = "UseSourceSchemaInMerge";
	private static final String incrementalCheckColumnsKey = "IncrementalCheckColumns";
	private static final String projectionKey = "Projection";
	private static final String onModifiedKey = "OnModified";
	private static final String maskKey = "Mask";
	private static final String transferModeKey = "TransferMode";
	private static final String enableDuplicateProtectionKey = "EnableDuplicateProtection";
	private static final String replicationTypeKey = "ReplicationType";
	private static final String cacheToleranceKey = "CacheTolerance";


	/**
	 * This comma joins entries in toString and splits list values in getStringArray;
	 * parseOptionPairs sets the same comma separately, as a char.
	 */
	private static final String listSeparator = ",";
	static final public int maxIntValue = Integer.MAX_VALUE;
	public static final String replicateIdKey = "ReplicateId";
	public static final String loadFolderIdKey = "LoadFolderId";
	/**
	 * This is the same text as the statusIdentifier initializer.
	 */
	public static final String defaultStatusIdentifier = "_id";
	public static final String insertModeValue = "InsertMode";
	public static final String upsertModeValue = "UpsertMode";
	public static final String tempTableModeValue = "TempTableMode";
	/**
	 * replicationType's initializer repeats this text as a literal.
	 */
	public static final String commonReplicationType = "Common";
	public static final String sqlChangeTrackingReplicationType = "SqlChangeTracking";
	public static final String oracleFlashbackReplicationType = "OracleFlashback";
	private static final String autoCommitKey = "AutoCommit";
	private static final String convertDateToDateTimeKey = "ConvertDateToDateTime";
	private static final String clockSkewIntervalKey = "ClockSkewInterval";
	private static final String enforcePrimaryKeysKey = "EnforcePrimaryKeys";
	/**
	 * These are alias keys read through the array overloads. Temp, Temporary and UseTempTable set
	 * useTempTable, ArchiveMode sets skipDeleted, and WithTruncate sets truncateTableData; several
	 * other aliases appear only as literals in parseOptionsSection.
	 */
	private static final String tempKey = "Temp";
	private static final String temporaryKey = "Temporary";
	private static final String useTempTableKey = "UseTempTable";
	private static final String archiveModeKey = "ArchiveMode";
	private static final String dropTableKey = "DropTable";
	private static final String ignoreDeletedErrorsKey = "IgnoreDeletedErrors";
	private static final String startIntervalKey = "StartInterval";
	private static final String startIntervalUnitKey = "StartIntervalUnit";
	private static final String storeUpperCaseIdentifiersKey = "StoreUpperCaseIdentifiers";
	private static final String storeLowerCaseIdentifiersKey = "StoreLowerCaseIdentifiers";
	private static final String withTruncateKey = "WithTruncate";

	/**
	 * These initializers act as the defaults when parseOptionsSection gets a null defaultOptions,
	 * because it then reads defaults from the new instance itself.
	 */
	public boolean alterSchema = true;
	public boolean autoCommit = false;
	public boolean autoTruncateStrings = false;
	public int batchSize = 1000;
	public int bytesPerCharacter = 1;
	/**
	 * The four cache fields are read from the caller's options and the top-level entries, never
	 * from the section pairs. Their keys are the lowercase literals cacheprovider,
	 * cacheconnection, cachestatusprovider and cachestatusconnection.
	 */
	public String cacheProvider;
	public String cacheConnection;
	public String cacheStatusProvider;
	public String cacheStatusConnection;
	public boolean columnNameIncludeVowels = true;
	public boolean continueOnError = true;
	public boolean convertDateToDateTime = false;
	public int commandTimeout = 300;
	public int clockSkewInterval = 0;
	/**
	 * The value -1 keeps ColumnNameMaxSize out of toString; the same sentinel applies to
	 * replicateInterval, transactionSize, batchSize, commandTimeout and longTextSize.
	 */
	public int columnNameMaxSize = -1;
	public boolean dropExisting = false;
	public boolean enforcePrimaryKeys = true;
	public boolean ignorePartialReplicate = false;
	public boolean ignoreUsingStatusTable = false;
	public boolean mergeAlways = false;
	public boolean replaceInvalidDatesWithNull = false;
	public boolean replicateIgnoreDeletedErrors = false;
	/**
	 * With the default unit "days", 180 gives 180 × 1440 = 259200 minutes in
	 * getReplicateIntervalMinutes.
	 */
	public int replicateInterval = 180;
	public String replicateIntervalUnit = "days";
	public String replicateStartDate;
	public String replicateEndDate;
	public boolean storesUpperCaseIdentifiers = false;
	public boolean storesLowerCaseIdentifiers = false;
	public boolean skipDeleted = false;
	public int transactionSize = -1;
	public boolean useTempTable = true;
	public boolean upgradeOnly = false;
	public boolean truncateTableData = false;
	public boolean storeGmtDateTime = false;
	public boolean disableBackup = false;
	public int longTextSize = -1;
	public String tempTableSuffix = "";
	/**
	 * null keeps TreatWarningAsError out of toString; a parsed value is the comma list split and
	 * trimmed by getStringArray.
	 */
	public String[] treatWarningAsError = null;
	public String tableNamePrefix = "";
	public String customizedDatetimeFormat = "";
	public String culture = "";
	public String statusIdentifier = "_id";
	public String deletionBehavior = "";
	public boolean useSourceSchemaInMerge = false;
	public String [] incrementalCheckColumns = null;
	public String onModified = null;
	public String mask = null;
	public String transferMode = "";
	public boolean enableDuplicateProtection = true;
	public String replicationType = "Common";
	/**
	 * This flag is true when StoresUpperCaseIdentifiers or StoreUpperCaseIdentifiers is given with
	 * a non-empty value, whatever that value is. That lets an explicit False be told apart from an
	 * absent key, because storesUpperCaseIdentifiers is false in both cases when the default is
	 * false.
	 */
	public boolean upperCaseIdentifiersSpecified = false;
	public boolean lowerCaseIdentifiersSpecified = false;

	/**
	 * These two fields read the same TransactionSize and BatchSize keys as transactionSize and
	 * batchSize, but with their own defaults. Without BatchSize, batchSize is 1000 and
	 * fallbackBatchSize is 100; with BatchSize=500, both become 500.
	 */
	public int bulkTransactionSize = 50000;
	public int fallbackBatchSize = 100;

	/**
	 * Settings of a CACHE statement's transfer (CacheStatement) that no key sets: the temporary
	 * table's name, whether rows replace those of the same key, are taken when deleted, are keyed by
	 * the table's key or index columns or by the key columns given, whether column names are kept
	 * as the source gives them, the change tracking level, retries, the rows between log lines, and
	 * the schema and catalog of the cache tables.
	 */
	public String tempTableName = "";
	public boolean replaceRows = false;
	public boolean includeDeleted = false;
	public boolean useKeyColumns = false;
	public boolean useIndexColumns = false;
	public boolean preserveColumnNames = true;
	public int trackingLevel = 0;
	public int retryCount = 0;
	public int logInterval = 0;
	public String schemaName = null;
	public String catalogName = null;
	public String[] keyColumns = null;




	/**
	 * Maps the unit by prefix, ignoring case, to minutes per unit: min 1, h 60, d 1440 (24 × 60),
	 * w 10080 (7 days), mon 43200 (30 days) and y 525600 (365 days). The tests do not stop at a
	 * match, but no unit can start with two of these prefixes, so at most one applies.
	 */
	public int getReplicateIntervalMinutes() {

		// replicateIntervalUnit must be non-null here, or toLowerCase throws NullPointerException.
		String keyUnit = replicateIntervalUnit.toLowerCase();
		// The multiplier stays 0 for a unit matching no prefix, such as "m" or "seconds", and the
		// method then returns 0.
		int intervalUnit = 0;

		// "minutes" matches this test, while "months" does not, since it starts with "mo";
		// "months" is caught by the "mon" test below.
		if (keyUnit.startsWith("min"))
			intervalUnit = 1;
		if (keyUnit.startsWith("h"))
			intervalUnit = 60;
		if (keyUnit.startsWith("d"))
			intervalUnit = 1440;
		if (keyUnit.startsWith("w"))
			intervalUnit = 10080;
		if (keyUnit.startsWith("mon"))
			intervalUnit = 43200;
		if (keyUnit.startsWith("y"))
			intervalUnit = 525600;

		// This is an int product: 2 weeks gives 2 × 10080 = 20160. Past Integer.MAX_VALUE the
		// result wraps, so 4085 years (2147076000) fits but 4086 years does not.
		return replicateInterval * intervalUnit;
	}

	/**
	 * Same as parseOptionsSection with the section named "cacheoptions".
	 */
	static public ReplicationOptions parseOptions(String s,
			Hashtable<String, String> options, ReplicationOptions defaultOptions) throws Exception {
		return parseOptionsSection(s, options, defaultOptions, "cacheoptions");
	}

	/**
	 * defaultOptions supplies fallbacks field by field. Any exception from the tokenizer or the
	 * StringUtils conversions propagates to the caller.
	 */
	static public ReplicationOptions parseOptionsSection(String s,
			Hashtable<String, String> options, ReplicationOptions defaultOptions, String section) throws Exception {
		Hashtable<String, String> globalOptions = new Hashtable<String, String>();
		// The first occurrence of each top-level key wins, and entries inside an "other" entry are
		// merged in as if they were top-level.
		collectOptions(s, globalOptions);

		Hashtable<String, String> optionPairs = new Hashtable<String, String>();
		// The section name is looked up as given, without lowercasing. When the section is absent,
		// optionPairs stays empty and the advanced settings come only from the caller's options or
		// the defaults.
		if (globalOptions.containsKey(section)) {
			parseOptionPairs(globalOptions.get(section), optionPairs);
		}

		// Caller options come first, so they override entries from s; a null or empty map is left
		// out of the list.
		List<Hashtable<String, String>> combinedOptions = new ArrayList<Hashtable<String, String>>();
		if (options != null && options.size() > 0)
			combinedOptions.add(options);
		combinedOptions.add(globalOptions);

		// Advanced settings skip the top-level table: an AlterSchema entry outside the section is
		// not read, while one inside the section or in the caller's options is.
		List<Hashtable<String, String>> advancedOptions = new ArrayList<Hashtable<String, String>>();
		if (options != null && options.size() > 0) {
			advancedOptions.add(options);
		}
		advancedOptions.add(optionPairs);

		// Fields not assigned below, from tempTableName to keyColumns, keep their initializers
		// even when defaultOptions is given.
		ReplicationOptions values = new ReplicationOptions();

		// When defaultOptions is the new instance itself, each line below reads its own field's
		// initializer before assigning it, since no field's default is read after that field is
		// overwritten.
		if (defaultOptions == null) {
			defaultOptions = values;
		}

		values.cacheProvider = getString(combinedOptions, "cacheprovider", defaultOptions.cacheProvider);
		
		// fall back to cachedriver when cacheprovider is not set
		if(StringUtils.isNullOrEmpty(values.cacheProvider)) {
			// The default here is null rather than defaultOptions.cacheProvider, so when
			// cachedriver is also absent, cacheProvider becomes null.
			values.cacheProvider = getString(combinedOptions, "cachedriver", (String)null);
		}
		
		values.cacheConnection = getString(combinedOptions, "cacheconnection", defaultOptions.cacheConnection);
		values.cacheStatusProvider = getString(combinedOptions, "cachestatusprovider", defaultOptions.cacheStatusProvider);
		values.cacheStatusConnection = getString(combinedOptions, "cachestatusconnection", defaultOptions.cacheStatusConnection);

		// From here on, a key in the caller's options beats the same key in the section pairs, and
		// each value is converted by StringUtils with the default passed along as the fallback.
		values.alterSchema = getBoolean(advancedOptions, alterSchemaKey, defaultOptions.alterSchema);
		values.autoTruncateStrings = getBoolean(advancedOptions, autoTruncateStringsKey, defaultOptions.autoTruncateStrings);
		values.batchSize = getInt(advancedOptions, batchSizeKey, defaultOptions.batchSize);
		values.bytesPerCharacter = getInt(advancedOptions, bytesPerCharacterKey, defaultOptions.bytesPerCharacter);
		values.columnNameIncludeVowels = getBoolean(advancedOptions, columnNameIncludeVowelsKey, defaultOptions.columnNameIncludeVowels);
		values.commandTimeout = getInt(advancedOptions, commandTimeoutKey, defaultOptions.commandTimeout);
		values.columnNameMaxSize = getInt(advancedOptions, columnNameMaxSizeKey, defaultOptions.columnNameMaxSize);
		values.continueOnError = getBoolean(advancedOptions, continueOnErrorKey, defaultOptions.continueOnError);
		// For alias arrays, key order outranks table order: DropExisting in the section beats
		// DropTable in the caller's options.
		values.dropExisting = getBoolean(advancedOptions, new String[] { dropExistingKey, "DropTable" }, defaultOptions.dropExisting);
		values.ignorePartialReplicate = getBoolean(advancedOptions, new String[] { ignorePartialReplicateKey }, defaultOptions.ignorePartialReplicate);
		values.ignoreUsingStatusTable = getBoolean(advancedOptions, new String[] { ignoreUsingStatusTableKey }, defaultOptions.ignoreUsingStatusTable);
		values.mergeAlways = getBoolean(advancedOptions, new String[] { mergeAlwaysKey }, defaultOptions.mergeAlways);
		values.replaceInvalidDatesWithNull = getBoolean(advancedOptions, replaceInvalidDatesWithNullKey, defaultOptions.replaceInvalidDatesWithNull);
		values.replicateStartDate = getString(advancedOptions, replicateStartDateKey, defaultOptions.replicateStartDate);
		values.replicateEndDate = getString(advancedOptions, replicateEndDateKey, defaultOptions.replicateEndDate);
		values.replicateIgnoreDeletedErrors = getBoolean(advancedOptions, new String[] { replicateIgnoreDeletedErrorsKey, "IgnoreDeletedErrors" }, defaultOptions.replicateIgnoreDeletedErrors);
		values.replicateInterval = getInt(advancedOptions, new String[] { replicateIntervalKey, "StartInterval" }, defaultOptions.replicateInterval);
		values.replicateIntervalUnit = getString(advancedOptions, new String[] { replicateIntervalUnitKey, "StartIntervalUnit" }, defaultOptions.replicateIntervalUnit);
		values.skipDeleted = getBoolean(advancedOptions, new String[] { skipDeletedKey, "ArchiveMode" }, defaultOptions.skipDeleted);
		values.storesUpperCaseIdentifiers = getBoolean(advancedOptions, new String[] { storesUpperCaseIdentifiersKey, "StoreUpperCaseIdentifiers" }, defaultOptions.storesUpperCaseIdentifiers);
		values.storesLowerCaseIdentifiers = getBoolean(advancedOptions, new String[] { storesLowerCaseIdentifiersKey, "StoreLowerCaseIdentifiers" }, defaultOptions.storesLowerCaseIdentifiers);
		values.transactionSize = getInt(advancedOptions, transactionSizeKey, defaultOptions.transactionSize);
		values.upgradeOnly = getBoolean(advancedOptions, new String[] { upgradeOnlyKey }, defaultOptions.upgradeOnly);
		// Unlike the other alias lists, the alias WithTruncate is checked before
		// TruncateTableData, so it wins when both are present.
		values.truncateTableData = getBoolean(advancedOptions, new String[] { withTruncateKey, truncateTableDataKey }, defaultOptions.truncateTableData);
		values.storeGmtDateTime = getBoolean(advancedOptions, new String[] { storeGmtDateTimeKey }, defaultOptions.storeGmtDateTime);
		values.disableBackup = getBoolean(advancedOptions, new String[] { disableBackupKey }, defaultOptions.disableBackup);
		values.longTextSize = getInt(advancedOptions, new String[] { longTextSizeKey }, defaultOptions.longTextSize);
		values.tempTableSuffix = getString(advancedOptions, tempTableSuffixKey, defaultOptions.tempTableSuffix);
		values.treatWarningAsError = getStringArray(advancedOptions, new String[] { treatWarningAsErrorKey }, defaultOptions.treatWarningAsError);
		values.tableNamePrefix = getString(advancedOptions, tableNamePrefixKey, defaultOptions.tableNamePrefix);
		values.customizedDatetimeFormat = getString(advancedOptions, customizedDatetimeFormatKey, defaultOptions.customizedDatetimeFormat);
		values.culture = getString(advancedOptions, cultureKey, defaultOptions.culture);
		values.statusIdentifier = getString(advancedOptions, statusIdentifierKey, defaultOptions.statusIdentifier);
		values.deletionBehavior = getString(advancedOptions, deletionBehaviorKey, defaultOptions.deletionBehavior);
		values.useSourceSchemaInMerge = getBoolean(advancedOptions, new String[] { useSourceSchemaInMergeKey }, defaultOptions.useSourceSchemaInMerge);
		values.incrementalCheckColumns = getStringArray(advancedOptions, new String[] { incrementalCheckColumnsKey }, defaultOptions.incrementalCheckColumns);
		values.clockSkewInterval = getInt(advancedOptions, clockSkewIntervalKey, defaultOptions.clockSkewInterval);
		// This lookup uses a null default, so only keys found in the options or the section count;
		// defaultOptions' specified flags are not carried over.
		values.upperCaseIdentifiersSpecified = !StringUtils.isNullOrEmpty(getString(advancedOptions, new String[] { storesUpperCaseIdentifiersKey, "StoreUpperCaseIdentifiers" }, (String)null));
		values.lowerCaseIdentifiersSpecified = !StringUtils.isNullOrEmpty(getString(advancedOptions, new String[] { storesLowerCaseIdentifiersKey, "StoreLowerCaseIdentifiers" }, (String)null));
		values.bulkTransactionSize = getInt(advancedOptions, transactionSizeKey, defaultOptions.bulkTransactionSize);
		values.fallbackBatchSize = getInt(advancedOptions, batchSizeKey, defaultOptions.fallbackBatchSize);
		// With three aliases, the first one present wins: Temp, then Temporary, then UseTempTable.
		values.useTempTable = getBoolean(advancedOptions, new String[] { tempKey, temporaryKey, useTempTableKey }, defaultOptions.useTempTable);
		values.enforcePrimaryKeys = getBoolean(advancedOptions, enforcePrimaryKeysKey, defaultOptions.enforcePrimaryKeys);
		values.autoCommit = getBoolean(advancedOptions, autoCommitKey, defaultOptions.autoCommit);
		values.convertDateToDateTime = getBoolean(advancedOptions, convertDateToDateTimeKey, defaultOptions.convertDateToDateTime);
		// OnModified and Mask are read the way the cache fields are, from caller options and then
		// top-level entries, so copies inside the section are ignored.
		values.onModified = getString(combinedOptions, onModifiedKey, defaultOptions.onModified);
		values.mask = getString(combinedOptions, maskKey, defaultOptions.mask);
		values.transferMode = getString(advancedOptions, transferModeKey, defaultOptions.transferMode);
		values.enableDuplicateProtection = getBoolean(advancedOptions, new String[] { enableDuplicateProtectionKey }, defaultOptions.enableDuplicateProtection);
		values.replicationType = getString(advancedOptions, replicationTypeKey, defaultOptions.replicationType);

		return values;
	}

	/**
	 * Writes a true flag as a bare key and numbers and strings as Key=value, joined by commas;
	 * parseOptionPairs reads a bare key back as true. Not every field is written; for example, the
	 * cache fields, useTempTable and autoCommit are not.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		// These two flags default to true, so they appear as a bare key when true and as Key=False
		// otherwise. bytesPerCharacter is always written, so the result is never empty.
		result.append(columnNameIncludeVowelsKey).append(columnNameIncludeVowels ? "" : "=False").append(listSeparator);
		result.append(alterSchemaKey).append(alterSchema ? "" : "=False").append(listSeparator);
		result.append(bytesPerCharacterKey).append("=").append(bytesPerCharacter).append(listSeparator);

		if (skipDeleted) {
			result.append(skipDeletedKey).append(listSeparator);
		}

		if (autoTruncateStrings) {
			result.append(autoTruncateStringsKey).append(listSeparator);
		}

		if (truncateTableData) {
			result.append(truncateTableDataKey).append(listSeparator);
		}

		// ContinueOnError is always written, either as a bare key or with =False.
		if (continueOnError) {
			result.append(continueOnErrorKey).append(listSeparator);
		} else {
			result.append(continueOnErrorKey).append("=False").append(listSeparator);
		}

		if (replaceInvalidDatesWithNull) {
			result.append(replaceInvalidDatesWithNullKey).append(listSeparator);
		}

		if (dropExisting) {
			result.append(dropExistingKey).append(listSeparator);
		}

		if (storesUpperCaseIdentifiers) {
			result.append(storesUpperCaseIdentifiersKey).append(listSeparator);
		}

		if (storesLowerCaseIdentifiers) {
			result.append(storesLowerCaseIdentifiersKey).append(listSeparator);
		}

		if (columnNameMaxSize != -1) {
			result.append(columnNameMaxSizeKey).append("=").append(columnNameMaxSize).append(listSeparator);
		}

		// replicateInterval uses the same -1 sentinel, so the default 180 is written as
		// ReplicateInterval=180.
		if (replicateInterval != -1) {
			result.append(replicateIntervalKey).append("=").append(replicateInterval).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(replicateIntervalUnit)) {
			result.append(replicateIntervalUnitKey).append("=").append(replicateIntervalUnit).append(listSeparator);
		}

		if (transactionSize != -1) {
			result.append(transactionSizeKey).append("=").append(transactionSize).append(listSeparator);
		}

		if (batchSize != -1) {
			result.append(batchSizeKey).append("=").append(batchSize).append(listSeparator);
		}

		if (commandTimeout != -1) {
			result.append(commandTimeoutKey).append("=").append(commandTimeout).append(listSeparator);
		}

		if (convertDateToDateTime) {
			result.append(convertDateToDateTimeKey).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(replicateStartDate)) {
			result.append(replicateStartDateKey).append("=").append(replicateStartDate).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(replicateEndDate)) {
			result.append(replicateEndDateKey).append("=").append(replicateEndDate).append(listSeparator);
		}

		if (storeGmtDateTime) {
			result.append(storeGmtDateTimeKey).append(listSeparator);
		}

		if (disableBackup) {
			result.append(disableBackupKey).append(listSeparator);
		}

		if (longTextSize != -1) {
			result.append(longTextSizeKey).append("=").append(longTextSize).append(listSeparator);
		}

		if (ignorePartialReplicate) {
			result.append(ignorePartialReplicateKey).append(listSeparator);
		}

		if (ignoreUsingStatusTable) {
			result.append(ignoreUsingStatusTableKey).append(listSeparator);
		}

		if (upgradeOnly) {
			result.append(upgradeOnlyKey).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(tempTableSuffix)) {
			result.append(tempTableSuffixKey).append("=").append(tempTableSuffix).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(tableNamePrefix)) {
			result.append(tableNamePrefixKey).append("=").append(tableNamePrefix).append(listSeparator);
		}

		// The list is wrapped in quotes with its elements joined by commas, so {"a","b"} gives
		// TreatWarningAsError="a,b" and an empty array gives TreatWarningAsError="".
		if (treatWarningAsError != null) {
			result.append(treatWarningAsErrorKey).append("=\"");
			for (int i = 0; i < treatWarningAsError.length; i++) {
				if (i == treatWarningAsError.length - 1)
					result.append(treatWarningAsError[i]);
				else
					result.append(treatWarningAsError[i]).append(listSeparator);
			}
			result.append("\"").append(listSeparator);
		}

		// Appending a boolean writes "true", so this entry is MergeAlways=true rather than a bare
		// key; UseSourceSchemaInMerge below is written the same way.
		if (mergeAlways) {
			result.append(mergeAlwaysKey).append("=").append(mergeAlways).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(customizedDatetimeFormat)) {
			result.append(customizedDatetimeFormatKey).append("=").append(customizedDatetimeFormat).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(culture)) {
			result.append(cultureKey).append("=").append(culture).append(listSeparator);
		}

		// The default "_id" is non-empty, so StatusIdentifier=_id is written unless the field is
		// cleared.
		if (!StringUtils.isNullOrEmpty(statusIdentifier)) {
			result.append(statusIdentifierKey).append("=").append(statusIdentifier).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(deletionBehavior)) {
			result.append(deletionBehaviorKey).append("=").append(deletionBehavior).append(listSeparator);
		}

		if (useSourceSchemaInMerge) {
			result.append(useSourceSchemaInMergeKey).append("=").append(useSourceSchemaInMerge).append(listSeparator);
		}

		if (incrementalCheckColumns != null) {
			result.append(incrementalCheckColumnsKey).append("=\"");
			for (int i = 0; i < incrementalCheckColumns.length; i++) {
				if (i == incrementalCheckColumns.length - 1)
					result.append(incrementalCheckColumns[i]);
				else
					result.append(incrementalCheckColumns[i]).append(listSeparator);
			}
			result.append("\"").append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(transferMode)) {
			result.append(transferModeKey).append("=").append(transferMode).append(listSeparator);
		}

		// Only the non-default value is written, as EnableDuplicateProtection=false.
		if (!enableDuplicateProtection) {
			result.append(enableDuplicateProtectionKey).append("=").append(enableDuplicateProtection).append(listSeparator);
		}

		if (!StringUtils.isNullOrEmpty(replicationType)) {
			result.append(replicationTypeKey).append("=").append(replicationType).append(listSeparator);
		}

		// Every entry ends with a comma, so this always drops the trailing one.
		if (result.toString().endsWith(listSeparator)) {
			result.delete(result.length() - 1, result.length());
		}


		return result.toString();
	}

	/**
	 * An "other" entry's value is parsed as a nested option string into the same table. Because
	 * put runs only for absent keys, the first occurrence in reading order wins, including one
	 * from an earlier nested block.
	 */
	private static void collectOptions(String s, Hashtable<String, String> result) throws Exception {
		OptionTokenizer tokens = new OptionTokenizer(s);

		StringTriple triple;
		while ((triple = tokens.next()) != null) {
			// Triples without a key are skipped.
			if (triple.second == null)
				continue;

			if (triple.second.equals("other")) {
				collectOptions(triple.third, result);
			}
			else if (!result.containsKey(triple.second)) {
				// A key without a value is stored as an empty string, so later lookups still find
				// the key.
				result.put(triple.second,
						(triple.third == null) ? "" : triple.third);
			}
		}
	}

	/**
	 * Fills options from a comma-separated list. Keys already present, whether pre-filled or from
	 * earlier pairs, are kept.
	 */
	public static void parseOptionPairs(String s,
			Hashtable<String, String> options) throws Exception {
		OptionTokenizer tokens = new OptionTokenizer(s);
		tokens.setSeparator(',');
		tokens.setPairMode(true);

		StringTriple triple;
		while ((triple = tokens.next()) != null) {
			if (triple.second == null)
				continue;

			String key;
			String value;

			// A bare key such as SkipDeleted becomes "true", which matches how toString writes
			// true flags.
			if (triple.third == null) {
				key = triple.second;
				value = "true";
			} else {
				key = triple.second;
				value = triple.third;
			}

			// Both given values and the bare-key "true" pass through StringUtils.normalizeValue
			// before storage.
			if (!options.containsKey(key))
				options.put(key, StringUtils.normalizeValue(value));
		}
	}



	/**
	 * A missing key gives defaultValue; a present one is converted by StringUtils.toBoolean, which
	 * also receives defaultValue.
	 */
	static private boolean getBoolean(List<Hashtable<String, String>> options,
			String key, boolean defaultValue) throws Exception {
		String v = getString(options, key, (String)null);

		if (v != null)
			return StringUtils.toBoolean(v, defaultValue);
		else
			return defaultValue;
	}

	/**
	 * The loop stops at the first alias whose key exists, whatever toBoolean makes of its value,
	 * so later aliases are not consulted.
	 */
	static private boolean getBoolean(List<Hashtable<String, String>> options,
			String keys[], boolean defaultValue) throws Exception {
		for (String key : keys) {
			String v = getString(options, key, (String)null);

			if (v != null)
				return StringUtils.toBoolean(v, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * A missing key gives defaultValue; a present one goes through StringUtils.toInt with
	 * defaultValue as its fallback.
	 */
	static private int getInt(List<Hashtable<String, String>> options,
			String key, int defaultValue) throws Exception {
		String v = getString(options, key, (String)null);

		if (v != null)
			return StringUtils.toInt(v, defaultValue);
		else
			return defaultValue;
	}

	/**
	 * This overload follows the same first-alias rule as the array form of getBoolean.
	 */
	static private int getInt(List<Hashtable<String, String>> options,
			String keys[], int defaultValue) throws Exception {
		for (String key : keys) {
			String v = getString(options, key, (String)null);

			if (v != null)
				return StringUtils.toInt(v, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * The key is lowercased, so a table matches only entries stored under lowercase names;
	 * "BatchSize" is looked up as "batchsize".
	 */
	static private String getString(
			List<Hashtable<String, String>> options, String key,
			String defaultValue) {
		key = key.toLowerCase();
		String result = null;

		for (int i = 0, len = options.size(); i < len; i++) {
			Hashtable<String, String> kv = options.get(i);
			// The first table holding the key wins even when its value is empty. Since a Hashtable
			// cannot store null values, only an absent key falls through to defaultValue.
			if (kv.containsKey(key)) {
				result = kv.get(key);
				break;
			}
		}

		return result != null ? result : defaultValue;
	}

	/**
	 * The first alias present wins. Its value is passed through StringUtils.defaultIfEmpty
	 * together with defaultValue.
	 */
	static private String getString(List<Hashtable<String, String>> options,
			String keys[], String defaultValue) throws Exception {
		for (String key : keys) {
			// The null default tells an absent alias apart from a present one.
			String v = getString(options, key, (String)null);

			if (v != null)
				return StringUtils.defaultIfEmpty(v, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * Uses the same table search as getString, then trims the value, splits it with
	 * StringUtils.split on the comma and trims each element.
	 */
	static private String[] getStringArray(
			List<Hashtable<String, String>> options, String key,
			String[] defaultValue) {
		key = key.toLowerCase();
		String result = null;

		for (int i = 0, len = options.size(); i < len; i++) {
			Hashtable<String, String> kv = options.get(i);
			if (kv.containsKey(key)) {
				result = kv.get(key);
				break;
			}
		}

		String [] normResult = null;
		if (result != null) {
			normResult = StringUtils.split(result.trim(), false, listSeparator);

			for (int i = 0; i < normResult.length; i++)
				normResult[i] = normResult[i].trim();
		}

		return normResult != null ? normResult : defaultValue;
	}

	static private String[] getStringArray(
			List<Hashtable<String, String>> options, String[] keys,
			String[] defaultValue) throws Exception {
		for (String key : keys) {
			String[] v = getStringArray(options, key, (String [])null);

			// The first alias that yields an array wins.
			if (v != null)
				return v;
		}

		return defaultValue;
	}

}
