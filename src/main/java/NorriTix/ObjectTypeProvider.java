package NorriTix;

public class ObjectTypeProvider extends MetadataProvider {


	public static TableInfo[] tables = new TableInfo[0];


	public static TableInfo[] views = new TableInfo[0];
	
        
        
	public static ProcedureInfo[] procedures = new ProcedureInfo[0];
        

        public ObjectTypeProvider(ConnectionProperties driverConnection, DatabaseConnection odbcConnection) {
            super(driverConnection, odbcConnection);
        }
	
	@Override
	public TableInfo[] listObjects(String catalogName, String schemaName, 
			String objectName, String[] types) throws Exception {
            
		TableInfo[] objects = new TableInfo[0];
		int typesLength = types.length;
		for (int i = 0; i < typesLength; i++) {
			if (StringUtil.equalsIgnoreCase(types[i], "view")) {
				objects = concatObjects(objects, views);
			} else if (StringUtil.equalsIgnoreCase(types[i], "table")) {
				objects = concatObjects(objects, tables);
			}
		}

		return objects;
	}
	
	/*
	 * This method is used to combine two arrays.
	 * 
	 */
	private TableInfo[] concatObjects(TableInfo[] v1, TableInfo[] v2) {
		TableInfo[] values = new TableInfo[v1.length + v2.length];
		System.arraycopy(v1, 0, values, 0, v1.length);
		System.arraycopy(v2, 0, values, v1.length, v2.length);
		 
		return values;
	}
	

    @Override
    public ProcedureInfo[] listProcedures(String string) throws Exception {
        return procedures;
    }
}
