/*
 * Turns a parsed script node into its statement object by testing the node's keyword against each
 * statement type's keyword set in a fixed order. The first match wins. The new statement is stored
 * on the node and added as a child of the parent's statement when that statement is a block, so
 * parents must be built before their children. A node that already holds a statement yields null.
 * Unknown keywords and non-script nodes throw a parse exception.
 */
package NorriTix;

import java.util.Enumeration;

public class StatementFactory {
	
	public static EntrySink createStatement(ScriptNode node) throws ScriptException
	{
		EntrySink result = null;
		Enumeration attrs;
		// The keyword chooses the statement type, while the node name decides whether the node is
		// a script keyword at all.
		String mode = node.getKeyword();
		
		// making sure we don't have 2 statements.
		if (node.statement != null)
			return null;

		// A node that already has a statement returned null above, so a repeated call never
		// registers it with its parent twice.
		if (KeywordNames.isScriptKeyword(node.getName())) 
		{
			// Order matters wherever keyword sets overlap, since only the first matching branch is
			// built.
			if (ScriptKeyword.KEYWORDS.matches(mode)) {
				result = new ScriptKeyword(node);
			} else if (InfoKeyword.KEYWORDS.matches(mode)) {
				result = new InfoKeyword(node);
			} else if (SetcQuery.SETC_KEY.matches(mode)) {
				result = new SetcQuery(node);
			} else if (SetKeyword.KEYWORDS.matches(mode)) {
				result = new SetKeyword(node);
			} else if (CallKeyword.KEYWORDS.matches(mode)) {
				result = new CallKeyword(node);
			} else if (EnumKeyword.KEYWORDS.matches(mode)) {
				result = new EnumKeyword(node);
			} else if (UnsetKeyword.KEYWORDS.matches(mode)) {
				result = new UnsetKeyword(node);
			} else if (TryKeyword.KEYWORDS.matches(mode)) {
				result = new TryKeyword(node);
			} else if (ThrowKeyword.KEYWORDS.matches(mode)) {
				result = new ThrowKeyword(node);
			} else if (BreakKeyword.KEYWORDS.matches(mode)) {
				result = new BreakKeyword(node);
			} else if (ContinueKeyword.KEYWORDS.matches(mode)) {
				result = new ContinueKeyword(node);
			} else if (IncludeKeyword.KEYWORDS.matches(mode)) {
				result = new IncludeKeyword(node);
			} else if (IncludeCommand.KEYWORDS.matches(mode)) {
				result = new IncludeCommand(node);
			} else if (IfCondition.KEYWORDS.matches(mode)) {
				result = new IfCondition(node);
			} else if (ElseKeyword.KEYWORDS.matches(mode)) {
				result = new ElseKeyword(node);
			} else if (SelectKeyword.KEYWORDS.matches(mode)) {
				result = new SelectKeyword(node);
			} else if (CaseKeyword.KEYWORDS.matches(mode)) {
				result = new CaseKeyword(node);
			} else if (DefaultKeyword.KEYWORDS.matches(mode)) {
				result = new DefaultKeyword(node);
			} else if (EqualsCondition.KEYWORDS.matches(mode)) {
				result = new EqualsCondition(node);
			} else if (NotEqualsCondition.KEYWORDS.matches(mode)) {
				result = new NotEqualsCondition(node);
			} else if (ExistsCondition.NAMES.matches(mode)) {
				result = new ExistsCondition(node);
			} else if (NullCondition.KEYWORDS.matches(mode)) {
				result = new NullCondition(node);
			} else if (MatchCondition.KEYWORDS.matches(mode)) {
				result = new MatchCondition(node);
			} else if (ContainsCondition.KEYWORDS.matches(mode)) {
				result = new ContainsCondition(node);
			} else if (GreaterCondition.KEYWORDS.matches(mode)) {
				result = new GreaterCondition(node);
			} else if (LessCondition.KEYWORDS.matches(mode)) {
				result = new LessCondition(node);
			} else if (FirstKeyword.KEYWORDS.matches(mode)) {
				result = new FirstKeyword(node);
			} else if (LastKeyword.KEYWORDS.matches(mode)) {
				result = new LastKeyword(node);
			} else if (CatchBlock.CATCH_TAG.matches(mode)) {
				result = new CatchBlock(node);
			} else if (FinallyKeyword.KEYWORDS.matches(mode)) {
				result = new FinallyKeyword(node);
			} else if (PushKeyword.KEYWORDS.matches(mode)) {
				// Any attribute whose name starts with "op", in any case, switches to CallKeyword with
				// setPushItems(true) instead of PushKeyword.
				boolean fIsExtended = false;
				attrs = node.attributes.elements();
				
				while (attrs.hasMoreElements())
					if (((ScriptAttribute)attrs.nextElement()).getName().toLowerCase().startsWith("op"))
					{
						fIsExtended = true;
						break;
					}
				
				if (fIsExtended)
				{
					CallKeyword call = new CallKeyword(node);
					call.setPushItems(true);
					result = call;
				}
				else 
				{
					result = new PushKeyword(node);	
				}
			} else if (PrintKeyword.KEYWORDS.matches(mode)) {
				result = new PrintKeyword(node);
			} else if (NotContainsCondition.KEYWORDS.matches(mode)) {
				result = new NotContainsCondition(node);
			} else if (NotMatchCondition.KEYWORDS.matches(mode)) {
				result = new NotMatchCondition(node);
			} else if (CommentKeyword.KEYWORDS.matches(mode)) {
				result = new CommentKeyword(node);
			} else if (LogKeyword.KEYWORDS.matches(mode)) {
				result = new LogKeyword(node);
			} else if (SleepKeyword.KEYWORDS.matches(mode)) {
				result = new SleepKeyword(node);
		    } else if (KeywordRegistry.getKeywords().containsKey(mode)) {
			    result = new RegisteredKeywordStatement(node);
			} else {
			    throw new ScriptException("rsb:parse", "Could not recognize the keyword '" + mode + "'. Please verify the keyword name.", node);
		    }
			
			// Storing the statement marks the node as done for later calls. A parent with no
			// statement yet, or one that is not a block, does not receive this child.
			node.statement = result; 

			// register with the enclosing block statement
			if ((node.getParent() != null)&&
				(node.getParent().statement instanceof BlockStatement)) 
			{
				((BlockStatement) node.getParent().statement).addChild(node);
			}
		}
		else
		{
			// The message names the node, not the keyword, since the node itself was not
			// recognized as a script keyword.
			throw new ScriptException("rsb:parse", "Could not recognize the keyword '" + node.getName() + "'. Please verify the keyword name.", node);	
		}

		return result;
	}

}
