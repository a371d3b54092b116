package NorriTix;

/**
 * Holds a single value of any type, and callers cast what getValue returns.
 */
public interface ValueHolder {

     public Object getValue();
     
     public void setValue( Object value );
     
}
