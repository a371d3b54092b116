/*
 * Holds one field's descriptive settings as strings, each empty by default.
 */
package NorriTix;

/**
 * Represents field settings
 */
class FieldSet {
	
	String name = ""; 
	String label = ""; 
	String type = ""; 
	String format = ""; 
	String source = ""; 
	String description = "";
	String required = "";
	String defaultValue = "";
};
