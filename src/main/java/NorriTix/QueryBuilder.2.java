package NorriTix;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rssbus.RSBItem;

public class QueryBuilder {

	private ResultSet2 resultSet;
	private DateContext connection;

	public QueryBuilder(DateContext connection, ResultSet2 resultSet) {
		this.connection = connection;
		this.resultSet = resultSet;
	}

	public QueryBuilder paginate(PagingInfo paging, int offset) throws Exception {
		if (resultSet == null) {
			throw ErrorFactory.newException("Internal Error. ", "Result set is not ready.", new Object[0]);
		}

		if (resultSet instanceof PageableResultSet) {
			PagedResultSet pagedResultSet = new PagedResultSet(
					connection, paging, (PageableResultSet) resultSet);
			pagedResultSet.setOffset(offset);
			resultSet = pagedResultSet;
			return this;
		} else {
			throw ErrorFactory.newException("Internal Error. ", "The paging is not supported for this type of ResultSet.", new Object[0]);
		}
	}
	
	public QueryBuilder sort(AccessorFactory accessorFactory, BaseStatement ostStmt, boolean keepPage) throws Exception{
		if (resultSet == null) {
			throw ErrorFactory.newException("Internal Error. ", "Result set is not ready.", new Object[0]);
		}

		SelectStatement stmt = new SelectStatement(resultSet.getMetadata());		
		stmt.setKeepPage(keepPage);
		WrapperResultSet pipeResultSet = new WrapperResultSet(connection, ostStmt, resultSet);
        pipeResultSet.setAccessorFactory(accessorFactory);
        pipeResultSet.setStatement(stmt);
        pipeResultSet.setUseLabel(keepPage);
        pipeResultSet.initialize();
        resultSet = pipeResultSet;
		return this;
	}

	public QueryBuilder sortWith(AccessorFactory accessorFactory, MetadataResolver resolver, BaseStatement ostStmt, boolean keepPage) throws Exception{
		if (resultSet == null) {
			throw ErrorFactory.newException("Internal Error. ", "Result set is not ready.", new Object[0]);
		}
		
		WrapperResultSet pipeResultSet = new WrapperResultSet(connection, ostStmt, resultSet);
        pipeResultSet.setAccessorFactory(accessorFactory);
        pipeResultSet.setMetadataResolver(resolver);
        pipeResultSet.setUseLabel(keepPage);
        pipeResultSet.initialize();
        resultSet = pipeResultSet;
		return this;
	}
	
	public QueryBuilder limit(int limit) throws Exception {
		InMemoryResultSet rdr = new InMemoryResultSet(connection, limit);
		rdr.load();
		resultSet = rdr;
		return this;
	}
	
	public QueryBuilder fromRows(ColumnInfo[] metaData, Vector<Vector> rows) throws Exception {
		InMemoryResultSet rdr = new InMemoryResultSet(connection, metaData, rows);
		rdr.load();
		resultSet = rdr;
		return this;
	}

	public QueryBuilder fromRow(ColumnInfo[] metaData, Vector row) throws Exception {
		Vector k = new Vector();
		k.add(row);
		
		InMemoryResultSet rdr = new InMemoryResultSet(connection, metaData, k);
		rdr.load();
		resultSet = rdr;
		return this;
	}

	public ResultSet2 join(QueryRequest stmt, RowSet rs, List<RSBItem> metaData, TableRef fromTable)
			throws Exception {
		BaseStatement sub = stmt.getStatement();
		BaseStatement addedStmt = SelectStatement
				.wrap(rs.getSource(), fromTable, false, sub);

		ItemResultSet resultSet = new ItemResultSet(connection,
				addedStmt, metaData);
		resultSet.setColumnBinding(new ColumnBinding(addedStmt.getTarget(), rs
				.getSource()));
		resultSet.setSources((Hashtable) null);

		return resultSet;
	}

	public ResultSet2 openKeyed(RowSet rs, List<RSBItem> metaData, TableRef fromTable) throws Exception{
			
		Hashtable sources = new Hashtable();
		sources.put(fromTable.getName().toLowerCase(), rs);
		RestCommand cmd = SelectStatement
				.create(rs, fromTable.getName(), false).getCommand();
		SourceMetadata meta = new SourceMetadata(connection,
				cmd, sources, false);
		ItemResultSet resultSet = new ItemResultSet(connection, cmd,
				metaData);
		resultSet.setSourceMetadata(meta);
		resultSet.setSources(sources);
		return resultSet;
	}
	
	public ResultSet2 getResultSet(){
		return resultSet;
	}
}
