package NorriTix;

/**
 * Plain holder; the items array is stored and returned as given, not copied.
 */
public class ParsedMessage {
    private MessageItem[] items;
    private String name;

    public String getName(){
    	return name;
    }

    public void setName(String name){
    	this.name = name;
    }

    public MessageItem[] getItems(){ return items; }

    public void setItems(MessageItem[] items){
    	this.items = items;
    }
}
