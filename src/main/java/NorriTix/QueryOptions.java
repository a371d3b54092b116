package NorriTix;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Which normalization rules are on for a query.
 */
public class QueryOptions implements Cloneable {
    private final EnumSet<NormalizationRule> enabled = EnumSet.noneOf(NormalizationRule.class);

    public QueryOptions(NormalizationRule... rules) {
        enabled.addAll(Arrays.asList(rules));
    }

    /**
     * A copy whose settings change apart from these; the rules are shared.
     */
    @Override
    public QueryOptions clone() {
        try {
            return (QueryOptions) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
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
    // The options of a delimited or fixed-width text read (QueryResultOperation), from the
    // operation's inputs, else the connection's property of the same name.
    public String resourceUri;
    public String archiveEntries;
    public boolean headerRow = true;
    public boolean fixedWidth;
    public ColumnDefinitions columnInfo;
    public String delimiter = ",";
    public String quoteCharacter = "\"";
    public boolean ignoreQuotes;
    public boolean ignoreBlankLines;
    public String rowDelimiter;
    public boolean emptyAsNull;
    public boolean nullStringAsNull;
    public String nullValues;
    public boolean skipEmptyRows = true;
    public int maxRows = -1;
    public int skipRows;
    public boolean includeRowsNext;
    public boolean includeResourceUri;
    public boolean includeRowNumber;
    public boolean generateColumnNames = true;
    public boolean useInternalNames;
    public CharsetInfo encoding;
    public String logFile;
    public int verbosity;

    /**
     * The text options the item gives: uri, ArchiveEntries, Header, FixedWidth (with colname#,
     * datatype# and columnsize#, SkipFirstRow), Delimiter, QuoteChar (NONE: no quoting),
     * IgnoreBlankLines, RowDelimiter, EmptyAsNull, NullStringAsNull, NullValues, SkipEmptyRows,
     * MaxRows, SkipRows, IncludeRowsNext, IncludeResourceUri, IncludeRowNumber,
     * GenerateColumnNames, UseInternalNames, Charset, Logfile, Verbosity.
     */
    public static QueryOptions create(rssbus.RSBContext context, rssbus.RSBItem item, ConnectionProperties conn)
            throws rssbus.RSBException {
        QueryOptions o = new QueryOptions();
        o.resourceUri = option(item, conn, "uri");
        o.archiveEntries = StringUtils.defaultIfEmpty(option(item, conn, "ArchiveEntries"), "");
        o.headerRow = StringUtils.toBoolean(option(item, conn, "Header"), true);
        o.fixedWidth = StringUtils.toBoolean(option(item, conn, "FixedWidth"), false);
        o.delimiter = StringUtils.defaultIfEmpty(option(item, conn, "Delimiter"), ",");
        String quote = StringUtils.defaultIfEmpty(option(item, conn, "QuoteChar"), "\"");
        o.ignoreQuotes = StringUtils.equalsIgnoreCase(quote, "NONE");
        o.quoteCharacter = o.ignoreQuotes ? "" : quote;
        o.ignoreBlankLines = StringUtils.toBoolean(option(item, conn, "IgnoreBlankLines"), false);
        o.rowDelimiter = option(item, conn, "RowDelimiter");
        o.emptyAsNull = StringUtils.toBoolean(option(item, conn, "EmptyAsNull"), false);
        o.nullStringAsNull = StringUtils.toBoolean(option(item, conn, "NullStringAsNull"), false);
        o.nullValues = option(item, conn, "NullValues");
        o.skipEmptyRows = StringUtils.toBoolean(option(item, conn, "SkipEmptyRows"), true);
        o.maxRows = StringUtils.toInt(option(item, conn, "MaxRows"), -1);
        o.skipRows = StringUtils.toInt(option(item, conn, "SkipRows"), 0);
        o.includeRowsNext = StringUtils.toBoolean(option(item, conn, "IncludeRowsNext"), false);
        o.includeResourceUri = StringUtils.toBoolean(option(item, conn, "IncludeResourceUri"), false);
        o.includeRowNumber = StringUtils.toBoolean(option(item, conn, "IncludeRowNumber"), false);
        o.generateColumnNames = StringUtils.toBoolean(option(item, conn, "GenerateColumnNames"), true);
        o.useInternalNames = StringUtils.toBoolean(option(item, conn, "UseInternalNames"), false);
        o.encoding = new CharsetInfo(StringUtils.defaultIfEmpty(option(item, conn, "Charset"), "utf-8"));
        o.logFile = option(item, conn, "Logfile");
        o.verbosity = StringUtils.toInt(option(item, conn, "Verbosity"), 0);
        if (context.getInputCount("columnsize") > 0) {
            o.columnInfo = new ColumnDefinitions(context,
                    StringUtils.toBoolean(option(item, conn, "SkipFirstRow"), false));
        }
        return o;
    }

    private static String option(rssbus.RSBItem item, ConnectionProperties conn, String name)
            throws rssbus.RSBException {
        String value = item == null ? null : item.getAttr(name);
        return StringUtils.isNullOrEmpty(value) && conn != null ? conn.get(name) : value;
    }

    /**
     * The columns the inputs colname#, datatype# and columnsize# define, as items with ColumnName,
     * DataTypeName and columnsize.
     */
    public static class ColumnDefinitions {
        private final java.util.ArrayList columns = new java.util.ArrayList();
        private final boolean skipFirst;

        ColumnDefinitions(rssbus.RSBContext context, boolean skipFirst) throws rssbus.RSBException {
            this.skipFirst = skipFirst;
            for (int i = 0; i < context.getInputCount("columnsize"); i++) {
                rssbus.RSBItem column = ItemFactory.create();
                column.setAttr("ColumnName", StringUtils.defaultIfEmpty(context.getInput("colname", i), "Col" + i));
                column.setAttr("DataTypeName", StringUtils.defaultIfEmpty(context.getInput("datatype", i), "string"));
                column.setAttr("columnsize", context.getInput("columnsize", i));
                columns.add(column);
            }
        }

        public java.util.ArrayList getColumns() {
            return columns;
        }

        public boolean skipFirstRow() {
            return skipFirst;
        }
    }
}
