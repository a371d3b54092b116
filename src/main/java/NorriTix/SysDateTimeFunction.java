/*
 * SQL SYSDATETIME function with a TIMESTAMP result; after checkArguments, evaluation is handed to
 * a new NowFunction.
 */
package NorriTix;

public class SysDateTimeFunction extends BaseFunction {
   public SysDateTimeFunction(){
      super("SYSDATETIME", java.sql.Types.TIMESTAMP, 0, 0);
   }

   @Override
   public Object evaluate(EvalContext context, Object[] params) throws Exception{
      checkArguments(params);
      
      NowFunction impl = new NowFunction();
      
      return impl.evaluate(context, params);
   }
}
