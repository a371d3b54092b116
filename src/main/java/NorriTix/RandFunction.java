/*
 * Implements RAND, which returns a double in [0,1) from a fresh java.util.Random. With one
 * argument the seed is that value as a long; otherwise it is the current time in milliseconds, so
 * isDeterministic reports false.
 */
package NorriTix;

import java.sql.Types;
import java.util.Random;

public class RandFunction extends BaseFunction
{
	public RandFunction()
	{
		super("RAND", Types.DOUBLE, 0, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] parameters) throws Exception
	{
		checkArguments(parameters);
		return ((parameters.length == 0)
				? randomNow()
						: randomFromSeed(converter.toLong(parameters[0],0)));
	}

	@Override
	public boolean isDeterministic()
	{
		return false;
	}

	private double randomNow()
	{
		return randomFromSeed(System.currentTimeMillis());
	}

	private double randomFromSeed(long seed)
	{
		return new Random(seed).nextDouble();
	}
}
