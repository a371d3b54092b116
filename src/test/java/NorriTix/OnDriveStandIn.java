package NorriTix;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests against the drive stand-in: a new one per test over a temporary folder.
 */
abstract class OnDriveStandIn {
  @TempDir
  File dir;
  DriveServices services;

  @BeforeEach
  void start() throws Exception {
    services = new DriveServices(dir);
  }

  @AfterEach
  void stop() {
    services.stop();
  }

  /** Runs the operation by name from a script, the given attributes before the input. */
  static List<AttributeSet> callWith(String op, String[] first, String... input) throws Exception {
    String[] all = new String[first.length + input.length];
    System.arraycopy(first, 0, all, 0, first.length);
    System.arraycopy(input, 0, all, first.length, input.length);
    return ScriptRunTest.run("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:call op=\"NorriTix." + op + "\"><api:push/></api:call></api:script>", all);
  }
}
