/*
 * Implements a catch statement in a script tree. setError hands it an error, and bindReader checks
 * that error against a code filter; on a match it runs the child statements with an error item
 * made current. handleError evaluates the filter, fills a reusable error item with description,
 * message, code, details and a chained stack trace, and pushes it onto the context. cleanup pops
 * and empties that item, so each successful handleError must be paired with cleanup. bindWriter
 * emits the same match, body and cleanup as generated code, guarded by a caughtEx local so a
 * branch runs only while that flag is still false.
 */
package NorriTix;

import java.util.Enumeration;

import rssbus.RSBException;

public class CatchBlock implements EntrySink
{
    // tags
    public final static TagSet CATCH_TAG = new TagSet("catch", "rsb:catch", "api:catch", "arc:catch");
    /**
     * Suffix handed to context.uniqueName to derive the error item's name.
     */
    private final static String CATCH_ERROR_SUFFIX = "_error";

    /**
     * Error set by setError and read by bindReader; while it is null, bindReader only enters and
     * leaves the context.
     */
    private RSBException pendingError;
    /**
     * The key and item are created on the first match and reused afterwards; cleanup clears the
     * item but keeps it.
     */
    private String errorKey = null;
    private AttributeSet errorItem;
    private ScriptExpression catchFilter;
    private String label = null;
    /**
     * Cached filter result, evaluated on the first check and again on later checks only when the
     * filter is dynamic.
     */
    private String filterValue;

    private ScriptNode element;

    // true if this error has been handled
    private boolean caught = false;

    public boolean isCaught()
    {
        return caught;
    }

    /**
     * The parent must be a try, call, script or enum keyword, and only a code attribute is
     * accepted.
     */
    public CatchBlock(ScriptNode element) throws ScriptException
    {
        this.element = element;

        this.label = CATCH_TAG.tagOf(element);
        this.caught = false;
        StatementFactory.createStatement(this.element.getParent());

        if (!(TryKeyword.KEYWORDS.matches(this.element.getParent().getKeyword())
            || CallKeyword.KEYWORDS.matches(this.element.getParent().getKeyword())
            || ScriptKeyword.KEYWORDS.matches(this.element.getParent().getKeyword())
            || EnumKeyword.KEYWORDS.matches(this.element.getParent().getKeyword())))
        {
            throw new ScriptException(getName(), getName() + " is not allowed as a child of " + this.element.getParent().getName() + ".", this.element);
        }

        boolean isWellFormed = false;
        // Default filter used when no code attribute is present; ErrorUtils.matchesCode decides
        // what it matches.
        this.catchFilter = new ScriptExpression("*", this.element);

        for (Enumeration enums = this.element.attributes.elements(); enums.hasMoreElements(); )
        {
            ScriptAttribute att = (ScriptAttribute) enums.nextElement();
            String name = att.getName();
            String val = att.getValue();

            if (name.equals("code"))
            {
                this.catchFilter = new ScriptExpression(val, this.element);
                isWellFormed = true;
            }
            else
            {
                // Any attribute other than code aborts construction with a ScriptException naming
                // that attribute.
                throw new ScriptException(getName(), "Unknown attribute " + name + ".", this.element);
            }
        }
    }

    /**
     * Runs the catch branch when the pending error matches the filter.
     *
     * @param context The context for the current operation.
     * @throws RSBException
     */
    @Override
    public void bindReader(ConnectionContext context) throws RSBException
    {
        // The location is set and the context entered before the null check, so the finally exit
        // also runs on the early return.
        context.setLocation(this.element.position);
        context.enter(this);

        try
        {
            if (this.pendingError == null)
                return;

            // Check whether the pending error matches the filter.
            this.caught = handleError(this, this.pendingError, context);

            if (this.caught)
            {
                try
                {
                    // Execute the 'catch' branch.
                    for (Enumeration statements = this.element.getChildren().elements(); statements.hasMoreElements(); )
                    {
                        ScriptNode elem = (ScriptNode) statements.nextElement();
                        EntrySink eh = elem.statement;

                        if (eh != null)
                            eh.bindReader(context);
                    }
                }
                finally
                {
                    // Cleanup sits in a finally so the pushed error item is popped even when a
                    // child statement throws.
                    cleanup(this, context);
                }
            }
        }
        catch (RSBException ex)
        {
            // Errors from the catch body are reported to the context and then rethrown to the
            // caller.
            context.onError(this, ex);
            throw ex;
        }
        finally
        {
            context.exit(this);
        }
    }

    /**
     * Returns true and pushes an error item when the error code matches the filter; a null error
     * or a mismatch returns false and leaves the context unchanged.
     */
    public static boolean handleError(CatchBlock cb, RSBException rsbe, ConnectionContext context) throws RSBException
    {
        if (rsbe == null)
            return false;

        // Get the catch filter.
        if (cb.catchFilter.isDynamic() || cb.filterValue == null)
            cb.filterValue = cb.catchFilter.evaluate(context);

        // If we find a match, store the error and enable the 'catch' branch.
        if (ErrorUtils.matchesCode(rsbe.getCode(), cb.filterValue))
        {
            String desc = rsbe.getMessage();

            // When the error has no message, its stack trace serves as both description and
            // message.
            if (desc == null)
                desc = ErrorUtils.stackTrace(rsbe);

            Throwable inner = rsbe;
            String trace = ErrorUtils.stackTrace(inner);

            // Each cause is appended after a line separator with an InnerException line and its
            // own trace, so an error with one cause yields two traces.
            while (inner.getCause() != null)
            {
                inner = inner.getCause();
                trace = trace + java.lang.System.getProperty("line.separator");
                trace = trace + "InnerException: " + inner.getMessage() + java.lang.System.getProperty("line.separator");
                trace = trace + ErrorUtils.stackTrace(inner);
            }

            // The item that was current before the push becomes the error item's parent.
            AttributeSet path = context.currentItem();

            if (cb.errorItem == null || cb.errorKey == null)
            {
                cb.errorKey = context.uniqueName(CatchBlock.CATCH_ERROR_SUFFIX);
                cb.errorItem = context.newItem(cb.errorKey);
            }
            // The name is set on every match because cleanup resets it to null.
            cb.errorItem.setName(cb.errorKey);

            cb.errorItem.setAttr("_description", desc);
            cb.errorItem.setAttr("_message", desc);
            cb.errorItem.setAttr("_code", rsbe.getCode());
            cb.errorItem.setAttr("_details", rsbe.getDetails());
            cb.errorItem.setAttr("_stacktrace", trace);

            cb.errorItem.setParent(path);

            // Make the error item current in the context.
            context.pushItem(cb.errorItem);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reverses handleError: pops the error item, then clears its name and attributes so the next
     * match starts empty. It relies on errorItem having been created by a match.
     */
    public static void cleanup(CatchBlock cb, ConnectionContext context) throws RSBException
    {
        context.popItem();
        cb.errorItem.setName((String) null);
        cb.errorItem.clear();
    }

    /**
     * Resets caught, so isCaught reports false until bindReader matches this new error.
     */
    public void setError(RSBException ex)
    {
        this.caught = false;
        this.pendingError = ex;
    }

    @Override
    public String getName()
    {
        return label;
    }

    /**
     * Builds a catch from a label alone, with no script node; a null filter leaves catchFilter
     * unset.
     */
    public CatchBlock(String n, String filter) throws ScriptException
    {
        this.label = n;

        if (filter != null)
            this.catchFilter = new ScriptExpression(filter, null);
    }

    /**
     * Convert the <code>CatchBlock</code> to code to be executes by the compiled query.
     *
     * @param codeWriter The given <see cref="CodeBuilder"/> to write the code.
     * @throws RSBException
     */
    @Override
    public void bindWriter(CodeBuilder codeWriter) throws RSBException
    {
        if (codeWriter instanceof CodeBuilder)
            emit(codeWriter);
        else
            codeWriter.writeKeyword(getName());
    }

    /**
     * Writes the element source, then declares a keyword holding the filter and emits an if on
     * caughtEx and RSBCatchKeyWord.Exec around the child statements.
     */
    private void emit(CodeBuilder tw) throws RSBException
    {
        if (this.element != null)
            tw.writeSource(this.element).newLine();

        String kw = tw.declareKeyword("RSBCatchKeyWord", getName(), this.catchFilter);
        tw.endStatement();

        tw.appendFormat(
            "if (!" + tw.localName("caughtEx") + " && RSBCatchKeyWord.Exec({0}, {1}, {2})) ",
            new String[] {
                kw,
                tw.localName("exr"),
                tw.getContextVariable()
            }
        )
            .append("{").newLine().indent();

        // Setting caughtEx on entry makes later branches guarded by the same local skip the error.
        tw.append(tw.localName("caughtEx")).append(" = true").endStatement();

        // The body goes in try/finally so the emitted Cleanup runs even when a child statement
        // throws.
        tw.append("try {").newLine().indent();

        if (this.element != null)
        for (Enumeration statements = this.element.getChildren().elements(); statements.hasMoreElements(); )
        {
            ScriptNode elem = (ScriptNode) statements.nextElement();
            EntrySink eh = elem.statement;

            if (eh != null)
                eh.bindWriter(tw);
        }

        // Each unindent balances an indent opened above: this one closes the try, the last closes
        // the if.
        tw.unindent().append("} finally {").newLine().indent();
        tw.appendFormat("RSBCatchKeyWord.Cleanup({0}, {1})", new String[] { kw, tw.getContextVariable() }).endStatement();
        tw.unindent().append("}").newLine();

        tw.unindent().append("}").newLine();
    }
}
