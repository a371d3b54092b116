/*
 * Implements a script keyword (includec and its rsb, api and arc prefixed forms) that copies a
 * file's raw bytes into the running script's output stream. The parser constructor turns the file
 * or document attribute into an expression, bindReader wraps includeFile with enter/exit and error
 * reporting, and bindWriter emits an Exec call for code generation.
 */
package NorriTix;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import rssbus.RSBException;
import rssbus.RSBFileService;

public class IncludeCommand implements EntrySink
{
	static final TagSet KEYWORDS =
		new TagSet("includec", "rsb:includec", "api:includec", "arc:includec");
	private String name = null;
	private ScriptNode owner = null;
	private ScriptExpression fileSource = null;
	private String basePath = null;

	/**
	 * Only attributes starting with "file" or "document" are accepted, and any other throws. When
	 * several match, the last one becomes fileSource.
	 */
	public IncludeCommand(ScriptNode parser)
		throws ScriptException
	{
		owner = parser;
		name  = KEYWORDS.tagOf(parser);
		
		basePath = owner.options.baseDirectory;

		// Read in the attributes
		Enumeration e = owner.attributes.elements();
		ScriptAttribute av;
		String attrName, attrValue;
		while (e.hasMoreElements())
		{
			av = (ScriptAttribute)e.nextElement();
			attrName = av.getName();
			attrValue = av.getValue();
			if (!(attrName.toLowerCase().startsWith("file") || attrName.toLowerCase().startsWith("document")))
				throw new ScriptException(getName(), "Unknown attribute " + attrName + ".", owner);
			fileSource = new ScriptExpression(attrValue, owner);
			
		}
		
	}

	@Override
	public void bindReader(ConnectionContext reader)
		throws RSBException
	{
		reader.setLocation(owner.position);
		reader.enter(this);
		try
		{
			IncludeCommand.includeFile(this, reader);
		}
		catch (RSBException rsbe)
		{
			reader.onError(this, rsbe);
			throw rsbe;
		}
		finally
		{
			reader.exit(this);
		}
	}
	
	public static void includeFile(IncludeCommand includeCommand, ConnectionContext reader) throws RSBException
	{
		
		// Nothing is written without an output stream
		OutputStream readerOut = reader.getOutputStream();
		
		if (readerOut == null)
			return;
		
		// Evaluated outside the try, so evaluation errors are not wrapped in the "Could not
		// include file" message.
		String fName = includeCommand.fileSource.evaluate(reader);
        try
        {
        	
			if (fName != null && !fName.equals("")) {
				String baseDir = includeCommand.basePath;
				
				// A '~' path is expanded from home; otherwise it is resolved against basePath when
				// one is set. The result is then made absolute.
				if (fName.indexOf('~') != -1)
					fName = PathUtil.expandHome(reader, fName);
				else if (baseDir != null) {
					fName = PathUtil.resolve(reader, baseDir, fName);
				}

				fName = PathUtil.toAbsolute(reader, fName).path;

				InputStream fis = null;

				try
				{

					fis = ((RSBFileService) new FileServiceImpl(reader)).open(fName, "r", false);
					byte[] buffer = new byte[10240];
					int bytesRead;
					// Copies in 10 KB chunks. copyOfRange writes exactly bytesRead bytes, and a
					// read of 0 also ends the loop.
					while ((bytesRead = fis.read(buffer, 0, buffer.length))> 0)
					{
						readerOut.write(java.util.Arrays.copyOfRange(buffer, 0, bytesRead));
					}
					
				}
				finally
				{
			        // Ensure that the InputStream is closed
			        try
			        {
			            if (fis != null)
			            	fis.close();
			        }
			        catch (Exception ex) {
			        }					
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure, such as a file that cannot be opened, is rethrown with the resolved
			// file name.
			throw new ScriptException(includeCommand.getName(), "Could not include file " + fName + ". " + StringUtils.describe(ex), includeCommand.owner);
		}
	}	

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * With no parser, owner stays null, so writeScript skips the source line; fileSource stays
	 * null when none is given.
	 */
	public IncludeCommand(String name, String fileSource, String basePath) throws ScriptException {
		this.name = name;

		if (fileSource != null)
			this.fileSource = new ScriptExpression(fileSource, null);
		
		this.basePath = basePath;
	}
	
	@Override
	public void bindWriter(CodeBuilder writer)
		throws RSBException
	{
		if (writer instanceof CodeBuilder)
			writeScript(writer);
		else
			writer.writeKeyword(getName());
	}


	private void writeScript(CodeBuilder writer)
		throws RSBException
	{
		if (owner != null)
			writer.writeSource(owner).newLine();
		
		//generate code
		writer.append("RSBIncludecKeyWord").append(".Exec(");
		//write the param
        writer.appendValue("RSBIncludecKeyWord", getName(), this.fileSource, "getWorkingDirectory()").append(", ");
		writer.appendWriter().append(")").endStatement();
	}
}
