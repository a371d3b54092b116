/*
 * Rewrites a one-argument LENGTH call into OCTET_LENGTH with the same arguments. It keeps the
 * call's alias, or else aliases the result LENGTH.
 */
package NorriTix;

final class OctetLengthRewriter implements ItemResolver
{
  private static final String LENGTH_NAME = "LENGTH";

  @Override
  public AbstractKeyParameter resolve(BaseNamedItem item)
    throws Exception
  {
    // The unchecked cast relies on isSupported having accepted the item first.
    FunctionCall func = (FunctionCall)item;
    FunctionCall obj = null;

    if (func.hasAlias())
      obj = new FunctionCall("OCTET_LENGTH", func.getAlias(), func.getArguments());
    else {
      obj = new FunctionCall("OCTET_LENGTH", "LENGTH", func.getArguments());
    }
    return obj;
  }

  @Override
  public boolean isSupported(BaseNamedItem item)
  {
    if (!(item instanceof FunctionCall))
      return false;

    FunctionCall func = (FunctionCall)item;

    return (StringUtils.areEqual("LENGTH", func.getName())) && (1 == func.getArguments().size());
  }

}
