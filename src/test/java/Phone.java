import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts MrSuDoku the way the host does (MicroEmulator without a window, record stores in
 * memory), presses keys on its canvas and waits for the game's loop.
 */
class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	/** A new phone: empty record stores, then the MIDlet starts and shows its canvas, which gets the keys. */
	static void start() {
		SudokuCanvas.screen = 0;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MrSuDoku"});
		waitFor(() -> SudokuCanvas.screen != 0 && canvas() != null && canvas().isShown());
	}

	/** A new phone through the first start: English, sound on or off, the splash, the menu's entries. */
	static void toMenu(boolean sound) {
		start();
		press(DOWN, SELECT, sound ? SELECT : DOWN, SELECT);
		waitFor(() -> SudokuCanvas.screen == 2);
		waitFor(() -> !sound || SudokuCanvas.musicDelay == 5);
		press(SELECT, SELECT);
	}

	/** Ends the running MIDlet if it still runs, then starts it again on the same phone. */
	static void restart() throws Exception {
		quit();
		SudokuCanvas.screen = 0;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(() -> SudokuCanvas.screen != 0 && canvas() != null && canvas().isShown());
	}

	/** Stops the game loop and waits for the MIDlet to end. */
	static void quit() throws Exception {
		SudokuCanvas canvas = canvas();
		if (canvas != null) {
			canvas.stopGame();
			canvas.thread.join(5000);
		}
	}

	static SudokuCanvas canvas() {
		Object current = display().getCurrent();
		return current instanceof SudokuCanvas ? (SudokuCanvas) current : null;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses each key and holds it until the game's loop has read it (each tick zeroes pressedKey). */
	static void press(int... keys) {
		for (int key : keys) {
			display().keyPressed(key);
			long start = System.currentTimeMillis();
			boolean seen = false;
			while (System.currentTimeMillis() - start < (seen ? 3000 : 200)) {
				if (SudokuCanvas.pressedKey == key) seen = true;
				else if (seen) break;
				sleep(1);
			}
			display().keyReleased(key);
			sleep(40);
		}
	}

	/** True where the screen shows the font's colour, that is text. */
	static boolean textAt(int x, int y) {
		int[] rgb = new int[1];
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return (rgb[0] & 0xFFFFFF) == 0xFF8000;
	}

	static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("meins", false);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}
}
