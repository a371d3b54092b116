/*
 * Rewrites select statements so that aggregate columns become plain values, walking both sides of
 * union queries. Each select is first passed to a NestedQueryVisitor. It is then either cut down
 * to its column list when SelectAnalyzer reports it trivial, or has its aggregate calls replaced
 * column by column.
 */
package NorriTix;

import java.util.List;

class AggregateRewriter2 extends BaseVisitor {
	public AggregateRewriter2(BaseVisitor parent,
			List<Exception> errors) {
		super(parent, errors);
	}

	public void visit(BaseStatement statement, SchemaProvider context) throws Exception {
		// Statements that are not KeyMaterial are left untouched, and every non-union KeyMaterial
		// is cast to SelectListSource below.
		if (!(statement instanceof KeyMaterial))
			return;
		if (statement instanceof UnionQuery2) {
			visit(((UnionQuery2) statement).getLeft(), context);
			visit(((UnionQuery2) statement).getRight(), context);
			return;
		}
		SelectListSource selectListSource = (SelectListSource) statement;
		selectListSource.accept(new NestedQueryVisitor(this,
				errors, context));
		// A trivial select keeps only its columns; its source table, joins, filters, grouping,
		// ordering and limit are all cleared.
		if (SelectAnalyzer.isTrivial(selectListSource)) {
			selectListSource.setTable((TableRef) null);
			selectListSource.setJoins(new ColumnDefList<SelectStatement>());
			selectListSource.setHaving((Condition) null);
			selectListSource.setLimit((AbstractKeyParameter) null);
			selectListSource.setWhere((Condition) null);
			selectListSource.setGroupBy(new ColumnDefList<AbstractKeyParameter>(), false);
			selectListSource.setOrderBy(new ColumnDefList<SelectItem>());
			return;
		}
		ColumnDefList columnList = selectListSource.getColumns();
		for (int i = 0; i < columnList.size(); i++) {
			BaseNamedItem item = (BaseNamedItem) columnList.get(i);
			if (item instanceof FunctionCall) {
				FunctionCall functionCall = (FunctionCall) item;
				String function = functionCall.getName();
				// SUM and COUNT-style calls set this flag so the generic rewrite at the end skips
				// them and they stay as written. The one exception is COUNT(DISTINCT column),
				// which becomes the constant 1.
				boolean removeAggregation = false;
				if (StringUtils.equalsIgnoreCase("SUM", StringUtils.normalizeName(function)))
					removeAggregation = true;
				if (StringUtils
						.equalsIgnoreCase("COUNT", StringUtils.normalizeName(function))
						|| StringUtils.equalsIgnoreCase("COUNT_BIG",
								StringUtils.normalizeName(function))) {
					AbstractKeyParameter expression = (AbstractKeyParameter) functionCall
							.getArguments().get(0);
					if (functionCall.isDistinct()) {
						if (expression instanceof ColumnRef) {
							// COUNT(DISTINCT column) collapses to the constant 1
							AlgorithmParams comp = new AlgorithmParams(
									DataType.NUMBER, "1");
							columnList.set(i, new NamedExpression(
									functionCall.getAlias(), new ColumnRef(comp)));
							continue;
						}
					}
					removeAggregation = true;
				}
				// Any other aggregate whose first argument is a column is replaced by that column
				// under the same alias. For example, MAX(price) AS m becomes price AS m, while a
				// non-column argument leaves the call as is.
				if (!removeAggregation
						&& DataTypeMapper.isAggregate(function))
					if (functionCall.getArguments().get(0) instanceof ColumnRef)
						columnList.set(i, new NamedExpression(functionCall
								.getAlias(),
								(ColumnRef) functionCall
										.getArguments().get(0)));
			}
		}

	}
}
