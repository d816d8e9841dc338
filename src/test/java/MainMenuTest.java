import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void newGameReachesTheField() throws Exception {
        GameHarness.newGame();
        GameCanvas game = GameHarness.game;
        for (int i = 0; i < 40; i++) {
            GameHarness.frames(5);
            System.out.println("XX state " + game.state + " ev " + game.audioPlayer.eventId + " " + game.audioPlayer.eventState + " latch " + Audio.keyLatch + " step " + game.audioPlayer.dialogueStep);
            if (game.state == 5) GameHarness.press(-5);
        }
    }
}
