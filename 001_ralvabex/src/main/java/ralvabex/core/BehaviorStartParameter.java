/*
 * Holds one namespaced parameter name and its value, passed to a behaviour when it starts.
 */
package ralvabex.core;

public class BehaviorStartParameter {
	public String name;
	public String name_ns;
	public String value;
	
	public BehaviorStartParameter(String name_ns,String name,String value) {
		this.name_ns=name_ns;
		this.name=name;
		this.value=value;
	}
}
