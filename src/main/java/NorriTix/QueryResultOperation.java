package NorriTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Operation that parses a query's result stream into rows and pushes the rows
 * to the output item.
 */
public class QueryResultOperation
        implements ResultListener, ArchiveListener, ChunkSink, RSBOperation
{
  public static final String RESOURCE_URI_COLUMN = "_ResourceURI";
  protected RSBContext context;
  protected ConnectionProperties connection;
  protected CharSink writer;
  protected boolean finished;
  protected Exception error;
  protected QueryOptions options;
  private int debugChars = 0;
  private int columnIndex = 0;
  private int rowsPushed = 0;
  private int rowNumber = 0;
  private int batchCount = 0;
  private Vector rowValues;
  private HashMap columnIndexMap;
  private boolean awaitingColumns;
  private String[] columnNames = null;
  private int nextColumnIndex = -1;
  private boolean[] decimalColumns;
  private int rowNumberColumn = -1;
  private boolean suppressPush = false;
  private ChunkDecoder decoder;
  private int resourceUriIndex = -1;
  private String charset;
  private boolean hasRows;
  private Transport transport;

  /**
   * Entry point for the runtime to invoke the operation.
   */
  @Override
  public void exec(RSBContext context)
          throws RSBException
  {
    // This must run first: it builds the options and the parser that runQuery hands to the
    // transport.
    initialize(context);

    try
    {
      runQuery();
    }
    catch (Exception ex)
    {
      // Failures while connecting or reading are reported as code "300". Failures recorded in the
      // error field during parsing are thrown only after the empty-row push.
      throw new RSBException("300", StringUtils.describe(ex));
    }

    pushEmptyIfRequested(context);

    // if an exception was thrown anywhere in the parsing, finish by 
    // re-throwing it
    if (error != null)
    {
      throw new RSBException("300", StringUtils.describe(error));
    }
  }

  protected void runQuery() throws Exception
  {
    // Archives are extracted after they have been read; anything else is
    // parsed directly from the stream by the writer
    boolean convertCubel = ArchiveTypes.fromFileName(options.resourceUri) != 0;

    boolean reading = false;
    String localPath = options.resourceUri;
    ConnectionConfig connectionConfig = new ConnectionConfig(context, context.getInputItem());
    // Archives on remote storage are first copied to a temporary file
    if (convertCubel)
    {
      if (ConnectionStrings.isRemoteStorage(connectionConfig.getConnectionType()))
      {
        reading = true;
        // The temporary copy is named after the remote file and is deleted in the finally block
        // below, even if extraction fails.
        localPath = StringUtils.getTempDirectory() + StringUtils.getFileName(options.resourceUri);
        connectionConfig.setAltStream(new LocalFileStream(localPath, false));
      }
    }
    else
    {
      // Only non-archive streams feed the parser directly. Archive contents reach it later through
      // onEntry.
      connectionConfig.setHandler(writer);
    }

    // Connect and read the data from the stream
    transport = StorageProviderFactory.getInstance().create(connectionConfig);
    ListingEntry entry = new ListingEntry(connectionConfig.getConnectionType(), connectionConfig.getPath());
    // Opening the transport reads the document into the handler (or the alternate stream).
    transport.open(entry);

    transport.read();

    // Extract the archive entries, if necessary
    if (convertCubel)
    {
      try
      {
        RestStreamWriter cubelWriter = new RestStreamWriter(
                StringUtils.openFile(context, localPath),
                this,
                ArchiveTypes.fromFileName(localPath),
                StringUtils.split(options.archiveEntries, false, ","));
        cubelWriter.execute();

      }
      finally
      {
        if (reading)
        {
          StringUtils.deleteFile(localPath);
        }
      }
    }

    // Flushes the decoder and closes the parser, so the last row is completed before exec checks
    // rowsPushed.
    finish();
  }

  /**
   * Flushes the decoder, closes the writer and marks the operation finished.
   */
  protected void finish()
  {
    if (writer != null)
    {
      // A failure while closing is recorded, and finished is set either way.
      try
      {
        closeDecoder();
        writer.close();
      }
      catch (Exception ex)
      {
        if (error == null)
        {
          error = ex;
        }
      }
    }

    this.finished = true;
  }

  /**
   * Called by the parser for each value read.
   */
  @Override
  public void onMessage(String value)
  {
    // Marks that the current row has at least one value. onComplete uses this to honour
    // skipEmptyRows.
    hasRows = true;

    // Check to see if we should treat this value as null
    boolean skip = (options.emptyAsNull && value.length() == 0)
            || (options.nullStringAsNull && StringUtils.equalsIgnoreCase(value, "null"))
            || (!StringUtils.isNullOrEmpty(options.nullValues) && StringUtils.contains(StringUtils.split(options.nullValues, false, ","), value));

    // The first row is collected as a whole, since it may hold the column names
    if (awaitingColumns)
    {
      // In the first row, values become null only when there is no header row. Header names are
      // kept exactly as read.
      if (!options.headerRow && skip)
      {
        value = null;
      }
      rowValues.add(value);
      return;
    }

    // Otherwise, add the value, but only within the bounds of the row vector
    if (skip)
    {
      value = null;
    }

    // Values beyond the width of the row vector are dropped.
    if (columnIndex < rowValues.size())
    {
      // Strip non-numerics for decimal columns
      value = stripNonNumeric(value);
      rowValues.setElementAt(value, columnIndex);
      columnIndex++;
    }
  }

  /**
   * Called by the parser at the end of each row.
   */
  @Override
  public void onComplete()
  {
    // Ignore empty rows
    if (options.skipEmptyRows && !hasRows)
    {
      return;
    }
    hasRows = false;
    columnIndex = 0;

    // Counts every completed row that is not skipped as empty, including skipped and header rows,
    // so skipRows applies before column resolution.
    batchCount++;

    // Check to see if we've met the limit on rows to push (if set)
    if (options.maxRows != -1 && rowsPushed > options.maxRows + options.skipRows)
    {
      finished = true;
      transport.cancel();

      // Just cancel processing
      return;
    }

    // Check to see if we've skipped the number of rows the user 
    // has requested
    if ((options.skipRows != 0) && (batchCount <= options.skipRows))
    {
      // awaitingColumns stays set, so the next row is again collected as a whole and can supply
      // the columns.
      rowValues.clear();
      return;
    }

    try
    {
      // Try and resolve the columns. If this row only held the column headers,
      // then we're done. Onto the next row!
      if (resolveColumns())
      {
        // True means the row held only column definitions and is not pushed.
        return;
      }
    }
    catch (RSBException ex)
    {
      // Recorded here and thrown by exec after parsing ends.
      error = ex;
      return;
    }

    if (!suppressPush)
    {
      rowsPushed++;
    }

    // If we've reached the maximum number of pushed rows, then none of the 
    // pushes and incrementers below need to happen
    if (suppressPush || (options.maxRows != -1 && rowsPushed > options.maxRows))
    {
      // The flag drops exactly one row, namely the header row consumed when user-supplied names
      // are used.
      if (suppressPush)
      {
        rowValues = new Vector(columnIndexMap.size());
        rowValues.setSize(columnIndexMap.size());
      }
      suppressPush = false;
      return;
    }

    // Counts only rows actually pushed. rowsPushed also counts rows beyond maxRows.
    rowNumber++;

    try
    {
      // drop the row into the item
      pushRow();
    }
    catch (Exception ex)
    {
      error = ex;
    }

    // A new vector is allocated rather than cleared, so the vector handed to the item is left
    // untouched. It is sized to the map so every column index can be set.
    rowValues = new Vector(columnIndexMap.size());
    rowValues.setSize(columnIndexMap.size());
  }

  @Override
  public String info()
  {
    return null;
  }

  public void complete()
  {
    finish();
  }

  @Override
  public void write(byte[] data, String entryName, boolean newEntry) throws Exception
  {
    // Entries whose own names are archives are skipped.
    boolean finished = ArchiveTypes.fromFileName(entryName) != 0;

    if (!finished)
    {
      if (newEntry)
      {
        // Each new entry flushes the previous parser, then starts again with fresh options, parser
        // and column state.
        finish();
        initialize(context);
      }

      // Charset detection runs only on the first chunk of each entry.
      decodeBytes(data, newEntry || decoder == null, data.length);
    }
  }

  @Override
  public void onCharacters(char[] buffer, int offset, int length) throws Exception
  {
    writer.write(buffer, offset, length);
    logBuffer(buffer, offset, length);
  }

  private boolean decodeBytes(byte[] data, boolean accumulate, int size) throws Exception
  {
    boolean[] boolOut = new boolean[1];
    int[] intOut = new int[1];

    if (accumulate)
    {
      // boolOut reports whether a charset was detected, and intOut how many leading bytes to skip.
      String charset = TextContent.decodeText(data, this.charset, boolOut, intOut);

      if (boolOut[0])
      {
        options.encoding = new CharsetInfo(charset);
        decoder = new ChunkDecoder(charset, this);
        // Example: a 100-byte chunk with a 3-byte prefix decodes 97 bytes starting at offset 3.
        size -= intOut[0];
      }
      else
      {
        // Falls back to the connection's Charset property, which defaults to utf-8.
        decoder = new ChunkDecoder(this.charset, this);
      }

      accumulate = false;
    }

    // boolOut stays false on later chunks, so they decode from offset 0.
    decoder.decode(data, boolOut[0] ? intOut[0] : 0, size);

    return accumulate;
  }

  private void initialize(RSBContext context)
          throws RSBException
  {
    this.context = context;
    ConnectionProperties conn = (ConnectionProperties) context.getObject("connection");

    options = QueryOptions.create(context, context.getInputItem(), conn);
    charset = StringUtils.defaultIfEmpty(conn.get("Charset"), "utf-8");

    // Use a fixed-width parser if requested, otherwise a delimited one
    if (options.fixedWidth)
    {
      ArrayList colList = options.columnInfo.getColumns();
      int[] columnSizes = new int[colList.size()];
      for (int i = 0; i < colList.size(); i++)
      {
        // A missing or non-numeric columnsize becomes width 0.
        columnSizes[i] = StringUtils.toInt(((rssbus.RSBItem) colList.get(i)).getAttr("columnsize"), 0);
      }

      writer = new FixedWidthParser(this, columnSizes);
    }
    else
    {
      CsvParser parser = new CsvParser(this, options.delimiter, StringUtils.toBoolean(context.getInput("TrimSpaces"), false), options.rowDelimiter);
      parser.setQuoteChar(StringUtils.isNullOrEmpty(options.quoteCharacter) ? '\0' : options.quoteCharacter.charAt(0));
      parser.setIgnoreQuotes(options.ignoreQuotes);
      parser.setIgnoreBlankLines(options.ignoreBlankLines);
      writer = parser;
    }
    // The logging cap restarts with every initialize, including each archive entry.
    debugChars = 0;

    // Set up the row values and the map of column names to indexes
    columnIndexMap = new HashMap();
    rowValues = new Vector();

    // The first row is needed to resolve the columns
    awaitingColumns = true;
    hasRows = false;

    // If the user has specified the names and datatypes for the columns
    // remember them so we can use them as necessary to strip out $ and such
    int colNameCount = context.getInputCount("colname");
    // The colname and datatype inputs are paired by index. A "decimal" type marks that position
    // for stripping.
    columnNames = new String[colNameCount];
    decimalColumns = new boolean[colNameCount];
    for (int i = 0; i < colNameCount; i++)
    {
      columnNames[i] = context.getInput("colname", i);

      String dataType = context.getInput("datatype", i);
      if (!StringUtils.isNullOrEmpty(dataType) && StringUtils.equalsIgnoreCase(dataType, "decimal"))
      {
        decimalColumns[i] = true;
      }
    }
  }

  private void pushEmptyIfRequested(RSBContext context) throws RSBException
  {
    // If no rows were pushed and it was requested, push an empty row
    if (rowsPushed == 0 && columnIndexMap.size() > 0 && StringUtils.toBoolean(context.getInput("pushempty"), false))
    {
      context.getOutputItem().useVectorItem(true);

      Vector values = new Vector();
      values.setSize(columnIndexMap.size());
      for (int i = 0; i < columnIndexMap.size(); i++)
      {
        values.set(i, "");
      }

      context.getOutputItem().setKeyIndex(columnIndexMap);
      context.getOutputItem().setValues(values);
      context.pushItem();
    }
  }

  private boolean loadColumns() throws RSBException
  {
    ArrayList colList = options.columnInfo.getColumns();
    int i = 0;
    if (decimalColumns.length < colList.size())
    {
      decimalColumns = Arrays.copyOf(decimalColumns, colList.size());
    }

    // Columns are indexed in the order columnInfo lists them. A "currency" type marks the column
    // for stripping.
    for (rssbus.RSBItem colItem : (rssbus.RSBItem[]) colList.toArray(new rssbus.RSBItem[0]))
    {
      if (StringUtils.equalsIgnoreCase(colItem.getAttr("DataTypeName"), "currency"))
      {
        decimalColumns[i] = true;
      }

      columnIndexMap.put(colItem.getAttr("ColumnName"), i++);
    }

    // With a header row, the row vector is reset here
    if (options.headerRow)
    {
      setupRows(true);
      return true;
    }

    return true;
  }

  private void setupRows(boolean initVector)
  {
    // rows@next is appended only once, as the last column.
    if (options.includeRowsNext && !columnIndexMap.containsKey("rows@next"))
    {
      nextColumnIndex = columnIndexMap.size();
      columnIndexMap.put("rows@next", nextColumnIndex);
    }

    if (initVector)
    {
      rowValues = new Vector(columnIndexMap.size());
      rowValues.setSize(columnIndexMap.size());
    }
  }

  /**
   * Example: ["Id", "id", ""] with fill becomes ["Id", "id1", "Col2"]. Without fill, an empty name
   * stays "" and is not deduplicated.
   */
  private void uniqueColumnNames(Vector colNames, boolean fillWithColNames)
  {
    HashMap uniqueDict = new HashMap();

    for (int i = 0; i < colNames.size(); i++)
    {
      String originalName = "";

      if (fillWithColNames)
      {
        originalName = "Col" + i;
      }

      if (!StringUtils.isNullOrEmpty((String) colNames.get(i)))
      {
        originalName = (String) colNames.get(i);
      }

      String uniqueName = originalName;

      int next = 0;

      // Names are compared case-insensitively; duplicates get a numeric suffix starting at 1
      while ((!StringUtils.isNullOrEmpty(uniqueName)) && (uniqueDict.containsKey(uniqueName.toLowerCase())))
      {
        next++;

        uniqueName = originalName + next;
      }

      uniqueDict.put(uniqueName.toLowerCase(), "");
      colNames.set(i, uniqueName);
    }
  }

  private boolean resolveColumns() throws RSBException
  {
    // Return immediately if we've parsed past the first row
    if (!awaitingColumns)
    {
      // Columns are resolved once per initialize, from the first non-skipped row.
      return false;
    }

    // Set to false because the first row has been parsed, so the columns are
    // defined either by the options or by that row.
    awaitingColumns = false;

    if (options.columnInfo != null && options.columnInfo.getColumns().size() > 0)
    {
      if (loadColumns())
      {
        setupRows(false);
        // True skips this row when it is a header row or columnInfo says to skip it.
        return options.headerRow || options.columnInfo.skipFirstRow();
      }

      setupRows(true);
      return true;
    }
    else if (options.headerRow && !options.useInternalNames)
    {
      uniqueColumnNames(rowValues, options.generateColumnNames);
      for (int i = 0; i < rowValues.size(); i++)
      {
        // Each header value becomes a key mapped to its position.
        columnIndexMap.put(rowValues.get(i), i);
      }

      // Add the ResourceURI column if requested
      if (options.includeResourceUri)
      {
        // ResourceURI and RowNumber are appended after the header columns, in that order.
        resourceUriIndex = columnIndexMap.size();
        columnIndexMap.put(RESOURCE_URI_COLUMN, resourceUriIndex);
      }

      // If the user has requested a row number column, add it at the end of the set
      if (options.includeRowNumber)
      {
        rowNumberColumn = columnIndexMap.size();
        columnIndexMap.put("RowNumber", rowNumberColumn);
      }

      setupRows(true);
      return true;
    }

    // If columns are embedded in the feed, then we should skip this row of data
    if (options.headerRow)
    {
      // This path returns false, so the header row reaches onComplete's push check, and this flag
      // makes that check drop it.
      suppressPush = true;
    }

    // Otherwise map the user's column names, or generated ones, to their
    // index in the row
    ResultCollector col = new ResultCollector();
    if (options.useInternalNames)
    {
      col = new ResultCollector(((ConnectionProperties) context.getObject("connection"))
              .getColumns(null, null, ((QueryRequest) context.getObject("query")).getTableName()));
    }

    ArrayList columnList = StringUtils.toList(columnNames);
    ArrayList defaultColumns = new ArrayList();

    for (int i = 0; i < rowValues.size(); i++)
    {
      defaultColumns.add("Col" + i);
    }

    if (columnList.size() == 0)
    {
      columnList = defaultColumns;
    }

    for (int i = 0; i < columnList.size(); i++)
    {
      String columnName = (String) columnList.get(i);
      int columnIndex = i;
      if (options.useInternalNames)
      {
        // A column without an internal name keeps its own position i.
        String internalName = col.getColumnProperty(columnName, "other:internalname");

        if (!StringUtils.isNullOrEmpty(internalName))
        {
          columnIndex = (options.headerRow) ? rowValues.indexOf(internalName) : defaultColumns.indexOf(internalName);
        }
      }

      columnIndexMap.put(columnName, columnIndex);

      if (options.includeRowNumber && StringUtils.equalsIgnoreCase(columnName, "RowNumber"))
      {
        rowNumberColumn = columnIndex;
      }
    }

    // rowValues keeps the first row's size. On this path the first row itself is pushed as data.
    setupRows(false);

    return false;
  }

  /**
   * Pushes the current row to the output item.
   */
  private void pushRow() throws RSBException
  {
    RSBItem item = context.getOutputItem();
    item.clearAttrs(null);
    item.useVectorItem(true);
    item.setKeyIndex(columnIndexMap);

    if (options.includeRowsNext)
    {
      // Given feeds with embedded column names that drops empty trailing columns, expand the row so that the 
      // rows@next column is guaranteed to be added to the end.
      if (columnIndexMap.size() > rowValues.size())
      {
        rowValues.setSize(columnIndexMap.size());
      }
      // The value is rowsPushed, which already counts the current row.
      rowValues.set(nextColumnIndex, StringUtils.valueOf(rowsPushed));
    }

    if (options.includeResourceUri && resourceUriIndex != -1)
    {
      rowValues.set(resourceUriIndex, options.resourceUri);
    }

    if (options.includeRowNumber && rowNumberColumn != -1)
    {
      // The first pushed row gets 1.
      rowValues.set(rowNumberColumn, StringUtils.valueOf(rowNumber));
    }

    item.setValues(rowValues);

    context.pushItem();
  }

  /**
   * Strips every character other than digits, '-', '.' and ',' from values
   * of decimal or currency columns.
   */
  private String stripNonNumeric(String value)
  {
    // columnIndex is the column being set, because onValue increments it only after the store.
    if (value != null && decimalColumns.length > this.columnIndex && decimalColumns[this.columnIndex])
    {
      // Example: "$1,234.50" becomes "1,234.50".
      value = StringUtils.replaceAll(value, "[^\\d-.,]+", "");
    }
    return value;
  }

  /**
   * Logs a string to the connections log file (if set)
   */
  private void log(String line)
  {
    if (!StringUtils.isNullOrEmpty(options.logFile))
    {
      Logger.forFile(options.logFile).write(3, "\r\n" + line);
    }
  }

  /**
   * Logs the buffer to the connections log file (if set). Note: logs exactly
   * what is in the buffer.
   */
  private void logBuffer(char[] buffer, int offset, int length)
  {
    // Logging stops once the summed logged lengths reach 2,097,152 characters.
    if (debugChars >= 2097152)
    {
      return;
    }

    // The buffer is logged only at verbosity 3 or above.
    if (options.verbosity < 3)
    {
      return;
    }

    log("Current buffer data:");
    log(new String(buffer, offset, length));
    debugChars += length;
  }

  private void closeDecoder() throws Exception
  {
    if (decoder != null)
    {
      decoder.flush();
    }
  }

  /**
   * Includes rows discarded by skipRows and header rows.
   */
  public int getBatchCount()
  {
    return this.batchCount;
  }
}
