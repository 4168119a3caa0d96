/*
 * Waits for the number of milliseconds given in "delay", then finishes. onStart fixes the deadline
 * and blocks. Each later action blocks again for the time left until the deadline has passed.
 */
package ralvabex.shared;

import ralvabex.core.ReusableAtomicBehavior;

public class DelayerBehavior extends ReusableAtomicBehavior {
	long waitTill = 0;
	
	public void onStart() {
		finished = false;
		String delay = getParameterValue("delay");
		if (delay.equals("")) {} // error TBI
		long dl = new Long(delay).longValue();
		long currentTime = System.currentTimeMillis();
		waitTill = currentTime+dl;
		this.block(dl);
	}

	public void action() {
		long currentTime = System.currentTimeMillis();
		if (currentTime>=waitTill) {
			finished = true;
		} else block(waitTill-currentTime);
	}
}
