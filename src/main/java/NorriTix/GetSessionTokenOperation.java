/*
 * Requests temporary credentials from the STS GetSessionToken action. It builds a GET URL from the
 * inputs, signs it with the given access and secret keys, and sends it through an HTTP session
 * bound to the input connection. It then maps the Credentials part of the XML reply to output.
 */
package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class GetSessionTokenOperation implements RSBOperation {
	public GetSessionTokenOperation() {
	}

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext ctx) throws RSBException {
		// The connection wraps the input item and is shared by the session and by the header and
		// signing steps below.
		ConnectionItem connection = new ConnectionItem(ctx.getInputItem());
		HttpSession session = new HttpSession(connection);
		RSBItem mdi = ctx.createItem();
		StringUtils.setItemAttribute(mdi, ItemConstants.ATTRIBUTE_NAME, ItemConstants.ATTRIBUTE_VALUE);
		connection.attach(mdi);
		// A Region input that toRegionName recognizes is used verbatim. Otherwise toAwsRegion
		// derives one.
		String region = AwsSignatureUtils.toRegionName(ctx.getInput("Region"));
		if (StringUtils.isNullOrEmpty(region)) {
			region = AwsSignatureUtils.toAwsRegion(ctx.getInput("Region"));
		} else {
			region = ctx.getInput("Region");
		}
		String endpoint = AwsSignatureUtils.getEndpointDomain(region);
		StringBuilder url = new StringBuilder();
		url.append("https://sts.").append(endpoint).append("/?");
		url.append("Action=GetSessionToken");
		// Duration defaults to 3600 seconds; a supplied value is trimmed but not otherwise
		// checked.
		String duration = StringUtils.isNullOrEmpty(ctx.getInput("Duration")) ? "3600" : ctx.getInput("Duration").trim();
		url.append("&DurationSeconds=").append(duration);
		// The MFA serial and token are added, URL-encoded, only when given.
		url.append(StringUtils.isNullOrEmpty(ctx.getInput("MfaSerial")) ? "" : "&SerialNumber=" + StringUtils.urlEncode(ctx.getInput("MfaSerial"), true));
		url.append(StringUtils.isNullOrEmpty(ctx.getInput("MfaToken")) ? "" : "&TokenCode=" + StringUtils.urlEncode(ctx.getInput("MfaToken"), true));
		url.append("&Version=2011-06-15");
		DateConverter dc = DateConverter.now();
		// The date header is set before the headers are copied so the signature covers it, and the
		// same DateConverter feeds the signature.
		connection.setHeader("x-amz-date", dc.format("yyyyMMdd'T'HHmmssZ"));
		Hashtable<String, String> headers = new Hashtable<String, String>();
		for (String[] header : connection.getHeaders()) {
			headers.put(header[0], header[1]);
		}
		connection.setAuthorization(AwsSignatureUtils.buildAuthorization("sts", ctx.getInput("AccessKey"), ctx.getInput("SecretKey"), 
                dc, region, "GET", url.toString(), "", headers));
		connection.setUrl(url.toString());
		HttpExecutor result = new HttpExecutor();
		String data = result.execute(session, "GET");
		XPathMapper ds = new XPathMapper(ctx);
		ds.setIncludeRoot(false);
		ds.setIncludeAttributes(false);
		// Output is taken from the Credentials element of the reply, leaving out the root and
		// attributes.
		ds.mapXPaths(new Hashtable(), "/GetSessionTokenResponse/GetSessionTokenResult/Credentials", true);
		ds.parse(data);
		ds.finish();
	}
}
