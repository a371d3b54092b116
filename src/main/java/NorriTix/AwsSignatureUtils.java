package NorriTix;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Builds AWS Signature Version 4 Authorization headers and maps between the lower-case region
 * names used here (such as "ohio") and AWS region codes (such as "us-east-2").
 */
public class AwsSignatureUtils {
	public static final String dateFormat                  = "yyyyMMdd";
	public static final String timeFormat                  = "yyyyMMdd'T'HHmmss'Z'";
	public static final String algorithm                   = "AWS4-HMAC-SHA256";
	public static final String serviceNameHeader           = "servicename";
	public static final String serviceVersionHeader        = "serviceversion";
	public static final String hostHeader                  = "host";
	public static final String amzDateHeader               = "x-amz-date";
	public static final String amzTargetHeader             = "x-amz-target";
	public static final String amzContentSha256Header      = "x-amz-content-sha256";
	public static final String amzSecurityTokenHeader      = "x-amz-security-token";
	public static final String amzAccessTokenHeader        = "x-amz-access-token";
	public static final String executeApiService           = "execute-api";
	public static final String authorizationHeader         = "authorization";

	private AwsSignatureUtils() {}

	private static final String newline = "\n";

	/**
	 * Keys are lower-case region names and values are the endpoint domain suffix. Every name
	 * accepted by toAwsRegion must be a key here, or validateRegion rejects it. For example,
	 * "beijing" gives "cn-north-1.amazonaws.com.cn".
	 */
	public static final HashMap<String, String> regionDomains = new HashMap<>();
	static {
			/*
			AWS Standard Regions
			*/

		regionDomains.put("ohio", "com");                  //US East (Ohio)
		regionDomains.put("northernvirginia", "com");      //US East (N. Virginia)
		regionDomains.put("northerncalifornia", "com");    //US West (N. California)
		regionDomains.put("oregon", "com");                //US West (Oregon)

		regionDomains.put("capetown", "com");              //Africa (Cape Town)

		regionDomains.put("hongkong", "com");              //Asia Pacific (Hong Kong)
		regionDomains.put("mumbai", "com");                //Asia Pacific (Mumbai)
		regionDomains.put("osaka-local", "com");           //Asia Pacific (Osaka-Local)
		regionDomains.put("seoul", "com");                 //Asia Pacific (Seoul)
		regionDomains.put("singapore", "com");             //Asia Pacific (Singapore)
		regionDomains.put("sydney", "com");                //Asia Pacific (Sydney)
		regionDomains.put("tokyo", "com");                 //Asia Pacific (Tokyo)

		regionDomains.put("central", "com");               //Canada (Central)

		regionDomains.put("beijing", "com.cn");            //China (Beijing)
		regionDomains.put("ningxia", "com.cn");            //China (Ningxia)

		regionDomains.put("frankfurt", "com");             //Europe (Frankfurt)
		regionDomains.put("ireland", "com");               //Europe (Ireland)
		regionDomains.put("london", "com");                //Europe (London)
		regionDomains.put("milan", "com");                 //Europe (Milan)
		regionDomains.put("paris", "com");                 //Europe (Paris)
		regionDomains.put("stockholm", "com");             //Europe (Stockholm)

		regionDomains.put("bahrain", "com");               //Middle East (Bahrain)

		regionDomains.put("saopaulo", "com");              //South America (Sao Paulo)


		/*
		AWS GovCloud
		*/
		regionDomains.put("govcloudeast", "com"); //AWS GovCloud (US-East)
		regionDomains.put("govcloudwest", "com"); //AWS GovCloud (US-West)
	}

	//Convert to a valid GUI region name to a valid AWS region name
	public static String toAwsRegion(String regionName) throws RSBException{
		return toAwsRegion(regionName, regionDomains);
	}

	//Convert to a valid GUI region name to a valid AWS region name, using the given region-to-domain mapping
	public static String toAwsRegion(String regionName, HashMap<String, String> domains) throws RSBException{
		String awsRegion = "";

		// Unknown names throw a 400 error before any mapping, so the empty initial value is never
		// returned for an unknown name. The match ignores case.
		validateRegion(regionName, domains);

		//If the region is invalid, the code throws an exception in the validateRegion method.
		String rn = regionName.toLowerCase();

		//Convert the region name into a AWS region name.
		if(rn.equals("ohio")) {
			awsRegion = "us-east-2";
		} else if(rn.equals("northernvirginia")) {
			awsRegion = "us-east-1";
		} else if(rn.equals("northerncalifornia")) {
			awsRegion = "us-west-1";
		} else if(rn.equals("oregon")) {
			awsRegion = "us-west-2";
		} else if(rn.equals("capetown")) {
			awsRegion = "af-south-1";
		} else if(rn.equals("hongkong")) {
			awsRegion = "ap-east-1";
		} else if(rn.equals("mumbai")) {
			awsRegion = "ap-south-1";
		} else if(rn.equals("osaka-local")) {
			awsRegion = "ap-northeast-3";
		} else if(rn.equals("seoul")) {
			awsRegion = "ap-northeast-2";
		} else if(rn.equals("singapore")) {
			awsRegion = "ap-southeast-1";
		} else if(rn.equals("sydney")) {
			awsRegion = "ap-southeast-2";
		} else if(rn.equals("tokyo")) {
			awsRegion = "ap-northeast-1";
		} else if(rn.equals("central")) {
			awsRegion = "ca-central-1";
		} else if(rn.equals("beijing")) {
			awsRegion = "cn-north-1";
		} else if(rn.equals("ningxia")) {
			awsRegion = "cn-northwest-1";
		} else if(rn.equals("frankfurt")) {
			awsRegion = "eu-central-1";
		} else if(rn.equals("ireland")) {
			awsRegion = "eu-west-1";
		} else if(rn.equals("london")) {
			awsRegion = "eu-west-2";
		} else if(rn.equals("milan")) {
			awsRegion = "eu-south-1";
		} else if(rn.equals("paris")) {
			awsRegion = "eu-west-3";
		} else if(rn.equals("stockholm")) {
			awsRegion = "eu-north-1";
		} else if(rn.equals("bahrain")) {
			awsRegion = "me-south-1";
		} else if(rn.equals("saopaulo")) {
			awsRegion = "sa-east-1";
		} else if(rn.equals("govcloudeast")) {
			awsRegion = "us-gov-east-1";
		} else if(rn.equals("govcloudwest")) {
			awsRegion = "us-gov-west-1";
		} else if(rn.equals("isolatedglobal")) {
			awsRegion = "us-iso-east-1";
		} else if(rn.equals("isolatedb")) {
			awsRegion = "us-isob-east-1";
		}
		return awsRegion;
	}

	//Convert an AWS region name to a valid GUI region name. Unmatched region name will be returned as an empty string.
	//"NORTHERNVIRGINIA" is returned if the aws region is null or empty.
	public static String toRegionName(String awsRegion) {
		String regionName = "";
		if(StringUtils.isNullOrEmpty(awsRegion)) {
			//Use 'us-east-1' which is located in N. Virginia.
			return "NORTHERNVIRGINIA";
		} else {
			if(awsRegion.equals("us-east-2")) {
				regionName = "ohio";
			} else if(awsRegion.equals("external-1") || awsRegion.equals("us-east-1")) {
				regionName = "northernvirginia";
			} else if(awsRegion.equals("us-west-1")) {
				regionName = "northerncalifornia";
			} else if(awsRegion.equals("us-west-2")) {
				regionName = "oregon";
			} else if(awsRegion.equals("af-south-1")) {
				regionName = "capetown";
			} else if(awsRegion.equals("ap-east-1")) {
				regionName = "hongkong";
			} else if(awsRegion.equals("ap-south-1")) {
				regionName = "mumbai";
			} else if(awsRegion.equals("ap-northeast-3")) {
				regionName = "osaka-local";
			} else if(awsRegion.equals("ap-northeast-2")) {
				regionName = "seoul";
			} else if(awsRegion.equals("ap-southeast-1")) {
				regionName = "singapore";
			} else if(awsRegion.equals("ap-southeast-2")) {
				regionName = "sydney";
			} else if(awsRegion.equals("ap-northeast-1")) {
				regionName = "tokyo";
			} else if(awsRegion.equals("ca-central-1")) {
				regionName = "central";
			} else if(awsRegion.equals("cn-north-1")) {
				regionName = "beijing";
			} else if(awsRegion.equals("cn-northwest-1")) {
				regionName = "ningxia";
			} else if(awsRegion.equals("eu-central-1")) {
				regionName = "frankfurt";
			} else if(awsRegion.equals("eu-west-1")) {
				regionName = "ireland";
			} else if(awsRegion.equals("eu-west-2")) {
				regionName = "london";
			} else if(awsRegion.equals("eu-south-1")) {
				regionName = "milan";
			} else if(awsRegion.equals("eu-west-3")) {
				regionName = "paris";
			} else if(awsRegion.equals("eu-north-1")) {
				regionName = "stockholm";
			} else if(awsRegion.equals("me-south-1")) {
				regionName = "bahrain";
			} else if(awsRegion.equals("sa-east-1")) {
				regionName = "saopaulo";
			} else if(awsRegion.equals("us-gov-east-1")) {
				regionName = "govcloudeast";
			} else if(awsRegion.equals("us-gov-west-1")) {
				regionName = "govcloudwest";
			}
		}
		// The result is upper-case, so it must be lower-cased before it is used as a regionDomains
		// key, as getEndpointDomain does.
		return regionName.toUpperCase();
	}

	/**
	 * A region name (such as ohio, any case) as its AWS code (us-east-2); a code is kept as given.
	 */
	public static String normalizeRegion(String region) throws RSBException {
		return regionDomains.containsKey(region.toLowerCase()) ? toAwsRegion(region) : region;
	}

	//Check to be sure the given region is valid. Throw an exception if not.
	private static void validateRegion(String regionName, HashMap<String, String> domains) throws RSBException{
		boolean isRegionValid = false;

		//Store all available region names in a string sb.
		StringBuilder sb = new StringBuilder();

		String rn = regionName.toLowerCase();
		// A match breaks out of the loop, so when the check fails the list in the message holds
		// every key, in enumeration order.
		Enumeration drEnum = StringUtils.keys(domains);
		while(drEnum.hasMoreElements()) {
			String key = (String)drEnum.nextElement();
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(key);
			if(rn.equals(key.toLowerCase())) {
				isRegionValid = true;
				break;
			}
		}

		if(!isRegionValid) {
			throw ErrorUtils.createException(
					"400",
					ErrorUtils.format("Unknown region [{0}], please select one of the following: [{1}].",
							new Object[] { 
									regionName, 
									sb.toString()
							}
					),
					new Object[0]
			);
		}
	}

	//Get a region end point domain (eg."com" of "us-east-2.amazonaws.com") to be used in a signature.
	public static String getEndpointDomain(String region) throws RSBException{
		//If the "region" is a key of regionDomains, use it as a region name.
		if(!regionDomains.containsKey(region.toLowerCase())) {
			//Otherwise, assume that the "region" is an AWS region name.
			region = toRegionName(region).toLowerCase();
		}

		// This accepts a region name or an AWS code. For example, "us-east-2" becomes "ohio", then
		// "us-east-2.amazonaws.com". An unknown code maps to "" and fails validation.
		return toAwsRegion(region) + ".amazonaws." + regionDomains.get(region);
	}

	//Create an Authorization header
	public static String buildAuthorization(String serviceName, String accessKey, String secretKey
			, DateConverter reqDate, String region, String httpMethod, String endpoint, String body
			, Hashtable<String, String> reqHeaders) throws RSBException{
		//"AWS4-HMAC-SHA256 " + "Credential=" + %access_key% + "/" + %CredentialScope%
		//+ ", " + "SignedHeaders=" + %SignedHeaders% + ", " + "Signature=" + %Signature%

		StringBuilder auth = new StringBuilder();
		auth.append("AWS4-HMAC-SHA256");

		//Add Credential=[access key]/[CredentialScope]
		auth.append(" Credential=");
		auth.append(accessKey).append("/");
		auth.append(buildCredentialScope(serviceName, reqDate, region)).append(",");

		// The SignedHeaders list must name exactly the headers used in the canonical request, so
		// it is built with the same withHostHeader call.
		auth.append(" SignedHeaders=").append(signedHeaderNames(withHostHeader(reqHeaders, endpoint, sha256Hex(body))));

		String canonicalRequest = buildCanonicalRequest(httpMethod, endpoint, body, reqHeaders);
		String strToSign = buildStringToSign(serviceName, reqDate, region, canonicalRequest);
		// The last HMAC step signs strToSign, so this value is already the signature and not a
		// key.
		String signature = deriveSigningKey(serviceName, secretKey, reqDate, region, strToSign);

		auth.append(", Signature=").append(signature);

		return auth.toString();
	}

	//Create a canonical request.
	//Return: sha256-Hex string CanonicalRequest.
	public static String buildCanonicalRequest(String httpMethod, String endpoint, String body, Hashtable<String, String> reqHeaders) throws RSBException{

		/*
		Generally, the canonical request looks like this:

		HTTPRequestMethod + '\n' +
		CanonicalURI + '\n' +
		CanonicalQueryString + '\n' +
		CanonicalHeaders + '\n' +
		SignedHeaders + '\n' +
		HexEncode(Hash(RequestPayload))
		*/

		StringBuilder canonicalRequest = new StringBuilder();

		//HTTP request method 
		canonicalRequest.append(httpMethod.toUpperCase()).append(newline);

		//Canonical URI
		BaseNode uris = new BaseNode();
		uris.setUri(endpoint);
		String canonicalUri = uris.getPath();
		String canonicalQueryString = "";

		// The query is split off only when at least one character follows the '?'.
		int ps = canonicalUri.indexOf('?');

		if((ps != -1) && (ps + 1 < canonicalUri.length())) {

			//Canonical query string
			canonicalQueryString = canonicalQueryString(canonicalUri.substring(ps + 1));
			canonicalUri = canonicalUri.substring(0, ps);
		}

		// Drop one leading slash so that the single "/" added below is the only one. An empty path
		// becomes "/".
		if(canonicalUri.indexOf('/') == 0) {
			canonicalUri = canonicalUri.substring(1);
		}

		canonicalRequest.append("/").append(canonicalUri).append(newline);

		//Canonical query string
		canonicalRequest.append(canonicalQueryString).append(newline);

		//Canonical headers (sorted, lower-case names; 'host' is always set, 'x-amz-content-sha256' is set to the body hash if present)
		StringBuilder hb = new StringBuilder();

		String contentSha256 = sha256Hex(body);
		Hashtable<String, String> canonicalHeaders = withHostHeader(reqHeaders, endpoint, contentSha256);
		String[] httpHeaderNames = StringUtils.sortedKeys(canonicalHeaders);

		for(String h : httpHeaderNames) {
			h = uriEncode(h, true);
			String value = canonicalHeaders.get(h).trim();

			// Values are trimmed at both ends only. Inner whitespace is kept as it is.
			hb.append(h.toLowerCase()).append(":").append(value).append(newline);
		}
		// Every header line already ends in a newline, so this adds the blank line that ends the
		// header block.
		canonicalRequest.append(hb).append(newline);

		//Signed headers (header names joined with ';' and lower-case)
		canonicalRequest.append(signedHeaderNames(canonicalHeaders)).append(newline);

		//Content SHA256
		canonicalRequest.append(contentSha256);

		// This returns the hex hash and not the request text. buildStringToSign appends it as its
		// last line.
		return sha256Hex(canonicalRequest.toString());
	}

	//Calculate the signature by chaining HMAC-SHA256 over:
	//"AWS4" + secret key => date (yyyyMMdd) => region => service name => "aws4_request" => string to sign
	private static String deriveSigningKey(String serviceName, String secretKey, DateConverter reqDate, String region, String strToSign) throws RSBException {
		String awsSecret   = "AWS4" + secretKey;
		// Each HMAC result is the key for the next step. The key order is date, region, service,
		// "aws4_request", then the string to sign.
		String key         = Base64Encoder.hmac(awsSecret, reqDate.format(dateFormat),      "SHA256");
		String dateKey     = Base64Encoder.hmac(key,       region,                 "SHA256");
		String regionKey   = Base64Encoder.hmac(dateKey,   serviceName,            "SHA256");
		String serviceKey  = Base64Encoder.hmac(regionKey, "aws4_request",         "SHA256");
		String signingKey  = Base64Encoder.hmac(serviceKey,strToSign,              "SHA256");
		byte[] signingKeyB = CodecUtil.encode(StringUtils.toByteArray(signingKey), 8);

		return StringUtils.bytesToString(signingKeyB);
	}

	//Create a credential scope
	//[date]/[region]/[service name]/aws4_request
	public static String buildCredentialScope(String serviceName, DateConverter reqDate, String region){
		StringBuilder sb = new StringBuilder();

		// The result is "yyyyMMdd/region/service/aws4_request". The date and region must match the
		// ones used in deriveSigningKey, or the signature will not verify.
		sb.append(reqDate.format(dateFormat)).append("/");
		sb.append(region).append("/");
		sb.append(serviceName).append("/");
		sb.append("aws4_request");

		return sb.toString();
	}

	//Create a string to sign.
	public static String buildStringToSign(String serviceName, DateConverter requestDate, String region, String canonicalRequest){
		
		/*
		string-to-sign = Algorithm + \n +
		requestDateTime + \n +
		credentialScope + \n +
		AsciiCharacterEncoding(HEX(SHA256HASH(CanonicalRequest)))
		*/
		
		StringBuilder strToSign = new StringBuilder();
		strToSign.append(algorithm).append(newline);
		// This uses the same DateConverter as the scope, so the timestamp and the scope date
		// cannot fall on different days.
		strToSign.append(requestDate.format(timeFormat)).append(newline);
		strToSign.append(buildCredentialScope(serviceName, requestDate, region)).append(newline);
		strToSign.append(canonicalRequest);

		return strToSign.toString();
	}

	//Concatenate strings with ';' and make them lower-case
	private static String signedHeaderNames(Hashtable<String, String> httpHeaders) {
		StringBuilder snb = new StringBuilder();
		// This uses the same sort as the canonical header block, so both lists appear in the same
		// order.
		String[] httpHeaderNames = StringUtils.sortedKeys(httpHeaders);

		for(String h : httpHeaderNames) {
			if(snb.length() > 0) {
				snb.append(";");
			}
			snb.append(h.toLowerCase());
		}
		return snb.toString();
	}

	//URI-encode a name. '/' becomes "%2F" when isPath is set.
	public static String uriEncode(String name, boolean isPath) {
		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if(((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9'))
					|| (c == '_') || (c == '-') || (c == '~') || (c == '.')
			) {
				sb.append(c);
			} else if(c == '/') {
				// For example, "a/b" becomes "a%2Fb" when isPath is true and stays "a/b"
				// otherwise.
				sb.append(isPath ? "%2F" : c + "");
			} else {
				sb.append(StringUtils.escapeChar(c, 1, false));
			}
		}
		return sb.toString();
	}

	//SHA-256 hash function
	public static String sha256Hex(String content){
		try {
			byte[] contentDig = Base64Encoder.digest(StringUtils.toByteArray(content));
			return StringUtils.bytesToString(CodecUtil.encode(contentDig, 8));
		} catch (Exception e) {
			return "";
		}
	}

	//Drop the scheme of a URI, then any path after the host
	public static String trimSchemeAndPath(String fullUri){
		String host = fullUri.substring(fullUri.indexOf("://") + 3);
		if(host.contains("/")){
			host = host.substring(0, host.indexOf("/")); //Host
		}
		return host;
	}

	//Add some mandatory header items: x-amz-date, x-amz-security-token, x-amz-target, x-amz-[servName]-version
	public static void addSigningHeaders(Hashtable<String, String> reqHeaders, RSBItem properties) throws RSBException{
		// This overwrites any existing x-amz-date with the current time at the moment of this
		// call.
		reqHeaders.put(AwsSignatureUtils.amzDateHeader, DateConverter.now().format(AwsSignatureUtils.timeFormat));

		//AWS security token
		if(!StringUtils.isNullOrEmpty(properties.getAttr("SecurityToken"))) {
			reqHeaders.put(AwsSignatureUtils.amzSecurityTokenHeader, properties.getAttr("SecurityToken"));
		}

		if (!StringUtils.isNullOrEmpty(properties.getAttr(AwsSignatureUtils.amzTargetHeader))) {
			reqHeaders.put(AwsSignatureUtils.amzTargetHeader, properties.getAttr(AwsSignatureUtils.amzTargetHeader));
		}

		if (!StringUtils.isNullOrEmpty(properties.getAttr(AwsSignatureUtils.serviceNameHeader))
				&& !StringUtils.isNullOrEmpty(properties.getAttr(AwsSignatureUtils.serviceVersionHeader))) {
			// For example, a servicename of "sqs" produces the header name "x-amz-sqs-version".
			reqHeaders.put("x-amz-" + properties.getAttr(AwsSignatureUtils.serviceNameHeader) +"-version" ,
					properties.getAttr(AwsSignatureUtils.serviceVersionHeader));
		}
	}

	//Sort query parameters alphabetically
	private static String canonicalQueryString(String query) throws RSBException {
		StringBuilder ret = new StringBuilder();
		String[] pairs = StringUtils.split(query, true, "&");
		Vector<String> plist = new Vector<>();

		for(String p : pairs) {
			// Pairs with '=' as the first character are dropped from the canonical query. A pair
			// with no '=' is kept with an empty value.
			if(p.length() > 0 && p.indexOf('=') != 0) {
				String key = p.indexOf('=') < 0 ? p : p.substring(0, p.indexOf('='));
				String val = p.indexOf('=') < 0 ? "" : p.substring(p.indexOf('=') + 1);

				//Decode the value, then encode it again
				val = StringUtils.urlEncode(StringUtils.urlDecode(val), true);
				int j;
				for(j = 0; j < plist.size(); j++) {
					String item = plist.elementAt(j);
					// This is an insertion sort. Entries are ordered by key, then by value, using
					// case-sensitive character order.
					String itemKey = item.substring(0, item.indexOf('='));
					int cmp = key.compareTo(itemKey);
					if(cmp < 0 || (cmp == 0 && val.compareTo(item.substring(item.indexOf('=') + 1)) < 0)) {
						plist.add(j, (key + "=" + val));
						break;
					}
				}

				if(j == plist.size()) {
					plist.add(key + "=" + val);
				}
			}
		}
		for(int i = 0; i < plist.size(); i++) {
			ret.append((i > 0) ? "&" : "").append(plist.get(i));
		}
		return ret.toString();
	}

	private static Hashtable<String, String> withHostHeader(Hashtable<String, String> reqHeaders, String endPoint, String body) {
		// This is a shallow copy, so the host and hash entries never reach the caller's table.
		Hashtable<String, String> headers = (Hashtable<String, String>)reqHeaders.clone();
		try {
			FilePathInfo fpi = new FilePathInfo(endPoint);
			String host = fpi.getHost();
			if(!fpi.isDefaultPort()) {
				host += ":" + fpi.getPort();
			}
			headers.put(AwsSignatureUtils.hostHeader, host);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The third argument replaces x-amz-content-sha256 only when the caller already set that
		// header. Callers pass the body hash here.
		if(reqHeaders.containsKey(AwsSignatureUtils.amzContentSha256Header)) {
			headers.put(AwsSignatureUtils.amzContentSha256Header, body);
		}
		return headers;
	}

	public static void signRequest(ConnectionItem requestProperties, String accessKey, String secretKey, String endPoint, String httpMethod, String body) throws RSBException {
		// Without both keys, the request is left unsigned and no error is raised.
		if(StringUtils.isNullOrEmpty(accessKey) || StringUtils.isNullOrEmpty(secretKey)) {
			return;
		}

		// The x-amz-date header and the signature share this single timestamp.
		DateConverter reqDate = DateConverter.now();
		Hashtable<String, String> reqHeaders = new Hashtable<>();
		reqHeaders.put(AwsSignatureUtils.amzDateHeader, reqDate.format(AwsSignatureUtils.timeFormat));

		String[] req = new String[] {};
		if(endPoint.startsWith("https://")) {
			req = StringUtils.tokenize(endPoint.substring(8), ".");
		} else if(endPoint.startsWith("http://")) {
			req = StringUtils.tokenize(endPoint.substring(7), ".");
		} else {
			throw new RSBException("AmazonUtils", "If access key and secret key are set, you must set URI to a valid AWS Service Endpoint. http(s)://<service name>.<region name>.amazonaws.com(/<endpoint>)");
		}
		if(req.length < 4 || !req[2].equals("amazonaws")) {
			throw new RSBException("AmazonUtils", "If access key and secret key are set, you must set URI to a valid AWS Service Endpoint. http(s)://<service name>.<region name>.amazonaws.com(/<endpoint>)");
		}
		requestProperties.setAuthorization(buildAuthorization(req[0], accessKey, secretKey, reqDate, req[1], httpMethod, endPoint, body, reqHeaders));

		// Only x-amz-date is copied onto the request. The host value is signed but is not added as
		// a header here.
		Enumeration<String> headerNames = reqHeaders.keys();
		while(headerNames.hasMoreElements()) {
			String key = headerNames.nextElement();
			requestProperties.setHeader(key, reqHeaders.get(key));
		}
	}
}
