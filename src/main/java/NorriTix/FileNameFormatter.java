/*
 * Turns a value into a file name: a name made only of dots becomes the same number of underscores,
 * and any other name is cut to 255 characters with each of nine reserved characters replaced by an
 * underscore.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Converts the input value to a valid filename. The formatter resolves invalid character.
 */
public class FileNameFormatter extends BaseFormatter implements RSBFormatter {

  @Override
  public String info() {
    return "<rsb:info title='[rss:attr | tofilename()]' " +
        "desc='Converts the attribute value to a valid file name. " + 
        "Replaces invalid characters with an underscore (_).'>" + 
        "<ns prefix='Path'           name='http://www.rssbus.com/formatters/path' />" + 
        "<output desc='A valid file name.'/>" + 
    "</rsb:info>";
  }

  @Override
  public String format(String input, String[] args) throws RSBException {
    String name = input;
    char[] chars = {'"', ':', '/', '*', '<', '>', '?', '\\', '|'};
    
    if (name == null) {
      return null; 
    }
    
    // Empty input also takes this path and returns an empty string; the check runs before
    // truncation, so 300 dots give 300 underscores.
    if (name.replaceAll("\\.", "").equals("")) {
      String res = "";
      for (int i = 0; i < name.length(); i++) {
        res += '_';
      }
      return res;
    }
    
    if (name.length() > 255) {
      name = name.substring(0, 255); 
    }
    
    String resName = "";
    
    for(int i = 0; i < name.length(); i++){
      boolean tmpFlag = true;
      int j = 0;
      // The scan stops at the first match, so each input character adds exactly one character to
      // the result.
      while(j < chars.length && tmpFlag){
        if(name.charAt(i) == chars[j]){
          resName += "_";
          tmpFlag = false;
        }
        j = j + 1;
      }
      if(tmpFlag){
        resName += name.charAt(i);
      }
    }
    // The case of the name is kept; for example, "A:b?.TXT" gives "A_b_.TXT".
    return resName;
  }
}
