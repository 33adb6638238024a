package BRBO;

import javax.microedition.lcdui.Display;

import jukebox.CMIDlet;
import jukebox.GameEngine;

public final class Navigator {
	
	public static MainCanvas canvas = null;
	
	public static CMIDlet midlet;
	
	public static Display display = null;	

	public Navigator() {
		System.gc();
		// Must run before showCanvas, which passes midlet to Display.getDisplay.
		midlet = CMIDlet.instance;
	}	
	
	/*
	 * Used to show the canvas. The canvas is created and its thread started on first use.
	 */
	public static void showCanvas() {
		if (display == null) {
			display = Display.getDisplay(midlet);
		}
		
		// The canvas and its thread are created once; later calls only make the canvas current
		// again.
		if (canvas == null) {
			canvas = new MainCanvas();
			display.setCurrent(canvas);
			Thread canvasThread = new Thread(canvas);
			canvasThread.start();
		} else {
			display.setCurrent(canvas);
		}		
	}
	
	public static void resetEngine() {
		GameEngine.resetEngine();
	}
}
