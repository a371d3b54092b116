package NorriTix;

/**
 * Holds a single value of any type, given at construction or set later; callers cast what getValue
 * returns.
 */
public class ValueHolder {
	private Object value;

	public ValueHolder(String str){
		this.value = str;
	}

	public Object getValue(){
		return value;
	}

	public void setValue( Object value ){
		this.value = value;
	}
}
