package NorriTix;

/**
 * Stand-in for the web host's request handler that caches the output template of a page; the
 * driver runs scripts under no handler.
 */
public interface TemplateCacheHolder {
    TemplateCache getTemplateCache();
}
