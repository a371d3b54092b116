package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * The settings of an APP mode exchange that do not need the browser: a code already given
 * (code) is exchanged as it is, and a refresh token (refreshToken) is sent with the REFRESH grant.
 */
public class OAuthAppSettings {
  public static void apply(ConnectionParams params, RSBContext context) throws RSBException {
    params.setAuthCode(context.getInput("code"));
    if (!StringUtils.isNullOrEmpty(context.getInput("refreshToken"))) {
      params.setRefreshToken(context.getInput("refreshToken"));
    }
  }
}
