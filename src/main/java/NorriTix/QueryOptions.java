package NorriTix;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Which normalization rules are on for a query.
 */
public class QueryOptions {
    private final EnumSet<NormalizationRule> enabled = EnumSet.noneOf(NormalizationRule.class);

    public QueryOptions(NormalizationRule... rules) {
        enabled.addAll(Arrays.asList(rules));
    }

    public boolean isImplicitCommaJoinEnabled() {
        return enabled.contains(NormalizationRule.ImplicitCommaJoin);
    }

    public boolean isImplicitNaturalJoinEnabled() {
        return enabled.contains(NormalizationRule.ImplicitNaturalJoin);
    }

    public boolean isImplicitCrossJoinEnabled() {
        return enabled.contains(NormalizationRule.ImplicitCrossJoin);
    }

    public boolean isImplicitInnerJoinEnabled() {
        return enabled.contains(NormalizationRule.ImplicitInnerJoin);
    }

    public boolean isExpandAsteriskEnabled() {
        return enabled.contains(NormalizationRule.ExpandAsterisk);
    }

    public boolean isConcatFlattenEnabled() {
        return enabled.contains(NormalizationRule.ConcatFlatten);
    }

    public boolean isOperationExpressionEnabled() {
        return enabled.contains(NormalizationRule.OperationExpression);
    }

    public boolean isAnonymousAliasEnabled() {
        return enabled.contains(NormalizationRule.AnonymousAlias);
    }

    public boolean isAppendNestedQueryTableNameEnabled() {
        return enabled.contains(NormalizationRule.AppendNestedQueryTableName);
    }

    public boolean isRightJoinEnabled() {
        return enabled.contains(NormalizationRule.RightJoin);
    }

    public boolean isNestedJoinEnabled() {
        return enabled.contains(NormalizationRule.NestedJoin);
    }

    public boolean isEquiInnerJoinEnabled() {
        return enabled.contains(NormalizationRule.EquiInnerJoin);
    }

    public boolean isRemoveDistinctIfColumnUniqueEnabled() {
        return enabled.contains(NormalizationRule.RemoveDistinctIfColumnUnique);
    }

    public boolean isStrExprOrderByEnabled() {
        return enabled.contains(NormalizationRule.StrExprOrderBy);
    }

    public boolean isCriteriaWithSubQueryEnabled() {
        return enabled.contains(NormalizationRule.CriteriaWithSubQuery);
    }

    public boolean isSemiAntiJoinExistsEnabled() {
        return enabled.contains(NormalizationRule.SemiAntiJoinEXISTS);
    }

    public boolean isSemiAntiJoinInEnabled() {
        return enabled.contains(NormalizationRule.SemiAntiJoinIN);
    }

    public boolean isTableExprWithQueryEnabled() {
        return enabled.contains(NormalizationRule.TableExprWithQuery);
    }

    public boolean isConstantColumnEnabled() {
        return enabled.contains(NormalizationRule.ConstantColumn);
    }

    public boolean isDistinctEnabled() {
        return enabled.contains(NormalizationRule.Distinct);
    }

    public boolean isReplaceAliasInGroupByEnabled() {
        return enabled.contains(NormalizationRule.ReplaceAliasInGroupBy);
    }

    public boolean isReplaceAliasInOrderByEnabled() {
        return enabled.contains(NormalizationRule.ReplaceAliasInOrderBy);
    }

    public boolean isReplaceByAliasInGroupByEnabled() {
        return enabled.contains(NormalizationRule.ReplaceByAliasInGroupBy);
    }

    public boolean isReplaceByAliasInOrderByEnabled() {
        return enabled.contains(NormalizationRule.ReplaceByAliasInOrderBy);
    }

    public boolean isCountDistinctEnabled() {
        return enabled.contains(NormalizationRule.Count_Distinct);
    }

    public boolean isCriteriaInJoinEnabled() {
        return enabled.contains(NormalizationRule.CriteriaInJoin);
    }

    public boolean isPredictTrueEnabled() {
        return enabled.contains(NormalizationRule.PredictTrue);
    }

    public boolean isCriteriaWithNotEnabled() {
        return enabled.contains(NormalizationRule.CriteriaWithNot);
    }

    public boolean isCriteriaEnabled() {
        return enabled.contains(NormalizationRule.Criteria);
    }

    public boolean isMinimizeCriteriaEnabled() {
        return enabled.contains(NormalizationRule.MinimizeCriteria);
    }

    public boolean isFormulaAliasEnabled() {
        return enabled.contains(NormalizationRule.FormulaAlias);
    }

    public boolean isWrapSubExprEnabled() {
        return enabled.contains(NormalizationRule.WrapSubExpr);
    }

    public boolean isFixUniqueAliasEnabled() {
        return enabled.contains(NormalizationRule.FixUniqueAlias);
    }

    public boolean isUniqueAliasEnabled() {
        return enabled.contains(NormalizationRule.UniqueAlias);
    }

    public boolean isFunctionSubstituteEnabled() {
        return enabled.contains(NormalizationRule.FunctionSubstitute);
    }

    public boolean isResolveTableAliasEnabled() {
        return enabled.contains(NormalizationRule.ResolveTableAlias);
    }
}
