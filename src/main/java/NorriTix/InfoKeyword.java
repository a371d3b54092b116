package NorriTix;

import rssbus.RSBException;

/**
 * info: describes the script (title, description, attr columns, inputs and outputs). When the
 * script runs, the defaults of its inputs are set on _input where it lacks them.
 */
class InfoKeyword extends BlockStatement {
  static final TagSet KEYWORDS = new TagSet("info", "rsb:info", "api:info", "arc:info");
  private OperationDescriptor info;

  InfoKeyword(ScriptNode element) {
    super(element);
  }

  /**
   * The descriptor of the info element, read once the script is parsed.
   */
  OperationDescriptor getInfo(String scriptName) {
    if (info == null) {
      info = new OperationDescriptor(element, scriptName);
    }
    return info;
  }

  @Override
  protected void run(ConnectionContext context) throws RSBException {
    AttributeSet input = context.getItem("_input");
    for (AttributeSet entry : getInfo(null).getEntries("input")) {
      String def = entry.getAttr("default");
      if (def != null && entry.getName() != null && input.getValues(entry.getName()) == null) {
        input.setAttr(entry.getName(), def);
      }
    }
  }

  @Override
  public void bindWriter(CodeBuilder builder) {
    // the info is written once, by the frame's writeInfo
  }
}
