/*
 * Opens help from the menu, pages through it, switches the language to German through options and
 * opens help again. After each opening, every character of helpTexts and texts must have a font
 * glyph, so text changes that need new glyphs fail here.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The help pages. */
public class HelpTest {

	@After
	public void quit() throws Exception {
		Phone.quit();
	}

	/** Characters without a glyph would show as gaps; only the space is meant to. */
	static void assertFontHasEveryCharacter(String[] lines) {
		for (String line : lines) {
			// Null entries count as empty lines and pass.
			for (char c : (line == null ? "" : line).toCharArray()) assertTrue(line, c == ' ' || Phone.canvas().glyphIndex(c) >= 0);
		}
	}

	@Test
	public void helpOpensInTheChosenLanguagePagesAndReturns() throws Exception {
		Phone.toMenu(false);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(4, SudokuCanvas.screen);
		assertEquals("THE RULES", SudokuCanvas.helpTexts[0]);
		assertFontHasEveryCharacter(SudokuCanvas.helpTexts);
		assertFontHasEveryCharacter(SudokuCanvas.texts);
		Phone.press(Phone.LEFT);
		assertEquals(1, SudokuCanvas.helpPage);
		// From page 1, eighteen steps would reach 19, so ending on 18 shows paging stops at the
		// last page.
		for (int i = 0; i < 18; i++) Phone.press(Phone.RIGHT);
		assertEquals(18, SudokuCanvas.helpPage);
		// the closing line, entry 125, is centred on the last line of page 18
		assertTrue(Phone.textAt(64, 107));
		Phone.press(Phone.LEFT);
		assertEquals(17, SudokuCanvas.helpPage);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(5, SudokuCanvas.screen);
		// Goes through options, where this DOWN count picks German, and back into help.
		Phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(4, SudokuCanvas.screen);
		assertEquals("DIE REGELN", SudokuCanvas.helpTexts[0]);
		assertEquals("VIEL SPASS!", SudokuCanvas.helpTexts[125]);
		assertFontHasEveryCharacter(SudokuCanvas.helpTexts);
		assertFontHasEveryCharacter(SudokuCanvas.texts);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, SudokuCanvas.screen);
	}
}
