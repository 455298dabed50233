import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: the phone starts it, and it hands the game to SudokuCanvas, whose loop runs
 * every screen.
 */
public class MrSuDoku extends MIDlet {
	
	SudokuCanvas canvas;
	
	public void startApp() {
		if (canvas == null) {
			canvas = new SudokuCanvas(this);
			canvas.initGame();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startThread();
		}
	}

	public void pauseApp() {
		canvas.pauseOnHide();
	}

	/**
	 * Ends the canvas loop and the MIDlet; SudokuCanvas.run calls it when its loop ends.
	 */
	public void destroyApp(boolean unconditional) {
		canvas.stopGame();
		notifyDestroyed();
	}
}
