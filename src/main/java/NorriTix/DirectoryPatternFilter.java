/*
 * File name filter that accepts only subdirectories whose names match a wildcard pattern, which
 * defaults to "*".
 */
package NorriTix;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryPatternFilter
  implements FilenameFilter
{
  private String pattern = "*";

  public DirectoryPatternFilter() { } 
  public DirectoryPatternFilter(String pattern) { this.pattern = pattern; }

  @Override
  public boolean accept(File dir, String name)
  {
    // Checks the entry on disk, so a name that is a plain file or does not exist is rejected.
    return (new File(dir.getAbsolutePath(), name).isDirectory()) && (StringUtils.matchesWildcard(this.pattern, name));
  }
}
