package NorriTix;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The token of the Azure managed identity (AuthScheme AzureMSI) for the input's Resource, from
 * the instance metadata endpoint of the machine the driver runs on; client_id picks a
 * user-assigned identity. Outputs OAuthAccessToken and ExpiresIn.
 */
public class MsiAuthOperation implements RSBOperation {
  public static final String ENDPOINT = "http://169.254.169.254/metadata/identity/oauth2/token?api-version=2018-02-01";

  @Override
  public String info() {
    return "";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    RSBItem input = context.getInputItem();
    String url = ENDPOINT + "&resource=" + URLEncoder.encode(StringUtils.defaultIfEmpty(input.getAttr("Resource"), ""), StandardCharsets.UTF_8);
    String client = input.getAttr(OAuthParamNames.CLIENT_ID);
    if (!StringUtils.isNullOrEmpty(client)) {
      url += "&client_id=" + URLEncoder.encode(client, StandardCharsets.UTF_8);
    }
    ConnectionItem request = new ConnectionItem(ItemFactory.create());
    request.setUrl(url);
    request.setHeader("Metadata", "true");
    request.setAccept("application/json");
    HttpSession session = new HttpSession(request);
    ConnectionParams answer = ConnectionParams.of(ItemFactory.create());
    try {
      OAuthClient.read(answer, new HttpExecutor().get(session));
    } catch (RSBException ex) {
      OAuthClient.read(answer, session.getErrorText());
      Object error = answer.getResponseParams().get("error_description");
      throw error == null ? ex : new RSBException(ex.getCode(), "The managed identity endpoint refused the token: " + error);
    }
    if (!answer.getResponseParams().containsKey("access_token")) {
      throw new RSBException("500", "The managed identity endpoint returned no access token.");
    }
    context.setOutput("OAuthAccessToken", String.valueOf(answer.getResponseParams().get("access_token")));
    context.setOutput("ExpiresIn", String.valueOf(answer.getResponseParams().getOrDefault("expires_in", "")));
    context.pushItem();
  }
}
