/*
 * MIDlet entry point that creates the Engine. Pausing sets Engine.handleEvent, and destroying
 * saves RMS slots 0 and 1, then stops Engine.running.
 */
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
	private Engine engine;
	public static Main instance;

	public Main()
	{
		instance = this;
		engine = new Engine(this);
	}

	protected void startApp() { }
	protected void pauseApp()
	{
		if (engine != null)
			Engine.handleEvent = true;
	}
	protected void destroyApp(boolean unconditional) { Engine.saveRMS(Engine.RMS_SETTINGS); Engine.saveRMS(Engine.RMS_INFO); Engine.running = false; }
}
