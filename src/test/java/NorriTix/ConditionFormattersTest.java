package NorriTix;

import static NorriTix.FormatterScript.error;
import static NorriTix.FormatterScript.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConditionFormattersTest {
  @Test
  void testFormattersInScripts() throws Exception {
    assertEquals("true false N", eval("[a | alphacheck] [b | alphacheck] [none | alphacheck('Y', 'N')]", "a", "abc", "b", "ab1"));
    assertEquals("true false", eval("[a | alphanum] [b | alphanum]", "a", "ab1", "b", "ab-1"));
    assertEquals("true differs", eval("[x | compareattribute('abc')] [x | compareattribute('ABC', 'same', 'differs')]", "x", "abc"));
    assertEquals("yes false", eval("[x | contains('b', 'yes')] [x | contains('z')]", "x", "abc"));
    assertEquals("true false", eval("[a | attributegreater(5)] [b | attributegreater(5)]", "a", "7", "b", "5"));
    assertEquals("true false", eval("[a | lessthan(5)] [b | lessthan(5)]", "a", "3", "b", "5"));
    assertEquals("true false", eval("[a | isnumeric] [b | isnumeric]", "a", "123", "b", "-5"));
    assertEquals("true false", eval("[a | isspace] [none | isspace]", "a", " \t"));
    assertEquals("true false true", eval("[a | leapyear] [b | leapyear] [c | leapyear]", "a", "2024", "b", "1900", "c", "2000"));
  }

  @Test
  void theAliasClassesAreFormattersOfTheirOwnNames() throws Exception {
    // DataLakeAuthBase is an AttributeGreaterFormatter, DefaultConnector a LessThanFormatter
    assertEquals("G", eval("[x | datalakeauthbase(5, 'G', 'NG')]", "x", "7"));
    assertEquals("NL", eval("[x | defaultconnector(5, 'L', 'NL')]", "x", "9"));
  }

  @Test
  void wrongArgumentsGiveTheFormattersOwnErrors() {
    assertEquals("You must set at least one parameter.", error("[x | compareattribute]", "x", "a"));
    assertEquals("You must set at least one parameter.", error("[x | contains]", "x", "a"));
    assertEquals("You must set one parameter.", error("[x | attributegreater]", "x", "1"));
    assertEquals("You must set one parameter.", error("[x | lessthan]", "x", "1"));
  }
}
