package NorriTix;

/**
 * The type of the values an expression gives: SQL type, display size, precision and scale.
 */
public class ResponseInfo {
    public final int dataType;
    public final int columnSize;
    public final int precision;
    public final int scale;

    public ResponseInfo(int dataType, int columnSize, int precision, int scale) {
        this.dataType = dataType;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
    }
}
