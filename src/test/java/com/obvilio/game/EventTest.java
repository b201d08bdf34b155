/*
 * Plays scripted map events through the running game: a chief's dialog and walk, a chest zone, and
 * a door that changes scene. It also calls the card and money commands of the map's script runner
 * directly, and reads a script from a stream that returns short reads. Each step is followed by
 * frames or by an await, so the assertions see the state the game loop has produced.
 */
package com.obvilio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import com.obvilio.script.ScriptBase;
import com.obvilio.script.ScriptReader;

import org.junit.Test;

public class EventTest {

    /**
     * Polls the script manager until no script is playing, within Play.await's ten-second limit.
     */
    private static void awaitScriptEnd() throws Exception {
        Play.await(new Play.Condition() {
            public boolean holds() {
                return !ScriptManager.getInstance().isPlaying();
            }
        });
    }

    @Test
    public void theChiefSpeaksTwoLinesThenWalksToATile() throws Exception {
        final MapScene scene = Play.newGame();
        // MapTest finds the chief at (10, 8), so the step down from (10, 5) to (10, 6) reaches his
        // trigger and not the chief himself.
        Play.place(10, 5);
        Play.press(Play.DOWN);
        Play.frames(3);
        assertNotNull(scene.dialog);
        // While a dialog is up, the scene refuses movement input.
        assertFalse(scene.canInput());
        Play.press(Play.FIRE);
        Play.frames(2);
        // The second line is up; the chief has not moved yet.
        assertNotNull(scene.dialog);
        assertEquals(10, scene.getSprite(2).getTileX());
        Play.press(Play.FIRE);
        awaitScriptEnd();
        assertTrue(scene.canInput());
        // Once the script ends, the chief has walked from (10, 8) to (12, 7).
        assertEquals(12, scene.getSprite(2).getTileX());
        assertEquals(7, scene.getSprite(2).getTileY());
    }

    @Test
    public void theChestGivesMoneyOncePerVisit() throws Exception {
        MapScene scene = Play.newGame();
        GameContext context = GameContext.getInstance();
        int money = context.getMoney();
        Play.place(5, 11);
        Play.press(Play.DOWN);
        Play.frames(3);
        // The 200 is paid as the step lands, before fire dismisses the message.
        assertEquals(money + 200, context.getMoney());
        Play.press(Play.FIRE);
        awaitScriptEnd();
        // Standing on in the zone fires nothing more.
        Play.frames(3);
        assertEquals(money + 200, context.getMoney());
        assertEquals(null, scene.dialog);
    }

    @Test
    public void theDoorLoadsTheFieldsThroughTheLoadingScreen() throws Exception {
        Play.newGame();
        final InputHandler h = InputHandler.getInstance();
        Play.place(14, 2);
        Play.press(Play.UP);
        Play.await(new Play.Condition() {
            public boolean holds() {
                // The scene id alone changes before loading ends, so the test also waits for
                // screen 1 at stage 0.
                return InputHandler.getSceneId() == 4 && h.screenId == 1 && h.stage == 0;
            }
        });
        AvatarView player = InputHandler.getScene().getPlayer();
        assertEquals(15, player.getTileX());
        assertEquals(17, player.getTileY());
        assertEquals(4, GameContext.getInstance().getCurrentId());
    }

    @Test
    public void cardCommandsKeepTheirRules() throws Exception {
        ScriptBase commands = Play.newGame().scriptRunner;
        GameContext context = GameContext.getInstance();
        // Dealing stage 0 fills the first deck with five cards, and the turn does not advance
        // while more than one card is left.
        commands.initStage(0, 0);
        Deck hand = context.getDeck(0);
        assertEquals(5, hand.getCount());
        assertFalse(commands.advanceTurn());
        // Deck keeps its cards in a private array, read here by reflection to get card values to
        // remove.
        int[] cards = (int[]) Play.field(Deck.class, "cards").get(hand);
        commands.removeEffect(4, cards[2], 0);
        assertEquals(4, hand.getCount());
        // An added card is sorted into the hand.
        commands.applyEffect(4, 0, 0);
        assertEquals(5, hand.getCount());
        assertEquals(0, hand.findCard(5, 0));
        // Each pass removes whatever card is first in the hand, until one card remains.
        while (hand.getCount() > 1) {
            commands.removeEffect(4, cards[0], 0);
        }
        // A deck down to one card makes the turn reset and refill both decks.
        assertTrue(commands.advanceTurn());
        assertEquals(5, hand.getCount());
        assertEquals(5, context.getDeck(1).getCount());
    }

    @Test
    public void moneyCommandsCountInHundreds() throws Exception {
        ScriptBase commands = Play.newGame().scriptRunner;
        GameContext context = GameContext.getInstance();
        int money = context.getMoney();
        // Effect 9 counts in hundreds, so an argument of 3 adds 300 and an argument of 1 removes
        // 100.
        commands.applyEffect(9, 3, 0);
        assertEquals(money + 300, context.getMoney());
        commands.removeEffect(9, 1, 0);
        assertEquals(money + 200, context.getMoney());
        // runCommand 1 spends only what the money covers.
        commands.runCommand(1, money + 201, 0, 0, 0);
        assertEquals(money + 200, context.getMoney());
        commands.runCommand(1, 50, 0, 0, 0);
        assertEquals(money + 150, context.getMoney());
    }

    @Test
    public void aScriptThatArrivesInChunksIsReadWhole() throws Exception {
        // Length 4, then version 1 and three bytes; the stream hands out at most two bytes a read.
        ByteArrayInputStream chunks = new ByteArrayInputStream(new byte[] { 0, 4, 1, 2, 3, 4 }) {
            public int read(byte[] b, int off, int len) {
                // Capping each read at two bytes makes the six bytes arrive in three reads, so
                // fromStream must loop until the declared length is in.
                return super.read(b, off, Math.min(len, 2));
            }
        };
        ScriptReader script = ScriptReader.fromStream(chunks);
        assertNotNull(script);
        assertEquals(1, script.getVersion());
        // The three bytes 2, 3 and 4 are combined most significant first into 0x020304.
        assertEquals(0x020304, script.readInt(3));
    }
}
