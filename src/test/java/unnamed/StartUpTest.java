package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Start-up: language list, sound question, splash and title page, then the main menu; a second
 * start with the language kept goes straight to the sound question.
 */
public class StartUpTest
{
	@Test
	public void firstStartAsksLanguageThenReachesMainMenu() throws Exception
	{
		Suite.start(null, true);
		assertTrue(Suite.waitFor("lss.txt", 20));
		Suite.press(-5);
		assertTrue(Suite.waitFor("sound.txt", 20));
		Suite.press(-5);
		assertTrue(Suite.waitFor("load.txt", 20));
		assertTrue(Suite.waitFor("topic.txt", 20));
		// With no locale given, the language taken on lss.txt sets the code to en.
		assertEquals("en", GameController.languageCode);
		Suite.press(-7);
		assertTrue(Suite.waitFor("main.txt", 20));
		Suite.stop();

		// Not fresh: the language kept in the record store means lss.txt is not shown again.
		Suite.start(null, false);
		assertTrue(Suite.waitFor("sound.txt", 20));
		Suite.stop();
	}

	@Test
	public void detectedLanguageIsKeptForTheNextStart() throws Exception
	{
		// This start uses en-US, so the detected language is stored and the null-locale start
		// below must not ask.
		Suite.toMainMenu(true);
		Suite.stop();
		Suite.start(null, false);
		assertTrue(Suite.waitFor("sound.txt", 20));
		Suite.stop();
	}
}
