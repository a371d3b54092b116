package NorriTix;

import static NorriTix.FormatterScript.error;
import static NorriTix.FormatterScript.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncodingFormattersTest {
  static final String DATA = "what do ya want for nothing?";

  @Test
  void encodingFormattersInScripts() throws Exception {
    // RFC 2202 test case 2
    assertEquals("dQx4PmqwtQPqqG4xCl23OA== 750c783e6ab0b503eaa86e310a5db738",
        eval("[x | hmacmd5('Jefe')] [x | hmacmd5('Jefe', 'false')]", "x", DATA));
    assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk= effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
        eval("[x | hmacsha1('Jefe')] [x | hmacsha1('Jefe', 'false')]", "x", DATA));
    assertEquals("<img src='http://chart.apis.google.com/chart?chs=150x150&amp;cht=qr&amp;chl=a+b%26c&amp;choe=UTF-8'>",
        eval("[x | googleqrcode()]", "x", "a b&c"));

    // 41 bits of milliseconds since 2010-11-04 01:42:54.657 UTC, 5 of data center, 5 of worker, 12 of sequence
    long first = Long.parseLong(eval("[none | snowflake(3, 17)]"));
    long second = Long.parseLong(eval("[none | snowflake(3, 17)]"));
    assertEquals(3, first >> 17 & 31);
    assertEquals(17, first >> 12 & 31);
    assertTrue(Math.abs((first >> 22) + 1288834974657L - System.currentTimeMillis()) < 60000);
    assertTrue(second > first);
  }

  @Test
  void wrongArgumentsGiveTheFormattersOwnErrors() {
    assertEquals("You must set at least one parameter.", error("[x | hmacmd5]", "x", DATA));
    assertEquals("You must set at least one parameter.", error("[x | hmacsha1]", "x", DATA));
  }
}
