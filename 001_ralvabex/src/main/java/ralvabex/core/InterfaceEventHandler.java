/*
 * Base for behaviours that map a message string to a reply string. Its action does nothing.
 */
package ralvabex.core;

public abstract class InterfaceEventHandler extends ReusableAtomicBehavior {
	public abstract String handle(String message);
		
	public void action()
	{
		// do nothing
	}    
}
