/*
 * Entry point that creates the single GameEngine and passes the start and pause calls on to it.
 */
package jukebox;

import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

	public static CMIDlet instance;
	public static GameEngine engine;
	
	public CMIDlet() {
		instance = this;
		engine = new GameEngine();
	}

	public void startApp() {
		engine.onStart();
	}
	
	public void pauseApp() {
		engine.onPause();		
	}
	
	public void destroyApp(boolean unconditional) {
		// State 15 moves on to 16; state 16 reinitializes the engine and starts again
		switch (GameEngine.state) {
		case 15:
			GameEngine.state = 16;
			break;
			
		case 16:			
			// The old run is stopped and its resources and state cleared before init, so the
			// engine restarts from scratch within the same application.
			GameEngine.running = false;
			GameEngine.releaseResources();
			GameEngine.clearState();
			engine.init();
			startApp();
			break;
			
		// Any other state ends the application.
		default:
			notifyDestroyed();
		}
	}

}
