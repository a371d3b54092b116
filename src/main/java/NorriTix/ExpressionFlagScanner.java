/*
 * Scans a query tree and records three flags: whether any visited condition is a SourceHolder,
 * whether any is a BetweenCondition, and whether any visited KeyMaterial statement reports
 * isNested. Flags only move from false to true, so one scanner accumulates results across every
 * node passed to it. Read the getters after the walk.
 */
package NorriTix;

import rssbus.RSBException;

class ExpressionFlagScanner implements QueryNodeVisitor
{
  private boolean hasSourceHolderNode;
  private boolean hasBetweenNode;
  private boolean hasNestedNode;

  public ExpressionFlagScanner()
  {
    this.hasSourceHolderNode = false;
    this.hasBetweenNode = false;
    this.hasNestedNode = false;
  }

  @Override
  public void visit(TableRef tableRef) throws RSBException {
    if (tableRef == null) return;
    if (tableRef.isSubquery()) {
      try {
        tableRef.getSubquery().accept(this);
      } catch (Exception ex) {
        // Any failure while walking a subquery is rethrown as an RSBException that wraps the
        // original exception.
        throw new RSBException(null, null, ex);
      }
    }
    if (tableRef.isNested())
    {
      visit(tableRef.getNested());
    }

    // Walks the whole join chain of the table reference
    SelectStatement join;
    // Each joined table is visited in turn, and the next join is read from that same table.
    for (; tableRef.hasJoin(); tableRef = join.getTable()) {
      join = tableRef.getJoin();
      visit(join.getTable());
    }
  }

  @Override
  public void visit(BaseStatement statement)
    throws RSBException
  {
    if ((statement instanceof KeyMaterial))
    {
      KeyMaterial predicate = (KeyMaterial)statement;

      if (predicate.isNested()) {
        this.hasNestedNode = true;
      }
    }
  }

  @Override
  public void visit(BaseNamedItem baseNamedItem) throws RSBException
  {
  }

  @Override
  public void visit(Condition predicate) throws RSBException {
    if ((predicate instanceof SourceHolder)) {
      this.hasSourceHolderNode = true;
    }
    if ((predicate instanceof BetweenCondition))
      this.hasBetweenNode = true;
  }

  public boolean isSourceHolderFound()
  {
    return this.hasSourceHolderNode;
  }

  public boolean isBetweenFound() {
    return this.hasBetweenNode;
  }

  public boolean isNestedFound() {
    return this.hasNestedNode;
  }
}
