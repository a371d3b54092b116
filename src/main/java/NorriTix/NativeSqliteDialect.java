/*
 * Formats and parses ALTER TABLE actions for SQLite, where adding a column is the only column
 * change allowed; alter and drop column requests are rejected when formatting and when parsing.
 * Quoted literals are escaped by doubling the closing quote, and NEGATE calls are formatted with a
 * builder set to the SQLite type. Anything it does not handle goes to the base dialect.
 */
package NorriTix;

import rssbus.RSBException;

public class NativeSqliteDialect extends SqlDialectBase
{
	private static final SqlType sqlType = SqlType.SQLITE;

	@Override
	public String formatAlterAction(DdlAction oc) throws Exception
	{
		// Only AbstractRequestOptions actions are handled here; any other action type, and any
		// other alter source, falls through to the base formatter below.
		if (oc instanceof AbstractRequestOptions)
		{
			AbstractRequestOptions co = (AbstractRequestOptions)oc;
			ColumnDefList cdef = co.getItems();
			if (co.getSource() == TableAlterType.ADD_COLUMN)
			{
                StringBuffer sb = new StringBuffer();
                sb.append(" ADD");
                // Exactly one column definition is accepted: one gives " ADD" followed by the
                // formatted column, while zero or two throw.
                if (cdef.size() == 1)
                	sb.append(SqlFormatter.formatColumn((ColumnDef2)cdef.get(0), sqlType));
                else
                	throw new RSBException("NativeSqliteDialect", "Add column action must have one column definition.");
                return sb.toString();
			}
			else if (co.getSource() == TableAlterType.ALTER_COLUMN)
				throw new RSBException("NativeSqliteDialect", "The Sqlite does not support alter column action.");
			else if (co.getSource() == TableAlterType.DROP_COLUMN)
				throw new RSBException("NativeSqliteDialect", "The Sqlite does not support drop column action.");
		}
		return super.formatAlterAction(oc);
	}

	@Override
	public DdlAction parseAlterAction(AlterParser parser) throws Exception
	{
		// The keyword is only peeked, so when it is not ADD, ALTER or DROP the base parser still
		// sees it unconsumed.
		KeywordToken kt = parser.peek();
		if (kt.matches("ADD"))
		{
			// ADD is consumed and one column definition is parsed, so a single ADD clause always
			// yields a one-item list.
			parser.next();
			ColumnDefList cdef = new ColumnDefList();
			cdef.add(parseColumnDefinition(parser));
			return new AddColumnAction(cdef, false, false);
		}
		else if (kt.matches("ALTER"))
			throw new RSBException("NativeSqliteDialect", "The Sqlite does not support alter column action.");
		else if (kt.matches("DROP"))
			throw new RSBException("NativeSqliteDialect", "The Sqlite does not support drop column action.");
		else
			return super.parseAlterAction(parser);
	}

	// Doubles every closing quote character found in the literal.
	@Override
	public String escapeQuoted(String literal, String lquote, String rquote)
	{
		// Empty literals and empty quote strings come back unchanged; if either quote is null,
		// both fall back to a double quote, so a"b becomes a""b.
		if (StringUtils.isNullOrEmpty(literal))
			return literal;

		if (lquote != null && 0 == lquote.length())
			return literal;

		if (rquote != null && 0 == rquote.length())
			return literal;

		if (null == lquote || null == rquote)
		{
			lquote = "\"";
			rquote = "\"";
		}

		lquote.charAt(0);
		char closeQuote = rquote.charAt(0);

		StringBuilder value = new StringBuilder();
		char chr;

        for (int i = 0; i < literal.length(); i++){
           chr = literal.charAt(i);
           if  (chr == closeQuote) {
              value.append(chr);
           }
           value.append(chr);
        }
		return value.toString();
	}

	@Override
	public String formatExpression(AbstractKeyParameter n) throws Exception
	{
		if (n instanceof FunctionCall)
		{
			FunctionCall func = (FunctionCall)n;
			// The name match ignores case, so negate and NEGATE both use a builder bound to this
			// dialect and set to SQLite.
			if (StringUtils.equalsIgnoreCase(func.getName(), "NEGATE"))
			{
				SqlBuilder sqlb = SqlBuilder.create(this);
				sqlb.setSqlType(sqlType);
				return SqlFormatter.formatFunction(func, sqlb);
			}
		}

		return super.formatExpression(n);
	}
}
