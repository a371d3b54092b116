package NorriTix;

import rssbus.RSBException;

/**
 * Stand-in for the web server's output template resource (template:// and .xlsx paths, such as
 * its Excel templates), which a renderer of the server fills with a script's items. The driver
 * renders no templates: parse refuses.
 */
public class TemplateResource implements ScriptFrame {
    private final String path;

    public TemplateResource(String path, String ti) {
        this.path = path;
    }

    public void parse() throws RSBException {
        throw new RSBException("rsb:template", "The template '" + path + "' cannot be loaded: templates are rendered by the web server.");
    }

    public Frame getRoot() {
        return null;
    }

    public void execute(ConnectionContext context) throws RSBException {
        parse();
    }

    public OperationDescriptor getInfo() {
        return null;
    }
}
