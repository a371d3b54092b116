/*
 * Reports each XML element whose path of names from the root equals pathNames. For each match it
 * outputs an xpath made of per-level sibling positions, plus the element name, and pushes one
 * item. While parse runs, this handler is published as the "_xml" object; the given xmlObject is
 * restored afterwards even on failure. startElement records the name and position at each level up
 * to the path length, and endElement tests for a match before leaving the level.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

class XmlPathHandler
  extends XmlHandlerBase
{
  public XmlPathHandler(String loggerId, boolean responseWarning, String[] pathNames)
  {
    super(loggerId, responseWarning);
    this.pathNames = pathNames;
  }
  
  public void parse(RSBContext rsContext, Object xmlObject, boolean convert, boolean streaming)
    throws RSBException
  {
    this.context = rsContext;
    // When convert is true, order is ignored: match counts are not incremented and repeated
    // ancestors are allowed.
    this.ignoreOrder = convert;
    
    this.pathValues = new String[this.pathNames.length];
    // One extra slot lets startElement reset the child counter at depth + 1 even at the last
    // level.
    this.pathIndices = new int[this.pathNames.length + 1];
    this.matchCounts = new int[this.pathNames.length];
    this.pathIndices[0] = (this.matchCounts[0] = 0);
    this.depth = 0;
    try
    {
      rsContext.setObject("_xml", this);
      if (streaming) {
        parseStreaming(this.source);
      } else {
        parseWhole(this.source);
      }
      finish();
    }
    finally
    {
      rsContext.setObject("_xml", xmlObject);
    }
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, boolean empty)
  {
    if (this.depth < this.pathNames.length)
    {
      this.pathValues[this.depth] = qName;
      // Positions count from 1 and restart below each new element. With pathNames {a, b} and
      // <a><b/><b/></a>, the two b elements give "/[1]/[1]/" and "/[1]/[2]/".
      this.pathIndices[this.depth] += 1;
      this.pathIndices[(this.depth + 1)] = 0;
      if ((!this.ignoreOrder) && (qName.equals(this.pathNames[this.depth]))) {
        this.matchCounts[this.depth] += 1;
      }
    }
    this.depth += 1;
  }
  
  @Override
  public void endElement(String uri, String localName, String qName, boolean synthetic)
  {
    // depth still includes the closing element here; it drops only after the check.
    if (pathMatches())
    {
      this.textBuffer.setLength(0);
      this.textBuffer.append('/');
      for (int i = 0; i < this.pathNames.length; i++) {
        this.textBuffer.append('[').append(this.pathIndices[i]).append("]/");
      }
      String path = this.textBuffer.toString();
      
      // markPath is called before the outputs and again in finally, so it brackets the push
      // whether or not it succeeds.
      markPath(path);
      try
      {
        this.context.setOutput("xpath", path);
        this.context.setOutput("xname", qName);
        this.context.pushItem();
      }
      catch (Throwable e)
      {
        // Failures are rethrown unchecked with their stack trace as the message.
        throw new RuntimeException(StringUtils.stackTraceOf(e));
      }
      finally
      {
        markPath(path);
      }
      setCollecting(false);
    }
    this.depth -= 1;
  }
  
  private boolean pathMatches()
  {
    if (this.depth != this.pathNames.length) {
      return false;
    }
    for (int i = 0; i < this.pathNames.length; i++) {
      // When order is enforced, an ancestor level seen more than once rejects the match; only the
      // last level may repeat.
      if ((!this.pathNames[i].equals(this.pathValues[i])) || ((!this.ignoreOrder) && (i < this.pathNames.length - 1) && (this.matchCounts[i] > 1))) {
        return false;
      }
    }
    return true;
  }
  
  private RSBContext context = null;
  private String[] pathNames = null;
  private String[] pathValues = null;
  private int[] pathIndices = null;
  private int[] matchCounts = null;
  private StringBuilder textBuffer = new StringBuilder();
  private boolean ignoreOrder = false;
  private int depth = 0;
}
