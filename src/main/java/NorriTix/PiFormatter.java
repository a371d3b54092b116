/*
 * Formatter that takes no parameters and returns pi as text; info gives its descriptor.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class PiFormatter extends BaseFormatter implements RSBFormatter
{
   private static final String INFO =
      "<rsb:info title='PI ( )' desc='Returns the constant value of pi.'>" +
      "<ns prefix=SqlMath        name=http://www.vendor.example/formatters/string />" +
      "<output desc='The constant value of pi.' xs:type='double'/>" +
      "</rsb:info>";

   @Override
   public String info ()
   {
      return INFO;
   }

   @Override
   public String format(String[] params) throws RSBException
   {
      // Any parameter at all is an error, so only an empty array passes.
      if (params.length != 0)
         throw ExceptionFactory.create("PI", "No parameters are accepted.", new Object[0]);

      // Gives "3.141592653589793", the shortest decimal text for the double nearest pi.
      return String.valueOf(Math.PI);
   }
}
