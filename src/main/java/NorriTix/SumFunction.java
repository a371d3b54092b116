/*
 * SUM aggregate whose result type widens the argument type: TINYINT becomes INTEGER, SMALLINT and
 * INTEGER become BIGINT, and other types are unchanged. The description is computed once and
 * cached, so later calls ignore their argument.
 */
package NorriTix;

import java.sql.Types;
import java.util.List;

final class SumFunction extends AggregateFunction{

	private ResponseInfo cached;

	public SumFunction(FunctionCall storedQuery, List<ResourceProvider> args) {
		super(storedQuery, "SUM", args);
	}
	
	@Override
	public ResponseInfo describe(
			RequestContext statType)
			throws Exception {
		if(cached == null) {
			ResponseInfo delegateResult = super.describe(statType);

			// widen small integer types for the sum
			int type = -1;
			switch(delegateResult.dataType) {
			case Types.TINYINT:
				type = Types.INTEGER;
				break;
				
			case Types.INTEGER:
			case Types.SMALLINT:
				type = Types.BIGINT;
				break;
				
			default:
				break;
			}
			
			if(type == -1) {
				cached = delegateResult;
			} else {
				// The three entries returned by sizes for the widened type fill the remaining
				// ResponseInfo fields in order.
				int[] typeinfo = ScriptProvider.sizes(type, 0);
				cached = new ResponseInfo(type, typeinfo[0], typeinfo[1], typeinfo[2]);
			}
		}
		return cached;
	}	
}
