/*
 * Drives a headless MrSuDoku through Phone key presses and checks the game by reading
 * SudokuCanvas's static fields, which the tests also write directly to set a clock, a board or a
 * highlight level. Most tests call startTimedHardPuzzle207, place the cursor with toOpenCell, then
 * act. Puzzle data is compared with the same resources the game reads, and the save test reads the
 * stored record byte by byte. Because press waits until the loop has read each key, an assertion
 * right after a press sees that key's effect.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;

/** A new game, play, the win, pause, save and quit, load and the results. */
public class GameTest {

	@After
	public void quit() throws Exception {
		// JUnit runs this even after a failed assertion, so no test leaves its game loop running
		// when the next one starts its own phone.
		Phone.quit();
	}

	/** New game, timed, hard, then puzzle 207 of the list (number 206), through the intro. */
	static void startTimedHardPuzzle207() {
		Phone.toMenu(false);
		Phone.press(Phone.SELECT, Phone.RIGHT, Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
		// Screen 14 is where the list is scrolled; checking it here makes a changed menu path fail
		// at this point rather than later on a wrong screen.
		assertEquals(14, SudokuCanvas.screen);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		// Checks the scroll after six steps down, so a changed list layout fails here and not at
		// the puzzle number check.
		assertEquals(2, SudokuCanvas.listScroll);
		Phone.press(Phone.SELECT);
		// Waits first for the intro to start counting and only then for it to reach zero; waiting
		// for zero alone could pass before the intro began.
		Phone.waitFor(() -> SudokuCanvas.introCounter > 0);
		Phone.waitFor(() -> SudokuCanvas.introCounter == 0);
	}

	/** Moves the cursor to the first open cell whose row holds a given in another box. */
	static int[] toOpenCell() {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				for (int g = 0; g < 9; g++) {
					// Boards are indexed [column][row]; g / 3 != c / 3 puts the given in another
					// box, so copying its digit into the open cell clashes by row alone. Example:
					// open column 1 and given column 5 lie in boxes 0 and 1.
					if (SudokuCanvas.fixedCells[c][r] == 0 && SudokuCanvas.fixedCells[g][r] == 1 && g / 3 != c / 3) {
						// The cursor starts on column 0, row 0, as the cursorX and cursorY checks
						// in the play test confirm, so c steps right and r steps down reach the
						// cell.
						for (int i = 0; i < c; i++) Phone.press(Phone.RIGHT);
						for (int i = 0; i < r; i++) Phone.press(Phone.DOWN);
						// Returns the open cell's column and row, and the column of the given in
						// its row.
						return new int[] {c, r, g};
					}
				}
			}
		}
		throw new AssertionError("no open cell");
	}

	/** Moves the cursor away and back, so the clashes of the cell in column c are worked out anew. */
	static void recheck(int c) {
		// For column 0 it steps right and back, so the move away never goes toward the board's
		// left edge.
		Phone.press(c > 0 ? Phone.LEFT : Phone.RIGHT, c > 0 ? Phone.RIGHT : Phone.LEFT);
	}

	static void pressSelect(int times) {
		// Each SELECT raises the cursor cell's digit by one: nine presses from empty give 9, and
		// one more wraps to 1.
		for (int i = 0; i < times; i++) Phone.press(Phone.SELECT);
	}

	static byte[] resource(String name) throws Exception {
		// 162 bytes are two per cell for 81 cells: even bytes hold digits, odd bytes hold given
		// marks.
		byte[] data = new byte[162];
		InputStream in = GameTest.class.getResourceAsStream(name);
		// A single read must fill all 162 bytes; a short read fails here instead of leaving zeros
		// that would look like open cells.
		assertEquals(162, in.read(data));
		return data;
	}

	@Test
	public void newGameLoadsTheChosenPuzzleWithItsGivens() throws Exception {
		startTimedHardPuzzle207();
		assertEquals(1, SudokuCanvas.screen);
		assertEquals(206, SudokuCanvas.puzzleNumber);
		assertTrue(SudokuCanvas.timed);
		// solution digits from /set(206 % 29), given marks from the hard band's /set(20 + 206 % 10)
		byte[] digits = resource("/set3"), marks = resource("/set26");
		for (int i = 0; i < 81; i++) {
			// Cell i is board[i / 9][i % 9]: it shows digit byte 2i when mark byte 2i + 1 is 1,
			// and 0 otherwise. For example, i = 10 is board[1][1], from bytes 20 and 21.
			assertEquals(marks[2 * i + 1] == 1 ? digits[2 * i] : 0, SudokuCanvas.board[i / 9][i % 9]);
		}
	}

	@Test
	public void playMovesTheCursorCyclesAndEmptiesOpenCellsAndKeepsGivens() throws Exception {
		startTimedHardPuzzle207();
		int[] cell = toOpenCell();
		int c = cell[0], r = cell[1], g = cell[2];
		// Each cell is 13 pixels across and 12 down, starting at x 6 and y 5, so column 2 is drawn
		// at x 32.
		assertEquals(6 + 13 * c, SudokuCanvas.cursorX);
		assertEquals(5 + 12 * r, SudokuCanvas.cursorY);
		pressSelect(9);
		assertEquals(9, SudokuCanvas.board[c][r]);
		pressSelect(1);
		assertEquals(1, SudokuCanvas.board[c][r]);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, SudokuCanvas.board[c][r]);
		byte given = SudokuCanvas.board[g][r];
		// Steps one column at a time toward the given in whichever direction it lies, and stops on
		// column g.
		for (int i = c; i != g; i += g > c ? 1 : -1) Phone.press(g > c ? Phone.RIGHT : Phone.LEFT);
		// Neither SELECT nor the left soft key may change a given.
		Phone.press(Phone.SELECT, Phone.SOFT_LEFT);
		assertEquals(given, SudokuCanvas.board[g][r]);
	}

	@Test
	public void clashesAreMarkedAsTheHighlightLevelSays() throws Exception {
		startTimedHardPuzzle207();
		int[] cell = toOpenCell();
		int c = cell[0], r = cell[1], g = cell[2];
		// Pressing SELECT as many times as the given's digit puts that digit in the open cell,
		// which clashes with the given in the row.
		pressSelect(SudokuCanvas.board[g][r]);
		assertEquals(1, SudokuCanvas.conflicts[g][r]);
		// level 1 drops the row clash and marks clashes within the box only
		SudokuCanvas.highlightLevel = 1;
		// Moving the cursor makes the marks be worked out again under the new level; setting
		// highlightLevel alone would leave the old marks.
		recheck(c);
		assertEquals(0, SudokuCanvas.conflicts[g][r]);
		// b walks the open cell's box row by row (b % 3 across, b / 3 down) until it reaches a
		// given. For example, c = 4, r = 1 gives box origin (3, 0), and b = 4 is cell (4, 1).
		int b = 0;
		while (SudokuCanvas.fixedCells[c / 3 * 3 + b % 3][r / 3 * 3 + b / 3] == 0) b++;
		// Writes the digit straight into board, skipping SELECT, to make a clash inside the box.
		SudokuCanvas.board[c][r] = SudokuCanvas.board[c / 3 * 3 + b % 3][r / 3 * 3 + b / 3];
		recheck(c);
		assertEquals(1, SudokuCanvas.conflicts[c / 3 * 3 + b % 3][r / 3 * 3 + b / 3]);
		SudokuCanvas.highlightLevel = 0;
		recheck(c);
		// At level 0 no cell may be marked at all.
		for (int i = 0; i < 81; i++) assertEquals(0, SudokuCanvas.conflicts[i / 9][i % 9]);
	}

	/** Fills every open cell but the one under the cursor with the solution, then selects its digit. */
	static void win() {
		int c = SudokuCanvas.cursorColumn, r = SudokuCanvas.cursorRow;
		for (int i = 0; i < 81; i++) {
			// Copies the solution into open cells only, so the givens stay as they are.
			if (SudokuCanvas.fixedCells[i / 9][i % 9] == 0) SudokuCanvas.board[i / 9][i % 9] = SudokuCanvas.solution[i / 9][i % 9];
		}
		// Clearing the cursor cell lets the SELECT presses count up from 0 to its solution digit,
		// so the last press completes the board through the game's own input.
		SudokuCanvas.board[c][r] = 0;
		pressSelect(SudokuCanvas.solution[c][r]);
	}

	static void setClock(int minutesTens, int minutesOnes, int secondsTens, int secondsOnes) {
		// The clock is four digits, so (0, 2, 0, 0) sets 02:00.
		SudokuCanvas.minutesTens = (byte) minutesTens;
		SudokuCanvas.minutesOnes = (byte) minutesOnes;
		SudokuCanvas.secondsTens = (byte) secondsTens;
		SudokuCanvas.secondsOnes = (byte) secondsOnes;
	}

	@Test
	public void fullBoardWithoutClashesWinsAndKeepsTheBestTime() throws Exception {
		startTimedHardPuzzle207();
		toOpenCell();
		// Only the minutes are fixed, because the seconds may tick before the win; the expected
		// time reads its seconds back from the clock.
		setClock(0, 2, 0, 0);
		win();
		assertTrue(SudokuCanvas.puzzleSolved);
		// This timed win is recorded at index 207 in solved[1], while puzzleNumber is 206, and
		// solved[0] stays false.
		assertTrue(SudokuCanvas.solved[1][207]);
		assertFalse(SudokuCanvas.solved[0][207]);
		byte[] best = SudokuCanvas.bestTimes[207];
		// bestTimes keeps the digits lowest first: seconds ones, seconds tens, minutes ones,
		// minutes tens.
		assertArrayEquals(new byte[] {SudokuCanvas.secondsOnes, SudokuCanvas.secondsTens, 2, 0}, best);
		Phone.waitFor(() -> SudokuCanvas.winCounter == 0);
		// After the win counter runs out, a short wait lets a frame paint before pixel (64, 52) is
		// checked for text.
		Phone.sleep(100);
		assertTrue(Phone.textAt(64, 52));
		Phone.press(Phone.SELECT);
		assertEquals(2, SudokuCanvas.screen);
		assertFalse(SudokuCanvas.gameRunning);
	}

	@Test
	public void bestTimeChangesOnlyForAFasterWin() throws Exception {
		startTimedHardPuzzle207();
		toOpenCell();
		// Wins at 5, 7 and 3 minutes: the 7-minute win keeps 5 and the 3-minute win replaces it;
		// only minutes ones (index 2) is compared.
		int[] minutes = {5, 7, 3}, kept = {5, 5, 3};
		for (int i = 0; i < 3; i++) {
			// Clearing puzzleSolved lets the same board be won again.
			SudokuCanvas.puzzleSolved = false;
			setClock(0, minutes[i], 0, 0);
			win();
			assertEquals(kept[i], SudokuCanvas.bestTimes[207][2]);
		}
	}

	@Test
	public void rightSoftKeyPausesAndContinueReturnsWithBoardAndClock() throws Exception {
		startTimedHardPuzzle207();
		setClock(0, 9, 5, 9);
		// From 09:59 the clock must roll over to 10:00, carrying through every digit; the next
		// assert checks the middle two digits are both 0.
		Phone.waitFor(() -> SudokuCanvas.minutesTens == 1);
		assertEquals(0, SudokuCanvas.minutesOnes + SudokuCanvas.secondsTens);
		toOpenCell();
		int c = SudokuCanvas.cursorColumn, r = SudokuCanvas.cursorRow;
		pressSelect(4);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, SudokuCanvas.screen);
		assertTrue(SudokuCanvas.gameRunning);
		int seconds = SudokuCanvas.secondsOnes;
		// Over 2.1 seconds a running clock would change its seconds digit, so an unchanged digit
		// shows the pause holds it.
		Phone.sleep(2100);
		assertEquals(seconds, SudokuCanvas.secondsOnes);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, SudokuCanvas.screen);
		assertEquals(4, SudokuCanvas.board[c][r]);
		// Pausing again and picking the first entry also resumes, and the cursor keeps its column.
		Phone.press(Phone.SOFT_RIGHT, Phone.SELECT);
		assertEquals(1, SudokuCanvas.screen);
		assertEquals(c, SudokuCanvas.cursorColumn);
	}

	@Test
	public void saveAndQuitStoresTheGameAndALaterStartLoadsIt() throws Exception {
		startTimedHardPuzzle207();
		toOpenCell();
		int c = SudokuCanvas.cursorColumn, r = SudokuCanvas.cursorRow;
		pressSelect(6);
		Phone.press(Phone.SOFT_RIGHT);
		byte seconds = SudokuCanvas.secondsOnes;
		SudokuCanvas canvas = Phone.canvas();
		// LEFT then SELECT chooses save and quit; the loop then ends, so the thread must have
		// stopped within the join.
		Phone.press(Phone.LEFT, Phone.SELECT);
		canvas.thread.join(5000);
		assertFalse(canvas.thread.isAlive());
		byte[] record = Phone.record();
		// puzzle 206 as 1 * 128 + 78, timed, the clock's seconds and the board
		assertArrayEquals(new byte[] {1, 78, 2, seconds}, new byte[] {record[1854], record[1855], record[1856], record[1857]});
		// Board bytes start at 1900, nine per column: column 2, row 3 is byte 1921.
		assertEquals(6, record[1900 + 9 * c + r]);
		// Restarting keeps the same in-memory record store, so the save is still there.
		Phone.restart();
		Phone.press(Phone.SELECT);
		Phone.waitFor(() -> SudokuCanvas.screen == 2);
		Phone.press(Phone.SELECT, Phone.SELECT, Phone.RIGHT, Phone.SELECT);
		assertEquals(1, SudokuCanvas.screen);
		assertEquals(206, SudokuCanvas.puzzleNumber);
		assertTrue(SudokuCanvas.timed);
		assertEquals(6, SudokuCanvas.board[c][r]);
		// Cell (0, 0) must hold its solution digit if it is a given and 0 otherwise, so the loaded
		// board keeps the puzzle's givens.
		assertEquals(SudokuCanvas.solution[0][0] * SudokuCanvas.fixedCells[0][0], SudokuCanvas.board[0][0]);
	}

	@Test
	public void loadWithoutSavedGameShowsTheNotice() throws Exception {
		Phone.toMenu(false);
		// On a new phone nothing is saved, so choosing load stays on screen 2, with noSaveMessage
		// counting and text at (64, 108).
		Phone.press(Phone.RIGHT, Phone.SELECT);
		assertEquals(2, SudokuCanvas.screen);
		assertTrue(SudokuCanvas.noSaveMessage > 0);
		assertTrue(Phone.textAt(64, 108));
	}

	@Test
	public void resultsListShowsTimedBestTimes() throws Exception {
		Phone.toMenu(false);
		SudokuCanvas.solved[1][7] = true;
		// Written straight into the arrays so no game has to be won; bytes {4, 3, 2, 1} read
		// lowest digit first as 12:34.
		SudokuCanvas.bestTimes[7] = new byte[] {4, 3, 2, 1};
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(11, SudokuCanvas.screen);
		for (int i = 0; i < 6; i++) Phone.press(Phone.DOWN);
		assertEquals(2, SudokuCanvas.listScroll);
		// rows 3 to 7 at y 65 to 105: "TIME 12:34" reaches left of x 90, "..." does not
		assertTrue(Phone.textAt(90, 109));
		assertFalse(Phone.textAt(90, 99));
	}
}
