package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class MessageTablesTest {
  @AfterEach
  void english() {
    Localizer.setLanguage("en");
  }

  @Test
  void messagesAreFilledInTheLanguageSet() {
    assertEquals("Unknown database 'x' for 'a'.", LocalizedMessages3.formatMessage("Unknown database '{0}' for '{1}'.", "x", "a"));
    assertEquals("Unable to cast [abc] to an integer.", ExceptionFactory.format(ExceptionFactory.CAST_INTEGER_FAILED, "abc"));
    Localizer.setLanguage(MessageFormatter.JAPANESE);
    assertEquals("[abc]を整数にキャストできません。", ExceptionFactory.format(ExceptionFactory.CAST_INTEGER_FAILED, "abc"));
    assertEquals("No AuthorizationCode specified.", OAuthMessages.format("No AuthorizationCode specified."));
    RSBException ex = LocalizedMessages.newException("SqlException", "The {0} column is not found.", "Name");
    assertEquals("SqlException", ex.getCode());
    assertEquals("The Name column is not found.", ex.getMessage());
  }
}
