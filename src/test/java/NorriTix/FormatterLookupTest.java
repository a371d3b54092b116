package NorriTix;

import static NorriTix.FormatterScript.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FormatterLookupTest {
  @Test
  void formattersAreFoundByTheNameTheirInfoGives() throws Exception {
    // "LOWER ( character_expression )" and "[rss:attr | tofilename()]", in any case
    assertEquals(LowerFormatter.class, FormatterScanner.find("Lower"));
    assertEquals(FileNameFormatter.class, FormatterScanner.find("tofilename"));
    // "[rss:attr | " + StringUtils.nameOf(this) + "()]": the class name without Formatter
    assertEquals(TrimFormatter.class, FormatterScanner.find("trim"));
    assertEquals("abc", eval("[x | TRIM]", "x", " abc "));
  }

  @Test
  void aFunctionGetsTheValueAsItsFirstArgumentAndAMissingOneGivesNone() throws Exception {
    assertEquals("xab", eval("[x | concat('a', 'b')]", "x", "x"));
    assertEquals("ab", eval("[none | concat('a', 'b')]"));
  }

  @Test
  void anUnknownNameIsAnError() {
    Exception ex = assertThrows(ScriptException.class, () -> eval("[x | nosuch]", "x", "a"));
    assertTrue(ex.getMessage().endsWith("The formatter 'nosuch' was not found."), ex.getMessage());
  }
}
