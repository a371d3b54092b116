package NorriTix;

import java.util.regex.Pattern;

/**
 * A regular expression searched for anywhere in a text (anchor it with ^ and $ to match the
 * whole text).
 */
public class RegexMatcher {
  private final Pattern pattern;

  public RegexMatcher(String regex) {
    this.pattern = Pattern.compile(regex);
  }

  /**
   * With options 1 the case of letters is ignored.
   */
  public RegexMatcher(String regex, int options) {
    this.pattern = Pattern.compile(regex, (options & 1) != 0 ? Pattern.CASE_INSENSITIVE : 0);
  }

  public RegexMatch match(String text) {
    return new RegexMatch(pattern.matcher(text));
  }

  public boolean isMatch(String text) {
    return pattern.matcher(text).find();
  }
}
