/*
 * Mutable holder pairing a name with an array of ParamInfo items, set and read through plain
 * accessors.
 */
package NorriTix;

public class ParsedMessage {
    private ParamInfo[] items;
    private String name;

    public String getName(){
    	return name;
    }

    public void setName(String name){
    	this.name = name;
    }

    public ParamInfo[] getItems(){ return items; }

    public void setItems(ParamInfo[] items){
    	this.items = items;
    }
}
