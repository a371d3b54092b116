package NorriTix;

/**
 * Splits delimited text that arrives in chunks into values and rows: each value goes to the
 * listeners' onMessage, the end of each row to their onComplete. A value may be quoted, a doubled
 * quote (or the escape character and a quote) inside it standing for one; rows end at CR, LF or
 * CRLF unless a row delimiter is set. Lines starting with # before the first row are comments,
 * skipped when comments are ignored.
 */
public class CsvParser implements CharSink
{
  private final java.util.ArrayList<ArchiveListener> listeners = new java.util.ArrayList<ArchiveListener>();
  private final String delimiter;
  private final boolean trim;
  private char quote = '"';
  private char escape;
  private boolean ignoreComments;
  private boolean inComment;
  private boolean escapePending;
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
  private boolean seenRow;

  /**
   * A comma-delimited parser whose rows end at line ends.
   */
  public CsvParser(ArchiveListener listener)
  {
    this(listener, ",", false, null);
  }

  public CsvParser(ArchiveListener listener, String delimiter, boolean trim, String rowDelimiter)
  {
    addListener(listener);
    this.delimiter = StringUtils.isNullOrEmpty(delimiter) ? "," : delimiter;
    this.trim = trim;
    setRowDelimiter(rowDelimiter);
  }

  public void addListener(ArchiveListener listener)
  {
    if (listener != null)
    {
      listeners.add(listener);
    }
  }

  /**
   * The quote character; NUL quotes nothing.
   */
  public void setQuoteChar(char quote)
  {
    this.quote = quote;
  }

  /**
   * The character that, before a quote inside a quoted value, makes it a quote of the value; NUL
   * leaves only the doubled quote.
   */
  public void setQuoteEscapeChar(char escape)
  {
    this.escape = escape;
  }

  public void setIgnoreComments(boolean ignoreComments)
  {
    this.ignoreComments = ignoreComments;
  }

  public void parse(char[] cbuf) throws Exception
  {
    write(cbuf);
  }

  public void parse(char[] cbuf, int off, int len) throws Exception
  {
    write(cbuf, off, len);
  }

  public void finish() throws Exception
  {
    close();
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

    if (inComment || (ignoreComments && !seenRow && !rowStarted && c == '#'))
    {
      inComment = c != '\r' && c != '\n';
      skipLineFeed = c == '\r';
      return;
    }

    if (escapePending)
    {
      escapePending = false;
      if (c != quote)
      {
        value.append(escape);
      }
      value.append(c);
      return;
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
      if (escape != '\0' && c == escape && escape != quote)
      {
        escapePending = true;
      }
      else if (c == quote)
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
    if (trim && quoted && !inQuotes)
    {
      int end = v.length();
      while (end > quotedLength && v.charAt(end - 1) <= ' ')
      {
        end--;
      }
      v = v.substring(0, end);
    }
    for (ArchiveListener listener : listeners)
    {
      listener.onMessage(trim && !quoted ? v.trim() : v);
    }
    value.setLength(0);
    quoted = false;
    quotedLength = 0;
  }

  private void endRow()
  {
    seenRow = true;
    if (!rowStarted)
    {
      // A blank line is a row without values, unless blank lines are ignored.
      if (!ignoreBlankLines)
      {
        complete();
      }
      return;
    }
    endValue();
    rowStarted = false;
    complete();
  }

  private void complete()
  {
    for (ArchiveListener listener : listeners)
    {
      listener.onComplete();
    }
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
      quotedLength = value.length();
    }
    if (rowStarted)
    {
      endRow();
    }
  }
}
