package NorriTix;

import static NorriTix.FormatterScript.error;
import static NorriTix.FormatterScript.eval;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringFormattersTest {
  @Test
  void stringFormattersInScripts() throws Exception {
    assertEquals("a-b", eval("[x | concat('-', [y])]", "x", "a", "y", "b"));
    assertEquals("ab|abcdef", eval("[x | left(2)]|[x | left(9)]", "x", "abcdef"));
    assertEquals("mixed", eval("[x | lower]", "x", "MiXeD"));
    assertEquals("bANANa", eval("[x | replace('an', 'AN')]", "x", "banana"));
    assertEquals("|  a b|a b|", eval("|[x | rtrim]|[x | trim]|", "x", "  a b  "));
    assertEquals("|   |", eval("|[n | space]|", "n", "3"));
    assertEquals("1 0", eval("[x | startswith('ab')] [x | startswith('b')]", "x", "abc"));
    assertEquals("aXYef", eval("[x | stuff(2, 3, 'XY')]", "x", "abcdef"));
    assertEquals("bcd", eval("[x | substring(2, 3)]", "x", "abcdef"));
    assertEquals("abc", eval("[x | tostring]", "x", "abc"));
    assertEquals("A_b_.TXT", eval("[x | tofilename]", "x", "A:b?.TXT"));
    assertEquals("\"say \\\"hi\\\"\\n\"", eval("[x | jsescape('true')]", "x", "say \"hi\"\n"));
    assertEquals("hello", eval("[x | base64decode]", "x", "aGVsbG8="));
    assertEquals("<a>A", eval("[x | xmldecode]", "x", "&lt;a&gt;&#65;"));
    assertEquals("a &lt;b&gt; &amp; c", eval("[x | htmlencode]", "x", "a <b> & c"));
    assertEquals("a&nbsp;&amp;&nbsp;c", eval("[x | htmlencode('true')]", "x", "a & c"));
    assertEquals("<p>\u00a0x", eval("[x | htmldecode]", "x", "&lt;p&gt;&nbsp;x"));
    assertEquals("<a href=\"http://e.com\">a&lt;b</a>", eval("[x | link('http://e.com')]", "x", "a<b"));
    assertEquals("hello!", eval("[x | trim | lower | concat('!')]", "x", "  HeLLo "));
  }

  @Test
  void wrongArgumentsGiveTheFormattersOwnErrors() {
    assertEquals("Two parameters are required.", error("[x | left]", "x", "abc"));
    assertEquals("The count value requires a positive number.", error("[x | left(-1)]", "x", "abc"));
    assertEquals("You must set one parameter.", error("[x | lower(1)]", "x", "abc"));
    assertEquals("You must set three parameters.", error("[x | replace('a')]", "x", "abc"));
    assertEquals("You must set one parameter.", error("[x | rtrim(1)]", "x", "abc"));
    assertEquals("You must set one parameter.", error("[x | space(1)]", "x", "3"));
    assertEquals("Two parameters are required.", error("[x | startswith]", "x", "abc"));
    assertEquals("You must specify an integer for the start position.", error("[x | stuff(a, 1, z)]", "x", "abc"));
    assertEquals("You must specify a positive number for the length.", error("[x | substring(1, -1)]", "x", "abc"));
    assertEquals("You must set one parameter.", error("[x | link]", "x", "abc"));
  }
}
