/*
 * Runs a metronome for about four seconds with one printing action, doubling the tempo halfway,
 * then cancels the action and stops the metronome. The observer lambda counts and prints beats,
 * while onStart and onCancel print when the metronome adds or cancels the action.
 */
import java.util.Observer;

import metronome.Action;
import metronome.Metronome;

/**
 * Example action printing a line on start, on each beat and on cancel
 */
public class MetronomeExample implements Action
{

	/**
	 * Number of beats received
	 */
	private int beats;

	/**
	 * Observer printing each beat
	 */
	private final Observer observer = (o, arg) -> System.out.println("beat " + ++beats);

	@Override
	public void onStart()
	{
		System.out.println("start");
	}

	@Override
	public void onCancel()
	{
		System.out.println("cancel");
	}

	@Override
	public Observer getObserver()
	{
		return observer;
	}

	/**
	 * Beats about two seconds at the given bpm (120 if none), then two more at twice that tempo
	 * @param args optional bpm
	 * @throws InterruptedException
	 */
	public static void main(String[] args) throws InterruptedException
	{
		int bpm = args.length > 0 ? Integer.parseInt(args[0]) : 120;
		MetronomeExample action = new MetronomeExample();
		Metronome metronome = new Metronome(action, bpm);
		Thread.sleep(2000);
		// At the default 120 bpm the first two seconds give about four beats (one per 500 ms), and
		// doubling to 240 gives about eight more.
		metronome.setBPM(bpm * 2);
		Thread.sleep(2000);
		System.out.println("bpm " + metronome.getBPM() + ", roster size " + metronome.getRoster().size());
		metronome.cancelAction(action);
		metronome.stop();
	}
}
