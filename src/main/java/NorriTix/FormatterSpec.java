package NorriTix;

import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBFeedFormatter;
import rssbus.RSBFormatter;
import rssbus.RSBItemFormatter;

/**
 * This class contains the specifications for a formatter
 */
class FormatterSpec
{
	/**
	 * The default formatter
	 */
	private static RSBFormatter defaultFormatter = new AttrValueFormatter();
	/**
	 * The default feed formatter
	 */
	private static RSBFeedFormatter defaultFeedFormatter = new DefaultFeedFormatter();
	/**
	 * The default item formatter
	 */
	private static RSBItemFormatter defaultItemFormatter = new DefaultItemFormatter();
	/**
	 * The parameters for this formatter
	 */
	private Vector params;
	/**
	 * The value of the parameters
	 */
	private String[] paramValues;
	/**
	 * The name of the formatter
	 */
	private String formatName;
	/**
	 * The name of the specification for the formatter
	 */
	private String name = "";
	/**
	 * The context of the formatter
	 */
	private ScriptNode context;
	
	/**
	 * Constructs a new FormatterSpec instance with the specified
	 * context and name
	 * 
	 * @param context
	 *            the context for this formatter
	 * @param name
	 *            the name of this formatter
	 */
	public FormatterSpec(ScriptNode context, String name)
		throws ScriptException
	{
		// formatName and params stay null, so evaluate uses the default formatters and hands them
		// a null paramValues.
		this.context = context;
		this.name = name;
	}
	
	/**
	 * Constructs a new FormatterSpec instance with the specified name, formatter
	 * parameters, specification name and context
	 * 
	 * @param name
	 *            the name of this formatter
	 * @param params
	 *            the parameters for this formatter
	 * @param fslash
	 *            the name of the specification for this formatter
	 * @param rsbitem
	 *            the context for this formatter
	 */
	public FormatterSpec(String name, Vector params, String fslash, ScriptNode rsbitem)
		throws ScriptException
	{
		// A null or empty formatter name is rejected here. Only the two-argument constructor
		// leaves formatName null, and a null formatName selects the default formatters in
		// evaluate.
		if (name == null || name.length() <= 0)
		{
			throw new ScriptException("rsb:format",
				"Malformed formatter, null formatter.", rsbitem);
		}
		context = rsbitem;
		formatName = name;
		this.params = params;
		this.name = fslash;
	}
	
	/**
	 * Resolves the parameters in the specified ConnectionContext
	 * 
	 * @param conn
	 *            the connection to use
	 */
	private void resolveParams(ConnectionContext conn) throws RSBException
	{
		if (params == null)
		{
			return;
		}
		
		// A new array is built on every call, one entry per parameter in order. With params null
		// the method returns early and paramValues keeps its previous value, which starts as null.
		paramValues = new String[params.size()];
		for (int paramIndex = 0; paramIndex < params.size(); ++paramIndex)
		{
			paramValues[paramIndex] = ((FormatterParam)params.elementAt(paramIndex)).evaluate(conn);
		}
	}
	
	/**
	 * Validates the parameters in the specified ConnectionContext without
	 * storing their values
	 * 
	 * @param conn
	 *            the connection to use
	 */
	private void applyParams(ConnectionContext conn) throws RSBException
	{
		if (params == null)
		{
			return;
		}
		
		// The array is sized but its entries stay null. Each parameter is only validated here,
		// never evaluated.
		paramValues = new String[params.size()];
		for (int paramIndex = 0; paramIndex < params.size(); ++paramIndex)
		{
			FormatterParam param = (FormatterParam)params.elementAt(paramIndex);
			param.validate(conn);
		}
	}
	
	/**
	 * Evaluates this formatter in the ConnectionContext and returns the
	 * formatted value for the given key.
	 * 
	 * @param ctx
	 *            the connection to use
	 * @param dict
	 *            the node to use
	 * @param flag
	 *            passed on when looking up attributes
	 * @param key
	 *            the key to use when retrieving attributes
	 * @param eval
	 *            the reference mode
	 * @return the formatted value
	 */
	public String evaluate(ConnectionContext ctx, AttributeSet dict, boolean flag, String key, int eval)
		throws RSBException
	{
		String result = "";
		
		try
		{
			// Parameters are resolved before any branch. A failing parameter therefore lands in
			// the catch below and is reported with the key and formatter name.
			resolveParams(ctx);
			
			// attribute reference
			if (eval == 2)
			{
				// eval 2 means an attribute reference. A key that does not parse is an error.
				FileMeta fm = AttributeNameParser.parseFileMeta(key);
				if (fm == null)
				{
					throw new ScriptException("rsb:format",
						"Attempt to reference the value of an attribute using an invalid name " + key,
						context);
				}
				if (fm.isShared)
				{
					RSBItemFormatter itemfrmt = null;
					if (formatName == null)
					{
						itemfrmt = defaultItemFormatter;
					}
					else
					{
						itemfrmt = ctx.getItemFormatter(formatName);
					}
					AttributeSet ar = null;
					// With flag set and both path (null or "*") and parentId ("*") as wildcards,
					// the whole set is formatted. Otherwise the child for the full key is looked
					// up.
					if (flag && (fm.path == null || fm.path.equals("*")) && fm.parentId.equals("*"))
					{
						ar = dict;
					}
					else
					{
						ar = dict.getChild(key, flag);
					}
					result = itemfrmt.formatItem(new ItemImpl(ar), paramValues);
				}
				else
				{
					RSBFormatter frmt = null;
					if (formatName == null)
					{
						frmt = defaultFormatter;
					}
					else
					{
						frmt = ctx.getFormatter(formatName);
					}
					Vector vv = null;
					// The lookup name is parentId alone, or "path:parentId". For example, path "a"
					// and parentId "b" give "a:b".
					if (fm.path == null)
					{
						vv = dict.getValues(fm.parentId, flag);
					}
					else
					{
						vv = dict.getValues(fm.path + ":" + fm.parentId, flag);
					}
					String[] values = null;
					// Every value is passed on. A missing attribute becomes a single null entry,
					// so the formatter always gets at least one value.
					if (!fm.isTrashed)
					{
						if (vv == null)
						{
							values = new String[1];
							values[0] = null;
						}
						else
						{
							values = new String[vv.size()];
							for (int j = 0; j < vv.size(); ++j)
							{
								values[j] = (String)vv.elementAt(j);
							}
						}
					}
					else if (vv == null || vv.size() < fm.revision)
					{
						// There are no values, or revision lies past the end of the list. The
						// formatter gets a single null.
						values = new String[1];
						values[0] = null;
					}
					else
					{
						values = new String[1];
						// A revision of -1 asks for the count instead of a value, so 3 values give
						// "3". No id may be given with it.
						if (fm.revision == -1)
						{
							if (fm.id != null)
							{
								throw new ScriptException("rsb:format",
									"Invalid array suffix " + fm.id, context);
							}
							values[0] = "" + vv.size();
						}
						else
						{
							// revision is 1-based, so revision 1 reads element 0. A revision of 0
							// indexes -1 and throws, and the catch below wraps that.
							values[0] = (String)vv.elementAt(fm.revision - 1);
						}
					}
					result = frmt.format(values, paramValues);
				}
			}
			// item reference
			else if (eval == 3)
			{
				// eval 3 means an item reference: the whole set is formatted as one item.
				RSBItemFormatter itemfrmt2 = null;
				if (formatName == null)
				{
					itemfrmt2 = defaultItemFormatter;
				}
				else
				{
					itemfrmt2 = ctx.getItemFormatter(formatName);
				}
				result = itemfrmt2.formatItem(new ItemImpl(dict), paramValues);
			}
			// feed reference
			else if (eval == 4)
			{
				RSBFeedFormatter feedfrmt = null;
				if (formatName == null)
				{
					feedfrmt = defaultFeedFormatter;
				}
				else
				{
					feedfrmt = ctx.getFeedFormatter(formatName);
				}
				// eval 4 means a feed reference. The items are found under dict.getKey(key), and a
				// missing or empty list is an error.
				Vector v = (Vector)ctx.itemsByName.get(dict.getKey(key));
				if (v == null || v.size() == 0)
				{
					throw new ScriptException("rsb:format",
						"No feed url found in :" + key,
						context);
				}
				result = feedfrmt.feedStart(new ItemImpl((AttributeSet)v.elementAt(0)),
					paramValues);
				// Starts at 1 because element 0 was already used by feedStart together with the
				// parameters.
				for (int k = 1; k < v.size(); ++k)
				{
					result += feedfrmt.formatItem(new ItemImpl((AttributeSet)v.elementAt(k)));
				}
				result += feedfrmt.feedEnd();
			}
			// Any other eval value returns "".
			return result;
		}
		catch (Exception ex)
		{
			// Every exception, including the ScriptExceptions thrown above, is wrapped here.
			// The parameters are evaluated again for the message, which reads [ key | fmt("a",
			// "b") ], or [ key ]("a") when no formatter name is set. A failing parameter shows as
			// FAILED -> param <- FAILED.
			boolean noParens = false;
			String msg = "[ " + key;
			if (formatName == null)
			{
				noParens = true;
				msg += " ]";
			}
			else
			{
				msg = msg + " | " + formatName;
			}
			String m = "";
			if (params != null)
			{
				m += "(";
				for (int i = 0; i < params.size(); ++i)
				{
					String m2 = m;
					if (i != 0)
					{
						m = m2 + ", \"";
					}
					else
					{
						m = m2 + "\"";
					}
					try
					{
						m += ((FormatterParam)params.elementAt(i)).evaluate(ctx);
					}
					catch (Exception ex2)
					{
							m = m + " FAILED -> " + ((FormatterParam)params.elementAt(i)).toString() + " <- FAILED ";
					}
					m = m + "\"";
				}
				m += ")";
			}
			msg += m;
			if (!noParens)
			{
				msg += " ]";
			}
			throw new ScriptException(
				"rsb:format",
				"Formatter " + msg + " failed in the evaluation of " + name.trim() + ". The error was:\n" + StringUtils.describe(ex),
				context);
		}
	}
	
	/**
	 * Validates the parameters and checks that the formatter can be found
	 * in the ConnectionContext
	 * 
	 * @param ctx
	 *            the connection to use
	 * @param s
	 *            the value reported if the check fails
	 */
	public void checkFormatter(ConnectionContext ctx, String s)
		throws RSBException
	{
		// With no formatter name nothing is checked, not even the parameters.
		if (formatName == null || formatName.length() <= 0)
		{
			return;
		}
		
		try
		{
			applyParams(ctx);
			// Only the plain formatter is looked up here, not the item or feed formatter.
			ctx.getFormatter(formatName);
		}
		catch (Exception ex)
		{
			throw formatError(ctx, s, ex);
		}
	}
	
	/**
	 * Formats s with this formatter in the ConnectionContext
	 * 
	 * @param ctx
	 *            the connection to use
	 * @param s
	 *            the String to format
	 */
	public String format(ConnectionContext ctx, String s)
		throws RSBException
	{
		try
		{
			resolveParams(ctx);
			RSBFormatter frmt = ctx.getFormatter(formatName);
			String[] values = new String[1];
			values[0] = s;
			return frmt.format(values, paramValues);
		}
		catch (Exception ex)
		{
			throw formatError(ctx, s, ex);
		}
	}
	
	/**
	 * Formats an exception for a ConnectionContext.
	 * 
	 * This exception includes all parameters and their values.
	 * 
	 * @param ctx
	 *            the connection to use
	 * @param s
	 *            the String to format
	 * @param e
	 *            the Exception to format
	 * @return the formatted Exception
	 */
	private ScriptException formatError(ConnectionContext ctx, String s, Exception e)
	{
		String fname = formatName;
		if (fname == null)
		{
			fname = "[] - ValueOf";
		}
		String m = "";
		if (params != null)
		{
			// Each parameter goes on its own line after "Parameters:". One that fails is listed as
			// "Unable to evaluate: " followed by the parameter.
			for (int i = 0; i < params.size(); ++i)
			{
				try
				{
					m += "\n";
					m += ((FormatterParam)params.elementAt(i)).evaluate(ctx);
				}
				catch (Exception ex2)
				{
					m = m + "Unable to evaluate: " + ((FormatterParam)params.elementAt(i)).toString();
				}
			}
		}
		return new ScriptException("rsb:format", "Formatter " + fname + " failed in the evaluation of " + name.trim() + ". The error was:\n" + StringUtils.describe(e)
			+ "\nValue: " + s + "\nParameters: " + m, context);
	}
	
	/**
	 * Invokes a function for a function and class name in a ConnectionContext.
	 * 
	 * @param ctx
	 *            the connection to use
	 * @param clazz
	 *            the class name to use
	 * @param func
	 *            the function name to use
	 */
	public void invokeStatic(ConnectionContext ctx, String clazz, String func)
		throws RSBException
	{
		try
		{
			resolveParams(ctx);
			if (clazz != null)
			{
				clazz = "RSSBus.RsbOps".toLowerCase() + "." + clazz;
			}
			else
			{
				// A null class gives "rssbus.rsbops.RSBFunctions"; only the prefix is lowercased.
				clazz = "RSSBus.RsbOps".toLowerCase() + ".RSBFunctions";
			}
			ctx.invoke(clazz, func, paramValues);
		}
		catch (Exception ex)
		{
			// clazz was reassigned before the call, so the message shows the adjusted class name.
			throw staticError(ctx, clazz, func, ex);
		}
	}
	
	/**
	 * Invokes a function for a function and class name in a ConnectionContext
	 * and returns the value of the function invocation.
	 * 
	 * @param ctx
	 *            the connection to use
	 * @param clazz
	 *            the class name to use
	 * @param func
	 *            the function name to use
	 * 
	 * @return the value of the function invocation
	 */
	public String invokeStaticValue(ConnectionContext ctx, String clazz, String func)
		throws RSBException
	{
		try
		{
			resolveParams(ctx);
			if (clazz != null)
			{
				clazz = "RSSBus.RsbOps".toLowerCase() + "." + clazz;
			}
			else
			{
				clazz = "RSSBus.RsbOps".toLowerCase() + ".RSBFunctions";
			}
			Object o = ctx.invokeForValue(clazz, func, paramValues);
			// A null result is passed through as null, not as the string "null".
			if (o == null)
			{
				return null;
			}
			return o.toString();
		}
		catch (Exception ex)
		{
			throw staticError(ctx, clazz, func, ex);
		}
	}
	
	/**
	 * Formats an exception for a ConnectionContext.
	 * 
	 * This exception includes all parameters and their values.
	 * 
	 * @param ctx
	 *            the connection to use
	 * @param clazz
	 *            the class name to use
	 * @param func
	 *            the function name to use
	 * @param e
	 *            the Exception to format
	 * @return the formatted Exception
	 */
	private ScriptException staticError(ConnectionContext ctx, String clazz, String func, Exception e)
	{
		// The message reads, for example, [ cls.fn("a", "b") ]. A parameter that fails on
		// re-evaluation shows as FAILED -> param <- FAILED.
		String msg = "[ " + clazz + "." + func;
		String m = "";
		if (params != null)
		{
			m += "(";
			for (int i = 0; i < params.size(); ++i)
			{
				String m2 = m;
				if (i != 0)
				{
					m = m2 + ", \"";
				}
				else
				{
					m = m2 + "\"";
				}
				try
				{
					m += ((FormatterParam)params.elementAt(i)).evaluate(ctx);
				}
				catch (Exception ex2)
				{
					m = m + " FAILED -> " + ((FormatterParam)params.elementAt(i)).toString() + " <- FAILED ";
				}
				m = m + "\"";
			}
			m += ")";
		}
		msg += m;
		msg += " ]";
		return new ScriptException(
			"rsb:format",
			"Static function " + msg + " failed in the evaluation of " + name.trim() + ". The error was:\n" + StringUtils.describe(e),
			context);
	}
}
