package NorriTix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

/**
 * Reads the view definitions of a file as UserDefinedViewWriter writes them: one JSON object whose
 * members are the views, each an object with the view's "query". A file that does not exist holds
 * no views.
 */
public class ViewDefinitionReader {
    private final String path;
    private final MetaLogger logger;
    private final List<String[]> views = new ArrayList<String[]>();
    private int position = -1;

    public ViewDefinitionReader(String path, MetaLogger logger) {
        this.path = path;
        this.logger = logger;
    }

    public void open() throws RSBException {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException ex) {
            throw new RSBException("UserDefinedViews", "The views in '" + path + "' could not be read: " + StringUtils.describe(ex), ex);
        }
        int[] at = { skip(text, 0) };
        expect(text, at, '{');
        while (peek(text, at) != '}') {
            String name = string(text, at);
            expect(text, at, ':');
            expect(text, at, '{');
            String query = null;
            while (peek(text, at) != '}') {
                String key = string(text, at);
                expect(text, at, ':');
                String value = string(text, at);
                if (key.equalsIgnoreCase("query")) {
                    query = value;
                }
                if (peek(text, at) == ',') {
                    at[0]++;
                }
            }
            expect(text, at, '}');
            views.add(new String[] { name, query });
            if (peek(text, at) == ',') {
                at[0]++;
            }
        }
    }

    private static int skip(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private char peek(String text, int[] at) throws RSBException {
        at[0] = skip(text, at[0]);
        if (at[0] >= text.length()) {
            throw new RSBException("UserDefinedViews", "The views in '" + path + "' end too soon.");
        }
        return text.charAt(at[0]);
    }

    private void expect(String text, int[] at, char c) throws RSBException {
        if (peek(text, at) != c) {
            throw new RSBException("UserDefinedViews", "The views in '" + path + "' are not valid: '" + c + "' was expected at " + at[0] + ".");
        }
        at[0]++;
    }

    /**
     * A JSON string, with its escapes (\' among them, as the writer writes it).
     */
    private String string(String text, int[] at) throws RSBException {
        expect(text, at, '"');
        StringBuilder sb = new StringBuilder();
        for (int i = at[0]; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                at[0] = i + 1;
                return sb.toString();
            }
            if (c == '\\' && i + 1 < text.length()) {
                char e = text.charAt(++i);
                int k = "nrtbf".indexOf(e);
                if (e == 'u' && i + 4 < text.length()) {
                    sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
                }
            } else {
                sb.append(c);
            }
        }
        throw new RSBException("UserDefinedViews", "The views in '" + path + "' hold a text that does not end.");
    }

    public boolean next() {
        return ++position < views.size();
    }

    public String getName() {
        return views.get(position)[0];
    }

    public String getQuery() {
        return views.get(position)[1];
    }
}
