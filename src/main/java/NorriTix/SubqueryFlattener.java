/*
 * Rewrites a single-column select into an outer query that reads from the same query wrapped as a
 * derived table. buildPlan splits the statement into outer and inner builders and links them
 * through a TableRef. It then asks canFlatten whether the columns can be mapped and, on success,
 * rewrites the ordered rows against the derived table. Null means the rule does not apply.
 */
package NorriTix;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class SubqueryFlattener extends PlanRule {
	public SubqueryFlattener(QueryContext ctx) {
		super(ctx);
	}

	@Override
	public boolean isFlattenAllowed() {
		return false;
	}

	@Override
	protected KeyMaterial buildPlan(QueryContext ctx) throws Exception {
		BaseStatement stmt = ctx.getStatement();
		if (!(stmt instanceof SelectListSource))
			return null;

		ColumnDefList cols = ((SelectListSource) stmt).getColumns();
		BaseNamedItem star = cols.size() > 0 ? (BaseNamedItem) cols.get(0) : null;
		// Proceeds only with exactly one select item that is not a StarColumn; an empty list
		// leaves star null and returns.
		if (cols.size() > 1 || star == null || star instanceof StarColumn)
			return null;

		SelectBuilder outer = new SelectBuilder((SelectListSource) stmt);
		SelectBuilder inner = new SelectBuilder((SelectListSource) stmt);
		inner.setWhereKey((AbstractKeyParameter) null);
		inner.setHavingKey((AbstractKeyParameter) null);
		outer.setWhere((Condition) null);
		outer.setHaving((Condition) null);
		outer.setSelectList(new ColumnDefList<AbstractKeyParameter>(),
				inner.getSelectList());

		String table = stmt.getTableName();
		String dataSet = stmt.getTable() == null ? null : stmt.getTable().getCatalog();
		// The derived table is aliased with the statement's table name, with the catalog taken
		// from the table when one is set.
		TableRef alias = new TableRef(dataSet, null, table, table, null, null, inner, null, null);
		outer.setTableRef(alias);

		ColumnDefList innerCols = inner.getColumns();
		ColumnDefList<BaseNamedItem> resolved = new ColumnDefList<BaseNamedItem>();
		outer.setOutputColumns(resolved);

		ColumnDefList<BaseNamedItem> baseCols = new ColumnDefList();
		inner.setOutputColumns(baseCols);

		// resolved and baseCols start empty, are passed to canFlatten, and are then reused by
		// resolveOrderedRows.
		if (!canFlatten(ctx, innerCols, alias, resolved, baseCols, null,
				outer.getFlags())) {
			return null;
		} else {
			ColumnDefList<SelectItem> orderedRows = resolveOrderedRows(ctx,
					inner.getRows(), alias, resolved, baseCols, null,
					outer.getFlags());
			outer.setOrderedRows(orderedRows);
			return outer;
		}
	}

	public static ColumnDefList<SelectItem> resolveOrderedRows(
			QueryContext ctx, ColumnDefList<SelectItem> selCols,
			TableRef alias, ColumnDefList<BaseNamedItem> baseCols,
			ColumnDefList<BaseNamedItem> flattenedCols,
			Hashtable<String, String> map,
			ColumnDefList<BaseNamedItem> subEntities) throws Exception {
		ColumnDefList<SelectItem> result = new ColumnDefList<SelectItem>();
		if (selCols != null && selCols.size() != 0) {
			List orderBy = ctx.getClause(ClauseType.ORDERBY);
			ColumnDefList terms = new ColumnDefList();
			Iterator<SelectItem> it = selCols.iterator();

			while (it.hasNext()) {
				SelectItem scol = it.next();
				// The first pass gathers, against the ORDER BY clause, the terms every item's
				// expression needs. The second pass rewrites each expression through the alias map
				// built from those terms, keeping alias, direction and null ordering.
				collectOrderKeys(scol.getExpression(), orderBy, terms, ctx,
						true);
			}

			Hashtable ht = buildAliasMap(ctx, terms, alias,
					baseCols, flattenedCols, map, subEntities);
			it = selCols.iterator();

			while (it.hasNext()) {
				SelectItem selcol = it.next();
				AbstractKeyParameter keyParam = rewriteExpression(
						selcol.getExpression(), ht);
				result.add(new SelectItem(keyParam, selcol.getAlias(), selcol
						.getDirection(), selcol.getNullOrder()));
			}

			// The input list is emptied once the rewritten copy is built, so callers must use the
			// returned list.
			selCols.clear();
			return result;
		} else {
			return result;
		}
	}
}
