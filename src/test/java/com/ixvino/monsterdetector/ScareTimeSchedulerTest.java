/*
 * Runs a whole two-second scan and checks the order of the scare states the scheduler sends to its
 * observer. Observers are notified off the test thread, so the states are gathered in a
 * synchronized list and a latch waits for FINAL.
 */
package com.ixvino.monsterdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvino.monsterdetector.enums.ScareState;
import com.ixvino.monsterdetector.utilities.ScareTimeScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScareTimeSchedulerTest {

	@Test
	public void aShortScanDetectsFirstAndEndsWithBlankThenFinal() throws Exception {
		// The synchronized list is needed because observer callbacks arrive from the scheduler's
		// thread while the test thread reads the list.
		List<Object> states = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch finished = new CountDownLatch(1);
		// Starts past 30% of a 2 s scan, so the first scare is the detection.
		ScareTimeScheduler scheduler = new ScareTimeScheduler(2000, 0.69f);
		scheduler.addObserver((observable, state) -> {
			states.add(state);
			if (state == ScareState.FINAL) {
				finished.countDown();
			}
		});

		// Waits up to 30 s for FINAL; a false result fails the test rather than hanging it.
		assertTrue(finished.await(30, TimeUnit.SECONDS));
		assertEquals(ScareState.DETECTIONFOUND, states.get(0));
		assertEquals(Arrays.asList(ScareState.BLANK, ScareState.FINAL), states.subList(states.size() - 2, states.size()));
		// BLANK must appear exactly once, immediately before FINAL.
		assertEquals(1, Collections.frequency(states, ScareState.BLANK));
	}
}
