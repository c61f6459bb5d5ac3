package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Main menu, options kept in the record store, the screen stack, and quit.
 */
public class MenuTest
{
	@Test
	public void optionIsKeptAcrossRestartAndQuitEndsTheMidlet() throws Exception
	{
		// A fresh start empties the record store, so sound begins at its default of on.
		Suite.toMainMenu(true);
		Suite.choose(100, 105);
		assertTrue(Suite.waitFor("opts.txt", 20));
		assertEquals(1, GameController.current().saveData.soundOn);
		// Sound off: the selector moves on with fire.
		Suite.choose(200, 204);
		assertEquals(0, GameController.current().saveData.soundOn);
		// Back returns to the screen opts came from.
		Suite.press(-6);
		assertTrue(Suite.waitFor("main.txt", 20));
		Suite.stop();

		// Not fresh: the record store from the first run stays, so the sound choice made above
		// must read back.
		Suite.toMainMenu(false);
		assertEquals(0, GameController.current().saveData.soundOn);
		Suite.choose(100, 109);
		assertTrue(Suite.waitFor("quitmain.txt", 20));
		Suite.press(-5);
		// Quit shuts the display down by itself; this waits up to 10 s (100 x 100 ms) for that.
		for (int i = 0; i < 100 && null != GameContext.display; i++)
			Thread.sleep(100);
		assertNull(GameContext.display);
	}

	@Test
	public void soundQuestionMovesFocusAndTakesTheChosenAnswer() throws Exception
	{
		Suite.start("en-US", true);
		assertTrue(Suite.waitFor("sound.txt", 20));
		ListLayout list = (ListLayout)GameContext.display.findObject(600);
		assertEquals(601, list.getSelectedId());
		// One press down moves the selection from the first answer to the second.
		Suite.press(-2);
		assertEquals(602, list.getSelectedId());
		Suite.press(-5);
		assertTrue(Suite.waitFor("load.txt", 20));
		assertEquals(0, GameController.current().saveData.soundOn);
		Suite.stop();
	}
}
