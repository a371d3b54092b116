package NorriTix;

/**
 * Stand-in for the web host's cache entry of a page's output template: its file and its key.
 */
public interface TemplateCache {
    String getFile();

    void setFile(String file);

    String getKey();

    void setKey(String key);
}
