/*
 * Runs as an RSB operation that reads the values of requested fields of one list item, one output
 * item per version. The connection reports each value through onDetails, which appends to values
 * according to currentField. exec first fetches the Version field to fix the number of output
 * items, then fetches each requested field and fills its column position by position, and finally
 * pushes every item. values and currentField are the state shared between exec and the callbacks,
 * so each fetch must be preceded by clearing values and setting currentField.
 */
package NorriTix;

import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class FieldQueryOperation implements StatusListener, RSBOperation
{
    private static final String VERSION = "Version";
    private RSBConnection connection;
    private RSBContext context;
    /**
     * Collects the values reported for the field being fetched; exec clears it before each fetch.
     */
    private Vector<String> values = new Vector<String>();
    /**
     * Tells onDetails which attribute to read; exec has to set it before each fetchFieldValues
     * call.
     */
    private String currentField = null;

    @Override
    public void exec(RSBContext context) throws RSBException
    {
        this.context = context;
        this.connection = new RSBConnection(this);
        SharePointConnectorUtils.configureConnection(context, this.connection);
        if (StringUtils.isPlatformHttpAvailable())
        {
            StringUtils.initHttpClient(context, (String[]) null);
            this.connection.config("UsePlatformHTTPClient=true");
        }
        String var_listid = context.getInput("listid");
        String var_itemId = context.getInput("itemid");
        
        int var_fieldCount = context.getInputCount("fieldName");
        // With no fieldName inputs nothing is fetched and no item is produced.
        if (var_fieldCount <= 0)
    		return;
        
        // The version occupies the first column; the requested fields follow it.
        HashMap<String, Integer> var_names = new HashMap<String, Integer>();
        
        int var_size=0;
        int var_versionIndex = var_size++;
        var_names.put("Version", var_versionIndex);
        // Field names are stored in lower case. For "Title" and "Author" the map is Version 0,
        // title 1, author 2, with var_size 3; a name repeated in another case keeps the later
        // index, and a slot is still counted for it.
        for (int i = 0; i < var_fieldCount; i++)
        {
        	String var_lower = context.getInput("fieldName", i).toLowerCase();
        	var_names.put(var_lower, var_size);
        	var_size++;
        }
        
        RSBItem[] var_items = null;

        try
        {
        	this.values.clear();
        	this.currentField = "Version";
            this.connection.fetchFieldValues(var_listid, var_itemId, "Version");
            // No versions means no output items, and no other field is fetched.
            if (this.values.size() == 0)
            {
                var_items = new RSBItem[0];
            }
            else
            {
            	var_items = new RSBItem[this.values.size()];
            	for (int var_j =0; var_j<this.values.size(); var_j++)
            	{
            		var_items[var_j]= createItem();
            		RSBItem var_it = var_items[var_j];
            		var_it.setKeyIndex(var_names);
            		Vector var_vals = new Vector();
            		// Each row starts with var_size null slots, so fields without a value stay
            		// null.
            		var_vals.setSize(var_size); 
            		var_it.setValues(var_vals);
            		var_it.setAttr(var_versionIndex, this.values.get(var_j));
            	}
            	
            	for (int var_i = 0; var_i < var_fieldCount; var_i++)
                {
                    String var_colName = context.getInput("fieldName", var_i);
                    // Looked up in lower case, matching how the keys were stored.
                    int var_colIdx = var_names.get(var_colName.toLowerCase());
                    this.values.clear();
                    this.currentField = var_colName;
                    this.connection.fetchFieldValues(var_listid, var_itemId, var_colName);
                    // Values are matched to versions by arrival order, so a field must report no
                    // more values than there were versions.
                    for (int var_j =0; var_j<this.values.size(); var_j++)
                	{
                		var_items[var_j].setAttr(var_colIdx, this.values.get(var_j));
                	}
            	}
            }
        }
        catch (TableException ex)
        {
            // The error is logged and then rethrown in mapped form.
            SharePointConnectorUtils.logConnectionError(context, this.connection, ex);
            SharePointConnectorUtils.throwMappedException(context, ex);
        }
        
        // Items are pushed in version order, each copied into the shared output item.
        for (int var_i=0; var_i < var_items.length; var_i++)
        {
	        context.getOutputItem().useVectorItem(true);
	        context.getOutputItem().copyFrom(var_items[var_i]);
	        context.pushItem();
        }
    }

    @Override
    public String info()
    {
        return null;
    }

    @Override
    public void onMessage(String message)
    {
    }

    @Override
    public void onCode(int code, String description)
    {
    }

    @Override
    public void onDetails(int code, String type, String name, String value)
    {
        // Reads the value of the field currently being queried; only the last word of a spaced name is used.
        String var_val = null;
        // With no current field null is still appended, so positions stay aligned with the
        // versions.
        if (!StringUtils.isNullOrEmpty(this.currentField))
        {
            if (this.currentField.contains(" "))
            {
                String[] var_tokens = StringUtils.split(this.currentField, true, " ");
                var_val = this.connection.getAttribute(SharePointConnectorUtils.xpathAttribute(var_tokens
                        [var_tokens.length - 1]));
            }
            else
            {
                var_val = this.connection.getAttribute(SharePointConnectorUtils.xpathAttribute(this.currentField));
            }
        }
        this.values.add(var_val);
    }

    @Override
    public void onData(byte[] data, String name, String contentType, String detail, boolean[] flags)
    {
        try
        {
            // flags[0] is replaced with whatever AttachmentWriter.write returns.
            flags[0] = AttachmentWriter.write(this.context, data, flags[0]);
        }
        catch (Throwable e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onError(String description)
    {
    }
    
    /**
     * Builds an empty vector-backed item with an "anonymous" attribute set, so exec can fill its
     * columns by index.
     */
    private RSBItem createItem()
    {
        AttributeSet var_ident =
            new AttributeSet("anonymous");
        ItemImpl item = new ItemImpl(var_ident);
        item.useVectorItem(true);
        return item;
    }
}
