/*
 * Runs the application lifecycle as a synchronized state machine on a CDI singleton. Each
 * transition sets status and then fires an event qualified by that status. The expected order is
 * initialize, start, stop, shutdown. Calls that arrive in a state where they have no work return
 * quietly, while calls that are not allowed (start before initialize, start or stop after dispose)
 * throw. waitForStop blocks its caller on the instance monitor until stop calls notifyAll. run
 * sets up logging and Weld, boots a Bootstrap and starts the instance.
 */
package com.obrilio.euphoria;

import com.google.common.base.Stopwatch;
import com.obrilio.euphoria.common.Status;
import com.obrilio.euphoria.common.status.StatusLiteral;
import com.obrilio.euphoria.utils.Banner;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.WeldUtils;

import java.util.concurrent.TimeUnit;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Euphoria {
	private final Event<Euphoria> lifecycleEvent;
	private Status status = Status.UNINITIALIZED;

	@Inject
	public Euphoria(Event<Euphoria> lifecycleEvent) {
		this.lifecycleEvent = lifecycleEvent;
	}

	/**
	 * Initialize Euphoria.
	 */
	public synchronized void initialize() {
		// Only the first call from UNINITIALIZED does anything, so repeated calls are no-ops.
		if (status == Status.UNINITIALIZED) {
			changeStatus(Status.INITIALIZING);
			changeStatus(Status.INITIALIZED);
		}
	}

	public synchronized void shutdown() {
		switch (status) {
			case UNINITIALIZED:
			case DISPOSING:
			case DISPOSED:
				return;
			case STARTED:
			case STARTING:
				// A running instance is stopped first, so observers see STOPPING and STOPPED
				// before DISPOSING.
				stop();
				// fall through: a stopped Euphoria is disposed
			default:
				changeStatus(Status.DISPOSING);
				changeStatus(Status.DISPOSED);
		}
	}

	public Status getStatus() {
		return status;
	}

	private void changeStatus(Status newStatus) {
		// status is assigned before firing, so observers calling getStatus see the new state.
		status = newStatus;
		lifecycleEvent.select(StatusLiteral.literal(status)).fire(this);
	}

	public synchronized void start() {
		switch (status) {
			case UNINITIALIZED:
			case INITIALIZING:
				throw Errors.system("Euphoria is not initialized.");
			case DISPOSING:
			case DISPOSED:
				throw Errors.system("Euphoria is disposed.");
			case STARTED:
			case STARTING:
				return;
			default:
				LOG.SYSTEM.info("Starting Euphoria.");
				changeStatus(Status.STARTING);
				changeStatus(Status.STARTED);
		}
	}

	public synchronized void stop() {
		LOG.SYSTEM.info("Stopping Euphoria.");
		switch (status) {
			case UNINITIALIZED:
			// Stopping an instance that was initialized but never started changes nothing.
			case INITIALIZED:
			case STOPPING:
			case STOPPED:
				return;
			case DISPOSING:
			case DISPOSED:
				throw Errors.system("Euphoria is disposed.");
			default:
				changeStatus(Status.STOPPING);
				changeStatus(Status.STOPPED);
				// Wakes threads blocked in waitForStop. They hold the same monitor, so they see
				// STOPPED.
				notifyAll();
		}
	}

	public synchronized void waitForStop() {
		if (status == Status.STARTING || status == Status.STARTED) {
			try {
				// The loop re-checks after each wake-up, so a spurious wake-up does not end the
				// wait early.
				while (status == Status.STARTING || status == Status.STARTED) {
					wait();
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without waiting for STOPPED.
				Thread.currentThread().interrupt();
			}
		} else {
			throw Errors.system("Euphoria is not running.");
		}
	}

	public static Euphoria run(Class<?> appClass) throws Exception{
		LOG.initialize();

		appClass = appClass == null ? Euphoria.class : appClass;
		Banner.show(LOG.SYSTEM, appClass);

		WeldUtils.setUpWeldEnvironment();
		Stopwatch stopwatch = Stopwatch.createStarted();
		try {
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.initialize();
			// The bootstrap is not closed here; the shutdown hook registered in initialize
			// disposes it at exit.
			bootstrap.getEuphoria().start();
			LOG.SYSTEM.info("Euphoria Application ({}) started in {}s", appClass.getSimpleName(), stopwatch.elapsed(TimeUnit.SECONDS));
			return bootstrap.getEuphoria();
		}finally {
			stopwatch.stop();
		}
	}
}
