package NorriTix;

import java.sql.Types;
import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * PercentStripper removes percent signs from the values of columns of certain data types.
 */
public class PercentStripper extends ItemProcessor {
	private ArrayList<String> typedColumns = new ArrayList<String>(); 
	
	@Override
	public void init(RSBContext context) throws RSBException {
		for (ColumnInfo coli : AppAttributeUtil.getColumns((ConnectionProperties) context.getObject("connection"), null, null, context.getInput("tablename"))) {
			int typeId = coli.getDataType();
			
			// Data type ids whose values are stripped.
			if (typeId == Types.DECIMAL || typeId == Types.DOUBLE || typeId == Types.FLOAT) {
				typedColumns.add(coli.getRemarks());
			}
		}
	}
	
	@Override
	public void process(RSBItem item) throws RSBException {
		// Remove the percent signs from the values of typedColumns.
		for (String columnName : typedColumns) {
			String s = item.getAttr(columnName);
			
			if (!StringUtils.isNullOrEmpty(s)) {
				item.setAttr(columnName,
					StringUtils.replace(s, "%", ""));
			}
		}
	}
}
