/*
 * Loads a script or template named by a URL and runs it as a child of a calling connection
 * context, passing each item the child produces on to the caller's item sink. The constructor
 * picks a handler from the URL's scheme prefix, and the values parsed from the path go into
 * dataItem. On each write those values are merged into the child's input. write pushes the
 * handler's root frame, runs the handler in a child context whose sink is this object, and pops
 * the frame in finally. onItem is the callback that forwards child items to the parent. read and
 * write both load a compiled handler lazily before use.
 */
package NorriTix;

import java.io.File;
import java.io.OutputStream;
import java.util.Vector;

import rssbus.RSBException;

public class ResourceLoader implements ItemSink, ScriptHandler
{
	protected Vector warnings = new Vector();

	private String path = null;
	private ItemSink parent = null;
	private ConnectionContext context = null;
	private AttributeSet inputItem = null;
	private AttributeSet headerItem = null;
	private AttributeSet outputItem = null;
	private boolean rollback = false;
	protected AttributeSet dataItem = new AttributeSet();

	protected ScriptFrame handler;
	private String prefix = "";

	/**
	 * prefix keeps the URL without its scheme, and ti is passed on to whichever handler is built.
	 */
	public ResourceLoader(ConnectionContext context, String url, String ti) throws RSBException
	{
		boolean resource = false;
		boolean jar = false;
		boolean compiled = false;
		boolean database = false;
		boolean template = false;

		if (url.startsWith("resource://"))
		{
			prefix = url.substring("resource://".length());
			resource = true;
		}
		else if (url.startsWith("jar://"))
		{
			prefix = url.substring("jar://".length());
			jar = true;
		}
		else if (url.startsWith("compiled://"))
		{
			prefix = url.substring("compiled://".length());
			compiled = true;
		}
		else if (url.startsWith("database://"))
		{
			prefix = url.substring("database://".length());
			database = true;
		}
		else if (url.startsWith("template://"))
		{
			prefix = url.substring("template://".length());
			template = true;
		}
		else
		{
			prefix = url;
		}

		// parsePath fills dataItem from the prefix and returns the path part that is used to
		// locate the script.
		path = StringUtils.parsePath(prefix, dataItem);

		// a path with the .xlsx extension is loaded as a template
		if (!template && path != null && path.endsWith(".xlsx")) template = true;

		if (compiled)
		{
			this.handler = new DelegatingResource(path, ti);
		}
		else if (database)
		{
			ScriptResource sr = new ScriptResource(null);
			// The database script is looked up by the whole prefix, while path is used only as the
			// resource name.
			String us = StringUtils.loadDatabaseScript(context, prefix);
			sr.load(null, path, us, null, null);
			this.handler = sr;
		}
		else if (template)
		{
			TemplateResource tr = new TemplateResource(path, ti);
			tr.parse();
			this.handler = tr;
		}
		else if (jar)
		{
			ScriptResource sr = new ScriptResource(null);
			// Scripts loaded from a jar are not cached.
			sr.cacheEnabled = false;
			String us = StringUtils.loadJarScript(path);
			sr.load(null, path, us, null, null);
			this.handler = sr;
		}
		else if (resource)
		{
			ScriptResource sr = new ScriptResource(null);
			String us = StringUtils.loadResourceScript(path);
			sr.load(null, path, us, null, null);
			this.handler = sr;
		}
		else
		{
			// A plain path is tried in this order: a script found by the context, then a file on
			// disk, then a registered compiled class, and finally loadFile on the path itself.
			String filePath = context == null ? null : context.findScript(path);
			if (filePath != null)
			{
				String dir = new File(path).getParent();
				ScriptResource sr = new ScriptResource(null);
				sr.load(dir, path, filePath, null, null);
				this.handler = sr;
			}
			else if (new File(path).exists())
			{
				this.handler = StringUtils.isNullOrEmpty(ti) ? new ScriptResource(path) : new ScriptResource(path, ti);
				((ScriptResource)this.handler).loadFile();
			}
			else
			{
				// The path is turned into a compiled name, and that name's package and class form
				// the key looked up in the context cache.
				String compiledName = StringUtils.toCompiledName(path);

				// a compiled class registered in the namespace takes the place of the missing file
				if (context != null && context.getCache().find(CodeBuilder.getPackageName(compiledName) + "." + CodeBuilder.getClassName(compiledName), 5) != null)
				{
					this.handler = new DelegatingResource(compiledName, ti);
				}
				else
				{
					this.handler = StringUtils.isNullOrEmpty(ti) ? new ScriptResource(path) : new ScriptResource(path, ti);
					((ScriptResource)this.handler).loadFile();
				}
			}
		}
	}

	/**
	 * Builds the loader with no ti value.
	 */
	public ResourceLoader(ConnectionContext context, String url) throws RSBException
	{
		this(context, url, null);
	}

	@Override
	public void log(String message)
	{
		// Replaces the path values rather than adding to them, so the next write() sees only the
		// values parsed from prefix + message.
		dataItem = new AttributeSet();
		StringUtils.parsePath(this.prefix + message, dataItem);
	}

	@Override
	public void write(ConnectionContext context, boolean includeOutput) throws RSBException
	{
		// Compiled resources must be loaded before getRoot() is read.
		prepareHandler(context);

		OutputStream os = null;
		OutputStream hs = null;
		// The caller's items and parent are captured here because onItem uses them later.
		outputItem = context.getOutputItem();
		inputItem = context.getInputItem();
		parent = context.getParent();
		headerItem = context.getHeaderItem();
		this.context = context;

		ConnectionContext child;

		// Every push is matched by the pop in the finally block, even when the handler throws.
		this.context.runtime.frames.push(this.handler.getRoot());

		// When includeOutput is false, the child is created with null output and header streams.
		if (includeOutput)
		{
			os = context.output;
			hs = context.getHeaderStream();
		}

		// Passing this object as the sink routes every item the child produces through onItem.
		child = this.context.createChild(this, os, hs);
		child.runtime = context.runtime;

		// Only the import names listed in the runtime that the caller actually has are copied to
		// the child.
		for (int i=0, l=this.context.runtime.importNames.size(); i<l; i++)
		{
			String importName = (String)this.context.runtime.importNames.get(i);
			if (this.context.imports.get(importName) != null) child.imports.put(importName, this.context.imports.get(importName));
		}

		// the child's input holds the values from the path, then the caller's input
		AttributeSet inputItem = child.getItem("_input");
		inputItem.addAll(dataItem);
		inputItem.addAll(this.inputItem);
		child.prepareInput();

		// The batch state is shared with the caller rather than started fresh.
		child.batchState = context.batchState;

		// Warnings are reset on each write, and onItem appends to them during execute.
		this.warnings = new Vector();
		try
		{
			this.handler.execute(child);

			if (warnings != null && warnings.size()>0)
			{
				this.handler.getRoot().getWarningHandler().report(context, warnings);
			}

		}
		finally
		{
			// rollback becomes true only once onItem has received an item, so a run that produces
			// no items skips the rollback.
			if (rollback) this.context.rollback();
			this.context.runtime.frames.pop();

			if (includeOutput)
			{
				// The child's streams are copied back because the child may have replaced them
				// while it ran.
				context.output = child.output;
				context.setHeaderStream(child.getHeaderStream());
			}
		}
	}

	@Override
	public void onItem(ConnectionContext context, AttributeSet item) throws RSBException
	{
		// outputItem is reused for every item. It is cleared before the assign and again after
		// forwarding, so no values carry over to the next item.
		outputItem.reset((String)null);
		outputItem.assign(item, false);

		// the caller's header is merged into the child's result header
		AttributeSet childHeaderItem = context.getResultHeader();
		AttributeSet headerItem = context.getHeaderItem();

		// The addAll is skipped when both references point to the same set, so a header is never
		// merged into itself.
		if (childHeaderItem != headerItem) childHeaderItem.addAll(headerItem);

		this.context.setResultHeader(childHeaderItem);
		this.rollback = true;

		parent.onItem(this.context, outputItem);

		outputItem.reset((String)null);

		if (this.handler.getRoot() != null && this.handler.getRoot().getWarningHandler() != null)
		{
			WarningHandler uhi = this.handler.getRoot().getWarningHandler();
			if (!uhi.isSuppressed())
			{
				// When collecting, the first entry is a copy of the header captured in write, and
				// each later entry is a copy of one item.
				if (uhi.collect)
				{
					if (this.warnings.size() == 0)
					{
						this.warnings.add(AttributeSet.copyOf(this.headerItem, false));
					}

					this.warnings.add(AttributeSet.copyOf(item, false));
				}
			}
		}
	}

	@Override
	public ResultReader read(ConnectionContext context) throws RSBException
	{
		prepareHandler(context);
		// The result reader comes from the root of the handler, after any lazy load has run.
		return handler.getRoot().getResultReader();
	}

	private void prepareHandler(ConnectionContext context) throws RSBException
	{
		// compiled resources are loaded on first use
		if (handler instanceof DelegatingResource)
		{
			DelegatingResource dr = (DelegatingResource)handler;
			if (!dr.isLoaded()) dr.load(context);
		}
	}
}
