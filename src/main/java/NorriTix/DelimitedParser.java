package NorriTix;

/**
 * Splits delimited text that arrives in chunks into values and rows: each value goes to the
 * listener's onMessage, the end of each row to its onComplete. A value may be quoted, a doubled
 * quote inside it standing for one; rows end at CR, LF or CRLF unless a row delimiter is set.
 */
public class DelimitedParser implements CharSink
{
  private final ArchiveListener listener;
  private final String delimiter;
  private final boolean trim;
  private final char quote;
  private boolean ignoreQuotes;
  private boolean ignoreBlankLines;
  private String rowDelimiter;
  private final StringBuilder value = new StringBuilder();
  private boolean inQuotes;
  private boolean quotePending;
  private boolean quoted;
  private int quotedLength;
  private boolean rowStarted;
  private boolean skipLineFeed;
  private boolean closed;

  public DelimitedParser(ArchiveListener listener, String delimiter, boolean trim, String quoteCharacter)
  {
    this.listener = listener;
    this.delimiter = StringUtils.isNullOrEmpty(delimiter) ? "," : delimiter;
    this.trim = trim;
    this.quote = StringUtils.isNullOrEmpty(quoteCharacter) ? '\0' : quoteCharacter.charAt(0);
  }

  public void setIgnoreQuotes(boolean ignoreQuotes)
  {
    this.ignoreQuotes = ignoreQuotes;
  }

  public void setIgnoreBlankLines(boolean ignoreBlankLines)
  {
    this.ignoreBlankLines = ignoreBlankLines;
  }

  public void setRowDelimiter(String rowDelimiter)
  {
    this.rowDelimiter = StringUtils.isNullOrEmpty(rowDelimiter) ? null : rowDelimiter;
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
      accept(cbuf[i]);
    }
  }

  private void accept(char c)
  {
    if (skipLineFeed)
    {
      skipLineFeed = false;
      if (c == '\n')
      {
        return;
      }
    }

    if (quotePending)
    {
      quotePending = false;
      if (c == quote)
      {
        // A doubled quote inside a quoted value stands for one quote.
        value.append(c);
        return;
      }
      inQuotes = false;
      quotedLength = value.length();
    }

    if (inQuotes)
    {
      if (c == quote)
      {
        quotePending = true;
      }
      else
      {
        value.append(c);
      }
      return;
    }

    if (!ignoreQuotes && quote != '\0' && c == quote && !quoted && (trim ? value.toString().trim().isEmpty() : value.length() == 0))
    {
      value.setLength(0);
      inQuotes = true;
      quoted = true;
      rowStarted = true;
      return;
    }

    if (rowDelimiter == null && (c == '\r' || c == '\n'))
    {
      skipLineFeed = c == '\r';
      endRow();
      return;
    }

    value.append(c);
    rowStarted = true;

    if (rowDelimiter != null && endsWith(rowDelimiter))
    {
      value.setLength(value.length() - rowDelimiter.length());
      endRow();
    }
    else if (endsWith(delimiter))
    {
      value.setLength(value.length() - delimiter.length());
      endValue();
    }
  }

  private boolean endsWith(String text)
  {
    int start = value.length() - text.length();
    return start >= quotedLength && value.indexOf(text, start) == start;
  }

  private void endValue()
  {
    String v = value.toString();
    listener.onMessage(trim && !quoted ? v.trim() : v);
    value.setLength(0);
    quoted = false;
    quotedLength = 0;
  }

  private void endRow()
  {
    if (!rowStarted)
    {
      // A blank line is a row without values, unless blank lines are ignored.
      if (!ignoreBlankLines)
      {
        listener.onComplete();
      }
      return;
    }
    endValue();
    rowStarted = false;
    listener.onComplete();
  }

  @Override
  public void flushChars()
  {
  }

  /**
   * Ends the last row when the text does not end with a row delimiter. Closing twice does nothing.
   */
  @Override
  public void close() throws Exception
  {
    if (closed)
    {
      return;
    }
    closed = true;
    if (quotePending)
    {
      quotePending = false;
      inQuotes = false;
    }
    if (rowStarted)
    {
      endRow();
    }
  }
}
