package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Requests the temporary credentials of a role (RoleArn) with a signed STS AssumeRole GET, as
 * GetSessionTokenOperation does for the user's own, and outputs the fields under Credentials.
 * The session is named by _role_session_name, else by the time; ExternalId is AwsExternalId and
 * the MFA device and code are sent when given.
 */
public class AssumeRoleOperation implements RSBOperation {
	public AssumeRoleOperation() {
	}

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext ctx) throws RSBException {
		ConnectionItem connection = new ConnectionItem(ctx.getInputItem());
		HttpSession session = new HttpSession(connection);
		String region = AwsSignatureUtils.toRegionName(ctx.getInput("Region"));
		if (StringUtils.isNullOrEmpty(region)) {
			region = AwsSignatureUtils.toAwsRegion(ctx.getInput("Region"));
		} else {
			region = ctx.getInput("Region");
		}
		String sessionName = StringUtils.defaultIfEmpty(ctx.getInput("_role_session_name"), "session-" + System.currentTimeMillis());
		StringBuilder url = new StringBuilder();
		url.append("https://sts.").append(AwsSignatureUtils.getEndpointDomain(region)).append("/?");
		url.append("Action=AssumeRole");
		url.append("&DurationSeconds=").append(StringUtils.isNullOrEmpty(ctx.getInput("Duration")) ? "3600" : ctx.getInput("Duration").trim());
		url.append(StringUtils.isNullOrEmpty(ctx.getInput("AwsExternalId")) ? "" : "&ExternalId=" + StringUtils.urlEncode(ctx.getInput("AwsExternalId"), true));
		url.append("&RoleArn=").append(StringUtils.urlEncode(ctx.getInput("RoleArn"), true));
		url.append("&RoleSessionName=").append(StringUtils.urlEncode(sessionName, true));
		url.append(StringUtils.isNullOrEmpty(ctx.getInput("MfaSerial")) ? "" : "&SerialNumber=" + StringUtils.urlEncode(ctx.getInput("MfaSerial"), true));
		url.append(StringUtils.isNullOrEmpty(ctx.getInput("MfaToken")) ? "" : "&TokenCode=" + StringUtils.urlEncode(ctx.getInput("MfaToken"), true));
		url.append("&Version=2011-06-15");
		DateConverter dc = DateConverter.now();
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put(AwsSignatureUtils.amzDateHeader, dc.format(AwsSignatureUtils.timeFormat));
		connection.setHeader(AwsSignatureUtils.amzDateHeader, headers.get(AwsSignatureUtils.amzDateHeader));
		connection.setAuthorization(AwsSignatureUtils.buildAuthorization("sts", ctx.getInput("AccessKey"), ctx.getInput("SecretKey"),
				dc, region, "GET", url.toString(), "", headers));
		connection.setUrl(url.toString());
		String data = new HttpExecutor().execute(session, "GET");
		XPathMapper ds = new XPathMapper(ctx);
		ds.mapXPaths(new Hashtable(), "/AssumeRoleResponse/AssumeRoleResult/Credentials", true);
		ds.parse(data);
		ds.finish();
	}
}
