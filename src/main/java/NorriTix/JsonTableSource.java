/*
 * Builds the column schema of a JSON-backed table. exec saves the connection's catalog and schema,
 * then takes the compatibility path or the modern path according to BackwardsCompatibilityMode.
 * Both paths rewrite attributes on the shared item from table definitions and the connection's
 * JSONPath, such as URI, repeat element, row and column paths and parent table paths. They then
 * run a JsonColumnsOperation with this object as callback, and fireItem adds the saved catalog and
 * schema as outputs and pushes each item it receives.
 */
package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class JsonTableSource extends JsonProviderBase implements RSBCallback, RSBOperation
{
   private ResultCollector collector;

   RSBItem[] execLegacy;

   /**
    * Captured once per exec and repeated on every item that fireItem pushes.
    */
   String baseCatalogName;
   String baseSchemaName;

   @Override
   public String info()
   {
      return "";
   }

   @Override
   public void exec(RSBContext context) throws RSBException
   {
      // Runs before anything below reads item or connection.
      init(context);

      baseCatalogName = connection.getCatalog();
      baseSchemaName = connection.getSchema();

      // Check if using backwards compatibility mode
      if (StringUtils.toBoolean(item.getAttr("BackwardsCompatibilityMode"), false))
      {
         execCompat(context);
      }
      else {
         execModern(context);
      }
   }

   // This function does not support JSONRows.
   public void execCompat(RSBContext context) throws RSBException
   {
      item.setAttr("getallrepeatelementtags", "TRUE");

      if (!StringUtils.isNullOrEmpty(item.getAttr("jsonpath")))
      {
         // Each JSONPath entry becomes an indexed repeatelement value: "$.a;$.b" sets index 0 to
         // "$.a" and index 1 to "$.b".
         int i = 0;
         for (String s : StringUtils.split(item.getAttr("jsonpath"), true, ";"))
         {
            item.setAttr("repeatelement",s, i);
            i++;
         }
      }
      // For a remote URI, a table-specific URI is resolved from JSON or TXT files and the table
      // name input; an empty result leaves URI as it was.
      if (UriHelper.isRemoteUri(item.getAttr("uri")))
      {
         String resolvedUri = UriHelper.resolveTableUri(this.context, item, "JSON,TXT", this.context.getInput("tablename"));
         if (! StringUtils.isNullOrEmpty(resolvedUri))
            item.setAttr("URI", resolvedUri);
      }

      this.context.call(new JsonColumnsOperation(), item, this);
   }

   public void execModern(RSBContext context) throws RSBException
   {
      String localMetadataDiscoveryUri;
      String rowsPathValue;

      // An absent table name becomes "", so the dot splits below never see null.
      String tableName = StringUtils.defaultIfEmpty(item.getAttr("tablename"), "");
      // JSONFormat defaults to JSON; only JSONROWS, in any case, takes this branch, which always
      // returns.
      if (StringUtils.defaultIfEmpty(item.getAttr("JSONFormat"), "JSON")
          .toUpperCase().equals("JSONROWS"))
      {
         if (StringUtils.isNullOrEmpty(item.getAttr("JSONPath")))
         {
            throw new RSBException("JSONSysTableColumns",
                "A JSONPath value must be specified when using the " + item.getAttr("JSONFormat").toUpperCase()  + " JSONFormat.");
         }
         else
         {
            try {
               // Copies the table definition's format and path settings onto the item; any
               // exception here is ignored.
               ItemKey itemKey = AppAttributeUtil.getTableAttributes(context, tableName, false);

               item.setAttr("jsonformat", itemKey.getProperty("jsonformat"));
               item.setAttr("columnspath", itemKey.getProperty("columnspath"));
               item.setAttr("columnnamepath", itemKey.getProperty("columnnamepath"));
               item.setAttr("rowspath", itemKey.getProperty("rowspath"));
               item.setAttr("rowvaluepath", itemKey.getProperty("rowvaluepath"));

            }
            catch(Exception e) {}

            // No columns path was found for the table, so derive the paths from JSONPath.
            if(StringUtils.isNullOrEmpty(item.getAttr("columnspath")))
            {
               // Parse existing JSONPath
               rowsPathValue = item.getAttr("jsonpath");

               String[] paths = StringUtils.split(rowsPathValue, false, ";");
               for (String path : paths)
               {
                  // Entries are read in order, so a later entry with the same target overrides an
                  // earlier one. Example: "column:$.cols;columnname:name;$.rows" sets columnspath
                  // to "$.cols", columnnamepath to "name" and rowspath to "$.rows".
                  if (path.startsWith("column:"))
                     item.setAttr("columnspath", path.substring(7));
                  else if (path.startsWith("columnname:"))
                     item.setAttr("columnnamepath", path.substring(11));
                  else if (path.startsWith("row:"))
                     item.setAttr("rowspath", path.substring(4));
                  else if (path.startsWith("rowvalue:"))
                     item.setAttr("rowvaluepath", path.substring(9));
                  else
                     item.setAttr("rowspath", path);  // If there is no prefix, this is the row path.
               }
            }

            // Copying the table definition may have replaced jsonformat, so JSONROWS is set again
            // before the columns run.
            item.setAttr("jsonformat", "JSONROWS");

            this.context.call(new JsonColumnsOperation(), item, this);

            return;
         }
      } // END HANDLE JSONROWS

      // Starts from the item's own discovery URI; table definitions found below may replace it.
      localMetadataDiscoveryUri = item.getAttr("metadatadiscoveryuri");

      // DataModel defaults to DOCUMENT, and RELATIONAL selects the linking branch, which also
      // records parent table names and paths.
      boolean linking = StringUtils.defaultIfEmpty(connection.get("DataModel"), "DOCUMENT")
                          .toUpperCase().equals("RELATIONAL");

      String parenttablepath;
      String jsonPath = null;

      if(linking)
      {
         String firstPart = "";
         String secondPart = "";
         String lastPart = "";
         String extraParts = "";

         // If the tablename contains a '.' character we need to cut up the full name into the parts
         // Example:  for data.students.courses the parts are
         //           firstPart = data, secondPart = students.courses,
         //           lastPart = courses, extraParts = students
         int startChildName = tableName.lastIndexOf('.');
         // With no dot, or only a leading dot at index 0, all parts stay empty and the whole name
         // is used.
         if (startChildName > 0)
         {
            lastPart = tableName.substring(startChildName + 1);

            int endParentName = tableName.indexOf('.');

            firstPart = tableName.substring(0, endParentName);
            secondPart = tableName.substring(endParentName + 1);

            // For "a.b" the first and last dots coincide, so extraParts stays empty.
            if (endParentName < startChildName)
               extraParts = tableName.substring(endParentName + 1, startChildName);
         }

         boolean tableFound = false;
         try
         {
            // The definition is looked up under the last name part, or under the whole name when
            // it has no dot.
            String baseTable = !StringUtils.isNullOrEmpty(lastPart) ? lastPart : tableName;

            // Look for the table definition in the RSD
            ItemKey tableConfig = AppAttributeUtil.getTableAttributes(context, baseTable, false);
            localMetadataDiscoveryUri = tableConfig.getProperty("metadatadiscoveryuri");
            StringUtils.toBoolean(tableConfig.getProperty("pusherrorsinresultset"), false);

            jsonPath = tableConfig.getProperty("jsonpath");

            String excludepaths = tableConfig.getProperty("excludepaths");
            String parentTableName = tableConfig.getProperty("parenttablename");
            parenttablepath = tableConfig.getProperty("parenttablepath");

            item.setAttr("repeatelement",jsonPath);
            if(!StringUtils.isNullOrEmpty(excludepaths))
            {
               String[] paths = StringUtils.split(excludepaths, false, ";");

               // Each semicolon-separated exclude path goes under its own index of
               // excludecolumnpaths.
               for (int i = 0; i < paths.length; i++)
                  item.setAttr("excludecolumnpaths", paths[i],i);
            }
            item.setAttr("parenttablename", parentTableName);
            item.setAttr("parenttablepath", parenttablepath);
            // Reached only when every step above succeeded; an exception partway through leaves
            // whatever was already set on the item, and tableFound stays false.
            tableFound = true;
         }
         catch (Exception e) {
            // tableFound remains false
         }

         // The table has no JSONPath of its own: look up the parent table to flatten it vertically
         if (StringUtils.isNullOrEmpty(jsonPath) && ! StringUtils.isNullOrEmpty(firstPart))
         {
            // Reached when the table has no JSONPath of its own and its name has a dot; the first
            // name part names the parent table.
            try
            {
               // Look for the parent table definition in the RSD
               ItemKey tableConfig = AppAttributeUtil.getTableAttributes(context, firstPart, false);
               localMetadataDiscoveryUri = tableConfig.getProperty("metadatadiscoveryuri");
               StringUtils.toBoolean(tableConfig.getProperty("pusherrorsinresultset"), false);
               jsonPath = tableConfig.getProperty("jsonpath");
            }
            catch(Exception e ) {}

            // The parent's JSONPath wins, and the connection's JSONPath is the fallback.
            if (StringUtils.isNullOrEmpty(jsonPath))
               jsonPath = item.getAttr("jsonpath");

            if (StringUtils.isNullOrEmpty(jsonPath))
            {
               throw new RSBException("JSONGet",
                   "Vertically flattening tables defined in RSD files is not permitted.  A JSONPath must be specified to vertically flatten this table.");
            }

            // Without a discovery URI, the sources are split and the first URI is used.
            if (StringUtils.isNullOrEmpty(localMetadataDiscoveryUri))
            {
               UriHelper.splitSources(this.context, item, uriSeparator, wildcardChar);
               localMetadataDiscoveryUri = item.getAttr("uri", 0);
            }

            tableName = resolveTableName(item, localMetadataDiscoveryUri);

            // The returned parent path becomes parenttablepath; for "data.students.courses",
            // extraParts is "students", so ".students" is appended to it.
            parenttablepath = applyVerticalTable(item, jsonPath, tableName,
                                                 firstPart, secondPart,  StringUtils.defaultIfEmpty(connection.get("DataModel"), "DOCUMENT"));

            if(StringUtils.isNullOrEmpty(extraParts))
            {
               item.setAttr("parenttablepath", parenttablepath);
            }
            else
            {
               // Set the parent path plus the expanded path.
               item.setAttr("parenttablepath", parenttablepath + "." + extraParts);
            }
         }
         else if (!tableFound)
         {
            // Without a table definition, the table is the connection's JSONPath that ends in its
            // name; there is none when no JSONPath does. Without a JSONPath the parser finds the
            // repeat element, as the rows are read.
            jsonPath = CollectionModes.pathNamed(item.getAttr("jsonpath"), tableName);
            // Returning here skips the columns operation, so nothing reaches fireItem for this
            // table.
            if (jsonPath == null && !StringUtils.isNullOrEmpty(item.getAttr("jsonpath")))
               return;
            // With no connection JSONPath at all, the item is passed on unchanged.
            if (jsonPath != null)
               CollectionModes.setTablePaths(item, jsonPath, item.getAttr("jsonpath"));
         }
      }
      else
      {
         String firstPart = "";
         String secondPart = "";

         // If the tablename contains a '.' character we need to cut up the full name into the parts
         // Example:  for data.students.courses the parts are
         //           firstPart = data, secondPart = students.courses
         int indexOf =  tableName.indexOf('.');
         // A dot at index 0 is not a split point, so ".x" is looked up whole.
         if (indexOf > 0)
         {
            firstPart = tableName.substring(0, indexOf);
            secondPart = tableName.substring(indexOf + 1);
         }

         try
         {
            // In this model the definition is looked up under the first name part, not the last.
            String baseTable = !StringUtils.isNullOrEmpty(firstPart) ? firstPart : tableName;

            // Look for the table definition in the RSD
            ItemKey tableConfig = AppAttributeUtil.getTableAttributes(context, baseTable, false);
            localMetadataDiscoveryUri = tableConfig.getProperty("metadatadiscoveryuri");
            StringUtils.toBoolean(tableConfig.getProperty("pusherrorsinresultset"), false);

            jsonPath = tableConfig.getProperty("jsonpath");
         }
         catch(Exception e) {}


         // A JSONPath from the table definition wins over the item's own.
         if (StringUtils.isNullOrEmpty(jsonPath))
            jsonPath = item.getAttr("jsonpath");

         if (StringUtils.isNullOrEmpty(localMetadataDiscoveryUri))
         {
            UriHelper.splitSources(this.context, item, uriSeparator, wildcardChar);
            localMetadataDiscoveryUri = item.getAttr("uri", 0);
         }

         tableName = resolveTableName(item, localMetadataDiscoveryUri);

         // In this model the parent path that the vertical table returns is not used.
         applyVerticalTable(item,jsonPath, tableName,
                            firstPart, secondPart,  StringUtils.defaultIfEmpty(connection.get("DataModel"), "DOCUMENT"));
      }

      // Covers the linking cases above that never filled a discovery URI.
      if (StringUtils.isNullOrEmpty(localMetadataDiscoveryUri))
      {
         UriHelper.splitSources(this.context, item, uriSeparator, wildcardChar);
         localMetadataDiscoveryUri = item.getAttr("uri", 0);
      }

      // Set our uri to the metadata discovery uri
      item.setAttr("uri", localMetadataDiscoveryUri);

      // Always get duplicate repeat elements.
      item.setAttr("getallrepeatelementtags", "TRUE");

      this.context.call(new JsonColumnsOperation(), item, this);
   }

   @Override
   public void fireItem(RSBItem obItem) throws RSBException
   {
      // Uses the shared context field, since fireItem has no context parameter of its own.
      context.setOutput("BaseCatalogName", baseCatalogName);
      context.setOutput("BaseSchemaName", baseSchemaName);

      // Push our item to output to return our schema
      context.pushItem();
   }
}
