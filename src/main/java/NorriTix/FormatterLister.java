/*
 * Lists formatter classes found in a named assembly or, without one, in the session, as one pushed
 * item per formatter. exec stores the mask and type inputs in fields, scans, then calls emit once
 * per requested group. emit filters by mask and loads each class to read its info XML. It hands
 * that XML to an OperationDescriptor and copies the name, description, usage, group, inputs and
 * outputs into the context.
 */
package NorriTix;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBFeedFormatter;
import rssbus.RSBFormatter;
import rssbus.RSBItemFormatter;
import rssbus.RSBOperation;

public class FormatterLister implements RSBOperation {
	/**
	 * Set by exec and read by matchesMask, so they hold the inputs of the last call.
	 */
	private String type;
	private String mask;

	@Override
	public String info() {
		return "<rsb:info desc='Lists the formatters, and their usage information if available.'>"
				+ "<ns prefix='rsb' "
				+ "name='http://www.rssbus.com/ns?RsbOps/v2/'/>"
				+ "<input name=assembly desc='The name of the assembly to probe for formatters.'/>"
				+ "<input name=mask desc='The pattern to use to list formatters.' default='*'/>"
				+ "<input name=type desc='The type of formatters to list.' values='attribute, item, feed, all' default='all'/>"
				+ "<output name=rsb:name desc='The name of the formatter.'/>"
				+ "<output name=rsb:shortname desc='An alias for the formatter if available.'/>"
				+ "<output name=rsb:type desc='The type of the formatter.'/>"
				+ "<output name=rsb:description desc='Brief description of what the formatter does.'/>"
				+ "<output name=rsb:output desc='The output of the formatter.'/>"
				+ "<output name=rsb:module desc='The module name of the formatter.'/>"
				+ "<output name=rsb:library desc='The library that contains the formatter.'/>"
				+ "<output name=rsb:input_name# desc='The name of the input parameter.'/>"
				+ "<output name=rsb:input_desc# desc='A short description of the input parameter.'/>"
				+ "<output name=rsb:input_required# desc='Whether the input parameter is required or not.'/>"
				+ "</rsb:info>";
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		ConnectionContext session = ((SessionContextWrapper) context).getConnection();
		mask = context.getInput("mask");
		String assembly = context.getInput("assembly");
		type = context.getInput("type");

		FormatterScanner pf = new FormatterScanner();
		if (assembly != null && assembly.length() != 0) {
			String path = FormatterScanner.resolveAssemblyPath(session, assembly);
			pf.scan(new File(path));
		} else {
			pf.scanSession(session, true);
		}

		// type is compared case-sensitively and must not be null; a value other than the four
		// names lists nothing.
		if (type.equals("all") || type.equals("attribute")) {
			emit(context, pf.getAttributeFormatters());
		}

		if (type.equals("all") || type.equals("item")) {
			emit(context, pf.getItemFormatters());
		}

		if (type.equals("all") || type.equals("feed")) {
			emit(context, pf.getFeedFormatters());
		}
	}

	private void emit(RSBContext context, ComponentDescriptor filters[])
			throws RSBException {
		// Duplicates are dropped only within one group, since each emit call starts a fresh table.
		Hashtable emitted = new Hashtable();
		for (int fid = 0; fid < filters.length; fid++) {
			String name = filters[fid].getClassName();
			if (emitted.containsKey(name)) continue;
			// A formatter is kept if either its class name or its display name matches the mask.
			if (!matchesMask(name) && !matchesMask(filters[fid].getDisplayName())) continue;

			emitted.put(name, "");
			String info = getInfo(filters[fid]);
			// Holds the info XML so its title, description and entries can be read below.
			OperationDescriptor summary = new OperationDescriptor(null, filters[fid].getClassName());
			summary.setInfoXml(info);
			// A formatter's usage is the title of its info, such as "[rss:attr | upper()]".
			String usage = StringUtils.defaultIfEmpty(summary.getTitle(), "");
			context.setOutput("rsb:name", name);
			context.setOutput("rsb:shortname", filters[fid].getDisplayName());
			context.setOutput("rsb:description", summary.getDescription());
			context.setOutput("rsb:usage", usage);
			// Its group is the prefix of the namespace the info declares.
			if (summary.getEntries("ns").size() > 0) {
				context.setOutput("rsb:group", summary.getEntries("ns")
						.elementAt(0).getAttr("prefix"));
			}
			context.setOutput("rsb:type", filters[fid].getTypeName());

			Vector inputs = summary.getEntries("input");
			for (int i = 0; i < inputs.size(); i++) {
				AttributeSet input = (AttributeSet) inputs
						.elementAt(i);
				// Each input gets its own index: the first input lands in rsb:input_name at 0, the
				// next at 1.
				context.setOutput("rsb:input_name", input.getName(),
						i);
				context.setOutput("rsb:input_desc", input.getAttr("description"),
						i);
				// A missing required attribute counts as false.
				context.setOutput("rsb:input_required", StringUtils.toBoolean(input.getAttr("required"), false) + "", i);
			}

			Vector outputs = summary.getEntries("output");
			for (int i = 0; i < outputs.size(); i++) {
				AttributeSet output = (AttributeSet) outputs.elementAt(i);
				context.setOutput("rsb:output", output.getAttr("description"));
			}

			context.setOutput("rsb:library", filters[fid].getName());
			context.setOutput("rsb:module", filters[fid].getPackageName());
			// Without a usage title, the item falls back to "Formatter " plus the class name.
			if (usage.length() <= 0) {
				context.pushItem("Formatter " + name, null);
			} else {
				context.pushItem(usage, null);
			}
		}
	}

	private boolean matchesMask(String value) {
		// A null or empty mask matches everything, including a null value; otherwise the value
		// must be non-null and match the wildcard pattern.
		return mask == null || mask.length() == 0 || (value != null && StringUtils.matchesWildcard(mask, value));
	}

	private String getInfo(ComponentDescriptor filter)
			throws RSBException {
		try {
			// The class is loaded and instantiated so its own info() can be asked. The type code
			// picks the interface: 2 for RSBFormatter, 3 for RSBItemFormatter, 4 for
			// RSBFeedFormatter.
			Class cls = Class.forName(filter.getClassName());
			Object instance = ClassInstantiator.create(cls);
			switch (filter.getType()) {
			case 2:
				return ((RSBFormatter) instance).info();
			case 3:
				return ((RSBItemFormatter) instance).info();
			case 4:
				return ((RSBFeedFormatter) instance).info();
			}
		} catch (Throwable x) {
			throw new RSBException(
					"rsb:getinfo",
					"Could not load operation " + filter.getClassName());
		}

		// Reached only for a type code outside 2 to 4.
		throw new RSBException("rsb:getinfo", "Invalid formatter type");
	}
}
