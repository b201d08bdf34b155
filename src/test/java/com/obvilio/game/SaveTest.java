/*
 * Checks saving and loading against the device's record store. A save point on the first map
 * stores the scene, money and items, and the test then changes them so that load game must bring
 * them back. Loading with no saved store must show the no-save page. Play time round-trips through
 * its bytes, and a hidden canvas goes to the pause screen.
 */
package com.obvilio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {

    @Test
    public void aSavePointSavesAndLoadGameRestoresSceneMoneyAndItems() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        // The step up from (6, 4) lands on (6, 3), the save point, and fire confirms the save.
        Play.place(6, 4);
        Play.press(Play.UP);
        Play.frames(3);
        Play.press(Play.FIRE);
        // Money and herbs are read after the save and then changed, so matching them after loading
        // proves they were restored.
        int money = context.getMoney();
        int herbs = context.getItemCount(1);
        context.addMoney(123);
        context.removeItem(1, herbs);
        InputHandler h = InputHandler.getInstance();
        // Command 2 reaches the main menu and command 11 loads the game.
        Play.command(2);
        Play.command(11);
        Play.await(new Play.Condition() {
            public boolean holds() {
                InputHandler h = InputHandler.getInstance();
                return h.screenId == 1 && h.stage == 0;
            }
        });
        assertEquals(3, InputHandler.getSceneId());
        assertEquals(money, context.getMoney());
        assertEquals(herbs, context.getItemCount(1));
        AvatarView player = InputHandler.getScene().getPlayer();
        assertEquals(6, player.getTileX());
        assertEquals(3, player.getTileY());
    }

    @Test
    public void loadGameWithoutASaveSaysSo() throws Exception {
        InputHandler h = Play.game();
        // The saver is flushed before the progress store is deleted. Deleting a store that does
        // not exist throws, and that is ignored.
        Saver.getInstance().flush();
        try {
            RecordStore.deleteRecordStore("progress");
        } catch (Exception none) {
        }
        Play.command(11);
        assertEquals(0, h.screenId);
        assertEquals(11, InputHandler.getMenu().mode);
        assertArrayEquals(new String[] { GameText.noSaveText }, (String[]) Play.field(Config.class, "page").get(InputHandler.getMenu()));
    }

    @Test
    public void playTimeKeepsHoursAndMinutes() throws Exception {
        InputHandler h = Play.game();
        // Two hours and thirty minutes come back as the bytes 2 and 30.
        h.restoreTime(new int[] { 2, 30 });
        assertArrayEquals(new byte[] { 2, 30 }, h.getTimeBytes());
    }

    @Test
    public void pauseShowsThePauseScreenAndTheRightSoftKeyReturns() throws Exception {
        Play.newGame();
        InputHandler h = InputHandler.getInstance();
        // The platform calls hideNotify when the canvas is hidden, so calling it here acts as an
        // interruption.
        h.hideNotify();
        assertEquals(6, h.screenId);
        assertTrue(GameState.isPaused());
        Play.press(Play.RIGHT_SOFT);
        assertEquals(1, h.screenId);
    }
}
