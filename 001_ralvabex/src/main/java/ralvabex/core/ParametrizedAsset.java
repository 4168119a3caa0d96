/*
 * Lets an object receive its Vector of start parameters after it is constructed.
 */
package ralvabex.core;

import java.util.Vector;

public interface ParametrizedAsset {
	public void setStartParameters(Vector v);
}
