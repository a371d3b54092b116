/*
 * Feeds character chunks from a stream into a CSV parser that is configured from the context
 * inputs, and registers listeners on that parser. configure reads the delimiter, trim, row
 * delimiter, quote, escape and comment settings and builds the parser. parseChunk passes each
 * chunk to the parser. flush finishes parsing and wraps any failure in an RSBException with code
 * "300".
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

public class CsvReaderOperation extends StreamOperation {
	private CsvParser parser;

	public CsvReaderOperation(RSBContext ctx, ArchiveListener listener) throws RSBException {
		super(ctx);
		if (listener != null) {
			parser.addListener(listener);
		}
	}

	@Override
	public void ignoreValue(String path) {
	}

	@Override
	public void configure(RSBContext ctx) throws RSBException {
		String delim = StringUtils.defaultIfEmpty(ctx.getInput("Delimiter"), ",");
		boolean trim = StringUtils.toBoolean(ctx.getInput("TrimSpaces"), false);
		String rowdelim = ctx.getInput("RowDelimiter");
		String quotech = StringUtils.defaultIfEmpty(ctx.getInput("QuoteChar"), "\"");
		// With no escape input the parser gets '\0' as its escape character. Only the first
		// character of the quote and escape settings reaches the parser.
		String escapech = StringUtils.defaultIfEmpty(ctx.getInput("QuoteEscapeChar"), "\0");
		boolean cflag = StringUtils.toBoolean(ctx.getInput("IgnoreCommentsAtStartOfFile"), true);
		String qq = StringUtils.defaultIfEmpty(ctx.getInput("QuoteChar"), "\"");
		// A QuoteChar of NONE, in any case, sets the quote character to '\0' instead of the letter
		// N.
		if (StringUtils.equalsIgnoreCase(qq, "NONE")) {
			quotech = "\0";
		}
		// The parser is built only on the first configure call. Later calls leave its settings as
		// they are, even if the inputs differ.
		if (parser == null) {
			parser = new CsvParser(new ContextReader(ctx), delim, trim, rowdelim);
			parser.setIgnoreComments(cflag);
			parser.setQuoteChar(quotech.charAt(0));
			parser.setQuoteEscapeChar(escapech.charAt(0));
		}
	}

	@Override
	public void addInput(Object input) {
		// Inputs that are not ArchiveListener instances are ignored.
		if (input instanceof ArchiveListener) {
			parser.addListener((ArchiveListener) input);
		}
	}

	@Override
	public void reset() throws RSBException {
	}

	@Override
	public void parseChunk(char[] ch, int start, int len) throws Exception {
		parser.parse(ch, start, len);
	}

	@Override
	public void flush() throws RSBException {
		try {
			parser.finish();
		} catch (Exception e) {
			throw new RSBException("300", StringUtils.describe(e), e);
		}
	}
}
