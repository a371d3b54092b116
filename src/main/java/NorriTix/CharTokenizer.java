package NorriTix;

/**
 * Splits its input at a delimiter character: each token is the trimmed text up to the next
 * delimiter, and the remainder the trimmed text after the tokens taken.
 */
class CharTokenizer {
  private char delimiter = ',';
  private String input = "";
  private int pos = 0;

  public void setDelimiter(char delimiter) {
    this.delimiter = delimiter;
  }

  /**
   * The text to split, read from its start.
   */
  public void setInput(String input) {
    this.input = input == null ? "" : input;
    pos = 0;
  }

  public boolean hasMore() {
    return pos < input.length();
  }

  public String nextToken() {
    int end = input.indexOf(delimiter, pos);
    if (end < 0) {
      end = input.length();
    }
    String token = input.substring(Math.min(pos, end), end).trim();
    pos = end + 1;
    return token;
  }

  /**
   * The text after the tokens taken; none is left to take after it.
   */
  public String remainder() {
    String rest = pos < input.length() ? input.substring(pos).trim() : "";
    pos = input.length();
    return rest;
  }
}
