/*
 * Turns doubled brackets into single ones and puts a backslash before lone brackets, tracking
 * nesting depth so that inner doubled pairs survive.
 */
package NorriTix;

class BracketUnescaper
{
   /**
    * Example: "[[x]]" gives "[x]", "a[b" gives "a\[b", and the empty string gives "".
    */
   static String unescape(String input)
   {
      char previous;
      char current;
      String blobString = "";
      int index;
      int depth = 0;

      // Each step looks at the pair that ends at index and emits the first character; a matched
      // double consumes both characters.
      for (index = 1; index < input.length(); index++)
      {
         previous = input.charAt(index - 1);
         current = input.charAt(index);

         if (previous == '[')
         {
            if (current == '[')
            {
               blobString += previous;
               index++;
               // Only the outermost "[[" loses a bracket; deeper ones keep both.
               if (depth++ != 0)
                  blobString += current;
            }
            else
            {
               blobString += '\\';
               blobString += previous;
            }
         }
         else if (previous == ']')
         {
            if (current == ']')
            {
               blobString += previous;
               index++;
               if (depth-- != 1)
                  blobString += current;
            }
            else
            {
               blobString += '\\';
               blobString += previous;
            }
         }
         else
         {
            blobString += previous;
         }
      }

      // Index equals the length only when the last character was not consumed as the second of a
      // pair, and that character is then appended unchanged.
      if (index == input.length())
         blobString += input.charAt(input.length() - 1);

      return blobString;
   }
}
