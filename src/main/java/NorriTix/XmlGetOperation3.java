/*
 * Configures a ResultFormatter from the context inputs, then runs the rest of the extension stack.
 * During that run the formatter hands rows back through onRows, which copies each one into the
 * output item and pushes it. Paired path and name inputs build the element, array, aggregate,
 * delimited and split-aggregate maps, and a count mismatch in any pair throws before the stack
 * runs. After the stack returns, a stored error is rethrown and the result-code and error-message
 * paths decide whether the call fails. With parsedata false the stack runs without any of this
 * setup.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Parses an XML response through a ResultFormatter, maps element paths to attributes and pushes each row
 * out, applying a row limit, response headers and aggregate joining.
 */
public class XmlGetOperation3 extends XmlOperationBase implements RowHandler, RSBOperation
{
	/**
	 * Kept from exec so that onRows, which receives only items, can read inputs and push to the
	 * same output.
	 */
	RSBContext context;
	Hashtable aggregateMap;
	Hashtable<String, String> splitAggregateMap;
	boolean pushRowsNext = false;
	boolean pushResponseHeaders = false;
	/**
	 * 0 means no row limit. rowCount grows across every onRows batch and is not reset in exec.
	 */
	int limit = 0;
	int rowCount = 0;

	@Override
	public String info()
	{
		// not exposing this extension
		return "";
	}

	@Override
	public void exec(RSBContext context) throws RSBException
	{
		this.context = context;
		// parsedata defaults to true. Only an explicit false skips the formatter setup and the
		// result-code checks.
		boolean parsedata = StringUtils.toBoolean(context.getInput("parsedata"), true);
		if (!parsedata)
		{
			// just execute the rest of the stack
			execute(context);
			return;
		}

		// Headers are pushed whenever any pushresponseheader input exists. Their names are read
		// again for each row.
		this.pushResponseHeaders = (context.getInputCount("pushresponseheader") > 0);
		this.pushRowsNext = StringUtils.toBoolean(context.getInput("pushrowsnext"), false);
		this.limit = StringUtils.toInt(context.getInput("Limit"), 0);

		// configure the XML parser...
		int pageSize = StringUtils.toInt(context.getInput("PageSize"), 1000);
		// A smaller positive limit shrinks the page, so Limit 50 with PageSize 1000 gives pages of
		// 50. A limit above the page size leaves it unchanged.
		if ((this.limit > 0) && (this.limit < pageSize))
		{
			pageSize = this.limit;
		}
		// decoding defaults to NONE and is upper-cased. Only NONE turns on inline text.
		String xmlDecoding = StringUtils.defaultIfEmpty(context.getInput("decoding"), "NONE").toUpperCase();
		this.transformMode = xmlDecoding;
		this.inlineText = xmlDecoding.equalsIgnoreCase("NONE");
		this.logSink = new ResultFormatter(context);
		this.logSink.setHandler(this);
		this.logSink.setPageSize(pageSize);
		this.logSink.setUseVectorItems(StringUtils.toBoolean(context.getInput("usevectoritems"), false));
		this.logSink.setPushPrefix(StringUtils.defaultIfEmpty(context.getInput("pushprefix"), ""));
		this.logSink.setOutputPrefix(StringUtils.toBoolean(context.getInput("outputprefix"), false));
		this.logSink.setPushRepeatElementOrder(StringUtils.toBoolean(context.getInput("pushrepeatelementorder"), false));
		this.logSink.setPushRowIfMissingSubRepeat(StringUtils.toBoolean(context.getInput("pushrowifmissingsubrepeat"), true));

		// process result mapping settings
		Hashtable elements = new Hashtable();

		if (context.getInputCount("elementmappath") != context.getInputCount("elementmapname"))
		{
			throw new RSBException("XMLGetOps", "You must specify an elementmappath for each elementmapname, and vice versa.");
		}
		for (int i = 0; i < context.getInputItem().getAttrCount("elementmappath"); i++)
		{
			// Pairs are matched by index, so the i-th path maps to the i-th name. A repeated path
			// keeps the last name given, because Hashtable.put replaces the value.
			elements.put(context.getInput("elementmappath", i), context.getInput("elementmapname", i));
		}

		Hashtable arrayElements = new Hashtable();
		if (context.getInputCount("elementarraymappath") != context.getInputCount("elementarraymapname"))
		{
			throw new RSBException("XMLGetOps",
					"You must specify an elementarraymappath for each elementarraymapname, and vice versa.");
		}
		for (int i = 0; i < context.getInputCount("elementarraymappath"); i++)
		{
			arrayElements.put(context.getInput("elementarraymappath", i), context.getInput("elementarraymapname", i));
		}
		this.logSink.setElementArrayMap(arrayElements);

		// process the aggregate information
		this.aggregateMap = new Hashtable();
		if (context.getInputCount("aggregatepath") != context.getInputCount("aggregatename"))
		{
			throw new RSBException("XMLGetOps", "You must specify an aggregatepath for each aggregatename, and vice versa.");
		}
		for (int i = 0; i < context.getInputCount("aggregatepath"); i++)
		{
			this.aggregateMap.put(context.getInput("aggregatepath", i), context.getInput("aggregatename", i));
		}
		this.logSink.setAggregateMap(this.aggregateMap);
		this.logSink.setAggregateFormat(StringUtils.defaultIfEmpty(context.getInput("aggregateformat"), ResultFormatter.DEFAULT_AGGREGATE_FORMAT));

		// process the delimited values
		Hashtable delimitedMap = new Hashtable();
		if (context.getInputCount("delimitedpath") != context.getInputCount("delimitedname"))
		{
			throw new RSBException("XMLGetOps", "You must specify a delimitedpath for each delimitedname, and vice versa.");
		}
		for (int i = 0; i < context.getInputCount("delimitedpath"); i++)
		{
			delimitedMap.put(context.getInput("delimitedpath", i), context.getInput("delimitedname", i));
		}
		this.logSink.setDelimitedMap(delimitedMap);
		this.logSink.setFieldDelimiter(StringUtils.defaultIfEmpty(context.getInput("fielddelimiter"), ","));

		// process aggregate mapping
		this.splitAggregateMap = new Hashtable<String, String>();
		if (context.getInputCount("splitaggregatepath") != context.getInputCount("splitaggregatename"))
		{
			throw new RSBException("XMLGetOps",
					"You must specify a splitaggregatepath for each splitaggregatename, and vice versa.");
		}
		for (int i = 0; i < context.getInputCount("splitaggregatepath"); i++)
		{
			// Unlike the other maps, the first name given for a repeated split path wins.
			if (!this.splitAggregateMap.containsKey(context.getInput("splitaggregatepath", i)))
				this.splitAggregateMap.put(context.getInput("splitaggregatepath", i), context.getInput("splitaggregatename", i));
		}

		// process the error and result code paths
		if (!StringUtils.isNullOrEmpty(context.getInput("resultcodexpath")))
		{
			// These paths join the element map under fixed names so their values can be read back
			// from getPathValues after the stack runs.
			elements.put(context.getInput("resultcodexpath"), "resultcodexpath");
		}
		if (!StringUtils.isNullOrEmpty(context.getInput("resultsuccesscode")))
		{
			elements.put(context.getInput("resultsuccesscode"), "resultsuccesscode");
		}
		if (!StringUtils.isNullOrEmpty(context.getInput("errormsgxpath")))
		{
			elements.put(context.getInput("errormsgxpath"), "errormsgxpath");
		}

		// how to parse nested XML structures
		ArrayList repeatElements = new ArrayList();
		for (int i = 0; i < context.getInputItem().getAttrCount("repeatelement"); i++)
		{
			repeatElements.add(context.getInput("repeatelement", i));
		}
		this.logSink.setIndexParentNodes(StringUtils.toBoolean(context.getInput("indexparentnodes"), true));
		ArrayList subrepeatElements = new ArrayList();
		for (int i = 0; i < context.getInputItem().getAttrCount("subrepeatelement"); i++)
		{
			subrepeatElements.add(context.getInput("subrepeatelement", i));
		}
		this.logSink.setSubRepeatElements(subrepeatElements);
		// Set after the result paths above are added, so the formatter sees the complete element
		// map.
		this.logSink.setElementPaths(elements, repeatElements, StringUtils.toBoolean(context.getInput("getallrepeatelementtags"), true));

		// execute the rest of the extension stack
		this.execute(context);

		// A non-null error left by the stack run is rethrown before any result code is checked.
		if (this.error != null)
			throw this.error;

		// check for any errors
		Hashtable results = this.logSink.getPathValues();
		// If a result code was found, any value other than resultsuccesscode (case-insensitive)
		// fails with the first error message, when one was found. Otherwise any error message found
		// fails. Only the first value of each result is read.
		if (results.containsKey("resultcodexpath"))
		{
			// Example: with resultsuccesscode OK, a parsed code of ok passes. A parsed FAIL throws
			// with the first error message, or with the fixed text when no error message was
			// found.
			if (!((String) ((Vector) results.get("resultcodexpath")).get(0)).equalsIgnoreCase(
					context.getInput("resultsuccesscode")))
			{
				throw new RSBException("XMLGetOps", results.containsKey("errormsgxpath") ? (String) ((Vector) results.get("errormsgxpath")).get(0) : "The result code does not match resultsuccesscode.");
			}
		}
		else if (results.containsKey("errormsgxpath"))
		{
			throw new RSBException("XMLGetOps", (String) ((Vector) results.get("errormsgxpath")).get(0));
		}
	}

	@Override
	public void onStart(RSBContext context) throws RSBException
	{
		// no operation
	}

	@Override
	public void onRows(ArrayList<RSBItem> items) throws RSBException
	{
		// map row
		for (RSBItem item : items)
		{
			// The check follows the increment, so with Limit 2 the third row cancels the operation
			// and the rest of that batch is not pushed.
			this.rowCount++;
			if ((this.limit > 0) && (this.rowCount > this.limit))
			{
				cancelOperation();
				return;
			}

			// Read for each row, it chooses index-based or name-based attribute access below.
			boolean isVector = StringUtils.toBoolean(context.getInput("usevectoritems"), false);

			if (this.pushRowsNext)
			{
				// rows@next carries this row's running count, for example 3 for the third row
				// overall.
				item.appendAttr("rows@next", StringUtils.valueOf(this.rowCount));
			}

			RSBItem outIte = context.getOutputItem();
			outIte.useVectorItem(isVector);
			// The one output item is cleared before each copy so attributes from the previous row
			// do not carry over.
			outIte.clearAttrs("*");
			outIte.copyFrom(item);

			// copy response header info, if needed
			if ((this.sslHandler != null) && this.pushResponseHeaders)
			{
				Hashtable supportedHeaders = this.sslHandler.getHeaders();

				for (int iii = 0; iii < context.getInputCount("pushresponseheader"); iii++)
				{
					// Names are lower-cased for lookup and output, so Content-Type is written as
					// header:content-type.
					String name = context.getInput("pushresponseheader", iii).toLowerCase();
					outIte.setAttr("header:" + name, (String) supportedHeaders.get(name));
				}
			}

			// Takes the aggregated node and joins all its pieces by newline chars
			int aggregateCount = context.getInputCount("aggregatename");
			for (int iii = 0; iii < aggregateCount; iii++)
			{
				String parsedAggregateName = StringUtils.defaultIfEmpty(context.getInput("aggregatename", iii), "").toLowerCase();
				boolean hasAggregateField = false;
				int idx = -1;

				// In vector mode the field is found once by index and its values are read by that
				// index. Otherwise they are read by name.
				if (isVector)
				{
					// check for field in the current row vector
					idx = outIte.getAttrIndex(parsedAggregateName);
					hasAggregateField = (idx >= 0);
				}
				else
				{
					hasAggregateField = (outIte.getAttrCount(parsedAggregateName) > 0);
				}

				// Take the aggregate node and join it into a unified string
				if (hasAggregateField)
				{
					String name = context.getInput("aggregatename", iii).toLowerCase();
					StringBuilder builder = new StringBuilder();

					int aggregateAttrCount = isVector ? outIte.getAttrCount(idx) : outIte
							.getAttrCount(parsedAggregateName);
					for (int attrIndex = 0; attrIndex<aggregateAttrCount; attrIndex++)
					{
						// Values are separated by CR LF, so values a and b join as a, CR LF, b.
						if (builder.length() > 0)
							builder.append("\r\n");
						if (isVector)
						{
							builder.append(outIte.getAttr(idx, attrIndex));
						}
						else
						{
							builder.append(outIte.getAttr(parsedAggregateName, attrIndex));
						}

						// also output as aggregate values
						String aggregatedIndexKey = name + "[" + attrIndex + "]";
						if (this.splitAggregateMap.containsKey(aggregatedIndexKey))
						{
							String splitName = this.splitAggregateMap.get(aggregatedIndexKey);
							outIte.setAttr(splitName, isVector ? outIte.getAttr(idx, attrIndex) : outIte.getAttr(parsedAggregateName,
									attrIndex));
						}
					}

					// output the value as a joined field
					if (this.splitAggregateMap.containsKey(name))
					{
						String splitName = this.splitAggregateMap.get(name);
						outIte.setAttr(splitName, builder.toString());
					}
				}
			}

			// Pushes once per row, after the headers and aggregate fields are applied.
			context.pushItem();
		} // items
	} // pushItems
}
