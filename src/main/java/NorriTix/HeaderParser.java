package NorriTix;

/**
 * Parses raw header text and reports each header and its parameters to a listener.
 */
class HeaderParser {
    private HeaderListener listener;
    private CharTokenizer tokenizer;

    /**
     * Creates a new HeaderParser.
     * @param listener The listener that receives the parsed headers, may be null
     */
    public HeaderParser(HeaderListener listener) {
        this.listener = listener;
        tokenizer = new CharTokenizer();
    }

    /**
     * Parses raw headers.
     * @param rawHeaders The raw header string
     */
    public void parse(String rawHeaders) {
        // Parse line-by-line
        // First,  remove 'folded' content
        String input = rawHeaders.replaceAll("\r\n ", "");
        int generationId = 0;

        // Folding was removed above, so each remaining CRLF ends one header line.
        for (int i=0;i<input.length();) {
            int next = input.indexOf("\r\n", i);
            // The last line may have no line terminator
            if (next == -1) {
                next = input.length();
            }
            String line = input.substring(i, next).trim();
            parseLine(line);
            // Skips the CRLF; without a final one, next equals the length and i passes the end, so
            // the loop stops.
            i = next + 2;
        }
    }

    /**
     * The part before the first ':' is split at ';'. The first piece is reported as the header,
     * with the value after the colon. Each later piece is reported as a parameter split at '='.
     */
    private void parseLine(String header) {
        tokenizer.setDelimiter(':');
        tokenizer.setInput(header);
        String name = tokenizer.nextToken();
        String value = tokenizer.remainder();
        tokenizer.setDelimiter(';');
        tokenizer.setInput(name);
        if (listener != null) {
            if (tokenizer.hasMore()) {
                listener.onHeader(tokenizer.nextToken(), value);
            }
            while (tokenizer.hasMore()) {
                HeaderPair param = splitPair(tokenizer.nextToken(), '=');
                listener.onParameter(param.name, param.getValue());
            }
        }
    }

    /**
     * Uses its own tokenizer because the shared one is still iterating over the name part in
     * parseLine.
     */
    private HeaderPair splitPair(String pair, char token) {
        CharTokenizer tokenizer = new CharTokenizer();
        HeaderPair list = new HeaderPair();
        tokenizer.setDelimiter(token);
        tokenizer.setInput(pair);
        if (tokenizer.hasMore()) {
            list.name = tokenizer.nextToken();
        }
        list.value = tokenizer.remainder();
        return list;
    }

}
