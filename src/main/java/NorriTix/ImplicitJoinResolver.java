/*
 * Rewrites a statement node into an explicit join whose kind follows the current normalization
 * rule: a cross join without a condition, or a natural, comma or inner join with an empty
 * JoinCondition.
 */
package NorriTix;

import java.util.List;

final class ImplicitJoinResolver extends ExpressionHandler {
   /**
    * Shared with the caller and handed to every JoinNode and JoinCondition built here, so their
    * errors collect in one list.
    */
   private List<Exception> errors;

   public ImplicitJoinResolver(NormalizationRule rule, SchemaProvider context, List<Exception> errors) {
      super(rule, context);
      this.errors = errors;
   }

   @Override
   protected void apply(BaseStatement node) {
      JoinNode implicitJoin = null;
      if(NormalizationRule.ImplicitCrossJoin == this.context) {
         implicitJoin = new JoinNode(null, this.errors, JoinType.CROSS);
      } else if(NormalizationRule.ImplicitNaturalJoin == this.context) {
         implicitJoin = new JoinNode(new JoinCondition(null, this.errors), this.errors, JoinType.NATURAL);
      } else if(NormalizationRule.ImplicitCommaJoin == this.context) {
         implicitJoin = new JoinNode(new JoinCondition(null, this.errors), this.errors, JoinType.COMMA);
      } else if(NormalizationRule.ImplicitInnerJoin == this.context) {
         implicitJoin = new JoinNode(new JoinCondition(null, this.errors), this.errors, JoinType.INNER);
      }

      // Any other context leaves the node untouched. The node must be a KeyMaterial, or the cast
      // fails.
      if(implicitJoin == null) return;
      implicitJoin.applyTo((KeyMaterial)node, this.source);
   }

   @Override
   protected boolean accepts(BaseStatement node) {
      // Whether apply runs is decided entirely by the inherited isValidNode check.
      return this.isValidNode(node);
   }
}
