/*
 * Random pass or fail against a percentage.
 */
package com.ixvino.monsterdetector.utilities;

public class ProbabilityHelper {

	public static boolean isSuccess(
			final float percentageOfSuccess) {
		// Ranges over 0 to 99, so 40 passes 40 times in 100, 0 never passes, and 100 or more
		// always passes.
		int randomNum = (int) (Math.random() * 100);
		return randomNum < percentageOfSuccess;
	}
}
