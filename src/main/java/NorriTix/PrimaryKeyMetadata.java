/*
 * Lists primary-key constraints as metadata rows. The registry is narrowed to the entry matching
 * the schema filter, or used whole. For each entry the table list is either the table filter alone
 * or every table its provider reports. A table yields one row when any of its columns reports
 * isSigned(), and the rows are wrapped in an RSBItemCursor with this.filters. Provider failures
 * are logged and treated as no tables or no columns.
 */
package NorriTix;

import java.util.ArrayList;

import rssbus.RSBItem;

final class PrimaryKeyMetadata extends MetadataQuery {
    
    public PrimaryKeyMetadata(final KeyMaterial connection, final HandlerRegistry registry, final ColumnFilter[] columnFilters) throws Exception {
        
        super(connection, registry, columnFilters);
    }
    
    @Override
    public ExecutionOptions execute() throws Exception {
        ArrayList<RSBItem> bundle = new ArrayList<>();

        // first, trim registry list down to specific schema if supplied.
        boolean hasSchemaFilter = !StringUtils.isNullOrEmpty(this.schemaFilter);
        HandlerRegistry reg = new HandlerRegistry();

        if (hasSchemaFilter) {
        	// An unmatched schema filter leaves reg empty, so the cursor gets no rows.
        	final RegistryEntry entry = this.registry.find(this.schemaFilter);
        	if (entry != null)
        		reg.entries.add(entry);
        }
        else {
            reg = this.registry;
        }

        boolean hasTableFilter = !StringUtils.isNullOrEmpty(this.tableFilter);
        final ArrayList<String> tableBundle = new ArrayList<>();

        for (RegistryEntry re : reg.entries) {
            tableBundle.clear();
            
            if (hasTableFilter) {
                // The filter name is not checked against getTables; getColumns alone decides
                // whether it yields a row.
                tableBundle.add(this.tableFilter);
            } else {
            	ItemKey[] tables = new ItemKey[0]; 
            	try {
            		// On failure tables stays empty, so this entry contributes nothing rather than
            		// aborting the query.
            		tables = re.provider.getTables(null, null, null, null);
            	} catch (Exception e) {
            		if (this.logger != null) {
        				this.logger.log(0, this.logSource, StringUtils.describe(e));
        			}
            	}
                
                for (ItemKey table : tables) {
                    tableBundle.add(table.getFolderPath());
                }
            }
            
            for (String table : tableBundle) {            	
            	ColumnInfo[] columns = new ColumnInfo[0];            	
            	try {
            		columns = re.provider.getColumns(null, null, table);	
            	} catch (Exception e) {
            		if (this.logger != null) {
        				this.logger.log(0, this.logSource, StringUtils.describe(e));
        			}
            	}
            	
            	boolean hasPrimaryKey = false;
            	
            	for (ColumnInfo c : columns) {
            		// isSigned() is the flag taken as primary-key membership; the first hit is
            		// enough.
            		if (c.isSigned()) {
            			hasPrimaryKey = true;
            			break;
            		}
            	}
            	
            	// create a single primary key entry for each table that has at least one flagged column.
            	if (hasPrimaryKey) {
            		RSBItem entry = ItemFactory.create();
            		entry.setAttr("CONSTRAINT_SCHEMA", re.name);
                    // The constraint name is the fixed text PRIMARY for every table.
                    entry.setAttr("CONSTRAINT_NAME", "PRIMARY");
                    entry.setAttr("CONSTRAINT_TYPE", "PRIMARY KEY");
                    entry.setAttr("TABLE_SCHEMA", re.name);
                    entry.setAttr("TABLE_NAME", table);                                        
                    bundle.add(entry);
            	}
            }
        }
               
        return new RSBItemCursor(this.filters, bundle, ValueConverter.INSTANCE);
    }
}
