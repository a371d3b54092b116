package NorriTix;

/**
 * Writes a CREATE USER statement as SQL.
 */
public class CreateUserFormatter {
    private String result;

    public void format(BaseStatement stmt) {
        CreateUserStatement s = (CreateUserStatement) stmt;
        result = "CREATE USER " + (s.ifNotExists ? "IF NOT EXISTS " : "") + s.account
                + (s.password == null ? "" : " IDENTIFIED BY '" + s.password.replace("'", "''") + "'");
    }

    public String getResult() {
        return result;
    }
}
