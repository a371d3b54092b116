package NorriTix;

public class SlicerColumnLoader extends ColumnMapLoader {
	@Override
	public void loadSlicerColumns() {
		try {
			TableInfo[] tables = catalog.listTables(null, null, null);
			for(TableInfo table : tables){
				String slicerColumns = table.getAttribute("queryslicercolumn");
				if (!StringUtil.isNullOrEmpty(slicerColumns)) {
					String[] splittedSlicerColumns = StringUtil.split(slicerColumns, ",");
					columnMap.put(table.getFolderPath().toLowerCase(), splittedSlicerColumns);
				}
			}
		} catch (Exception e) {
		}
	}
}
