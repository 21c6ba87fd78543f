/*
 * Constructor only calls ExFactory.getContext() and discards the result.
 */
package tiny.lib.log;

import tiny.lib.misc.ExFactory;

public class Test
{
	public Test() {
		ExFactory.getContext();
	}
}
