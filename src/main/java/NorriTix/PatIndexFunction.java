/*
 * Implements a PATINDEX function that returns the 1-based position of the first match of a
 * LIKE-style pattern in a string. The result is 0 when nothing matches or the pattern has no '%'
 * at either end, and null when the pattern is null or empty. The '%' at each end decides the regex
 * anchors before the remaining characters are translated one by one.
 */
package NorriTix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatIndexFunction extends BaseFunction
        {
    public PatIndexFunction() {
        super("PATINDEX", 4, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (!isNull(args[0]) && converter.asString(args[0], (String) null).length() > 0) {
            String pattern = converter.asString(args[0], (String) null);
            boolean leading = pattern.startsWith("%");
            boolean trailing = pattern.endsWith("%");
            // translate the '%' wildcards into regex anchors
            String str;
            // %ab% gives ab with no anchors, %ab gives ab$, and ab% gives ^ab; a lone % gives an
            // empty regex, which matches at the start, so the result is 1.
            if (leading && trailing) {
                str = pattern.substring(1, Math.max(1, pattern.length() - 1));
            } else if (leading && !trailing) {
                str = pattern.substring(1) + "$";
            } else if (!leading && trailing) {
                str = "^" + pattern.substring(0, pattern.length() - 1);
            } else {
                // Without a '%' at either end the function returns 0 and does no matching.
                return 0;
            }
            StringBuffer stringBuffer = new StringBuffer();
            for (int pos = 0; pos < str.length(); pos++) {
                char ch = str.charAt(pos);
                // '_' becomes ".", matching one character, and an inner '%' becomes ".*". Regex
                // metacharacters are escaped, except the anchors added above and a '^' that
                // negates a [...] set; the sets themselves go into the regex unchanged.
                if (ch == '_') {
                    stringBuffer.append('.');
                } else if (ch == '%') {
                    stringBuffer.append(".*");
                } else if ("\\.()*+?{}|$^".indexOf(ch) >= 0 && !(pos == 0 && !leading)
                        && !(pos == str.length() - 1 && !trailing) && !(ch == '^' && pos > 0 && str.charAt(pos - 1) == '[')) {
                    stringBuffer.append('\\').append(ch);
                } else {
                    stringBuffer.append(ch);
                }
            }
            Matcher matcher = Pattern.compile(stringBuffer.toString()).matcher(converter.asString(args[1], (String) null));
            if (matcher.find()) {
                // start() is 0-based: pattern %b% on abc matches at 1 and returns 2.
                return matcher.start() + 1;
            }
            return 0;
        }
        return null;
    }
}
