/*
 * Immutable pair of an integer code and its message text, set once by the constructor and only
 * read afterwards.
 */
package NorriTix;

class CodedMessage {
    private String message;
    private int code;

    public CodedMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
