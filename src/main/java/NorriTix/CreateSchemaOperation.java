/*
 * Generates an API script schema file (.rsd) for one table from the operation inputs. createScript
 * stores the context and the connection object in fields, checks the target folder and file, then
 * builds the XML from a fixed header and the subclass hooks infoAttributes, infoElements,
 * resourceBlock and methodScript. It writes the result to location/TableName.rsd. The hooks run
 * after the fields are set, so columnValues and columnCount, which read rsbContext, work only from
 * inside them. AffectedTables reports 1 for a written file and 0 when an existing file is kept.
 */
package NorriTix;

import java.io.File;
import java.io.IOException;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public abstract class CreateSchemaOperation implements RSBOperation {
    public static final String LOCATION_PARAM = "location";
    public static final String TABLE_NAME_PARAM = "TableName";
    public static final String SCHEMA_NAME_PARAM = "SchemaName";
    public static final String CATALOG_NAME_PARAM = "CatalogName";
    public static final String CREATE_NOT_EXIST_PARAM = "CreateNotExist";
    public static final String AFFECTED_TABLES_PARAM = "AffectedTables";
    public static final String COLUMN_NAMES_PARAM = "ColumnNames";
    public static final String COLUMN_DATA_TYPES_PARAM = "ColumnDataTypes";
    public static final String COLUMN_SIZES_PARAM = "ColumnSizes";
    public static final String COLUMN_SCALES_PARAM = "ColumnScales";
    public static final String COLUMN_IS_KEYS_PARAM = "ColumnIsKeys";
    public static final String COLUMN_IS_NULLS_PARAM = "ColumnIsNulls";
    public static final String COLUMN_DEFAULTS_PARAM = "ColumnDefaults";
    public static final String COLUMN_AUTO_INCREMENTS_PARAM = "ColumnAutoIncrements";
    public static final String GET_METHOD = "GET";
    public static final String POST_METHOD = "POST";
    public static final String MERGE_METHOD = "MERGE";
    public static final String DELETE_METHOD = "DELETE";
    /**
     * These indexes match the positions of the methods in HTTP_METHODS.
     */
    public static final int GET_INDEX = 0;
    public static final int POST_INDEX =1;
    public static final int MERGE_INDEX = 2;
    public static final int DELETE_INDEX = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_7 = 7;
    public static final String[] HTTP_METHODS = new String[]{GET_METHOD, POST_METHOD, MERGE_METHOD, DELETE_METHOD};

    @Override
    public String info() {
        return null;
    }

    @Override
    public void exec(RSBContext rbaseCtx) throws RSBException {
        createScript(rbaseCtx);
    }
    /**
     * Both fields are set by createScript before any hook runs and are null until then.
     */
    protected RSBContext rsbContext;
    protected ConnectionProperties connection;

    public void createScript(RSBContext rbaseContext) throws RSBException {
        rsbContext = rbaseContext;
        connection = (ConnectionProperties) rbaseContext.getObject("connection");
        String location = rbaseContext.getInput(LOCATION_PARAM);
        String tableName = rbaseContext.getInput(TABLE_NAME_PARAM);
        String version = "";
        // CreateNotExist defaults to false, so an existing file is an error unless that input is
        // set.
        boolean createNotExist = StringUtils.toBoolean(rbaseContext.getInput(CREATE_NOT_EXIST_PARAM), false);
        String targetFile = StringUtils.combinePath(location, tableName + "." + "rsd");
        if (!StringUtils.isDirectory(location))
        {
            throw new RSBException("CreateSchemaBase", "The {0} folder does not exist.", new String[] { location });
        }
        // Canonical-path check: a TableName such as ../x resolves outside location and is
        // rejected.
        if (!isInsideFolder(location, targetFile))
        {
            throw new RSBException("CreateSchemaBase", "The {0} file is not in the {1} folder.", new String[] { targetFile, location });
        }
        if (StringUtils.isFile(targetFile))
        {
            // With CreateNotExist the existing file is left as it is, and one item reporting 0 is
            // pushed.
            if (createNotExist)
                {
                    rbaseContext.setOutput(AFFECTED_TABLES_PARAM, "0");
                    rbaseContext.pushItem();
                    return;
                } else throw new RSBException("CreateSchemaBase", "The {0} file exists.",  new String[] { targetFile});
            }
        StringBuilder sb = new StringBuilder();
        sb.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" " + "xmlns:other=\"http://apiscript.com/ns?v1\">\n\n");
        // Only the table name is XML-escaped here; strings from the hooks are appended as
        // returned.
        sb.append("  <api:info title=\"" + DocumentNode.escapeXml(tableName) + "\" desc=\"" + version + "\" " + "other:version=\"20\" ");
        sb.append(infoAttributes());
        sb.append(">\n");
        sb.append("    <!-- You can modify the name, type, and column size here.  The name must match the "
                + "values in the api:script block below -->\n");
        int columnCount = rsbContext.getInputCount(COLUMN_NAMES_PARAM);
        // Every column input must have as many values as ColumnNames, so that columnValues can
        // read index i from all eight; a mismatch throws before anything is written.
        if ((columnCount == rbaseContext.getInputCount(COLUMN_AUTO_INCREMENTS_PARAM)) &&
                (columnCount == rbaseContext.getInputCount(COLUMN_DATA_TYPES_PARAM)) &&
                (columnCount == rbaseContext.getInputCount(COLUMN_SIZES_PARAM)) &&
                (columnCount == rbaseContext.getInputCount(COLUMN_SCALES_PARAM)) &&
                (columnCount == rbaseContext.getInputCount(COLUMN_IS_KEYS_PARAM)) &&
                (columnCount == rbaseContext.getInputCount(COLUMN_IS_NULLS_PARAM)) &&
                (columnCount == rbaseContext.getInputCount(COLUMN_DEFAULTS_PARAM)))
        {
            sb.append(infoElements());
        } else throw new RSBException("Create SchemaBase", "The count of attribute for columns does not match.", new Object[0]);
            sb.append("  </api:info>\n");
            sb.append("\n");
            sb.append(resourceBlock());
           // Methods are emitted in GET, POST, MERGE, DELETE order, and a method whose script is
           // null or empty gets no api:script block.
           for (int i = 0; i < HTTP_METHODS.length; i++) {
               String method = methodScript(HTTP_METHODS[i]);
               if (!StringUtils.isNullOrEmpty(method)) {
                   sb.append("  <api:script method=\"").append(HTTP_METHODS[i]).append("\">\n");
                   sb.append(method);
                   sb.append("  </api:script>\n");
            }
          }

             sb.append("</api:script>");
            // Any write failure is wrapped together with its description, and AffectedTables is
            // set only after the write returns.
            try {
                StringUtils.writeFile(sb.toString(), targetFile, false);
                rbaseContext.setOutput(AFFECTED_TABLES_PARAM, "1");
                rbaseContext.pushItem();
              } catch (Exception e) {
                throw new RSBException("CreateSchemaBase", "Writing CreateSchema script is failed. Error:{0}",
                         new String[] { StringUtils.describe(e) });
                    }
    }

    /**
     * The default adds no extra attributes to api:info; subclasses may override it.
     */
    protected String infoAttributes() throws RSBException
    {
        return "";
    }
    /**
     * Called only after the column count check has passed.
     */
    protected abstract String infoElements() throws RSBException;

    /**
     * Its result is placed between the api:info block and the per-method scripts.
     */
    protected abstract String resourceBlock() throws RSBException;

    /**
     * Receives each HTTP method name in turn; returning null or empty leaves that method out.
     */
    protected abstract String methodScript(String s) throws RSBException;

    // Values of all column attributes at the given index, in the order of the COLUMN_*_PARAM inputs.
    protected String[] columnValues(int index) throws RSBException {
     String[] columnValue = new String[8];
     columnValue[0] = rsbContext.getInput(COLUMN_NAMES_PARAM, index);
     columnValue[1] = rsbContext.getInput(COLUMN_DATA_TYPES_PARAM, index);
     columnValue[2] = rsbContext.getInput(COLUMN_SIZES_PARAM, index);
     columnValue[3] = rsbContext.getInput(COLUMN_SCALES_PARAM, index);
     columnValue[4] = rsbContext.getInput(COLUMN_IS_KEYS_PARAM, index);
     columnValue[5] = rsbContext.getInput(COLUMN_IS_NULLS_PARAM, index);
     columnValue[6] = rsbContext.getInput(COLUMN_DEFAULTS_PARAM, index);
     columnValue[7] = rsbContext.getInput(COLUMN_AUTO_INCREMENTS_PARAM, index);
     return columnValue;
}


    /**
     * This is the same count that createScript checked against the other column inputs.
     */
    protected int columnCount() throws RSBException {
        return rsbContext.getInputCount(COLUMN_NAMES_PARAM);
    }

    /**
     * Walks the parents of the canonical target up to the root. Example: location /data and target
     * /etc/x.rsd check /etc and / and return false. A null folder is treated as the current
     * directory, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String file) {
        try {
            File base = new File(folder == null ? "" : folder).getCanonicalFile();
            File target = new File(file).getCanonicalFile();
            for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
                if (parent.equals(base)) return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
