/*
 * Evaluates a small XPath subset by moving an XPathContext2 cursor with setPath and probing it
 * with hasPath. parsePathInto turns a string into XPathStep objects, folding numeric brackets into
 * step names, keeping other brackets as predicate strings and applying '.' and '..' while parsing.
 * matchPath builds one concrete path from those steps, resolving predicates to positional children
 * '[n]', and leaves the cursor on the match for selectValue and hasNode. selectNodes lists
 * matching positional paths and restores the cursor before returning.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

public class XPathHelper
{
	/**
	 * Select the single value by xPath.
	 */
	public static String selectValue(XPathContext2 xCntx, String xPath) throws RSBException
	{
		// For "/a/b/@e" the steps are "", a, b and @e; matchPath moves the context to "/a/b/" and
		// getAttribute("e") is returned, while a path with no attribute step returns the element
		// text. The context stays on the match.
		if (xCntx == null) throw new RSBException("XPathHelper", "XPath handler must be set");
		if (StringUtils.isNullOrEmpty(xPath)) return null;

		Vector<XPathStep> path = parsePath(xPath);
		if (path == null) return null;

		if (matchPath(xCntx, path))
		{
			XPathStep	step = path.get(path.size() - 1);
			if (step.type == 1)
				return xCntx.getAttribute(step.name);
			else
				return xCntx.getText();
		}

		return null;
	}

	/**
	 * Returns true if a node matches the xPath.
	 */
	public static boolean hasNode(XPathContext2 xCntx, String xPath) throws RSBException
	{
		// On a match the context is left on the matched node, so callers that need their old
		// position must restore it.
		if (xCntx == null) throw new RSBException("XPathHelper", "XPath handler must be set");
		if (StringUtils.isNullOrEmpty(xPath)) return false;

		Vector<XPathStep> path = parsePath(xPath);
		return matchPath(xCntx, path);
	}

	/**
	 * Return the paths of nodes which match the xPath.
	 */
	public static Vector<String> selectNodes(XPathContext2 xCntx, String xPath, boolean relative) throws RSBException
	{
		// Returns positional path strings. With relative set, the steps past the shared prefix are
		// walked level by level over children [1], [2], ...; otherwise matchPath finds one node
		// and its numbered siblings are listed.
		if (xCntx == null) throw new RSBException("XPathHelper", "XPath handler must be set");

		Vector<String> rs = new Vector<String>();
		if (StringUtils.isNullOrEmpty(xPath)) return rs;

		String xPath2 = xPath;
		if (xPath2.length() > 1 && xPath2.endsWith("/*"))
		{
			xPath2 = xPath2.substring(0, xPath2.length() - 1);
		}
		// The root is answered directly as the first top-level node's path.
		if ("/".equals(xPath) || (relative && "/".equals(xPath2)))
		{
			rs.add("/[1]/");
			return rs;
		}

		String	cPath = StringUtils.defaultIfEmpty(xCntx.currentPath(), "/");

		boolean			isAbsPath = xPath2.startsWith("/");
		Vector<XPathStep>	cStepPath = null;
		Vector<XPathStep>	path = null;
		Vector<XPathStep>	path0 = null;
		if (isAbsPath || cPath.equals("/"))
		{
			// A relative path at the root is made absolute by seeding the empty-named step that
			// parsing "/" would produce.
			if (!isAbsPath)
			{
				isAbsPath = true;

				path0 = new Vector<XPathStep>();

				XPathStep step = new XPathStep();
				step.name = "";
				path0.add(step);
			}

			path = parsePathInto(xPath2, path0);
		}
		else
		{
			cStepPath = parsePath(cPath);
			if (relative)
			{
				// The steps are copied because parsing can pop steps for '..', and the unchanged
				// current steps are needed below for the shared-prefix count.
				Vector<XPathStep> v = new Vector<XPathStep>();
				for (XPathStep step: cStepPath)
				{
					v.add(step);
				}
				path = parsePathInto(xPath2, v);
			}
			else
			{
				path = parsePathInto(xPath2, cStepPath);
			}
		}

		if (path != null && path.size() > 0)
		{
			try
			{
				if (relative)
				{
					int end = 0;
					String currPath = cPath;

					// check-first initial state for relative path
					if (isAbsPath)
					{
						// Absolute walks start at the single top-level node: step 1 must be a bare
						// [1] or match that node, or else nothing is returned.
						currPath = "/[1]/";
						xCntx.setPath(currPath);
						XPathStep step = path.elementAt(1);
						if (!((step.type == 0 && "[1]".equals(step.name) &&
								(step.predicates == null || step.predicates.size() <= 0)) ||
								matchStep(xCntx, currPath, step)))
						{
							return rs;
						}

						end = 2;
					}
					else
					{
						// Counts the leading steps shared by the current and requested paths; the
						// root and top-level steps must both be shared.
						for (end = 0; end < cStepPath.size() && end < path.size(); ++end)
						{
							if (!cStepPath.elementAt(end).equals(path.elementAt(end)))
								break;
						}

						if (end < 2) return rs;

						// If the requested path leaves the current one, e.g. through '..', the
						// walk restarts from the shared prefix: current "/a/b/c" with "../d" gives
						// steps "", a, b, d, three of them shared, and the start "/a/b/".
						if (end < cStepPath.size())
						{
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < end; ++i)
								sb.append(cStepPath.elementAt(i).name).append("/");

							currPath = sb.toString();
							xCntx.setPath(currPath);
						}
						else if (!currPath.endsWith("/"))
						{
							currPath += "/";
						}
					}

					// A trailing slash adds one more step that matches any element, so the walk
					// goes one level deeper.
					if (xPath2.endsWith("/"))
					{
						XPathStep step = new XPathStep();
						step.name = null;
						path.add(step);
					}

					// Breadth-first: rs1 holds the previous level and rs collects the next;
					// clearing before the swap leaves an empty collector, and the loop stops once
					// a level matches nothing.
					Vector<String> rs1 = new Vector<String>();
					rs.add(currPath);
					while (end < path.size() && rs.size() > 0)
					{
						rs1.clear();

						Vector<String> tmp = rs1;
						rs1 = rs;
						rs = tmp;

						XPathStep step = path.elementAt(end);

						boolean isIndexStep = false;
						// A predicate-free step such as "b[2]" names one child, so it is probed
						// with hasPath instead of being scanned.
						if (step.type == 0 && step.name != null &&
								(step.predicates == null || step.predicates.size() <= 0) &&
								step.name.contains("[") && step.name.endsWith("]"))
						{
							isIndexStep = StringUtils.isInteger(
									step.name.substring(step.name.indexOf('[') + 1, step.name.length() - 1));
						}

						for (int j = 0; j < rs1.size(); j++)
						{
							String basePath = rs1.elementAt(j);

							xCntx.setPath(basePath);
							if (isIndexStep)
							{
								if (xCntx.hasPath(step.name))
									rs.add(basePath + step.name + "/");
							}
							else
							{
								// Scans children [1], [2], ... until hasPath fails, stepping into
								// each to test it with matchStep and back out with "..": under
								// "/a/" with children b and c, step c adds "/a/[2]/".
								int index = 1;
								String nodePath = "[1]";
								while (xCntx.hasPath(nodePath))
								{
									xCntx.setPath(nodePath);
									String currPath1 = basePath + nodePath + "/";
									if (matchStep(xCntx, currPath1, step))
										rs.add(currPath1);

									xCntx.setPath("..");
									nodePath = "[" + ++index + "]";
								}
							}
						}

						end++;
					}

					rs1.clear();

					if (end < path.size()) rs.clear();
				}
				else
				{
					if (matchPath(xCntx, path))
					{
						// The matched path is given the request's trailing-slash form, so a
						// context path "/a/b/" for the request "/a/b" becomes "/a/b".
						String path1 = xCntx.currentPath();
						char pChar = xPath2.charAt(xPath2.length() - 1);
						char cChar = path1.charAt(path1.length() - 1);
						if (pChar != cChar)
						{
							if (cChar == '/')
								path1 = path1.substring(0, path1.length() - 1);
							else if (pChar == '/')
								path1 += '/';
						}

						// A request ending in ']' names one node and returns just that path;
						// otherwise numbered siblings are listed, e.g. for "/a/b" it adds
						// "/a/b[1]" unconditionally, then "/a/b[2]", "/a/b[3]" while hasPath finds
						// them, and a request ending in '/' probes from [1].
						if (!xPath2.endsWith("]"))
						{
							int index = 1;
							if (pChar != '/')
							{
								rs.add(path1 + "[1]");
								index = 2;
							}

							String nodePath;
							while (xCntx.hasPath(nodePath = path1 + "[" + (index++) + "]")) rs.add(nodePath);
						}
						else
						{
							rs.add(path1);
						}
					}
				}
			}
			finally
			{
				// Every return inside the try, early ones included, leaves the context on its
				// starting path.
				xCntx.setPath(cPath);
			}
		}

		return rs;
	}

	/**
	 * Returns true if the xPath contains an attribute step or a step with predicates.
	 */
	public static boolean hasAttributeStep(String xPath) throws RSBException
	{
		// Checks syntax only: "/a/b[c='1']" and "/a/@e" give true, while "/a/b[2]" gives false
		// because numeric brackets become part of the step name.
		Vector<XPathStep> path = parsePath(xPath);

		for (int i = 0; i < path.size(); i++)
		{
			if (path.elementAt(i).type == 1 || path.elementAt(i).predicates != null)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Check whether the xPath leads to an existing node.
	 */
	private static boolean matchPath(XPathContext2 xCntx, Vector<XPathStep> path) throws RSBException
	{
		// Each plain step adds its name, a step with predicates adds the child position from
		// resolveStep, and a final attribute step is left out so that its element is tested. The
		// built path is checked once and, on success, becomes the context's path.
		if (xCntx == null) throw new RSBException("XPathHelper", "XPath handler must be set");
		if (path == null || path.size() == 0) return false;

		StringBuilder cPath = new StringBuilder();
		for (int i = 0; i < path.size(); ++i)
		{
			XPathStep step = path.get(i);
			if (step.type == 1)
			{
				if (i == path.size() - 1)
					break;
				else
					throw new RSBException("XPathHelper", "@Attribute should at end of xpath");
			}

			String stepStr = step.name;
			if (step.predicates != null && step.predicates.size() > 0)
			{
				stepStr = resolveStep(xCntx, cPath.toString(), step);
				if (StringUtils.isNullOrEmpty(stepStr)) return false;
			}

			cPath.append(stepStr).append("/");
		}

		if (xCntx.hasPath(cPath.toString()))
		{
			xCntx.setPath(cPath.toString());
			return true;
		}

		return false;
	}

	/**
	 * Resolve the node path which may contain node predicates.
	 */
	private static String resolveStep(XPathContext2 xCntx, String nodePath, XPathStep step) throws RSBException
	{
		// Returns the position "[n]" of the first child of nodePath, in order, whose element name
		// equals the step name and whose predicates hold, or null if there is none; the finally
		// block returns the context to nodePath.
		if (xCntx == null) throw new RSBException("XPathHelper", "XPath handler must be set");
		if (step == null || step.type != 0) throw new RSBException("XPathHelper", "Node must be element type");

		if (step.predicates != null && step.predicates.size() > 0)
		{
			if (xCntx.hasPath(nodePath + step.name))
			{
				try
				{
					int		index = 1;
					String	name = "[" + index + "]";
					String	cPath = nodePath + name;
					while (xCntx.hasPath(cPath))
					{
						xCntx.setPath(cPath);
						if (step.name.equals(xCntx.getElementName()) && matchPredicates(xCntx, cPath, step.predicates))
							return name;

						name = "[" + (++index) + "]";
						cPath = nodePath + name;
					}
				}
				finally
				{
					xCntx.setPath(nodePath);
				}
			}

			return null;
		}

		return step.name;
	}

	/**
	 * Match the step node path.
	 */
	private static boolean matchStep(XPathContext2 xCntx, String xPath, XPathStep step) throws RSBException
	{
		// Tests the node the context is on: a null-named step, which is the trailing-slash
		// wildcard, matches anything, and named steps compare the element name and then the
		// predicates.
		if (step.type == 0 && step.name == null)
		{
			return true;
		}
		else if (step.type == 0 && step.name.equals(xCntx.getElementName()))
		{
			if (step.predicates != null && step.predicates.size() > 0)
			{
				return matchPredicates(xCntx, xPath, step.predicates);
			}
			else
			{
				return true;
			}
		}
		else if (step.type == 1)
		{
			// not supported
			throw new RSBException("XPathHelper", "@Attribute doesn't support for SelectNodes.");
		}
		else
		{
			return false;
		}
	}

	/**
	 * Child lookups go through selectValue and move the context, so it is reset to xPath before
	 * each predicate after the first and again on exit. A predicate with identical sides counts as
	 * true without evaluation, and the first failure leaves i below the count.
	 */
	private static boolean matchPredicates(XPathContext2 xCntx, String xPath, Vector<String> predicates) throws RSBException
	{
		int i = 0;
		for (; i < predicates.size(); ++i)
		{
			String[] nodes = splitPredicate(predicates.get(i));
			String lNode = nodes[0];
			String rNode = nodes[1];
			if (lNode.equals(rNode)) continue;

			if (i > 0)
			{
				xCntx.setPath(xPath);
			}

			if (!matchPredicate(xCntx, xPath, lNode, rNode))
			{
				break;
			}
		}

		xCntx.setPath(xPath);
		return i >= predicates.size();
	}

	private static String[] splitPredicate(String predicate)
	{
		boolean literal = predicate.startsWith("\"") || predicate.startsWith("'");
		char lastChar = predicate.charAt(0);

		int i = literal ? 1 : 0;
		for (; i < predicate.length(); ++i)
		{
			char c = predicate.charAt(i);
			if (literal && c == lastChar)
			{
				literal = false;
				continue;
			}

			if (!literal && c == '=')
				break;
		}

		String[] rets = new String[2];
		rets[0] = predicate.substring(0, i);
		rets[1] = null;
		if (i < predicate.length())
			rets[1] = predicate.substring(i + 1);

		return rets;
	}

	private static boolean matchPredicate(XPathContext2 xCntx, String parentPath, String lNode, String rNode) throws RSBException
	{
		String lValue = null, rValue = null;
		if (lNode.startsWith("'") || lNode.startsWith("\""))
		{
			lValue = lNode.substring(1, lNode.length() - 1);
		}
		else if (lNode.startsWith("@"))// attribute
		{
			lValue = xCntx.getAttribute(lNode.substring(1));
		}
		else if (lNode.equals("."))// value of the context node
		{
			lValue = xCntx.getText();
		}
		else// child value
		{
			String xPath = parentPath.endsWith("/") ? parentPath + lNode : parentPath + "/" + lNode;
			lValue = selectValue(xCntx, xPath);
		}

		if (rNode == null)
		{
			return !StringUtils.isNullOrEmpty(lValue);
		}

		xCntx.setPath(parentPath);
		if (rNode.startsWith("'") || rNode.startsWith("\""))
		{
			rValue = rNode.substring(1, rNode.length() - 1);
		}
		else if (rNode.startsWith("@"))// attribute
		{
			rValue = xCntx.getAttribute(rNode.substring(1));
		}
		else if (rNode.equals("."))// value of the context node
		{
			rValue = xCntx.getText();
		}
		else// child value
		{
			String xPath = parentPath.endsWith("/") ? parentPath + rNode : parentPath + "/" + rNode;
			rValue = selectValue(xCntx, xPath);
		}

		return !StringUtils.isNullOrEmpty(lValue) && lValue.equals(rValue);
	}

	/**
	 * Parse xPath to internal representation.
	 */
	private static Vector<XPathStep> parsePath(String xPath) throws RSBException
	{
		return parsePathInto(xPath, null);
	}

	/**
	 * Splits on '/': "/a/b" gives an empty-named root step, then a and b, and a trailing '/' adds
	 * nothing. '@' marks the current step as an attribute; numeric bracket contents join the name,
	 * as in "c[2]", and all others become predicates. Empty input returns null.
	 */
	private static Vector<XPathStep> parsePathInto(String xPath, Vector<XPathStep> path) throws RSBException
	{
		if (StringUtils.isNullOrEmpty(xPath)) return null;

		if (path == null)
			path = new Vector<XPathStep>();

		StringBuilder	namebuf = new StringBuilder();
		XPathStep		step = new XPathStep();

		for (int i = 0; i < xPath.length(); i++)
		{
			char ch = xPath.charAt(i);

			switch (ch)
			{
				case '/':
					step.name = namebuf.toString();
					appendStep(path, step);
					step = new XPathStep();
					namebuf.setLength(0);
					break;
				case '@':
					step.type = 1;
					break;
				case '[':
					StringBuilder sb = new StringBuilder();
					char lastChar = '\"';
					boolean literal = false;
					// Quoted text may contain ']'; i ends on the closing bracket, which the outer
					// loop's increment then skips.
					for (i = i + 1; i < xPath.length(); ++i)
					{
						ch = xPath.charAt(i);
						if (literal)
						{
							if (ch == lastChar)
							{
								literal = false;
							}
						}
						else
						{
							if (ch == ']')
								break;
							else if (ch == '\'' || ch == '\"')
							{
								literal = true;
								lastChar = ch;
							}
						}

						sb.append(ch);
					}

					if (StringUtils.isNumeric(sb.toString()))
					{
						namebuf.append('[').append(sb.toString()).append(']');
					}
					else
					{
						if (step.predicates == null)
							step.predicates = new Vector<String>();

						step.predicates.add(sb.toString());
					}
					break;
				default:
					namebuf.append(ch);
					break;
			}
		}

		if (namebuf.length() > 0)
		{
			step.name = namebuf.toString();
			appendStep(path, step);
		}

		return path;
	}

	/**
	 * Nothing may follow an attribute step, '.' is dropped, and '..' removes the previous step but
	 * never the root, so "/a/b/../c" yields "", a, c.
	 */
	private static void appendStep(Vector<XPathStep> path, XPathStep step) throws RSBException
	{
		XPathStep step0 = null;

		if (path.size() > 0)
			step0 = path.elementAt(path.size() - 1);

		if (step0 != null && step0.type == 1)
			throw new RSBException("XPathHelper", "@Attribute should at end of xpath." );

		if (step.type == 1)
			path.add(step);
		else if (".".equals(step.name))
			// ignore
			;
		else if ("..".equals(step.name))
		{
			if (path.size() < 1 || (path.size() == 1 && step0.type == 0 && "".equals(step0.name))) throw new RSBException("XPathHelper", "Invalid XPath.");
			path.setSize(path.size() - 1);
		}
		else
			path.add(step);
	}

	/**
	 * Feeds sample paths to the parser and to selectValue on RecordingXPathContext, emptying its
	 * call log between lookups.
	 */
	public static void runExamples(String[] args) throws Exception
	{
		parsePath("/a/b/c");
		parsePath("/a/b/c/@e");
		parsePath("/a/b/c[@d='1']/@e");
		parsePath("/a/b[c/@d='1']/c/@e ");
		parsePath("/a/b[c/@d=@f]/c/@e");
		parsePath("/a/b[c/@d=c/@f]/c/@e");
		parsePath("/a/b[.='xText']/c/@e");
		parsePath("/a/b/../c/@e");
		parsePath("/a/b[c/.='xText']/c/@e");

		RecordingXPathContext cntx = new RecordingXPathContext();
		selectValue(cntx, "/a/b/c/@e");

		cntx.calls.setSize(0);
		selectValue(cntx, "/a/b/c[@d='1']/@e");

		cntx.calls.setSize(0);
		selectValue(cntx, "/a/b[c/@d='1']/c/@e");

		cntx.calls.setSize(0);
		selectValue(cntx, "/a/b[c/@d=@f]/c/@e");

		cntx.calls.setSize(0);
		selectValue(cntx, "/a/b[c/@d=c/@f]/c/@e");

		cntx.calls.setSize(0);
		selectValue(cntx, "/a/b[.='xText']/c/@e");

		cntx.calls.setSize(0);
		selectValue(cntx, "/a/b/../c/@e");

		cntx.calls.setSize(0);
		selectValue(cntx, "/a/b[c='xText']/c/@e");

		cntx.calls.setSize(0);
	}

	/**
	 * Logs each call except isDefined and answers with fixed values: every path exists, attributes
	 * are "1", text is "xText", the element name is "xElement" and the current path is "xPath".
	 */
	static class RecordingXPathContext implements XPathContext2
	{
		public Vector<String> calls = new Vector<String>();

		@Override
		public String currentPath()
		{
			calls.add("getXPath");
			return "xPath";
		}

		@Override
		public void setPath(String xpath)
		{
			calls.add("setXPath: " + xpath);
		}

		@Override
		public boolean hasPath(String xpath)
		{
			calls.add("hasXPath: " + xpath);
			return true;
		}

		@Override
		public String getAttribute(String name)	{
			calls.add("getAttr: " + name);
			return "1";
		}

		@Override
		public String getText()
		{
			calls.add("getXText");
			return "xText";
		}

		@Override
		public String getElementName()
		{
			calls.add("getXElement");
			return "xElement";
		}

		@Override
		public boolean isDefined(String varName)
		{
			return false;
		}
	}
}
