/*
 * Parses a LOADFOLDER statement from an AlterParser and holds its option list, a projection of
 * source-to-field pairs and output columns; execute does nothing here. The projection lives in two
 * forms, as a Projection QueryOption and as parsed AliasedExpr items, and setProjection keeps them
 * in step by replacing that option. clone and copyFrom copy each list through its own clone call.
 */
package NorriTix;

/**
 * Parses LOADFOLDER [INTO table] [WITH (name = value, ...)] and keeps the options, projection and
 * outputs.
 */
public class LoadFolderStatement extends BaseStatement {

	/**
	 * The only values accepted for OnModified; the comparison is case-sensitive.
	 */
	private static final String APPEND_VALUE = "APPEND";
	private static final String UPSERT_VALUE = "UPSERT";

	private ColumnDefList<QueryOption> options = new ColumnDefList<QueryOption>();
	private ColumnDefList<BaseNamedItem> projection = new ColumnDefList<BaseNamedItem>();
	private ColumnDefList<ColumnDef2> outputs = new ColumnDefList<ColumnDef2>();
	
	public LoadFolderStatement(SqlDialectBase sqlDialectBase) {
		super(sqlDialectBase);
	}

	public LoadFolderStatement(AlterParser parser, SqlDialectBase sqlDialect) throws Exception {
		super(sqlDialect);

		// Steps past the leading token so the optional clauses can be tested; INTO is recognized
		// only when it comes before WITH.
		parser.next();

		//INTO clause
		if (parser.accept("INTO")) {
			// tableName is taken from the parsed table so both fields agree.
			table = ParameterCheck.parseTable(parser, sqlDialect);
			tableName = table.getTableName();
		}
		
		if (parser.accept("WITH")) {
			// Skips the opening parenthesis that follows WITH before the option list starts.
			parser.next();

			// parseOptions stops before the closing parenthesis, which expect then requires.
			parseOptions(options, parser);
			parser.expect(")");
		}
	}

	private void parseOptions(ColumnDefList<QueryOption> options, AlterParser parser) throws Exception {
		KeywordToken kwToken;
		// Each pass reads name = value, checks and stores it, and loops only while a comma
		// follows; the list ends at the first token that is not a comma.
		while (true) {
			kwToken = parser.next();
			parser.expect("=");
			AbstractKeyParameter value = ParameterCheck.parseValue(parser, this);

			// Names are matched case-sensitively, and OnModified must evaluate to exactly APPEND
			// or UPSERT, so 'append' is rejected.
			if (kwToken.text.equals("OnModified")) {
				String v = (String)value.evaluateValue().getValue();
				if (!v.equals(LoadFolderStatement.APPEND_VALUE) && !v.equals(LoadFolderStatement.UPSERT_VALUE))
					throw parser.error("Wrong value for OnModified: '" + v + "'. Allowed values are "+ LoadFolderStatement.UPSERT_VALUE +" and "+ LoadFolderStatement.APPEND_VALUE);
			}
			
			// The option is stored before the Projection and unsupported-option checks, so it is
			// already in the list when those run.
			options.add(new QueryOption(kwToken.text, value));
			
			// For Projection, setProjection removes the raw option just added and, if the parsed
			// list is non-empty, appends a reformatted one in its place.
			if (kwToken.text.equals("Projection"))
				setProjection(parseProjection((String) value.evaluateValue().getValue()));
			
			// These four options parse and are added to the list, then the whole statement fails.
			if (kwToken.text.equals("OnSuccess") || kwToken.text.equals("OnError") || kwToken.text.equals("OnSuccessFolder") || kwToken.text.equals("OnErrorFolder"))
				throw Messages.createException("", "Option " + kwToken.text + " not supported yet.", "");

			if (!parser.peek().matches(","))
				break;
			
			parser.next();
		}
	}
	
	public ColumnDefList<ColumnDef2> getOutputs() {
		return outputs;
	}

	public void addOutput(ColumnDef2 output) {
		outputs.add(output);
	}
	
	public void setOptions(ColumnDefList<QueryOption> options) {
		this.options = options;
	}
	
	/**
	 * Removes the first option named Projection, compared case-insensitively, then appends a new
	 * one whose string value is the columns formatted by SqlBuilder; a null or empty list leaves
	 * no Projection option at all.
	 */
	public void setProjection(ColumnDefList<BaseNamedItem> columns) throws Exception {
		
		this.projection = columns;
		
		for (int i = 0; i < this.options.size(); i++)
		{
			QueryOption option = this.options.get(i);
			if (!StringUtils.equalsIgnoreCase(option.getName(), "Projection"))	
				continue;
			// Stops right after removing, so only the first match goes and the loop never walks
			// the shifted list.
			this.options.remove(option);
			break;
		}

		if (columns != null && columns.size() > 0) {
			ColumnRef projectionFields = new ColumnRef(DataType.STRING, SqlBuilder.create().formatColumns(columns));
			QueryOption option = new QueryOption("Projection", projectionFields);
			this.options.add(option);
		}
	}
	
	public ColumnDefList<BaseNamedItem> getProjection() {
		return this.projection; 
	}
	
	/**
	 * Reads triples of tokens separated by commas, skipping the middle token unchecked; input like
	 * x AS y, z AS w yields AliasedExpr(x, y) and AliasedExpr(z, w).
	 */
	private ColumnDefList<BaseNamedItem> parseProjection(String projectionString) throws Exception {
		AlterParser p = new AlterParser(projectionString);

		ColumnDefList<BaseNamedItem> ret = new ColumnDefList<BaseNamedItem>();
		while (true) {
			KeywordToken sourceToken = p.next();
			p.next();
			
			KeywordToken fieldToken = p.next();
			String fieldName = fieldToken.text;
			
			ret.add(new AliasedExpr(sourceToken.text, fieldName));
			
			if (!p.peek().matches(","))
				break;
			
			p.next();
		}

        return ret;
	}
	
	public ColumnDefList<QueryOption> getOptions() {
		return options;
	}

	public String getCommandName() {
		return "LOADFOLDER";
	}

	@Override
    public void execute(QueryContext session) throws Exception {	
	}
	  
	@Override
	public Object clone() {
		// Passes null as the dialect and relies on copyFrom, including super.copyFrom, for the
		// rest of the state.
		LoadFolderStatement st =  new LoadFolderStatement(null);
		st.copyFrom(this);
		return st;
	}

	@Override
	protected void copyFrom(BaseStatement other) {
		super.copyFrom(other);
		LoadFolderStatement uploadFolder = (LoadFolderStatement)other;
		// Each list goes through its own clone call, and a null list stays null.
		this.outputs = (uploadFolder.outputs == null) ? null : (ColumnDefList<ColumnDef2>)uploadFolder.outputs.clone();
		this.projection = (uploadFolder.projection == null) ? null : (ColumnDefList<BaseNamedItem>)uploadFolder.projection.clone();
		this.options = (uploadFolder.options == null) ? null : (ColumnDefList<QueryOption>)uploadFolder.options.clone();
	}
}
