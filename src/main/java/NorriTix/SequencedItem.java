package NorriTix;

import java.util.Hashtable;

/**
 * A unit of work of a query request, identified by a sequential id.
 */
public class SequencedItem 
{
	/**
	 * Owner
	 * The owner of this request.
	 */
	private QueryRequest owner;
	
	/**
	 * The display kind.
	 */
	private final int kind;
	
	/**
	 * An open-ended hashtable of properties.
	 */
	private Hashtable<String, Object> properties;
	
	/**
	 * Counter for generated ids; wraps back to 0 after Short.MAX_VALUE
	 */
	private static int idCounter = 0;
	
	/**
	 * Lock for id counter
	 */
	private static Object idLock = new Object();
	
	/**
	 * The id for this sequenced item.
	 */
	private String id = "";
	
	/**
	 * The label of this sequenced item.
	 */
	private String label = "";

	/**
	 * The parameter values of the request.
	 */
	private ParameterList parameters;

	/**
	 * Constructs a new instance of the sequenced item
	 */
	public SequencedItem(QueryRequest owner, int kind)
	{
		super();
		this.owner = owner;
		this.kind = kind;
		
		// This constructor always generates the id, and the label stays "".
		id = nextId();
	}
    /**
     * Constructs a new instance of the sequenced item
     * 
     * @param owner - owner's query request
     * @param kind - the display kind
     * @param id - the id, generated if empty
     */
    public SequencedItem(
    	QueryRequest owner, 
    	int kind,
    	String id)
	{
    	super();
		this.owner = owner;
		this.kind = kind;
		
		// A null or empty id is generated. Any other id is kept as given, so it can equal a
		// generated one such as "5".
		if(id != null && id.length() > 0)
		{
			this.id = id;
		}
		else
		{
			this.id = nextId();
		}
    }
    
    /**
     * Constructs a new instance of the sequenced item
     * 
     * @param owner the owner of the sequenced item.
     * @param kind the display kind of the sequenced item.
     * @param id the id of the sequenced item, generated if empty.
     * @param label the label of the sequenced item.
     */
    public SequencedItem(
    	QueryRequest owner, 
    	int kind,
    	String id,
    	String label)
	{
    	super();
		this.owner = owner;
		this.kind = kind;
		// label is stored as given, null included.
		this.label = label;
		
		if(id != null && id.length() > 0)
		{
			this.id = id;
		}
		else
		{
			this.id = nextId();
		}
    }
    
    /**
     * Gets the owner
     * 
     * @return the owning query request
     */
    public QueryRequest getOwner()
	{
    	return owner;
    }
    
    /**
     * Sets the owner
     * 
     * @param owner
     * 				an owner 
     */
    public void setOwner(
    	QueryRequest owner)
	{
    	this.owner = owner;
    }
    
    /**
     * Gets the display kind
     * 
     * @return		the display kind of this sequenced item.
     */
    public int getKind()
	{
    	return (this.kind);
    }
    
	/**
	 * Constructs a new instance of the sequenced item for a request run with parameters.
	 *
	 * @param owner the owner of the sequenced item.
	 * @param parameters the parameter values of the request.
	 * @param id the id of the sequenced item, generated if empty.
	 * @param label the label of the sequenced item.
	 */
	public SequencedItem(QueryRequest owner, ParameterList parameters, String id, String label)
	{
		this(owner, 1, id, label);
		this.parameters = parameters;
	}

	/**
	 * Used to retrieve the parameter values of the request.
	 *
	 * @return the parameter values, empty when none were given.
	 */
	public ParameterList getParameters()
	{
		return parameters == null ? new ParameterList() : parameters;
	}

	/**
	 * Used to set the properties for this sequenced item.
	 * 
	 * @param properties the properties to set
	 */
	public void setProperties(Hashtable<String, Object> properties)
	{
		this.properties = properties;
	}

	/**
	 * Used to retrieve the properties for this sequenced item.
	 * 
	 * @return the properties of this sequenced item.
	 */
	public Hashtable<String, Object> getProperties()
	{
		return (this.properties);
	}

	/**
	 * Used to retrieve the id of this sequenced item.
	 * 
	 * @return the id of this sequenced item.
	 */
	public String getId()
	{
		return (this.id);
	}
	
	/**
	 * Used to retrieve the label of this sequenced item.
	 * 
	 * @return the label of this sequenced item.
	 */
	public String getLabel()
	{
		return (this.label);
	}
	
	/**
	 * Gets the next id for a sequenced item 
	 * 
	 * @return the next id
	 */
	private String nextId()
	{
		// The lock and counter are static, so ids are sequential across all instances.
		synchronized(idLock)
		{	
			int result = idCounter;
			// After 32767 is returned, the counter resets to 0 and is then incremented, so the
			// next id is "1". "0" is issued only once, and ids repeat from then on.
			if(idCounter >= Short.MAX_VALUE)
			{
				idCounter = 0;
			}
			idCounter++;
			
			return ("" + result);			
		}
	}
}
