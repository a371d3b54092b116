package NorriTix;

/**
 * A statement that is only a comment of the form / *! ... * /, as MySQL clients send to set
 * options; the text is the comment's body.
 */
public class CommentStatement extends BaseStatement {
    private final String comment;

    public CommentStatement(String comment) {
        super(null);
        this.comment = comment;
    }

    @Override
    public void serialize(SqlBuilder out) {
        out.append("/*").append(comment).append("*/");
    }

    @Override
    public Object clone() {
        CommentStatement copy = new CommentStatement(comment);
        copy.copyFrom(this);
        return copy;
    }
}
