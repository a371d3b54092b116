/*
 * Serves built-in script texts, stored as XML strings, that describe system tables and procedures
 * and the operations they call. A static initializer fills one shared map, keyed by catalog name
 * and then by upper-case script file name, before any method of the class can run; only the REST
 * catalog is filled. Callers obtain a RestScriptCatalog through getInstance or getRestInstance,
 * which bind the new instance to one catalog's inner map, and then look scripts up by file name
 * with getScript, hasScript or getScriptNames. Lookups at both levels upper-case their argument,
 * so every key stored must already be upper-case.
 */
package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBException;

/**
 * Instances come only from the static factory methods, since the constructor is private; each
 * instance reads from the one catalog table chosen when it was created.
 */
public class RestScriptCatalog {
	// Built-in scripts, keyed by catalog name and then by upper-case script file name.
	private static Hashtable<String, Hashtable<String, String>> scripts = new Hashtable<String, Hashtable<String, String>>();

	/**
	 * View of one catalog: after getInstance finds the catalog, this refers to the same inner
	 * Hashtable held in the static map, so every instance for that catalog shares one map rather
	 * than a copy. For an unknown catalog it stays the empty table made by the constructor.
	 */
	private Hashtable<String, String> table;

	/**
	 * Starting with an empty table means a catalog name with no built-in scripts still gives a
	 * usable object whose lookups return null and whose name list is empty.
	 */
	private RestScriptCatalog() {
		table = new Hashtable<String, String>();
	}

	/**
	 * Returns the script text stored under the given file name, or null when the name is null,
	 * empty, or not in this catalog. The name must include its extension as stored: "sys_data.rsd"
	 * is upper-cased to "SYS_DATA.RSD" and found, while "sys_data" finds nothing.
	 */
	public String getScript(String name) {
		String script = null;
		// Null and empty names are rejected here, before toUpperCase, which would throw on a null
		// name.
		if (name != null && name.length() > 0) {
			// Keys are stored upper-case, so upper-casing the argument makes the lookup
			// case-insensitive; "Sys_Tables.rsd" and "SYS_TABLES.RSD" give the same script.
			name = name.toUpperCase();
			if (table.containsKey(name)) {
				script = table.get(name);
			}
		}
		// script stays null on every miss, so callers get the same result for a bad name and for
		// an unknown one.
		return script;
	}

	/**
	 * True exactly when getScript would return a non-null text, so the same rules apply: null or
	 * empty names give false, and the extension must be part of the name.
	 */
	public boolean hasScript(String name) {
		return getScript(name) != null;
	}

	/**
	 * Copies the keys of this catalog's table into a new array, so names come back upper-case with
	 * extensions, such as "SYS_CONNECT.RSD". For the REST catalog the array has 14 entries, one
	 * per put in the static initializer; for an unknown catalog it has length zero. The order
	 * follows the Hashtable's key enumeration, which is not insertion order and should not be
	 * relied on.
	 */
	public String[] getScriptNames() {
		Enumeration<String> en = table.keys();
		// Sized from table.size() before walking the keys; the count matches because, in this
		// class, catalog tables are written only in the static initializer.
		String[] names = new String[table.size()];

		int i = 0;
		while (en.hasMoreElements()) {
			// i marks the next free slot; with one key per slot it ends equal to names.length.
			names[i++] = en.nextElement();
		}

		// A new array is built on every call, so a caller may change it without affecting the
		// catalog.
		return names;
	}

	/**
	 * Shortcut for the only catalog the static initializer fills; equivalent to
	 * getInstance("REST").
	 */
	public static RestScriptCatalog getRestInstance() throws RSBException {
		return getInstance("REST");
	}

	/**
	 * Builds a fresh instance on each call and binds it to the named catalog's map when one
	 * exists. The name is matched case-insensitively, so "rest" and "Rest" both reach the REST
	 * scripts; any other name yields an instance with an empty table rather than an error.
	 */
	public static RestScriptCatalog getInstance(String catalog)
			throws RSBException {
		// Upper-casing mirrors how the static map is keyed; a null catalog name throws here, since
		// toUpperCase runs without a null check.
		catalog = catalog.toUpperCase();
		RestScriptCatalog scriptTable = new RestScriptCatalog();
		if (scripts.containsKey(catalog)) {
			// Shares the stored inner table instead of copying it, so creating an instance is
			// cheap and all instances for a catalog see the same map.
			scriptTable.table = scripts.get(catalog);
		}
		return scriptTable;
	}

	static {
		// The builder is used only to assemble the long SYS_DATA script; every other script is put
		// as a concatenated literal directly.
		StringBuilder sb = new StringBuilder();
		Hashtable<String, String> commonTable = null;

		commonTable = new Hashtable<String, String>();
		// The catalog table is registered before it is filled; because the map holds this same
		// object, entries added afterwards are visible through it. The key must be upper-case to
		// match the upper-cased name getInstance looks up.
		scripts.put("REST".toUpperCase(), commonTable);

		// Each put below keys its script by an upper-case file name with its .RSD or .RSB
		// extension, since getScript upper-cases its argument and would never match a mixed-case
		// key; a second put with the same key would replace the earlier script, as Hashtable.put
		// does. SYS_CONNECT calls restadoTestConnection and writes its result to the toout output.
		commonTable
				.put("SYS_CONNECT.RSD",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"sys_connect\" desc=\"This is a system table that allows you to test a connection.\">"
								+ "  </api:info>"
								+ "  <api:call op=\"restadoTestConnection\" out=\"toout\" /></api:script>");

		// The SYS_DATA script declares a wildcard input plus TableName and branches by method: GET
		// sets method to GET and pushes the rows from restadoGet, while POST, MERGE and DELETE
		// each throw code 500 with a message, so in this built-in form the table serves reads and
		// rejects inserts, updates and deletes.
		sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
				+ "  <api:info title=\"sys_data\" desc=\"This is a system table that provides data from an JSON/XML Document. "
				+ "Normally you do not use this table directly. It is used when you access data from RESTful services.\">"
				+ "    <input name=\"*\"         desc=\"Input varies depending on the table.\" />"
				+ "    <input name=\"TableName\" desc=\"The name of the table.\" />"
				+ "  </api:info>"
				+ "  <api:script method=\"GET\">"
				+ "    <api:set attr=\"method\" value=\"GET\" />"
				+ "    <api:call op=\"restadoGet\">" + "      <api:push />"
				+ "    </api:call>" + "  </api:script>"
				+ "  <!-- To add support for INSERTS please see the Customizing Schemas -> INSERT Execution page within the help for further information and examples. -->"
				+ "  <api:script method=\"POST\">"
				+ "    <api:throw code=\"500\" desc=\"Inserts are currently only supported using custom scripts. To add support for INSERT, please see the "
				+ "Modeling REST Data -> Customizing Schemas -> INSERT Execution page within the product documentation for further information and examples.\" />  </api:script>"
				+ "  <!-- To add support for UPDATES please see the Customizing Schemas -> UPDATE Execution page within the help for further information and examples. -->"
				+ "  <api:script method=\"MERGE\">"
				+ "    <api:throw code=\"500\" desc=\"Updates are currently only supported using custom scripts. To add support for UPDATE, please see the "
				+ "Modeling REST Data -> Customizing Schemas -> UPDATE Execution page within the product documentation for further information and examples.\" />"
				+ "  </api:script>"
				+ "  <!-- To add support for DELETES please see the Customizing Schemas -> DELETE Execution page within the help for further information and examples. -->"
				+ "  <api:script method=\"DELETE\">"
				+ "    <api:throw code=\"500\" desc=\"Deletes are currently only supported using custom scripts. To add support for DELETE, please see the Modeling REST Data -> Customizing Schemas -> UPDATE Execution page within the product documentation for further information and examples.\" />"
				+ "  </api:script></api:script>");

		// The builder's text is captured here before the builder is cleared on the next step.
		commonTable.put("SYS_DATA.RSD", sb.toString());

		// Clearing empties the buffer; no later entry appends to it again.
		sb.setLength(0);

		// SYS_DISCONNECT passes the incoming _input item to restadoDisconnect and pushes its
		// result.
		commonTable
				.put("SYS_DISCONNECT.RSD",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"Sys_Disconnect\" desc=\"This is a system table that allows you to disconnect a connection.\">"
								+ "  </api:info>"
								+ "  <api:call op=\"restadoDisconnect\" input=\"_input\">"
								+ "    <api:push />" + "  </api:call></api:script>");

		// SYS_INDEXES uses the rsb: script namespace instead of api:, lists the attributes each
		// index row carries, takes TableName as input and pushes rows from coreListIndexes.
		commonTable
				.put("SYS_INDEXES.RSD",
						"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
								+ "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">"
								+ "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />"
								+ "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />"
								+ "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />"
								+ "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />"
								+ "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />"
								+ "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>"
								+ "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />"
								+ "    <attr name=\"Type\"                         desc=\"The type of the column.\" />"
								+ "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />"
								+ "        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />"
								+ "  </rsb:info>"
								+ "  <rsb:push op=\"coreListIndexes\" />" + "</rsb:script>");

		// SYS_TABLECOLUMNS pushes one item named column per entry from restadoSysTableColumns; the
		// IsKey and IsReadOnly flags are typed boolean through xs:type.
		commonTable
				.put("SYS_TABLECOLUMNS.RSD",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"sys_tablecolumns\" desc=\"This scripts lists the table columns.\">"
								+ "    <attr  name=\"ColumnName\"                       desc=\"The name of the column.\" />"
								+ "    <attr  name=\"IsKey\"          xs:type=\"boolean\" desc=\"Whether or not the column is a key.\" />"
								+ "    <attr  name=\"SystemDataType\"                   desc=\"The datatype of the column.\" />"
								+ "    <attr  name=\"IsReadOnly\"     xs:type=\"boolean\" desc=\"Whether or not the column is read-only.\" />"
								+ "    <attr  name=\"Description\"                      desc=\"The description of the column.\" />"
								+ "    <input name=\"TableName\"                        desc=\"The name of the table to describe.\" />"
								+ "  </api:info>"
								+ "  <api:call op=\"restadoSysTableColumns\" out=\"column\">"
								+ "    <api:push item=\"column\" />"
								+ "  </api:call>" + "</api:script>");

		// SYS_TABLES pushes one item named table per entry returned by restadoSysTables, with Id,
		// SchemaName, CatalogName, TableType# and TableName attributes.
		commonTable
				.put("SYS_TABLES.RSD",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"sys_tables\" desc=\"This lists the available tables.\">"
								+ "    <attr name=\"Id\" />"
								+ "    <attr name=\"SchemaName\" />"
								+ "    <attr name=\"CatalogName\" />"
								+ "    <attr name=\"TableType#\" />"
								+ "    <attr name=\"TableName\"   desc=\"The name of the table.\" />"
								+ "  </api:info>"
								+ "  <api:call op=\"restadoSysTables\" out=\"table\">"
								+ "    <api:push item=\"table\" />"
								+ "  </api:call>" + "</api:script>");

		// CREATESCHEMA is a procedure script with inputs and a Result output, stored under .RSB
		// like the other procedures below, while table scripts use .RSD; it requires TableName and
		// pushes what restadoCreateSchema returns.
		commonTable
				.put("CREATESCHEMA.RSB",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"CreateSchema\" desc=\"Creates a schema file for the collection.\">"
								+ "    <input  name=\"TableName\"    required=\"True\"                                 desc=\"The name of the collection and also the name of the schema (RSD) file.\" />"
								+ "    <input  name=\"Format\"                       values=\"XML,JSON\"               desc=\"The format of the returned data\" />"
								+ "    <input  name=\"URI\"                                                          desc=\"The Uniform Resource Identifier (URI) of the RESTful resource.\" />"
								+ "    <input  name=\"XPath\"                                                        desc=\"The XPath of an element that repeats at the same height within the document (used to split the document into multiple rows).\" />"
								+ "    <input  name=\"FileLocation\"                                                 desc=\"The folder path where the generated schema (RSD) file will be stored. When specified the TableName will be used as the schema file name.\" />"
								+ "    <input  name=\"FileName\"                                                     desc=\"The complete schema (RSD) file name of the generated schema. This input takes precedence of FileLocation.\" />"
								+ "    <input  name=\"Method\"                                         default=\"GET\" desc=\"The HTTP method to use when retrieving data.\" />"
								+ "    <input  name=\"ContentType\"                                                  desc=\"The Content-Type header to send with PostData, if any is provided.\" />"
								+ "    <input  name=\"Data\"                                                         desc=\"The data to send in the HTTP request body.\" />"
								+ "    <output name=\"Result\"                                                       desc=\"Returns Success or Failure.\" />"
								+ "  </api:info>"
								+ "  <api:call op=\"restadoCreateSchema\">"
								+ "    <api:push />" + "  </api:call>"
								+ "</api:script>");

		// GETOAUTHACCESSTOKEN copies AccessType, Scope and AccessToken from _input into
		// OAuthParam: attributes, each only when present through api:check, then sets operation to
		// GetOAuthAccessToken and calls utiladoCloudOAuth with ignoreprefix ggl, pushing the toout
		// item. The OAuth 1.0 inputs sit between the v1 comments in its info block.
		commonTable
				.put("GETOAUTHACCESSTOKEN.RSB",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"GetOAuthAccessToken\" desc=\"Obtains the OAuth access token to be used for authentication with data sources using OAuth.\">"
								+ "    <input  name=\"Other_Options\"                                                                    desc=\"Other options to control behavior of OAuth.\" />"
								+ "    <!-- v1 -->"
								+ "    <input  name=\"Cert\"                                                                             desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" />"
								+ "    <input  name=\"Cert_Password\"                                                                    desc=\"Personal certificate password. Only available for OAuth 1.0.\" />"
								+ "    <input  name=\"AuthToken\"                                                                        desc=\"The request token returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" />"
								+ "    <input  name=\"AuthKey\"                                                                          desc=\"The request secret key returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" />"
								+ "    <input  name=\"AuthSecret\"                                                                       desc=\"The legacy name for AuthKey, included for compatibility.\" />"
								+ "    <input  name=\"Sign_Method\"            values=\"HMAC-SHA1,PLAINTEXT\"          default=\"HMAC-SHA1\" desc=\"The signature method used to calculate the signature for OAuth 1.0.\" />"
								+ "    <!-- end v1 -->"
								+ "    <input  name=\"GrantType\"              values=\"CODE,PASSWORD,CLIENT,REFRESH\"                     desc=\"Authorization grant type. Only available for OAuth 2.0.\" />"
								+ "    <input  name=\"Post_Data\"                                                                        desc=\"The post data to submit, if any.\" />"
								+ "    <input  name=\"AuthMode\"               values=\"APP, WEB\"                     default=\"WEB\"       desc=\"The type of authentication mode to use.\" />"
								+ "    <input  name=\"Verifier\"                                                                         desc=\"The verifier code returned by the data source after permission for the app to connect has been granted.  WEB AuthMode only.\" />"
								+ "    <input  name=\"Scope\"                                                                            desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" />"
								+ "    <input  name=\"CallbackURL\"                                                                      desc=\"This field determines where the response is sent. \" />"
								+ "    <input  name=\"Prompt\"                                                                           desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\"  default=\"SELECT_ACCOUNT\"/>"
								+ "    <input  name=\"AccessType\"                                                                       desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" />"
								+ "    <input  name=\"State\"                                                                            desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />"
								+ "    <output name=\"OAuthAccessToken\"                                                                 desc=\"The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.\" />"
								+ "    <output name=\"OAuthAccessTokenSecret\"                                                           desc=\"The OAuth access token secret.\" />"
								+ "    <output name=\"OAuthRefreshToken\"                                                                desc=\"A token that may be used to obtain a new access token.\" />"
								+ "    <output name=\"ExpiresIn\"                                                                        desc=\"The remaining lifetime on the access token.\" />"
								+ "    <output name=\"*\"                                                                                desc=\"Other outputs that may be returned by the data source.\" />"
								+ "  </api:info>" + "  <api:check attr=\"_input.AccessType\">"
								+ "    <api:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" />"
								+ "  </api:check>" + "  <api:check attr=\"_input.Scope\">"
								+ "    <api:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" />"
								+ "  </api:check>" + "  <api:check attr=\"_input.AccessToken\">"
								+ "    <api:set attr=\"OAuthParam:access_token\" value=\"[_input.AccessToken]\" />"
								+ "  </api:check>"
								+ "  <api:set attr=\"operation\" value=\"GetOAuthAccessToken\" />"
								+ "  <api:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">"
								+ "    <api:push item=\"toout\" />" + "  </api:call>"
								+ "</api:script>");

		// GETOAUTHAUTHORIZATIONURL follows the same pattern but copies only AccessType and Scope,
		// fixes response_type to CODE and sets Operation to GetOAuthAuthorizationURL before the
		// same utiladoCloudOAuth call; its outputs include URL and the AuthToken and AuthKey that
		// GETOAUTHACCESSTOKEN accepts as inputs.
		commonTable
				.put("GETOAUTHAUTHORIZATIONURL.RSB",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"GetOAuthAuthorizationURL\" desc=\"Obtains the OAuth authorization URL used for authentication with data sources using OAuth.\">"
								+ "    <!-- v1 -->"
								+ "    <input  name=\"Cert\"                                                            desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" />"
								+ "    <input  name=\"Cert_Password\"                                                   desc=\"Personal certificate password. Only available for OAuth 1.0.\" />"
								+ "    <input  name=\"Sign_Method\"    values=\"HMAC-SHA1,PLAINTEXT\" default=\"HMAC-SHA1\" desc=\"The signature method used to calculate the signature for OAuth 1.0.\" />"
								+ "    <!-- end v1 -->"
								+ "    <input  name=\"Scope\"                                                           desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" />"
								+ "    <input  name=\"CallbackURL\"                                                     desc=\"The URL the user will be redirected to after authorizing your application.\" />"
								+ "    <input  name=\"Prompt\"                                                          desc=\"This field indicates the prompt to present the user. It accepts one of the following values: NONE, CONSENT, SELECT ACCOUNT. The default is SELECT_ACCOUNT, so a given user will be prompted to select the account to connect to. If it is set to CONSENT, the user will see a consent page every time, even if they have previously given consent to the application for a given set of scopes. Lastly, if it is set to NONE, no authentication or consent screens will be displayed to the user.\"  default=\"SELECT_ACCOUNT\"/>"
								+ "    <input  name=\"AccessType\"                                                      desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" />"
								+ "    <input  name=\"State\"                                                           desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Possible uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />"
								+ "    <input  name=\"Other_Options\"                                                   desc=\"Other options to control the behavior of OAuth.\" />"
								+ "    <output name=\"AuthToken\"                                                       desc=\"The authorization token, passed into the GetOAuthAccessToken stored procedure.\" />"
								+ "    <output name=\"AuthKey\"                                                         desc=\"The authorization secret token, passed into the GetOAuthAccessToken stored procedure.\" />"
								+ "    <output name=\"AuthSecret\"                                                      desc=\"A legacy name used for AuthKey, accepted for compatibility.\" />"
								+ "    <output name=\"URL\"                                                             desc=\"The URL to complete user authentication.\" />"
								+ "  </api:info>" + "  <api:check attr=\"_input.AccessType\">"
								+ "    <api:set attr=\"OAuthParam:access_type\" value=\"[_input.AccessType]\" />"
								+ "  </api:check>" + "  <api:check attr=\"_input.Scope\">"
								+ "    <api:set attr=\"OAuthParam:scope\" value=\"[_input.Scope]\" />"
								+ "  </api:check>"
								+ "  <api:set attr=\"response_type\" value=\"CODE\" />"
								+ "  <api:set attr=\"Operation\" value=\"GetOAuthAuthorizationURL\" />"
								+ "  <api:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">"
								+ "    <api:push item=\"toout\" />" + "  </api:call>"
								+ "</api:script>");

		// REFRESHOAUTHACCESSTOKEN reuses the GetOAuthAccessToken operation but fixes grant_type to
		// REFRESH and authmode to WEB, so the caller supplies only the required OAuthRefreshToken.
		commonTable
				.put("REFRESHOAUTHACCESSTOKEN.RSB",
						"<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">"
								+ "  <api:info title=\"RefreshOAuthAccessToken\" desc=\"Exchanges a refresh token for a new access token.\">"
								+ "    <input  name=\"OAuthRefreshToken\"      required=\"true\" desc=\"The refresh token returned from the original authorization code exchange.\" />"
								+ "    <output name=\"OAuthAccessToken\"                       desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\" />"
								+ "    <output name=\"OAuthAccessTokenSecret\"                 desc=\"The new OAuthAccessTokenSecret returned from the service.\" />"
								+ "    <output name=\"OAuthRefreshToken\"                      desc=\"The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.\" />"
								+ "    <output name=\"ExpiresIn\"                              desc=\"The remaining lifetime on the access token.\" />"
								+ "  </api:info>"
								+ "  <api:set attr=\"grant_type\" value=\"REFRESH\" />"
								+ "  <api:set attr=\"authmode\" value=\"WEB\" />"
								+ "  <api:set attr=\"Operation\" value=\"GetOAuthAccessToken\" />"
								+ "  <api:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">"
								+ "    <api:push item=\"toout\" />" + "  </api:call>"
								+ "</api:script>");

		// SYS_ACTIVATELICENSE pushes coreInstallLicense with a required ProductKey and
		// FileLocation; it is marked hidden through other:ishidden, as are the two scripts that
		// follow.
		commonTable
				.put("SYS_ACTIVATELICENSE.RSB",
						"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
								+ "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">"
								+ "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>"
								+ "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>"
								+ "  </rsb:info>"
								+ "  <rsb:push op=\"coreInstallLicense\"/>"
								+ "</rsb:script>");

		// SYS_CLEARMETADATACACHE pushes coreClearMetadataCache; CacheType is restricted to the
		// listed values and Name names a table or procedure.
		commonTable
				.put("SYS_CLEARMETADATACACHE.RSB",
						"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
								+ "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">"
								+ "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />"
								+ "    <input name=\"Name\" desc=\"The table or procedure name.\"/>"
								+ "  </rsb:info>"
								+ "  <rsb:push op=\"coreClearMetadataCache\"/>"
								+ "</rsb:script>");

		// Pushes the same coreInstallLicense operation as SYS_ACTIVATELICENSE, but with Name,
		// Email and FileLocation as its required inputs instead of a product key.
		commonTable
				.put("SYS_INSTALLTRIALLICENSE.RSB",
						"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
								+ "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">"
								+ "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>"
								+ "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>"
								+ "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>"
								+ "  </rsb:info>"
								+ "  <rsb:push op=\"coreInstallLicense\"/>"
								+ "</rsb:script>");

		// SYS_EXTENSIONCOLUMNS has an info block and no operation: it only declares the
		// NextPageToken column, a string of column size 255 marked other:isinternal and tagged as
		// an api_call extension.
		commonTable
				.put("SYS_EXTENSIONCOLUMNS.RSD",
						"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
								+ "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">"
								+ "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />"
								+ "  </rsb:info>" + "</rsb:script>");
	}
}
