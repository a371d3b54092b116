package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ConnectionStringTest {
  @Test
  void parsesWhatCookieBuilderWrites() {
    CookieBuilder b = new CookieBuilder();
    b.add("URI", "/data/a;b.json");
    b.add("Other", "say \"hi\"");
    b.add("Key=Name", "it's");
    b.add("Empty", "");
    b.add("Plain", "JSON");
    Hashtable attrs = AppAttributeUtil.parseAttributes(b.build());
    assertEquals("/data/a;b.json", attrs.get("URI"));
    assertEquals("say \"hi\"", attrs.get("Other"));
    assertEquals("it's", attrs.get("Key=Name"));
    assertEquals("", attrs.get("Empty"));
    assertEquals("JSON", attrs.get("Plain"));
    assertEquals(5, attrs.size());
  }

  @Test
  void bracesKeepSemicolonsAndEmptyPartsAreSkipped() {
    Hashtable attrs = AppAttributeUtil.parseAttributes(";URI={a;b};;Flag;Format= 'XML' ;");
    assertEquals("{a;b}", attrs.get("URI"));
    assertEquals("", attrs.get("Flag"));
    assertEquals("XML", attrs.get("Format"));
    assertEquals(3, attrs.size());
  }

  @Test
  void remainderDecodesPercentEscapesOnly() {
    assertEquals("URI=/tmp/a b.json;X=1+2;Y=100%", DriverSupport.decode("URI=/tmp/a%20b.json;X=1+2;Y=100%"));
    assertEquals("caf\u00e9", DriverSupport.decode("caf%C3%A9"));
    assertFalse(DriverSupport.decode("%zz").isEmpty());
  }
}
