/*
 * Parses MySQL-style syntax on top of SqlDialectBase. parseSpecialForm recognises @@ system
 * variables and POSITION(literal IN expr) inside expressions. parseStatement picks a statement
 * class from the leading keyword, and formatStatement renders database and user statements with
 * dedicated formatters. Both parse methods return null when nothing matches. Each lookahead that
 * fails rewinds to its mark first, so the token stream is left where it was found.
 */
package NorriTix;

public final class SqlStatementParser extends SqlDialectBase {
    private static SqlStatementParser instance = null;

    /**
     * Lazily created shared instance, also handed to SelectListSource when parsing the POSITION
     * target.
     */
    public static SqlDialectBase getInstance() {
        if (instance == null) {
            instance = new SqlStatementParser();
        }
        return instance;
    }

    @Override
    public AbstractKeyParameter parseSpecialForm(AlterParser tks) throws Exception {
        KeywordToken tk = tks.peek();
        String id = tk.text;

        // Handles "@@version" (scope GLOBAL) and "@@SESSION.autocommit" (scope "SESSION", variable
        // "autocommit"). Both become MYSQL_SYSTEM_VARIABLE(variable, scope, schema), the schema
        // null for the session's.
        if (tk.isVariable() && id.startsWith("@@")) {
            // tk still holds the @@ token after it is consumed, so its text supplies the scope and
            // variable below.
            tks.next();
            String scope = "GLOBAL";
            String variable;

            if (tk.matches("@@SESSION") || tk.matches("@@GLOBAL")) {
                // The scope keeps the text after "@@" as written in the query, so "@@session"
                // gives "session".
                scope = id.substring(2);
                tks.expect(KeywordToken.DOT.text);
                variable = tks.next().text;
            } else
                variable = id.substring(2);

            ColumnDefList<AbstractKeyParameter> params = new ColumnDefList<AbstractKeyParameter>();
            params.add(new ColumnRef(DataType.STRING, variable));
            params.add(new ColumnRef(DataType.STRING, scope));
            params.add(new ColumnRef(AlgorithmParams.nullValue()));
            return new FunctionCall("MYSQL_SYSTEM_VARIABLE", tk.text, params);
        } else if (tk.matches("POSITION") && tk.type == TokenType.Identifier) {
            // The mark is taken before POSITION is consumed, so each rewind below puts POSITION
            // back as the next token.
            int mark = tks.mark();
            ColumnDefList<AbstractKeyParameter> params = new ColumnDefList<AbstractKeyParameter>();
            tks.next();

            if (tks.peek().type != TokenType.Open) {
                tks.rewind(mark);
                return null;
            }

            tks.next();
            KeywordToken tk2 = tks.peek();
            ColumnRef obj;

            // The first argument must be a string or number literal; any other expression abandons
            // the special form.
            if (tk2.type == TokenType.Str)
                obj = new ColumnRef(DataType.STRING, tk2.text);
            else if (tk2.type == TokenType.Number)
                obj = new ColumnRef(DataType.NUMBER, tk2.text);
            else {
                tks.rewind(mark);
                return null;
            }

            params.add(obj);
            tks.next();
            tk2 = tks.peek();

            // Example: POSITION('b' IN name) yields FunctionCall("POSITION", ['b', name]). A
            // missing IN or closing parenthesis rewinds and returns null.
            if (tk2.matches("IN") && tk2.type == TokenType.Identifier) {
                tks.next();
                params.add(ParameterCheck.parseValue(tks,
                        new SelectListSource(getInstance())));

                if (tks.peek().type == TokenType.Close) {
                    tks.next();
                    return new FunctionCall(id, params);
                } else {
                    tks.rewind(mark);
                    return null;
                }
            } else {
                tks.rewind(mark);
                return null;
            }
        } else
            return null;
    }

    @Override
    public BaseStatement parseStatement(AlterParser tks) throws Exception {
        KeywordToken tk = tks.peek();
        BaseStatement statement = null;

        // The statement constructors here receive the stream still at the leading token, while
        // GRANT, REVOKE and the transaction keywords are consumed before construction.
        if (tk.text.startsWith("@"))
            statement = new UserVariableStatement(tks, this);
        else if (tk.matches("SHOW"))
            statement = new ShowStatement(tks, this);
        else if (tk.matches("DESCRIBE") || tk.matches("DESC")
                || tk.matches("EXPLAIN"))
            statement = new DescribeStatement(tks, this);
        else if (tk.matches("SET"))
            statement = new SetStatement(tks, this);
        else if (tk.matches("USE"))
            statement = new UseStatement(tks, this);
        else if (tk.matches("HELP"))
            statement = new HelpStatement(tks, this);
        else if (tk.matches("CREATE")) {
            // CREATE, DROP and ALTER look one token ahead. Only USER or DATABASE is handled;
            // otherwise the stream is rewound and the statement stays null.
            int mark = tks.mark();
            tks.next();
            KeywordToken tk2 = tks.peek();

            if (tk2.matches("USER")) {
                tks.rewind(mark);
                // After the rewind, expect consumes CREATE again, so the constructor starts at the
                // object keyword.
                tks.expect("CREATE");
                statement = new CreateUserStatement(tks);
            } else if (tk2.matches("DATABASE")) {
                tks.rewind(mark);
                tks.expect("CREATE");
                statement = new CreateDatabaseStatement(tks);
            } else
                tks.rewind(mark);
        } else if (tk.matches("DROP")) {
            int mark = tks.mark();
            tks.next();
            KeywordToken tk2 = tks.peek();

            if (tk2.matches("DATABASE") || tk2.matches("USER")) {
                tks.rewind(mark);
                tks.expect("DROP");
                statement = new DropStatement(tks);
            } else
                tks.rewind(mark);
        } else if (tk.matches("ALTER")) {
            int mark = tks.mark();
            tks.next();
            KeywordToken tk2 = tks.peek();

            if (tk2.matches("DATABASE") || tk2.matches("USER")) {
                tks.rewind(mark);
                tks.expect("ALTER");
                statement = new AlterUserStatement(tks);
            } else
                tks.rewind(mark);
        } else if (tk.matches("GRANT")) {
            tks.next();
            statement = new GrantStatement(tks);
        } else if (tk.matches("REVOKE")) {
            tks.next();
            statement = new RevokeStatement(tks);
        } else if (isRsbComment(tk)) {
            // The comment token is consumed, and its full text, including the leading "!", is
            // kept.
            statement = new CommentStatement(tks.next().text);
        } else if (tk.matches("LOCK") || tk.matches("COMMIT")
                || tk.matches("ROLLBACK") || tk.matches("UNLOCK")
                || tk.matches("BEGIN") || tk.matches("END")) {
            tks.next();
            statement = new TransactionStatement(tks, this);
        } else if (tk.matches("UPDATE")) {
            statement = new ExistsSubquery(tks, this);

            // A trailing LIMIT and the single token after it are consumed and discarded, so
            // "UPDATE t SET a=1 LIMIT 5" yields the same statement as without LIMIT. DELETE below
            // does the same.
            if (tks.peek().matches("LIMIT")) {
                tks.next();
                tks.next();
            }
        } else if (tk.matches("DELETE")) {
            statement = new InSubquery(tks, this);

            if (tks.peek().matches("LIMIT")) {
                tks.next();
                tks.next();
            }

        }
        // Null means the leading keyword was not recognised, or that CREATE, DROP or ALTER was
        // followed by another object type.
        return statement;
    }

    @Override
    public String formatStatement(BaseStatement stmt) throws Exception {
        // Only these three types get dialect formatters; every other statement falls through to
        // the base dialect.
        if (stmt instanceof CreateDatabaseStatement) {
            CreateDatabaseFormatter fmt = new CreateDatabaseFormatter();
            fmt.format(stmt);
            return fmt.getResult();
        }

        if (stmt instanceof CreateUserStatement) {
            CreateUserFormatter fmt = new CreateUserFormatter();
            fmt.format(stmt);
            return fmt.getResult();
        }

        if (stmt instanceof AlterUserStatement) {
            AlterUserFormatter fmt = new AlterUserFormatter();
            fmt.format(stmt);
            return fmt.getResult();
        }

        return super.formatStatement(stmt);
    }

    private boolean isRsbComment(KeywordToken tk) {
        return tk.type == TokenType.Comment && tk.text.startsWith("!");
    }
}
