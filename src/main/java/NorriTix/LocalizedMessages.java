/*
 * Holds the connector's English message texts as constants and one shared Localizer that can
 * replace them for the Japanese locale. The constructor fills a table keyed by the exact English
 * text. localize consults that table only when the locale is the Japanese one, and returns
 * anything without a non-empty entry unchanged. format and newException pass the shared instance
 * as the Localizer to MessageFormatter, together with the message and its arguments.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBException;

public class LocalizedMessages implements Localizer {
  /**
   * Shared instance used by format and newException; it is built when the class loads, so the
   * table is filled before any static call can reach it.
   */
  public static LocalizedMessages instance = new LocalizedMessages();

  /**
   * Each constant's text doubles as its lookup key in translations, so changing a constant without
   * changing its key makes localize return the English text.
   */
  public static final String URL_EMPTY = "URL is null or empty.";

  /**
   * Takes one argument in {0}; the table value keeps {0}, so the same argument list fits both
   * texts.
   */
  public static final String ATTACHMENT_URL_FAILED = "The new attachment URL could not be retrieved: {0}";

  public static final String INVALID_LOCAL_FILENAME = "The local filename is invalid.";

  public static final String PARAMETER_COUNT_MISMATCH = "Your parameter names and values must contain the same number of entries.";

  public static final String GAE_UNSUPPORTED = "This operation is not supported in the GAE platform.";

  public static final String INVALID_URL = "Invalid URL: {0}";

  public static final String REMOTE_FILE_REQUIRED = "The remote file must be specified.";

  public static final String USER_PASSWORD_SITE_REQUIRED = "The user, password, or site URL cannot be empty.";

  public static final String SITE_URL_REQUIRED = "The site URL cannot be empty.";

  public static final String METADATA_VALUE_REQUIRED = "Each MetadataName must have a corresponding MetadataValue.";

  public static final String SSO_AUTH_SCHEME_REQUIRED = "To perform Single Sign On, you must use the NTLM or NEGOTIATE Auth Scheme.";

  public static final String PASSWORD_COOKIE_OR_SSO_REQUIRED = "You must either set a password, provide an auth cookie, or enable SSO to connect to SharePoint.";

  public static final String COOKIE_OR_CREDENTIALS_ONLINE = "You must either set an auth cookie or specify a username and password to connect to SharePoint Online.";

  public static final String LOCATION_OR_SCHEMA_DIR_REQUIRED = "You must specify the Location connection string property or specify the Schema Directory where the schema file will be written.";

  /**
   * Takes two arguments; the table value puts {1} before {0}, so arguments are bound by number,
   * not by where they appear in the text.
   */
  public static final String DELETE_KEY_REQUIRED = "Specify the {0} to delete data from {1}.";

  public static final String INSERT_LIST_REQUIRED = "The list in which the item is to be inserted must be specified.";

  public static final String LIST_REQUIRED = "The list must be specified.";

  /**
   * Has no table entry, so localize returns it in English for every locale.
   */
  public static final String LIST_NOT_FOUND = "The list {0} was not found.";

  /**
   * The key in the constructor repeats the double space after {0}; the lookup only hits when the
   * text matches exactly.
   */
  public static final String UPDATE_COLUMN_REQUIRED = "Specify the {0} column  to update data in the {1} table.";

  public static final String INVALID_ID = "Invalid Id.";

  public static final String TAXONOMY_FIELD_NOT_FOUND = "A taxonomy field with the name {0} could not be located.";

  public static final String UNSUPPORTED_OPERATOR = "Unsupported operator in filter criteria: [{0}]";

  public static final String PAGE_SIZE_HINT = "There may be additional results to return that were missed by the query. Specify a higher page size to get all results.";

  public static final String COLUMN_NOT_FOUND = "The {0} column is not found.";

  public static final String QUERY_INVALID = "The {0} query is invalid. Error: {1}";

  public static final String SET_CLAUSE_UNEVALUATED = "The value in set clause could not be evaluated.";

  public static final String SET_CLAUSE_GENERAL_COLUMN = "The column in set clause MUST be the general column.";

  public static final String NOT_UPDATE_STATEMENT = "The statement is not an UPDATE statement.";

  /**
   * Its table value is the same English text, so the Japanese locale sees no change.
   */
  public static final String ONLINE_AUTH_FAILED = "The request to SharePoint Online could not be authenticated. {0}";

  public static final String AUTH_COOKIE_RETRIEVAL_FAILED = "The authentication cookie could not be retrieved from SharePoint Online.";

  public static final String TABLE_NAME_REQUIRED = "The table name is required";

  public static final String FILE_PROPERTY_REQUIRED = "The File connection property is required";

  public static final String CONNECTION_ID_NOT_FOUND = "The connection Id does not exist.";

  public static final String URL_REQUIRED = "The URL is required";

  public static final String XML_PARSE_FAILED = "The XML could not be parsed: {0}";

  public static final String SET_PROPERTY_ERROR = "Connection set property error, Property: {0} , Value: {1}";

  public static final String SET_PROPERTY_FAILED = "Connection set property failed.";

  /**
   * The table value for this and the next constant reads "is failed", so the Japanese locale gets
   * a slightly different English wording.
   */
  public static final String HOST_NAME_RETRIEVAL_FAILED = "Retrieving SharePoint host name failed.";

  public static final String REALM_RETRIEVAL_FAILED = "Retrieving SharePoint realm failed.";

  public static final String TABLE_NOT_SUPPORTED_REST = "The '{0}' table is not supported in REST API.";

  /**
   * This constant and the five after it, through INVALID_INPUT, have no table entry and stay in
   * English for every locale.
   */
  public static final String OAUTH_REST_REQUIRED = "To connect to Sharepoint Online using the REST schema, AuthScheme=OAuth or AuthScheme=OAuthJWT is required.";

  public static final String CLIENT_CREDENTIALS_UNSUPPORTED = "The OAuth flow with CLIENT Credentials is not supported for Sharepoint Online REST API. You can use the CLIENT Credentials flow by specifying a certificate via the OAuthJWTCert and OAuthJWTCertType connection properties.";

  public static final String OAUTH_ONLINE_REST_ONLY = "AuthScheme=OAuth is only supported on Sharepoint Online and when Schema=REST.";

  /**
   * Takes one argument in {0}.
   */
  public static final String INPUT_REQUIRED = "The input, '{0}' must be specified.";

  /**
   * Takes two arguments, {0} and {1}.
   */
  public static final String INPUT_INCONSISTENT = "The input '{0}' must be consistent with the input '{1}'.";

  public static final String INVALID_INPUT = "Please provide correct input for {0}.";

  /**
   * The table value words this text differently, still in English and still with {0}.
   */
  public static final String BATCH_NOT_SUPPORTED = "The batch operation is not supported for the '{0}' table.";

  public static final String ATTACHMENTS_INPUT_REQUIRED = "Both a List and an ItemId must be specified to return Attachments.";

  public static final String VALID_TERMS_INPUT_REQUIRED = "Both a List and an ColumnName must be specified to return GetValidTerms.";

  public static final String VIEWS_LIST_REQUIRED = "The List must be specified to return Views.";

  /**
   * Keyed by English text and written only by the constructor; Hashtable takes no null keys or
   * values.
   */
  private Hashtable<String, String> translations = null;

  /**
   * Fills the table once, with literal copies of the constant texts as keys rather than references
   * to the constants. Some values are escaped Unicode strings; others are English, either
   * identical to the key or reworded. The insertion order does not follow the constant order,
   * which does not matter for a hash lookup.
   */
  protected LocalizedMessages() {
    translations = new Hashtable<String, String>();
    translations.put("URL is null or empty.", "URL \u304C null \u307E\u305F\u306F\u7A7A\u3067\u3059\u3002");
    translations.put("The new attachment URL could not be retrieved: {0}", "\u65B0\u3057\u3044\u6DFB\u4ED8\u30D5\u30A1\u30A4\u30EB\u306EURL\u304C\u53D6\u5F97\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F: {0}");
    translations.put("The local filename is invalid.", "\u6307\u5B9A\u3055\u308C\u305F\u30ED\u30FC\u30AB\u30EB\u30D5\u30A1\u30A4\u30EB\u540D\u304C\u7121\u52B9\u3067\u3059\u3002");
    translations.put("Your parameter names and values must contain the same number of entries.", "\u30D1\u30E9\u30E1\u30FC\u30BF\u540D\u306E\u30A8\u30F3\u30C8\u30EA\u6570\u306F\u30D1\u30E9\u30E1\u30FC\u30BF\u5024\u306E\u30A8\u30F3\u30C8\u30EA\u6570\u3068\u540C\u3058\u3067\u306A\u3051\u308C\u3070\u306A\u308A\u307E\u305B\u3093\u3002");
    translations.put("This operation is not supported in the GAE platform.", "\u3053\u306E\u64CD\u4F5C\u306FGAE\u30D7\u30E9\u30C3\u30C8\u30D5\u30A9\u30FC\u30E0\u3067\u30B5\u30DD\u30FC\u30C8\u3055\u308C\u3066\u3044\u307E\u305B\u3093\u3002");
    translations.put("Invalid URL: {0}", "\u7121\u52B9\u306AURL: {0}");
    translations.put("The remote file must be specified.", "\u30EA\u30E2\u30FC\u30C8\u30D5\u30A1\u30A4\u30EB\u3092\u6307\u5B9A\u3059\u308B\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059!");
    translations.put("The user, password, or site URL cannot be empty.", "\u30E6\u30FC\u30B6\u30FC\u3001\u30D1\u30B9\u30EF\u30FC\u30C9\u3001\u307E\u305F\u306FWeb\u30B5\u30A4\u30C8\u306EURL\u3092\u7A7A\u306B\u3059\u308B\u3053\u3068\u306F\u3067\u304D\u307E\u305B\u3093\u3002");
    translations.put("The site URL cannot be empty.", "Web\u30B5\u30A4\u30C8\u306EURL\u3092\u7A7A\u306B\u3059\u308B\u3053\u3068\u306F\u3067\u304D\u307E\u305B\u3093\u3002");
    translations.put("Each MetadataName must have a corresponding MetadataValue.", "\u5404MetadataName\u306B\u5BFE\u5FDC\u3059\u308BMetadataValue\u3092\u6307\u5B9A\u3059\u308B\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059\u3002");
    translations.put("To perform Single Sign On, you must use the NTLM or NEGOTIATE Auth Scheme.", "NTLM\u3068NEGOTIATE\u8A8D\u8A3C\u65B9\u5F0F\u3067\u30B7\u30F3\u30B0\u30EB\u306A\u30B5\u30A4\u30F3\u30AA\u30F3\u306E\u307F\u3092\u4F7F\u7528\u3059\u308B\u3053\u3068\u304C\u3067\u304D\u307E\u3059\u3002");
    translations.put("You must either set a password, provide an auth cookie, or enable SSO to connect to SharePoint.", "SharePoint\u306B\u63A5\u7D9A\u3059\u308B\u306B\u306F\u3001\u30D1\u30B9\u30EF\u30FC\u30C9\u306E\u8A2D\u5B9A\u3001\u8A8D\u8A3C\u30AF\u30C3\u30AD\u30FC\u306E\u8A2D\u5B9A\u3001SSO\u306E\u6709\u52B9\u5316\u306E\u3044\u305A\u308C\u304B\u3092\u884C\u3046\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059\u3002");
    translations.put("You must either set an auth cookie or specify a username and password to connect to SharePoint Online.", "SharePoint\u30AA\u30F3\u30E9\u30A4\u30F3\u306B\u63A5\u7D9A\u3059\u308B\u306B\u306F\u3001\u8A8D\u8A3C\u30AF\u30C3\u30AD\u30FC\u3092\u8A2D\u5B9A\u3059\u308B\u304B\u3001\u307E\u305F\u306F\u30E6\u30FC\u30B6\u30FC\u540D\u3068\u30D1\u30B9\u30EF\u30FC\u30C9\u3092\u6307\u5B9A\u3059\u308B\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059\u3002");
    translations.put("You must specify the Location connection string property or specify the Schema Directory where the schema file will be written.", "Location\u63A5\u7D9A\u6587\u5B57\u5217\u30D7\u30ED\u30D1\u30C6\u30A3\u3092\u6307\u5B9A\u3059\u308B\u304B\u3001\u307E\u305F\u306F\u30B9\u30AD\u30FC\u30DE\u30D5\u30A1\u30A4\u30EB\u304C\u66F8\u304D\u8FBC\u307E\u308C\u308BSchemaDirectory\u3092\u6307\u5B9A\u3059\u308B\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059\u3002");
    translations.put("The list must be specified.", "\u30EA\u30B9\u30C8\u3092\u6307\u5B9A\u3059\u308B\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059\u3002");
    translations.put("Specify the {0} to delete data from {1}.", "{1}\u304B\u3089\u30C7\u30FC\u30BF\u3092\u524A\u9664\u3059\u308B\u305F\u3081\u306B\u306F\u3001{0}\u3092\u6307\u5B9A\u3057\u307E\u3059\u3002");
    translations.put("The list in which the item is to be inserted must be specified.", "\u9805\u76EE\u304C\u633F\u5165\u3055\u308C\u308B\u30EA\u30B9\u30C8\u3092\u6307\u5B9A\u3059\u308B\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059\u3002");
    translations.put("Specify the {0} column  to update data in the {1} table.", "{1}\u30C6\u30FC\u30D6\u30EB\u306B\u30C7\u30FC\u30BF\u3092\u66F4\u65B0\u3059\u308B\u305F\u3081\u306B\u306F\u3001{0}\u5217\u3092\u6307\u5B9A\u3057\u307E\u3059\u3002");
    translations.put("Invalid Id.", "\u7121\u52B9\u306AID\u3002");
    translations.put("A taxonomy field with the name {0} could not be located.", "{0}\u3068\u3044\u3046\u5206\u985E\u6CD5\u30D5\u30A3\u30FC\u30EB\u30C9\u304C\u898B\u3064\u304B\u308A\u307E\u305B\u3093\u3067\u3057\u305F\u3002");
    translations.put("Unsupported operator in filter criteria: [{0}]", "\u30D5\u30A3\u30EB\u30BF\u57FA\u6E96\u306B\u30B5\u30DD\u30FC\u30C8\u3055\u308C\u3066\u3044\u306A\u3044\u6F14\u7B97\u5B50\u304C\u3042\u308A\u307E\u3059: [{0}]");
    translations.put("There may be additional results to return that were missed by the query. Specify a higher page size to get all results.", "\u30AF\u30A8\u30EA\u306B\u3088\u3063\u3066\u8FD4\u3055\u306A\u3044\u7D50\u679C\u304C\u3042\u308B\u304B\u3082\u3057\u308C\u307E\u305B\u3093\u3002\u3059\u3079\u3066\u306E\u7D50\u679C\u3092\u53D6\u5F97\u3059\u308B\u305F\u3081\u306B\u306F\u3001\u3088\u308A\u5927\u304D\u306A\u30DA\u30FC\u30B8\u30B5\u30A4\u30BA\u3092\u6307\u5B9A\u3057\u3066\u304F\u3060\u3055\u3044\u3002");
    // From here through the XML entry, each value repeats its key, so localize returns the same
    // English text for the Japanese locale.
    translations.put("The request to SharePoint Online could not be authenticated. {0}", "The request to SharePoint Online could not be authenticated. {0}");
    translations.put("The authentication cookie could not be retrieved from SharePoint Online.", "The authentication cookie could not be retrieved from SharePoint Online.");
    translations.put("The table name is required", "The table name is required");
    translations.put("The File connection property is required", "The File connection property is required");
    translations.put("The connection Id does not exist.", "The connection Id does not exist.");
    translations.put("The URL is required", "The URL is required");
    translations.put("Connection set property error, Property: {0} , Value: {1}", "Connection set property error, Property: {0} , Value: {1}");
    translations.put("Connection set property failed.", "Connection set property failed.");
    translations.put("The XML could not be parsed: {0}", "The XML could not be parsed: {0}");
    translations.put("Retrieving SharePoint host name failed.", "Retrieving SharePoint host name is failed.");
    translations.put("Retrieving SharePoint realm failed.", "Retrieving SharePoint realm is failed.");
    translations.put("The {0} column is not found.", "The {0} column is not found.");
    translations.put("The {0} query is invalid. Error: {1}", "The {0} query is invalid. Error: {1}");
    translations.put("The value in set clause could not be evaluated.", "The value in set clause could not be evaluated.");
    translations.put("The column in set clause MUST be the general column.", "The column in set clause MUST be the general column.");
    // The value words this text differently from the constant.
    translations.put("The statement is not an UPDATE statement.", "The statement is not the update statement.");
    translations.put("The '{0}' table is not supported in REST API.", "The '{0}' table is not supported in REST API.");
    translations.put("The batch operation is not supported for the '{0}' table.", "The batch operation does not support for the '{0}' table.");
    translations.put("Both a List and an ItemId must be specified to return Attachments.", "\u6DFB\u4ED8\u30D5\u30A1\u30A4\u30EB\u3092\u8FD4\u3059\u306B\u306F\u3001List\u3068ItemId\u306E\u4E21\u65B9\u3092\u6307\u5B9A\u3059\u308B\u5FC5\u8981\u304C\u3042\u308A\u307E\u3059\u3002");
    // Value equals the key, so this message stays in English.
    translations.put("Both a List and an ColumnName must be specified to return GetValidTerms.", "Both a List and an ColumnName must be specified to return GetValidTerms.");
    translations.put("The List must be specified to return Views.", "\u30AF\u30A8\u30EA\u3067\u8981\u6C42\u3059\u308B\u30D3\u30E5\u30FC\u306E\u57FA\u306B\u306A\u308B\u30EA\u30B9\u30C8\u3092\u6307\u5B9A\u3057\u3066\u304F\u3060\u3055\u3044\u3002");
  }

  /**
   * Returns text unchanged unless locale equals MessageFormatter.JAPANESE and the table holds a
   * non-empty value for that exact text. For example, localize(JAPANESE, INVALID_ID) gives the
   * table value, while localize(JAPANESE, LIST_NOT_FOUND) gives back the English constant. A null
   * locale throws NullPointerException from equals, and with the Japanese locale a null text also
   * throws, because Hashtable.get rejects null keys.
   */
  @Override
  public String localize(String locale, String text) {
    // The input is the default result for every other path.
    String result = text;
    if (locale.equals(MessageFormatter.JAPANESE)) {
      String translated = translations.get(text);
      // An empty value is ignored just like a missing one.
      if (!StringUtils.isNullOrEmpty(translated)) {
        result = translated;
      }
    }
    return result;
  }

  /**
   * Delegates to MessageFormatter.format with the shared instance as the Localizer, passing the
   * message and arguments through unchanged.
   */
  public static String format(String message, Object... arguments) {
    return MessageFormatter.format(instance, message, arguments);
  }

  /**
   * Same delegation for building an RSBException, with resourceName and the arguments passed
   * through as given.
   */
  public static RSBException newException(String message, String resourceName, Object... arguments) {
    return MessageFormatter.createException(instance, message, resourceName, arguments);
  }
}
