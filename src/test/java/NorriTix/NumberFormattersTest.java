package NorriTix;

import static NorriTix.FormatterScript.error;
import static NorriTix.FormatterScript.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;
import rssbus.RSBFormatter;

class NumberFormattersTest {
  /** A script that gives n.v the values 2, x and 4, then sets out.v to the expression. */
  static final String ARRAY = "<rsb:script><rsb:set attr=\"n.v\" value=\"2\"/><rsb:set attr=\"n.v\" value=\"x\" append=\"true\"/>"
      + "<rsb:set attr=\"n.v\" value=\"4\" append=\"true\"/><rsb:set attr=\"out.v\" value=\"%s\"/><rsb:push item=\"out\"/></rsb:script>";

  @Test
  void numberFormattersInScripts() throws Exception {
    // "x" counts as 0: (2 + 0 + 4) / 3
    assertEquals("2", ScriptRunTest.run(String.format(ARRAY, "[n.v | arrayaverage]")).get(0).getAttr("v"));
    assertEquals("0.0 3.0 2.0", eval("[a | log] [b | log(2)] [c | log(10)]", "a", "1", "b", "8", "c", "100"));
    assertEquals("3.0", eval("[x | log10]", "x", "1000"));
    assertEquals("3.141592653589793", eval("[none | pi]"));
    assertEquals("3.14 3.142 3.0", eval("[x | round] [x | round(3)] [y | round(0)]", "x", "3.14159", "y", "2.5"));
    assertEquals("-1 0 1", eval("[a | sign] [b | sign] [c | sign]", "a", "-4", "b", "0", "c", "2.5"));
    assertEquals("4.0", eval("[x | sqrt]", "x", "16"));
    assertEquals("2.25", eval("[x | square]", "x", "1.5"));
    assertEquals("$1,234.50 $1,235", eval("[x | currency] [y | currency(0)]", "x", "1234.5", "y", "1234.56"));
    assertEquals("1 1.5 -1", eval("[a | modulo(3)] [b | modulo(3)] [c | modulo(3)]", "a", "7", "b", "7.5", "c", "-7"));
    assertEquals("500 Bytes|1.5 KB|2.25 MB|1 GB", eval("[a | filesize]|[b | filesize]|[c | filesize]|[d | filesize]",
        "a", "500", "b", "1536", "c", "2359296", "d", "1073741824"));
  }

  @Test
  void jsonAvgAveragesTheValuesAJsonPathSelects() throws Exception {
    String doc = "{'items': [{'price': 2}, {'price': null}, {'price': 4}, {'price': 9}], 'n': [1, 2]}".replace('\'', '"');
    // null is not counted: (2 + 4 + 9) / 3; a script writes [ and ] in a value as \[ and \]
    assertEquals("5.0 3.0 6.5 9.0 1.5", eval("[x | json_avg('$.items.price')] [x | json_avg('$.items\\[0..2\\].price')] "
        + "[x | json_avg('$.items\\[2..\\].price')] [x | json_avg('$.items\\[3\\].price')] [x | json_avg('$.n')]", "x", doc));
    assertEquals("The JSONPath [items] is not valid.", error("[x | json_avg('items')]", "x", doc));
  }

  @Test
  void defaultOperationBaseIsAModuloFormatter() throws Exception {
    assertEquals("2", eval("[x | defaultoperationbase(3)]", "x", "8"));
  }

  @Test
  void wrongArgumentsGiveTheFormattersOwnErrors() throws Exception {
    assertEquals("Unable to cast [abc] to a float.", error("[x | log]", "x", "abc"));
    assertEquals("You must set one parameter.", error("[none | log10]"));
    assertEquals("No parameters are accepted.", error("[x | pi]", "x", "1"));
    // the error is PI's own, not LOG's
    RSBFormatter pi = (RSBFormatter) ClassInstantiator.create(FormatterScanner.find("pi"));
    assertEquals("PI", assertThrows(RSBException.class, () -> pi.format(new String[] { "1" }, null)).getCode());
    assertEquals("You must set one parameter.", error("[x | sign(1)]", "x", "1"));
    assertEquals("Unable to cast [abc] to a float.", error("[x | sign]", "x", "abc"));
    assertEquals("You must set one parameter.", error("[none | square]"));
    assertEquals("You must set one parameter.", error("[x | modulo]", "x", "7"));
    assertEquals("The divisor must be a number other than 0.", error("[x | modulo(0)]", "x", "7"));
    // a formatter of one value given an array
    Exception ex = assertThrows(ScriptException.class, () -> ScriptRunTest.run(String.format(ARRAY, "[n.v | round]")));
    assertTrue(ex.getMessage().endsWith("An array was accessed as a value. Use name# to get the count, or name#1 to reference a value."), ex.getMessage());
  }
}
