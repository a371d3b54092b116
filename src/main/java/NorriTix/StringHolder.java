package NorriTix;

/**
 * A text that is set and cleared in place, with a state number beside it (0 when cleared).
 */
public class StringHolder {
	private String value;
	private int state;

	public void clear() {
		value = null;
		state = 0;
	}

	public void assign(String value, int state) {
		this.value = value;
		this.state = state;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getState() {
		return state;
	}
}
