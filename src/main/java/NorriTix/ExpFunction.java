package NorriTix;

public class ExpFunction extends BaseFunction {

  public ExpFunction() {
    super("EXP",8,1,1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] parameters)
      throws Exception {
    validateArguments(parameters);
    if (isNull(parameters[0])) return null;

    return Math.pow(Math.E, Converter.toNumber(parameters[0], 1.0F));
  }

}
