/*
 * Base Swing frame for rule-created GUIs: the agent calls setAgent, setStartParameters, construct
 * and start in that order, and a later @ModifyGUI replaces the parameters and calls modify on the
 * Swing thread. Parameter lookups read whichever list was set last.
 */
package ralvabex.core;

import java.awt.Frame;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Generic GUI class.
 */

public abstract class RalvaBexAgentGUI extends JFrame implements ParametrizedAsset
{

	public RalvaBexAgent myAgent;
	Vector startParameters;

	public RalvaBexAgentGUI()
	{
	}

	@Override
	public void setStartParameters(Vector params)
	{
		startParameters = params;
	}

	public void setAgent(RalvaBexAgent a)
	{
		myAgent = a;
	}

	/**
	 * Only "minimized" and "maximized" change the window state; other values are ignored.
	 */
	public void start()
	{
		String title = getParameterValue("title");
		String state = getParameterValue("state");
		if (title != null)
		{
			setTitle(title);
		}
		if (state != null)
		{
			if (state.equals("minimized"))
			{
				setState(Frame.ICONIFIED);
			} else if (state.equals("maximized"))
			{
				setState(Frame.MAXIMIZED_BOTH);
			}
		}
		setVisible(true);
	}

	public abstract void construct();

	public void modify()
	{
	}

	public String getParameterValue(String name)
	{
		return getParameterValue(name, null);
	}

	/**
	 * Returns the first match in list order; a null namespace matches any, and null is returned
	 * when nothing matches or no parameters are set.
	 */
	public String getParameterValue(String name, String ns)
	{
		if (startParameters != null)
		{
			Iterator i = startParameters.iterator();
			while (i.hasNext())
			{
				BehaviorStartParameter p = (BehaviorStartParameter) i.next();
				if (name.equals(p.name))
				{
					if (ns == null || ns.equals(p.name_ns))
					{
						return p.value;
					}
				}
			}
		}
		return null;
	}

	public Vector getParameterValues(String name)
	{
		return getParameterValues(name, null);
	}

	/**
	 * Collects every match in list order and returns an empty vector rather than null.
	 */
	public Vector getParameterValues(String name, String ns)
	{
		Vector values = new Vector();
		if (startParameters != null)
		{
			Iterator i = startParameters.iterator();
			while (i.hasNext())
			{
				BehaviorStartParameter p = (BehaviorStartParameter) i.next();
				if (name.equals(p.name))
				{
					if (ns == null || ns.equals(p.name_ns))
					{
						values.add(p.value);
					}
				}
			}
		}
		return values;
	}
}
