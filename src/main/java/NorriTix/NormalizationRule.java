package NorriTix;

/**
 * The rules RuleNormalizer can apply to a query, one for each QueryOptions setting.
 */
public enum NormalizationRule {
    ImplicitCommaJoin,
    ImplicitNaturalJoin,
    ImplicitCrossJoin,
    ImplicitInnerJoin,
    ExpandAsterisk,
    ConcatFlatten,
    OperationExpression,
    AnonymousAlias,
    AppendNestedQueryTableName,
    RightJoin,
    NestedJoin,
    EquiInnerJoin,
    RemoveDistinctIfColumnUnique,
    StrExprOrderBy,
    CriteriaWithSubQuery,
    SemiAntiJoinEXISTS,
    SemiAntiJoinIN,
    TableExprWithQuery,
    ConstantColumn,
    Distinct,
    ReplaceAliasInGroupBy,
    ReplaceAliasInOrderBy,
    ReplaceByAliasInGroupBy,
    ReplaceByAliasInOrderBy,
    Count_Distinct,
    CriteriaInJoin,
    PredictTrue,
    CriteriaWithNot,
    Criteria,
    MinimizeCriteria,
    FormulaAlias,
    WrapSubExpr,
    FixUniqueAlias,
    UniqueAlias,
    FunctionSubstitute,
    ResolveTableAlias
}
