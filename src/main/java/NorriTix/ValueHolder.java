package NorriTix;

/**
 * The value is fixed at construction and may be null.
 */
public class ValueHolder {
	private final String value;

	public ValueHolder(String str){
		this.value = str;
	}

	public String getValue(){
		return value;
	}
}
