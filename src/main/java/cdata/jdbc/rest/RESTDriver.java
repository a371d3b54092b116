/*
 * Provides a java.sql.Driver for REST sources. A static initializer registers one instance with
 * DriverManager, acceptsURL decides which URLs it claims, and connect turns a URL plus a
 * Properties object into a RESTConnection. connect normalizes the caller's property names and
 * fills defaults, either from a per-scheme PropertyMetadataReader for scheme-prefixed URLs or from
 * a fixed table otherwise. Attributes decoded from the URL then override those values before
 * ConnectionManager builds the ConnectionConfig. getPropertyInfo describes properties for tools by
 * merging URL attributes, caller values and built-in defaults. The static runtimeKey is shared by
 * every instance and fills a connection's empty rtk property.
 */
package cdata.jdbc.rest;

import NorriTix.AppAttributeUtil;
import NorriTix.BaseDriver;
import NorriTix.ConfigReader;
import NorriTix.ConnectionConfig;
import NorriTix.ConnectionManager;
import NorriTix.ConnectionProperties;
import NorriTix.ConnectorRegistry;
import NorriTix.DriverSupport;
import NorriTix.LicenseChecker;
import NorriTix.Localizer;
import NorriTix.MetaLogger;
import NorriTix.MetadataOption;
import NorriTix.PropertyMetadataReader;
import NorriTix.PropertyValueUtil;
import NorriTix.RestDriverInfo;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Instances carry no fields of their own. Everything that varies between calls lives in method
 * locals or in the static runtimeKey, so the instance registered at class load behaves exactly
 * like any instance built later.
 */
public class RESTDriver extends BaseDriver implements Driver {
   /**
    * Registry keys tried as scheme prefixes, in the form key, a colon, then one of the two JDBC
    * prefixes. Every loop over this array in acceptsURL, connect and getPropertyInfo starts at
    * index 1, so the key at index 0 is never matched as a URL prefix. Reordering the registry
    * changes which key that is.
    */
   private static final String[] productSchemes = ConnectorRegistry.KEYS;
   /**
    * Longer accepted URL prefix. The methods below spell this text out as literals instead of
    * reading the field, so editing the value here alone changes no matching behavior. The literals
    * have to be edited together with it.
    */
   private static final String cdataUrlPrefix = "jdbc:cdata:rest:";
   /**
    * Shorter accepted URL prefix, which the system property checked in acceptsURL can switch off
    * for direct use. As with the longer prefix, the methods repeat the text as literals rather
    * than reading this field.
    */
   private static final String restUrlPrefix = "jdbc:rest:";
   /**
    * Same text as the configuration label that connect passes to createConfig for URLs without the
    * config prefix. At that call site the label is written as a literal, not read from here.
    */
   private static final String jdbcDriverName = "JDBC Driver";
   /**
    * Config prefix. Because it begins with the longer prefix, any startsWith test for the longer
    * prefix also succeeds on config URLs, and only a check for this longer string can tell them
    * apart.
    */
   private static final String cdataConfigUrlPrefix = "jdbc:cdata:rest:config:";
   /**
    * Key shared by every connection made through this class, null until setRTK is called. connect
    * writes it into rtk only when the caller left rtk missing or empty. getRTK falls back to
    * LicenseChecker while it is null.
    */
   private static String runtimeKey;

   static {
      // Runs once when the class is initialized, so the Localizer language is set to "en" before
      // any instance can be handed out by DriverManager.
      Localizer.setLanguage("en");
      try {
         // Any registration failure is swallowed, so class initialization still succeeds and no
         // error is reported. The driver is then usable only by constructing it directly and
         // calling connect on that instance.
         DriverManager.registerDriver(new RESTDriver());
      } catch (Exception ex) {
      }

   }

   /**
    * Nothing is initialized per instance. getRTK constructs a throwaway instance only to obtain
    * the class object it passes to LicenseChecker.
    */
   public RESTDriver() throws SQLException {
   }

   /**
    * Affects only connections opened afterwards; connections already built keep the rtk they were
    * given. Passing null turns the LicenseChecker fallback in getRTK back on and stops connect
    * from filling rtk.
    */
   public static void setRTK(String key) {
      runtimeKey = key;
   }
   public static String getRTK() throws Exception {
      // The shared field is read once into a local, so the null test and the returned value see
      // the same key even if setRTK runs on another thread meanwhile.
      String rtk = runtimeKey;
      if (rtk == null) {
         // Consulted only when no key was set. The result is not stored back into runtimeKey, so
         // each such call repeats the check, and exceptions from it propagate through the throws
         // clause.
         rtk = LicenseChecker.checkMachineKey(12, new RESTDriver().getClass(), new int[]{0});
      }

      // A null from either source becomes the empty string, so callers receive a non-null result.
      return rtk == null ? "" : rtk;
   }

   public static boolean checkRTK(String rtk) {
      // Returns true only when verifyRuntimeKey returns 0; every other result counts as a failed
      // check. The key is passed through as given, so how null or empty input is treated is up to
      // LicenseChecker.
      return LicenseChecker.verifyRuntimeKey(12, null, rtk) == 0;
   }

   /**
    * Prefix matching is case-insensitive. A URL is accepted when it starts with either prefix, or
    * with a registry key and a colon followed by either prefix. Null, empty and anything else are
    * rejected. Example: 'JDBC:REST:URI=x' is accepted by default but rejected when the system
    * property read below is true, while the same text preceded by a registry key and a colon stays
    * accepted in both cases.
    */
   @Override
   public boolean acceptsURL(String url) throws SQLException {
      // Boolean.parseBoolean returns false for an unset property or any text other than true in
      // some letter case, so by default the shorter prefix is accepted.
      boolean useCDataPrefixOnly = Boolean.parseBoolean(System.getProperty("cdata.jdbc.useCDataPrefixOnly"));
      if (url != null && !url.isEmpty()) {
         // Lowercasing affects only the matching; the caller's URL string itself is not changed.
         String lcUrl = url.toLowerCase();
         // This test is true only when neither direct prefix applies. The local flag from the
         // system property is the only thing that can disable the shorter prefix.
         if (!lcUrl.startsWith("jdbc:cdata:rest:") && (useCDataPrefixOnly || !lcUrl.startsWith("jdbc:rest:"))) {
            // Scheme-prefixed URLs are accepted with either prefix regardless of the flag, and the
            // first matching key returns true.
            for(int i = 1; i < productSchemes.length; ++i) {
               if (lcUrl.startsWith(productSchemes[i] + ":" + "jdbc:cdata:rest:") || lcUrl.startsWith(productSchemes[i] + ":" + "jdbc:rest:")) {
                  return true;
               }
            }

            // Reached only when no direct prefix and no scheme form matched.
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Equivalent to connect with an empty Properties, so only URL attributes, built-in defaults and
    * the shared runtime key shape the connection.
    */
   public Connection connect(String url) throws SQLException {
      return this.connect(url, new Properties());
   }

   /**
    * Returns a new list of extra property names on each call, so callers may change it freely.
    * connect adds these names to otherKeys and copies any the caller supplied into connProps,
    * without a default. Every name is lowercase with no spaces or underscores, and that form
    * matters: urlProps keys are normalized the same way, so a name stored here with an underscore
    * would never match.
    */
   private static ArrayList<String> getKnownPropertyNames() {
      ArrayList<String> props = new ArrayList();
      // The entries are in alphabetical order only for reading. Order has no effect on behavior,
      // because each name is looked up on its own and ends up in an unordered Hashtable.
      props.add("accept");
      props.add("acceptcontenttype");
      props.add("allowloadlocalinfile");
      props.add("allowlocalinfile");
      props.add("allowreadonlycolumnsinupdate");
      props.add("azureaccount");
      props.add("booleanasbit");
      props.add("booleancolumnsize");
      props.add("cachecommandtimeout");
      props.add("cacheoptions");
      props.add("cacheschema");
      props.add("cachestatusconnection");
      props.add("cachestatusprovider");
      props.add("cachetransactionsize");
      props.add("checkpromptmode");
      props.add("class");
      props.add("columnprefixdelimiter");
      props.add("connecttimeout");
      props.add("contentbidiformatstr");
      props.add("convertdatetimetogmt");
      props.add("database");
      props.add("datestringformat");
      props.add("datetimestringformat");
      props.add("dbtable");
      props.add("defaultcolumnsize");
      props.add("defaultdecimalprecision");
      props.add("defaultdecimalscale");
      props.add("defaulttimestampscale");
      props.add("disabletelemetry");
      props.add("driver");
      props.add("emptydatevalue");
      props.add("enabledscripttypes");
      props.add("enableloosecriteriaevaluation");
      props.add("enablemultipesyncs");
      props.add("enablepaging");
      props.add("enablepowerbicriteriamodifier");
      props.add("encalgo");
      props.add("enciv");
      props.add("enckey");
      props.add("enckeylen");
      props.add("encodepostdata");
      props.add("errormsgxpath");
      props.add("excludeembeddedschemas");
      props.add("executestoredprocforschema");
      props.add("generateschemaoptions");
      props.add("hideconnectionstringinlog");
      props.add("hideproperties");
      props.add("ignorecontenttype");
      props.add("ignoretypeerrors");
      props.add("ignoretypes");
      props.add("includeresourcecolumns");
      props.add("includesubdirectories");
      props.add("includesynonyms");
      props.add("jar");
      props.add("jdbcdriverclassname");
      props.add("jdbcurl");
      props.add("keycolumnname");
      props.add("logprefix");
      props.add("maxkeycolumnsize");
      props.add("maxprecision");
      props.add("maxthreads");
      props.add("metadatabidiformatstr");
      props.add("minimumdatetime");
      props.add("oauthencryptkey");
      props.add("odadriverclass");
      props.add("odajndiname");
      props.add("odapassword");
      props.add("odapropertyconfigid");
      props.add("odaurl");
      props.add("odauser");
      props.add("oemkey");
      props.add("pathdelimiter");
      props.add("pli");
      props.add("preferreddateformats");
      props.add("prefixcolumns");
      props.add("preloaddatalocation");
      props.add("profile");
      props.add("profilesettings");
      props.add("prompt");
      props.add("providerpermissions");
      props.add("pushkeycolumn");
      props.add("pwd");
      props.add("query");
      props.add("querycache");
      props.add("region");
      props.add("remarksreporting");
      props.add("replaceinvaliddateswithnull");
      props.add("replaceinvalidtypeswithnull");
      props.add("replicateignoredeletederrors");
      props.add("replicateinterval");
      props.add("replicatestartdate");
      props.add("resultcodexpath");
      props.add("resultsuccesscode");
      props.add("returncatalog");
      props.add("returnschema");
      props.add("returnviewsastables");
      props.add("rolearn");
      props.add("schemacacheduration");
      props.add("scope");
      props.add("selectmethod");
      props.add("setbigstringtryclob");
      props.add("sharepointurl");
      props.add("sorttablecolumns");
      props.add("sorttablecolumnsordinal");
      props.add("sslcert");
      props.add("ssopassword");
      props.add("ssoprovider");
      props.add("ssouser");
      props.add("supportaccesslinkedmode");
      props.add("supportnativedatatype");
      props.add("supportscatalogsintabledefinitions");
      props.add("supportsschemasintabledefinitions");
      props.add("tableidentificationoptions");
      props.add("tablename");
      props.add("throwskeynotfound");
      props.add("timestringformat");
      props.add("transactionasbatch");
      props.add("uid");
      props.add("uriseparator");
      props.add("url");
      props.add("usecacheinaccesslinkedmode");
      props.add("useec2roles");
      props.add("useinternalsecurityapi");
      props.add("userdefinedviews");
      props.add("username");
      props.add("userviewsschemaname");
      props.add("usesso");
      props.add("validatestoredprocedureparameters");
      return props;
   }

   /**
    * Returns null for URLs this driver does not claim, as the Driver contract expects, so
    * DriverManager can move on to other drivers. Otherwise it parses the prefix and gathers values
    * in layers: caller Properties with defaults, then URL attributes, then the shared runtime key.
    * It then builds a ConnectionConfig and a RESTConnection and logs the supplied properties. The
    * Properties argument named hidden is only read, never modified.
    */
   @Override
   public Connection connect(String url, Properties hidden) throws SQLException {
      if (!this.acceptsURL(url)) {
         return null;
      } else {
         // Collects every lowercase name seen during this call: the fixed names listed here, the
         // extra known names, and each normalized key from the Properties and the URL attributes.
         HashSet<String> otherKeys = new HashSet();
         otherKeys.add("authkey");
         otherKeys.add("authscheme");
         otherKeys.add("authtoken");
         otherKeys.add("autocache");
         otherKeys.add("awsaccesskey");
         otherKeys.add("awsprincipalarn");
         otherKeys.add("awsregion");
         otherKeys.add("awsrolearn");
         otherKeys.add("awssecretkey");
         otherKeys.add("awssessiontoken");
         otherKeys.add("azureaccesskey");
         otherKeys.add("azureenvironment");
         otherKeys.add("azuresharedaccesssignature");
         otherKeys.add("azurestorageaccount");
         otherKeys.add("azuretenant");
         otherKeys.add("backwardscompatibilitymode");
         otherKeys.add("batchsize");
         otherKeys.add("browsableschemas");
         otherKeys.add("cacheconnection");
         otherKeys.add("cachedriver");
         otherKeys.add("cachelocation");
         otherKeys.add("cachemetadata");
         otherKeys.add("cachetolerance");
         otherKeys.add("callbackurl");
         otherKeys.add("charset");
         otherKeys.add("clientculture");
         otherKeys.add("connectionlifetime");
         otherKeys.add("connectonopen");
         otherKeys.add("culture");
         otherKeys.add("customheaders");
         otherKeys.add("customurlparams");
         otherKeys.add("datamodel");
         otherKeys.add("datasource");
         otherKeys.add("directoryretrievaldepth");
         otherKeys.add("firewallpassword");
         otherKeys.add("firewallport");
         otherKeys.add("firewallserver");
         otherKeys.add("firewalltype");
         otherKeys.add("firewalluser");
         otherKeys.add("flattenarrays");
         otherKeys.add("flattenobjects");
         otherKeys.add("format");
         otherKeys.add("generateschemafiles");
         otherKeys.add("includedropboxteamresources");
         otherKeys.add("includefiles");
         otherKeys.add("initiateoauth");
         otherKeys.add("jsonformat");
         otherKeys.add("kerberoskdc");
         otherKeys.add("kerberoskeytabfile");
         otherKeys.add("kerberosrealm");
         otherKeys.add("kerberosservicekdc");
         otherKeys.add("kerberosservicerealm");
         otherKeys.add("kerberosspn");
         otherKeys.add("kerberosticketcache");
         otherKeys.add("location");
         otherKeys.add("logfile");
         otherKeys.add("logmodules");
         otherKeys.add("maxlogfilecount");
         otherKeys.add("maxlogfilesize");
         otherKeys.add("maxrows");
         otherKeys.add("metadatadiscoveryuri");
         otherKeys.add("mfaserialnumber");
         otherKeys.add("mfatoken");
         otherKeys.add("oauthaccesstoken");
         otherKeys.add("oauthaccesstokensecret");
         otherKeys.add("oauthaccesstokenurl");
         otherKeys.add("oauthauthorizationurl");
         otherKeys.add("oauthclientid");
         otherKeys.add("oauthclientsecret");
         otherKeys.add("oauthexpiresin");
         otherKeys.add("oauthgranttype");
         otherKeys.add("oauthjwtcert");
         otherKeys.add("oauthjwtcertpassword");
         otherKeys.add("oauthjwtcertsubject");
         otherKeys.add("oauthjwtcerttype");
         otherKeys.add("oauthjwtissuer");
         otherKeys.add("oauthjwtsubject");
         otherKeys.add("oauthparams");
         otherKeys.add("oauthpasswordgrantmode");
         otherKeys.add("oauthrefreshtoken");
         otherKeys.add("oauthrefreshtokenurl");
         otherKeys.add("oauthrequesttokenurl");
         otherKeys.add("oauthsettingslocation");
         otherKeys.add("oauthtokentimestamp");
         otherKeys.add("oauthverifier");
         otherKeys.add("oauthversion");
         otherKeys.add("offline");
         otherKeys.add("oraclenamespace");
         otherKeys.add("other");
         otherKeys.add("pagesize");
         otherKeys.add("password");
         otherKeys.add("poolidletimeout");
         otherKeys.add("poolmaxsize");
         otherKeys.add("poolminsize");
         otherKeys.add("poolwaittime");
         otherKeys.add("projectid");
         otherKeys.add("proxyauthscheme");
         otherKeys.add("proxyautodetect");
         otherKeys.add("proxyexceptions");
         otherKeys.add("proxypassword");
         otherKeys.add("proxyport");
         otherKeys.add("proxyserver");
         otherKeys.add("proxyssltype");
         otherKeys.add("proxyuser");
         otherKeys.add("pseudocolumns");
         otherKeys.add("qualifycolumns");
         otherKeys.add("readonly");
         otherKeys.add("rowscandepth");
         otherKeys.add("rtk");
         otherKeys.add("sharepointedition");
         otherKeys.add("simpleuploadlimit");
         otherKeys.add("sshauthmode");
         otherKeys.add("sshclientcert");
         otherKeys.add("sshclientcertpassword");
         otherKeys.add("sshclientcerttype");
         otherKeys.add("sslclientcert");
         otherKeys.add("sslclientcertpassword");
         otherKeys.add("sslclientcertsubject");
         otherKeys.add("sslclientcerttype");
         otherKeys.add("sslmode");
         otherKeys.add("sslservercert");
         otherKeys.add("ssologinurl");
         otherKeys.add("ssoproperties");
         otherKeys.add("storagebaseurl");
         otherKeys.add("supportenhancedsql");
         otherKeys.add("tables");
         otherKeys.add("timeout");
         otherKeys.add("typedetectionscheme");
         otherKeys.add("uri");
         otherKeys.add("useconnectionpooling");
         otherKeys.add("user");
         otherKeys.add("usevirtualhosting");
         otherKeys.add("verbosity");
         otherKeys.add("views");
         otherKeys.add("xpath");
         // The extra names are merged into the same set so that it holds both fixed and extra
         // names. The same list is iterated again after the defaults to copy supplied values.
         ArrayList<String> knownPropertyNames = getKnownPropertyNames();
         Iterator nameIterator = knownPropertyNames.iterator();

         while(nameIterator.hasNext()) {
            String keyName = (String)nameIterator.next();
            otherKeys.add(keyName);
         }

         // Stays null unless a registry-scheme prefix matched. A non-null reader switches the
         // defaults below from the fixed table to the scheme's metadata rows.
         PropertyMetadataReader metaReader = null;
         // Text after the matched prefix. It serves both as the cache key given to getCached and
         // as the encoded attribute string decoded later. It stays empty when only a bare prefix
         // was given.
         String rest = "";
         // Selects the 'Driver Config' label instead of the JDBC driver label when createConfig is
         // called.
         boolean isConfig = false;
         // The config prefix is checked first because it also starts with the longer prefix.
         // Testing the longer prefix first would treat config URLs as ordinary ones whose rest
         // begins with 'config:'.
         if (url.toLowerCase().startsWith("jdbc:cdata:rest:config:")) {
            rest = url.substring("jdbc:cdata:rest:config:".length());
            isConfig = true;
         } else if (url.toLowerCase().startsWith("jdbc:cdata:rest:") && url.length() > "jdbc:cdata:rest:".length()) {
            rest = url.substring("jdbc:cdata:rest:".length());
         } else if (url.toLowerCase().startsWith("jdbc:rest:") && url.length() > "jdbc:rest:".length()) {
            rest = url.substring("jdbc:rest:".length());
         } else {
            String lcUrl = url.toLowerCase();

            // Each key is tried with the shorter prefix before the longer one, and the first hit
            // ends the loop. With key 'abc' at index 1, the URL 'abc:jdbc:rest:URI=x' yields rest
            // 'URI=x' and a reader created for 'abc'.
            for(int i = 1; i < productSchemes.length; ++i) {
               String restPrefix1 = productSchemes[i] + ":" + "jdbc:rest:";
               String restPrefix2 = productSchemes[i] + ":" + "jdbc:cdata:rest:";
               if (lcUrl.startsWith(restPrefix1)) {
                  rest = url.substring(restPrefix1.length());
                  // A fresh reader is created on each connect call. It is consumed row by row when
                  // the defaults are applied and is not reused afterwards.
                  metaReader = ConnectorRegistry.create(productSchemes[i]);
                  break;
               }

               if (lcUrl.startsWith(restPrefix2)) {
                  rest = url.substring(restPrefix2.length());
                  metaReader = ConnectorRegistry.create(productSchemes[i]);
                  break;
               }
            }
         }

         // Caller Properties under normalized keys. It is the lookup source for every default
         // below and is handed to the connection through setDriver. On a cache hit it stays empty.
         Properties urlProps = new Properties();
         // Values handed to createConfig. Values are strings or InputStreams, and later puts
         // overwrite earlier ones, which is how URL attributes end up overriding Properties and
         // defaults.
         Hashtable connProps = new Hashtable();
         // Holds only values the caller actually supplied, from Properties and URL attributes,
         // with no defaults mixed in. It feeds the property log at the end of the method.
         Hashtable<String, Object> rawConnProps = new Hashtable();
         // If ConnectionManager already has an entry for the same rest text, this whole block is
         // skipped. The Properties argument is then not read at all, urlProps stays empty, and
         // connProps receives only URL attributes and possibly the runtime key.
         if (ConnectionManager.getInstance().getCached(rest) == null) {
            // Iterating keySet sees only keys stored directly in the Properties object. Values
            // that live only in a Properties' own defaults table are not read here.
            Iterator keyIterator = hidden.keySet().iterator();

            while(keyIterator.hasNext()) {
               String key = (String)keyIterator.next();
               // Normalization example: 'Auth Scheme' becomes 'authscheme' and 'OAuth_Client_Id'
               // becomes 'oauthclientid'. Keys that start with '_persist_' after lowercasing keep
               // their underscores, so '_Persist_Token' becomes '_persist_token'.
               String upKey = key.replace(" ", "").toLowerCase();
               // The test runs after spaces are removed and the key is lowercased, so '_PERSIST_
               // x' also counts as a persist key and keeps its underscores.
               if (!upKey.startsWith("_persist_")) {
                  upKey = upKey.replace("_", "");
                  otherKeys.add(upKey.toLowerCase());
               }
               // Different caller keys that normalize alike, such as 'User' and 'USER', collide
               // here. The one visited last by the keySet iterator wins, and that order is not
               // defined.
               urlProps.put(upKey, hidden.get(key));
               rawConnProps.put(upKey, hidden.get(key));
               // On the metadata path every supplied value is copied in first, so names the
               // metadata rows do not list still reach the configuration. The fixed-table path has
               // no such copy: there, only fixed and extra known names get through.
               if (metaReader != null) {
                  putValueAsString(connProps, upKey, urlProps.get(upKey));
               }
            }

            String value;
            String upKey;
            if (metaReader != null) {
               // Each row gives column 0 as the property name and column 3 as its default. The
               // entry is stored under the lowercased name, taking the caller's value when
               // urlProps has it and the default otherwise. A null default leaves the name absent.
               while(metaReader.next()) {
                  upKey = metaReader.getValue(0);
                  String lc = metaReader.getValue(0).toLowerCase();
                  value = metaReader.getValue(3);
                  putPropertyIfPresent(connProps, upKey, urlProps, lc, value);
               }
            } else {
               // Fixed table used when no scheme matched. Each call keeps the caller's value for
               // the lowercase key if present and otherwise stores the default shown. The entry is
               // keyed by the lowercase key; the mixed-case first argument does not affect the
               // result.
               putPropertyIfPresent(connProps, "AuthKey", urlProps, "authkey", "");
               // The default 'None' is the same value getPropertyInfo reports for AuthScheme. Many
               // defaults in this table are repeated there, so changing one without the other
               // makes the described default differ from the one actually used.
               putPropertyIfPresent(connProps, "AuthScheme", urlProps, "authscheme", "None");
               putPropertyIfPresent(connProps, "AuthToken", urlProps, "authtoken", "");
               putPropertyIfPresent(connProps, "AutoCache", urlProps, "autocache", "false");
               putPropertyIfPresent(connProps, "AWSAccessKey", urlProps, "awsaccesskey", "");
               putPropertyIfPresent(connProps, "AWSPrincipalArn", urlProps, "awsprincipalarn", "");
               // Defaults that name an option, such as NORTHERNVIRGINIA here or GLOBAL a few lines
               // below, are stored verbatim. Each is one of the choices getPropertyInfo lists for
               // the same property.
               putPropertyIfPresent(connProps, "AWSRegion", urlProps, "awsregion", "NORTHERNVIRGINIA");
               putPropertyIfPresent(connProps, "AWSRoleARN", urlProps, "awsrolearn", "");
               putPropertyIfPresent(connProps, "AWSSecretKey", urlProps, "awssecretkey", "");
               putPropertyIfPresent(connProps, "AWSSessionToken", urlProps, "awssessiontoken", "");
               putPropertyIfPresent(connProps, "AzureAccessKey", urlProps, "azureaccesskey", "");
               putPropertyIfPresent(connProps, "AzureEnvironment", urlProps, "azureenvironment", "GLOBAL");
               putPropertyIfPresent(connProps, "AzureSharedAccessSignature", urlProps, "azuresharedaccesssignature", "");
               putPropertyIfPresent(connProps, "AzureStorageAccount", urlProps, "azurestorageaccount", "");
               putPropertyIfPresent(connProps, "AzureTenant", urlProps, "azuretenant", "");
               putPropertyIfPresent(connProps, "BackwardsCompatibilityMode", urlProps, "backwardscompatibilitymode", "false");
               // Numeric defaults are plain strings such as '0', '600' or '-1'. Nothing here
               // parses them, so a non-numeric caller value passes through to createConfig
               // unchanged.
               putPropertyIfPresent(connProps, "BatchSize", urlProps, "batchsize", "0");
               putPropertyIfPresent(connProps, "BrowsableSchemas", urlProps, "browsableschemas", "");
               putPropertyIfPresent(connProps, "CacheConnection", urlProps, "cacheconnection", "");
               putPropertyIfPresent(connProps, "CacheDriver", urlProps, "cachedriver", "");
               // Path defaults keep the %APPDATA% token and the backslashes as literal text;
               // nothing in this method expands them.
               putPropertyIfPresent(connProps, "CacheLocation", urlProps, "cachelocation", "%APPDATA%\\ExampleVendor\\REST Data Provider");
               putPropertyIfPresent(connProps, "CacheMetadata", urlProps, "cachemetadata", "false");
               putPropertyIfPresent(connProps, "CacheTolerance", urlProps, "cachetolerance", "600");
               putPropertyIfPresent(connProps, "CallbackURL", urlProps, "callbackurl", "");
               putPropertyIfPresent(connProps, "Charset", urlProps, "charset", "UTF-8");
               putPropertyIfPresent(connProps, "ClientCulture", urlProps, "clientculture", "");
               putPropertyIfPresent(connProps, "ConnectionLifeTime", urlProps, "connectionlifetime", "0");
               putPropertyIfPresent(connProps, "ConnectOnOpen", urlProps, "connectonopen", "false");
               putPropertyIfPresent(connProps, "Culture", urlProps, "culture", "");
               putPropertyIfPresent(connProps, "CustomHeaders", urlProps, "customheaders", "");
               putPropertyIfPresent(connProps, "CustomUrlParams", urlProps, "customurlparams", "");
               putPropertyIfPresent(connProps, "DataModel", urlProps, "datamodel", "Document");
               putPropertyIfPresent(connProps, "DataSource", urlProps, "datasource", "");
               putPropertyIfPresent(connProps, "DirectoryRetrievalDepth", urlProps, "directoryretrievaldepth", "-1");
               putPropertyIfPresent(connProps, "FirewallPassword", urlProps, "firewallpassword", "");
               putPropertyIfPresent(connProps, "FirewallPort", urlProps, "firewallport", "0");
               putPropertyIfPresent(connProps, "FirewallServer", urlProps, "firewallserver", "");
               putPropertyIfPresent(connProps, "FirewallType", urlProps, "firewalltype", "NONE");
               putPropertyIfPresent(connProps, "FirewallUser", urlProps, "firewalluser", "");
               // An empty default still creates the key, with value ''. The extra known names
               // handled later differ: they stay absent unless the caller supplied them.
               putPropertyIfPresent(connProps, "FlattenArrays", urlProps, "flattenarrays", "");
               putPropertyIfPresent(connProps, "FlattenObjects", urlProps, "flattenobjects", "true");
               putPropertyIfPresent(connProps, "Format", urlProps, "format", "JSON");
               putPropertyIfPresent(connProps, "GenerateSchemaFiles", urlProps, "generateschemafiles", "Never");
               putPropertyIfPresent(connProps, "IncludeDropboxTeamResources", urlProps, "includedropboxteamresources", "False");
               // A comma list default like this stays one string in connProps; no splitting
               // happens here.
               putPropertyIfPresent(connProps, "IncludeFiles", urlProps, "includefiles", "TXT,TAB");
               putPropertyIfPresent(connProps, "InitiateOAuth", urlProps, "initiateoauth", "OFF");
               putPropertyIfPresent(connProps, "JSONFormat", urlProps, "jsonformat", "JSON");
               putPropertyIfPresent(connProps, "KerberosKDC", urlProps, "kerberoskdc", "");
               putPropertyIfPresent(connProps, "KerberosKeytabFile", urlProps, "kerberoskeytabfile", "");
               putPropertyIfPresent(connProps, "KerberosRealm", urlProps, "kerberosrealm", "");
               putPropertyIfPresent(connProps, "KerberosServiceKDC", urlProps, "kerberosservicekdc", "");
               putPropertyIfPresent(connProps, "KerberosServiceRealm", urlProps, "kerberosservicerealm", "");
               putPropertyIfPresent(connProps, "KerberosSPN", urlProps, "kerberosspn", "");
               putPropertyIfPresent(connProps, "KerberosTicketCache", urlProps, "kerberosticketcache", "");
               putPropertyIfPresent(connProps, "Location", urlProps, "location", "%APPDATA%\\ExampleVendor\\REST Data Provider\\Schema");
               putPropertyIfPresent(connProps, "Logfile", urlProps, "logfile", "");
               putPropertyIfPresent(connProps, "LogModules", urlProps, "logmodules", "");
               putPropertyIfPresent(connProps, "MaxLogFileCount", urlProps, "maxlogfilecount", "-1");
               // This size default carries its unit as text, '100MB', so it is not a bare number
               // like most defaults here.
               putPropertyIfPresent(connProps, "MaxLogFileSize", urlProps, "maxlogfilesize", "100MB");
               putPropertyIfPresent(connProps, "MaxRows", urlProps, "maxrows", "-1");
               putPropertyIfPresent(connProps, "MetadataDiscoveryURI", urlProps, "metadatadiscoveryuri", "");
               putPropertyIfPresent(connProps, "MFASerialNumber", urlProps, "mfaserialnumber", "");
               putPropertyIfPresent(connProps, "MFAToken", urlProps, "mfatoken", "");
               putPropertyIfPresent(connProps, "OAuthAccessToken", urlProps, "oauthaccesstoken", "");
               putPropertyIfPresent(connProps, "OAuthAccessTokenSecret", urlProps, "oauthaccesstokensecret", "");
               putPropertyIfPresent(connProps, "OAuthAccessTokenURL", urlProps, "oauthaccesstokenurl", "");
               putPropertyIfPresent(connProps, "OAuthAuthorizationURL", urlProps, "oauthauthorizationurl", "");
               putPropertyIfPresent(connProps, "OAuthClientId", urlProps, "oauthclientid", "");
               putPropertyIfPresent(connProps, "OAuthClientSecret", urlProps, "oauthclientsecret", "");
               putPropertyIfPresent(connProps, "OAuthExpiresIn", urlProps, "oauthexpiresin", "");
               putPropertyIfPresent(connProps, "OAuthGrantType", urlProps, "oauthgranttype", "CODE");
               putPropertyIfPresent(connProps, "OAuthJWTCert", urlProps, "oauthjwtcert", "");
               putPropertyIfPresent(connProps, "OAuthJWTCertPassword", urlProps, "oauthjwtcertpassword", "");
               putPropertyIfPresent(connProps, "OAuthJWTCertSubject", urlProps, "oauthjwtcertsubject", "*");
               putPropertyIfPresent(connProps, "OAuthJWTCertType", urlProps, "oauthjwtcerttype", "USER");
               putPropertyIfPresent(connProps, "OAuthJWTIssuer", urlProps, "oauthjwtissuer", "");
               putPropertyIfPresent(connProps, "OAuthJWTSubject", urlProps, "oauthjwtsubject", "");
               putPropertyIfPresent(connProps, "OAuthParams", urlProps, "oauthparams", "");
               putPropertyIfPresent(connProps, "OAuthPasswordGrantMode", urlProps, "oauthpasswordgrantmode", "Post");
               putPropertyIfPresent(connProps, "OAuthRefreshToken", urlProps, "oauthrefreshtoken", "");
               putPropertyIfPresent(connProps, "OAuthRefreshTokenURL", urlProps, "oauthrefreshtokenurl", "");
               putPropertyIfPresent(connProps, "OAuthRequestTokenURL", urlProps, "oauthrequesttokenurl", "");
               putPropertyIfPresent(connProps, "OAuthSettingsLocation", urlProps, "oauthsettingslocation", "%APPDATA%\\ExampleVendor\\REST Data Provider\\OAuthSettings.txt");
               putPropertyIfPresent(connProps, "OAuthTokenTimestamp", urlProps, "oauthtokentimestamp", "");
               putPropertyIfPresent(connProps, "OAuthVerifier", urlProps, "oauthverifier", "");
               putPropertyIfPresent(connProps, "OAuthVersion", urlProps, "oauthversion", "Disabled");
               putPropertyIfPresent(connProps, "Offline", urlProps, "offline", "false");
               putPropertyIfPresent(connProps, "OracleNamespace", urlProps, "oraclenamespace", "");
               putPropertyIfPresent(connProps, "Other", urlProps, "other", "");
               putPropertyIfPresent(connProps, "Pagesize", urlProps, "pagesize", "1000");
               putPropertyIfPresent(connProps, "Password", urlProps, "password", "");
               putPropertyIfPresent(connProps, "PoolIdleTimeout", urlProps, "poolidletimeout", "60");
               putPropertyIfPresent(connProps, "PoolMaxSize", urlProps, "poolmaxsize", "100");
               putPropertyIfPresent(connProps, "PoolMinSize", urlProps, "poolminsize", "1");
               putPropertyIfPresent(connProps, "PoolWaitTime", urlProps, "poolwaittime", "60");
               putPropertyIfPresent(connProps, "ProjectId", urlProps, "projectid", "");
               putPropertyIfPresent(connProps, "ProxyAuthScheme", urlProps, "proxyauthscheme", "BASIC");
               putPropertyIfPresent(connProps, "ProxyAutoDetect", urlProps, "proxyautodetect", "False");
               putPropertyIfPresent(connProps, "ProxyExceptions", urlProps, "proxyexceptions", "");
               putPropertyIfPresent(connProps, "ProxyPassword", urlProps, "proxypassword", "");
               putPropertyIfPresent(connProps, "ProxyPort", urlProps, "proxyport", "80");
               putPropertyIfPresent(connProps, "ProxyServer", urlProps, "proxyserver", "");
               putPropertyIfPresent(connProps, "ProxySSLType", urlProps, "proxyssltype", "AUTO");
               putPropertyIfPresent(connProps, "ProxyUser", urlProps, "proxyuser", "");
               putPropertyIfPresent(connProps, "PseudoColumns", urlProps, "pseudocolumns", "");
               putPropertyIfPresent(connProps, "QualifyColumns", urlProps, "qualifycolumns", "none");
               putPropertyIfPresent(connProps, "Readonly", urlProps, "readonly", "false");
               putPropertyIfPresent(connProps, "RowScanDepth", urlProps, "rowscandepth", "100");
               // The empty default matters. When the caller gave no rtk, this stores '', which the
               // check after the URL attributes treats as empty and replaces with runtimeKey if
               // one is set.
               putPropertyIfPresent(connProps, "RTK", urlProps, "rtk", "");
               putPropertyIfPresent(connProps, "SharePointEdition", urlProps, "sharepointedition", "SharePointOnline");
               putPropertyIfPresent(connProps, "SimpleUploadLimit", urlProps, "simpleuploadlimit", "");
               putPropertyIfPresent(connProps, "SSHAuthMode", urlProps, "sshauthmode", "Password");
               putPropertyIfPresent(connProps, "SSHClientCert", urlProps, "sshclientcert", "");
               putPropertyIfPresent(connProps, "SSHClientCertPassword", urlProps, "sshclientcertpassword", "");
               putPropertyIfPresent(connProps, "SSHClientCertType", urlProps, "sshclientcerttype", "PUBLIC_KEY_FILE");
               putPropertyIfPresent(connProps, "SSLClientCert", urlProps, "sslclientcert", "");
               putPropertyIfPresent(connProps, "SSLClientCertPassword", urlProps, "sslclientcertpassword", "");
               putPropertyIfPresent(connProps, "SSLClientCertSubject", urlProps, "sslclientcertsubject", "*");
               putPropertyIfPresent(connProps, "SSLClientCertType", urlProps, "sslclientcerttype", "USER");
               // AUTOMATIC is the first of the SSLMode choices offered in getPropertyInfo as well
               // as its reported default.
               putPropertyIfPresent(connProps, "SSLMode", urlProps, "sslmode", "AUTOMATIC");
               putPropertyIfPresent(connProps, "SSLServerCert", urlProps, "sslservercert", "");
               putPropertyIfPresent(connProps, "SSOLoginURL", urlProps, "ssologinurl", "");
               putPropertyIfPresent(connProps, "SSOProperties", urlProps, "ssoproperties", "");
               putPropertyIfPresent(connProps, "StorageBaseURL", urlProps, "storagebaseurl", "");
               putPropertyIfPresent(connProps, "SupportEnhancedSQL", urlProps, "supportenhancedsql", "true");
               putPropertyIfPresent(connProps, "Tables", urlProps, "tables", "");
               putPropertyIfPresent(connProps, "Timeout", urlProps, "timeout", "60");
               putPropertyIfPresent(connProps, "TypeDetectionScheme", urlProps, "typedetectionscheme", "RowScan");
               putPropertyIfPresent(connProps, "URI", urlProps, "uri", "");
               // Boolean-like defaults appear in mixed case, such as 'False', 'false' and 'true',
               // and are stored exactly as written.
               putPropertyIfPresent(connProps, "UseConnectionPooling", urlProps, "useconnectionpooling", "False");
               putPropertyIfPresent(connProps, "User", urlProps, "user", "");
               putPropertyIfPresent(connProps, "UseVirtualHosting", urlProps, "usevirtualhosting", "true");
               putPropertyIfPresent(connProps, "Verbosity", urlProps, "verbosity", "1");
               putPropertyIfPresent(connProps, "Views", urlProps, "views", "");
               putPropertyIfPresent(connProps, "XPath", urlProps, "xpath", "");

            }

            // Runs on both paths, after the defaults. With a null default, putPropertyIfPresent
            // writes only the names the caller supplied, so an extra name without a value stays
            // absent from connProps.
            nameIterator = knownPropertyNames.iterator();

            while(nameIterator.hasNext()) {
               upKey = (String)nameIterator.next();
               putPropertyIfPresent(connProps, upKey, urlProps, upKey.toLowerCase(), null);
            }
         }

         // Runs whether or not the cache held an entry. Any exception thrown inside, from
         // decoding, parsing, createConfig or the connection constructor, becomes a SQLException
         // built from the message text alone, so the original exception is not attached as its
         // cause.
         try {
            // Decodes the text after the prefix. The decoded string is also passed unchanged to
            // createConfig.
            String credentials = DriverSupport.decode(rest);
            Hashtable props = AppAttributeUtil.parseAttributes(credentials);
            Enumeration pnames = props.keys();

            // URL attributes are written into connProps after the Properties and defaults, so a
            // URL attribute wins over both. For example, a Timeout attribute replaces a timeout
            // from Properties or the default '60'.
            while(pnames.hasMoreElements()) {
               String upKey = (String)pnames.nextElement();
               // Values are trimmed before storing. Keys get the same space, case and underscore
               // normalization as Properties keys, so 'Auth Scheme' in the URL and 'authscheme' in
               // Properties land on one entry.
               String value = ((String)props.get(upKey)).trim();
               String normalized = upKey.replace(" ", "").toLowerCase();
               if (!normalized.startsWith("_persist_")) {
                  normalized = normalized.replace("_", "");
                  otherKeys.add(normalized.toLowerCase());
               }
               connProps.put(normalized, value);
               // rawConnProps receives the same trimmed value, so the log shows what the URL
               // supplied rather than the default or Properties value it replaced.
               rawConnProps.put(normalized, value);
            }

            // rtk is filled only when runtimeKey is set and rtk is missing or empty. Example: with
            // no rtk anywhere on the fixed path, the '' default is replaced. An rtk of 'k1' in the
            // URL is kept even when runtimeKey differs.
            if (runtimeKey != null && (connProps.get("rtk") == null || connProps.get("rtk").toString().isEmpty())) {
               connProps.put("rtk", runtimeKey);
            }

            // The label is 'Driver Config' for config-prefix URLs and the JDBC driver label
            // otherwise. ConnectionManager receives the decoded attribute string together with the
            // merged values.
            ConnectionConfig config = ConnectionManager.getInstance().createConfig(isConfig ? "Driver Config" : "JDBC Driver", credentials, connProps);
            // The connection is built from the config alone; the driver and URL are attached
            // afterwards by the setters that follow.
            RESTConnection conn = new RESTConnection(config);
            // The connection is given this driver and the normalized caller Properties, which are
            // empty on a cache hit.
            conn.setDriver(this, urlProps);
            // Stores the URL exactly as the caller passed it, not the lowercased or stripped form.
            conn.setUrl(url);
            // A null logger from the config means nothing below is logged.
            MetaLogger logger = config.getConnectionInfo();
            if (logger != null) {
               // Only supplied values from rawConnProps are logged, so built-in defaults and the
               // substituted runtime key do not appear.
               Enumeration e = rawConnProps.keys();

               while(e.hasMoreElements()) {
                  String key = (String)e.nextElement();
                  // Keys the config marks as hidden are skipped entirely, so neither their name
                  // nor their value is logged.
                  if (config.isHidden(key)) {
                     continue;
                  }

                  Object oval = rawConnProps.get(key);
                  // A null value becomes ''. Other values go through PropertyValueUtil.asString,
                  // then through PropertyValueUtil.mask with RestDriverInfo's sensitive-property
                  // list, before they reach the log.
                  String sval = oval == null ? "" : PropertyValueUtil.asString(oval);
                  // Level 2 message with two placeholders: {0} receives the key and {1} the masked
                  // value.
                  logger.log(2, "", "Connection Property: {0} = {1}", new String[]{key, PropertyValueUtil.mask(key, sval, RestDriverInfo.getSensitiveProperties())});
               }
            }

            // Returned only after the logging loop finishes. A failure while logging is caught
            // like any other and surfaces as a SQLException.
            return conn;
         } catch (Exception ex) {
            throw DriverSupport.toSQLException(ex.getMessage());
         }
      }
   }

   /**
    * Major and minor versions are both reported as 0, so callers see version 0.0.
    */
   @Override
   public int getMajorVersion() {
      return 0;
   }

   @Override
   public int getMinorVersion() {
      return 0;
   }

   /**
    * Describes connection properties for tools. A registry-scheme URL returns that scheme's
    * metadata rows and ignores both credentials and URL attributes. Otherwise each block below
    * fills one property: its value comes from a URL attribute if present, else from credentials
    * under the lowercase name, else a default. It then gets a fixed description, required flag and
    * choices. The output follows the block order.
    */
   @Override
   public DriverPropertyInfo[] getPropertyInfo(String url, Properties credentials) throws SQLException {
      // A null credentials argument is treated as empty, so every value then comes from the URL or
      // the defaults.
      if (credentials == null) {
         credentials = new Properties();
      }

      String rest = "";
      // Same prefix split as connect, except that there is no separate config-prefix branch, so a
      // config URL leaves 'config:' at the start of rest before decoding.
      if (url.toLowerCase().startsWith("jdbc:cdata:rest:") && url.length() > "jdbc:cdata:rest:".length()) {
         rest = url.substring("jdbc:cdata:rest:".length());
      } else if (url.toLowerCase().startsWith("jdbc:rest:") && url.length() > "jdbc:rest:".length()) {
         rest = url.substring("jdbc:rest:".length());
      } else {
         String lcUrl = url.toLowerCase();

         for(int i = 1; i < productSchemes.length; ++i) {
            String restPrefix1 = productSchemes[i] + ":" + "jdbc:rest:";
            String restPrefix2 = productSchemes[i] + ":" + "jdbc:cdata:rest:";
            // Either prefix form matches, and the first key that matches returns at once without
            // reading credentials.
            if (lcUrl.startsWith(restPrefix1) || lcUrl.startsWith(restPrefix2)) {
               PropertyMetadataReader metaReader = ConnectorRegistry.create(productSchemes[i]);
               return toPropertyInfos(metaReader);
            }
         }
      }

      Hashtable props = new Hashtable();
      // Attributes are parsed only when the URL starts directly with one of the two prefixes.
      // Other URLs keep an empty table, so only credentials and defaults apply. A decode or parse
      // failure surfaces as a SQLException carrying the message text.
      if (url != null && (url.toLowerCase().startsWith("jdbc:rest:") || url.toLowerCase().startsWith("jdbc:cdata:rest:"))) {
         try {
            props = AppAttributeUtil.parseAttributes(DriverSupport.decode(rest));
         } catch (Exception ex) {
            throw DriverSupport.toSQLException(ex.getMessage());
         }
      }

      Hashtable connProps = new Hashtable();
      Enumeration pnames = props.keys();

      while(pnames.hasMoreElements()) {
         String pn = (String)pnames.nextElement();
         String pv = ((String)props.get(pn)).trim();
         // Keys lose spaces and case but, unlike in connect, keep underscores, so 'Auth_Scheme'
         // becomes 'auth_scheme' and matches no block below. Each entry starts as not required,
         // with no description or choices, and a matching block fills those in.
         connProps.put(pn.replace(" ", "").toLowerCase(), new ConnectionProperty(pn, pv, false, null, null));
      }

      // Entries are collected in block order, which becomes the order of the returned array.
      List<ConnectionProperty> list = new ArrayList();
      // Working variables shared by every block. Each block assigns all of them before use, so
      // nothing carries over from the previous property.
      String name = "";
      String val = "";
      String description = "";
      String[] choices = null;
      boolean required = false;
      String category = "";
      ConnectionProperty prop;
      String key;
      name = "AuthScheme";
      // credentials.getProperty looks up the exact lowercase key, and the lookup is
      // case-sensitive. A Properties entry named 'AuthScheme' is therefore not found here, and the
      // default 'None' is used.
      val = credentials.getProperty("authscheme", "None").toString();
      description = "The type of authentication to use when connecting to remote services.";
      // A comma list becomes the allowed choices. 'None' heads the list and is also the default.
      choices = "None,Basic,Auto,Digest,NTLM,Negotiate,OAuth,OAuthJWT,SFTP,FTP,SSLCertificate,AwsRootKeys,AwsIAMRoles,AwsEC2Roles,AwsMFA,AwsTempCredentials,AwsCredentialsFile,AzureAD,AzureServicePrincipal,AzureMSI,OKTA,ADFS,OneLogin,PingFederate".split(",");
      required = false;
      key = name.toLowerCase();
      // A URL attribute with this name takes precedence. Its ConnectionProperty is reused with the
      // URL value kept, while the display name, description, required flag and choices are
      // overwritten, so the shown name gets the casing set above.
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         // ''.split(',') returns one empty string, so a length of 1 is read as 'no choices' and
         // stored as null, while any list containing a comma yields an array. By the same rule, a
         // list with exactly one real option would be reported as free text.
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         // No URL attribute was present, so the value is the one already taken from credentials or
         // the default.
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "User";
      // An absent 'user' key yields the default ''. The value is not checked against the required
      // flag anywhere in this method.
      val = credentials.getProperty("user", "").toString();
      description = "The REST user account used to authenticate.";
      choices = "".split(",");
      // User and Password are flagged required, while AuthScheme before them is not. The flag is
      // only reported to the caller and is not enforced here.
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Password";
      val = credentials.getProperty("password", "").toString();
      description = "The password used to authenticate the user.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SharePointEdition";
      val = credentials.getProperty("sharepointedition", "SharePointOnline").toString();
      description = "The edition of SharePoint being used. Set either SharePointOnline or SharePointOnPremise.";
      choices = "SharePointOnline,SharePointOnPremise".split(",");
      // Required, with two choices, so this property is presented as a fixed list whose default is
      // SharePointOnline.
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Format";
      val = credentials.getProperty("format", "JSON").toString();
      description = "The Format property specifies whether the data from the REST data source is in XML or JSON format.";
      // Two choices give a two-element array; the JSON default is the second of them.
      choices = "XML,JSON".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "URI";
      // The URI block is not flagged required, while the DataSource block further down, which also
      // describes a resource location, is.
      val = credentials.getProperty("uri", "").toString();
      description = "The Uniform Resource Identifier (URI) for the XML/JSON resource location.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "XPath";
      val = credentials.getProperty("xpath", "").toString();
      description = "The XPath of an element that repeats at the same height within the XML/JSON document (used to split the document into multiple rows).";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "DataModel";
      val = credentials.getProperty("datamodel", "Document").toString();
      description = "Specifies the data model to use when parsing XML/JSON documents and generating the database metadata.";
      // Three data models are offered; Document, the first, is the default and matches the default
      // connect uses.
      choices = "Document,FlattenedDocuments,Relational".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "JSONFormat";
      val = credentials.getProperty("jsonformat", "JSON").toString();
      description = "Specifies the format of the JSON document. Only has an effect when Format is set to JSON.";
      // JSONRows and LDJSON are offered alongside JSON, and the default is the first entry.
      choices = "JSON,JSONRows,LDJSON".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProjectId";
      val = credentials.getProperty("projectid", "").toString();
      description = "The id of the project where your Google Cloud Storage instance resides.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OracleNamespace";
      val = credentials.getProperty("oraclenamespace", "").toString();
      description = "The Oracle Cloud Object Storage namespace to use.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "StorageBaseURL";
      val = credentials.getProperty("storagebaseurl", "").toString();
      description = "The URL of a cloud storage service provider.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SimpleUploadLimit";
      val = credentials.getProperty("simpleuploadlimit", "").toString();
      // The empty default means the reported value is '' until a caller or URL supplies one.
      description = "This setting specifies the threshold, in bytes, above which the provider will choose to perform a multipart upload rather than uploading everything in one request.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "UseVirtualHosting";
      val = credentials.getProperty("usevirtualhosting", "true").toString();
      // The default is 'true', but with no choices listed the property is reported as free text.
      description = "If true (default), buckets will be referenced in the request using the hosted-style request: http://yourbucket.s3.amazonaws.com/yourobject. If set to false, the bean will use the path-style request: http://s3.amazonaws.com/yourbucket/yourobject. Note that this property will be set to false, in case of an S3 based custom service when the CustomURL is specified.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AWSAccessKey";
      val = credentials.getProperty("awsaccesskey", "").toString();
      description = "Your AWS account access key. This value is accessible from your AWS security credentials page.";
      choices = "".split(",");
      // The access and secret key blocks are flagged required even though AuthScheme defaults to
      // None. The flags are reported as written and are not derived from other properties.
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AWSSecretKey";
      val = credentials.getProperty("awssecretkey", "").toString();
      description = "Your AWS account secret key. This value is accessible from your AWS security credentials page.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AWSRoleARN";
      val = credentials.getProperty("awsrolearn", "").toString();
      description = "The Amazon Resource Name of the role to use when authenticating.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AWSPrincipalArn";
      val = credentials.getProperty("awsprincipalarn", "").toString();
      description = "The ARN of the SAML Identity provider in your AWS account.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AWSRegion";
      val = credentials.getProperty("awsregion", "NORTHERNVIRGINIA").toString();
      description = "The hosting region for your Amazon Web Services.";
      // Region names are offered as a list, and the default NORTHERNVIRGINIA is one of them. A
      // value supplied through credentials or the URL is reported as given, even when it is not in
      // the list.
      choices = "OHIO,NORTHERNVIRGINIA,NORTHERNCALIFORNIA,OREGON,CAPETOWN,HONGKONG,MUMBAI,OSAKA,SEOUL,SINGAPORE,SYDNEY,TOKYO,CENTRAL,BEIJING,NINGXIA,FRANKFURT,IRELAND,LONDON,MILAN,PARIS,STOCKHOLM,BAHRAIN,SAOPAULO,GOVCLOUDEAST,GOVCLOUDWEST".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AWSSessionToken";
      val = credentials.getProperty("awssessiontoken", "").toString();
      description = "Your AWS session token.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "MFASerialNumber";
      val = credentials.getProperty("mfaserialnumber", "").toString();
      description = "The serial number of the MFA device if one is being used.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "MFAToken";
      val = credentials.getProperty("mfatoken", "").toString();
      description = "The temporary token available from your MFA device.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AzureStorageAccount";
      val = credentials.getProperty("azurestorageaccount", "").toString();
      description = "The name of your Azure storage account.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AzureAccessKey";
      val = credentials.getProperty("azureaccesskey", "").toString();
      description = "The storage key associated with your REST account.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AzureSharedAccessSignature";
      val = credentials.getProperty("azuresharedaccesssignature", "").toString();
      description = "A shared access key signature that may be used for authentication.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AzureTenant";
      val = credentials.getProperty("azuretenant", "").toString();
      description = "The Microsoft Online tenant being used to access data. If not specified, your default tentant will be used.";
      choices = "".split(",");
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AzureEnvironment";
      val = credentials.getProperty("azureenvironment", "GLOBAL").toString();
      description = "The Azure Environment to use when establishing a connection.";
      // Five environment names are offered, with GLOBAL as the default, the same value connect
      // uses.
      choices = "GLOBAL,CHINA,GERMANY,USGOVT,USGOVTDOD".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSOLoginURL";
      val = credentials.getProperty("ssologinurl", "").toString();
      description = "The identity provider's login URL.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSOProperties";
      val = credentials.getProperty("ssoproperties", "").toString();
      description = "Additional properties required to connect to the identity provider in a semicolon-separated list.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "InitiateOAuth";
      val = credentials.getProperty("initiateoauth", "OFF").toString();
      description = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
      // Three OAuth initiation modes; OFF is the default, matching the fixed table in connect.
      choices = "OFF,GETANDREFRESH,REFRESH".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthVersion";
      val = credentials.getProperty("oauthversion", "Disabled").toString();
      description = "The version of OAuth being used.";
      // Splitting only on commas keeps '1.0' and '2.0' intact as separate choices.
      choices = "Disabled,1.0,2.0".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthClientId";
      val = credentials.getProperty("oauthclientid", "").toString();
      description = "The client ID assigned when you register your application with an OAuth authorization server.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthClientSecret";
      val = credentials.getProperty("oauthclientsecret", "").toString();
      description = "The client secret assigned when you register your application with an OAuth authorization server.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthAccessToken";
      val = credentials.getProperty("oauthaccesstoken", "").toString();
      description = "The access token for connecting using OAuth.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthAccessTokenSecret";
      val = credentials.getProperty("oauthaccesstokensecret", "").toString();
      description = "The OAuth access token secret for connecting using OAuth.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthSettingsLocation";
      // The default path keeps its %APPDATA% token and backslashes as literal text, the same value
      // connect uses.
      val = credentials.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\REST Data Provider\\OAuthSettings.txt").toString();
      description = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CallbackURL";
      val = credentials.getProperty("callbackurl", "").toString();
      description = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthGrantType";
      val = credentials.getProperty("oauthgranttype", "CODE").toString();
      description = "The grant type for the OAuth flow.";
      choices = "CODE,CLIENT,PASSWORD".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthPasswordGrantMode";
      val = credentials.getProperty("oauthpasswordgrantmode", "Post").toString();
      description = "How to pass Client ID and Secret with OAuthGrantType is set to Password.";
      choices = "Post,Basic".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthAuthorizationURL";
      val = credentials.getProperty("oauthauthorizationurl", "").toString();
      description = "The authorization URL for the OAuth service.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthAccessTokenURL";
      val = credentials.getProperty("oauthaccesstokenurl", "").toString();
      description = "The URL to retrieve the OAuth access token from.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthRefreshTokenURL";
      val = credentials.getProperty("oauthrefreshtokenurl", "").toString();
      description = "The URL to refresh the OAuth token from.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthRequestTokenURL";
      val = credentials.getProperty("oauthrequesttokenurl", "").toString();
      description = "The URL the service provides to retrieve request tokens from. This is required in OAuth 1.0.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthVerifier";
      val = credentials.getProperty("oauthverifier", "").toString();
      description = "The verifier code returned from the OAuth authorization URL.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AuthToken";
      val = credentials.getProperty("authtoken", "").toString();
      description = "The authentication token used to request and obtain the OAuth Access Token.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AuthKey";
      val = credentials.getProperty("authkey", "").toString();
      description = "The authentication secret used to request and obtain the OAuth Access Token.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthParams";
      val = credentials.getProperty("oauthparams", "").toString();
      description = "A comma-separated list of other parameters to submit in the request for the OAuth access token in the format paramname=value.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthRefreshToken";
      val = credentials.getProperty("oauthrefreshtoken", "").toString();
      description = "The OAuth refresh token for the corresponding OAuth access token.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthExpiresIn";
      val = credentials.getProperty("oauthexpiresin", "").toString();
      description = "The lifetime in seconds of the OAuth AccessToken.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthTokenTimestamp";
      val = credentials.getProperty("oauthtokentimestamp", "").toString();
      description = "The Unix epoch timestamp in milliseconds when the current Access Token was created.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthJWTCert";
      val = credentials.getProperty("oauthjwtcert", "").toString();
      description = "The JWT Certificate store.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthJWTCertType";
      val = credentials.getProperty("oauthjwtcerttype", "USER").toString();
      description = "The type of key store containing the JWT Certificate.";
      // This store-type list includes the two GOOGLEJSON entries that the SSL client certificate
      // list below does not offer. The default USER is its first entry.
      choices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,GOOGLEJSON,GOOGLEJSONBLOB".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthJWTCertPassword";
      val = credentials.getProperty("oauthjwtcertpassword", "").toString();
      description = "The password for the OAuth JWT certificate.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthJWTCertSubject";
      // The '*' default is the same one used for SSLClientCertSubject here and in connect's fixed
      // table.
      val = credentials.getProperty("oauthjwtcertsubject", "*").toString();
      description = "The subject of the OAuth JWT certificate.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthJWTIssuer";
      val = credentials.getProperty("oauthjwtissuer", "").toString();
      description = "The issuer of the Java Web Token.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "OAuthJWTSubject";
      val = credentials.getProperty("oauthjwtsubject", "").toString();
      description = "The user subject for which the application is requesting delegated access.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "KerberosKDC";
      val = credentials.getProperty("kerberoskdc", "").toString();
      description = "The Kerberos Key Distribution Center (KDC) service used to authenticate the user.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "KerberosRealm";
      val = credentials.getProperty("kerberosrealm", "").toString();
      description = "The Kerberos Realm used to authenticate the user with.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "KerberosSPN";
      val = credentials.getProperty("kerberosspn", "").toString();
      description = "The service principal name (SPN) for the Kerberos Domain Controller.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "KerberosKeytabFile";
      val = credentials.getProperty("kerberoskeytabfile", "").toString();
      description = "The Keytab file containing your pairs of Kerberos principals and encrypted keys.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "KerberosServiceRealm";
      val = credentials.getProperty("kerberosservicerealm", "").toString();
      description = "The Kerberos realm of the service.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "KerberosServiceKDC";
      val = credentials.getProperty("kerberosservicekdc", "").toString();
      description = "The Kerberos KDC of the service.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "KerberosTicketCache";
      val = credentials.getProperty("kerberosticketcache", "").toString();
      description = "The full file path to an MIT Kerberos credential cache file.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSLClientCert";
      val = credentials.getProperty("sslclientcert", "").toString();
      description = "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSLClientCertType";
      val = credentials.getProperty("sslclientcerttype", "USER").toString();
      description = "The type of key store containing the TLS/SSL client certificate.";
      // The same store types as the JWT list, minus its two GOOGLEJSON entries, with USER as the
      // default.
      choices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSLClientCertPassword";
      val = credentials.getProperty("sslclientcertpassword", "").toString();
      description = "The password for the TLS/SSL client certificate.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSLClientCertSubject";
      val = credentials.getProperty("sslclientcertsubject", "*").toString();
      description = "The subject of the TLS/SSL client certificate.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSLMode";
      val = credentials.getProperty("sslmode", "AUTOMATIC").toString();
      description = "The authentication mechanism to be used when connecting to the FTP or FTPS server.";
      choices = "AUTOMATIC,NONE,IMPLICIT,EXPLICIT".split(",");
      // Flagged required, with four choices; AUTOMATIC, the first, is also the default.
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSLServerCert";
      val = credentials.getProperty("sslservercert", "").toString();
      description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSHAuthMode";
      val = credentials.getProperty("sshauthmode", "Password").toString();
      description = "The authentication method to be used to log on to an SFTP server.";
      choices = "None,Password,Public_Key".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSHClientCert";
      val = credentials.getProperty("sshclientcert", "").toString();
      description = "A certificate to be used for authenticating the user.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSHClientCertPassword";
      val = credentials.getProperty("sshclientcertpassword", "").toString();
      description = "The password of the SSHClientCert certificate if it has one.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SSHClientCertType";
      val = credentials.getProperty("sshclientcerttype", "PUBLIC_KEY_FILE").toString();
      description = "The type of SSHClientCert certificate.";
      // This list also offers P7BBLOB and PPKBLOB, and its default is PUBLIC_KEY_FILE rather than
      // USER.
      choices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_BLOB,P7BFILE,P7BBLOB,SSHPUBLIC_KEY_FILE,PPKFILE,PPKBLOB,XMLFILE,XMLBLOB".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "FirewallType";
      val = credentials.getProperty("firewalltype", "NONE").toString();
      description = "The protocol used by a proxy-based firewall.";
      // Four firewall protocols with NONE as the default. The firewall server, port, user and
      // password blocks follow in that order.
      choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "FirewallServer";
      val = credentials.getProperty("firewallserver", "").toString();
      description = "The name or IP address of a proxy-based firewall.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "FirewallPort";
      // Port defaults are strings: '0' here, and '80' for ProxyPort below.
      val = credentials.getProperty("firewallport", "0").toString();
      description = "The TCP port for a proxy-based firewall.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "FirewallUser";
      val = credentials.getProperty("firewalluser", "").toString();
      description = "The user name to use to authenticate with a proxy-based firewall.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "FirewallPassword";
      val = credentials.getProperty("firewallpassword", "").toString();
      description = "A password used to authenticate to a proxy-based firewall.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxyAutoDetect";
      // No choices are listed, so this boolean-like setting is reported as free text, with 'False'
      // as the default.
      val = credentials.getProperty("proxyautodetect", "False").toString();
      description = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxyServer";
      val = credentials.getProperty("proxyserver", "").toString();
      description = "The hostname or IP address of a proxy to route HTTP traffic through.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxyPort";
      val = credentials.getProperty("proxyport", "80").toString();
      description = "The TCP port the ProxyServer proxy is running on.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxyAuthScheme";
      val = credentials.getProperty("proxyauthscheme", "BASIC").toString();
      description = "The authentication type to use to authenticate to the ProxyServer proxy.";
      // Six schemes in upper case, with BASIC as the default.
      choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxyUser";
      val = credentials.getProperty("proxyuser", "").toString();
      description = "A user name to be used to authenticate to the ProxyServer proxy.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxyPassword";
      val = credentials.getProperty("proxypassword", "").toString();
      description = "A password to be used to authenticate to the ProxyServer proxy.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxySSLType";
      val = credentials.getProperty("proxyssltype", "AUTO").toString();
      description = "The SSL type to use when connecting to the ProxyServer proxy.";
      choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ProxyExceptions";
      val = credentials.getProperty("proxyexceptions", "").toString();
      description = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Logfile";
      val = credentials.getProperty("logfile", "").toString();
      description = "A filepath which designates the name and location of the log file.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Verbosity";
      // A number held as text, '1' by default, with no choices offered.
      val = credentials.getProperty("verbosity", "1").toString();
      description = "The verbosity level that determines the amount of detail included in the log file.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "LogModules";
      val = credentials.getProperty("logmodules", "").toString();
      description = "Core modules to be included in the log file.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "MaxLogFileSize";
      // The default carries its unit, '100MB', so it is reported as text rather than a bare
      // number.
      val = credentials.getProperty("maxlogfilesize", "100MB").toString();
      description = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "MaxLogFileCount";
      val = credentials.getProperty("maxlogfilecount", "-1").toString();
      description = "A string specifying the maximum file count of log files.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Location";
      val = credentials.getProperty("location", "%APPDATA%\\ExampleVendor\\REST Data Provider\\Schema").toString();
      description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "BrowsableSchemas";
      val = credentials.getProperty("browsableschemas", "").toString();
      // The example in the description is a comma list, but the value is reported as one string,
      // since no choices are defined.
      description = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Tables";
      val = credentials.getProperty("tables", "").toString();
      description = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Views";
      val = credentials.getProperty("views", "").toString();
      description = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "FlattenArrays";
      val = credentials.getProperty("flattenarrays", "").toString();
      description = "By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "FlattenObjects";
      val = credentials.getProperty("flattenobjects", "true").toString();
      description = "Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of XML/JSON.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "AutoCache";
      val = credentials.getProperty("autocache", "false").toString();
      description = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CacheDriver";
      val = credentials.getProperty("cachedriver", "").toString();
      description = "The database driver to be used to cache data.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CacheConnection";
      val = credentials.getProperty("cacheconnection", "").toString();
      description = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CacheLocation";
      val = credentials.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\REST Data Provider").toString();
      description = "Specifies the path to the cache when caching to a file.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CacheTolerance";
      val = credentials.getProperty("cachetolerance", "600").toString();
      description = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Offline";
      val = credentials.getProperty("offline", "false").toString();
      description = "Use offline mode to get the data from the cache instead of the live source.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CacheMetadata";
      val = credentials.getProperty("cachemetadata", "false").toString();
      description = "This property determines whether or not to cache the table metadata to a file store.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "BackwardsCompatibilityMode";
      val = credentials.getProperty("backwardscompatibilitymode", "false").toString();
      description = "Set BackwardsCompatibilityMode to true to use the XML/JSON functionality and features available in the 2017 version.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "BatchSize";
      val = credentials.getProperty("batchsize", "0").toString();
      description = "The maximum size of each batch operation to submit.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Charset";
      val = credentials.getProperty("charset", "UTF-8").toString();
      description = "Specifies the session character set for encoding and decoding character data transferred to and from the REST file. The default value is UTF-8.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ClientCulture";
      val = credentials.getProperty("clientculture", "").toString();
      description = "This property can be used to specify the format of data (e.g., currency values) that is accepted by the client application.  This property can be used when the client application does not support the machine's culture settings. For example, Microsoft Access requires 'en-US'.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ConnectionLifeTime";
      val = credentials.getProperty("connectionlifetime", "0").toString();
      description = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "ConnectOnOpen";
      val = credentials.getProperty("connectonopen", "false").toString();
      description = "This property species whether to connect to the REST when the connection is opened.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Culture";
      val = credentials.getProperty("culture", "").toString();
      description = "This setting can be used to specify culture settings that determine how the provider interprets certain data types that are passed into the provider. For example, setting Culture='de-DE' will output German formats even on an American machine.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CustomHeaders";
      val = credentials.getProperty("customheaders", "").toString();
      description = "Other headers as determined by the user (optional).";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "CustomUrlParams";
      val = credentials.getProperty("customurlparams", "").toString();
      description = "The custom query string to be included in the request.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "DataSource";
      val = credentials.getProperty("datasource", "").toString();
      description = "This property specifies a URI for the XML/JSON resource location.";
      choices = "".split(",");
      // DataSource is one of the properties flagged required, unlike the earlier URI block.
      required = true;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "DirectoryRetrievalDepth";
      val = credentials.getProperty("directoryretrievaldepth", "-1").toString();
      description = "Limit the subfolders recursively scanned when IncludeSubdirectories is enabled.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "GenerateSchemaFiles";
      val = credentials.getProperty("generateschemafiles", "Never").toString();
      description = "Indicates the user preference as to when schemas should be generated and saved.";
      // Four schema-generation settings are offered; Never is the default.
      choices = "Never,OnUse,OnStart,OnCreate".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "IncludeDropboxTeamResources";
      val = credentials.getProperty("includedropboxteamresources", "False").toString();
      description = "Indicates if you want to include Dropbox team files and folders.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "IncludeFiles";
      val = credentials.getProperty("includefiles", "TXT,TAB").toString();
      description = "Comma-separated list of file extensions to include into the set of the files modeled as tables.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "MaxRows";
      val = credentials.getProperty("maxrows", "-1").toString();
      // The default '-1' matches connect's fixed table; this method does not interpret it.
      description = "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "MetadataDiscoveryURI";
      val = credentials.getProperty("metadatadiscoveryuri", "").toString();
      description = "Used when aggregating multiple files into one table, this property specifies a specific file to read to determined the aggregated table schema.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Other";
      val = credentials.getProperty("other", "").toString();
      description = "These hidden properties are used only in specific use cases.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Pagesize";
      // The default '1000' matches the value connect stores when the caller gives none.
      val = credentials.getProperty("pagesize", "1000").toString();
      description = "The maximum number of results to return per page from REST.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "PoolIdleTimeout";
      // The pool defaults reported here ('60', '100', '1', '60') are the same strings connect
      // stores when no value is supplied.
      val = credentials.getProperty("poolidletimeout", "60").toString();
      description = "The allowed idle time for a connection before it is closed.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "PoolMaxSize";
      val = credentials.getProperty("poolmaxsize", "100").toString();
      description = "The maximum connections in the pool.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "PoolMinSize";
      val = credentials.getProperty("poolminsize", "1").toString();
      description = "The minimum number of connections in the pool.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "PoolWaitTime";
      val = credentials.getProperty("poolwaittime", "60").toString();
      description = "The max seconds to wait for an available connection.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "PseudoColumns";
      val = credentials.getProperty("pseudocolumns", "").toString();
      description = "This property indicates whether or not to include pseudo columns as columns to the table.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "QualifyColumns";
      val = credentials.getProperty("qualifycolumns", "none").toString();
      description = "Controls whether the provider will use relative column names.";
      // These choices and the default are lower case, unlike most other lists in this method.
      choices = "none,parent,full".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Readonly";
      val = credentials.getProperty("readonly", "false").toString();
      description = "You can use this property to enforce read-only access to REST from the provider.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "RowScanDepth";
      val = credentials.getProperty("rowscandepth", "100").toString();
      description = "The number of rows to scan when dynamically determining columns for the table.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "RTK";
      // An rtk entry in credentials is reported as is. The shared runtimeKey is not consulted by
      // this method.
      val = credentials.getProperty("rtk", "").toString();
      description = "The runtime key used for licensing.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "SupportEnhancedSQL";
      val = credentials.getProperty("supportenhancedsql", "true").toString();
      description = "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "Timeout";
      val = credentials.getProperty("timeout", "60").toString();
      description = "The value in seconds until the timeout error is thrown, canceling the operation.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "TypeDetectionScheme";
      val = credentials.getProperty("typedetectionscheme", "RowScan").toString();
      description = "Determines how to determine the data types of columns.";
      // Two detection schemes are offered, with RowScan as the default.
      choices = "None,RowScan".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      name = "UseConnectionPooling";
      // The last block. Its output entry is the final element of the returned array.
      val = credentials.getProperty("useconnectionpooling", "False").toString();
      description = "This property enables connection pooling.";
      choices = "".split(",");
      required = false;
      key = name.toLowerCase();
      if (connProps.containsKey(key)) {
         prop = (ConnectionProperty)connProps.get(key);
         prop.description = description;
         prop.name = name;
         prop.required = required;
         prop.choices = choices.length == 1 ? null : choices;
      } else {
         prop = new ConnectionProperty(name, val, required, description, choices.length == 1 ? null : choices);
      }

      list.add(prop);
      // A second pass converts the collected entries to DriverPropertyInfo while keeping their
      // order.
      ArrayList<DriverPropertyInfo> dpis = new ArrayList();

      for(int i = 0; i < list.size(); ++i) {
         prop = list.get(i);
         String displayName = prop.name;
         // User and Password get one trailing space in their reported name, compared
         // case-insensitively: 'User' is reported as 'User '. Only the name passed to
         // createPropertyInfo changes; the entry in the list keeps its name.
         if (displayName.equalsIgnoreCase("user")) {
            displayName = displayName + " ";
         } else if (displayName.equalsIgnoreCase("password")) {
            displayName = displayName + " ";
         }

         // Copies the value, required flag, description and choices; a null choices array stays
         // null.
         dpis.add(createPropertyInfo(displayName, prop.value, prop.required, prop.description, prop.choices));
      }

      // Passing a zero-length array lets toArray allocate a result of exactly the list's size.
      return dpis.toArray(new DriverPropertyInfo[0]);
   }

   /**
    * Maps each metadata row to a DriverPropertyInfo: column 0 is the name, 3 the value, 5 the
    * description, and 4 the choices. Column 6 sets required when it equals 'true' in any letter
    * case. The loop consumes the reader, so each call needs a freshly created one.
    */
   private DriverPropertyInfo[] toPropertyInfos(PropertyMetadataReader metaReader) {
      List<DriverPropertyInfo> dpis = new ArrayList();

      while(metaReader.next()) {
         String choicestring = metaReader.getValue(4);
         // Choices are split only when column 4 contains a comma. 'A' alone or an empty string
         // yields no choices, while 'A,B' yields two.
         dpis.add(this.createPropertyInfo(metaReader.getValue(0), metaReader.getValue(3), metaReader.getValue(6).equalsIgnoreCase("true"), metaReader.getValue(5), choicestring.indexOf(",") > -1 ? choicestring.split(",") : null));
      }

      return dpis.toArray(new DriverPropertyInfo[dpis.size()]);
   }

   /**
    * Writes through ConnectionProperties.setObject under the display name. An InputStream value is
    * passed as the object itself and any other present value as its string form. When the key is
    * absent the default is written, even when it is null.
    */
   private static void setPropertyValue(ConnectionProperties props, String name, Properties hidden, String key, String defaultValue) {
      Object oval = hidden.get(key);
      if (oval instanceof InputStream) {
         props.setObject(name, oval);
      } else {
         props.setObject(name, hidden.containsKey(key) ? hidden.get(key).toString() : defaultValue);
      }

   }

   /**
    * Copies one caller value into a Hashtable keyed by the lowercase key argument. An InputStream
    * is stored as is, any other present value as its toString form, and an absent key gets the
    * default unless that is null. Example: urlProps without 'timeout' and a default of '60' gives
    * timeout=60, while a null default leaves the key absent.
    */
   private static void putPropertyIfPresent(Hashtable props, String name, Properties hidden, String key, String defaultValue) {
      Object oval = hidden.get(key);
      // Streams are kept as objects so they are not reduced to their toString text.
      if (oval instanceof InputStream) {
         props.put(key, oval);
      } else if (hidden.containsKey(key)) {
         props.put(key, oval.toString());
      } else if (defaultValue != null) {
         props.put(key, defaultValue);
      }

   }

   /**
    * Stores a value under the given name, keeping an InputStream as the object and converting
    * anything else with toString. A null value would fail at toString. connect only passes values
    * read from a Properties object, which cannot hold null values.
    */
   private static void putValueAsString(Hashtable props, String name, Object oval) {
      if (oval instanceof InputStream) {
         props.put(name, oval);
      } else {
         props.put(name, oval.toString());
      }

   }

   /**
    * Creates the info with a null value first, then sets value, required, description and choices.
    * A null val stays null.
    */
   private DriverPropertyInfo createPropertyInfo(String name, String val, boolean req, String desc, String[] choices) {
      DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
      dpi.value = val != null ? val.toString() : null;
      dpi.required = req;
      dpi.description = desc;
      dpi.choices = choices;
      return dpi;
   }

   /**
    * Reports that the driver does not claim full JDBC compliance.
    */
   @Override
   public boolean jdbcCompliant() {
      return false;
   }

   /**
    * No java.util.logging parent logger is exposed. Connection property logging goes through the
    * MetaLogger that connect takes from the ConnectionConfig.
    */
   @Override
   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      // Callers get the declared SQLFeatureNotSupportedException.
      throw new SQLFeatureNotSupportedException("Not supported yet.");
   }

   /**
    * Collects product details from RestDriverInfo under fixed keys. A 'sync' type adds the
    * preferred cache options from ConfigReader plus two sync fields. License is added for every
    * type except 'cloudhub', 'enterprisehub' and 'sync', matched case-insensitively. Example:
    * 'Sync' yields the eleven base keys plus three sync keys and no License.
    */
   public static Hashtable getInformation(String type) {
      Hashtable props = new Hashtable();
      props.put("Product", RestDriverInfo.getInfo("Product"));
      props.put("Version", RestDriverInfo.getInfo("Version"));
      props.put("Datasource", RestDriverInfo.getInfo("Datasource"));
      props.put("NodeId", RestDriverInfo.getInfo("NodeId"));
      props.put("HelpURL", RestDriverInfo.getInfo("HelpURL"));
      props.put("SKU", RestDriverInfo.getInfo("SKU"));
      props.put("Location", RestDriverInfo.getInfo("Location"));
      props.put("Environment", RestDriverInfo.getInfo("Environment"));
      props.put("EnterpriseHubVersion", RestDriverInfo.getInfo("EnterpriseHubVersion"));
      props.put("AppCfg", RestDriverInfo.getInfo("AppCfg"));
      props.put("MarketingCategory", RestDriverInfo.getInfo("MarketingCategory"));
      // Calling equalsIgnoreCase on the literal accepts a null type, which matches nothing, so a
      // null type gets License and no sync fields.
      if ("sync".equalsIgnoreCase(type)) {
         props.put(MetadataOption.PreferredCacheOptions.toString(), ConfigReader.instance.getOption(MetadataOption.PreferredCacheOptions));
         props.put("DataSyncVersion", RestDriverInfo.getInfo("DataSyncVersion"));
         props.put("DataSyncCategory", RestDriverInfo.getInfo("DataSyncCategory"));
      }

      if (!"cloudhub".equalsIgnoreCase(type) && !"enterprisehub".equalsIgnoreCase(type) && !"sync".equalsIgnoreCase(type)) {
         props.put("License", RestDriverInfo.getInfo("License"));
      }

      return props;
   }

   /**
    * Returns the raw metadata rows for a registry scheme, each as a 15-element array holding
    * columns 0 through 14 in order. With includeNonDefault false, only rows the reader marks as
    * default are kept; true keeps every row. A scheme with no rows yields an empty list.
    */
   public static List<String[]> getPropertyInfo(String scheme, boolean includeNonDefault) {
      List<String[]> results = new ArrayList();
      PropertyMetadataReader metaReader = ConnectorRegistry.create(scheme);

      while(metaReader.next()) {
         if (includeNonDefault || metaReader.isDefault()) {
            // The column positions match those read elsewhere: info[0] is the name, info[3] the
            // default that connect uses, info[4] the comma-separated choices, info[5] the
            // description and info[6] the required flag.
            String[] info = new String[]{metaReader.getValue(0), metaReader.getValue(1), metaReader.getValue(2), metaReader.getValue(3), metaReader.getValue(4), metaReader.getValue(5), metaReader.getValue(6), metaReader.getValue(7), metaReader.getValue(8), metaReader.getValue(9), metaReader.getValue(10), metaReader.getValue(11), metaReader.getValue(12), metaReader.getValue(13), metaReader.getValue(14)};
            results.add(info);
         }
      }

      return results;
   }

   /**
    * Mutable holder for one getPropertyInfo entry. As a non-static inner class it can only be
    * created with an enclosing driver instance, which getPropertyInfo supplies. Its fields are
    * public because each block in getPropertyInfo overwrites them directly when a URL attribute
    * has already created the entry.
    */
   private class ConnectionProperty {
      public String name;
      public String value;
      public boolean required;
      public String description;
      public String[] choices;

      /**
       * Stores the arguments as given. A null description and null choices are allowed, and
       * entries parsed from the URL start out with both.
       */
      public ConnectionProperty(String name, String val, boolean required, String description, String[] choices) {
         this.name = name;
         this.value = val;
         this.required = required;
         this.description = description;
         this.choices = choices;
      }
   }
}
