/*
 * Builds the sys_options table from the configuration options, with one row for each
 * MetadataOption whose value is a String, Boolean, Integer or String array. select builds every
 * row first. If the criteria is a single comparison whose left side is an aliased expression with
 * an operator and a right side, the rows are filtered by that comparison; any other criteria
 * returns all rows.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

class SysOptionsTable extends RestTableBase
{
	public static final int COL_NAME = 0;
	public static final int COL_VALUE = 1;

	public SysOptionsTable()
	{
		super("sys_options");
		
		// A column offset of 2 and no params give exactly two columns, Name and Value.
		this.columnOffset = 2;
		this.params = new RestParam[0];
		columns = new ColumnInfo[columnOffset + params.length];

		columns[COL_NAME] = createNumericColumn(0, "Name", 255);
		columns[COL_VALUE] = createNumericColumn(1, "Value", 2000);
		
		initColumns();
	}
	
	@Override
	public List<RSBItem> select(DbConnection conn, KeyMaterial command, ParameterList pl) throws Exception
	{
		List<RSBItem> data = buildOptionItems();

		Condition condition = command.getCriteria();

		if (condition instanceof ComparisonCondition)
		{
			ComparisonCondition searchCondition = (ComparisonCondition)condition;

			if (searchCondition.getLeft() instanceof AliasedExpr && searchCondition.getOperator()!=null && searchCondition.getRight()!=null)
			{
				try
				{
					String comLeft = searchCondition.getColumnName();
					String comRight = searchCondition.getRight().evaluateValue().getString((String)null);

					// Any failure while reading the column name or evaluating the right-hand value
					// is wrapped in an RSBException.
					return filterItems(comLeft, searchCondition.getOperator(), comRight, data);
				}
				catch (Exception ex)
				{
					throw new RSBException("", StringUtils.describe(ex), ex);
				}
			}
		}

		return data;
	}

	private static List<RSBItem> filterItems(String comLeft, String comOper, String comRight, List<RSBItem> data) throws RSBException
	{
		List<RSBItem> filteredItems = new ArrayList<>();

		for (RSBItem item : data)
		{
			String value = item.getAttr(comLeft);

			// A row whose attribute is null never matches.
			if (value != null)
			{
				boolean match = false;

				// Only LIKE and = can match. Any other operator, such as "<>", leaves match false
				// and returns an empty list.
				if (comOper.equalsIgnoreCase("LIKE"))
					match = RequestContext.like(value, comRight, null);
				else if (comOper.equals("="))
					match = value.equalsIgnoreCase(comRight);

				if (match)
					filteredItems.add(item);
			}		
		}

		return filteredItems;
	}

	private RSBItem makeItem(String name, String value) throws RSBException
	{
		Vector<Object> rowData = new Vector<>(this.columns.length);
		// setSize fills the vector with nulls so that set by index does not throw.
		rowData.setSize(this.columns.length);
		rowData.set(COL_NAME, name);
		rowData.set(COL_VALUE, value);
		return new ItemImpl(new RowValues(columnIndex, rowData), true);
	}

	private List<RSBItem> buildOptionItems() throws RSBException
	{
		ArrayList<RSBItem> optionItems = new ArrayList<RSBItem>();

		MetadataOption[] allOptions = MetadataOption.values();

		if (allOptions != null)
		{
			for (int i=0; i<allOptions.length; i++)
			{
				MetadataOption mdo = allOptions[i];

				Object value = ConfigReader.instance.getOption(mdo);

				// Values of any other type, including null, produce no row.
				if (value instanceof String || value instanceof Boolean || value instanceof Integer)
				{
					optionItems.add(makeItem(mdo.name(), value.toString()));
				}
				else if (value instanceof String[])
				{
					// Array values are joined with commas and no spaces, so {"a","b"} becomes
					// "a,b".
					StringBuffer sb = new StringBuffer();

					String [] svalue = (String[])value;

					for (int ii=0; ii<svalue.length; ii++)
					{
						if (ii != 0)
							sb.append(",");

						sb.append(svalue[ii]);
					}

					optionItems.add(makeItem(mdo.name(), sb.toString()));
				}
			}
		}

		return optionItems;
	}
}
