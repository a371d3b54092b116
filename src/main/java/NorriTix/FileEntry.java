package NorriTix;

/**
 * A file or folder of a listing: type is file or dir; times are in the sortable format.
 */
public class FileEntry {
  public String id;
  public String name;
  public String path;
  public String fullName;
  public String type;
  public long size;
  public String created;
  public String accessed;
  public String modified;
  public String attributes;
}
