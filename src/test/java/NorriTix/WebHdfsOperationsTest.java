package NorriTix;

import static NorriTix.JsonReadTest.rows;
import static NorriTix.JsonReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/**
 * The WebHDFS operations run by name from a script against the WebHDFS stand-in
 * (stubs/java/NorriTix/WebHdfsStandIn.java): set owner, set permission, truncate, rename snapshot, and
 * upload, whose first request is redirected.
 */
class WebHdfsOperationsTest {
  @TempDir
  File root;
  WebHdfsStandIn server;
  String base;
  String port;

  @BeforeEach
  void start() throws Exception {
    server = new WebHdfsStandIn(root, "t1");
    base = server.start();
    port = base.substring(base.lastIndexOf(':') + 1, base.indexOf("/webhdfs"));
    new File(root, "data/.snapshot/s1").mkdirs();
    Files.copy(new File(JsonReadTest.PEOPLE).toPath(), new File(root, "data/people.json").toPath());
    Files.writeString(new File(root, "data/log.txt").toPath(), "one,");
  }

  @AfterEach
  void stop() {
    server.stop();
  }

  /** Calls the operation with the inputs given as name, value pairs. */
  String call(String op, String... inputs) throws Exception {
    StringBuilder s = new StringBuilder("<api:set attr=\"in.Host\" value=\"127.0.0.1\"/><api:set attr=\"in.Port\" value=\"" + port
        + "\"/><api:set attr=\"in.token\" value=\"t1\"/><api:set attr=\"in.User\" value=\"hdfs\"/>");
    for (int i = 0; i < inputs.length; i += 2) {
      s.append("<api:set attr=\"in.").append(inputs[i]).append("\" value=\"").append(inputs[i + 1]).append("\"/>");
    }
    s.append("<api:call op=\"NorriTix.").append(op).append("\" input=\"in\"><api:push/></api:call>");
    return rows(run(s.toString()));
  }

  String status(String path) throws Exception {
    return new String(WebHdfsCommand.send(base + path + "?op=GETFILESTATUS", "GET", "t1", null), StandardCharsets.UTF_8);
  }

  @Test
  void changesOwnerPermissionLengthSnapshotsAndContent() throws Exception {
    assertEquals("Success=True \n", call("SetOwnerOperation", "Path", "/data/people.json", "Owner", "ada", "Group", "staff"));
    assertEquals("Success=True \n", call("SetPermissionOperation", "Path", "/data/people.json", "Permission", "700"));
    String status = status("/data/people.json");
    assertTrue(status.contains("\"owner\":\"ada\",\"group\":\"staff\",\"permission\":\"700\""), status);
    // a path holding a space and a hash goes into the address encoded
    Files.writeString(new File(root, "data/my log#1.txt").toPath(), "one,");
    assertEquals("Success=True \n", call("SetPermissionOperation", "Path", "/data/my log#1.txt", "Permission", "600"));
    assertTrue(status("/data/my%20log%231.txt").contains("\"permission\":\"600\""));
    assertEquals("Success=true \n", call("PostRequestCallback", "Path", "/data/people.json", "NewLength", "10"));
    assertEquals(10, new File(root, "data/people.json").length());
    assertEquals("Success=True \n", call("RenameSnapshotOperation", "Path", "/data", "OldSnapshotName", "s1", "SnapshotName", "s2"));
    assertTrue(new File(root, "data/.snapshot/s2").isDirectory());
    assertEquals("Success=True \n", call("FileUploadOperation", "Path", "/data/log.txt", "Content", "two"));
    assertEquals("one,two", Files.readString(new File(root, "data/log.txt").toPath()));
    RSBException ex = assertThrows(RSBException.class, () -> call("SetOwnerOperation", "Path", "/none.json", "Owner", "ada"));
    assertEquals("404", ex.getCode());
  }
}
