/*
 * Collects the switches for an HTTP test run. parse reads an optional test file to pick its line
 * separator and a line count, then turns a comma-separated option string into boolean flags.
 * toString writes the set flags back out as a comma-separated list. parse leaves the bodies,
 * expected text and value store at their defaults, so callers fill them in.
 */
package NorriTix;

import java.io.File;

import rssbus.RSBException;

public class HttpTestOptions
{
	// Overrides
	public Boolean statusOverride = null;
	/**
	 * Both overrides are Boolean objects so that null can mean unset; parse never assigns them.
	 */
	public Boolean headerOverride = null;

	// Tests to perform
	public boolean statusCode;			// Status code
	public boolean responseHeaders; 	// Response headers
	public boolean requestHeaders;		// Request headers
	public boolean responseLines;		// Response lines
	public boolean requestLines;		// Request lines
	
	// Tests modifiers
	public boolean validateUrl;			// Validate url
	public boolean validateHttpMethod; 	// Validate http method
	public boolean caseSensitive;		// Set by the CaseInsensitive option
	public boolean ignoreOrder;			// Ignore the order
	public boolean encodeRequest;		// Encode the request
	public boolean encodeResponse;		// Encode the response
	
	// Line separator
	public String lineSeparator;
	
	// Line count of the test file plus three, or 1 when there is none
	public int lineCount;
	
	// Http test file
	public String httpTestFile;
	
	public String requestBody;
	public String responseBody;

	// Expected results
	public String expectedText;
	
	// New values
	public ByteAccumulator valueStore = new ByteAccumulator();
	
	/**
	 * A missing file is not an error: fileContents stays null, the separator stays CRLF and
	 * lineCount is 1. An empty lines string returns early with only RequestLines and ResponseLines
	 * enabled, after the file settings have already been applied.
	 */
	public static HttpTestOptions parse(String fileName, String lines) throws RSBException
	{
		String fileContents = null;
		HttpTestOptions options = new HttpTestOptions();
		
		// Read the input file if it exists
		boolean hasFileName = false;
		File f = new File(fileName);
		if (f.exists())
		{
			hasFileName = true;
			fileContents = PathUtil.readFile(null, fileName, "utf-8");
		}
		
		// Get line separator
		options.lineSeparator = "\r\n";
		// The hasFileName guard keeps contains from being called on null. LF is chosen only when
		// the file has no CRLF at all but does have an LF, so a file that mixes both keeps CRLF.
		if (hasFileName)
			if (!fileContents.contains("\r\n") && fileContents.contains("\n"))
				options.lineSeparator = "\n";

		// Worked example: if split returns 4 pieces for the file, lineCount becomes 7, while an
		// empty or missing file gives 1.
		if (!StringUtils.isNullOrEmpty(fileContents))
			options.lineCount = StringUtils.split(fileContents, false, options.lineSeparator).length + 3;
		else
			options.lineCount = 1;
		
		// Save file parameter
		options.httpTestFile = fileName;

		// Check input string
		if (StringUtils.isNullOrEmpty(lines))
		{
			// Set defaults
			options.requestLines = true;
			options.responseLines = true;
			return options;
		}
		
		// Parse values
		String[] tokens = StringUtils.split(lines, false, ",");
		// Tokens are tested one by one and each sets at most one flag. Repeated tokens are
		// harmless, and unknown tokens are skipped without error.
		for (String token : tokens)
		{
			if (StringUtils.matches(token, "StatusCode"))
				options.statusCode = true;
			else if (StringUtils.matches(token, "RequestHeaders"))
				options.requestHeaders = true;
			else if (StringUtils.matches(token, "ResponseHeaders"))
				options.responseHeaders = true;
			else if (StringUtils.matches(token, "RequestLines"))
				options.requestLines = true;
			else if (StringUtils.matches(token, "ResponseLines"))
				options.responseLines = true;
			else if (StringUtils.matches(token, "ValidateUrl"))
				options.validateUrl = true;
			else if (StringUtils.matches(token, "ValidateHttpMethod"))
				options.validateHttpMethod = true;
			else if (StringUtils.matches(token, "IgnoreOrder"))
				options.ignoreOrder = true;
			else if (StringUtils.matches(token, "CaseInsensitive"))
				options.caseSensitive = true;
			else if (StringUtils.matches(token, "EncodeRequest"))
				options.encodeRequest = true;
			else if (StringUtils.matches(token, "EncodeResponse"))
				options.encodeResponse = true;
		}
		
		return options;
	}
	
	/**
	 * Flags are written in a fixed order whatever order they were parsed in, so StatusCode and
	 * RequestLines give StatusCode,RequestLines ahead of the separator entry. The separator is
	 * appended as its raw characters.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (statusCode)
			sb.append("StatusCode");

		if (requestHeaders)
		{
			appendSeparator(sb);
			sb.append("RequestHeaders");
		}
		
		if (responseHeaders)
		{
			appendSeparator(sb);
			sb.append("ResponseHeaders");
		}
		
		if (requestLines)
		{
			appendSeparator(sb);
			sb.append("RequestLines");
		}
		
		if (responseLines)
		{
			appendSeparator(sb);
			sb.append("ResponseLines");
		}
		
		if (validateUrl)
		{
			appendSeparator(sb);
			sb.append("ValidateUrl");
		}
		
		if (validateHttpMethod)
		{
			appendSeparator(sb);
			sb.append("ValidateHttpMethod");
		}
		
		if (ignoreOrder)
		{
			appendSeparator(sb);
			sb.append("IgnoreOrder");
		}
		
		if (caseSensitive)
		{
			appendSeparator(sb);
			sb.append("CaseSensitive");
		}
		
		if (encodeRequest)
		{
			appendSeparator(sb);
			sb.append("EncodeRequest");
		}
		
		if (encodeResponse)
		{
			appendSeparator(sb);
			sb.append("EncodeResponse");
		}
		
		if (!StringUtils.isNullOrEmpty(lineSeparator))
		{
			appendSeparator(sb);
			sb.append("LineSeparator=").append(lineSeparator);
		}
		
		if (!StringUtils.isNullOrEmpty(httpTestFile))
		{
			appendSeparator(sb);
			sb.append("HttpTestFile=").append(httpTestFile);
		}
		
		return sb.toString();
	}
	
	/**
	 * Adds a comma only when something is already written, so the list never starts with one.
	 */
	private void appendSeparator(StringBuilder sb)
	{
		if (sb.length() > 0)
			sb.append(",");
	}
}
