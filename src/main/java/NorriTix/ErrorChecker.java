/*
 * Receives element start and end events while a response is parsed and matches each element path
 * against configured wildcard paths, collecting texts into code, message and success lists. Paths
 * come from an RSBItem, a context's input item, an argument table or arrays, with '*' rewritten to
 * '%'. Retry rules pair a path with a value and a match mode; a hit is stored as matchedError and
 * takes precedence in buildException. endMarker, the common prefix of message and code paths,
 * limits collection to that element, and reset clears collected state between responses.
 */
package NorriTix;

import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * ErrorChecker collects error codes, error messages and success codes found at
 * configured paths and builds the resulting exception.
 */
public class ErrorChecker implements ElementListener {
	/**
	 * Error code used when no text was found at any errorCodePaths entry.
	 */
	protected static final String DEFAULT_CODE = "500";
	
	/**
	 * The last retry rule whose value matched; buildException returns it unchanged.
	 */
	private SharePointServerException matchedError = null;
	/**
	 * True while events are inside the endMarker element, or from the first start event onward
	 * when endMarker is null.
	 */
	private boolean inMatch = false;
	private String endMarker;
	
	/**
	 * Filled with texts found at errorCodePaths; buildException takes its first entry as the error
	 * code.
	 */
	private final Vector<String> messages = new Vector<String>();
	private final Vector<String> successTexts = new Vector<String>();
	/**
	 * Filled with texts found at errorMessagePaths; buildException joins these into the exception
	 * message.
	 */
	private final Vector<String> codes = new Vector<String>();
	
	protected Vector<String> successCodePaths = new Vector<String>();
	protected Vector<String> errorCodePaths = new Vector<String>();
	protected Vector<String> errorMessagePaths = new Vector<String>();
	protected Vector<String> retryPaths = new Vector<String>();
	/**
	 * Kept parallel to retryPaths: the rule at index i belongs to the path at index i, and
	 * matchPathValue finds it through indexOf.
	 */
	protected Vector<SharePointServerException> retryCheckers = new Vector<SharePointServerException>();
	
	public ErrorChecker(RSBContext context) throws RSBException {
		loadFromItem(context.getInputItem());
	}
	
	public ErrorChecker(RSBItem item) throws RSBException {
		loadFromItem(item);
	}

	/**
	 * Reads the same settings from an argument table keyed by lowercase names; only the first
	 * retrymatch value is used.
	 */
	public ErrorChecker(Hashtable<String, String[]> arguments) throws RSBException {
		String[] errorMessagePathArray = arguments.get("errormessagepath");
		String[] errorCodePathArray = arguments.get("errorcodepath");
		String[] retryPathArray = arguments.get("errorretrypath");
		String[] retryValueArray = arguments.get("errorretryvalue");
		String retryMatchMode = null;
		
		if (arguments.get("retrymatch") != null && arguments.get("retrymatch").length > 0) {
			retryMatchMode = arguments.get("retrymatch")[0];
		}
		
		loadFromArrays(errorMessagePathArray, errorCodePathArray, retryPathArray, retryValueArray,
			retryMatchMode, arguments.get("errormaxreqretries"),
				arguments.get("errorretrywaittime"), arguments.get("successcodepath"));
	}

	public ErrorChecker(String[] errorMessagePathArray, String[] errorCodePathArray,
			String[] retryPathArray, String[] retryValueArray, String retryMatchMode,
			String[] errorMaxRequestRetryArray, String[] errorRetryWaitTimeArray,
			String[] successCodePathArray) throws RSBException {

		loadFromArrays(errorMessagePathArray, errorCodePathArray, retryPathArray, retryValueArray,
			retryMatchMode, errorMaxRequestRetryArray, errorRetryWaitTimeArray, successCodePathArray);
	}
	
	/**
	 * A matched retry rule wins. Otherwise an exception is built only if message-path texts exist:
	 * its code is the first code-path text or DEFAULT_CODE, and its message pairs the texts by
	 * index, so code "A" with message "Bad" gives "[A] Bad. ". The result is null if nothing was
	 * collected or if the code equals any success text, ignoring case.
	 */
	public RSBException buildException() {
		if (matchedError != null) {
			return matchedError;
		}
		
		RSBException exc = null;
		
		if (codes.size() > 0) {
			String errCode = ErrorChecker.DEFAULT_CODE;
			StringBuilder sb = new StringBuilder();
			
			if (messages.size() > 0) {
				errCode = messages.get(0);
			
				// Pairs texts only up to the shorter list; extra entries in either list are
				// dropped from the message.
				int k = Math.min(codes.size(), messages.size());

				for (int i = 0; i < k; i++) {
					String field = messages.get(i);
					String value = codes.get(i);
					sb.append("[").append(field).append("] ").append(value)
						.append(value.endsWith(".") ? " " : ". ");
				}
			} else {
				for (String value : codes) {
					sb.append(value).append(value.endsWith(".") ? " " : ". ");
				}
			}
			
			for (String s : successTexts) {
				if (StringUtils.equalsIgnoreCase(errCode, s)) {
					return null;
				}
			}
			
			exc = new RSBException(errCode, sb.toString());
		}
		
		return exc;
	}
	
	/**
	 * Clears collected texts and the match only; configured paths and endMarker remain, so one
	 * checker can serve several responses.
	 */
	public void reset() {
		matchedError = null;
		inMatch = false;
		messages.clear();
		successTexts.clear();
		codes.clear();
	}
	
	@Override
	public void startElement(StringBuilder area) {
		// Collection starts at the element whose path equals endMarker, or at once when no
		// endMarker was computed.
		if (!inMatch && (endMarker == null || area.toString().equals(endMarker))) {
			inMatch = true;
		}
	}

	@Override
	public void endElement(StringBuilder area, String text) {
		// Texts are examined only while inside the match, and leaving the endMarker element stops
		// collection until that element starts again.
		if (inMatch) {
			String s = area.toString();
				
			if (text != null) {
				matchPathValue(s, text);
			}
				
			if (s.equals(endMarker)) {
				inMatch = false;
			}
		}
	}

	/**
	 * The retry check looks up the exact path, without wildcards; CONTAINS mode tests for a
	 * substring, and any other mode tests exact equality. An empty text can still match a retry
	 * rule but is never added to the lists.
	 */
	private void matchPathValue(String path, String s) {
		if (retryPaths != null && retryPaths.contains(path)) {
			SharePointServerException e = retryCheckers.get(retryPaths.indexOf(path));
			
			if (StringUtils.equalsIgnoreCase(e.getMatchMode(), "CONTAINS")) {
				if (s.contains(e.getValue())) {
					matchedError = e;
				}
			} else if (s.equals(e.getValue())) {
				matchedError = e;
			}
		}
		
		// One text may go into several lists when its path matches more than one configured path
		// set.
		if (s.length() > 0) {
			if (!StringUtils.isNullOrEmpty(findMatch(path, errorCodePaths))) {
				messages.add(StringUtils.normalize(s));
			}
			
			if (!StringUtils.isNullOrEmpty(findMatch(path, successCodePaths))) {
				successTexts.add(StringUtils.normalize(s));
			}
			
			if (!StringUtils.isNullOrEmpty(findMatch(path, errorMessagePaths))) {
				codes.add(StringUtils.normalize(s));
			}
		}
	}

	/**
	 * Each path attribute may repeat; every value is read by index and its '*' wildcards become
	 * '%'.
	 */
	private void loadFromItem(RSBItem input) throws RSBException {

		// Get error values from the input item.
		if (input.getAttrCount("errormessagepath") > 0) {
			for (int i = 0; i < input.getAttrCount("errormessagepath"); i++) {
				errorMessagePaths.add(wildcardToLike(input.getAttr("errormessagepath", i)));
			}
		}

		if (input.getAttrCount("errorcodepath") > 0) {
			for (int i = 0; i < input.getAttrCount("errorcodepath"); i++) {
				errorCodePaths.add(wildcardToLike(input.getAttr("errorcodepath", i)));
			}
		}

		if (input.getAttrCount("successcodepath") > 0) {
			for (int i = 0; i < input.getAttrCount("successcodepath"); i++) {
				successCodePaths.add(wildcardToLike(input.getAttr("successcodepath", i)));
			}
		}
		
		// endMarker is computed only when message paths exist, then narrowed by the code paths;
		// for example, '/a/b/msg' and '/a/b/code' give '/a/b/', which is trimmed to '/a/b'.
		if (errorMessagePaths.size() > 0) {
			endMarker = commonPrefix(null, errorMessagePaths);
			endMarker = commonPrefix(endMarker, errorCodePaths);
		}

		// Takes the values from errorretrypath and errorretryvalue and stores in arrays.
		if (input.getAttrCount("errorretrypath") > 0 && input.getAttrCount("errorretryvalue") > 0
				&& input.getAttrCount("errorretrypath") == input.getAttrCount("errorretryvalue")) {
			// Get the matching mode.
			
			String matchMode = "EQUALS"; 
			
			if (!StringUtils.isNullOrEmpty(input.getAttr("retrymatch"))) {
				if (StringUtils.equalsIgnoreCase(input.getAttr("retrymatch"), "CONTAINS")) {
					matchMode = "CONTAINS";
				}
			}
			
			// Builds one rule per path/value pair. Max-retry and wait-time entries apply by index
			// when present, and values that fail to parse become -1. Retry paths are stored
			// without wildcard conversion.
			for (int i = 0; i < input.getAttrCount("errorretrypath"); i++) {
				SharePointServerException e = new SharePointServerException("");
				
				e.setPath(input.getAttr("errorretrypath", i));
				e.setValue(input.getAttr("errorretryvalue", i));
				
				if (input.getAttrCount("errormaxreqretries") > i) {
					e.setMaxRetries(StringUtils.toInt(
						input.getAttr("errormaxreqretries", i), -1));
				}
				
				if (input.getAttrCount("errorretrywaittime") > i) {
					e.setWaitTime(StringUtils.toInt(
						input.getAttr("errorretrywaittime", i), -1));
				}
				
				e.setMatchMode(matchMode);
				
				retryPaths.add(e.getPath());
				retryCheckers.add(e);
			}
		}
	}
	
	/**
	 * Array form of loadFromItem: null arrays are skipped, and retry rules are built only when the
	 * path and value arrays are both present and of equal length.
	 */
	private void loadFromArrays(String[] errorMessagePathArray, String[] errorCodePathArray,
		String[] retryPathArray, String[] retryValueArray, String retryMatchMode,
		String[] errorMaxRequestRetryArray, String[] errorRetryWaitTimeArray,
		String[] successCodePathArray) throws RSBException {
	
		if (errorMessagePathArray != null) {
			for (String item : errorMessagePathArray) {
				errorMessagePaths.add(wildcardToLike(item));
			}
		}
		
		if (errorCodePathArray != null) {
			for (String item : errorCodePathArray) {
				errorCodePaths.add(wildcardToLike(item));
			}
		}
		
		if (successCodePathArray != null) {
			for (String item : successCodePathArray) {
				successCodePaths.add(wildcardToLike(item));
			}
		}
		
		if (errorMessagePaths.size() > 0) {
			endMarker = commonPrefix(null, errorMessagePaths);
			endMarker = commonPrefix(endMarker, errorCodePaths);
		}

		// Takes the values from errorretrypath and errorretryvalue and stores in arrays.
		if (retryPathArray != null && retryValueArray != null &&
				retryPathArray.length == retryValueArray.length) {
		
			// Get the matching mode.
			String matchMode = "EQUALS"; 
			
			if (!StringUtils.isNullOrEmpty(retryMatchMode)) {
				if (StringUtils.equalsIgnoreCase(retryMatchMode, "CONTAINS")) {
					matchMode = "CONTAINS";
				}
			}
			
			for (int i = 0; i < retryPathArray.length; i++) {
				SharePointServerException e = new SharePointServerException("");
				
				e.setPath(retryPathArray[i]);
				e.setValue(retryValueArray[i]);
				
				if (errorMaxRequestRetryArray != null && i < errorMaxRequestRetryArray.length) {
					e.setMaxRetries(StringUtils.toInt(
						errorMaxRequestRetryArray[i], -1));
				}
				
				if (errorRetryWaitTimeArray != null && i < errorRetryWaitTimeArray.length) {
					e.setWaitTime(StringUtils.toInt(
						errorRetryWaitTimeArray[i], -1));
				}
				
				e.setMatchMode(matchMode);
				
				retryPaths.add(e.getPath());
				retryCheckers.add(e);
			}
		}
	}
	
	/**
	 * Cuts prefix down to the characters it shares with each value, starting from the first value
	 * when prefix is null, then drops one trailing slash; for example, '/a/bc' and '/a/b' give
	 * '/a/b'.
	 */
	private static String commonPrefix(String prefix, Vector<String> values) {
		for (String s : values) {
			if (prefix == null) {
				prefix = s;
				
				continue;
			}
			
			int k = Math.min(prefix.length(), s.length());
			
			for (int i = 0; i < k; i++) {
				if (prefix.charAt(i) != s.charAt(i)) {
					prefix = prefix.substring(0, i);
					
					break;
				}
			}
			
			if (prefix.length() > k) {
				prefix = prefix.substring(0, k);
			}
		}
		
		if (StringUtils.endsWith(prefix, "/", true)) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		
		return prefix;
	}

	/**
	 * Replaces every '*' with '%', so the stored patterns use '%' as their wildcard.
	 */
	private static String wildcardToLike(String wildcard) {
		return wildcard.replaceAll("\\*", "%");
	}
	
	/**
	 * Returns the first pattern that equals the path ignoring case or that matches it through
	 * StringUtils.matches, or null if none does.
	 */
	private static String findMatch(String item,
			Vector<String> wildcards) {
		String ret = null;
		
		for (String wc : wildcards) {
			if (StringUtils.equalsIgnoreCase(wc, item) || StringUtils.matches(wc, item)) {
				ret = wc;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Sets the success code paths.
	 */
	public void setSuccessCodePaths(Vector<String> successCodePaths) {
	  // Stores the given vector itself, and its entries skip the '*' to '%' conversion that the
	  // add methods apply.
	  this.successCodePaths = successCodePaths;
	}

	/**
	 * Adds a success code path.
	 */
	public void addSuccessCodePath(String successCodePath) {
	  this.successCodePaths.add(wildcardToLike(successCodePath));
	}

	/**
	 * Sets the error code paths.
	 */
	public void setErrorCodePaths(Vector<String> errorCodePaths) {
	  this.errorCodePaths = errorCodePaths;
	}

	/**
	 * Adds an error code path.
	 */
	public void addErrorCodePath(String errorCodePath) {
	  this.errorCodePaths.add(wildcardToLike(errorCodePath));
	}

	/**
	 * Sets the error message paths.
	 */
	public void setErrorMessagePaths(Vector<String> errorMessagePaths) {
	  // Changing message or code paths here does not recompute endMarker, which the loaders
	  // computed.
	  this.errorMessagePaths = errorMessagePaths;
	}

	/**
	 * Adds an error message path.
	 */
	public void addErrorMessagePath(String errorMessagePath) {
	  this.errorMessagePaths.add(wildcardToLike(errorMessagePath));
	}

	/**
	 * Sets the retry paths.
	 */
	public void setRetryPaths(Vector<String> retryPaths) {
	  this.retryPaths = retryPaths;
	}

	/**
	 * Adds a retry path.
	 */
	public void addRetryPath(String retryPath) {
	  // matchPathValue indexes retryCheckers in parallel with this list, so a path added alone has
	  // no rule at the same index.
	  this.retryPaths.add(retryPath);
	}
}
