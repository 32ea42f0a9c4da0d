package metronome;

import java.util.HashSet;
import java.util.Observable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class enables the control of multiple actions to be run in response to when a Metronome tick occurs
 */
public class Metronome
{

	/**
	 * Bpm (beat per minute) of the Metronome
	 */
	private int bpm = 125;

	/**
	 * Internal timer used by the metronome to detect when a beat occurred
	 */
	private Timer timer;

	/**
	 * Internal timer task run by the timer each time a beat occurs
	 */
	private TimerTask task;

	/**
	 * Set of all actions subscribed to this metronome
	 */
	private HashSet<Action> roster;

	/**
	 * Internal observable that notifies the subscribed actions of each beat
	 */
	private ObservableMetronome observable;

	/**
	 * Default timer task that notifies the observable metronome that a beat occurred
	 * @return TimerTask object 
	 */
	private TimerTask defTask()
	{
		return new TimerTask()
		{
			@Override
			public void run()
			{
				observable.changeAndNotify();
			}
		};
	}
	

	/**
	 * Resets the timer to perform the internal task at the correct interval,
	 * should be called every time the bpm of the metronome is changed.
	 * Nothing is scheduled while the metronome is stopped.
	 */
	private void resetTimer()
	{
		// A TimerTask can only be scheduled once, so the old one is cancelled and replaced; this
		// also keeps the previous rate from firing alongside the new one.
		this.task.cancel();
		this.task = defTask();
		if(this.timer != null)
		{
			// First beat fires at once. Later beats are spaced from each actual run, so a late run
			// delays the rest. Period in milliseconds, rounded up, e.g. 125 bpm gives 480 ms and 7
			// bpm gives 8572 ms. A negative bpm makes schedule throw.
			this.timer.schedule(this.task, 0, (long)Math.ceil(60000.0 / this.bpm));
		}
	}

	/**
	 * Creates a new metronome object with the given bpm (beats per minute)
	 * @param bpm
	 */
	public Metronome(int bpm)
	{
		this( null, bpm);
	}
	
	/**
	 * Creates a new metronome object with the given bpm and an initial action
	 * @param action
	 * @param bpm
	 */
	public Metronome(Action action, int bpm)
	{
		this.timer = new Timer();
		this.roster = new HashSet<Action>();
		this.observable = new ObservableMetronome();
		this.task = defTask();
		this.bpm = bpm;
		resetTimer();
		addAction(action);
	}

	/**
	 * Gets the beats per minute
	 * @return beats per minute
	 */
	public int getBPM()
	{
		return bpm;
	}

	/**
	 * sets the beats per minute
	 * @param bpm
	 */
	public void setBPM(int bpm)
	{
		this.bpm = bpm;
		resetTimer();
	}

	/**
	 * Adds a new action to the Metronome
	 * @param action
	 */
	public void addAction(Action action)
	{
		if(action != null)
		{
			// onStart runs even when the action is already on the roster.
			action.onStart();
			if(roster.add(action))
			{
				this.observable.addObserver(action.getObserver());
			}			
		}

	}

	/**
	 * Removes an action from the Metronome and cancels it
	 * @param action
	 */
	public void cancelAction(Action action)
	{
		if(action != null)
		{
			if(this.roster.remove(action))
			{
				this.observable.deleteObserver(action.getObserver());
			}
			// onCancel runs even when the action was not on the roster.
			action.onCancel();
		}

	}

	/**
	 * gets a set object of the current roster used by the metronome
	 * @return clone of roster as a set object
	 */
	public Set<Action> getRoster()
	{
		return (Set<Action>) roster.clone();
	}

	/**
	 * stops the metronome if not already stopped
	 */
	public void stop()
	{
		if(timer != null)
		{
			// A cancelled Timer cannot schedule again, so it is dropped and start builds a new
			// one.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Starts the metronome if not already started
	 */
	public void start()
	{
		if(timer == null)
		{
			timer = new Timer();
			task = defTask();
			resetTimer();
		}
	}


	private class ObservableMetronome extends Observable
	{
		public void changeAndNotify()
		{
			// notifyObservers does nothing unless the changed flag is set first.
			this.setChanged();
			this.notifyObservers();
		}
	}
}
