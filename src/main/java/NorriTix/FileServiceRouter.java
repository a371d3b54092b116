/*
 * Routes each file operation to a file service chosen from the path's URI scheme, then forwards
 * the call with the same arguments. Every public method calls resolveService first, which builds a
 * new service object on each call and keeps no state besides the ConnectionContext handed to
 * FileServiceImpl. http and https paths go to HttpFileAccess; file URIs, paths without a scheme
 * and paths that fail to parse go to FileServiceImpl. Methods beyond the basic RSBFileService
 * calls cast the chosen service to ExtendedFileService.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import rssbus.RSBException;
import rssbus.RSBFileService;

public class FileServiceRouter implements ExtendedFileService
{
	private static final String SCHEME_TAG = "SP";
	
	public static final char MODE_READ = 'r';
	public static final char MODE_WRITE = 'w';
	public static final char MODE_APPEND = '+';
	public static final char MODE_FLUSH = 'f';
	
	/**
	 * Passed to each FileServiceImpl the router creates; HttpFileAccess is built without it.
	 */
	private ConnectionContext context;

	public FileServiceRouter(ConnectionContext context)
	{
		this.context = context;
	}

	@Override
	public InputStream open(String path, String auth, boolean eventDriven)
			throws IOException, RSBException
	{
		RSBFileService svc = resolveService(path);
		return svc.open(path, auth, eventDriven);
	}

	@Override
	public OutputStream openWrite(String path, String auth, boolean eventDriven)
			throws IOException, RSBException
	{
		RSBFileService svc = resolveService(path);
		return svc.openWrite(path, auth, eventDriven);
	}

	@Override
	public void move(String path1, String path2) throws IOException,
			RSBException
	{
		// Only the source path picks the service, and the destination path is handed to that same
		// service unchanged, so a move between schemes is carried out by the source's service.
		RSBFileService svc = resolveService(path1);
		svc.move(path1, path2);
	}

	@Override
	public void copyWithOptions(String path1, String path2, String options)
			throws IOException, RSBException
	{
		// The cast requires the service chosen for the source path to implement
		// ExtendedFileService; otherwise a ClassCastException is thrown.
		ExtendedFileService svc = (ExtendedFileService) resolveService(path1);
		svc.copyWithOptions(path1, path2, options);
	}

	@Override
	public void delete(String path) throws IOException, RSBException
	{
		RSBFileService svc = resolveService(path);
		svc.delete(path);
	}

	@Override
	public void renameWithOptions(String path1, String path2, String options)
			throws IOException, RSBException
	{
		ExtendedFileService svc1 = (ExtendedFileService) resolveService(path1);
		ExtendedFileService svc2 = (ExtendedFileService) resolveService(path2);
		
		svc1.renameWithOptions(path1, path2, options);
	}

	@Override
	public void linkTo(String linkPath, String path) throws IOException,
			RSBException
	{
		ExtendedFileService svc = (ExtendedFileService) resolveService(linkPath);
		svc.linkTo(linkPath, path);
	}

	@Override
	public void createDir(String path) throws IOException, RSBException
	{
		RSBFileService svc = resolveService(path);
		svc.createDir(path);
	}

	@Override
	public void setOwner(String path, String ownerString) throws IOException,
			RSBException
	{
		ExtendedFileService svc = (ExtendedFileService) resolveService(path);
		svc.setOwner(path, ownerString);
	}
	
	@Override
	public String getFileName(String path) throws IOException, RSBException
	{
		RSBFileService svc = resolveService(path);
		return svc.getFileName(path);
	}
	
	@Override
	public long getLastModified(String path) throws IOException, RSBException
	{
		RSBFileService svc = resolveService(path);
		return svc.getLastModified(path);
	}
	
	private RSBFileService resolveService(String path) throws RSBException
	{
		RSBFileService svc = null;
		// Backslashes become forward slashes so Windows paths can parse as URIs; for example
		// C:\data\a.txt becomes C:/data/a.txt, which parses with scheme C and ends in the final
		// else branch, reaching FileServiceImpl.
		String tmpPath = path.replace('\\', '/');
		
		URI uri;
		
		try
		{
			uri = URI.create(tmpPath);
		}
		catch (Exception ex)
		{
			// URI.create throws on characters that are illegal in a URI, such as the space in "my
			// file.txt"; such paths are treated as local and go to FileServiceImpl.
			return new FileServiceImpl(context);
		}
		
		if (uri.getScheme() != null 
				&& (uri.getScheme().equals("http") || uri.getScheme().equals("https")))
		{
			svc = new HttpFileAccess();
		}
		else if (uri.getScheme() != null && uri.getScheme().equals("file"))
		{
			svc = new FileServiceImpl(context);
		}
		else if (!uri.isAbsolute() && uri.getScheme() != null)
		{
			throw new RSBException("file_service", "The URI scheme " + uri.getScheme() 
					+ " is not supported by file service.");
		}
		else
		{
			svc = new FileServiceImpl(context);
		}
		
		return svc;
	}

	@Override
	public FileEntry[] listFiles(String path, String pat, String options) throws IOException, RSBException
	{
		ExtendedFileService svc = (ExtendedFileService) resolveService(path);
		return svc.listFiles(path, pat, options);
	}

	@Override
	public boolean exists(String path, String options) throws IOException, RSBException
	{
		ExtendedFileService svc = (ExtendedFileService) resolveService(path);
		return svc.exists(path, options);
	}

	@Override
	public String getProperty(String path, String propName) throws IOException, RSBException
	{
		ExtendedFileService svc = (ExtendedFileService) resolveService(path);
		return svc.getProperty(path, propName);
	}

	@Override
	public String getMimeType(String path) throws IOException, RSBException {
		ExtendedFileService svc = (ExtendedFileService) resolveService(path);
		return  svc.getMimeType(path);
	}
}
