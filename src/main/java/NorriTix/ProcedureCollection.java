package NorriTix;

import rssbus.RSBException;

public class ProcedureCollection extends ItemCollection<ProcedureDescriptor> {

    public ProcedureCollection(ProcedureDescriptor[] procedures) {
        super(procedures);
    }
    
    public ProcedureCollection() {
        super(new ProcedureDescriptor[0]);
    }

    public ProcedureDescriptor getProcedure(int index) throws RSBException {
        return getItem(index);
    }

    public ProcedureDescriptor getProcedure(String name) throws RSBException {
        return findItem(name);
    }

    public String getCatalogName(int index) throws RSBException {
        return getItem(index).getCatalogName();
    }

    public String getCatalogName(String name) throws RSBException {
        return findItem(name).getCatalogName();
    }

    public String getSchemaName(int index) throws RSBException {
        return getItem(index).getSchemaName();
    }

    public String getSchemaName(String name) throws RSBException {
        return findItem(name).getSchemaName();
    }

    public String getProcedureName(int index) throws RSBException {
        return getItem(index).getProcedureName();
    }

    public String getProcedureName(String name) throws RSBException {
        return findItem(name).getProcedureName();
    }

    public String getProcedureType(int index) throws RSBException {
        return getItem(index).getProcedureType();
    }

    public String getProcedureType(String name) throws RSBException {
        return findItem(name).getProcedureType();
    }

    public String getRemarks(int index) throws RSBException {
        return getItem(index).getRemarks();
    }

    public String getRemarks(String name) throws RSBException {
        return findItem(name).getRemarks();
    }

    public ProcedureDescriptor[] toArray() {
        return items.toArray(new ProcedureDescriptor[items.size()]);
    }

	@Override
	public String getFieldValue(int rowIndex, String fieldName) throws RSBException {
		return getItem(rowIndex).getFieldValue(fieldName);
	}
	
	@Override
	public String getFieldValue(String rowValue, String fieldName) throws RSBException {
		ProcedureDescriptor rowItem = findItem(rowValue);
		return rowItem.getFieldValue(fieldName);
	}

	@Override
	public String[] getFieldValues(int rowIndex, String fieldName) throws RSBException {
		return getItem(rowIndex).getFieldValues();
	}
	
	@Override
	public String[] getFieldValues(String rowValue) throws RSBException {
		ProcedureDescriptor rowItem = findItem(rowValue);
		return rowItem.getFieldValues();
	}

	@Override
	protected String selectField(ProcedureDescriptor rowItem, String fieldName) {
		if(StringUtils.equalsIgnoreCase("CatalogName", fieldName)) return rowItem.getCatalogName();
		else if(StringUtils.equalsIgnoreCase("SchemaName", fieldName)) return rowItem.getSchemaName();
		else if(StringUtils.equalsIgnoreCase("ProcedureName", fieldName)) return rowItem.getProcedureName();
		else if(StringUtils.equalsIgnoreCase("ProcedureType", fieldName)) return rowItem.getProcedureType();
		else return rowItem.getProcedureName();
	}
	
	@Override
	public int compare(ProcedureDescriptor a, ProcedureDescriptor b) {
		if(a == null || b == null)
			return 0;
		
		int result = compareValues(a.getCatalogName(), b.getCatalogName());
		if (result != 0)
			return result;
		result = compareValues(a.getSchemaName(), b.getSchemaName());
		if (result != 0)
			return result;
		return compareValues(a.getProcedureName(), b.getProcedureName());
	}
	
	@Override
	protected String describeRow(ProcedureDescriptor rowItem) {
		return rowItem.getProcedureName();
	}

	@Override
	protected void failInvalidIndex(int rowIndex) throws RSBException {
		throw new RSBException("SqlException", ExceptionFactory.format("Invalid procedure index [{0}].", rowIndex));
	}

	@Override
	protected void failInvalidName(String name) throws RSBException {
		throw new RSBException("SqlException", ExceptionFactory.format("Invalid procedure name '{0}'", name));
	}

	@Override
	protected boolean matchesFilter(ProcedureDescriptor rowItem, int filterType, String filterField, String filterPattern) {
		if (filterType == 1001) {
			return !rowItem.isInternal();
		} else
		return super.matchesFilter(rowItem, filterType, filterField, filterPattern);
	}
}
