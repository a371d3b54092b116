package NorriTix;

import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class JsonAvgFormatter extends BaseFormatter implements RSBFormatter{
	
	public JsonAvgFormatter() {
		super();
	}
	
	@Override
    public String info() {  
        return "<rsb:info title='JSON_AVG(json, jsonpath)' desc='Compute the average value in json according to the JSONPath expression. Return value is numeric or null.'>"
        	 + "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />"
             + "<input name='json' desc='The JSON document to compute.' required='true'/>"
             + "<input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/>"
             + "<output desc='Compute the average value in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/>"
             + "</rsb:info>";
	}

	@SuppressWarnings({ "rawtypes"})
	public String format(String[] args)
    	throws RSBException {
		if (args.length < 1) throw ExceptionFactory.create("JSON_AVG", "You must set at least one parameter.");
		// A null JSON document yields null rather than an error.
		if (args[0] == null) return null;
	    Vector rawValues = JsonPathUtil.selectValues(args);
		double result = 0;
		int count = 0;
		for (Object o : rawValues){
			if (o == null){
				continue;
			}
			count++;
			String numericStr = (String)o;
			try {
				// Any exception from the conversion is rethrown as a ConnectorException naming the
				// value. For example, "2", "4" and null give count 2 and sum 6, so the result is
				// formatNumber(3.0).
				result += StringUtils.toDouble(numericStr, 0.0);
			}
			catch (Exception e) {
				throw new ConnectorException("The value "+o+" is not a numeric.");
			}
		}
		// When nothing was counted the sum is still 0, so the formatted 0 is returned and no
		// division by zero happens.
		if (count == 0) {
			return StringUtils.formatNumber(result);
		}
		return StringUtils.formatNumber(result/(double)count);
	}
}
