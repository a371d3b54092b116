/*
 * Self-checking tests for XmlQueryDocument, run from main. Each test loads FEED_XML into a fresh
 * parser, queries it with selectTables or selectPaths, and compares result sizes, values and the
 * parser's parse count with expected numbers. A failed check throws an Exception carrying both
 * values, which stops main before the later tests, so ALL PASS prints only when all five pass.
 */
package NorriTix;

import java.util.Hashtable;
import java.util.Vector;

class FeedPropertiesTest
{
  private XmlQueryDocument parser = null;
  /**
   * The content element holds one m:properties block and two a:properties blocks. Each block lists
   * a prefixed CreatedOn field and null-marked fields, and the first block also nests a typed
   * Value.
   */
  public static String FEED_XML = 
    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n  <entry xml:base=\"https://crm.example/MSCRM2011/XRMServices/2011/OrganizationData.svc/\">\n    <content type=\"application/xml\">\n      <m:properties>\n        <d:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:01Z</d:CreatedOn>\n        <d:new_FieldOne m:null=\"true\"/>\n        <d:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n        <d:statecode m:type=\"Microsoft.Crm.Sdk.Data.Services.OptionSetValue\">\n          <Value m:type=\"Edm.Int32\">0</Value>\n        </d:statecode>\n      </m:properties>\n      <a:properties>\n        <b:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:02Z</b:CreatedOn>\n        <b:new_FieldOne m:null=\"true\"/>\n        <b:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n      </a:properties>\n      <a:properties>\n        <c:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:03Z</c:CreatedOn>\n        <c:new_FieldOne m:null=\"true\"/>\n        <c:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n      </a:properties>\n    </content>\n  </entry>\n</feed>";

  public static void main(String[] x)
    throws Exception
  {
    // A new instance for each test keeps one test's parser state out of the next.
    new FeedPropertiesTest().testNoMatch();
    new FeedPropertiesTest().testProperties();
    new FeedPropertiesTest().testAtomProperties();
    new FeedPropertiesTest().testUnprefixedProperties();
    new FeedPropertiesTest().testXPathPaths();

    System.out.println("ALL PASS");
  }

  public FeedPropertiesTest() {}

  private void load(String xml)
    throws Exception
  {
    this.parser = new XmlQueryDocument(null, xml);
  }

  public void testNoMatch() throws Exception {
    load(FEED_XML);
    // Each test records the parse count after loading and checks how much it has grown; here an
    // unmatched path returns no tables and the count rises by exactly 2.
    int i = this.parser.getParseCount();
    assertCount(this.parser.selectTables("/feed/entry/content/nofound/").size(), 0);
    assertCount(this.parser.getParseCount(), i + 2);
  }

  public void testProperties() throws Exception {
    load(FEED_XML);
    int i = this.parser.getParseCount();
    // With the full prefix only the m:properties block matches. Each table maps a field name to a
    // Vector of that field's values, so the CreatedOn text is read from element 0.
    Vector v_results = this.parser.selectTables("/feed/entry/content/m:properties/");
    assertCount(v_results.size(), 1);
    assertString((String)((Vector)((Hashtable)v_results.get(0)).get("d:CreatedOn")).get(0), "2011-08-24T19:07:01Z");
    assertCount(this.parser.getParseCount(), i + 3);
  }

  public void testAtomProperties() throws Exception {
    load(FEED_XML);
    int i = this.parser.getParseCount();
    // a:properties matches two blocks, returned in document order, and the count rises by 4.
    Vector v_results = this.parser.selectTables("/feed/entry/content/a:properties/");
    assertCount(v_results.size(), 2);
    assertString((String)((Vector)((Hashtable)v_results.get(0)).get("b:CreatedOn")).get(0), "2011-08-24T19:07:02Z");
    assertString((String)((Vector)((Hashtable)v_results.get(1)).get("c:CreatedOn")).get(0), "2011-08-24T19:07:03Z");
    assertCount(this.parser.getParseCount(), i + 4);
  }

  public void testUnprefixedProperties() throws Exception {
    load(FEED_XML);
    int i = this.parser.getParseCount();
    // Without a prefix, properties matches all three blocks, m: and a: alike, in document order,
    // and the count rises by 5. Across the tests the growth is the match count plus 2: 0 matches
    // give +2, 1 gives +3, 2 gives +4 and 3 gives +5.
    Vector v_results = this.parser.selectTables("/feed/entry/content/properties/");
    assertCount(v_results.size(), 3);
    assertString((String)((Vector)((Hashtable)v_results.get(0)).get("d:CreatedOn")).get(0), "2011-08-24T19:07:01Z");
    assertString((String)((Vector)((Hashtable)v_results.get(1)).get("b:CreatedOn")).get(0), "2011-08-24T19:07:02Z");
    assertString((String)((Vector)((Hashtable)v_results.get(2)).get("c:CreatedOn")).get(0), "2011-08-24T19:07:03Z");
    assertCount(this.parser.getParseCount(), i + 5);
  }

  public void testXPathPaths() throws Exception {
    load(FEED_XML);
    int i = this.parser.getParseCount();
    // selectPaths lists each child of content as an indexed path, numbering same-named siblings
    // separately, which gives m:properties[1], a:properties[1] and a:properties[2].
    Vector paths = this.parser.selectPaths("/feed/entry/content/", "");
    assertString((String)paths.get(0), "/feed/entry[1]/content[1]/m:properties[1]");
    assertString((String)paths.get(1), "/feed/entry[1]/content[1]/a:properties[1]");
    assertString((String)paths.get(2), "/feed/entry[1]/content[1]/a:properties[2]");
    assertCount(this.parser.getParseCount(), i + 2);
  }

  /**
   * The actual value comes first and the expected value second, and the message labels them in
   * that order.
   */
  private void assertCount(int eCounts, int count) throws Exception {
    if (eCounts != count)
      throw new Exception("This input doesn't match the expected number.\r\nThis input is " + eCounts + ".\r\n" + "The expected number is " + count + ".\r\n");
  }

  private void assertString(String aParam, String exp) throws Exception
  {
    if (!aParam.equals(exp))
      throw new Exception("This input doesn't match the expected string.\r\nThis input is " + aParam + ".\r\n" + "The expected string is " + exp + ".\r\n");
  }
}
