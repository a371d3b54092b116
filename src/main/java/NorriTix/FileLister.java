/*
 * Lists the entries of a directory through the "file.service" service and pushes one output item
 * per entry. exec maps and decodes the path input, chooses files, directories or both from
 * fileordir, and may split a wildcard off the path to use as the mask. After checking that the
 * path exists and is a directory, listEntries emits matching files and then matching directories,
 * and with recurse repeats this for every subdirectory. exec sets the context and filter options
 * in fields that the listing methods then read.
 */
package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;
import rssbus.RSBUtils;

/**
 * Lists a files directory.
 */
public class FileLister implements RSBCallback, RSBOperation {
  /**
   * Set by exec and used by emitEntries to write each entry's outputs.
   */
  private RSBContext        context;
  private boolean           includeFiles = true;
  private boolean           includeDirs = true;
  private boolean           recurse = false;
  /**
   * Pattern passed to listFiles; it comes from the mask input or from the tail of a wildcard path.
   */
  private String            mask = "*";

  public FileLister() {
  }

  /**
   * @return The info block of this operation.
   */
  @Override
  public String info() {
    return "<rsb:info desc='Lists the files and directories in the specified path.'>" +
                     "<ns prefix='file' name='http://www.rssbus.com/ns?FileOps/2.0'/>" +
                     "<input name='path' desc='The path whose directories and files will be listed.' default='.' required=true/>" +
                     "<input name='mask' desc='The pattern that will be used for filtering the result entries.' default='*'/>" +
                     "<input name='recurse' desc='To list entries recursively.' default='false' values='false,true'/>" +
                     "<input name='fileordir' desc='To list only files or directories.' default='all' values='all,files,dirs'/>" +
                     "<output name='fullname' desc='The full path of the file or directory in the current entry.'/>" +
                     "<output name='name' desc='The name of the file or directory in the current entry.'/>" +
                     "<output name='mtime' desc='The time at which the file or directory in the current entry was written to.'/>" +
                     "<output name='extension' desc='The extension of the entry.'/>" +
                     "<output name='size' desc='The size of the file in bytes.'/>" +
                     "<output name='isdir' desc='Whether the entry is a file or directory.'/>" +
                  "</rsb:info>";
  }

  /**
   * Executes the operation.
   * @param context The execution context.
   * @throws RSBException If an error occurs.
   */
  @Override
  public void exec(RSBContext context) throws RSBException {
    this.context = context;

    ExtendedFileService svc = (FileServiceImpl)context.getService("file.service");

    String path;
    try {
      // The path is mapped by the context and then decoded as UTF-8; an unsupported encoding
      // surfaces as an RSBException.
      path = FileHelper.decodeText(context.mapPath(context.getInput("path")), "utf-8");
    }
    catch (UnsupportedEncodingException ex) {
      throw new RSBException("file:listDir", FileHelper.errorMessage(ex));
    }

    String fileordir = context.getInput("fileordir");
    // A missing or unrecognised fileordir keeps both files and directories.
    if (fileordir == null)
      fileordir = "";
    if (fileordir.equals("files")) {
      this.includeDirs = false;
    }
    else if (fileordir.equals("dirs")) {
      this.includeFiles = false;
    }


    this.mask = context.getInput("mask");
    this.recurse = RSBUtils.getAsBool(context.getInput("recurse"));

    if (path.indexOf('*') != -1 || path.indexOf('?') != -1) {
      if (this.mask == null || this.mask.equals("*")) {
        String fPath = context.getInput("path");
        if (fPath.endsWith(File.separator)) {
          fPath = fPath.substring(0, fPath.length() - 1);
        }
        int slPos = fPath.lastIndexOf(File.separator);
        if (slPos != -1) {
          path = fPath.substring(0, slPos);
          path = context.mapPath(path);
          this.mask = fPath.substring(slPos + File.separator.length(), fPath.length());
        }
        else {
          // A wildcard path without any separator leaves no parent directory to list.
          FileHelper.fail("Can't find parent path and mask");
        }
      }
      else {
        // A wildcard in the path together with an explicit mask other than "*" is rejected.
        FileHelper.fail("Mask cannot be repeated both as part of the source path and as an input attribute.");
      }
    }

    try {
      // Both checks go through the service, and getProperty must report "dir" for the path to be
      // listed.
      if (!svc.exists(path, ""))
        FileHelper.fail("The source path \"" + path + "\" specified does not exist.");
      else if (!svc.getProperty(path, "").equals("dir"))
        FileHelper.fail("The source path \"" + path + "\" specified is not a valid directory.");

      listEntries(path, svc);
    }
    catch (IOException ex) {
      // Any IOException is rethrown with the path and the underlying message.
      FileHelper.rethrow(ex, "Unable to list directory \"" + path + "\". Error: " + FileHelper.errorMessage(ex) + ".");
    }
  }

  private void listItems(String file) throws RSBException {
    RSBItem filter  = context.createItem();
    RSBItem listing = context.createItem();

    filter.setAttr("path", context.getInput("file"));

    context.call("rdListBlobs", filter, this, listing, null);
  }

  // RSBCallback callback methods

  @Override
  public void fireItem(RSBItem item) {
  }

  /**
   * Entries of the current level are emitted before any recursion into subdirectories.
   */
  private void listEntries(String path, ExtendedFileService svc) throws RSBException, IOException {
    if (includeFiles)
      emitEntries(svc.listFiles(path, mask, "file"));

    if (includeDirs)
      emitEntries(svc.listFiles(path, mask, "dir"));

    if (recurse) {
      // Subdirectories are found with "*", so recursion also reaches directories the mask would
      // exclude, while the mask still filters what each level emits.
      FileEntry[] dirs = svc.listFiles(path, "*", "dir");
      if (dirs != null) {
        for (int i = 0; i < dirs.length; i++) {
          listEntries(dirs[i].fullName, svc);
        }
      }
    }
  }

  private void emitEntries(FileEntry[] entries) throws RSBException, IOException {
    if (entries == null)
      return;

    for (int i = 0; i < entries.length; i++) {
      String ext = "";
      // The extension keeps its dot and starts at the last one: "report.tar.gz" gives ".gz", and a
      // name without a dot gives "".
      int dpos = entries[i].name.lastIndexOf('.');
      if (dpos >= 0) {
        ext = entries[i].name.substring(dpos);
      }

      context.setOutput("name", entries[i].name);
      context.setOutput("fullname", entries[i].fullName);
      context.setOutput("extension", ext);
      context.setOutput("ctime", entries[i].created);
      context.setOutput("atime", entries[i].accessed);
      context.setOutput("mtime", entries[i].modified);
      context.setOutput("attributes", entries[i].attributes);
      // Entries whose type is not "file" report size "0".
      context.setOutput("size", entries[i].type.equals("file") ? "" + entries[i].size : "0");
      context.setOutput("isdir", entries[i].type.equals("dir") ? "true" : "false");
      context.setOutput("rss:guid", entries[i].fullName + "-" + entries[i].id);

      // Each entry becomes one pushed item with the outputs set above; its title ends in
      // "(directory)" for type "dir" and in "(file)" for every other type.
      context.pushItem(entries[i].fullName, entries[i].name + (entries[i].type.equals("dir") ? " (directory)" : " (file)"));
    }
  }
}
