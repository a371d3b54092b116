/*
 * Builds a time string from five integer arguments: hour, minute, seconds, fraction and precision.
 * format parses each argument, checks the ranges, then joins the parts with colons and appends the
 * fraction fitted to precision digits. info returns rsb:info markup describing the inputs.
 */
package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFormatter;

public class TimeFromPartsFormatter extends BaseFormatter
  implements RSBFormatter
{
  @Override
  public String info()
  {
    StringBuilder obuf = new StringBuilder();
    obuf.append("<rsb:info title='TIMEFROMPARTS(integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' ");
    obuf.append("desc='Returns the time value for the specified time and with the specified precision.'>");
    obuf.append("<ns prefix=SqlDate         name=http://www.formatters.example/formatters/string />");
    obuf.append("<input name='hour' desc='The integer expression specifying the hour.' req='true'/>");
    obuf.append("<input name='minute' desc='The integer expression specifying the minute.' req='true'/>");
    obuf.append("<input name='seconds' desc='The integer expression specifying the seconds.' req='true'/>");
    obuf.append("<input name='fractions' desc='The integer expression specifying the fractions of the second.' req='true'/>");
    obuf.append("<input name='precision ' desc='The integer expression specifying the precision of the fraction.' req='true'/>");              
    obuf.append("<output desc='The datetime value for the specified time and with the specified precision.' xs:type='datetime'/>");
    obuf.append("</rsb:info>");

    return obuf.toString();
  }

  @Override
  public String format(String[] args) throws RSBException {
    // Exactly five arguments are required, and the count is checked before any parsing.
    if (args.length != 5) {
      throw ExceptionFactory.create(StringUtils.nameOf(this), "You must set five parameters.", new Object[0]);
    }

    int hour = 0;
    // Each argument must parse as a decimal int; text such as 7.5 or an empty string fails with an
    // error naming that argument.
    try {
      hour = Integer.parseInt(args[0]);
    } catch (Exception ex) {
      throw ExceptionFactory.create(StringUtils.nameOf(this), "Hour is not a valid value.", new Object[0]);
    }

    int minute = 0;
    try {
      minute = Integer.parseInt(args[1]);
    } catch (Exception ex) {
      throw ExceptionFactory.create(StringUtils.nameOf(this), "Minutes is not a valid value.", new Object[0]);
    }

    int seconds = 0;
    try {
      seconds = Integer.parseInt(args[2]);
    } catch (Exception ex) {
      throw ExceptionFactory.create(StringUtils.nameOf(this), "Seconds is not a valid value.", new Object[0]);
    }

    int fraction = 0;
    try {
      fraction = Integer.parseInt(args[3]);

    }
    catch (Exception ex) {
      throw ExceptionFactory.create(StringUtils.nameOf(this), "Fraction is not valid.", new Object[0]);
    }

    int precision = 0;
    try {
      precision = Integer.parseInt(args[4]);
    } catch (Exception ex) {
      throw ExceptionFactory.create(StringUtils.nameOf(this), "Precision parameter is not valid.", new Object[0]);
    }

    // The range checks run only after all five values parse, so a bad number is reported before a
    // bad range.
    if ((hour < 0) || (hour > 23)) {
      throw new RSBException(StringUtils.nameOf(this), "Value of hour does not fall into the valid range.");
    }

    if ((minute < 0) || (minute > 59)) {
      throw new RSBException(StringUtils.nameOf(this), "Value of minute does not fall into the valid range.");
    }

    if ((seconds < 0) || (seconds > 59)) {
      throw new RSBException(StringUtils.nameOf(this), "Value of seconds does not fall into the valid range.");
    }

    // Precision must be 0 through 7 digits, while fraction has only a lower bound because
    // precision trims its digits below.
    if ((precision < 0) || (precision > 7)) {
      throw new RSBException(StringUtils.nameOf(this), "Value of precision does not fall into the valid range.");
    }

    if (fraction < 0) {
      throw new RSBException(StringUtils.nameOf(this), "Value of fraction does not fall into the valid range.");
    }

    // Parts are not zero-padded: hour 9, minute 5 and seconds 3 give 9:5:3, not 09:05:03.
    String resultStr = hour + ":" + minute + ":" + seconds;
    String fractionStr = "" + fraction;
    // Pads on the right with zeros or cuts from the right to exactly precision digits: fraction 12
    // with precision 4 gives 1200, fraction 12345 with precision 3 gives 123, and precision 0
    // drops the fraction.
    if (precision > fractionStr.length()) {
      for (int i = precision - fractionStr.length(); i > 0; i--) {
        fractionStr = fractionStr + "0";
      }
    } else {
      if (precision <= 0)
        fractionStr = "";
      else {
        fractionStr = fractionStr.substring(0, precision);
      }
    }

    // No dot is added when the fraction is empty; the arguments 9, 5, 3, 12, 4 yield 9:5:3.1200.
    if (fractionStr.length() > 0) {
      resultStr = resultStr + "." + fractionStr;
    }

    return resultStr;
  }
}
