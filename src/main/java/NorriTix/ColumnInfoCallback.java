package NorriTix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Scans up to RowScanDepth rows to infer column types, then pushes one output item per column with
 * its name, ordinal, type and key flag.
 */
public class ColumnInfoCallback extends SchemaCallback
{
    private Hashtable<Integer, String> indexToName;
    private Hashtable<String, Integer> nameToIndex;
    private TypeDetector writer;

    private boolean keysOnly;
    private int scanDepth;
    private int rowCount;
    private String tableName;
    private String primaryKey;
    private boolean useSimpleNames;
    private String typeScheme;

    //Column names used
    private ArrayList<String> usedNames = new ArrayList<String>();

    public ColumnInfoCallback()
    {
        super(false, true);
    }

    // when keysOnly is set, columns are written in ordinal order
    public ColumnInfoCallback(boolean keysOnly)
    {
        super(false, true);
        this.keysOnly = keysOnly;
    }

    /**
     * Prepares the schema scan.
     * @param context The <see cref="RSBContext"/> object for the current command.
     */
    @Override
    public void begin(RSBContext context) throws RSBException
    {
        TypeOptions options = new TypeOptions();
        // PercentageToDecimal sets strictTypes, false unless given.
        options.strictTypes = StringUtils.toBoolean(context.getInput("PercentageToDecimal"), false);

        String culture = context.getInput("culture");

        if (!StringUtils.isNullOrEmpty(culture))
            options.defaultValue = culture;

        // The context must hold a ConnectionProperties under "connection"; the cast fails otherwise.
        String dates = ((ConnectionProperties) context.getObject("connection")).get("PreferredDateFormats");

        if (!StringUtils.isNullOrEmpty(dates))
            options.typeNames = StringUtils.splitList(dates, true);

        writer = new TypeDetector(options);
        // Defaults to 100 rows when RowScanDepth is missing or not a number.
        scanDepth = StringUtils.toInt(context.getInput("RowScanDepth"), 100);
        rowCount = 0;
        tableName = context.getInput("TableName");
        useSimpleNames = StringUtils.toBoolean(context.getInput("UseSimpleNames"), false);
        // Empty means no primary key, so no column is written first.
        primaryKey = StringUtils.defaultIfEmpty(context.getInput("PrimaryKey"), "");
        typeScheme = context.getInput("TypeDetectionScheme");

        indexToName = new Hashtable<Integer, String>();
        nameToIndex = new Hashtable<String, Integer>();
    }

    /**
     * Counts the rows scanned.
     * @param item The <see cref="RSBItem"/> for the command.
     * @throws RSBException Any exceptions that occur.
     */
    @Override
    public void onRow(RSBItem item) throws RSBException
    {
        rowCount++;
    }

    /**
     * Updates the metadata.
     * @param item The <see cref="RSBItem"/> for the command.
     * @throws RSBException Any exceptions that occur.
     */
    @Override
    public void readAttributes(RSBItem item) throws RSBException
    {
        for (String key : item.listAttrs())
        {
            // Only named attributes with a key index are recorded; both maps keep the last index
            // seen for each name.
            if (item.getKeyIndex().containsKey(key) && !StringUtils.isNullOrEmpty(key))
            {
                Integer index = (Integer) item.getKeyIndex().get(key);

                this.nameToIndex.put(key, index);
                this.indexToName.put(index, key);
                this.writer.addValue(key, item.getAttr(key));
            }
        }
    }

    /**
     * Scans x number of rows to get the column metadata.
     * @return True if more iteration is desired, false otherwise.
     */
    @Override
    public boolean continueScan()
    {
        // Uses <=, so with a depth of 100 scanning goes on until rowCount reaches 101.
        return rowCount <= scanDepth;
    }

    /**
     * Fired once all the row data has been read.
     * @param context The current <see cref="RSBContext"/> object for the current command.
     * @throws RSBException Any exceptions that occur.
     */
    @Override
    public void finish(RSBContext context) throws RSBException
    {
        // Values left in the output item are read as one more row before the columns are written.
        if (context.getOutputItem().getValues().size() > 0)
        {
            readAttributes(context.getOutputItem());
        }

        //put ID first
        if (!StringUtils.isNullOrEmpty(this.primaryKey))
        {
            TypeInferrer it = this.writer.getColumns().get(this.primaryKey);

            // A primary key never seen in the data is still written, typed string.
            if (it == null)
            {
                it = new TypeInferrer(this.primaryKey);
                it.setType("string");
            }

            // The key column is always written first, with ordinal 1.
            pushColumn(context, it, 1);
        }

        if (this.keysOnly)
        {
            // Walks the recorded indexes in ascending order, so gaps and 1-based indexes are kept.
            ArrayList<Integer> indexes = new ArrayList<Integer>(this.indexToName.keySet());
            Collections.sort(indexes);
            for (int i : indexes)
            {
                String ik = this.indexToName.get(i);

                // rows@next and the key are left out here; the key was already written first.
                if (!StringUtils.areEqual(ik, "rows@next") && !StringUtils.areEqual(ik, this.primaryKey))
                {
                    if (ik != null)
                    {
                        TypeInferrer it = this.writer.getColumns().get(ik);
                        pushColumn(context, it, i);
                    }
                }
            }
        }
        else
        {
            // Without keysOnly, columns are written in sorted name order, each with its index from
            // the data.
            String[] orderedNames = StringUtils.sort(writer.getColumnNames().toArray(new String[0]), true);

            for (String name : orderedNames)
            {
                if (!StringUtils.areEqual(name, "rows@next") && !StringUtils.areEqual(name, this.primaryKey))
                {
                    TypeInferrer it = this.writer.getColumns().get(name);
                    pushColumn(context, it, this.nameToIndex.get(name));
                }
            }
        }
    }

    /**
     * Pushes one column definition to the <code>RSBContext</code> and runs the callback.
     * @param context  The current <see cref="RSBContext"/> object for the current command.
     * @param i The <see cref="TypeInferrer"/> object for this column.
     * @param index The index of the result set (1 based).
     * @throws RSBException Any exceptions that occur.
     */
    private void pushColumn(RSBContext context, TypeInferrer i, int index) throws RSBException
    {
        outputColumn(context, i, index, true);
    }

    //Push mapped schema context variables to output
	protected void outputColumn(RSBContext context, TypeInferrer i, int index, boolean pushRows) throws rssbus.RSBException
    {
		//Clear ahead of iteration
		context.getOutputItem().clearAttrs(null);

		// TypeDetectionScheme none forces every column to string.
		String dt = StringUtils.areEqual ( this.typeScheme, "none" ) ? "string" : i.getTypeName ( );

        // With UseSimpleNames, names are shortened and made unique against usedNames, which lasts
        // for the life of this instance.
        String colname = useSimpleNames
            ? StringUtils.uniqueName(this.usedNames, StringUtils.sanitizeName(i.getSource(), false, false), true)
            : i.getSource();

        // A column whose final name equals the primary key is flagged as key and gets ordinal 1
        // whatever index was passed.
        if (StringUtils.areEqual(colname, primaryKey))
        {
            context.setOutput("ColumnName", colname);
            index = 1;
            context.setOutput("IsKey", "true");
        }
        else
        {
            context.setOutput("IsKey", "false");
        }

        context.setOutput("Ordinal", index + "");
        context.setOutput("other:Ordinal", index + "");
        context.setOutput("ColumnName", colname);
        context.setOutput("TableName", tableName);

        //Needed for schema!
        context.setOutput("other:internalname", i.getSource());

        // The type check ignores case: unknown becomes string, and currency becomes decimal with
        // other:iscurrency set to true.
        if (dt.equalsIgnoreCase("unknown"))
        {
            dt = "string";
        }
        else if (dt.equalsIgnoreCase("currency"))
        {
            dt = "decimal";
            context.setOutput("other:iscurrency", "true");
        }

        context.setOutput("DataTypeName", dt);
        context.setOutput("IsReadOnly", "false");
        context.setOutput("Description", "autogenerated.");

        // With pushRows false the values stay set on the output item but are not pushed.
        if (pushRows)
            context.pushItem();
    }

}
