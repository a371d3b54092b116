/*
 * Exception for configuration errors, with or without a message passed to AppException.
 */
package NorriTix;

public class ConfigException extends AppException
{
   public ConfigException()
   {
   }

   public ConfigException (String message)
   {
      super(message);
   }
}
