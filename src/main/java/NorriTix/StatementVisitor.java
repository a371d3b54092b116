package NorriTix;

/**
 * Is handed statements, with the schema that tells the columns of the tables they name.
 */
public interface StatementVisitor {
    void visit(BaseStatement stmt, SchemaProvider context) throws Exception;
}
