package NorriTix;

/**
 * Reads name=value options one at a time, as connection strings hold them: options apart by the
 * separator (';' unless set), values in single or double quotes (a quote doubled inside them) or
 * braces keeping separators and '=' as text. Each option is a StringTriple: first the option as
 * written, second its name in lower case, third its value. A token without '=' has no name, or in
 * pair mode is a name without a value (third null).
 */
public class OptionTokenizer {
    private final String text;
    private int pos;
    private char separator = ';';
    private boolean pairMode;

    public OptionTokenizer(String text) {
        this.text = text == null ? "" : text;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public void setPairMode(boolean pairMode) {
        this.pairMode = pairMode;
    }

    /**
     * The next option, or null after the last.
     */
    public StringTriple next() throws Exception {
        while (pos < text.length() && (text.charAt(pos) == separator || Character.isWhitespace(text.charAt(pos)))) {
            pos++;
        }
        if (pos >= text.length()) {
            return null;
        }
        int start = pos;
        StringBuilder name = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != '=' && text.charAt(pos) != separator) {
            name.append(text.charAt(pos++));
        }
        StringTriple triple = new StringTriple();
        if (pos >= text.length() || text.charAt(pos) == separator) {
            triple.first = text.substring(start, pos).trim();
            triple.second = pairMode && name.toString().trim().length() > 0 ? name.toString().trim().toLowerCase() : null;
            return triple;
        }
        pos++;
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        StringBuilder value = new StringBuilder();
        char open = pos < text.length() ? text.charAt(pos) : 0;
        if (open == '\'' || open == '"' || open == '{') {
            char close = open == '{' ? '}' : open;
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    throw new rssbus.RSBException("Options", "Unterminated quoted value in options: " + text.substring(start));
                }
                char ch = text.charAt(pos++);
                if (ch == close) {
                    if (close != '}' && pos < text.length() && text.charAt(pos) == close) {
                        value.append(ch);
                        pos++;
                        continue;
                    }
                    break;
                }
                value.append(ch);
            }
            while (pos < text.length() && text.charAt(pos) != separator) {
                pos++;
            }
        } else {
            while (pos < text.length() && text.charAt(pos) != separator) {
                value.append(text.charAt(pos++));
            }
        }
        triple.first = text.substring(start, pos).trim();
        String key = name.toString().trim();
        triple.second = key.length() == 0 ? null : key.toLowerCase();
        triple.third = open == '\'' || open == '"' || open == '{' ? value.toString() : value.toString().trim();
        return triple;
    }
}
