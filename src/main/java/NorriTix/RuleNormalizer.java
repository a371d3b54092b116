/*
 * Applies SQL normalization rules to a statement in a fixed order. addRules reads the flags in
 * QueryOptions and appends one handler per enabled rule; addRule builds each handler with the
 * shared metadata and errors list. normalize then runs every handler in list order and, when
 * debugging is on, prints the statement before the first rule and after each one. The order of the
 * checks in addRules is therefore the order in which the rewrites happen.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

final class RuleNormalizer {
  /**
   * Appended to on every normalize call and never cleared.
   */
  private ArrayList<ExpressionHandler> rules = new ArrayList<ExpressionHandler>();
  private final QueryOptions options;
  private final SchemaProvider metadata;
  private final List<Exception> errors;

  public RuleNormalizer(QueryOptions options, SchemaProvider metadata, List<Exception> errors) {
    this.options = options;
    this.errors = errors;
    this.metadata = metadata;
  }

  public void normalize(BaseStatement statement) {
    // Rules are added on each call, so the list grows if the same instance normalizes again.
    addRules(options);
    // Debug output goes to standard output and names each rule by its getContext value.
    if (DebugSettings.enabled) {
      System.out.println("***** Entering normalization *****");
      System.out.println(statement.toString());
    }
    for (ExpressionHandler rule : rules) {
      rule.process(statement);
      if (DebugSettings.enabled) {
        System.out.println("*****After <" + rule.getContext() + "> *****");
        System.out.println(statement.toString());
      }
    }
  }

  private void addRules(QueryOptions options) {
    // At most one implicit-join rule is added, with priority comma, natural, cross, inner; it runs
    // before every other rule.
    if (options.isImplicitCommaJoinEnabled()) {
      addRule(NormalizationRule.ImplicitCommaJoin);
    }
    else if (options.isImplicitNaturalJoinEnabled()) {
      addRule(NormalizationRule.ImplicitNaturalJoin);
    }
    else if (options.isImplicitCrossJoinEnabled()) {
      addRule(NormalizationRule.ImplicitCrossJoin);
    }
    else if (options.isImplicitInnerJoinEnabled()) {
      addRule(NormalizationRule.ImplicitInnerJoin);
    }

    // The rewrites that reshape the select list (asterisk expansion, concat flattening, operation
    // expressions, anonymous aliases) come before the join and criteria rules.
    if (options.isExpandAsteriskEnabled()) {
      addRule(NormalizationRule.ExpandAsterisk);
    }
    if (options.isConcatFlattenEnabled()) {
      addRule(NormalizationRule.ConcatFlatten);
    }
    if (options.isOperationExpressionEnabled()) {
      addRule(NormalizationRule.OperationExpression);
    }
    if (options.isAnonymousAliasEnabled()) {
      addRule(NormalizationRule.AnonymousAlias);
    }
    if (options.isAppendNestedQueryTableNameEnabled()) {
      addRule(NormalizationRule.AppendNestedQueryTableName);
    }
    if (options.isRightJoinEnabled()) {
      addRule(NormalizationRule.RightJoin);
    }
    if (options.isNestedJoinEnabled()) {
      addRule(NormalizationRule.NestedJoin);
    }
    if(options.isEquiInnerJoinEnabled()){
    	addRule(NormalizationRule.EquiInnerJoin);
    }
    if(options.isRemoveDistinctIfColumnUniqueEnabled()){
    	addRule(NormalizationRule.RemoveDistinctIfColumnUnique);
    }
    if(options.isStrExprOrderByEnabled()){
    	addRule(NormalizationRule.StrExprOrderBy);
    }
    
    // Subquery criteria are handled before the semi/anti-join rules, which follow them in
    // EXISTS-then-IN order.
    if (options.isCriteriaWithSubQueryEnabled()) {
      addRule(NormalizationRule.CriteriaWithSubQuery);
    }
    
    if(options.isSemiAntiJoinExistsEnabled()){
    	addRule(NormalizationRule.SemiAntiJoinEXISTS);
    }
    if(options.isSemiAntiJoinInEnabled()){
    	addRule(NormalizationRule.SemiAntiJoinIN);
    }  
    if(options.isTableExprWithQueryEnabled()){
    	addRule(NormalizationRule.TableExprWithQuery);
    }
    if(options.isRemoveDistinctIfColumnUniqueEnabled()){
    	addRule(NormalizationRule.RemoveDistinctIfColumnUnique);
    }
    if(options.isConstantColumnEnabled()){
    	addRule(NormalizationRule.ConstantColumn);
    }
    if(options.isDistinctEnabled())
    {
    	addRule(NormalizationRule.Distinct);
    }
    
    // Alias replacement in GROUP BY and ORDER BY runs after the distinct rules and before the
    // count-distinct and criteria rules.
    if(options.isReplaceAliasInGroupByEnabled())
    {
    	addRule(NormalizationRule.ReplaceAliasInGroupBy);
    }
    if(options.isReplaceAliasInOrderByEnabled())
    {
    	addRule(NormalizationRule.ReplaceAliasInOrderBy);
    }
    if(options.isReplaceByAliasInGroupByEnabled())
    {
    	addRule(NormalizationRule.ReplaceByAliasInGroupBy);
    }
    if(options.isReplaceByAliasInOrderByEnabled())
    {
    	addRule(NormalizationRule.ReplaceByAliasInOrderBy);
    }
    if(options.isCountDistinctEnabled())
    {
    	addRule(NormalizationRule.Count_Distinct);
    }
    // The criteria rules run in this order: criteria in joins, the PredictTrue rewrite, NOT
    // criteria, general criteria, then minimizing.
    if (options.isCriteriaInJoinEnabled()) {
      addRule(NormalizationRule.CriteriaInJoin);
    }
    if(options.isPredictTrueEnabled()){
    	addRule(NormalizationRule.PredictTrue);
    }
    if(options.isCriteriaWithNotEnabled())
    {
    	addRule(NormalizationRule.CriteriaWithNot);
    }
    if (options.isCriteriaEnabled()) {
      addRule(NormalizationRule.Criteria);
    }
    if (options.isMinimizeCriteriaEnabled()) {
      addRule(NormalizationRule.MinimizeCriteria);
    }    
    if (options.isFormulaAliasEnabled()) {
    	addRule(NormalizationRule.FormulaAlias);
    }
    if (options.isWrapSubExprEnabled()) {
      addRule(NormalizationRule.WrapSubExpr);
    }
    // FixUniqueAlias runs before UniqueAlias, and table alias resolution is the last rule of all.
    if (options.isFixUniqueAliasEnabled()) {
      addRule(NormalizationRule.FixUniqueAlias);
    }
    if (options.isUniqueAliasEnabled()) {
      addRule(NormalizationRule.UniqueAlias);
    }
    if (options.isFunctionSubstituteEnabled()) {
      addRule(NormalizationRule.FunctionSubstitute);
    }
    if (options.isResolveTableAliasEnabled()) {
      addRule(NormalizationRule.ResolveTableAlias);
    }
  }

  /**
   * Turns one rule value into its handler, which gets the shared metadata and errors list. A value
   * without a case adds nothing.
   */
  private void addRule(NormalizationRule rule) {
    switch (rule) {
      // The four implicit-join kinds share one resolver class, which is told which kind applies.
      case ImplicitCommaJoin:
      case ImplicitNaturalJoin:
      case ImplicitCrossJoin:
      case ImplicitInnerJoin:
        rules.add(new ImplicitJoinResolver(rule, metadata, errors));
        break;
      case TableExprWithQuery:
        rules.add(new TableExprWithQueryRule(metadata, errors));
        break;
      case CriteriaWithSubQuery:
        rules.add(new CriteriaWithSubQueryRule(metadata, errors));
        break;
      case CriteriaWithNot:
    	  rules.add(new CriteriaWithNotRule(metadata, errors));
    	  break;
      case Criteria:
        rules.add(new CriteriaRule(metadata, errors));
        break;
      case ResolveTableAlias:
        rules.add(new ResolveTableAliasRule(metadata, errors));
        break;
      case FixUniqueAlias:
        rules.add(new FixUniqueAliasRule(metadata, errors));
        break;
      case UniqueAlias:
        rules.add(new UniqueAliasRule(metadata, errors));
        break;
      case CriteriaInJoin:
        rules.add(new CriteriaInJoinRule(metadata, errors));
        break;
      case OperationExpression:
        rules.add(new OperationExpressionRule(metadata, errors));
        break;
      case AppendNestedQueryTableName:
        rules.add(new AppendNestedQueryTableNameRule(metadata, errors));
        break;
      case RightJoin:
        rules.add(new RightJoinRule(metadata, errors));
        break;
      case MinimizeCriteria:
        rules.add(new MinimizeCriteriaRule(metadata, errors));
        break;
      case ConstantColumn:
        rules.add(new ExceptionCollectorColumn(metadata, errors));
        break;
      case FormulaAlias:
    	  rules.add(new FormulaAliasRule(metadata, errors));
    	  break;
      case NestedJoin:
    	  rules.add(new NestedJoinRule(metadata, errors));
    	  break;
      case Distinct:
    	  rules.add(new DistinctRule(metadata, errors));
    	  break;
      case Count_Distinct:
    	  rules.add(new CountDistinctOperation(metadata, errors));
    	  break;
      case PredictTrue:
    	  rules.add(new RewriteVisitor(metadata, errors));
    	  break;
      case EquiInnerJoin:
    	  rules.add(new EquiInnerJoinRule(metadata, errors));
    	  break;
      case SemiAntiJoinIN:
    	  rules.add(new SemiAntiJoinINRule(metadata, errors));
    	  break;
      case SemiAntiJoinEXISTS:
    	  rules.add(new SemiAntiJoinEXISTSRule(metadata, errors));
    	  break;
      case FunctionSubstitute:
    	  rules.add(new FunctionSubstituteRule(metadata, errors));
    	  break;
      case RemoveDistinctIfColumnUnique:
    	  rules.add(new RemoveDistinctIfColumnUniqueRule(metadata, errors));
    	  break;
      case StrExprOrderBy:
    	  rules.add(new StrExprOrderByRule(metadata, errors));
    	  break;
      case WrapSubExpr:
    	  rules.add(new WrapSubExprRule(metadata, errors));
    	  break;
      case ConcatFlatten:
    	  rules.add(new ConcatFlattenRule(metadata, errors));
    	  break;
      case ExpandAsterisk:
    	  rules.add(new ExpandAsteriskRule(metadata, errors));
    	  break;
      case AnonymousAlias:
    	  rules.add(new AnonymousAliasRule(metadata, errors));
    	  break;
      // Both alias-replacement targets share ReplaceAliasRule, and the rule value tells it whether
      // to work on GROUP BY or ORDER BY.
      case ReplaceAliasInGroupBy:
      case ReplaceAliasInOrderBy:
    	  rules.add(new ReplaceAliasRule(metadata, errors, rule));
    	  break;
      // Both replace-by-alias targets share AliasResolutionVisitor, which is likewise given the
      // rule value.
      case ReplaceByAliasInGroupBy:
      case ReplaceByAliasInOrderBy:
    	  rules.add(new AliasResolutionVisitor(metadata, errors, rule));
    	  break;
    }
  }
}
