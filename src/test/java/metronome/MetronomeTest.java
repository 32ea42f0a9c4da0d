/*
 * Tests the Metronome's adding, cancelling, tempo changes and stop/start using a Counter action
 * whose observer releases one semaphore permit per beat, so tests wait for beats with tryAcquire
 * rather than fixed sleeps. Each test builds its own metronome, mostly at 6000 bpm (one beat every
 * 10 ms), and the @After method stops it so beats do not carry into the next test.
 */
package metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Tests each job of the Metronome through a counting action
 */
public class MetronomeTest
{

	/**
	 * Action counting its starts and cancels, releasing a permit on each beat
	 */
	private static class Counter implements Action
	{
		int starts;
		int cancels;
		final Semaphore beats = new Semaphore(0);
		final Observer observer = (o, arg) -> beats.release();

		public void onStart()
		{
			starts++;
		}

		public void onCancel()
		{
			cancels++;
		}

		public Observer getObserver()
		{
			return observer;
		}
	}

	/**
	 * Metronome under test, stopped after each test
	 */
	private Metronome metronome;

	/**
	 * Counting action of each test
	 */
	private Counter counter = new Counter();

	/**
	 * Stops the metronome under test
	 */
	@After
	public void stop()
	{
		metronome.stop();
	}

	/**
	 * Waits for n beats, failing after five seconds
	 */
	private void awaitBeats(int n) throws InterruptedException
	{
		// tryAcquire takes all n permits together or none, returning false after five seconds; at
		// 6000 bpm three beats need about 30 ms, so the timeout only trips when beats have
		// stopped.
		assertTrue(counter.beats.tryAcquire(n, 5, TimeUnit.SECONDS));
	}

	/**
	 * Lets beats in flight settle, then checks that none arrive for a few hundred ms
	 */
	private void assertSilent() throws InterruptedException
	{
		// The first sleep lets beats already in flight arrive so draining discards them; otherwise
		// a late beat would fail the silence check.
		Thread.sleep(200);
		counter.beats.drainPermits();
		Thread.sleep(300);
		assertEquals(0, counter.beats.availablePermits());
	}

	/**
	 * A metronome created with an action starts it once and beats it
	 */
	@Test
	public void startsWithAction() throws InterruptedException
	{
		metronome = new Metronome(counter, 6000);
		awaitBeats(3);
		assertEquals(1, counter.starts);
		assertEquals(Set.of(counter), metronome.getRoster());
	}

	/**
	 * An added action is started on each add, kept once and beaten; null is ignored
	 */
	@Test
	public void addsAction() throws InterruptedException
	{
		metronome = new Metronome(6000);
		metronome.addAction(null);
		assertTrue(metronome.getRoster().isEmpty());
		metronome.addAction(counter);
		// Adding the same action twice runs onStart twice but the roster keeps it once.
		metronome.addAction(counter);
		assertEquals(2, counter.starts);
		assertEquals(Set.of(counter), metronome.getRoster());
		awaitBeats(3);
	}

	/**
	 * A cancelled action leaves the roster and gets no more beats; onCancel runs even off the roster
	 */
	@Test
	public void cancelsAction() throws InterruptedException
	{
		metronome = new Metronome(counter, 6000);
		awaitBeats(1);
		metronome.cancelAction(counter);
		assertTrue(metronome.getRoster().isEmpty());
		assertEquals(1, counter.cancels);
		assertSilent();
		Counter other = new Counter();
		metronome.cancelAction(other);
		assertEquals(1, other.cancels);
	}

	/**
	 * A new tempo takes effect at once, and is not scheduled while stopped
	 */
	@Test
	public void changesTempo() throws InterruptedException
	{
		metronome = new Metronome(counter, 6000);
		awaitBeats(1);
		metronome.setBPM(1);
		assertEquals(1, metronome.getBPM());
		// At 1 bpm the test expects one beat soon after the change and then silence, since the
		// next is 60 s away.
		awaitBeats(1);
		assertSilent();
		metronome.stop();
		// Setting a tempo while stopped must not restart beating.
		metronome.setBPM(6000);
		assertSilent();
		metronome.start();
		awaitBeats(3);
	}

	/**
	 * Stop ends the beats and start resumes them; repeating either does nothing
	 */
	@Test
	public void stopsAndStarts() throws InterruptedException
	{
		metronome = new Metronome(counter, 6000);
		metronome.stop();
		// A second stop, like a second start below, must change nothing.
		metronome.stop();
		assertSilent();
		metronome.start();
		metronome.start();
		awaitBeats(3);
		metronome.stop();
		assertSilent();
	}
}
