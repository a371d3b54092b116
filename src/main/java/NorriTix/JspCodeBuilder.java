package NorriTix;

/**
 * Code builder for JSP output.
 */
class JspCodeBuilder extends CodeBuilder
{
    @Override
    public String getBuilderName()
    {
        // Fixed name that identifies this builder.
        return "JSP Code Builder";
    }
}
