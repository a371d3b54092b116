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
			if (bye.a.matches(mode)) {
				result = new bye(m_callStackMgr);
			} else if (usc.b.matches(mode)) {
				result = new usc(m_callStackMgr);
			} else if (SetcQuery.SETC_KEY.matches(mode)) {
				result = new SetcQuery(m_callStackMgr);
			} else if (ync.a.matches(mode)) {
				result = new ync(m_callStackMgr);
			} else if (ghb.b.matches(mode)) {
				result = new ghb(m_callStackMgr);
			} else if (vod.a.matches(mode)) {
				result = new vod(m_callStackMgr);
			} else if (ste.a.matches(mode)) {
				result = new ste(m_callStackMgr);
			} else if (ebf.a.matches(mode)) {
				result = new ebf(m_callStackMgr);
			} else if (kcb.a.matches(mode)) {
				result = new kcb(m_callStackMgr);
			} else if (lue.a.matches(mode)) {
				result = new lue(m_callStackMgr);
			} else if (iyc.c.matches(mode)) {
				result = new iyc(m_callStackMgr);
			} else if (vbf.a.matches(mode)) {
				result = new vbf(m_callStackMgr);
			} else if (IncludeCommand.KEYWORDS.matches(mode)) {
				result = new IncludeCommand(m_callStackMgr);
			} else if (uzb.a.matches(mode)) {
				result = new uzb(m_callStackMgr);
			} else if (jgf.a.matches(mode)) {
				result = new jgf(m_callStackMgr);
			} else if (kxb.a.matches(mode)) {
				result = new kxb(m_callStackMgr);
			} else if (gme.a.matches(mode)) {
				result = new gme(m_callStackMgr);
			} else if (ogc.a.matches(mode)) {
				result = new ogc(m_callStackMgr);
			} else if (ugf.a.matches(mode)) {
				result = new ugf(m_callStackMgr);
			} else if (tbc.a.matches(mode)) {
				result = new tbc(m_callStackMgr);
			} else if (ExistsCondition.NAMES.matches(mode)) {
				result = new ExistsCondition(m_callStackMgr);
			} else if (tqe.a.matches(mode)) {
				result = new tqe(m_callStackMgr);
			} else if (dea.a.matches(mode)) {
				result = new dea(m_callStackMgr);
			} else if (nxa.b.matches(mode)) {
				result = new nxa(m_callStackMgr);
			} else if (qoe.a.matches(mode)) {
				result = new qoe(m_callStackMgr);
			} else if (mae.a.matches(mode)) {
				result = new mae(m_callStackMgr);
			} else if (ond.a.matches(mode)) {
				result = new ond(m_callStackMgr);
			} else if (fjd.a.matches(mode)) {
				result = new fjd(m_callStackMgr);
			} else if (CatchBlock.CATCH_TAG.matches(mode)) {
				result = new CatchBlock(m_callStackMgr);
			} else if (ead.a.matches(mode)) {
				result = new ead(m_callStackMgr);
			} else if (rp.a.matches(mode)) {
				// Any attribute whose name starts with "op", in any case, switches to ghb with
				// a(true) instead of rp.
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
					ghb x1 = new ghb(m_callStackMgr);
					x1.a(true);
					result = x1;
				}
				else 
				{
					result = new rp(m_callStackMgr);	
				}
			} else if (vjd.a.matches(mode)) {
				result = new vjd(m_callStackMgr);
			} else if (lne.a.matches(mode)) {
				result = new lne(m_callStackMgr);
			} else if (qif.a.matches(mode)) {
				result = new qif(m_callStackMgr);
			} else if (jme.a.matches(mode)) {
				result = new jme(m_callStackMgr);
			} else if (wlc.a.matches(mode)) {
				result = new wlc(m_callStackMgr);
			} else if (ekd.a.matches(mode)) {
				result = new ekd(m_callStackMgr);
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
