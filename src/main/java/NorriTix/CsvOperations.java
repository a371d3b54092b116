/*
 * Shared static helpers for CSV operations that run on an rssbus context. They define input names
 * and their declaration strings, and read operation inputs: trimmed values, comma lists, prefixed
 * attribute groups, the separator and boolean flags. They also load, save or delete the CSV text
 * through the context's file service. A typical operation gets the text from readData and checks
 * requested columns against its column vector with requireColumnWithContext or the checked
 * splitters. It then calls writeFile, which does nothing when the text came from the data input.
 * The other helpers shape output and order: toXmlName builds element names, csvQuoteAny quotes
 * fields, and compareValues orders cells.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBFileService;

/**
 * This class contains the helper functions for other operations. 
 */

public class CsvOperations
{
	public final static String nsDeclaration = "<ns prefix=csv name=http://www.rssbus.com/ns?CsvOps/v2/>";
	public final static String csvPrefix = "rsb:csv";
	public final static String fileInput = "file";
	public final static String dataInput = "data";
	public final static String fromRowInput = "fromrow";
	public final static String  maxRowsInput = "maxrows";
	/**
	 * Prefix inputs end in the wildcard so listAttrs returns every attribute sharing the prefix;
	 * getPrefixedInputsChecked later cuts the prefix length minus one, so for 'rec:*' (5
	 * characters) it cuts 4, turning 'rec:name' into 'name'.
	 */
	public final static String recordPrefix = "rec:"+CsvOperations.wildcard;
	public final static String newValuePrefix = "new:"+CsvOperations.wildcard;
	public final static String operatorPrefix = "op:"+CsvOperations.wildcard;
	public final static String colsInput = "cols";
	public final static String colNamesInput = "colnames";
	public final static String sortInput = "sort";
	public final static String mapPrefix = "map:"+CsvOperations.wildcard;
	public final static String unitTestFlagInput = "thisisunittestflg";// reserve for the java unit test
	public final static String separatorInput = "separator";
	public final static String requireHeaderInput = "requireheader";
	
	public final static String wildcard = "*";
	
	/**
	 * Defaults shown in the fromrow and maxrows declarations: 0 skips no rows and -1 means no row
	 * limit.
	 */
	public final static int firstRow = 0;
	public final static int noLimit = -1;
	
	/**
	 * Each declaration string is built from the name and default constants above, so changing a
	 * name or default also changes the declared input.
	 */
	public final static String fileInputDef = "<input name="+CsvOperations.fileInput+" desc='The path to the comma delimited file.'/>";
	public final static String dataInputDef = "<input name="+CsvOperations.dataInput+" desc='The data of the comma delimited file.' style='multiline'/>";
	public final static String fromRowInputDef = "<input name="+CsvOperations.fromRowInput+" desc='Number of rows to skip from start. Default (" + CsvOperations.firstRow + ") starts at the first row.' default='" + CsvOperations.firstRow + "'/>";
	public final static String maxRowsInputDef = "<input name="+CsvOperations.maxRowsInput+" desc='Maximum number of rows to return from the database. Default (" + CsvOperations.noLimit + ") gets all of the results.' default='" + CsvOperations.noLimit + "'/>";
	public final static String recordInputDef = "<input name="+CsvOperations.recordPrefix+" desc='The record attributes that will be used for searching.'/>";
	public final static String newValueInputDef = "<input name="+CsvOperations.newValuePrefix+" desc='The record attributes that will be used for the update.' required=true/>";	
	public final static String operatorInputDef = "<input name="+CsvOperations.operatorPrefix+" desc='The operator used to filter rows as per criteria specified using "+CsvOperations.recordPrefix+".' values='=,<>,>,<,>=,<=,LIKE' default='='/>";
	public final static String colsInputDef = "<input name="+CsvOperations.colsInput+" desc='The columns that will constitute the result. These can be comma separated. Default ("+CsvOperations.wildcard+") includes all columns.' default='"+CsvOperations.wildcard+"' required=true/>";
	public final static String colNamesInputDef = "<input name="+CsvOperations.colNamesInput+" desc='The column names that will be used for the result. These can be comma separated.' />";
	public final static String sortInputDef = "<input name="+CsvOperations.sortInput+" desc='The columns used to sort the result preceded with +/- for ascending or descending. These can be comma separated.'/>";
	public final static String separatorInputDef = "<input name=separator desc='The separator used to seperate columns.' values='comma,tab' default='comma' />";
	public final static String requireHeaderInputDef = "<input name=requireheader desc='The boolean value that indicates whether the first row of data was treated as column header. If FALSE, use generic column names (i.e. c1, c2, etc).' values='TRUE,FALSE' default='TRUE' />";
	
	public final static String outputDef = "<output name="+CsvOperations.wildcard+" desc='Output varies based upon the cols parameter and table definition.' />";	
	/**
	 * Name under which getFileService looks up the file service in the context.
	 */
	private static final String fileServiceName = "file.service";
	/**
	 * Encoding used both when reading and when writing files.
	 */
	private static String charsetName = "UTF-8";

	// Replaces every match of the regex in target with the replacement.
	public static String replacePattern(String target, String regex, String replacement) {
		return target.replaceAll(regex, replacement);
	}
	
	/**
	 * Throws ClassCastException when value is not an Integer, and NullPointerException on null.
	 */
	public static int unboxInt(Object value) {
		return ((Integer)value).intValue();
	}
	
	public static int parseInteger(String input) throws NumberFormatException
	{ 
	    return Integer.parseInt(input); 
	} 
	
	/**
	 * True for null and for a zero-length string; a string of spaces counts as non-empty.
	 */
	public static boolean isEmpty(String str) {
		if (str != null && str.length() > 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Fails as soon as any 'map:'-prefixed input is present, whatever its value.
	 */
	public static void rejectColumnMappings( RSBContext context) throws RSBException {
		
		String[] mapInputNames = context.getInputItem().listAttrs(mapPrefix);
		if (mapInputNames != null && mapInputNames.length > 0) {
			throw new OperationException("Column mappings are not supported in this version.");
		}
	}
	
	/**
	 * Returns the CSV text: a non-empty data input wins, otherwise the file named by the file
	 * input is read, and an error is raised when neither is given.
	 */
	public static String readData(RSBContext context) throws RSBException {
		
		String result = null;
		String filePath = getTrimmedInput(context, fileInput);
		String dataInput = context.getInput(CsvOperations.dataInput);// no trim for data content
		
		/* 
		 * A non-empty unit test flag makes the data input be used as is, even when it is empty.
		 */
		String unitTestFlg = context.getInput(CsvOperations.unitTestFlagInput);
		
		if (!isEmpty(dataInput) || (unitTestFlg != null && !("".equals(unitTestFlg)) ) )
			result = dataInput;
		else if (!isEmpty(filePath)) {
			StringBuffer data = new StringBuffer();
			InputStream in = null;
			InputStreamReader reader = null;
		    try {
				in = getFileService(context).open(filePath, "r", false);
				// The stream is decoded as UTF-8 and appended to the buffer one character at a
				// time.
				reader = new InputStreamReader(in, CsvOperations.charsetName);
				int ch;
				while( (ch =reader.read()) != -1) {
					data.append((char)ch);
				}
			} catch (Throwable e) {
	            // Any failure while opening or reading, runtime errors included, is reported as an
	            // OperationException naming the path.
	            throw new OperationException("Unable to read the file " + filePath +  ". Error: " + e.getMessage());
	        } finally  {
	        	// The reader is closed first, then the underlying stream; a close failure also
	        	// surfaces as OperationException.
	        	if (reader != null) {
	        		try {
						reader.close();
					} catch (IOException e) {
						throw new OperationException(e.getMessage());	
					}
	        	}
	        	if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						throw new OperationException(e.getMessage());	
					}
	        	}
	        }
	        result = data.toString();
		} else {
			throw new OperationException("The data and file should not be both empty.");
		}	
		return result;
	}
	
	/**
	 * Writes fileContent as UTF-8 to the file named by the file input, through the file service.
	 */
	public static void writeFile(RSBContext context, String fileContent) throws RSBException {
		
		String relativePath = getTrimmedInput(context, fileInput);
		if (isEmpty(relativePath)) { // If csv content is from data input, but not file input, then no need to write to file
			return;
		}
		
		// The relative path is resolved to a physical path with mapPath before opening.
		String filePath = context.mapPath(relativePath);
		OutputStream out = null;
		OutputStreamWriter writer = null;
		try {
			out = getFileService(context).openWrite(filePath, "w", true);
			writer = new OutputStreamWriter(out, CsvOperations.charsetName);
			writer.write(fileContent);
		} catch (Throwable e) {
			throw new OperationException("Failed to create new file: " + filePath +  ". " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ie) {
					throw new OperationException(ie.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ie2) {
					throw new OperationException(ie2.getMessage());
				}
			}
		 }
	}
	
	/**
	 * Deletes the mapped file through the file service; IO failures become OperationException, and
	 * with no file input nothing happens.
	 */
	public static void deleteFile(RSBContext context) throws RSBException {
		
		String relativePath = getTrimmedInput(context, fileInput);
		if (isEmpty(relativePath)) { // If csv content is from data input, but not file input, then no file to delete
			return;
		}
				
		String filePath = context.mapPath(relativePath);
		try	{
			getFileService(context).delete(filePath);
		} catch (IOException e) {
			throw new OperationException("Unable to delete " + filePath +  ". Error: " + e.getMessage());
		} 
	}
	
	/**
	 * Null and empty inputs both come back as an empty string, so callers can test the result with
	 * isEmpty without a null check.
	 */
	public static String getTrimmedInput(RSBContext context, String name) throws RSBException {
		String value = context.getInput(name);
		String trimmedValue = "";
		if (!isEmpty(value)) {
			trimmedValue = value.trim();
		} 
		return trimmedValue;
	}
	
	/**
	 * Same as splitInput with empty items dropped: 'a,,b' yields [a, b], and an input made only of
	 * commas yields null.
	 */
	public static String[] getNonEmptyList(RSBContext context, String inputVarName) throws RSBException {
		return splitInput(context, inputVarName, true);
	}
	
	public static String[] splitInput(RSBContext context, String inputVarName, boolean removeEmptyValue) throws RSBException {
		return splitInputChecked(context, inputVarName, removeEmptyValue, false, null);
	}
	
	/**
	 * Splits a comma list input into trimmed items, optionally dropping empty ones and checking
	 * each against the known columns. Returns null when the input is empty or no item remains;
	 * 'a,,b' gives [a, b] with removal and [a, , b] without.
	 */
	public static String[] splitInputChecked(RSBContext context, String inputVarName, boolean removeEmptyValue, boolean checkColumns, Vector columns) throws RSBException {
		
		String[] inputArray = null;
		String input = getTrimmedInput(context, inputVarName);

		if (!isEmpty(input)) {
			inputArray = input.split(",");
			// Emptiness is tested before trimming, so an item made of spaces is kept here and
			// trimmed to an empty string below.
			if (removeEmptyValue) { // remove empty value
				Vector validItemList = new Vector();
				for(int i =0; i< inputArray.length; i++) {
					if (!isEmpty(inputArray[i])) {
						validItemList.add(inputArray[i]);
					}
				}
				if (validItemList.size() == 0) {
					return null;
				} else {
					inputArray = new String[validItemList.size()];
					validItemList.toArray(inputArray);
				}
			}
			for(int i =0; i< inputArray.length; i++) {
				inputArray[i] = inputArray[i].trim();
				if (checkColumns) {
					// The input name is passed as the error context, so the message tells which
					// input held the unknown column.
					CsvOperations.requireColumnWithContext(inputArray[i], columns, inputVarName);
				}
			}			
		}

		return inputArray;
	}
	
	/**
	 * Returns null when no attribute matches the prefix.
	 */
	public static Hashtable getPrefixedInputs(RSBContext context, String prefixName) throws RSBException {
		return getPrefixedInputsChecked(context, prefixName, false, null);
	}
	
	// Get all the pre-defined prefix inputs.
	// Convert the input data from context to a hashtable
	public static Hashtable getPrefixedInputsChecked(RSBContext context, String prefixName, boolean checkColumns, Vector columns) throws RSBException {
		Hashtable inputHash = null;
		String[] inputNames = context.getInputItem().listAttrs(prefixName);
		if (inputNames != null && inputNames.length > 0) {
			inputHash = new Hashtable();
			for(int i =0; i< inputNames.length; i++) {
				if (checkColumns) {
					// Cutting prefixName.length()-1 characters removes the prefix without its
					// trailing wildcard: for 'rec:*' the cut is 4, so the input 'rec:city' is
					// stored under the key 'city'.
					CsvOperations.requireColumnWithContext(inputNames[i].substring(prefixName.length()-1), columns, inputNames[i]);
				}
				inputHash.put(inputNames[i].substring(prefixName.length() -1), context.getInput(inputNames[i]));
			}	
		}
		
		return inputHash;
	}

	public static void requireColumn(String column, Vector columns) throws RSBException {
		requireColumnWithContext(column, columns, null);	
	}
	
	/**
	 * The name is lowercased before the contains check, so the columns vector must hold lowercase
	 * names for a match; the context text is appended to the error message.
	 */
	public static void requireColumnWithContext(String column, Vector columns, String context) throws RSBException {
		
		if (column != null) {
			column = column.toLowerCase();
		}
	
		if ( !columns.contains( column ) ) {
			throw new OperationException("The column name " + column + " could not be found in the data. " + context);
		} 
	}
	
	/**
	 * Maps a generic header name to its number, so 'C12' becomes 12; a name that is not 'c'
	 * followed by an integer, such as 'name' or just 'c', raises the not-found error.
	 */
	public static int columnIndex(String column) throws RSBException {

		/* 
		 * Without a header, columns are named 'c' followed by the column number,
		 * so the integer after 'c' is used as the column index
		 */
		
		int index;
		
		if (!CsvOperations.isEmpty(column) ) {
			column = column.toLowerCase();
			
			if (column.startsWith("c")) {
				column = column.substring("c".length());
				try {
					index = CsvOperations.parseInteger(column);
					return index;
				} catch (Exception e) {
					// Totally invalid integer input, will throw message outside
				}
			} 
		}
		
		throw new OperationException("The column name " + column  + " could not be found in the data. ") ;
	}

	public static RSBFileService getFileService(RSBContext context) throws RSBException {
		
		// A context with no file service registered under that name gives an OperationException
		// rather than a null return.
		RSBFileService fileService = (RSBFileService)context.getService(fileServiceName);
		if (fileService == null ) {
			throw new OperationException("The Service '" + fileServiceName + "' can not be found.");
		}
		return fileService;
	}
	
	/**
	 * Keeps letters, digits, '-', '_' and ':', replaces each run of other characters with one '_',
	 * and turns a ':' after any kept character into '_'. For example, 'Unit Price ($)' gives
	 * 'Unit_Price_' and 'a:b' gives 'a_b'.
	 */
	public static String toXmlName(String value) {
		StringBuffer tempstr = new StringBuffer();
		
		char[] stringCs  = value.toCharArray();
		// Starting lastCh at '.' lets a leading invalid character still produce '_'.
		char lastCh = '.';
		boolean seenLetter = false;
		
		for(int i = 0; i < stringCs.length; i++) {
			char ch = stringCs[i];
			if(Character.isLetterOrDigit(ch) || ch == '-' || ch == '_' || ch == ':') {
				if (ch == ':' && seenLetter && lastCh != '_') {
					tempstr.append('_');
					lastCh = '_';
				} else {	
					seenLetter = true;
					lastCh = ch;
					tempstr.append(ch);
				}
			} else {
				if (lastCh != '_') {
					tempstr.append('_');
					lastCh = '_';
				}
			}
		}
		
		// Collapses doubled underscores that come from the input itself, so 'a__b' returns 'a_b'.
		return CsvOperations.replacePattern(tempstr.toString(), "__", "_");
	}

	public static String getSeparator(RSBContext context) throws RSBException {
		
		// Only the exact lowercase values 'comma' (also used when the input is blank) and 'tab'
		// are accepted; anything else raises an error.
		String separatorType = getTrimmedInput(context, CsvOperations.separatorInput);
		if (isEmpty(separatorType)) {
			separatorType = "comma";
		}
		String separator = null;
		if ("comma".equals(separatorType)) {
			separator = ","; 
		} else if ("tab".equals(separatorType)) {
			separator = "\t";
		} else {
			throw new OperationException("Invalid " + "operator " + separatorType);
		}
		return separator;
	}
	
	
	public static boolean getBooleanInput(RSBContext context, String inputName) throws RSBException {
		
		// True only for exactly 'TRUE' after trimming; 'true', any other text or a missing input
		// give false.
		return "TRUE".equals(CsvOperations.getTrimmedInput(context, inputName)) ? true : false;
	}
	
	public static boolean requiresHeader(RSBContext context) throws RSBException {
		// if true, the 1st row of data will be used as column header. Otherwise the generic header c1, c2 ...will be generated
		return CsvOperations.getBooleanInput(context, CsvOperations.requireHeaderInput);

	}
	
	/**
	 * Tries a number first, then a date in the default locale's date format, and otherwise keeps
	 * the raw string; the result type decides how compareValues orders two cells.
	 */
	private static Object parseValue(String data) {
		
		try {
			return new Double(Double.parseDouble(data));
		}
		catch (Exception example) {
			// try date
			try {
				return DateFormat.getDateInstance().parse(data);
			}
			catch (Exception ex) {
				return data;
			}
		}		
	}
	
	/**
	 * Orders two cells for sorting. Null sorts before any value, two numbers compare numerically
	 * and two dates chronologically; any other pair, mixed types included, uses plain string
	 * order. '10' against '9' is positive as numbers, though '10' precedes '9' as strings.
	 */
	public static int compareValues(String a, String b, Hashtable cache) {
		int result = 0;
		if (a == null) {
			result = (b == null ? result : -1);
		}
		else if (b == null) {
			result = 1;
		}
		else {
			// The caller's cache maps each raw string to its parsed value, so a sort parses each
			// distinct cell once however often it is compared.
			Object av = (cache.containsKey(a) ? cache.get(a) : parseValue(a));
			Object bv = (cache.containsKey(b) ? cache.get(b) : parseValue(b));
			if (av instanceof Double && bv instanceof Double) {
				result = Double.compare((Double)av, (Double)bv);
			}
			else if (av instanceof Date && bv instanceof Date) {
				result = ((Date)av).compareTo((Date)bv);
			}
			else {
				result = a.compareTo(b);
			}
			
			if (!cache.containsKey(a)) {
				cache.put(a, av);
			}
			if (!cache.containsKey(b)) {
				cache.put(b, bv);
			}
		}
		return result;
	}
	
	public static String csvQuote(String str) {
		
		return csvQuoteWith(str,",");
	}

	public static String csvQuoteWith(String str,String delim) {
		
		return csvQuoteAny(str,new String [] {delim } );
	}
	
	/*
	 * Create a field value for delimited output: 1. If the value contains a delimiter,
	 * then double all the quotes and wrap it in quotes, 2. If the value is empty, then return '""'.
	 */
	public static String csvQuoteAny(String str,String[] delims ) {
		
		String ret = str;
		int quote_is_set;
		boolean changed = false;
		
		// Delimiters are checked in turn: an empty value becomes two quote characters, and the
		// first delimiter found in the value triggers quoting. Because quote_is_set is always 1
		// there, the loop then ends. With ',' the value a,"b" becomes "a,""b""".
		for(int i = 0; i < delims.length; i++) {
			if (StringUtils.isNullOrEmpty(ret) || ret.indexOf(delims[i]) < 0) { 
				// No need to add field quote char if value does not contain delim
				if ("".equals(ret)) {
					ret = "\"\"";
						changed = true;
					}
			} else if (!changed) {
				changed = true;
				quote_is_set = 1; //TRUE;
				StringBuilder quoted = new StringBuilder(ret.length());
				quoted.append("\"");
				for (int j=0; j< ret.length(); j++) {
						char c = ret.charAt(j);
						if (c == '"') {
							quoted.append("\"\"");
						}
					else {
							quoted.append(c);
						}
				}
				quoted.append("\"");
				ret = quoted.toString();
				if (quote_is_set != 0) {
					break;
				}
			}
		}
		
		return ret;
		
	}
}
