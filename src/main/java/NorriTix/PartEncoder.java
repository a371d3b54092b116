/*
 * Joins v, originalName and fileName, in that order, with NUL separators, then applies the
 * transfer encoding unless it is -1.
 */
package NorriTix;

class PartEncoder extends BaseEncoder {
  public String encodeParts(String originalName, String fileName, String v) {
    String retVal = v + '\0' + originalName + '\0' + fileName;    
    if (this.transferEncoding != -1) {
      retVal = ByteUtils.encode(this.transferEncoding, retVal);
      if (this.transferEncoding == 1)
        retVal = retVal.replace("\r", "").replace("\n", "");      
    }
    
    return retVal;
  }
}
