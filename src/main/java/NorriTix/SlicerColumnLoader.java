package NorriTix;

public class SlicerColumnLoader extends ColumnMapLoader {
	@Override
	public void loadSlicerColumns() {
		try {
			TableInfo[] tables = catalog.getTables(null, null, null, null, new TableQueryOptions());
			for(TableInfo table : tables){
				String slicerColumns = table.getProperty("queryslicercolumn");
				if (!StringUtils.isNullOrEmpty(slicerColumns)) {
					String[] splittedSlicerColumns = StringUtils.split(slicerColumns, false, ",");
					columnMap.put(table.getFolderPath().toLowerCase(), splittedSlicerColumns);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to load slicer columns", e);
		}
	}
}
