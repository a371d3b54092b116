/*
 * Describes the connection settings the provider knows as one flat array of strings, which getKeys
 * hands out. Each setting spans fifteen consecutive strings: name, display label, value type,
 * default, comma-separated choices and help text. Then come a true/false flag, a group label, a
 * second true/false flag, a marker slot holding SENSITIVE, PASSWORD or nothing, an order number
 * and a group number. The last three are a condition on another setting, one more flag and
 * space-separated tags. The class keeps no fields, so what a call returns never depends on earlier
 * calls.
 */
package NorriTix;

/**
 * Package-private, so only code in NorriTix can name this class directly; other code reaches the
 * table through the ConnectorKeyProvider type. The records fall into two runs. From AuthKey to
 * XPath each record carries help text and "true" in its ninth slot. From AutoCache to the end the
 * help text is empty and that slot reads "false". Names restart from A in the second run, so the
 * array is not sorted by name as a whole. A default sits in the choices slot where one is given,
 * e.g. FirewallType defaults to NONE out of NONE,TUNNEL,SOCKS4,SOCKS5.
 */
class ConnectionProperties2 implements ConnectorKeyProvider {

	/**
	 * Builds a new array literal on every call, so a caller may sort or overwrite its copy without
	 * changing what the next call returns. Consumers must read it in steps of fifteen: record k
	 * starts at index 15 * k, with its name there and its group label at 15 * k + 7. For example,
	 * AuthScheme is record 1, so its name sits at index 15 and "Authentication" at index 22.
	 * Adding or deleting a single string anywhere shifts every later field into the wrong slot
	 * with no compile-time error. Edits should therefore add or remove fifteen strings together,
	 * keeping the total length divisible by fifteen.
	 */
	@Override
	public String[] getKeys() {
		String os = StringUtils.getOsName();

		int authPropertyCatOrdinal = 0;
		int otherPropertyCatOrdinal = 0;

		// The OS check and the values above are not used to build the property list.
		boolean hideOAuthProps = false;
		if (StringUtils.contains("Unix", os)
				|| StringUtils.contains("Mac", os))
			hideOAuthProps = true;

		return new String[] {
			/* ===== OAuth ===== */
			"AuthKey", "Auth Key", "String", "", "",
			"The authentication secret used to request and obtain the OAuth Access Token.",
			"false", "OAuth", "true", "SENSITIVE", "32",
			"10", "OAuthVersion=1.0", "",
			"OAUTHFIELD",

			/* ===== Authentication ===== */
			"AuthScheme", "Auth Scheme", "String", "None", "None,Basic,Auto,Digest,NTLM,Negotiate,OAuth,OAuthJWT,SFTP,FTP,SSLCertificate,AwsRootKeys,AwsIAMRoles,AwsEC2Roles,AwsMFA,AwsTempCredentials,AwsCredentialsFile,AzureAD,AzureServicePrincipal,AzureMSI,OKTA,ADFS,OneLogin,PingFederate",
			"The type of authentication to use when connecting to remote services.",
			"false", "Authentication", "true", "", "1", "1", "URI=http://*,https://*", "", "",

			/* ===== OAuth ===== */
			"AuthToken", "Auth Token", "String", "", "",
			"The authentication token used to request and obtain the OAuth Access Token.", "false", "OAuth", "true", "SENSITIVE",
			"31", "10", "OAuthVersion=1.0", "", "OAUTHFIELD",

			/* ===== AWS Authentication ===== */
			"AWSAccessKey", "AWS Access Key", "String", "", "", "Your AWS account access key. This value is accessible from your AWS security credentials page.", "true", "AWS Authentication", "true", "SENSITIVE", "5", "3", "AuthScheme=AwsRootKeys,AwsIAMRoles", "", "",
			"AWSPrincipalArn", "AWS Principal Arn", "String", "", "", "The ARN of the SAML Identity provider in your AWS account.", "false", "AWS Authentication", "true", "", "15", "3", "AuthScheme=ADFS,Okta", "", "",
			"AWSRegion", "AWS Region", "String", "NORTHERNVIRGINIA", "OHIO,NORTHERNVIRGINIA,NORTHERNCALIFORNIA,OREGON,CAPETOWN,HONGKONG,MUMBAI,OSAKA,SEOUL,SINGAPORE,SYDNEY,TOKYO,CENTRAL,BEIJING,NINGXIA,FRANKFURT,IRELAND,LONDON,MILAN,PARIS,STOCKHOLM,BAHRAIN,SAOPAULO,GOVCLOUDEAST,GOVCLOUDWEST", "The hosting region for your Amazon Web Services.", "true", "AWS Authentication", "true", "", "20", "3", "", "", "",
			"AWSRoleARN", "AWS Role ARN", "String", "", "", "The Amazon Resource Name of the role to use when authenticating.", "false", "AWS Authentication", "true", "", "10", "3", "AuthScheme=ADFS,AwsIAMRoles,,AwsEC2Roles,AwsMFA,AwsCredentialsFile,Okta,TemporaryCredentials", "", "",
			"AWSSecretKey", "AWS Secret Key", "String", "", "", "Your AWS account secret key. This value is accessible from your AWS security credentials page.", "true", "AWS Authentication", "true", "SENSITIVE", "6", "3", "AuthScheme=AwsRootKeys,AwsIAMRoles", "", "",
			"AWSSessionToken", "AWS Session Token", "String", "", "", "Your AWS session token.", "false", "AWS Authentication", "true", "SENSITIVE", "35", "3", "", "", "",

			/* ===== Azure Authentication ===== */
			"AzureAccessKey", "Azure Access Key", "String", "", "", "The storage key associated with your REST account.", "true", "Azure Authentication", "true", "SENSITIVE", "10", "4", "URI=azureblob://*,azuredatalakestore://*,adl://*,abfs://*,abfss://*", "", "",
			"AzureEnvironment", "Azure Environment", "String", "GLOBAL", "GLOBAL,CHINA,GERMANY,USGOVT,USGOVTDOD", "The Azure Environment to use when establishing a connection.", "false", "Azure Authentication", "true", "", "30", "4", "", "", "",
			"AzureSharedAccessSignature", "Azure Shared Access Signature", "String", "", "", "A shared access key signature that may be used for authentication.", "true", "Azure Authentication", "true", "SENSITIVE", "15", "4", "URI=azureblob://*,azuredatalakestore://*,adl://*,abfs://*,abfss://*", "", "",
			"AzureStorageAccount", "Azure Storage Account", "String", "", "", "The name of your Azure storage account.", "true", "Azure Authentication", "true", "", "5", "4", "URI=azureblob://*,azuredatalakestore://*,adl://*,abfs://*,abfss://*", "", "",
			"AzureTenant", "Azure Tenant", "String", "", "", "The Microsoft Online tenant being used to access data. If not specified, your default tentant will be used.", "false", "Azure Authentication", "true", "", "20", "4", "", "", "",

			/* ===== Other ===== */
			"BackwardsCompatibilityMode", "Backwards Compatibility Mode", "boolean", "false", "", "Set BackwardsCompatibilityMode to true to use the XML/JSON functionality and features available in the 2017 version.", "false", "", "true", "", "", "99", "", "", "",

			/* ===== Schema ===== */
			"BrowsableSchemas", "Browsable Schemas", "String", "", "", "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.", "false", "Schema", "true", "", "2", "35", "", "", "",

			/* ===== Other ===== */
			"Charset", "Charset", "String", "UTF-8", "", "Specifies the session character set for encoding and decoding character data transferred to and from the REST file. The default value is UTF-8.", "false", "", "true", "", "", "99", "", "", "",
			"ClientCulture", "Client Culture", "String", "", "", "This property can be used to specify the format of data (e.g., currency values) that is accepted by the client application.  This property can be used when the client application does not support the machine's culture settings. For example, Microsoft Access requires 'en-US'.", "false", "", "true", "", "", "99", "", "", "",
			"Culture", "Culture", "String", "", "", "This setting can be used to specify culture settings that determine how the provider interprets certain data types that are passed into the provider. For example, setting Culture='de-DE' will output German formats even on an American machine.", "false", "", "true", "", "", "99", "", "", "",
			"CustomHeaders", "Custom Headers", "String", "", "", "Other headers as determined by the user (optional).", "false", "", "true", "", "", "99", "", "", "MULTILINE",
			"CustomUrlParams", "Custom Url Params", "String", "", "", "The custom query string to be included in the request.", "false", "", "true", "", "", "99", "", "", "",

			/* ===== Connection ===== */
			"DataModel", "Data Model", "String", "Document", "Document,FlattenedDocuments,Relational", "Specifies the data model to use when parsing XML/JSON documents and generating the database metadata.", "false", "Connection", "true", "", "4", "2", "", "", "",
			"DataSource", "Data Source", "String", "", "", "This property specifies a URI for the XML/JSON resource location.", "true", "", "true", "", "", "99", "", "", "FILESELECTOR",
			"DirectoryRetrievalDepth", "Directory Retrieval Depth", "String", "-1", "", "Limit the subfolders recursively scanned when IncludeSubdirectories is enabled.", "false", "", "true", "", "", "99", "", "", "",

			/* ===== Firewall ===== */
			"FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "5", "25", "FirewallServer=NotEmpty", "", "",
			"FirewallPort", "Firewall Port", "int", "0", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "3", "25", "FirewallServer=NotEmpty", "", "",
			"FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "25", "FirewallType=TUNNEL,SOCKS4,SOCKS5", "", "",
			"FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "25", "", "", "",
			"FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "4", "25", "FirewallServer=NotEmpty", "", "",

			/* ===== Schema ===== */
			"FlattenArrays", "Flatten Arrays", "String", "", "", "By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays.", "false", "Schema", "true", "", "5", "35", "", "", "",
			"FlattenObjects", "Flatten Objects", "boolean", "true", "", "Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of XML/JSON.", "false", "Schema", "true", "", "6", "35", "", "", "",

			/* ===== Connection ===== */
			"Format", "Format", "String", "JSON", "XML,JSON", "The Format property specifies whether the data from the REST data source is in XML or JSON format.", "false", "Connection", "true", "", "1", "2", "", "", "",

			/* ===== Other ===== */
			"GenerateSchemaFiles", "Generate Schema Files", "String", "Never", "Never,OnUse,OnStart,OnCreate", "Indicates the user preference as to when schemas should be generated and saved.", "false", "", "true", "", "", "99", "", "", "",
			"IncludeDropboxTeamResources", "Include Dropbox Team Resources", "boolean", "False", "", "Indicates if you want to include Dropbox team files and folders.", "false", "", "true", "", "", "99", "", "", "",
			"IncludeFiles", "Include Files", "String", "TXT,TAB", "", "Comma-separated list of file extensions to include into the set of the files modeled as tables.", "false", "", "true", "", "", "99", "", "", "",

			/* ===== Connection ===== */
			"JSONFormat", "JSON Format", "String", "JSON", "JSON,JSONRows,LDJSON", "Specifies the format of the JSON document. Only has an effect when Format is set to JSON.", "false", "Connection", "true", "", "5", "2", "", "", "",

			/* ===== Kerberos ===== */
			"KerberosKDC", "Kerberos KDC", "String", "", "", "The Kerberos Key Distribution Center (KDC) service used to authenticate the user.", "false", "Kerberos", "true", "", "5", "15", "", "", "",
			"KerberosKeytabFile", "Kerberos Keytab File", "String", "", "", "The Keytab file containing your pairs of Kerberos principals and encrypted keys.", "false", "Kerberos", "true", "", "20", "15", "", "", "",
			"KerberosRealm", "Kerberos Realm", "String", "", "", "The Kerberos Realm used to authenticate the user with.", "false", "Kerberos", "true", "", "10", "15", "", "", "",
			"KerberosServiceKDC", "Kerberos Service KDC", "String", "", "", "The Kerberos KDC of the service.", "false", "Kerberos", "true", "", "30", "15", "", "", "",
			"KerberosServiceRealm", "Kerberos Service Realm", "String", "", "", "The Kerberos realm of the service.", "false", "Kerberos", "true", "", "25", "15", "", "", "",
			"KerberosSPN", "Kerberos SPN", "String", "", "", "The service principal name (SPN) for the Kerberos Domain Controller.", "false", "Kerberos", "true", "", "15", "15", "", "", "",
			"KerberosTicketCache", "Kerberos Ticket Cache", "String", "", "", "The full file path to an MIT Kerberos credential cache file.", "false", "Kerberos", "true", "", "35", "15", "", "", "",

			/* ===== Schema ===== */
			"Location", "Location", "String", "", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "", "1", "35", "", "", "DEFAULT FOLDERSELECTOR",

			/* ===== Logging ===== */
			"LogModules", "Log Modules", "String", "", "", "Core modules to be included in the log file.", "false", "Logging", "true", "", "6", "30", "", "", "",

			/* ===== Other ===== */
			"MaxRows", "Max Rows", "int", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", "false", "", "true", "", "", "99", "", "", "",
			"MetadataDiscoveryURI", "Metadata Discovery URI", "String", "", "", "Used when aggregating multiple files into one table, this property specifies a specific file to read to determined the aggregated table schema.", "false", "", "true", "", "", "99", "", "", "",

			/* ===== AWS Authentication ===== */
			"MFASerialNumber", "MFA Serial Number", "String", "", "", "The serial number of the MFA device if one is being used.", "false", "AWS Authentication", "true", "", "50", "3", "AuthScheme=AwsMFA", "", "",
			"MFAToken", "MFA Token", "String", "", "", "The temporary token available from your MFA device.", "false", "AWS Authentication", "true", "SENSITIVE", "51", "3", "AuthScheme=AwsMFA", "", "",

			/* ===== OAuth ===== */
			"OAuthAccessTokenURL", "OAuth Access Token URL", "String", "", "", "The URL to retrieve the OAuth access token from.", "false", "OAuth", "true", "", "26", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"OAuthAuthorizationURL", "OAuth Authorization URL", "String", "", "", "The authorization URL for the OAuth service.", "false", "OAuth", "true", "", "25", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"OAuthClientId", "OAuth Client Id", "String", "", "", "The client ID assigned when you register your application with an OAuth authorization server.", "false", "OAuth", "true", "", "3", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD",
			"OAuthClientSecret", "OAuth Client Secret", "String", "", "", "The client secret assigned when you register your application with an OAuth authorization server.", "false", "OAuth", "true", "SENSITIVE", "4", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD",
			"OAuthGrantType", "OAuth Grant Type", "String", "CODE", "CODE,CLIENT,PASSWORD", "The grant type for the OAuth flow.", "false", "OAuth", "true", "", "20", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",

			/* ===== JWT OAuth ===== */
			"OAuthJWTCert", "OAuth JWT Cert", "String", "", "", "The JWT Certificate store.", "false", "JWT OAuth", "true", "SENSITIVE", "1", "11", "AuthScheme=Auto,OAuthJWT", "", "MULTILINE",
			"OAuthJWTCertPassword", "OAuth JWT Cert Password", "String", "", "", "The password for the OAuth JWT certificate.", "false", "JWT OAuth", "true", "PASSWORD", "3", "11", "AuthScheme=Auto,OAuthJWT", "", "",
			"OAuthJWTCertSubject", "OAuth JWT Cert Subject", "String", "*", "", "The subject of the OAuth JWT certificate.", "false", "JWT OAuth", "true", "", "4", "11", "AuthScheme=Auto,OAuthJWT", "", "",
			"OAuthJWTCertType", "OAuth JWT Cert Type", "String", "USER", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,GOOGLEJSON,GOOGLEJSONBLOB", "The type of key store containing the JWT Certificate.", "false", "JWT OAuth", "true", "", "2", "11", "AuthScheme=Auto,OAuthJWT", "", "",
			"OAuthJWTIssuer", "OAuth JWT Issuer", "String", "", "", "The issuer of the Java Web Token.", "false", "JWT OAuth", "true", "", "5", "11", "AuthScheme=Auto,OAuthJWT", "", "",
			"OAuthJWTSubject", "OAuth JWT Subject", "String", "", "", "The user subject for which the application is requesting delegated access.", "false", "JWT OAuth", "true", "", "6", "11", "AuthScheme=Auto,OAuthJWT", "", "",

			/* ===== OAuth ===== */
			"OAuthParams", "OAuth Params", "String", "", "", "A comma-separated list of other parameters to submit in the request for the OAuth access token in the format paramname=value.", "false", "OAuth", "true", "", "35", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"OAuthPasswordGrantMode", "OAuth Password Grant Mode", "String", "Post", "Post,Basic", "How to pass Client ID and Secret with OAuthGrantType is set to Password.", "false", "OAuth", "true", "", "21", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"OAuthRefreshTokenURL", "OAuth Refresh Token URL", "String", "", "", "The URL to refresh the OAuth token from.", "false", "OAuth", "true", "", "27", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"OAuthRequestTokenURL", "OAuth Request Token URL", "String", "", "", "The URL the service provides to retrieve request tokens from. This is required in OAuth 1.0.", "false", "OAuth", "true", "", "28", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"OAuthVersion", "OAuth Version", "String", "Disabled", "Disabled,1.0,2.0", "The version of OAuth being used.", "false", "OAuth", "true", "", "2", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "CATORDINAL=2 ORDINAL=2",

			/* ===== Connection ===== */
			"OracleNamespace", "Oracle Namespace", "String", "", "", "The Oracle Cloud Object Storage namespace to use.", "false", "Connection", "true", "", "20", "2", "", "", "",

			/* ===== Other ===== */
			"Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "", "true", "", "", "99", "", "", "",
			"Pagesize", "Pagesize", "int", "1000", "", "The maximum number of results to return per page from REST.", "false", "", "true", "", "", "", "", "", "",

			/* ===== Authentication ===== */
			"Password", "Password", "String", "", "", "The password used to authenticate the user.", "true", "Authentication", "true", "PASSWORD", "6", "1", "AuthScheme=Auto,Password,Basic,NTLM,Digest,Negotiate,SharePointOnline,AzureHDInsight", "", "",

			/* ===== Connection ===== */
			"ProjectId", "Project Id", "String", "", "", "The id of the project where your Google Cloud Storage instance resides.", "false", "Connection", "true", "", "15", "2", "", "", "",

			/* ===== Proxy ===== */
			"ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "The authentication type to use to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "4", "26", "ProxyAutoDetect=false", "", "",
			"ProxyAutoDetect", "Proxy Auto Detect", "boolean", "True", "", "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", "false", "Proxy", "true", "", "1", "26", "", "", "",
			"ProxyExceptions", "Proxy Exceptions", "String", "", "", "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .", "false", "Proxy", "true", "", "10", "26", "ProxyServer=NotEmpty", "", "",
			"ProxyPassword", "Proxy Password", "String", "", "", "A password to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "PASSWORD", "6", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "",
			"ProxyPort", "Proxy Port", "int", "80", "", "The TCP port the ProxyServer proxy is running on.", "false", "Proxy", "true", "", "3", "26", "ProxyServer=NotEmpty", "", "",
			"ProxyServer", "Proxy Server", "String", "", "", "The hostname or IP address of a proxy to route HTTP traffic through.", "false", "Proxy", "true", "", "2", "26", "ProxyAutoDetect=false", "", "",
			"ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "The SSL type to use when connecting to the ProxyServer proxy.", "false", "Proxy", "true", "", "7", "26", "ProxyServer=NotEmpty", "", "",
			"ProxyUser", "Proxy User", "String", "", "", "A user name to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "5", "26", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "",

			/* ===== Other ===== */
			"PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", "false", "", "true", "", "", "99", "", "", "",
			"QualifyColumns", "Qualify Columns", "String", "none", "none,parent,full", "Controls whether the provider will use relative column names.", "false", "", "true", "", "", "99", "", "", "",
			"RowScanDepth", "Row Scan Depth", "String", "100", "", "The number of rows to scan when dynamically determining columns for the table.", "false", "", "true", "", "", "99", "", "", "",

			/* ===== Authentication ===== */
			"SharePointEdition", "Share Point Edition", "String", "SharePointOnline", "SharePointOnline,SharePointOnPremise", "The edition of SharePoint being used. Set either SharePointOnline or SharePointOnPremise.", "true", "Authentication", "true", "", "7", "1", "", "", "",

			/* ===== Connection ===== */
			"SimpleUploadLimit", "Simple Upload Limit", "String", "", "", "This setting specifies the threshold, in bytes, above which the provider will choose to perform a multipart upload rather than uploading everything in one request.", "false", "Connection", "true", "", "30", "2", "", "", "",

			/* ===== SSH ===== */
			"SSHAuthMode", "SSH Auth Mode", "String", "Password", "None,Password,Public_Key", "The authentication method to be used to log on to an SFTP server.", "false", "SSH", "true", "", "1", "21", "AuthScheme=SFTP", "", "",
			"SSHClientCert", "SSH Client Cert", "String", "", "", "A certificate to be used for authenticating the user.", "false", "SSH", "true", "", "2", "21", "SSHAuthMode=Public_Key", "", "",
			"SSHClientCertPassword", "SSH Client Cert Password", "String", "", "", "The password of the SSHClientCert certificate if it has one.", "false", "SSH", "true", "PASSWORD", "3", "21", "SSHAuthMode=Public_Key", "", "",
			"SSHClientCertType", "SSH Client Cert Type", "String", "PUBLIC_KEY_FILE", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_BLOB,P7BFILE,P7BBLOB,SSHPUBLIC_KEY_FILE,PPKFILE,PPKBLOB,XMLFILE,XMLBLOB", "The type of SSHClientCert certificate.", "false", "SSH", "true", "", "5", "21", "SSHAuthMode=Public_Key", "", "",

			/* ===== SSL ===== */
			"SSLClientCert", "SSL Client Cert", "String", "", "", "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).", "false", "SSL", "true", "SENSITIVE", "1", "20", "", "", "MULTILINE",
			"SSLClientCertPassword", "SSL Client Cert Password", "String", "", "", "The password for the TLS/SSL client certificate.", "false", "SSL", "true", "PASSWORD", "3", "20", "SSLClientCert=NotEmpty", "", "",
			"SSLClientCertSubject", "SSL Client Cert Subject", "String", "*", "", "The subject of the TLS/SSL client certificate.", "false", "SSL", "true", "", "4", "20", "SSLClientCert=NotEmpty", "", "",
			"SSLClientCertType", "SSL Client Cert Type", "String", "USER", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB", "The type of key store containing the TLS/SSL client certificate.", "false", "SSL", "true", "", "2", "20", "SSLClientCert=NotEmpty", "", "",

			/* ===== SSL ===== */
			"SSLMode", "SSL Mode", "String", "AUTOMATIC", "AUTOMATIC,NONE,IMPLICIT,EXPLICIT", "The authentication mechanism to be used when connecting to the FTP or FTPS server.", "true", "SSL", "true", "", "5", "20", "AuthScheme=FTP", "", "",

			/* ===== SSL ===== */
			"SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "", "11", "20", "", "", "MULTILINE",

			/* ===== SSO ===== */
			"SSOLoginURL", "SSO Login URL", "String", "", "", "The identity provider's login URL.", "false", "SSO", "true", "", "8", "5", "AuthScheme=ADFS,Okta,OneLogin,PingFederate", "", "",
			"SSOProperties", "SSO Properties", "String", "", "", "Additional properties required to connect to the identity provider in a semicolon-separated list.", "false", "SSO", "true", "", "10", "5", "AuthScheme=ADFS,Okta,OneLogin,PingFederate", "", "",

			/* ===== Connection ===== */
			"StorageBaseURL", "Storage Base URL", "String", "", "", "The URL of a cloud storage service provider.", "false", "Connection", "true", "", "25", "2", "", "", "",

			/* ===== Other ===== */
			"SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "true", "", "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.", "false", "", "true", "", "", "99", "", "", "",

			/* ===== Schema ===== */
			"Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "", "3", "35", "", "", "",

			/* ===== Other ===== */
			"Timeout", "Timeout", "int", "60", "", "The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "", "", "99", "", "", "ASTERIABASIC",
			"TypeDetectionScheme", "Type Detection Scheme", "String", "RowScan", "None,RowScan", "Determines how to determine the data types of columns.", "false", "", "true", "", "", "", "", "", "",
			"URI", "URI", "String", "", "", "The Uniform Resource Identifier (URI) for the XML/JSON resource location.", "false", "Connection", "true", "", "2", "2", "", "", "KERBEROSSPN FILESELECTOR",
			"User", "User", "String", "", "", "The REST user account used to authenticate.", "true", "Authentication", "true", "", "5", "1", "AuthScheme=Auto,Password,Basic,NTLM,Digest,Negotiate,SharePointOnline,AzureHDInsight", "", "",
			"UseVirtualHosting", "Use Virtual Hosting", "boolean", "true", "", "If true (default), buckets will be referenced in the request using the hosted-style request: http://yourbucket.s3.amazonaws.com/yourobject. If set to false, the bean will use the path-style request: http://s3.amazonaws.com/yourbucket/yourobject. Note that this property will be set to false, in case of an S3 based custom service when the CustomURL is specified.", "false", "Connection", "true", "", "35", "2", "", "", "",

			/* ===== Schema ===== */
			"Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "", "4", "35", "", "", "",

			/* ===== Connection ===== */
			"XPath", "XPath", "String", "", "", "The XPath of an element that repeats at the same height within the XML/JSON document (used to split the document into multiple rows).", "false", "Connection", "true", "", "3", "2", "", "", "",

			/* ===== Caching ===== */
			"AutoCache", "Auto Cache", "boolean", "false", "", "", "false", "Caching", "false", "", "1", "40", "", "", "",

			/* ===== Other ===== */
			"BatchSize", "Batch Size", "int", "0", "", "", "false", "", "false", "", "", "99", "", "", "",

			/* ===== Caching ===== */
			"CacheConnection", "Cache Connection", "String", "", "", "", "false", "Caching", "false", "", "5", "40", "", "", "",
			"CacheDriver", "Cache Driver", "String", "", "", "", "false", "Caching", "false", "", "3", "40", "", "", "",
			"CacheLocation", "Cache Location", "String", "", "", "", "false", "Caching", "false", "", "10", "40", "", "", "FOLDERSELECTOR",
			"CacheMetadata", "Cache Metadata", "boolean", "false", "", "", "false", "Caching", "false", "", "20", "40", "", "", "",
			"CacheTolerance", "Cache Tolerance", "int", "600", "", "", "false", "Caching", "false", "", "15", "40", "", "", "",

			/* ===== OAuth ===== */
			"CallbackURL", "Callback URL", "String", "", "", "", "false", "OAuth", "false", "", "15", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"InitiateOAuth", "Initiate OAuth", "String", "OFF", "OFF,GETANDREFRESH,REFRESH", "", "false", "OAuth", "false", "", "1", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",

			/* ===== Logging ===== */
			"Logfile", "Logfile", "String", "", "", "", "false", "Logging", "false", "", "1", "30", "", "", "FILESELECTOR",
			"MaxLogFileCount", "Max Log File Count", "int", "-1", "", "", "false", "Logging", "false", "", "11", "30", "Logfile=NotEmpty", "", "",
			"MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "", "false", "Logging", "false", "", "10", "30", "Logfile=NotEmpty", "", "",

			/* ===== OAuth ===== */
			"OAuthAccessToken", "OAuth Access Token", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "5", "10", "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ",
			"OAuthAccessTokenSecret", "OAuth Access Token Secret", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "6", "10", "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ",
			"OAuthExpiresIn", "OAuth Expires In", "String", "", "", "", "false", "OAuth", "false", "", "37", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "",
			"OAuthRefreshToken", "OAuth Refresh Token", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "36", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "",
			"OAuthSettingsLocation", "OAuth Settings Location", "String", "", "", "", "false", "OAuth", "false", "", "10", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "FILESELECTOR",
			"OAuthTokenTimestamp", "OAuth Token Timestamp", "String", "", "", "", "false", "OAuth", "false", "", "40", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "",
			"OAuthVerifier", "OAuth Verifier", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "30", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",

			/* ===== Caching ===== */
			"Offline", "Offline", "boolean", "false", "", "", "false", "Caching", "false", "", "16", "40", "", "", "",

			/* ===== Other ===== */
			"PoolIdleTimeout", "Pool Idle Timeout", "int", "60", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",
			"PoolMaxSize", "Pool Max Size", "int", "100", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",
			"PoolMinSize", "Pool Min Size", "int", "1", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",
			"PoolWaitTime", "Pool Wait Time", "int", "60", "", "", "false", "", "false", "", "", "99", "UseConnectionPooling=true", "", "",
			"Readonly", "Readonly", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",
			"RTK", "RTK", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			/* ===== Logging ===== */
			"Verbosity", "Verbosity", "String", "1", "", "", "false", "Logging", "false", "", "5", "30", "", "", "",

			"Accept", "Accept", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"AcceptContentType", "Accept Content Type", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"AllowLocalInfile", "Allow Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
			"AzureAccount", "Azure Account", "String", "", "", "", "true", "Azure Authentication", "false", "", "5", "4", "URI=azureblob://*,azuredatalakestore://*,adl://*,abfs://*,abfss://*", "", "",
			"BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",
			"BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			/* ===== Caching ===== */
			"CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "", "50", "40", "", "", "",
			"CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "", "53", "40", "", "", "",
			"CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "", "25", "40", "", "", "",
			"CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "", "54", "40", "", "", "",
			"CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "", "55", "40", "", "", "",
			"CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "", "56", "40", "", "", "",

			"CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",
			"Class", "Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"ColumnPrefixDelimiter", "Column Prefix Delimiter", "String", ":", "", "", "false", "", "false", "", "", "99", "", "", "",
			"ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"Database", "Database", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			/* ===== Spark ===== */
			"DbTable", "Db Table", "String", "", "", "", "false", "Spark", "false", "", "1", "51", "", "", "",

			"DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"Driver", "Driver", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"EnabledScriptTypes", "Enabled Script Types", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
			"EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
			"EnablePaging", "Enable Paging", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "",
			"EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",

			"EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"EncodePostData", "Encode Post Data", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "",
			"ErrorMsgXPath", "Error Msg XPath", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",

			"ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "String", "False", "", "", "false", "", "false", "", "", "", "", "", "",
			"ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "String", "True", "", "", "false", "", "false", "", "", "", "", "", "",
			"GenerateSchemaOptions", "Generate Schema Options", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
			"HideProperties", "Hide Properties", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"IgnoreContentType", "Ignore Content Type", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",
			"IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"IncludeResourceColumns", "Include Resource Columns", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",
			"IncludeSubdirectories", "Include Subdirectories", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",
			"IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"Jar", "Jar", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"KeyColumnName", "Key Column Name", "String", "_id", "", "", "false", "", "false", "", "", "99", "", "", "",
			"LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "", "20", "30", "", "", "",
			"MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "", "", "", "", "", "",

			"MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "60", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",

			"OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "",
			"OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "",
			"PathDelimiter", "Path Delimiter", "String", ".", "", "", "false", "", "false", "", "", "99", "", "", "",
			"PLI", "PLI", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "",
			"PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"PrefixColumns", "Prefix Columns", "String", "None", "None,ParentTables", "", "false", "", "false", "", "", "99", "", "", "",

			"PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR",
			"Profile", "Profile", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"ProfileSettings", "Profile Settings", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "REQUIRED",
			"Prompt", "Prompt", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"ProviderPermissions", "Provider Permissions", "String", "All", "", "", "false", "", "false", "", "", "", "", "", "",
			"PushKeyColumn", "Push Key Column", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "",
			"PWD", "PWD", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "",

			"Query", "Query", "String", "", "", "", "false", "Spark", "false", "", "2", "51", "", "", "",
			"QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "", "57", "40", "", "", "",

			"Region", "Region", "String", "NORTHERNVIRGINIA", "NORTHERNVIRGINIA,OHIO,NORTHERNCALIFORNIA,OREGON,CENTRAL,IRELAND,FRANKFURT,LONDON,PARIS,SINGAPORE,SYDNEY,SEOUL,TOKYO,OSAKA-LOCAL,MUMBAI,SAOPAULO,BEIJING,NINGXIA,GOVCLOUD", "", "true", "AWS Authentication", "false", "", "3", "3", "URI=s3://*", "", "",
			"RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
			"ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
			"ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "", "58", "40", "", "", "",
			"ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "", "59", "40", "", "", "",
			"ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "", "60", "40", "", "", "",
			"ResultCodeXPath", "Result Code XPath", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"ResultSuccessCode", "Result Success Code", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"ReturnCatalog", "Return Catalog", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"ReturnSchema", "Return Schema", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"RoleARN", "Role ARN", "String", "", "", "", "true", "AWS Authentication", "false", "", "5", "3", "URI=s3://*", "", "",
			"SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "", "", "", "", "", "",
			"Scope", "Scope", "String", "", "", "", "false", "OAuth", "false", "", "16", "10", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
			"SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"SharepointURL", "Sharepoint URL", "String", "", "", "", "false", "Connection", "false", "", "99", "2", "", "", "",
			"SortTableColumns", "Sort Table Columns", "boolean", "true", "", "", "false", "", "false", "", "", "99", "", "", "",
			"SortTableColumnsOrdinal", "Sort Table Columns Ordinal", "boolean", "false", "", "", "false", "", "false", "", "", "99", "", "", "",
			"SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE",

			"SSOPassword", "SSO Password", "String", "", "", "", "false", "SSO", "false", "PASSWORD", "100", "5", "AuthScheme=ADFS,Okta,OneLogin,PingFederate", "", "",
			"SSOProvider", "SSO Provider", "String", "OKTA", "OKTA,OneLogin,ADFS", "", "false", "SSO", "false", "", "101", "5", "AuthScheme=ADFS,Okta,OneLogin,PingFederate", "", "",
			"SSOUser", "SSO User", "String", "", "", "", "false", "SSO", "false", "", "99", "5", "AuthScheme=ADFS,Okta,OneLogin,PingFederate", "", "",

			"SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",
			"SupportNativeDataType", "Support Native Data Type", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",
			"SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",
			"SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",
			"TableIdentificationOptions", "Table Identification Options", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"TableName", "Table Name", "String", "", "", "", "false", "", "false", "", "", "99", "", "", "",
			"ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
			"UID", "UID", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"URISeparator", "URI Separator", "String", ",", "", "", "false", "", "false", "", "", "99", "", "", "",
			"URL", "URL", "String", "", "", "", "false", "Connection", "false", "", "100", "2", "", "", "",
			"UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",

			"UseEC2Roles", "Use EC2 Roles", "boolean", "False", "", "", "true", "AWS Authentication", "false", "", "4", "3", "URI=s3://*", "", "",

			"UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"UserDefinedViews", "User Defined Views", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"Username", "Username", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"UserViewsSchemaName", "User Views Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
			"UseSSO", "Use SSO", "boolean", "false", "", "", "false", "SSO", "false", "", "102", "5", "", "", "",

			"ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "String", "False", "", "", "false", "", "false", "", "", "", "", "", ""
		};
	}

}
