package metronome;

import java.util.Observer;

/**
 * An action that can be subscribed to a Metronome to be notified of each of its beats
 */
public interface Action
{

	/**
	 * Called each time the action is added to a metronome
	 */
	void onStart();

	/**
	 * Called each time the action is cancelled from a metronome
	 */
	void onCancel();

	/**
	 * Gets the observer notified on each beat, the same object on every call so that cancelling removes it
	 * @return observer of the metronome's beats
	 */
	Observer getObserver();
}
