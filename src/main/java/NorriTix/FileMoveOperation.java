package NorriTix;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;
import rssbus.RSBUtils;

/**
 * This class is the file move operation implementation; its documentation is returned by the info() method.
 */

public class FileMoveOperation implements RSBOperation
{
	String source = null;

	boolean sourceIsFile = false;
	boolean force = false;

	RSBContext context = null;
	ExtendedFileService fileService = null;

	public FileMoveOperation()
	{
	}

	@Override
	public String info()
	{
		return "<rsb:info desc='Moves a file or directory to the path specified.'>" +
			"<ns prefix='file' name='http://www.rssbus.com/ns?FileOps/2.0'/>" +
			"<input name=force desc='If force is set to true, the operation will create missing directories.' values='true,false' def='true'/>" +
			"<input name=source desc='The source path to be moved.' required=true/>" +
			"<input name=destination desc='The destination to be moved to.' required=true/>" +
			"<output name=source desc='The full path of the source file.'/>" +
			"<output name=destination desc='The full path of the destination file.'/>" +
			"</rsb:info>";
	}

	@Override
	public void exec(RSBContext context) throws RSBException
	{
		String s = null;
		String d = null;

		this.context = context;

		sourceIsFile = false;
		// Force decides whether missing destination directories are created or reported as an
		// error.
		force = RSBUtils.getAsBool(context.getInput("force"));

		try
		{
			// Map the source and the destination paths
			d = FileHelper.decodeText(context.mapPath(context.getInput("source")), "utf-8");
			// Here d holds the source path and s holds the destination path.
			s = FileHelper.decodeText(context.mapPath(context.getInput("destination")), "utf-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new RSBException("file:move", FileHelper.errorMessage(ex));
		}

		// The source path must differ from the destination path
		if (d.equals(s)) FileHelper.fail("The source path must be different from the destination.");

		// Get the FileService object through which all the file operations are carried (local or remote)
		ExtendedFileService fs = (FileServiceImpl)context.getService("file.service");
		// The service is cast to FileServiceImpl, so any other implementation fails with
		// ClassCastException.
		fileService = fs;

		// Source path is needed so the RSBException can display it in the error message.
		source = d;

		try
		{
			// Check if the source exist
			if (fs.exists(source, ""))
			{
				// Determine if the source is a file
				if (fs.getProperty(source, "").equals("file"))
				{
					// A source that exists but is not of type "file" is moved as a directory.
					sourceIsFile = true;
				}
			}
			else
			{
				FileHelper.fail("The source \"" + source + "\" specified in file move does not exist.");
			}
		}
		catch (IOException ex)
		{
			throw new RSBException("file:move", FileHelper.errorMessage(ex));
		}

		if (sourceIsFile) // Case: single file move
		{
			// The directory that will contain the destination file
			String dest = s;
			// The parent directory is everything before the last separator. If s has no separator,
			// the whole of s is checked and created.
			int lastIndexOf = dest.lastIndexOf(File.separator);
			if (lastIndexOf != -1)
			{
				dest = dest.substring(0, lastIndexOf);
			}

			try
			{
				// Check if the destination exists
				if (!fs.exists(dest, ""))
				{
					// If the destination does not exist and the force flag is set then create the missing directories
					if (force)
					{
						fs.createDir(dest);
					}
					else // force=false and the destination does not exist.
					{
						FileHelper.fail("The destination directory \"" + dest + "\" does not exist.");
					}
				}
				// Move the file (fast)
				moveFile(source, s);
			}
			catch (IOException ex)
			{
				FileHelper.rethrow(ex, "Unable to move file \"" + source + "\" to \"" + s + "\". Error: " + FileHelper.errorMessage(ex) + ".");
			}
		}
		else // Case where source is a directory
		{
			try
			{
				// Check if the object located at the destination path is a file and it exists
				if (fs.getProperty(s, "").equals("file") && fs.exists(s, ""))
				{
					FileHelper.fail("The source specfied can be one or more files which cannot be moved to a single file.");
				}

				// Check if the destination directory exist
				if (!fs.exists(s, ""))
				{
					// Create the missing directories if the force flag is set
					if (force)
					{
						fs.createDir(s);
					}
					else // Force flag is set to false and the destination does not exist
					{
						FileHelper.fail("The destination directory \"" + s + "\" does not exist.");
					}
				}
				// Move the directory (slow)
				moveDirectory(source, s);
			}
			catch (Exception ex)
			{
				FileHelper.rethrow(ex, "Unable to move directory \"" + source + "\" to \"" + s + "\". Error: " + FileHelper.errorMessage(ex) + ".");
			}
		}
	}

	/**
	 * Moves a file to the destination path provided.
	 * @param s The source path of the file to be moved.
	 * @param d The destination path of the file to be moved.
	 * @throws RSBException
	 * @throws IOException
	 */
	private void moveFile(String s, String d) throws IOException, RSBException
	{
		// The force flag is passed on to the move as "f".
		fileService.renameWithOptions(s, d, (force ? "f" : ""));
		context.setOutput("source", s);
		context.setOutput("destination", d);
		context.pushItem(s, "File \"" + s + "\" was moved to \"" + d + "\" on " + FileHelper.getDefaultDirectory() + ".");
	}

	/**
	 * Moves all files and folders from the source path to the destination path.
	 * This method will maintain the directory structure of the source directory.
	 * @param s The source path of the directory to be moved.
	 * @param d The destination path of the directory to be moved to.
	 * @throws RSBException
	 * @throws IOException
	 */
	private void moveDirectory(String s, String d) throws RSBException, IOException
	{
		// Create the destination directory if it does not exist.
		fileService.createDir(d);

		// Create a list with all the files and their info in the source directory
		FileEntry[] fileList = fileService.listFiles(s, "*", "all");

		// For each file move it to the destination directory
		for (int i=0; i<fileList.length; i++)
		{
			FileEntry file = fileList[i];

			String dest = d + File.separator + file.name;

			// Entries of a type other than "dir" or "file" are not moved.
			if (file.type.equals("dir"))
			{
				moveDirectory(file.path, dest);
				// A directory's item is pushed only after all of its contents have been moved.
				context.setOutput("source", file.path);
				context.setOutput("destination", dest);
				context.pushItem(file.path, "Directory \"" + file.path + "\" was moved to \"" + dest + "\" on " + FileHelper.getDefaultDirectory() + ".");
			}
			else if (file.type.equals("file"))
			{
				moveFile(file.path, dest);
			}
		}

		// Delete the source directory after all it's contents have been moved
		fileService.delete(s);
	}

	/**
	 * Returns the last part of a path, ignoring one trailing separator.
	 * If the path has no separator, returns an empty string.
	 * @param path The path from which the basename is needed.
	 * @return The basename of the path.
	 */
	private String getBaseName(String path)
	{
		// Only one trailing separator is removed. With "/" as the separator, "a/b/" gives "b" and
		// "b" gives "".
		if (path.endsWith(File.separator))
			path = path.substring(0, path.length()-1);

		int i = path.lastIndexOf(File.separator);
		if (i != -1)
		{
			return path.substring(i + 1);
		}

		return "";
	}
}
