/*
 * Emits a randomised sequence of scare events to observers over a fixed total time. The
 * constructor fixes the start and end times and schedules one ScareSchedulerStart on a
 * single-thread executor. That runnable loops on the executor thread. On each pass it may pick a
 * ScareState by chance, notifies observers of it, and sleeps. It ends with FINAL. shutDown removes
 * the observers, stops the executor taking new work, and sets the stop flag the loop checks.
 */
package com.ixvino.monsterdetector.utilities;

import android.util.Log;

import com.ixvino.monsterdetector.enums.ScareState;

import java.util.Observable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScareTimeScheduler extends Observable {

	private final long scareDurationMaxLimitMillis = 3500;
	private final long defaultScareDuration = 500;

	private final long timeOfInitializationMillis;
	private final long timeOfFinalScareMillis;

	private final ScareSchedulerStart schedulerStart;
	private final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1);

	public ScareTimeScheduler(long durationMillis, float preScareDurationPercentage) {
        // With 60000 ms and 0.25, the loop starts after 45000 ms. Progress is measured from
        // construction, so its first pass already sees 0.75 complete.
        long startDelay = durationMillis - (long)(durationMillis * preScareDurationPercentage);
		timeOfInitializationMillis = System.currentTimeMillis();
		timeOfFinalScareMillis = timeOfInitializationMillis + durationMillis;
		schedulerStart = new ScareSchedulerStart(this);
		scheduler.schedule(schedulerStart, startDelay, TimeUnit.MILLISECONDS);
	}

	public void shutDown() {
		deleteObservers();
		scheduler.shutdown();
		schedulerStart.stop();
	}

	private class ScareSchedulerStart implements Runnable {

		private ScareTimeScheduler sts;
		private volatile boolean stop;

		public ScareSchedulerStart(ScareTimeScheduler sts) {
			this.sts = sts;
			stop = false;
		}

		public void stop() {
			stop = true;
		}

		@Override
		public void run() {
			long scareDurationMillis = defaultScareDuration;
			boolean detectionFoundInitiated = false;
			boolean redScreenInitiated = false;
			boolean blankScreenInitiated = false;

			// Keeps looping past the end time until BLANK has been sent, so BLANK comes before
			// FINAL unless the loop is stopped.
			while (timeOfFinalScareMillis > System.currentTimeMillis() || !blankScreenInitiated) {
				if(stop) {
					break;
				}
				long totalTimeElapsed = System.currentTimeMillis() - timeOfInitializationMillis;
				float percentageComplete = (float)totalTimeElapsed / (timeOfFinalScareMillis - timeOfInitializationMillis);
				ScareState scareState = null;
				long timeLeftMillis = timeOfFinalScareMillis - System.currentTimeMillis();
				Log.d("Tag", "TimeLeft: " + timeLeftMillis);
				float probabilityOfNextScare;
				// The chance per pass rises as the end nears: 40 up to 0.85, then 50, 60, and 80
				// above 0.95.
				if (percentageComplete > .95) {
					probabilityOfNextScare = 80;
				} else if (percentageComplete > .9) {
					probabilityOfNextScare = 60;
				} else if (percentageComplete > .85) {
					probabilityOfNextScare = 50;
				} else {
					probabilityOfNextScare = 40;
				}
				
				if(ProbabilityHelper.isSuccess(probabilityOfNextScare)) {
					// The first hit after 30% is always DETECTIONFOUND, even when less than a
					// second is left.
					if(!detectionFoundInitiated && percentageComplete > .30) {
						detectionFoundInitiated = true;
						scareState = ScareState.DETECTIONFOUND;
					} else if(timeLeftMillis > 1000){
						// REDSCREEN is sent only once, on the first hit after DETECTIONFOUND with
						// over a second left.
						if(!redScreenInitiated && detectionFoundInitiated) {
							redScreenInitiated = true;
							scareState = ScareState.REDSCREEN;
						} else if(percentageComplete > .80){
							if(ProbabilityHelper.isSuccess(75f)) {
								scareState = ScareState.WHITENOISE;
							} else {
								scareState = ScareState.SUPERNATURALSOUND;
							}
						} else if(percentageComplete > .60){
							scareState = ScareState.SUPERNATURALSOUND;
						} else {
							scareState = ScareState.SCARYSOUND;
						}						
					} else {
                        // Chosen once a second or less is left. Its 3600 ms sleep usually carries
                        // the loop past the end time.
                        scareState = ScareState.BLANK;
                        blankScreenInitiated = true;
					}
					
					scareDurationMillis = getScareDuration(scareState, timeLeftMillis);
					
					sts.setChanged();
					sts.notifyObservers(scareState);
				}
				
				try {
					// Sleeps for the chosen scare's duration, or 500 ms when nothing was picked.
					// WHITENOISE and REDSCREEN are then followed by STOP.
					Thread.sleep(scareDurationMillis);
					if(scareState == ScareState.WHITENOISE ||
							scareState == ScareState.REDSCREEN) {
						sts.setChanged();
						sts.notifyObservers(ScareState.STOP);
					}
					scareDurationMillis = defaultScareDuration;
				} catch (InterruptedException e) {
					// If interrupted, STOP is not sent and the duration is not reset before the
					// next pass.
					e.printStackTrace();
				}
				
			}
			// FINAL is sent only when the loop ended on its own, not through stop.
			if(!stop) {
				sts.setChanged();
				sts.notifyObservers(ScareState.FINAL);
			}
		}

		private long getScareDuration(ScareState scareType, long timeLeft) {
			long duration;
			if(scareType == ScareState.BLANK) {
				duration = 3600;
			} else if (scareType == ScareState.REDSCREEN) {
				duration = 5000;
			} else if (scareType == ScareState.DETECTIONFOUND) {
				duration = 7000;
			} else if (scareType == ScareState.SCARYSOUND || 
					scareType == ScareState.SUPERNATURALSOUND) {
				duration = 2000;
			} else {
				// Whole seconds below the smaller of the time left and 3500. With 10000 ms left,
				// random times 3.5 is truncated to 0–3, giving 0, 1000, 2000 or 3000 ms.
				float maxDuration = Math.min(timeLeft, scareDurationMaxLimitMillis);
				duration = (long)(Math.random() * (maxDuration / 1000)) * 1000;
			}
			return duration;
		}
	}

}
