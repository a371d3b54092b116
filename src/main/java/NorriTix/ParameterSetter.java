package NorriTix;

/**
 * ParameterSetter interface. 
 */
public interface ParameterSetter {

/**
 * Set the parameter value. 
 * 
 * @param index The parameter Index.
 * @param value The parameter value. 
 */
	public void setValue(int index, String value);
	
/**
 * Set the parameter null value. 
 * 
 * @param index The parameter Index.
 */
	public void setValue(int index);
}
