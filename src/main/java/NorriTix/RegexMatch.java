package NorriTix;

import java.util.regex.Matcher;

/**
 * The first match of a RegexMatcher in a text, or no match.
 */
public class RegexMatch {
  private final Matcher matcher;
  private final boolean found;

  RegexMatch(Matcher matcher) {
    this.matcher = matcher;
    this.found = matcher.find();
  }

  public boolean found() {
    return found;
  }

  /**
   * The text of the group, or null when there was no match or the group took no part in it.
   */
  public String group(int index) {
    return found ? matcher.group(index) : null;
  }
}
