package NorriTix;

import java.util.Enumeration;

/**
 * Maps a script node's keyword to the statement object that runs it.
 */
public class StatementFactory {
	
	public static EntrySink createStatement(ScriptNode m_callStackMgr) throws ScriptException
	{
		EntrySink result = null;
		Enumeration enumList2;
		String mode = m_callStackMgr.getKeyword();
		
		// making sure we don't have 2 statements.
		if (m_callStackMgr.statement != null)
			return null;

		// The node name must be a script keyword. The keyword then picks the statement type.
		if (KeywordNames.isScriptKeyword(m_callStackMgr.getName())) 
		{
			// The first match wins, so order matters wherever keyword sets overlap.
			if (ScriptKeyword.KEYWORDS.matches(mode)) {
				result = new ScriptKeyword(m_callStackMgr);
			} else if (InfoKeyword.KEYWORDS.matches(mode)) {
				result = new InfoKeyword(m_callStackMgr);
			} else if (SetcQuery.SETC_KEY.matches(mode)) {
				result = new SetcQuery(m_callStackMgr);
			} else if (SetKeyword.KEYWORDS.matches(mode)) {
				result = new SetKeyword(m_callStackMgr);
			} else if (CallKeyword.KEYWORDS.matches(mode)) {
				result = new CallKeyword(m_callStackMgr);
			} else if (EnumKeyword.KEYWORDS.matches(mode)) {
				result = new EnumKeyword(m_callStackMgr);
			} else if (UnsetKeyword.KEYWORDS.matches(mode)) {
				result = new UnsetKeyword(m_callStackMgr);
			} else if (TryKeyword.KEYWORDS.matches(mode)) {
				result = new TryKeyword(m_callStackMgr);
			} else if (ThrowKeyword.KEYWORDS.matches(mode)) {
				result = new ThrowKeyword(m_callStackMgr);
			} else if (BreakKeyword.KEYWORDS.matches(mode)) {
				result = new BreakKeyword(m_callStackMgr);
			} else if (ContinueKeyword.KEYWORDS.matches(mode)) {
				result = new ContinueKeyword(m_callStackMgr);
			} else if (IncludeKeyword.KEYWORDS.matches(mode)) {
				result = new IncludeKeyword(m_callStackMgr);
			} else if (IncludeCommand.KEYWORDS.matches(mode)) {
				result = new IncludeCommand(m_callStackMgr);
			} else if (IfCondition.KEYWORDS.matches(mode)) {
				result = new IfCondition(m_callStackMgr);
			} else if (ElseKeyword.KEYWORDS.matches(mode)) {
				result = new ElseKeyword(m_callStackMgr);
			} else if (SelectKeyword.KEYWORDS.matches(mode)) {
				result = new SelectKeyword(m_callStackMgr);
			} else if (CaseKeyword.KEYWORDS.matches(mode)) {
				result = new CaseKeyword(m_callStackMgr);
			} else if (DefaultKeyword.KEYWORDS.matches(mode)) {
				result = new DefaultKeyword(m_callStackMgr);
			} else if (EqualsCondition.KEYWORDS.matches(mode)) {
				result = new EqualsCondition(m_callStackMgr);
			} else if (NotEqualsCondition.KEYWORDS.matches(mode)) {
				result = new NotEqualsCondition(m_callStackMgr);
			} else if (ExistsCondition.NAMES.matches(mode)) {
				result = new ExistsCondition(m_callStackMgr);
			} else if (NullCondition.KEYWORDS.matches(mode)) {
				result = new NullCondition(m_callStackMgr);
			} else if (MatchCondition.KEYWORDS.matches(mode)) {
				result = new MatchCondition(m_callStackMgr);
			} else if (ContainsCondition.KEYWORDS.matches(mode)) {
				result = new ContainsCondition(m_callStackMgr);
			} else if (GreaterCondition.KEYWORDS.matches(mode)) {
				result = new GreaterCondition(m_callStackMgr);
			} else if (LessCondition.KEYWORDS.matches(mode)) {
				result = new LessCondition(m_callStackMgr);
			} else if (FirstKeyword.KEYWORDS.matches(mode)) {
				result = new FirstKeyword(m_callStackMgr);
			} else if (LastKeyword.KEYWORDS.matches(mode)) {
				result = new LastKeyword(m_callStackMgr);
			} else if (CatchBlock.CATCH_TAG.matches(mode)) {
				result = new CatchBlock(m_callStackMgr);
			} else if (FinallyKeyword.KEYWORDS.matches(mode)) {
				result = new FinallyKeyword(m_callStackMgr);
			} else if (PushKeyword.KEYWORDS.matches(mode)) {
				// Any attribute whose name starts with "op", in any case, switches to CallKeyword with
				// setPushItems(true) instead of PushKeyword.
				boolean fIsExtended = false;
				enumList2 = m_callStackMgr.attributes.elements();
				
				while (enumList2.hasMoreElements())
					if (((ScriptAttribute)enumList2.nextElement()).getName().toLowerCase().startsWith("op"))
					{
						fIsExtended = true;
						break;
					}
				
				if (fIsExtended)
				{
					CallKeyword call = new CallKeyword(m_callStackMgr);
					call.setPushItems(true);
					result = call;
				}
				else 
				{
					result = new PushKeyword(m_callStackMgr);	
				}
			} else if (PrintKeyword.KEYWORDS.matches(mode)) {
				result = new PrintKeyword(m_callStackMgr);
			} else if (NotContainsCondition.KEYWORDS.matches(mode)) {
				result = new NotContainsCondition(m_callStackMgr);
			} else if (NotMatchCondition.KEYWORDS.matches(mode)) {
				result = new NotMatchCondition(m_callStackMgr);
			} else if (CommentKeyword.KEYWORDS.matches(mode)) {
				result = new CommentKeyword(m_callStackMgr);
			} else if (LogKeyword.KEYWORDS.matches(mode)) {
				result = new LogKeyword(m_callStackMgr);
			} else if (SleepKeyword.KEYWORDS.matches(mode)) {
				result = new SleepKeyword(m_callStackMgr);
		    } else if (KeywordRegistry.getKeywords().containsKey(mode)) {
			    result = new RegisteredKeywordStatement(m_callStackMgr);
			} else {
			    throw new ScriptException("rsb:parse", "Could not recognize the keyword '" + mode + "'. Please verify the keyword name.", m_callStackMgr);
		    }
			
			// Stored before registering with the parent, so the bound node is the one added.
			m_callStackMgr.statement = result; 

			// register with the enclosing block statement
			if ((m_callStackMgr.getParent() != null)&&
				(m_callStackMgr.getParent().statement instanceof BlockStatement)) 
			{
				((BlockStatement) m_callStackMgr.getParent().statement).addChild(m_callStackMgr);
			}
		}
		else
		{
			// This error names the node name, while the one above names the keyword.
			throw new ScriptException("rsb:parse", "Could not recognize the keyword '" + m_callStackMgr.getName() + "'. Please verify the keyword name.", m_callStackMgr);	
		}

		return result;
	}

}
