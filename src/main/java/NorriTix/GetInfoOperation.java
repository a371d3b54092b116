package NorriTix;

import java.io.File;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class GetInfoOperation implements RSBOperation {
	/**
	 * Declares the inputs exec reads and the attributes each listed entry carries.
	 */
	@Override
	public String info() {
		return "<rsb:info desc='Gets the usage information for an operation.' treatas='list'"
				+ "><ns prefix='info' name='http://www.rssbus.com/ns?RsbOps/v2/'/>"
				+ "<input name=name desc='Name of the operation.' required='true'/>"
				+ "<input name=info_xml desc='If info_xml is specified the operation simply generates a feed out of it.' default='' style='multi-line'/>"
				+ "<input name=type desc='The type of attributes to list.' default=all "
				+ "value='all, input, output, namespace'/>"
				+ "<input name=mask desc='List only the attributes whose name matches to the specified mask.' default='*'/>"
				+ "<input name=assembly desc='The name of the assembly to probe for the specified operation.'/>"
				+ "<input name=rsbscript desc='If rsbscript is specified the operation simply parse info of it.' default='' style='multi-line'/>"
				+ "<output name=name desc='The name of the input or output attribute.'/>"
				+ "<output name=type desc='The type of the attribute - input or output.'/>"
				+ "<output name=description desc='Brief text describing the attribute.'/>"
				+ "<output name=source desc='An optional profile element from which the input value may be read.'/>"
				+ "<output name=req desc='If the attribute is required or not - only for input attributes.'/>"
				+ "<output name=def desc='The default for an input attribute if specified.'/>"
				+ "</rsb:info>";
	}

	@Override
	public void exec(RSBContext ctx) throws RSBException {
		// The context must be a SessionContextWrapper, or this cast throws.
		ConnectionContext cnx = ((SessionContextWrapper) ctx)
				.getConnection();
		int kind = OperationDescriptor.KIND_ALL;
		String func = ctx.getInput("name");
		// A cached descriptor is written as is, without the type or mask inputs applied.
		if (ctx.getObject("info:" + func) != null) {
			OperationDescriptor desc = (OperationDescriptor) ctx
					.getObject("info:" + func);
			desc.write(cnx);
			return;
		}
		String type = ctx.getInput("type");
		String assemblyName = ctx.getInput("assembly");
		String name = func;
		String infoxml = ctx.getInput("info_xml");
		String rsbscript = ctx.getInput("rsbscript");
		// Type matching ignores case. Any other value keeps KIND_ALL, so "Output" selects outputs
		// while "both" lists everything.
		if (type.toLowerCase().equals("input")) {
			kind = OperationDescriptor.KIND_INPUT;
		} else if (type.toLowerCase().equals("output")) {
			kind = OperationDescriptor.KIND_OUTPUT;
		} else if (type.toLowerCase().equals("namespace")) {
			kind = OperationDescriptor.KIND_NAMESPACE;
		}
		if (func.startsWith("database://") || !StringUtils.isBlank(rsbscript)) {
			String code = rsbscript;
			if (StringUtils.isBlank(code)) {
				code = RestScriptCatalog.getRestInstance().getScript(func.substring("database://".length()));
			}
			// If no script text was found, the name falls through to the XML, compiled and file
			// lookups below.
			if (!StringUtils.isBlank(code)) {
				RsbScriptBuilder loader = new RsbScriptBuilder(null);
				loader.parse(null, func, code, null, null);
				OperationDescriptor desc = loader.getInfo();
				desc.setKind(kind);
				desc.setMask(ctx.getInput("mask"));
				desc.write(cnx);
				return;
			}
		}
		Object op = null;
		// Inline info XML is written as given, with no operation lookup.
		if (infoxml != null && infoxml.length() != 0) {
			OperationDescriptor desc = new OperationDescriptor(null, name);
			desc.setKind(kind);
			desc.setMask(ctx.getInput("mask"));
			desc.setInfoXml(infoxml);
			desc.write(cnx);
		} else {
			ComponentDescriptor comp = null;
			// With an assembly given, only that assembly is scanned, and the lowercased name is
			// looked up without alias resolution.
			if (assemblyName != null && assemblyName.length() != 0) {
				FormatterScanner reg = new FormatterScanner();
				String path = FormatterScanner.resolveAssemblyPath(cnx, assemblyName);
				reg.scan(new File(path));
				comp = reg.findOperation(func.toLowerCase());
			} else {
				FormatterScanner reg = new FormatterScanner();
				reg.scanSession(cnx, true);
				// The alias is resolved first, then the name is lowercased and tried with the
				// "rssbus." prefix before bare, so "Foo" is looked up as "rssbus.foo" and then
				// "foo".
				String alt = OperationAliases.lookupAlias(func);
				if (alt != null) {
					func = alt;
				}
				func = func.toLowerCase();
				comp = reg.findOperation("rssbus." + func);
				if (comp == null) {
					comp = reg.findOperation(func);
				}
			}
			if (comp == null) {
				// not a compiled operation: treat it as an RSBScript file
				String path = PathUtil.resolvePath(cnx, name);
				// When no absolute form is available, the resolved path is used. The cache is
				// searched by the file name rebuilt from its base name and extension.
				String path2 = PathUtil.toAbsolute(cnx, path).path;
				if (StringUtils.isNullOrEmpty(path2)) {
					path2 = path;
				}
				String filename = CodeBuilder.getBaseName(path2) + "." + CodeBuilder.getExtension(path2);
				SiteCache cache = cnx.getCache();
				// A cached script frame that has a root is used directly; otherwise the script is
				// loaded fresh below.
				if (cache.find(filename, 5) != null) {
					ScriptFrame frame = cnx.getScriptFrame(filename);
					if (frame != null && frame.getRoot() != null) {
						OperationDescriptor info = frame.getInfo();
						if (info == null) {
							throw new RSBException("rsb:getinfo", "Operation " + func + " which is an RSBScript operation does not define info.");
						}
						info.setKind(kind);
						info.setMask(ctx.getInput("mask"));
						info.write(cnx);
						return;
					}
				}
				try {
					ScriptFrame loader = new ResourceLoader(cnx, name).handler;
					// A loaded script without a root writes nothing and returns normally.
					if (loader.getRoot() == null) {
						return;
					}
					OperationDescriptor info = loader.getInfo();
					if (info == null) {
						throw new RSBException("rsb:getinfo", "Operation " + func + " which is an RSBScript operation does not define info.");
					}
					info.setKind(kind);
					info.setMask(ctx.getInput("mask"));
					info.write(cnx);
					return;
				} catch (Throwable e) {
					// The script's own error (no info) is kept; any other failure to load it is "not found", with its cause.
					if (e instanceof RSBException && "rsb:getinfo".equals(((RSBException) e).getCode())) {
						throw (RSBException) e;
					}
					throw new RSBException("rsb:getinfo", "Operation " + func + " was not found or it does not define Info.", e);
				}
			}
			// For a compiled operation, the info XML comes from instantiating its class, and the
			// descriptor uses the name as given rather than the aliased or lowercased one.
			OperationDescriptor desc = new OperationDescriptor(null, name);
			desc.setKind(kind);
			desc.setMask(ctx.getInput("mask"));
			desc.setInfoXml(describe(comp));
			desc.write(cnx);
		}
	}

	/**
	 * Instantiates the operation's class by name and returns its info() text after a round trip
	 * through UTF-8 bytes. Any failure, including a missing class or one that is not an
	 * RSBOperation, becomes an "rsb:getinfo" error naming the class.
	 */
	private String describe(ComponentDescriptor comp) throws RSBException {
		try {
			RSBOperation op = (RSBOperation) ClassInstantiator.create(Class.forName(comp
					.getClassName()));
			return new String(op.info().getBytes("UTF-8"), "UTF-8");
		} catch (Throwable e) {
			throw new RSBException("rsb:getinfo", "Could not load operation "
					+ comp.getClassName());
		}
	}
}
