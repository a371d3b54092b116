package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class RtrimFormatter extends BaseFormatter implements RSBFormatter {
	
	private static final RtrimHelper helper = new RtrimHelper();
	
	@Override
	public String info() {
		return "<rsb:info title='RTRIM(character_expression)' desc='Returns the character expression after it removes trailing blanks.'><ns prefix=SqlString         name=http://www.formatters.example/formatters/string /><input name='character_expression' desc='The character expression.' req='true'/><output desc='The character expression with no trailing blanks.'/></rsb:info>";
	} 
	
	@Override
	public String format(String[] params) throws RSBException {		
		if (params.length != 1) {
			throw ExceptionFactory.create(StringUtils.nameOf(this), 
					"You must set one parameter.", new Object[0]);
		}		
		
		// An empty second argument is passed; RtrimHelper alone decides what is trimmed.
		return helper.trimTrailing(params[0], new String[0]);
	}
}
