package NorriTix;

import java.io.IOException;

import rssbus.RSBException;
import rssbus.RSBFileService;

/**
 * The file operations' access to files: besides reading and writing, copies, listings and what
 * a path is. Options hold f to create missing folders or overwrite.
 */
public interface ExtendedFileService extends RSBFileService {
  void copyWithOptions(String path1, String path2, String options) throws IOException, RSBException;

  void renameWithOptions(String path1, String path2, String options) throws IOException, RSBException;

  void linkTo(String linkPath, String path) throws IOException, RSBException;

  void setOwner(String path, String ownerString) throws IOException, RSBException;

  /**
   * The entries of the folder whose names match the pattern (* and ?); options are file, dir
   * or all.
   */
  FileEntry[] listFiles(String path, String pat, String options) throws IOException, RSBException;

  boolean exists(String path, String options) throws IOException, RSBException;

  /**
   * A property of the file: type (also for an empty name) gives file or dir, size its length.
   */
  String getProperty(String path, String propName) throws IOException, RSBException;

  String getMimeType(String path) throws IOException, RSBException;
}
