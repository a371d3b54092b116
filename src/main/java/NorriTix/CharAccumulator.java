package NorriTix;

/**
 * Accumulates character fragments into a character buffer.
 */
class CharAccumulator
{
  
  private char[] chars = null;

  private int length = 0;
  
  private int capacity = 0;

  public CharAccumulator()
  {
    // The default capacity is 16 characters.
    this(16);
  }

  public CharAccumulator(int initialCapacity)
  {
    this.chars = new char[initialCapacity];
    this.capacity = initialCapacity;
  }

  private void grow()
  {
    // Double the size of the array
    capacity *= 2;
    // Prevent overflow
    if (capacity < 0)
      capacity = Integer.MAX_VALUE;

    // Create a new array, copy the old array, replace it with the new array.
    char[] newChars = new char[capacity];
    // Only the first length characters are in use, so only those are copied.
    System.arraycopy(chars, 0, newChars, 0, length);
    chars = newChars;
  }

  public void append(char c)
  {
    // Add the character to the buffer
    chars[length++] = c;
	  
	  // Grow the array if necessary
    if (length == capacity)
      grow();
  }

  public int length()
  {
    return length;
  }

  public void clear()
  {
    // The array and its capacity are kept.
    length = 0;
  }

  @Override
  public String toString()
  {
    return new String(chars, 0, length);
  }

  /**
   * The second argument is an end index, not a count. For example, substring(2, 5) returns the
   * characters at 2, 3 and 4.
   */
  public String substring(int offset, int length)
  {
    // Clamp the start to the beginning of the data.
    if (offset < 0) offset = 0;

    // Decrease length if it runs off the end of the data.
    if (length > this.length) length = this.length;

    // Bounds check
    if (length <= offset)
      return "";

    // Return the substring
    return new String(chars, offset, length - offset);
  }

}
