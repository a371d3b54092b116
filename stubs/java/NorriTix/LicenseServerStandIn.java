package NorriTix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the maker's licence server (http://lic.vendor.example/lic/), which
 * LicenseRequestOperation asks for a licence file: a JDK HttpServer on this machine that refuses
 * every request, so no licence is ever issued. The driver reaches it through the
 * norritix.servicehosts setting (ServiceHosts).
 */
public class LicenseServerStandIn extends StandInServer {
  public static final String REFUSAL = "No licence is issued: this licence server refuses every request.";

  public LicenseServerStandIn() throws IOException {
    super();
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    ex.getRequestBody().readAllBytes();
    reply(ex, 403, REFUSAL.getBytes(StandardCharsets.UTF_8));
  }
}
