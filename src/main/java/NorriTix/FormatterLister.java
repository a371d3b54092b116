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
	private String type;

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
		RuntimeSession session = ((SessionContextWrapper) context).getSession();
		String mask = context.getInput("mask");
		String assembly = context.getInput("assembly");
		type = context.getInput("type");

		FormatterScanner pf = new FormatterScanner();
		if (assembly != null && assembly.length() != 0) {
			String path = FormatterScanner.resolveAssemblyPath(session, assembly);
			pf.scan(new File(path));
		} else {
			pf.scanSession(session, true);
		}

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
		Hashtable emitted = new Hashtable();
		for (int fid = 0; fid < filters.length; fid++) {
			String name = filters[fid].getClassName();
			if (emitted.containsKey(name)) continue;

			emitted.put(name, "");
			String info = getInfo(filters[fid]);
			OperationInfo summary = new OperationInfo(null, filters[fid].getClassName());
			summary.parse(info);
			context.setOutput("rsb:name", name);
			context.setOutput("rsb:shortname", filters[fid].getDisplayName());
			context.setOutput("rsb:description", summary.getDescription());
			context.setOutput("rsb:usage", summary.usage);
			if (summary.getGroups().size() > 0) {
				context.setOutput("rsb:group", (String) summary.getGroups()
						.elementAt(0));
			}
			context.setOutput("rsb:type", filters[fid].getTypeName());

			Vector inputs = summary.getInputs();
			for (int i = 0; i < inputs.size(); i++) {
				ParamInfo input = (ParamInfo) inputs
						.elementAt(i);
				context.setOutput("rsb:input_name", ((ParamInfo) input).name,
						i);
				context.setOutput("rsb:input_desc", ((ParamInfo) input).description,
						i);
				context.setOutput("rsb:input_required", ((ParamInfo) input).required + "", i);
			}

			Vector outputs = summary.getOutputs();
			for (int i = 0; i < outputs.size(); i++) {
				ParamInfo output = (ParamInfo) outputs.elementAt(i);
				context.setOutput("rsb:output", ((ParamInfo) output).description);
			}

			context.setOutput("rsb:library", filters[fid].getName());
			context.setOutput("rsb:module", filters[fid].getPackageName());
			if (summary.usage.length() <= 0) {
				context.pushItem("Formatter " + name, null);
			} else {
				context.pushItem(summary.usage, null);
			}
		}
	}

	private String getInfo(ComponentDescriptor filter)
			throws RSBException {
		try {
			Class cls = Class.forName(filter.getClassName());
			Object instance = InstanceFactory.create(cls);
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

		throw new RSBException("rsb:getinfo", "Invalid formatter type");
	}
}
