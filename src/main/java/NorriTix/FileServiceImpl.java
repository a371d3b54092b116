package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * The script runtime's access to local files, named by path or by file: URI: the "file.service"
 * of a script's context, through which the file operations (file:listDir, file:copy, file:move,
 * file:create) work.
 */
public class FileServiceImpl implements ExtendedFileService {
  /**
   * Local files need nothing of the context the script runs in.
   */
  public FileServiceImpl(ConnectionContext context) {
  }

  private static File toFile(String path) {
    return path.startsWith("file:") ? new File(URI.create(path)) : new File(path);
  }

  private static boolean force(String options) {
    return options != null && options.indexOf('f') >= 0;
  }

  @Override
  public InputStream open(String path, String auth, boolean eventDriven) throws IOException {
    return new FileInputStream(toFile(path));
  }

  @Override
  public OutputStream openWrite(String path, String mode, boolean truncate) throws IOException {
    File f = toFile(path);
    if (force(mode) && f.getAbsoluteFile().getParentFile() != null) {
      f.getAbsoluteFile().getParentFile().mkdirs();
    }
    return new FileOutputStream(f, mode != null && mode.indexOf('+') >= 0 && !truncate);
  }

  @Override
  public void move(String path1, String path2) throws IOException {
    Files.move(toFile(path1).toPath(), toFile(path2).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  @Override
  public void delete(String path) throws IOException {
    File f = toFile(path);
    File[] children = f.listFiles();
    if (children != null) {
      for (File c : children) {
        delete(c.getPath());
      }
    }
    Files.delete(f.toPath());
  }

  @Override
  public void createDir(String path) throws IOException {
    Files.createDirectories(toFile(path).toPath());
  }

  @Override
  public String getFileName(String path) {
    return toFile(path).getName();
  }

  @Override
  public long getLastModified(String path) {
    return toFile(path).lastModified();
  }

  /**
   * Copies the file; without f an existing destination is not replaced.
   */
  @Override
  public void copyWithOptions(String path1, String path2, String options) throws IOException {
    if (force(options)) {
      Files.copy(toFile(path1).toPath(), toFile(path2).toPath(), StandardCopyOption.REPLACE_EXISTING);
    } else {
      Files.copy(toFile(path1).toPath(), toFile(path2).toPath());
    }
  }

  /**
   * Renames the file; without f an existing destination is not replaced.
   */
  @Override
  public void renameWithOptions(String path1, String path2, String options) throws IOException {
    if (force(options)) {
      move(path1, path2);
    } else {
      Files.move(toFile(path1).toPath(), toFile(path2).toPath());
    }
  }

  @Override
  public void linkTo(String linkPath, String path) throws IOException {
    Files.createSymbolicLink(toFile(linkPath).toPath(), toFile(path).getAbsoluteFile().toPath());
  }

  @Override
  public void setOwner(String path, String ownerString) throws IOException {
    java.nio.file.attribute.UserPrincipal owner = toFile(path).toPath().getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(ownerString);
    Files.setOwner(toFile(path).toPath(), owner);
  }

  @Override
  public FileEntry[] listFiles(String path, String pat, String options) throws IOException {
    File dir = toFile(path);
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException("The folder '" + path + "' does not exist.");
    }
    String kind = StringUtils.defaultIfEmpty(options, "all");
    String mask = StringUtils.defaultIfEmpty(pat, "*");
    java.util.Arrays.sort(files);
    ArrayList<FileEntry> list = new ArrayList<FileEntry>();
    for (File f : files) {
      String type = f.isDirectory() ? "dir" : "file";
      if ((kind.equals("all") || kind.equals(type)) && PathUtil.matchesMask(f.getName(), mask)) {
        BasicFileAttributes a = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        FileEntry e = new FileEntry();
        e.name = f.getName();
        e.path = f.getPath();
        e.fullName = f.getAbsolutePath();
        e.id = String.valueOf(a.lastModifiedTime().toMillis());
        e.type = type;
        e.size = f.isDirectory() ? 0 : f.length();
        e.created = new DateConverter(a.creationTime().toMillis()).format("s");
        e.accessed = new DateConverter(a.lastAccessTime().toMillis()).format("s");
        e.modified = new DateConverter(a.lastModifiedTime().toMillis()).format("s");
        e.attributes = (f.isDirectory() ? "d" : "-") + (f.canRead() ? "r" : "-") + (f.canWrite() ? "w" : "-") + (f.isHidden() ? "h" : "-");
        list.add(e);
      }
    }
    return list.toArray(new FileEntry[0]);
  }

  @Override
  public boolean exists(String path, String options) {
    return toFile(path).exists();
  }

  @Override
  public String getProperty(String path, String propName) throws IOException {
    File f = toFile(path);
    if (StringUtils.isNullOrEmpty(propName) || propName.equalsIgnoreCase("type")) {
      return f.isDirectory() ? "dir" : "file";
    }
    if (propName.equalsIgnoreCase("size")) {
      return String.valueOf(f.length());
    }
    return null;
  }

  @Override
  public String getMimeType(String path) throws IOException {
    return StringUtils.defaultIfEmpty(Files.probeContentType(toFile(path).toPath()), "application/octet-stream");
  }
}
