package NorriTix;

public class OperationException extends Exception {
	public OperationException() {
		super();
	}

	public OperationException(String msg) {
		super(msg);
	}
}
