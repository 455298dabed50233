/*
 * Checks start-up and settings on a headless MrSuDoku: the first start asks for a language and
 * stores it, a later start reads it back, the menu steps through its entries with music, options
 * change sound, language, gems and highlighting, and info opens from options. Settings are read
 * from SudokuCanvas's static fields and from the stored record, and Phone.restart shows they
 * survive a new start on the same phone.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The first and later starts, the main menu, options and info. */
public class StartTest {

	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	@Test
	public void firstStartStoresLanguageThenAsksSoundAndShowsSplashAndMenu() throws Exception {
		Phone.start();
		assertEquals(13, SudokuCanvas.screen);
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(30, SudokuCanvas.screen);
		// The language is stored in record byte 1861 as soon as it is chosen, before the sound
		// question is answered.
		assertEquals(1, Phone.record()[1861]);
		Phone.press(Phone.DOWN, Phone.SOFT_LEFT);
		assertFalse(SudokuCanvas.soundOn);
		assertEquals(10, SudokuCanvas.screen);
		Phone.waitFor(() -> SudokuCanvas.screen == 2);
	}

	@Test
	public void laterStartReadsTheStoredLanguageAndAsksSoundFirst() throws Exception {
		Phone.start();
		// Leaving the first screen with the left soft key still stores a language: after the
		// restart that screen is skipped, and language -1 comes with the German texts.
		Phone.press(Phone.SOFT_LEFT);
		Phone.restart();
		assertEquals(30, SudokuCanvas.screen);
		assertEquals(-1, SudokuCanvas.language);
		assertEquals("TON", SudokuCanvas.texts[65]);
	}

	@Test
	public void menuRevealsItsEntriesStepsThroughThemAndPlaysMusic() throws Exception {
		Phone.start();
		Phone.press(Phone.DOWN, Phone.SELECT, Phone.SELECT);
		// Waits for musicDelay to reach 5, as Phone.toMenu does with sound on.
		Phone.waitFor(() -> SudokuCanvas.musicDelay == 5);
		Phone.press(Phone.RIGHT);
		// Each of the first RIGHT presses raises titlePhase by one while the entries are revealed.
		assertEquals(2, SudokuCanvas.titlePhase);
		Phone.press(Phone.RIGHT);
		assertEquals(3, SudokuCanvas.titlePhase);
		assertEquals(3, SudokuCanvas.menuSelection);
		Phone.press(Phone.LEFT, Phone.LEFT);
		assertEquals(5, SudokuCanvas.menuSelection);
		Phone.press(Phone.RIGHT);
		assertEquals(2, SudokuCanvas.menuSelection);
		// The emulator keeps the MIDI sequence in a private field, so reflection reads it.
		Field field = Class.forName("javax.microedition.media.MidiAudioPlayer").getDeclaredField("sequence");
		field.setAccessible(true);
		// set only once the synthesizer has opened and the MIDI file has been read
		assertNotNull(field.get(Phone.canvas().player.player));
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		assertEquals(5, SudokuCanvas.screen);
	}

	@Test
	public void optionsChangeSettingsAndLeavingStoresThem() throws Exception {
		Phone.toMenu(true);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		assertEquals(5, SudokuCanvas.screen);
		Phone.press(Phone.SELECT);
		assertFalse(SudokuCanvas.soundOn);
		// Turning sound off closes the player and leaves its field null.
		assertNull(Phone.canvas().player.player);
		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals("OPTIONEN", SudokuCanvas.texts[42]);
		Phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.SELECT);
		assertTrue(SudokuCanvas.useGems);
		assertEquals(0, SudokuCanvas.highlightLevel);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, SudokuCanvas.screen);
		// After leaving options, a restart must bring back the German texts, sound off, gems on
		// and highlight level 0 from the stored record.
		Phone.restart();
		assertEquals(30, SudokuCanvas.screen);
		assertEquals("OPTIONEN", SudokuCanvas.texts[42]);
		assertFalse(SudokuCanvas.soundOn);
		assertTrue(SudokuCanvas.useGems);
		assertEquals(0, SudokuCanvas.highlightLevel);
	}

	@Test
	public void infoOpensFromOptionsAndReturns() throws Exception {
		Phone.toMenu(false);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(9, SudokuCanvas.screen);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(5, SudokuCanvas.screen);
	}
}
