import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A new game's story and tutorial lead to the opening event; its dialogue read through, and its
 * quest popup closed, return the game to the field.
 */
public class FirstEventTest {
    @Test
    public void newGameEventDialogueReadThroughReturnsToTheField() throws Exception {
        GameHarness.newGame();
        GameCanvas game = GameHarness.game;
        assertEquals(5, game.state);
        assertEquals(0, game.audioPlayer.eventId);
        while (game.state == 5) {
            // The dialogue box shows while keyLatch is set; after it the quest popup, closed by 5.
            if (Audio.keyLatch || EventScript.dialogueActive != 0) {
                GameHarness.press(-5);
            }
            GameHarness.paint();
            GameHarness.frames(1);
        }
        GameHarness.until(() -> game.state == 4);
        assertEquals(1, game.audioPlayer.dialogueStep);
        GameHarness.paint();
    }
}
