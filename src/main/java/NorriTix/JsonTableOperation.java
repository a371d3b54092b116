/*
 * Runs a JSON read as an RSB operation. exec turns the context's inputs into either a rows-style
 * parser or a streaming table parser, registers this object as its handler, then processes each
 * uri in turn. Each row the parser emits arrives through handle or onStop. There processOutputItem
 * checks the first row for a reported failure and adds the row count, response headers, cookies,
 * the source uri, reflected values and parsed currencies before pushing the row. Per-uri failures
 * can be collected instead of ending the run, and the streaming parser's saved indexes can be kept
 * in a state store between runs.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class JsonTableOperation extends JsonOperationBase implements ContextHandler, ContextLifecycle, RSBOperation {
   /**
    * Key under which saved indexes live in the state store when pageidcolumns is on. exec reads it
    * before parsing and rewrites it afterwards.
    */
   private static final String SAVED_INDEXES_KEY = "jsonsavedindexes";
   RSBContext context;
   /**
    * When set, every row gets a rows@next attribute holding the running row count.
    */
   boolean pushRowsNext = false;
   /**
    * When set, an RSBException or a pending error from a uri is recorded in the two lists below,
    * and the run moves on to the next uri instead of failing.
    */
   boolean pushErrors = false;
   /**
    * failedUris and failureMessages grow together, so entry i of each belongs to the same failed
    * uri. exec clears both at the start of a run.
    */
   ArrayList<String> failedUris = new ArrayList<String>();
   ArrayList<String> failureMessages = new ArrayList<String>();
   /**
    * Names of columns whose non-empty values are run through parseCurrency. It stays null when no
    * currencyname input is given, which skips that step.
    */
   ArrayList<String> currencyColumns;
   boolean includeResourceColumns = false;
   /**
    * The uri being read. processOutputItem uses it for the resource column, and the error handling
    * uses it to record which uri failed.
    */
   String currentUri = null;
   /**
    * Names and values paired by position and added to every row. From the first row on,
    * reflectedIndexes holds the attribute index each name landed at.
    */
   String[] reflectedNames = null;
   String[] reflectedValues = null;
   int[] reflectedIndexes = null;
   /**
    * Header names are stored lowercased by exec, while cookie names keep their case.
    */
   String[] headerNames = null;
   String[] cookieNames = null;
   MetaLogger logger;

   @Override
   public String info() {
      return "";
   }

   @Override
   public void exec(RSBContext context) throws RSBException {
      this.context = context;
      // The connection object must be a ConnectionProperties; its logger may be null, which is
      // checked before each log call.
      logger = ((ConnectionProperties)this.context.getObject("connection")).getLogger();
      // parsedata falls back to true. Turning it off skips every parser option, mapping, reflected
      // value and error capture set up below.
      if (!StringUtils.toBoolean(context.getInput("parsedata"), true)) {
         // without parsing, only the first uri is processed
         processUri(context, context.getInput("uri", 0));
         return;
      }

      int rowCount = 0;
      boolean pageIdColumns = StringUtils.toBoolean(context.getInput("pageidcolumns"), false);
      pushErrors = StringUtils.toBoolean(context.getInput("pusherrorsinresultset"), false);
      includeResourceColumns = StringUtils.toBoolean(context.getInput("includeresourcecolumns"), false);
      SavedIndexes savedIndexes = null;
      ObjectRegistry stateStore = null;
      // With pageidcolumns on, a statestore object must be present. savedIndexes stays null when
      // nothing is stored under the key yet, and the parser then gets no saved indexes.
      if (pageIdColumns) {
         stateStore = (ObjectRegistry)context.getObject("statestore");
         savedIndexes = (SavedIndexes)stateStore.get(SAVED_INDEXES_KEY);
      }

      // names of the response headers to push into each row
      int headerCount = context.getInputCount("pushresponseheader");
      if (headerCount > 0) {
         headerNames = new String[headerCount];
         for (int i = 0; i < headerCount; i++) {
            // Lowercased here, and processOutputItem looks each name up exactly as stored,
            // prefixed with header: in the row.
            String name = context.getInput("pushresponseheader", i).toLowerCase();
            headerNames[i] = name;
         }
      }
      int cookieCount = context.getInputCount("pushresponsecookie");
      if (cookieCount > 0) {
         cookieNames = new String[cookieCount];
         for (int i = 0; i < cookieCount; i++) {
            String name = context.getInput("pushresponsecookie", i);
            cookieNames[i] = name;
         }
      }

      pushRowsNext = StringUtils.toBoolean(context.getInput("pushrowsnext"), false);
      String parentTablePath = context.getInput("parenttablepath");
      int collectionMode = CollectionModes.DELIMITED;
      // Only PUSHEACHENTRY in any letter case selects push-each-entry, and anything else leaves
      // DELIMITED. For example, pushEachEntry switches the mode but PUSH_EACH_ENTRY does not.
      if (StringUtils.defaultIfEmpty(context.getInput("collectionmode"), "DELIMITED").toUpperCase().equals("PUSHEACHENTRY")) {
         collectionMode = CollectionModes.PUSH_EACH_ENTRY;
      }

      Hashtable elementMap = new Hashtable();
      // Paths and names are paired by position, so unequal counts are rejected before any mapping
      // is built.
      if (context.getInputCount("elementmappath") != context.getInputCount("elementmapname")) {
         throw new RSBException("JSONGetOps",
               "You must specify an elementmappath for each elementmapname, and vice versa.");
      }
      for (int i = 0; i < context.getInputItem().getAttrCount("elementmappath"); i++) {
         elementMap.put(context.getInput("elementmappath", i), context.getInput("elementmapname", i));
      }

      // special, put in the result code and error msg element mappings
      if (!StringUtils.isNullOrEmpty(context.getInput("resultcodexpath"))) {
         // These mapped columns are named after their inputs, so the first row can carry
         // resultcodexpath and errormsgxpath values that processOutputItem checks.
         elementMap.put(context.getInput("resultcodexpath"), "resultcodexpath");
      }
      if (!StringUtils.isNullOrEmpty(context.getInput("resultsuccesscode"))) {
         elementMap.put(context.getInput("resultsuccesscode"), "resultsuccesscode");
      }
      if (!StringUtils.isNullOrEmpty(context.getInput("errormsgxpath"))) {
         elementMap.put(context.getInput("errormsgxpath"), "errormsgxpath");
      }

      // special: Reflected Elements.
      // if entered, this set of element mappings will be added to every row
      if (context.getInputCount("reflectedelementname") > 0) {
         // Names and values are paired by position, so mismatched counts fail here.
         if (context.getInputCount("reflectedelementname") != context.getInputCount("reflectedelementvalue")) {
            throw new RSBException("JSONGetOps",
                  "You must specify an reflectedelementvalue for each reflectedelementname, and vice versa.");
         }
         int len = context.getInputItem().getAttrCount("reflectedelementname");
         reflectedNames = new String[len];
         reflectedValues = new String[len];
         for (int i = 0; i < len; i++) {
            reflectedNames[i] = context.getInput("reflectedelementname", i);
            reflectedValues[i] = context.getInput("reflectedelementvalue", i);
         }
      }

      // currencyColumns is created on the first name only, so it stays null when no names are
      // given.
      for (int i = 0; i < context.getInputItem().getAttrCount("currencyname"); i++) {
         if (currencyColumns == null) {
            currencyColumns = new ArrayList<String>();
         }
         currencyColumns.add(context.getInput("currencyname", i));
      }
      // Format names are compared after uppercasing, with JSON as the default. For example, ldjson
      // becomes LDJSON, which is format 2 and uses the streaming parser in LDJSON mode. JSONROWS
      // picks the rows parser, and any unknown name fails the run.
      String jsonFormatString = StringUtils.defaultIfEmpty(context.getInput("JSONFormat"), "JSON").toUpperCase();
      int jsonFormat = 0;
      if (jsonFormatString.equals("JSON")) {
         jsonFormat = 0;
      } else if (jsonFormatString.equals("JSONROWS")) {
         jsonFormat = 1; // json rows format
      } else if (jsonFormatString.equals("LDJSON")) {
         jsonFormat = 2;
      } else {
         throw new RSBException("JSONStreamTableColumnsParser", "Invalid JSONFormat specified: " + jsonFormatString);
      }

      // The rows parser reads column names and row values from separate paths. Its row column map
      // is paired by position like the other mappings.
      if (jsonFormat == 1) {
         rowsParser = new JsonRowsParser(context);
         rowsParser.setHandler(this);
         rowsParser.setElementMap(elementMap);

         rowsParser.setColumnsPath(context.getInput("columnspath"));
         rowsParser.setColumnNamePath(context.getInput("columnnamepath"));
         rowsParser.setRowValuePath(context.getInput("rowvaluepath"));
         rowsParser.setRowsPath(context.getInput("rowspath"));
         rowsParser.setGetAllRepeatElementTags(false);
         rowsParser.setQualifyColumns(StringUtils.defaultIfEmpty(context.getInput("qualifycolumns"), "none"));
         rowsParser.setDropPrefixCount(StringUtils.toInt(context.getInput("dropprefixcount"), 0));

         Hashtable rowColumnMap = new Hashtable();
         if (context.getInputCount("rowcolumnmapname") != context.getInputCount("rowcolumnmapalias")) {
            throw new RSBException("JSONGetOps",
                  "You must specify an rowcolumnmapname for each rowcolumnmapalias, and vice versa.");
         }
         for (int i = 0; i < context.getInputItem().getAttrCount("rowcolumnmapname"); i++) {
            rowColumnMap.put(context.getInput("rowcolumnmapname", i), context.getInput("rowcolumnmapalias", i));
         }
         rowsParser.setRowColumnMap(rowColumnMap);

         // initialize runs only after every setting above has been applied.
         rowsParser.initialize();

      } else {
         // JSON and LDJSON share this streaming parser. The casts reach options that only this
         // class exposes.
         tableParser = new DefaultStreamingOperation(context);
         tableParser.setHandler(this);
         tableParser.setGetAllRepeatElementTags(StringUtils.toBoolean(context.getInput("getallrepeatelementtags"), false));
         tableParser.setCollectionMode(collectionMode);
         // Only the first character of pathdelimiter is used, with . as the default; for example,
         // :: yields :.
         tableParser.setPathDelimiter(StringUtils.defaultIfEmpty(context.getInput("pathdelimiter"), ".").charAt(0));
         tableParser.setAcceptContentType(StringUtils.defaultIfEmpty(context.getInput("acceptcontenttype"), ""));
         tableParser.setValueDelimiter(StringUtils.defaultIfEmpty(context.getInput("valuedelimiter"), ","));
         tableParser.setQualifyColumns(StringUtils.defaultIfEmpty(context.getInput("qualifycolumns"), "none"));
         tableParser.setDropPrefixCount(StringUtils.toInt(context.getInput("dropprefixcount"), 0));

         ((DefaultStreamingOperation)tableParser).setDataModel(StringUtils.defaultIfEmpty(context.getInput("datamodel"), ""));
         ((DefaultStreamingOperation)tableParser).setColumnsOnly(false);
         ((DefaultStreamingOperation)tableParser).setFlattenArrays(false);
         ((DefaultStreamingOperation)tableParser).setPushKeyColumn(StringUtils.toBoolean(context.getInput("pushkeycolumn"), true));
         ((DefaultStreamingOperation)tableParser).setKeyColumnName(StringUtils.defaultIfEmpty(context.getInput("keycolumnname"), ""));
         ((DefaultStreamingOperation)tableParser).setKeyColumnTableDelimiter(StringUtils.defaultIfEmpty(context.getInput("keycolumntabledelimiter"), ":"));
         ((DefaultStreamingOperation)tableParser).setParentTableName(StringUtils.defaultIfEmpty(context.getInput("parenttablename"), ""));
         ((DefaultStreamingOperation)tableParser).setParentTablePath(parentTablePath);

         if (jsonFormat == 2) {
            tableParser.setFormat("LDJSON");
         }

         // Indexes saved by an earlier run are handed to the parser before any uri is read.
         if (savedIndexes != null) {
            ((DefaultStreamingOperation)tableParser).setSavedIndexes(savedIndexes.indexes);
         }

         // errormsgxpath entered: enable error capture
         if (!StringUtils.isNullOrEmpty(context.getInput("errormsgxpath"))) {
            ((DefaultStreamingOperation)tableParser).setCaptureErrors(true);
         }

         // repeat element name mappings
         Hashtable repeatElementMap = new Hashtable();
         if (context.getInputCount("repeatnameelementmappath") != context.getInputCount("repeatnameelementmapname")) {
            throw new RSBException("JSONGetOps",
                  "You must specify an repeatnameelementmappath for each repeatnameelementmapname, and vice versa.");
         }
         for (int i = 0; i < context.getInputItem().getAttrCount("repeatnameelementmappath"); i++) {
            repeatElementMap.put(context.getInput("repeatnameelementmappath", i), context.getInput("repeatnameelementmapname", i));
         }

         // The repeat elements are the repeatelement inputs, with the parent table path appended
         // last when one is given.
         ArrayList parentArray = new ArrayList();
         for (int i = 0; i < context.getInputItem().getAttrCount("repeatelement"); i++) {
            parentArray.add(context.getInput("repeatelement", i));
         }
         if (!StringUtils.isNullOrEmpty(parentTablePath)) {
            parentArray.add(parentTablePath);
         }

         tableParser.setElementMap(elementMap);
         tableParser.setRepeatElementMap(repeatElementMap);
         tableParser.setRepeatElements(parentArray);
      }

      // The failure lists are cleared so that each exec reports only its own uris.
      failedUris.clear();
      failureMessages.clear();
      int uriCount = context.getInputCount("uri");
      // With more than one uri, autoFlush is turned off for the whole loop.
      if (uriCount > 1) {
         autoFlush = false;
      }
      try {
         for (int i = 0; i < uriCount; i++) {
            try {
               // The streaming parser is reset before each uri so that state from the previous
               // document does not carry over.
               if (tableParser != null) {
                  tableParser.reset();
               }
               currentUri = context.getInput("uri", i);

               if (logger != null) {
                  logger.log(2, "[JSON] ", "Reading JSON file at " + currentUri);
               }
               processUri(context, currentUri);

               // check for an exception and add to caught exceptions
               if (pushErrors && error != null) {
                  // An error left in the inherited error field by processUri is moved into the
                  // lists and cleared, so it does not abort the run after the loop.
                  failedUris.add(currentUri);
                  failureMessages.add(error.getMessage());
                  error = null;
               }
            } catch (RSBException ie) {
               // With pushErrors, the uri is recorded and the loop continues. Otherwise the
               // exception leaves the loop.
               if (pushErrors) {
                  // check for an exception and add to caught exceptions
                  failedUris.add(currentUri);
                  failureMessages.add(ie.getMessage());
                  error = null;
               } else {
                  throw ie;
               }
            }
         }
      } finally {
         // close runs whether the loop ends normally or by an exception.
         close();
      }

      // handle errors
      if (error != null) {
         // Thrown only after close, so a failed run still releases its resources.
         throw error;
      }

      // save index
      if (stateStore != null && tableParser != null) {
         // Indexes are written back only when pageidcolumns supplied a state store and the
         // streaming parser exists. Any earlier entry under the key is replaced.
         SavedIndexes newSavedIndexes = new SavedIndexes();
         newSavedIndexes.indexes = ((DefaultStreamingOperation)tableParser).getSavedIndexes();
         stateStore.put(SAVED_INDEXES_KEY, newSavedIndexes);
      }

   }

   @Override
   public void handle(RSBContext context) throws RSBException {
      processOutputItem(context);
   }

   @Override
   public void onStart(RSBContext context) throws RSBException {
   }

   @Override
   public void onStop(RSBContext context) throws RSBException {
      // The item still pending at stop is pushed through the same path, so it also counts as a
      // row.
      processOutputItem(context);
   }

   /**
    * Counts pushed rows across every uri of a run, and exec never resets it. As a result, only the
    * very first row is checked for errors, and rows@next keeps rising from one uri to the next.
    */
   int rowCount = 0;

   private void processOutputItem(RSBContext context) throws RSBException {
      rowCount++;
      RSBItem item = context.getOutputItem();

      if (rowCount == 1) {
         // if the json response has a resultcodexpath, then	
         // assume presence of errormsgxpath. the op element _MUST_ contain the correct xpath to the desired error msg element
         if (item.getKeyIndex().containsKey("resultcodexpath")) {
            // Compared ignoring case. For example, a resultcodexpath value of ok matches a
            // resultsuccesscode of OK, while ERR fails the run with the errormsgxpath value as the
            // message.
            if (!item.getAttr("resultcodexpath", 0).equalsIgnoreCase(context.getInput("resultsuccesscode"))) {
               throw new RSBException("JSONGetOps",
                     item.getAttr("errormsgxpath", 0));
            }
         } else if (item.getKeyIndex().containsKey("errormsgxpath")) {
            // Without a result code column, the mere presence of an errormsgxpath column on the
            // first row is treated as a failure.
            throw new RSBException("JSONGetOps",
                  item.getAttr("errormsgxpath", 0));
         }
      }

      if (pushRowsNext) {
         item.setAttr("rows@next", StringUtils.valueOf(rowCount));
      }

      // insert the headers values
      if (headerNames != null && httpCall != null) {
         // Headers and cookies are added only once an HTTP call object exists. Values are looked
         // up by the stored names.
         Hashtable headerValues = httpCall.getHeaders();
         for (String key : headerNames) {
            // if a header is not present, will insert a null value
            item.setAttr("header:" + key, (String)headerValues.get(key));
         }
      }
      // insert the cookie values
      if (cookieNames != null && httpCall != null) {
         Hashtable headerValues = httpCall.getCookies();
         for (String key : cookieNames) {
            // if a cookie is not present, will insert a null value
            item.setAttr("cookie:" + key, (String)headerValues.get(key));
         }
      }

      // The resource column name comes from JsonColumnsOperation and is lowercased before use.
      if (includeResourceColumns) {
         item.setAttr(JsonColumnsOperation.resourceUriColumn.toLowerCase(), currentUri);
      }

      // add all values once, then update indexed
      if (reflectedValues != null) {
         // On the first row each reflected value is set by name and its attribute index is
         // recorded. Later rows set values by those indexes, so every row must place these
         // attributes at the same positions.
         if (rowCount == 1) {
            reflectedIndexes = new int[reflectedValues.length];
            for (int i = 0; i < reflectedNames.length; i++) {
               item.setAttr(reflectedNames[i], reflectedValues[i]);
               reflectedIndexes[i] = item.getAttrIndex(reflectedNames[i]);
            }
         } else {
            // Names are dropped after the first row because only the indexes are used from then
            // on.
            reflectedNames = null;
            for (int i = 0; i < reflectedValues.length; i++) {
               // set by the saved attribute index
               item.setAttr(reflectedIndexes[i], reflectedValues[i]);
            }
         }
      }

      // convert the currency columns
      if (currencyColumns != null) {
         // Missing or empty values are left as they are. Others are replaced with the result of
         // parseCurrency.
         for (String column : currencyColumns) {
            String value = item.getAttr(column);
            if (!StringUtils.isNullOrEmpty(value)) {
               item.setAttr(column, StringUtils.parseCurrency(value));
            }
         }
      }

      // The row is pushed only after all of the additions above, so each of them is part of it.
      context.pushItem();
   }

   /**
    * Both lists are returned as the live fields, not copies, and the next exec clears them.
    */
   public ArrayList<String> getFailedUris() {
      return failedUris;
   }

   public ArrayList<String> getFailureMessages() {
      return failureMessages;
   }

}
