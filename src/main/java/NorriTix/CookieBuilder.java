/*
 * Builds a string of key=value pairs joined by ';', quoting each value only as far as its
 * characters need; clear starts again with an empty string.
 */
package NorriTix;

import java.util.regex.Pattern;

public class CookieBuilder {
   private static Pattern ESCAPE_PATTERN = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");
   private StringBuilder builder;

   public CookieBuilder() {
      this.builder = new StringBuilder();
   }

   public void add(String key, String value) {
      appendPair(this.builder, key, value);
   }

   public String build() {
      return this.builder.toString();
   }

   public void clear() {
      this.builder = new StringBuilder();
   }

   private static void appendPair(StringBuilder to, String key, String value) {
      if(key != null) {
         // 59 is ';', so no separator is added to an empty builder or after a ';' that is already
         // there.
         if(to.length() > 0 && to.charAt(to.length() - 1) != 59) {
            to.append(";");
         }

         // Any '=' in a key is doubled; a null key adds nothing, and a null value leaves just
         // "key=".
         to.append(key.replaceAll("=", "=="));
         to.append("=");
         if(value != null) {
            // Values without quotes, '=', ';', whitespace or control characters are written bare,
            // with an empty value written as ''. Otherwise, a value with no double quote or with a
            // single quote is wrapped in double quotes, and all other values are wrapped in single
            // quotes.
            if(ESCAPE_PATTERN.matcher(value).find()) {
               to.append(value.equals("")?"''":value);
            } else if(value.indexOf(34) <= -1 || value.indexOf(39) != -1) {
               // Inner double quotes are doubled, so a b becomes "a b".
               to.append('"');
               to.append(value.replaceAll("\"", "\"\""));
               to.append('"');
            } else {
               // Reached only when the value has a double quote and no single quote, so say "hi"
               // becomes 'say "hi"'.
               to.append('\'');
               to.append(value);
               to.append('\'');
            }

         }
      }
   }
}
