package NorriTix;

import static NorriTix.HttpReadOptionsTest.PEOPLE;
import static NorriTix.HttpReadOptionsTest.people;
import static NorriTix.HttpReadOptionsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.SQLException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTPS reads from a server on this machine with a self-signed certificate made for the test:
 * SSLServerCert names the certificate to accept ("*" any), SSLClientCert the client's.
 */
class HttpsTest {
  @TempDir
  File dir;
  HttpsServer server;

  static void keytool(String... args) throws Exception {
    String[] command = new String[args.length + 1];
    command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
    System.arraycopy(args, 0, command, 1, args.length);
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
  }

  static KeyStore load(File file) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(file)) {
      store.load(in, "changeit".toCharArray());
    }
    return store;
  }

  /** Makes server.p12 (and server.pem) and client.p12, and starts a server that asks for the client's certificate. */
  String start(boolean needClient) throws Exception {
    for (String name : new String[] { "server", "client" }) {
      keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + name,
          "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", new File(dir, name + ".p12").getPath(), "-storepass", "changeit");
    }
    keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", new File(dir, "server.p12").getPath(), "-storepass", "changeit", "-file", new File(dir, "server.pem").getPath());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(load(new File(dir, "server.p12")), "changeit".toCharArray());
    TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
    tmf.init(load(new File(dir, "client.p12")));
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(context) {
      @Override
      public void configure(HttpsParameters params) {
        SSLParameters p = context.getDefaultSSLParameters();
        p.setNeedClientAuth(needClient);
        params.setSSLParameters(p);
      }
    });
    server.createContext("/", exchange -> send(exchange, 200, "application/json", PEOPLE.getBytes(StandardCharsets.UTF_8)));
    server.start();
    return "https://127.0.0.1:" + server.getAddress().getPort() + "/people.json";
  }

  @AfterEach
  void stop() {
    if (server != null) {
      server.stop(0);
    }
  }

  @Test
  void readsOverHttpsWithTheAcceptedServerCertificate() throws Exception {
    String uri = start(false);
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, "SSLServerCert=" + new File(dir, "server.pem").getPath()));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, "SSLServerCert=*"));
    SQLException untrusted = assertThrows(SQLException.class, () -> people(uri, ""));
    assertTrue(untrusted.getMessage().contains("Could not read"), untrusted.getMessage());
    SQLException other = assertThrows(SQLException.class, () -> people(uri, "SSLServerCert=00112233445566778899aabbccddeeff00112233"));
    assertTrue(other.getMessage().contains("not the one SSLServerCert accepts"), other.getMessage());
  }

  @Test
  void sendsTheClientCertificate() throws Exception {
    String uri = start(true);
    String client = ";SSLClientCert=" + new File(dir, "client.p12").getPath() + ";SSLClientCertType=PFXFILE;SSLClientCertPassword=changeit";
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, "SSLServerCert=*" + client));
    assertThrows(SQLException.class, () -> people(uri, "SSLServerCert=*"));
  }

  @Test
  void sendsTheClientCertificateFromPemAndBlobs() throws Exception {
    String uri = start(true);
    KeyStore p12 = load(new File(dir, "client.p12"));
    java.util.Base64.Encoder b64 = java.util.Base64.getMimeEncoder();
    String pem = "-----BEGIN PRIVATE KEY-----\n" + b64.encodeToString(p12.getKey("client", "changeit".toCharArray()).getEncoded())
        + "\n-----END PRIVATE KEY-----\n-----BEGIN CERTIFICATE-----\n" + b64.encodeToString(p12.getCertificate("client").getEncoded())
        + "\n-----END CERTIFICATE-----\n";
    java.nio.file.Files.write(new File(dir, "client.pem").toPath(), pem.getBytes(StandardCharsets.US_ASCII));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, "SSLServerCert=*;SSLClientCertType=PEMKEY_FILE;SSLClientCert=" + new File(dir, "client.pem").getPath()));
    String blob = java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(new File(dir, "client.p12").toPath()));
    assertEquals("Zo\u00eb|1;Ada|2", people(uri, "SSLServerCert=*;SSLClientCertType=PFXBLOB;SSLClientCertPassword=changeit;SSLClientCert=" + blob));
    SQLException wrong = assertThrows(SQLException.class, () -> people(uri, "SSLServerCert=*;SSLClientCertType=PFXBLOB;SSLClientCertPassword=nope;SSLClientCert=" + blob));
    assertTrue(wrong.getMessage().contains("Could not load the certificate"), wrong.getMessage());
  }

  @Test
  void loadsCertificatesGivenAsBase64DerBlobs() throws Exception {
    String uri = start(false);
    // openssl's RSA and EC certificates, their PEM armour taken off
    String[] types = { "PUBLIC_KEY_BLOB", "P7BBLOB" }, names = { "rsacert.pem", "eccert.pem" };
    for (int i = 0; i < 2; i++) {
      String der = CertificateBuilderTest.read(names[i]).replaceAll("-----[A-Z ]+-----|\\s", "");
      assertEquals("Zo\u00eb|1;Ada|2", people(uri, "SSLServerCert=*;SSLClientCertType=" + types[i] + ";SSLClientCert=" + der), names[i]);
    }
  }

  @Test
  void sendsAnRsaPssClientCertificate() throws Exception {
    // openssl's RSASSA-PSS certificate and key, which the server trusts beside client.p12's
    String pss = CertificateBuilderTest.path("psscert.pem");
    keytool("-importcert", "-noprompt", "-alias", "pss", "-file", pss, "-keystore", new File(dir, "client.p12").getPath(), "-storepass", "changeit");
    assertEquals("Zo\u00eb|1;Ada|2", people(start(true), "SSLServerCert=*;SSLClientCertType=PEMKEY_FILE;SSLClientCert=" + pss));
  }
}
