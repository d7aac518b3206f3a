/*
 * Starts the game. The first start sets the shared instance and builds the image index and the
 * roles once. Later starts reuse the canvas, and restore when the controller state is 2, the value
 * that pauseApp stores.
 */
package ZalteMex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ImageManager;
import unnamed.Settings;
import unnamed.GameCanvas;
import unnamed.Roles;
import unnamed.GameController;

public class GameLet
extends MIDlet
{
	public static GameLet	instance;
	
	public Settings settings = new Settings("/phone.stp");
	
	public GameCanvas canvas;
	
	public void startApp()
	{
		if(instance == null)
		{
			instance = this;
			new ImageManager();
			new Roles("/Roles/setup");
		}
		if(canvas == null)canvas = new GameCanvas(this.settings);
		Display.getDisplay(this).setCurrent(this.canvas);
		if(GameController.getState(false) == 2)GameController.restore();
	}
	
	public void destroyApp(boolean unconditional)
	{
	}
	
	public void pauseApp()
	{
		// Marks the game as paused, so the next startApp call restores it.
		GameController.setState((byte) 2);
	}
	
}
