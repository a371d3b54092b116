package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

/**
 * The Dropbox operations run by name from a script against the drive stand-in.
 */
class DropboxOperationsTest extends OnDriveStandIn {
  List<AttributeSet> call(String op, String... input) throws Exception {
    return callWith(op, new String[] {"AuthScheme", "OAuth", "OAuthAccessToken", services.token}, input);
  }

  /** Starts a delete_batch job at the stand-in, as another client would; returns its id. */
  String deleteBatch(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(services.drive.base() + "api.dropboxapi.com/2/files/delete_batch").openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Authorization", "Bearer " + services.token);
    try (OutputStream out = c.getOutputStream()) {
      out.write(("{\"entries\":[{\"path\":\"" + path + "\"}]}").getBytes(StandardCharsets.UTF_8));
    }
    String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return answer.replaceAll(".*\"async_job_id\":\"([^\"]*)\".*", "$1");
  }

  @Test
  void downloadsAndChecksJobs() throws Exception {
    File out = new File(dir, "out");
    out.mkdirs();
    List<AttributeSet> down = call("DropboxDownload", "FileType", "file", "Path", "/docs/people.json", "DownloadTo", out.getPath() + "/");
    assertEquals("True", down.get(0).getAttr("Success"));
    assertEquals(new String(Files.readAllBytes(new File(services.root, "docs/people.json").toPath())), new String(Files.readAllBytes(new File(out, "people.json").toPath())));
    // a name past U+00FF, and one past U+FFFF, comes back through the Dropbox-API-Result header under its own name
    new File(services.root, "Küstenvögel").mkdirs();
    Files.write(new File(services.root, "Küstenvögel/鷺の巣 🐧🪺.json").toPath(), "[]".getBytes());
    assertEquals("True", call("DropboxDownload", "FileType", "file", "Path", "/Küstenvögel/鷺の巣 🐧🪺.json", "DownloadTo", out.getPath() + "/").get(0).getAttr("Success"));
    assertEquals("[]", new String(Files.readAllBytes(new File(out, "鷺の巣 🐧🪺.json").toPath())));
    // a quote in the path is escaped in the request's JSON
    Files.write(new File(services.root, "docs/say \"hi\".json").toPath(), "[1]".getBytes());
    call("DropboxDownload", "FileType", "file", "Path", "/docs/say \"hi\".json", "DownloadTo", out.getPath() + "/");
    assertEquals("[1]", new String(Files.readAllBytes(new File(out, "say \"hi\".json").toPath())));
    String job = deleteBatch("/docs/old");
    assertEquals("complete", call("DropboxJobStatusOperation", "JobId", job).get(0).getAttr("Status"));
    assertEquals(false, new File(services.root, "docs/old").exists());
    RSBException ex = assertThrows(RSBException.class, () -> call("DropboxJobStatusOperation", "JobId", "dbjob-99"));
    assertEquals("409", ex.getCode());
  }

  /**
   * EXEC PermanentDelete: a path deletes only when the connection's DeletedResources table
   * (asked through RSBHelper.queryItems) lists it, unless ForceDelete is set.
   */
  @Test
  void permanentlyDeletesWhatItsTableLists() throws Exception {
    File location = new File(dir, "schema");
    location.mkdirs();
    BehindLicence.table(location, "DeletedResources", "Path", new Object[] {"/docs/people.json"});
    Files.write(new File(location, "PermanentDelete.rsb").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"PermanentDelete\">"
        + "<input name=\"Path\"/><input name=\"ForceDelete\"/><input name=\"OAuthAccessToken\"/><input name=\"AuthScheme\" default=\"OAuth\"/><output name=\"Success\"/></api:info>"
        + "<api:call op=\"NorriTix.PermanentDeleteOperation\"><api:push/></api:call></api:script>").getBytes("UTF-8"));
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:rest:Location=" + location.getPath()
        + ";URI=dropbox://docs/people.json")) {
      java.sql.SQLException ex = assertThrows(java.sql.SQLException.class, () -> BehindLicence.query(c, "EXEC PermanentDelete @Path = '/docs/old'"));
      assertEquals("Path that was requested for permanent deletion was not found.", ex.getMessage());
      assertEquals("true", BehindLicence.rows(BehindLicence.query(c, "EXEC PermanentDelete @Path = '/docs/people.json', @OAuthAccessToken = ?", services.token)));
      assertEquals("true", BehindLicence.rows(BehindLicence.query(c, "EXEC PermanentDelete @Path = '/docs/old', @ForceDelete = 'true', @OAuthAccessToken = ?", services.token)));
      assertEquals("[]", java.util.Arrays.toString(new File(services.root, "docs").list()));
    }
  }
}
