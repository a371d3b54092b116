package NorriTix;

/**
 * Writes a CREATE DATABASE statement as SQL.
 */
public class CreateDatabaseFormatter {
    private String result;

    public void format(BaseStatement stmt) {
        CreateDatabaseStatement s = (CreateDatabaseStatement) stmt;
        result = "CREATE DATABASE " + (s.ifNotExists ? "IF NOT EXISTS " : "") + SqlBuilder.quote(s.name, SqlType.MYSQL)
                + (StringUtils.isNullOrEmpty(s.options) ? "" : " " + s.options);
    }

    public String getResult() {
        return result;
    }
}
