/*
 * Static file utilities that create directories, copy and move files while keeping the
 * modification time, write and read text in a named charset, and turn failures into RSBException.
 * moveFile is built on copyFile followed by deleting the source. The fail and rethrow helpers
 * supply the RSBException forms that the other methods raise.
 */
package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import rssbus.RSBException;

class FileHelper
{
	public static final String NAMESPACE_PREFIX = "rsb:file";
	public static final String DEFAULT_KEY = "s";
	public static final String NAMESPACE_DECLARATION = "<ns prefix='file' name='http://www.fileops.example/ns?FileOps/2.0'/>";
	public static final String FORCE_INPUT_DECLARATION = "<input name=force desc='If force is set to true, the operation will create missing directories.' values='true,false' def='true'/>";

	public static final void createDirectories(String directoryPath)throws RSBException
	{
		String errorStatus = "The specified directory \"" + directoryPath + "\" could not be created.";

		File directory = new File(directoryPath);

		// mkdirs also returns false when the directory already exists, so an existing path raises
		// the same error as a failed creation.
		if (!directory.mkdirs())
		{
			fail(errorStatus);
		}
	}

	public static void copyFile(String sourceFilePath, String destinationFilePath,
			boolean overwrite)
			throws IOException
			{
		File sourceFile = new File(sourceFilePath);
		File destinationFile = new File(destinationFilePath);

		// An existing destination file is deleted first only when overwrite is true; a directory
		// destination instead receives a file of the source's name inside it, e.g. copying a.txt
		// to dir gives dir/a.txt.
		if (destinationFile.isFile() && destinationFile.exists())
		{
			if (overwrite)
			{
				destinationFile.delete();
			}
			else
			{
				throw new IOException("Cannot overwrite existing file " +
						destinationFile.getAbsolutePath());
			}
		}
		else if (destinationFile.isDirectory() && destinationFile.exists())
		{
			destinationFile = new File(destinationFile, sourceFile.getName());
		}

		// The source timestamp is read before copying and applied after both streams close, so the
		// final write does not replace the source's modification time on the copy.
		long lastModified = sourceFile.lastModified();
		InputStream in = null;
		OutputStream out = null;

		try
		{
			in = new FileInputStream(sourceFile);
			out = new FileOutputStream(destinationFile);

			byte[] buffer = new byte[1024];
			int bytesRead;
			while ( (bytesRead = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, bytesRead);
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			if (out != null)
			{
				out.close();
			}
		}

		destinationFile.setLastModified(lastModified);
			}

	public static void moveFile(String fromFilepathAndFilename, String tofileNameAndPath, boolean overwrite) throws IOException, RSBException
	{
		// The source is deleted only after copyFile returns normally, so a failed copy leaves it
		// in place; a failed delete leaves both files and raises RSBException.
		copyFile(fromFilepathAndFilename, tofileNameAndPath, overwrite);
		String errorStatus = "The specified file \"";
		File sourceFile = new File(fromFilepathAndFilename);
		if (!sourceFile.delete())
		{
			errorStatus += sourceFile.getAbsolutePath() + "\" could not be deleted.";
			fail(errorStatus);
		}
	}

	public static String errorMessage(Exception ex)
	{
		return ex.getMessage();
	}

	public static void writeText(String path, String text, boolean append, String format) throws IOException, RSBException
	{
		FileOutputStream out = null;
		// A null or empty format means the platform default charset; otherwise the name is
		// upper-cased before use, e.g. utf-8 becomes UTF-8.
		format = (format != null && !format.equals("")) ? format.toUpperCase(): null;
		try
		{
			out = new FileOutputStream(new File(path),append);
			byte [] textBytes;
			if(format != null)
			{
				textBytes = text.getBytes(format);
			}
			else
			{
				textBytes = text.getBytes();
			}
			out.write(textBytes);
		}
		finally
		{
			if(out != null)
			{
				out.close();
			}
		}
	}

	public static String readText(String path, String format) throws FileNotFoundException, IOException
	{
		FileInputStream in = null;
		InputStreamReader reader = null;

		// Unlike writeText, a missing format falls back to UTF-8 here rather than to the platform
		// default.
		format = ((format != null && !format.equals("")) ? format.toUpperCase(): "UTF-8");
		File file = new File(path);
		in = new FileInputStream(file);
		StringBuffer output = new StringBuffer("");
		try
		{
			reader = new InputStreamReader(in, format);
			int c;
			// The -1 end-of-stream check comes before the cast, so the end marker is never
			// appended as a character.
			while((c=reader.read()) != -1)
			{
				output.append((char)c);
			}
		}
		finally
		{
			if(reader != null)
			{
				reader.close();
			}
			// in is closed even when the reader was never created, e.g. when the charset name is
			// unsupported and InputStreamReader throws.
			in.close();
		}

		return output.toString();
	}

	public static String getDefaultDirectory()
	{
		return DateConverter.now().format(DEFAULT_KEY);
	}

	public static void fail(String errorStatus) throws RSBException
	{
		throw new RSBException(null, errorStatus);
	}

	/**
	 * An RSBException is rethrown unchanged with its own message; any other exception is replaced
	 * by one that carries only errorStatus.
	 */
	public static void rethrow(Exception ex, String errorStatus) throws RSBException
	{
		if(ex instanceof RSBException)
		{
			throw (RSBException)ex;
		}
		else
		{
			throw new RSBException(null, errorStatus);
		}
	}

	public static String decodeText(String input, String charset) throws UnsupportedEncodingException
	{
		// The string is encoded to bytes in charset and decoded back with the same charset, so
		// characters that charset cannot represent come back altered.
		return decodeBytes(input.getBytes(charset), charset);
	}
	public static String decodeBytes(byte[] input, String charset) throws UnsupportedEncodingException
	{
		return new String(input, charset);
	}
}
