package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.archivers.jar.JarArchiveOutputStream;

/**
 * Writes a JAR archive through commons-compress. The META-INF/ folder and META-INF/MANIFEST.MF come
 * first, and a manifest of only its version is written when none was added.
 */
public class JarWriter extends ZipWriter {
  private static final String MANIFEST = "META-INF/MANIFEST.MF";

  public JarWriter(Object listener) {
    super(listener);
  }

  @Override
  public void finish() throws ArchiveException {
    Item manifest = null;
    for (int i = 0; i < items.size(); i++) {
      String name = items.get(i).name.toUpperCase();
      if (name.equals(MANIFEST) || name.equals("META-INF/")) {
        Item item = items.remove(i--);
        manifest = name.equals(MANIFEST) ? item : manifest;
      }
    }
    if (manifest == null) {
      manifest = new Item();
      manifest.name = MANIFEST;
      manifest.stream = new ByteArrayInputStream("Manifest-Version: 1.0\n\n".getBytes(StandardCharsets.UTF_8));
    }
    Item folder = new Item();
    folder.name = "META-INF/";
    items.add(0, folder);
    items.add(1, manifest);
    super.finish();
  }

  @Override
  protected OutputStream openArchive(OutputStream out) throws IOException {
    JarArchiveOutputStream jar = new JarArchiveOutputStream(out, StringUtils.isNullOrEmpty(encoding) ? "UTF-8" : encoding);
    jar.setLevel(compressionLevel);
    return jar;
  }
}
