package NorriTix;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Shared input declarations and helpers for archive operations
 */
public class BaseOperation 
{
	/**
	 * The namespace declaration for the Zip operations
	 */
	public static String ZIP_NAMESPACE_DECL = "<ns prefix='zip' name='http://www.ns.example/ns?ZipOps/v1/' />";
	
	/**
	 * The declaration for the Recursion input
	 */
	public static String RECURSE_INPUT_DECL = "<input name='recurse' desc='Whether to recurse subdirectories in all paths or not.' default='FALSE' values='FALSE,TRUE' />";
	
	/**
	 * The declaration for the Included Files input
	 */
	public static String INCLUDE_FILE_INPUT_DECL = "<input name='includefile#' desc='The files or directories to include in the archive. This can include wildcards (i.e. *.txt, foobar.*) except for GZIP. For GZIP this must be an explicit single file path and only one includefile# value is allowed.' required=true />";
	
	/**
	 * The declaration for the Excluded Files input
	 */
	public static String EXCLUDE_FILE_INPUT_DECL = "<input name='excludefile#' desc='Files and/or directories to exclude from the archive.  Directories should end with a slash. This can include wildcards. Ignored for GZIP.' />";
	
	/**
	 * The declaration for an optional Included Files input
	 */
	public static String INCLUDE_FILE_PLAIN_DECL = "<input name='includefile#' desc='The files to include in the archive.' />";
	
	/**
	 * The declaration for the Included Folders input
	 */
	public static String INCLUDE_FOLDER_INPUT_DECL = "<input name='includefolder#' desc='The folders to include in the archive.' />";
	
	/**
	 * The declaration for the Excluded Files input without the GZIP note
	 */
	public static String EXCLUDE_FILE_PLAIN_DECL = "<input name='excludefile#' desc='Files and/or directories to exclude from the archive.  Directories should end with a slash. This can include wildcards.' />";
	
	/**
	 * The declaration for an archive input
	 */
	public static String ARCHIVE_INPUT_DECL = "<input name='archive' desc='The path to the archive.' required=true />";
	
	/**
	 * The declaration for an archive type input with GZIP support
	 */
	public static String ARCHIVE_TYPE_ALL_DECL = "<input name='type' desc='The type of the archive.' required=true values='ZIP,TAR,JAR,GZIP,TARGZ' default='ZIP' />";
	
	/**
	 * The declaration for an archive type input without GZIP support
	 */
	public static String ARCHIVE_TYPE_NO_GZIP_DECL = "<input name='type' desc='The type of the archive. Note that GZIP is not supported.' required=true values='ZIP,TAR,JAR' default='ZIP' />";

	/**
	 * The declaration for an archive type input limited to ZIP, TAR and JAR
	 */
	public static String ARCHIVE_TYPE_DECL = "<input name='type' desc='The type of the archive.' required=true values='ZIP,TAR,JAR' default='ZIP' />";
	
	/**
	 * Returns a boolean value expressing the value of the Recurse input.
	 * 
	 * @param context the context of the current RSB session
	 * @return whether the input is true or not
	 */
	public static boolean isRecursive(RSBContext context) throws RSBException
	{
		// A missing or empty input gives false.
		String str = context.getInput("recurse");
		
		if (str == null || str.equals(""))
		{
			return false;
		}
		
		// The match is case-insensitive, so "TRUE" and "True" give true. Any other value, such as
		// "1" or "yes", gives false.
		str = str.toLowerCase();
		
		if (str.equals("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Gets all of the IncludeFile options.  If multiple are specified, they 
	 * are joined with " | ".
	 * 
	 * @param context the context of the current RSB session
	 * @return a string that consists of all of the included Files inputs
	 */
	public static String getIncludeFiles(RSBContext context) throws RSBException
	{
		String result = "";
		// Values are joined in input order, for example "*.txt | a.log". An empty first value adds
		// no separator, so "" and "b" give "b".
		for (int i = 0; i < context.getInputCount("includefile"); ++i)
		{
			if (!StringUtils.isNullOrEmpty(result))
			{
				result += " | ";
			}
			
			result += context.getInput("includefile", i);
		}
		
		return result;
	}
	
	/**
	 * Gets all of the ExcludeFile options.  If multiple are specified, they 
	 * are joined with " | ".
	 * 
	 * @param context the context of the current RSB session
	 * @return a string that consists of all of the excluded Files inputs
	 */
	public static String getExcludeFiles(RSBContext context) throws RSBException
	{
		String result = "";
		// The same join rules apply as for the included files.
		int count = context.getInputCount("excludefile");
		if (count > 0)
		{
			for (int i = 0; i < count; ++i)
			{
				if (!result.equals(""))
				{
					result += " | ";
				}
				
				result += context.getInput("excludefile", i);
			}
		}
		
		return result;
	}
	
	/**
	 * Formats a timestamp using the following format.
	 * "yyyy-MM-dd HH:mm:ss"
	 *
	 * @param millis the number of milliseconds to format
	 * @return the timestamp as a string
	 */
	public static String formatTimestamp(long millis) throws RSBException
	{
	    // A new SimpleDateFormat is created per call because instances are not thread-safe. HH is
	    // the 24-hour clock, and the JVM default time zone is used, so 0 gives "1970-01-01
	    // 00:00:00" only in UTC.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Calendar cal = Calendar.getInstance();
	    
	    cal.setTimeInMillis(millis);
	    
	    return sdf.format(cal.getTime());
	}
}
