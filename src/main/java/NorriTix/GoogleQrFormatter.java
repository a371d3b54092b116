package NorriTix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rssbus.RSBException;
import rssbus.RSBFormatter;

/**
 * Formatter for [rss:attr | googleqrcode].
 *
 */
public class GoogleQrFormatter implements RSBFormatter
{
	@Override
	public String info()
	{
		return "<rsb:info title='[rss:attr | googleqrcode([integer_width][, integer_height][, encoding])]' " +
				"desc='Returns a QR code that encodes the attribute value.'>" +
				"<ns prefix='Graphic'    name='http://www.rssbus.com/formatters/graphics' />" +
				"<input name='width'  desc='The optional width of the output. Default is 400.' default='400' />" +
				"<input name='height' desc='The optional height of the output. Default is 600.' default='600' />" +
				"<input name='encoding' desc='The optional encoding of the output. Available encodings are Shift_JIS, UTF-8, or ISO-8859-1. Default is UTF-8.' />" +
				"<output desc='Google-o-meter chart pointing to the specified attr value.'/>" + 
				"</rsb:info>";
	}

	@Override
	public String format(String[] inputs, String[] properties) throws RSBException
	{
		String result = "";
		String chs = "UTF-8";
		// Properties are positional: width, height, then encoding. Each one not given keeps its
		// default here.
		String width = "150";
		String height = "150";

		// check optional parameters
		if (properties.length > 0)
		{
			width = properties[0];
		}

		if (properties.length > 1)
		{
			height = properties[1];
		}
		
		if (properties.length > 2)
		{
			chs = properties[2];
		}
		// write an image --> the result now consists of a chart image
		for (int i = 0; i < inputs.length; i++)
		{
			result += "<img src='";
			// Every query value is URL-encoded, and "&amp;" separates parameters because the URL
			// sits inside an HTML attribute. One img tag is written per input, so an input of "a
			// b" is sent as "a+b".
			result += "http://chart.apis.google.com/chart?chs=" + urlEncode(width) + "x" + urlEncode(height) + "&amp;cht=qr&amp;chl=" + urlEncode(inputs[i]) + "&amp;choe=" + urlEncode(chs);
			result += "'>";
		}

		return result;
	}

	private static String urlEncode(String value) throws RSBException
	{
		try
		{
			// String.valueOf turns a null value into the text "null" before encoding.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			// Every JVM supports UTF-8, so this branch is not expected to run. If it does, the
			// failure is rethrown as RSBException.
			throw new RSBException("GoogleQrFormatter", ex.getMessage());
		}
	}
}
