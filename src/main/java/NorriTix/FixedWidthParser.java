package NorriTix;

/**
 * Cuts each line of fixed-width text into values of the given widths, trimmed of their padding:
 * each value goes to the listener's onMessage, the end of each line to its onComplete.
 */
public class FixedWidthParser implements CharSink
{
  private final ArchiveListener listener;
  private final int[] widths;
  private final StringBuilder line = new StringBuilder();
  private boolean skipLineFeed;
  private boolean closed;

  public FixedWidthParser(ArchiveListener listener, int[] widths)
  {
    this.listener = listener;
    this.widths = widths;
  }

  @Override
  public void write(final char[] cbuf) throws Exception
  {
    write(cbuf, 0, cbuf.length);
  }

  @Override
  public void write(final char[] cbuf, final int off, final int len) throws Exception
  {
    for (int i = off; i < off + len; i++)
    {
      char c = cbuf[i];
      if (skipLineFeed)
      {
        skipLineFeed = false;
        if (c == '\n')
        {
          continue;
        }
      }
      if (c == '\r' || c == '\n')
      {
        skipLineFeed = c == '\r';
        endLine();
      }
      else
      {
        line.append(c);
      }
    }
  }

  private void endLine()
  {
    // A blank line is a row without values.
    if (line.length() > 0)
    {
      int start = 0;
      for (int width : widths)
      {
        int end = Math.min(line.length(), start + width);
        listener.onMessage(start < end ? line.substring(start, end).trim() : "");
        start += width;
      }
    }
    line.setLength(0);
    listener.onComplete();
  }

  @Override
  public void flushChars()
  {
  }

  /**
   * Ends the last line when the text does not end with a line break. Closing twice does nothing.
   */
  @Override
  public void close() throws Exception
  {
    if (!closed)
    {
      closed = true;
      if (line.length() > 0)
      {
        endLine();
      }
    }
  }
}
