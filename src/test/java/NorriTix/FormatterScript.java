package NorriTix;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Runs one script expression, [attr | formatter(params)], over the attributes of _input, as a
 * script's set does.
 */
final class FormatterScript {
  static String eval(String expression, String... input) throws Exception {
    return ScriptRunTest.run("<rsb:script><rsb:set attr=\"out.v\" value=\"" + expression + "\"/><rsb:push item=\"out\"/></rsb:script>", input)
        .get(0).getAttr("v");
  }

  /** The formatter's own error, as the script reports it after "The error was:". */
  static String error(String expression, String... input) {
    String message = assertThrows(ScriptException.class, () -> eval(expression, input)).getMessage();
    return message.substring(message.indexOf("The error was:\n") + 15);
  }
}
