package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBIterator;

public class JsonProviderBase
{
  protected String uriSeparator = ",";
  protected char wildcardChar = '*';
  protected static final String PATH_SEPARATOR = ";";
  protected static final String DATA_MODEL_DOCUMENT = "DOCUMENT";
  protected static final String DATA_MODEL_FLATTENED = "FLATTENEDDOCUMENTS";
  protected static final String DATA_MODEL_RELATIONAL = "RELATIONAL";
  protected static final String FORMAT_JSON = "JSON";
  protected static final String FORMAT_JSON_ROWS = "JSONROWS";
  protected static final String FORMAT_LDJSON = "LDJSON";
  protected static final TableRef ERROR_INFO_TYPE = new TableRef("ErrorInfo");
  protected static final String URI_COLUMN = "URI";
  protected static final String DESCRIPTION_COLUMN = "Description";
  protected Vector rows = new Vector();
  protected RSBContext context = null;
  protected RSBItem item = null;
  protected ConnectionProperties connection = null;
  protected QueryRequest query;
  protected ParameterList parameters;
  protected RSBIterator iterator;
  protected boolean useCallbacks = false;
  protected PagerHelper resultBuilder;

  protected void init(RSBContext paramRSBContext) throws RSBException {
    this.context = paramRSBContext;
    this.connection = ((ConnectionProperties)paramRSBContext.getObject("connection"));
    this.query = ((QueryRequest)paramRSBContext.getObject("query"));
    this.parameters = ((ParameterList)paramRSBContext.getObject("parameters"));

    this.item = paramRSBContext.createItem();
    StringUtils.copyAttributes(paramRSBContext.getInputItem(), this.item, false);

    AttributeCopier.applyAttributes(paramRSBContext, this.item);
    this.uriSeparator = StringUtils.defaultIfEmpty(this.item.getAttr("uriseparator"), this.uriSeparator);
  }

  protected static void validateNestedPaths(ArrayList<String> paramArrayList, String paramString) throws RSBException {
    validateNestedPaths(paramArrayList.toArray(new String[0]), paramString);
  }

  protected static void validateNestedPaths(String[] paramArrayOfString, String paramString) throws RSBException {
    if ((!paramString.toUpperCase().equals("DOCUMENT")) || (paramArrayOfString.length <= 1)) return;
    String str1 = "";
    for (int i = 0; i < paramArrayOfString.length; i++) {
      if (i == 0) {
        str1 = paramArrayOfString[i];
      } else {
        int j = str1.length();
        int k = paramArrayOfString[i].length();
        if (j != k) {
          if (j < k)
          {
            if (paramArrayOfString[i].startsWith(str1)) {
              throw new RSBException("JSONProviderOpsCore", "Nested JSONPaths cannot be specified when using the Document Data Model.");
            }
          } else {
            if (str1.startsWith(paramArrayOfString[i])) {
              throw new RSBException("JSONProviderOpsCore", "Nested JSONPaths cannot be specified when using the Document Data Model.");
            }
            str1 = paramArrayOfString[i];
          }
        }
      }
    }
  }

  protected static String getMetadataUri(RSBItem paramRSBItem)
    throws RSBException
  {
    String str = paramRSBItem.getAttr("metadatadiscoveryuri");
    if ((StringUtils.isNullOrEmpty(str)) && (paramRSBItem.getAttrCount("uri") > 0)) str = paramRSBItem.getAttr("uri", 0);
    return str;
  }

  protected static String resolveTableName(RSBItem paramRSBItem, String paramString)
    throws RSBException
  {
    String str1 = "";
    if (StringUtils.isNullOrEmpty(paramString)) paramString = getMetadataUri(paramRSBItem);
    str1 = paramRSBItem.getAttr("roottablename");
    if ((!StringUtils.isNullOrEmpty(paramString)) && (!paramString.toLowerCase().startsWith("http://")) && (!paramString.toLowerCase().startsWith("https://")) && (StringUtils.isNullOrEmpty(str1))) {
      String[] arrayOfString = StringUtils.split(paramString.replace("\\", "/"), false, "/");
      if (arrayOfString.length > 0) {
        String str2 = arrayOfString[(arrayOfString.length - 1)];
        int i = str2.lastIndexOf(46);
        if (i >= 0) str1 = str2.substring(0, i); else
          str1 = str2;
      }
    }
    return StringUtils.defaultIfEmpty(str1, "JSONData");
  }
  protected static String applyVerticalTable(RSBItem paramRSBItem, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5) throws RSBException {
    String str1 = "";
    boolean bool1 = paramString5.toUpperCase().equals("RELATIONAL");
    boolean bool2 = (!StringUtils.isNullOrEmpty(paramString4)) ? true : false;
    boolean bool3 = false;
    if (bool2) bool3 = paramString3.equalsIgnoreCase(paramString2);
    int i = paramRSBItem.getAttrCount("repeatelement");
    if (i > 0) {
      ArrayList localArrayList = new ArrayList();
      for (int k = 0; k < i; k++) {
        if (StringUtils.defaultIfEmpty(paramRSBItem.getAttr("repeatelement", k), "").indexOf(";") > 0) {
          for (String str2 : StringUtils.split(paramRSBItem.getAttr("repeatelement", k), true, ";")) {
            if (!bool2) {
              localArrayList.add(str2);
            }
            else
            {
              if ((str2.endsWith("." + paramString3)) || (str2.endsWith("/" + paramString3)) || ((bool3) && (str2.equals("$."))))
              {
                str1 = str2;
                localArrayList.add(str2 + (((str2.endsWith(".")) || (str2.endsWith("/"))) ? "" : ".") + paramString4); } 
            }
          }
        } else {
          String str2 = paramRSBItem.getAttr("repeatelement", k);
          if (!bool2) {
            localArrayList.add(str2);
          }
          else
          {
            if ((str2.endsWith("." + paramString3)) || (str2.endsWith("/" + paramString3)) || ((bool3) && (str2.equals("$."))))
            {
              str1 = str2;
              localArrayList.add(str2 + (((str2.endsWith(".")) || (str2.endsWith("/"))) ? "" : ".") + paramString4);
            }
          }
        }
      }
      validateNestedPaths(localArrayList, paramString5);

      paramRSBItem.clearAttrs("repeatelement");
      for (int k = 0; k < localArrayList.size(); k++) paramRSBItem.setAttr("repeatelement", (String)localArrayList.get(k), k);
      localArrayList.clear();
    } else {
      if (StringUtils.isNullOrEmpty(paramString1)) {
        return str1;
      }
      String[] arrayOfString = StringUtils.split(paramString1, true, ";");
      validateNestedPaths(arrayOfString, paramString5);

      String str2 = "";
      if (bool2) {
        for (String str4 : arrayOfString) {
          if ((str4.endsWith("." + paramString3)) || (str4.endsWith("/" + paramString3)) || ((bool3) && (str4.equals("$."))))
          {
            str1 = str4;
            str2 = str4 + (((str4.endsWith(".")) || (str4.endsWith("/"))) ? "" : ".") + paramString4;
            break;
          }
        }
      }

      int k = 0;
      for (String str3 : arrayOfString) {
        String str4 = str3;
        if (bool2) {
          if (str3.equals(str1))
            str4 = str4 + (((str3.endsWith(".")) || (str3.endsWith("/"))) ? "" : ".") + paramString4;
          else if ((bool1) || 
            (!str4.startsWith(str2))) {
            continue;
          }
        }
        paramRSBItem.setAttr("repeatelement", str4, k);
        k++;
      }

      if ((k == 0) && (!StringUtils.isNullOrEmpty(paramString4))) {
        throw new RSBException("JSONGet", "Invalid vertical table specified for the provided JSONPaths.  The vertical table must start with the last element in the JSONPath.");
      }
    }
    return str1;
  }

  public void buildSchemaMappings(RSBContext paramRSBContext, Object paramObject, RSBItem paramRSBItem)
    throws RSBException
  {
    buildSchemaMappings(paramRSBContext, paramObject, paramRSBItem, null);
  }
  public void buildSchemaMappings(RSBContext paramRSBContext, Object paramObject, RSBItem paramRSBItem, RSBCallback paramRSBCallback) throws RSBException {
    ResultCollector localResultCollector = null;
    RSBItem[] arrayOfRSBItem = null;
    if ((paramObject instanceof ResultCollector))
      localResultCollector = (ResultCollector)paramObject;
    else if ((paramObject instanceof RSBItem[]))
      arrayOfRSBItem = (RSBItem[])paramObject;
    else {
      throw new RSBException("JSONProviderOps", "Invalid Schema Object Specified.");
    }

    for (int i = 0; i < paramRSBItem.getAttrCount("RepeatElement"); i++) {
      String str1 = StringUtils.defaultIfEmpty(paramRSBItem.getAttr("RepeatElement", i), "");
      if (!StringUtils.isNullOrEmpty(str1)) paramRSBItem.setAttr("repeatelement", str1, i);
    }
    String str1;
    String str2 = str1 = StringUtils.defaultIfEmpty(paramRSBItem.getAttr("RepeatElement", 0), "");
    boolean bool1 = !str2.endsWith("/");

    for (int i1 = 0; i1 < paramRSBItem.getAttrCount("SubRepeatElement"); i1++) {
      str2 = StringUtils.defaultIfEmpty(paramRSBItem.getAttr("SubRepeatElement", i1), "");
      if ((!StringUtils.isNullOrEmpty(str2)) && 
        (str2.lastIndexOf("/") == str2.length() - 1)) {
        str2 = str2.substring(0, str2.length() - 1);
      }
      paramRSBItem.setAttr("subrepeatelement#" + (i1 + 1), str2);
    }

    int i2 = 0;
    int i3;
    if (localResultCollector != null) i3 = localResultCollector.getColumnCount(); else
      i3 = arrayOfRSBItem.length;
    for (int i4 = 0; i4 < i3; i4++) {
      String str3 = localResultCollector != null ? StringUtils.defaultIfEmpty(localResultCollector.getColumnAttr(i4, "other:xPath"), "") : StringUtils.defaultIfEmpty(arrayOfRSBItem[i4].getAttr("other:xPath"), "");

      if ((StringUtils.isNullOrEmpty(paramRSBItem.getAttr("indexxpathnodes"))) || (StringUtils.toBoolean(paramRSBItem.getAttr("indexxpathnodes"), true))) {
        int j = str3.indexOf('[');
        int k = str3.indexOf(']');
        if ((j > 0) && (j < k)) {
          String str4 = str3.substring(j + 1, k);
          if ((StringUtils.isInteger(str4)) || (str4.toLowerCase().equals("i"))) paramRSBItem.setAttr("indexparentnodes", "TRUE");
        }
        else if ((j == 0) && (str3.length() > 2) && (StringUtils.isNumeric(str3.substring(1, 2)))) bool1 = false;
      }
      String str5 = "";
      String str6;
      String str7;
      if (localResultCollector != null) {
        str6 = localResultCollector.getColumnName(i4);
      }
      else {
        str6 = arrayOfRSBItem[i4].getAttr("columnname");
        if (str6 == null) str6 = arrayOfRSBItem[i4].getAttr("info:name");
      }
      int j;
      if (str3.length() > 0) {
        j = str3.indexOf('{');
        int k = str3.indexOf('}');
        if ((j == 0) && (j < k)) {
          str7 = paramRSBItem.getAttr(str3.substring(j + 1, k));
          if (!StringUtils.isNullOrEmpty(str7)) {
            str5 = str7;
            if (k != str3.length() - 1) {
              str3 = str5 + str3.substring(k + 1);
            } else {
              if (!str5.endsWith("/")) str5 = str5 + "/";
              str3 = str5 + str6;
            }
          }
        } else if (!str3.startsWith("/")) {
          str3 = str1 + (bool1 ? "/" : "") + str3;
        }
      } else {
        str3 = str1 + (bool1 ? "/" : "") + str6;
      }

      str7 = localResultCollector != null ? StringUtils.defaultIfEmpty(localResultCollector.getColumnAttr(i4, "other:valueformat"), "").toLowerCase() : StringUtils.defaultIfEmpty(arrayOfRSBItem[i4].getAttr("other:valueformat"), "").toLowerCase();

      if (str7.equals("delimited")) {
        paramRSBItem.setAttr("delimitedpath#", str3);
        paramRSBItem.setAttr("delimitedname#", str6);
      } else if (str7.equals("aggregate")) {
        paramRSBItem.setAttr("aggregatepath#", str3);
        paramRSBItem.setAttr("aggregatename#", str6);
      } else {
        paramRSBItem.setAttr("elementmappath#", str3);
        paramRSBItem.setAttr("elementmapname#", str6);
      }
    }

    if (localResultCollector != null) {
      BuilderHelper.applyQuery(this.query, localResultCollector, paramRSBItem);
      if (this.useCallbacks) {
        if (this.resultBuilder == null) this.resultBuilder = new PagerHelper(paramRSBItem, this.query);
        this.resultBuilder.setPagingParams(paramRSBItem, paramRSBContext);
      }
    }

    if (this.useCallbacks) {
      paramRSBContext.call(new JsonGetOperation(), paramRSBItem, paramRSBCallback);
    } else {
      int j = StringUtils.toInt(paramRSBItem.getAttr("pagesize"), 1000);
      this.iterator = paramRSBContext.iterate(new JsonGetOperation(), paramRSBItem);
      this.iterator.setOverflowPolicy(1);
      this.iterator.setTimeout(this.connection.getInt("timeout", 60));
      this.iterator.setQueueSize(j * 5);
      ObjectRegistry localObjectRegistry = (ObjectRegistry)paramRSBContext.getObject("statestore");
      IteratorHolder localIteratorHolder = new IteratorHolder();
      localIteratorHolder.iterator = this.iterator;
      localObjectRegistry.put(paramRSBItem.getAttr("iteratorid"), localIteratorHolder);
      pumpRows(paramRSBItem, j, localObjectRegistry);
    }
  }

  public void buildRelationalMappings(RSBContext paramRSBContext, Object paramObject, RSBItem paramRSBItem) throws RSBException {
    buildRelationalMappings(paramRSBContext, paramObject, paramRSBItem, null);
  }

  public void buildRelationalMappings(RSBContext paramRSBContext, Object paramObject, RSBItem paramRSBItem, RSBCallback paramRSBCallback) throws RSBException {
    buildMappingsWithVector(paramRSBContext, null, paramObject, paramRSBItem, paramRSBCallback);
  }

  public void buildMappingsWithVector(RSBContext paramRSBContext, Vector<String> paramVector, Object paramObject, RSBItem paramRSBItem, RSBCallback paramRSBCallback) throws RSBException {
    String str2 = "";
    String str3 = StringUtils.defaultIfEmpty(paramRSBItem.getAttr("jsonformat"), "JSON").toUpperCase();
    boolean bool = str3.equals("JSONROWS");

    ResultCollector localResultCollector = null;
    RSBItem[] arrayOfRSBItem = null;
    if ((paramObject instanceof ResultCollector)) {
      localResultCollector = (ResultCollector)paramObject;
    }
    else if ((paramObject instanceof RSBItem[]))
      arrayOfRSBItem = (RSBItem[])paramObject;
    else
      throw new RSBException("JSONProviderOps", "Invalid Schema Object Specified.");
    String str10;
    for (int i = 0; i < paramRSBItem.getAttrCount("RepeatElement"); i++) {
      str10 = StringUtils.defaultIfEmpty(paramRSBItem.getAttr("RepeatElement", i), "");
      if (!StringUtils.isNullOrEmpty(str10)) paramRSBItem.setAttr("repeatelement", str10, i);
    }

    String str4 = StringUtils.defaultIfEmpty(paramRSBItem.getAttr("RepeatElement", 0), "");
    boolean bool3 = !str4.endsWith("/");

    int i2 = 0;
    String str6;
    int i6;
    if (localResultCollector != null) i6 = localResultCollector.getColumnCount(); else
      i6 = arrayOfRSBItem.length;
    Hashtable localHashtable = new Hashtable();

    for (int i7 = 0; i7 < i6; i7++) {
      str10 = localResultCollector != null ? StringUtils.defaultIfEmpty(localResultCollector.getColumnAttr(i7, "other:xPath"), "") : StringUtils.defaultIfEmpty(arrayOfRSBItem[i7].getAttr("other:xPath"), "");

      boolean bool1 = localResultCollector != null ? StringUtils.toBoolean(localResultCollector.getColumnAttr(i7, "other:pushElementName"), false) : StringUtils.toBoolean(arrayOfRSBItem[i7].getAttr("other:pushElementName"), false);

      String str9 = "";
      if (localResultCollector != null) {
        str6 = localResultCollector.getColumnName(i7);
      }
      else {
        str6 = arrayOfRSBItem[i7].getAttr("columnname");
        if (str6 == null) str6 = arrayOfRSBItem[i7].getAttr("info:name");
      }
      int j;
      if (localResultCollector != null) j = localResultCollector.getColumnType(str6) == 3 ? 1 : 0;
      else {
        j = SqlTypes.getTypeCode(StringUtils.defaultIfEmpty(arrayOfRSBItem[i7].getAttr("datatypename"), "varchar")) == 3 ? 1 : 0;
      }if (j != 0) {
        paramRSBItem.setAttr("currencyname#", str6);
      }
      if (bool) {
        if (StringUtils.isNullOrEmpty(str10)) str10 = str6;
      }
      else if (str10.length() > 0) {
        int k = str10.indexOf('{');
        int m = str10.indexOf('}');
        if ((k == 0) && (k < m)) {
          str2 = paramRSBItem.getAttr(str10.substring(k + 1, m));
          if (!StringUtils.isNullOrEmpty(str2)) {
            str9 = str2;
            if (m != str10.length() - 1) {
              str10 = str9 + str10.substring(m + 1);
            } else {
              if (!str9.endsWith("/")) str9 = str9 + "/";
              str10 = str9 + str6;
            }
          }
        } else if (!str10.startsWith("/")) {
          str10 = str4 + (bool3 ? "/" : "") + str10;
        }
      } else {
        str10 = str4 + (bool3 ? "/" : "") + str6;
      }

      if (bool1) {
        paramRSBItem.setAttr("repeatnameelementmappath#", str10);
        paramRSBItem.setAttr("repeatnameelementmapname#", str6.toLowerCase());
      } else {
        localHashtable.put(str6.toLowerCase(), str10);
      }
      if (paramVector != null) {
        for (String str8 : paramVector) {
          if ((!str8.startsWith(str6 + ".")) || (localHashtable.containsKey(str8))) continue;
          String str11 = str10;
          String[] arrayOfString = StringUtils.split(str8, true, ".");
          for (int i3 = 1; i3 < arrayOfString.length; i3++) {
            if (StringUtils.isInteger(arrayOfString[i3])) str11 = str11 + "[" + arrayOfString[i3] + "]"; else
              str11 = str11 + "/" + arrayOfString[i3];
          }
          localHashtable.put(str8.toLowerCase(), str11);
        }
      }
    }
    Object localObject = localHashtable.keys();
    while (((Enumeration)localObject).hasMoreElements()) {
      String str7 = (String)((Enumeration)localObject).nextElement();
      if (bool) {
        this.item.setAttr("rowcolumnmapname#", (String)localHashtable.get(str7));
        this.item.setAttr("rowcolumnmapalias#", str7);
      } else {
        paramRSBItem.setAttr("elementmappath#", (String)localHashtable.get(str7));
        paramRSBItem.setAttr("elementmapname#", str7);
      }
    }

    if (localResultCollector != null) {
      BuilderHelper.applyQuery(this.query, localResultCollector, paramRSBItem);
      if (this.useCallbacks) {
        if (this.resultBuilder == null) this.resultBuilder = new PagerHelper(paramRSBItem, this.query);
        if (bool)
          this.resultBuilder.setTokenPagingParams(paramRSBItem, paramRSBContext, bool, this.item);
        else
          this.resultBuilder.applyPagingParams(paramRSBItem, paramRSBContext, bool);
      }
    }
    JsonTableOperation localJsonTableOperation;
    if (this.useCallbacks) {
      paramRSBContext.call(new JsonTableOperation(), paramRSBItem, paramRSBCallback);
    } else {
      localJsonTableOperation = new JsonTableOperation();
      int i1 = StringUtils.toInt(paramRSBItem.getAttr("pagesize"), 1000);
      this.iterator = paramRSBContext.iterate(localJsonTableOperation, paramRSBItem);
      this.iterator.setOverflowPolicy(1);
      this.iterator.setQueueSize(i1 * 5);
      this.iterator.setTimeout(this.connection.getInt("timeout", 60));
      ObjectRegistry localObjectRegistry = (ObjectRegistry)paramRSBContext.getObject("statestore");
      IteratorHolder localIteratorHolder = new IteratorHolder();
      localIteratorHolder.iterator = this.iterator;
      CachedState localCachedOperation = new CachedState();
      localCachedOperation.operation = localJsonTableOperation;
      localObjectRegistry.put(paramRSBItem.getAttr("iteratorid"), localIteratorHolder);
      localObjectRegistry.put("getop", localCachedOperation);
      pumpRows(paramRSBItem, i1, localObjectRegistry);
    }
  }

  public int pumpRows(RSBItem paramRSBItem, int paramInt) throws RSBException {
    return pumpRows(paramRSBItem, paramInt, null);
  }

  // Pushes rows from the iterator into the context until paramInt rows were pushed or the iterator is finished.
  public int pumpRows(RSBItem paramRSBItem, int paramInt, ObjectRegistry paramObjectRegistry) throws RSBException {
    boolean bool = true;
    int i = 0;
    try {
      while (true) {
        if (this.iterator.hasNext(bool ? -1 : 0)) {
          i++;
          this.iterator.push(this.context);
          bool = false;
          if ((i < paramInt) && (!this.iterator.isFinished())) {
            continue;
          }
        }
        try { Thread.sleep(1L); } catch (InterruptedException localInterruptedException) {
          return i;
        }
        if ((i >= paramInt) || (this.iterator.isFinished())) {
          return i;
        }
        bool = true;
      }
    }
    catch (RSBException localRSBException) {
      if (paramObjectRegistry != null) {
        try {
          Throwable localThrowable = localRSBException.getCause();
          while (localThrowable != null) {
            if ((localThrowable instanceof SharePointServerException)) {
              paramObjectRegistry.remove(paramRSBItem.getAttr("iteratorid"));
              paramObjectRegistry.remove("getop");
              break;
            }
            localThrowable = localThrowable.getCause();
          }
        }
        catch (Exception localException) {
        }
      }
      throw localRSBException;
    }
  }

  public void clearErrorInfo() throws RSBException {
    try {
      this.connection.getTableStore().dropTable(ERROR_INFO_TYPE);
    } catch (Exception localException) {
      throw new RSBException("", localException.getMessage());
    }
  }

  public void writeErrorInfo(JsonTableOperation paramJsonTableOperation) throws RSBException
  {
    try {
      clearErrorInfo();
      if ((paramJsonTableOperation == null) || (paramJsonTableOperation.getFailedUris() == null) || (paramJsonTableOperation.getFailedUris().size() == 0)) return;

      TableStore localTableStore = this.connection.getTableStore();
      ColumnInfo[] arrayOfColumnInfo = new ColumnInfo[2];
      arrayOfColumnInfo[0] = new ColumnInfo(URI_COLUMN, 12, 2000);
      arrayOfColumnInfo[1] = new ColumnInfo(DESCRIPTION_COLUMN, 12, 2000);
      localTableStore.createTable(ERROR_INFO_TYPE, arrayOfColumnInfo);

      for (int i = 0; i < paramJsonTableOperation.getFailedUris().size(); i++) {
        Vector localVector = new Vector();
        localVector.add(paramJsonTableOperation.getFailedUris().get(i));
        localVector.add(paramJsonTableOperation.getFailureMessages().get(i));
        localTableStore.insertRow(ERROR_INFO_TYPE, localVector);
      }
    } catch (Exception localException) {
      throw new RSBException("", localException.getMessage());
    }
  }
}
