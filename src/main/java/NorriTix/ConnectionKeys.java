/*
 * Holds the property names used for connection settings as shared string constants, so that every
 * reader and writer of those settings uses the same spelling. It is plain data: there is no state
 * or behaviour, and nothing to call in any order.
 */
package NorriTix;

/**
 * Each constant except emptyValue is an all-lowercase run of letters with no separators. Its
 * camel-case Java name does not match that spelling, so a lookup must use the constant itself and
 * not a string retyped from the name.
 */
public class ConnectionKeys {
	public static final String tableNameMaxSizeKey                  = "tablenamemaxsize";
	public static final String commandTimeoutKey                    = "commandtimeout";
    public static final String providerNameKey                      = "providername";
    /**
     * This is the empty string, not a property name, although it sits among the keys.
     */
    public static final String emptyValue                           = "";
    public static final String contextIdKey                         = "contextid";
    public static final String providerPathKey                      = "providerpath";
    public static final String connectionStringKey                  = "connectionstring";
    public static final String storeUpperCaseIdentifiersKey         = "storesuppercaseidentifiers";
    public static final String storeLowerCaseIdentifiersKey         = "storeslowercaseidentifiers";
    public static final String convertDateTimeToGmtKey              = "convertdatetimetogmt";
    public static final String storeGmtDateTimeKey                  = "storegmtdatetime";
    public static final String dateTimeStringFormatKey              = "datetimestringformat";
    public static final String booleanAsBitKey                      = "booleanasbit";
    public static final String queryPassthroughKey                  = "querypassthrough";
    public static final String ignoreTypeErrorsKey                  = "ignoretypeerrors";
    public static final String replaceInvalidDatesWithNullKey       = "replaceinvaliddateswithnull";
    public static final String bytesPerCharacterKey                 = "bytespercharacter";
    public static final String verbosityKey                         = "verbosity";
    public static final String userConnectionIdKey                  = "userconnectionid";
    public static final String validateStoredProcedureParametersKey = "validatestoredprocedureparameters";	
}
