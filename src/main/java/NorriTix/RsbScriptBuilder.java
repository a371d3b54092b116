package NorriTix;

import java.io.File;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * Builds a script tree from scanner callbacks. Text between tags becomes rsb:print nodes under the
 * current node. The parsed root frame can then be executed or written out as a generated page.
 */
public class RsbScriptBuilder implements ScriptFrame, ScannerListener {

   /// <summary>
   ///   This is the root of the parsed script tree structure.
   /// </summary>
   public ScriptNode scriptNode = null;

   /// <summary>
   ///   this is the root frame for the script being parsed.
   /// </summary>
   public Frame scriptRoot = null;

   /// <summary>
   ///   file name of the script
   /// </summary>
   private String scriptPath;

   /// <summary>
   ///   insert rsb:script elements around the parsed text
   /// </summary>
   public boolean wrapInRoot = true;
   /**
    * Whether parseScript keeps the parsed script in the site cache under its file name.
    */
   public boolean cacheEnabled = true;
   /**
    * A new scanner is created on every parse call. Callbacks read its current node and line.
    */
   private ScriptScanner parser;
   /**
    * This is the last print node created, together with its parent. Later text under the same
    * parent is appended to it instead of creating a new node.
    */
   private PrintStatement printNode;
   private ScriptNode printParent;
   /**
    * Parse messages are collected here and thrown together once scanning ends. Parse resets this
    * to "" before scanning.
    */
   private String errors;
   /**
    * Holds code text until the next text or tag event. pendingText marks that a tag boundary must
    * flush it.
    */
   private StringBuffer textBuffer = new StringBuffer();
   private boolean pendingText = false;

   /// <summary>
   ///   source text of the script being parsed
   /// </summary>
   private String language = "";

   /// <summary>
   ///   name of the script, pushed on the context while the script runs.
   /// </summary>
   private String scriptName = null;

   /// <summary>
   ///   ignore the case of the tags.
   /// </summary>
   private boolean ignoreCase = false;
   private String contextName = null;

   /// <summary>
   ///   keep a flag to know if the HTML text should be expanded as text or discarded
   /// </summary>
   private boolean inScript = true;
   private String outputHeader = null;
   private String outputFooter = null;


   /// <summary>
   ///   create a builder for a script file
   /// </summary>
   /// <param name = "fileName">the script is found in the file system</param>
   public RsbScriptBuilder(String fileName) {
      // A null name leaves scriptPath and scriptName null, so parseScript throws and execute
      // pushes no name.
      if (fileName != null) {
         scriptPath = PathUtil.resolvePath((ConnectionContext) null, fileName);

         scriptName = PathUtil.getFileName(scriptPath);
      } else {
         Object o = null;
      }
      printParent = null;
      printNode = null;
   }

   /**
    * The path is stored as given, without resolving. internalId is the name pushed on the script
    * stack.
    */
   public RsbScriptBuilder(String fileName, String internalId) {
      scriptPath = fileName;
      scriptName = internalId;
      printParent = null;
      printNode = null;
   }

   @Override
   public Frame getRoot() {
      return scriptRoot;
   }

   @Override
   public OperationDescriptor getInfo() {
      return scriptRoot == null ? null : scriptRoot.getInfo(scriptName);
   }

   @Override
   public void execute(ConnectionContext _ctx) throws RSBException {
      try {
         if (scriptName != null) {
            _ctx.scriptStack.push(scriptName);
         }

         if (scriptRoot != null) {
            // the running script's frame, which [_rsb.script] names
            _ctx.runtime.frames.push(scriptRoot);
            try {
               scriptRoot.execute(_ctx);
            } finally {
               _ctx.runtime.frames.pop();
            }
         }
      } finally {
         if (scriptName != null) {
            _ctx.scriptStack.pop();
         }

      }
   }

   /// <summary>
   ///   generate the code using the specified Code Builder
   /// </summary>
   /// <param name = "theBuilder">CodeBuilder to use for generating the code.</param>
   /// <param name = "path">to be used generating the code.</param>
   public void writeTemplate(CodeBuilder theBuilder, String path) throws RSBException {
      // All three page writers dereference scriptRoot, so parse must succeed first. Any other
      // builder gets only an rsb:script element.
      if (theBuilder instanceof ClassCodeBuilder) {
         writeCSharpPage((ClassCodeBuilder) theBuilder, path);
      } else if (theBuilder instanceof AspCodeBuilder) {
         writeAspPage((AspCodeBuilder) theBuilder, path);
      } else if (theBuilder instanceof JspCodeBuilder) {
         writeJspPage((JspCodeBuilder) theBuilder, path);
      } else {
         theBuilder.writeKeyword("rsb:script");
      }
   }

   /**
    * Emits a class that extends RSBRootKeyWord. Sections are written in this order: info, body,
    * declarations, functions. execRSB then delegates to Exec with this instance.
    */
   private void writeCSharpPage(ClassCodeBuilder csharpBuilder, String _filename) throws RSBException {
      csharpBuilder.append("/*#");
      csharpBuilder.append("using RSSBus.core").endStatement();
      csharpBuilder.append("using System.Reflection").endStatement();
      csharpBuilder.append("#*/").newLine();
      csharpBuilder.appendFormat("package {0}", new String[]{CodeBuilder.getNamespace(_filename, true)}).endStatement().newLine();
      csharpBuilder.append("import core.*").endStatement();
      csharpBuilder.append("import rssbus.*").endStatement();
      csharpBuilder.append("import rssbus.oputils.common.*").endStatement();
      csharpBuilder.append("import java.io.*").endStatement();
      csharpBuilder.newLine();

      String className = CodeBuilder.getClassName(_filename);
      csharpBuilder.append("/*#[Obfuscation(Feature = \"rename /type:" + CodeBuilder.getNamespace(_filename, false) + "." + className + "\", Exclude = true)]#*/").newLine();
      csharpBuilder.appendFormat("public class {0} extends RSBRootKeyWord implements RSBLocalExecutable ", new String[]{className}).append("{").newLine().newLine().indent();

      scriptRoot.writeInfo(csharpBuilder, className);
      scriptRoot.writeBody(csharpBuilder, false);
      scriptRoot.writeDeclarations(csharpBuilder, false);
      scriptRoot.writeFunctions(csharpBuilder, false);
      csharpBuilder.append("public RSBRootKeyWord getRootKeyWord() { return this; } ").newLine().newLine();
      csharpBuilder.append("public void execRSB(RSBIntContext ");
      csharpBuilder.appendContextVariable().append(") throws RSBException { Exec(this, ");
      csharpBuilder.appendContextVariable().append("); }").newLine();

      csharpBuilder.unindent().append("}").newLine();
   }

   /**
    * Nothing is written when the path has no file-name part. Each section can be switched off
    * through its option and is on by default. The header opens a try block that only the footer
    * closes, so header and footer must be enabled together.
    */
   private void writeAspPage(AspCodeBuilder aspBuilder, String _filename) throws RSBException {
      File fi = new File(_filename);
      String fileName = fi.getName();
      if (!StringUtils.isNullOrEmpty(fileName)) {
         if (aspBuilder.isEnabled("header", true)) {
            aspBuilder.append("<%@ Page Language=\"C#\" %>").newLine();
            aspBuilder.append("<%@ import Namespace=\"CData\" %>").newLine();
            aspBuilder.newLine();

            aspBuilder.append("<%").newLine().indent();
            // Starts as null so the generated catch can tell whether the context was created.
            aspBuilder.append("RSBContext ").append(aspBuilder.getContextVariable()).append(" = null").endStatement();
            aspBuilder.append("try {").newLine().indent();
            aspBuilder.append(aspBuilder.getContextVariable()).append(" = new RSBContext(\"" + aspBuilder.getOption("rtk", "") + "\")").endStatement();
         }

         if (aspBuilder.isEnabled("info", true)) {
            scriptRoot.writeInfo(aspBuilder, fileName);
         }

         if (aspBuilder.isEnabled("body", true)) {
            scriptRoot.writeBody(aspBuilder, false);
         }

         if (aspBuilder.isEnabled("footer", true)) {
            // Notifies the context of the failure if it exists, otherwise rethrows.
            aspBuilder.unindent().append("} catch (Exception ex) {").newLine().indent();
            aspBuilder.append("if (").append(aspBuilder.getContextVariable()).append(" != null) ").append(aspBuilder.getContextVariable()).append(".Notify(ex)").endStatement();
            aspBuilder.append("else throw").endStatement();
            aspBuilder.unindent().append("}").newLine();
            aspBuilder.unindent().append("%>").newLine();
         }
      }
   }

   /**
    * Same structure as the ASP page: options switch sections on, and header and footer must pair
    * to close the try block. The two page directives are appended without line breaks.
    */
   private void writeJspPage(JspCodeBuilder jspBuilder, String _filename) throws RSBException {
      File fi = new File(_filename);
      String fileName = fi.getName();
      if (!StringUtils.isNullOrEmpty(fileName)) {
         if (jspBuilder.isEnabled("header", true)) {
            jspBuilder.append("<%@ page contentType=\"text/html;charset=UTF-8\" language=\"java\" %>");
            jspBuilder.append("<%@ page import=\"cdata.*\" %>");
            jspBuilder.append("<%").newLine().indent();
            jspBuilder.append("RSBContext ").append(jspBuilder.getContextVariable()).append(" = null").endStatement();
            jspBuilder.append("try {").newLine().indent();
            jspBuilder.append(jspBuilder.getContextVariable()).append(" = new RSBContext(application, request, response, \"" + jspBuilder.getOption("rtk", "") + "\")").endStatement();
         }

         if (jspBuilder.isEnabled("info", true)) {
            scriptRoot.writeInfo(jspBuilder, fileName);
         }

         if (jspBuilder.isEnabled("body", true)) {
            scriptRoot.writeBody(jspBuilder, false);
         }

         if (jspBuilder.isEnabled("footer", true)) {
            jspBuilder.unindent().append("} catch (Throwable ex) {").newLine().indent();
            jspBuilder.append("if (").append(jspBuilder.getContextVariable()).append(" != null) ").append(jspBuilder.getContextVariable()).append(".notify(ex)").endStatement();
            jspBuilder.append("else throw ex").endStatement();
            jspBuilder.unindent().append("}").newLine();
            jspBuilder.unindent().append("%>");
         }
      }
   }

   /// <summary>
   ///   read and parse the script file
   /// </summary>
   /// <param name = "_scriptFileName">file name of the script</param>
   private void parseFile(String _scriptFileName) throws RSBException {
      // A non-empty contextName is passed where the default encoding otherwise goes.
      String prefix = null;
      if (StringUtils.isNullOrEmpty(contextName)) {
         prefix = PathUtil.readFile(null, _scriptFileName, Defaults.ENCODING);
      } else {
         prefix = PathUtil.readFile((RSBContext) null, _scriptFileName, contextName);
      }
      // The file contents go in as the source, and the file path as the scanner's file name.
      parse(scriptName, _scriptFileName, prefix, null, null);
   }

   /**
    * Emits buffered text only up to the last line break. The break, a CR just before it, and any
    * text after it are dropped. "a\r\nb" emits "a"; "ab\n" emits "ab"; text with no break is
    * emitted whole.
    */
   private void flushText() {
      int index = textBuffer.lastIndexOf("\n");
      String finalText = null;

      if (index != -1) {
         if ((index > 0) && (textBuffer.charAt(index - 1) == '\r')) {
            --index;
         }
         finalText = textBuffer.substring(0, index);
      } else {
         finalText = textBuffer.toString();
      }

      emitPrint(finalText);
   }

   /**
    * Text under the same parent as the last print node is appended to that node. Otherwise a new
    * rsb:print child is created. Text is dropped when the scanner has no current node. Failures
    * are collected in errors rather than thrown.
    */
   private void emitPrint(String text) {
      try {
         ScriptNode parent = parser.currentNode;
         if (parent == null) {
            return;
         }

         if ((printParent == parent) && (printNode != null)) {
            printNode.appendText(text);
         } else {
            ScriptNode child = new ScriptNode(
                  parent,
                  "http://www.rssbus.com/ns?RsbOps/v2/",
                  "rsb:print",
                  "rsb",
                  "print",
                  new Vector(),
                  new Vector(),
                  -1,
                  -1,
                  parser,
                  parser.line);

            child.text.append(text);
            StatementFactory.createStatement(child);

            parent.addChild(child);

            printParent = parent;
            // This cast relies on the factory creating a PrintStatement for an rsb:print node.
            printNode = (PrintStatement) child.statement;
         }
      } catch (RSBException ex) {
         errors += "Code: " + ex.getCode() + "\nMessage: " + StringUtils.describe(ex) + "\n";
      }
   }

   /// <summary>
   ///   process the HTML text
   /// </summary>
   /// <param name = "text">the HTML text to process</param>
   @Override
   public void onText(String text) {
      // avoid to generate a wrong prints of html text parts.
      if (!inScript) {
         return;
      }

      if ((text == null) || (text.length() == 0)) {
         return;
      }

      // Any code text buffered earlier is emitted together with this text, then the buffer is
      // cleared.
      textBuffer.append(text);
      emitPrint(textBuffer.toString());
      pendingText = true;
      textBuffer.setLength(0);
   }

   /// <summary>
   ///   this is informed when a section of the parsed document is ignored
   /// </summary>
   @Override
   public void onIgnored(String text) {
   }

   /// <summary>
   ///   an rssscript tag is starting to parse
   ///   start one scanner state and a new Rssbus node.
   /// </summary>
   /// <param name = "fileName">the name of the file where the tag is used. Used for errors.</param>
   /// <param name = "nodeName">RSBScript tag name</param>
   /// <param name = "nodeAttrs">RSBScript attributes</param>
   /// <param name = "selfClosing">if the tag is self closing or not</param>
   @Override
   public void onTagStart(String fileName, String nodeName, String nodeAttrs, boolean selfClosing) {
      // Pending text is flushed first so its print node comes before the new tag's node.
      if (pendingText && inScript) {
         flushText();
      }

      // Any tag start turns text capture back on.
      inScript = true;
      textBuffer.setLength(0);
      pendingText = false;

      ScriptNode parent = parser.currentNode;
      try {
         StatementFactory.createStatement(parent);
         // The link to the last print node is dropped, so text after the tag gets a new print node
         // instead of joining text from before it.
         if (printNode != null) {
            printNode = null;
         }
      } catch (RSBException ex) {
         errors += ex.getCode() + " -- " + ex.getDetails() + " -- " + StringUtils.describe(ex) + "\n";
      }
   }

   /// <summary>
   ///   embedded script starts.
   /// </summary>
   /// <param name = "filename">the name of the file with the script.</param>
   @Override
   public void onScriptStart(String filename) {
   }

   /// <summary>
   ///   the end of file is reached.
   /// </summary>
   /// <param name = "location">location of the end of file</param>
   /// <param name = "filename">filename name of the processed file.</param>
   @Override
   public void onEndOfFile(int location, String filename) {
   }

   /// <summary>
   ///   an exception has been thrown.
   /// </summary>
   /// <param name = "text">Text of the exception.</param>
   @Override
   public void onError(String text, String[] args) {
   }

   /// <summary>
   ///   part of the text to process in the generated code
   /// </summary>
   /// <param name = "text">it is used to output the element</param>
   @Override
   public void onCode(String text) {
      // Only buffered here. It is emitted with the next text event or flushed at the next tag
      // boundary.
      textBuffer.append(text);
   }

   /// <summary>
   ///   some comment is found in the HTML.
   ///   like <!text>
   /// </summary>
   /// <param name = "text">comment</param>
   @Override
   public void onComment(String text) {
      // Comments are kept literally as "<!text>" in a print node of their own. They are never
      // merged with neighbouring text.
      if ((text == null) || (text.length() == 0)) {
         return;
      }

      ScriptNode parent = parser.currentNode;
      if (parent == null) {
         return;
      }

      try {
         ScriptNode child = new ScriptNode(
               parent,
               "http://www.rssbus.com/ns?RsbOps/v2/",
               "rsb:print",
               "rsb",
               "print",
               new Vector(),
               new Vector(),
               -1,
               -1,
               parser,
               parser.line);

         child.text.append("<!" + text + ">");
         StatementFactory.createStatement(child);

         parent.addChild(child);
         printNode = null;
      } catch (RSBException ex) {
         errors += "Code: " + ex.getCode() + "\nMessage: " + StringUtils.describe(ex) + "\n";
      }

      // Makes the next tag boundary flush the buffer.
      pendingText = true;
   }

   /// <summary>
   ///   Xml processing text
   ///   <? text ?>
   /// </summary>
   /// <param name = "text"> xml processing text</param>
   @Override
   public void onProcessingInstruction(String text) {
      // Kept literally as "<?text?>" in a print node of their own.
      if ((text == null) || (text.length() == 0)) {
         return;
      }

      ScriptNode parent = parser.currentNode;
      if (parent == null) {
         return;
      }

      try {
         ScriptNode child = new ScriptNode(
               parent,
               "http://www.rssbus.com/ns?RsbOps/v2/",
               "rsb:print",
               "rsb",
               "print",
               new Vector(),
               new Vector(),
               -1,
               -1,
               parser,
               parser.line);

         child.text.append("<?" + text + "?>");
         StatementFactory.createStatement(child);

         parent.addChild(child);
         printNode = null;
      } catch (RSBException ex) {
         errors += "Code: " + ex.getCode() + "\nMessage: " + StringUtils.describe(ex) + "\n";
      }

      pendingText = true;
   }

   /// <summary>
   ///   start of a known rsb or script tag
   /// </summary>
   /// <param name = "fileName">the name of the file where the tag is used. Used for errors.</param>
   /// <param name = "nodeName">RSBScript tag name</param>
   @Override
   public void onKnownTag(String fileName, String nodeName) {
   }

   /// <summary>
   ///   a tag is being closed
   /// </summary>
   /// <param name = "fileName">the name of the file where the tag is used. Used for errors.</param>
   /// <param name = "nodeName">current rss or script tag that is being closed.</param>
   /// <param name = "nodeAttrs">attributes of the closing tag. non used now.</param>
   /// <param name = "selfClosing">if the tag is self closing or not</param>
   @Override
   public void onTagEnd(String fileName, String nodeName, String nodeAttrs, boolean selfClosing) {
      // The flush must come before the root check, so text inside the root is still emitted.
      if (pendingText && inScript) {
         flushText();
      }

      // Ending the root stops capture of any trailing text.
      if (ScriptKeyword.KEYWORDS.matches(nodeName)) {
         inScript = false;
      }

      textBuffer.setLength(0);
      pendingText = false;
   }

   /// <summary>
   ///   the end of the tag section was reached.
   /// </summary>
   /// <param name = "fileName">the name of the file where the tag is used. Used for errors.</param>
   /// <param name = "nodeName">current rss or script tag that is being closed.</param>
   @Override
   public void onTagSectionEnd(String fileName, String nodeName) {
   }

   /// <summary>
   ///   return the parsed structure.
   /// </summary>
   public ScriptNode getDocument() throws ScriptException {
      // Valid only after parse has created the scanner.
      parser.moveTo("/");
      return parser.currentNode;
   }

   /// <summary>
   ///   Test if the file exists or not
   /// </summary>
   public boolean fileExists() {
      // An empty path, or any exception from the file service, is reported as false.
      if ((scriptPath == null) || scriptPath.equals("")) {
         return false;
      }

      FileServiceImpl service = new FileServiceImpl(null);
      try {
         return service.exists(scriptPath, "");
      } catch (Exception ex) {
         return false;
      }
   }

   public void parseScript() throws RSBException {
      // Check the script file name
      if ((scriptPath == null) || scriptPath.equals("")) {
         throw new RSBException("rsb:parse", "The script filename should be specified.");
      }

      if (!fileExists()) {
         throw new RSBException("rsb:parse", "The file '" + scriptPath + "' does not exist.");
      }

      parseFile(scriptPath);
      if (cacheEnabled) {
         SiteCache.getInstance().register(PathUtil.getFileName(scriptPath), SiteCache.SCRIPT, this);
      }
   }

   public void parse(String name, String prefix, String source, String preamble, String postamble) throws RSBException {
      try {
         scriptName = name;

         // Every callback runs against this scanner during the scan calls below.
         parser = new ScriptScanner(this, this);
         parser.setIgnoreCase(ignoreCase);
         parser.setStrict(true);

         // A null prefix becomes an empty scanner file name.
         if (prefix == null) {
            prefix = "";
         }
         parser.fileName = prefix;
         parser.scriptName = name;

         ScannerConfig.apply(parser);

         // Reset before scanning so only this run's messages are collected.
         errors = "";
         language = source;

         // Wraps the source in a root element that declares the namespace under both the rsb and
         // RSB prefixes. This lets the source omit its own root.
         if (wrapInRoot) {
            parser.scan("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns?RsbOps/v2/\" xmlns:RSB=\"http://www.rssbus.com/ns?RsbOps/v2/\">");
         }

         if (preamble != null) {
            parser.scan(preamble);
         }

         // record where the script source starts
         parser.startLine = parser.line - 1;
         parser.startColumn = parser.column;

         // Reset so the source text is captured even if the preamble closed the root.
         inScript = true;
         parser.scan(source);

         if (postamble != null) {
            parser.scan(postamble);
         }

         if (wrapInRoot) {
            parser.scan("</rsb:script>");
         }

         // Collected errors are thrown together, so every problem from one scan is reported at
         // once.
         if (!errors.equals("")) {

            throw new RSBException("rsb:parse", "\n" + errors);
         }

         locateRoot();
         if (scriptRoot == null) {
            throw new RSBException("rsb:parse", "The RSBScript being parsed is not a well structured XML document.");
         }
      } catch (Exception ex) {
         throw new RSBException("rsb:parse", "\n" + errors + "\n " + StringUtils.describe(ex));
      }
   }

   /**
    * The top node's statement must be a Frame, otherwise the cast throws. A null root is reported
    * by parse.
    */
   private void locateRoot() throws ScriptException {
      parser.moveTo("/");
      scriptNode = parser.currentNode;
      scriptRoot = (Frame) scriptNode.statement;
   }

   public String getSuffix() {
      return outputHeader;
   }

   public String getPrefix() {
      return outputFooter;
   }

   public void setIgnoreCase(boolean value) {
      ignoreCase = value;
   }

   public String getContextName() {
      return contextName;
   }

   /**
    * A non-empty value is used in place of the default encoding when the file is read.
    */
   public void setContextName(String value) {
      contextName = value;
   }
}
