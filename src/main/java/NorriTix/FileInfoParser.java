/*
 * Reads one line of fields separated by spaces or semicolons. The layout comes from a format whose
 * tokens name each position in turn. The filename, filesize and filetime columns are matched
 * ignoring case, and all others are skipped. The results stay on the instance for the getters.
 */
package NorriTix;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfoParser {

	private String[] cols = null;
	private String format = null;
	private boolean parsed = false;
	private long size = 0;
	private String filetime = "";
	private String name = "";
	
	FileInfoParser(String format) {
		this.setFormat(format);
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		Vector<String> tokens = new Vector<String>();
		// Spaces and semicolons both separate format columns, matching the separators used by
		// parse.
		StringTokenizer st = new StringTokenizer(format, " ;");
		while (st.hasMoreTokens()) {
			tokens.add(st.nextToken().trim());
		}
		cols = tokens.toArray(new String[0]);
		this.format = format;
	}
	
	public boolean isParsed() {
		return parsed;
	}
	
	public long getFileSize() {
		return size;
	}
	
	public String getFileTime() {
		return filetime;
	}
	
	public String getFileName() {
		return name;
	}
		
	public void parse (String data) {
		StringTokenizer st = new StringTokenizer(data, " ;");
		// Stops at whichever runs out first, format columns or data tokens, so missing fields keep
		// their earlier values.
		for (int i = 0; i < cols.length && st.hasMoreTokens(); i++) {
			String tok = st.nextToken();
			String col = cols[i];
			if (col.equalsIgnoreCase("filename")) {
				name = tok;
			}
			else if (col.equalsIgnoreCase("filetime")) {
				// Several filetime columns are joined with spaces; for example, format "filetime
				// filetime filename" with data "t1 t2 f" gives time "t1 t2" and name "f". parse
				// never clears filetime, so repeated calls on one instance join onto it.
				if (filetime.length() > 0) filetime += " ";
				filetime += tok;
			}
			else if (col.equalsIgnoreCase("filesize")) {
				// A non-numeric size token throws NumberFormatException and leaves parsed
				// unchanged.
				size = Long.parseLong(tok);
			}
			else {
				//column ignored
			}
		}
		parsed = true;
	}
}
