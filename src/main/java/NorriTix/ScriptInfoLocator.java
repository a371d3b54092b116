package NorriTix;

import java.io.File;

/**
 * Finds where the description of a table comes from (ScriptInfoSource): its schema file's info
 * block where the file has one, the columns its script reports where it has a script without one,
 * else the data read.
 */
final class ScriptInfoLocator {
    private ScriptInfoLocator() {
    }

    public static ScriptInfoSource findSource(String location, ScriptProvider provider, String table) throws Exception {
        String script = provider.resolveScript(table + ".rsd");
        if (script == null) {
            return ScriptInfoSource.FROM_DATA;
        }
        if (!new File(script).isFile() && location != null && new File(location, table + ".rsd").isFile()) {
            script = new File(location, table + ".rsd").getPath();
        }
        if (new File(script).isFile()) {
            RsbScriptBuilder builder = new RsbScriptBuilder(script);
            builder.parseScript();
            if (builder.getInfo() != null) {
                return ScriptInfoSource.FROM_SCRIPTINFO;
            }
        }
        return ScriptInfoSource.FROM_COLUMNS;
    }
}
