/*
 * Drives the shop through the game's own input loop. Each test starts a fresh game with
 * Play.newGame, then either walks the hero into a trader or opens a list directly, feeds key
 * presses and frame steps, and checks three things: the handler's screen id, the list screen's
 * model class and state, and the money and item counts held in GameContext. The worked numbers
 * rely on a new game starting with 500 money, one herb (item 1) and one amulet (item 23). The
 * helpers read fields by reflection, so they are only meaningful after a list screen exists.
 */
package com.obvilio.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvilio.game.GameContext;
import com.obvilio.game.InputHandler;
import com.obvilio.game.MapScene;
import com.obvilio.game.Play;

import org.junit.Test;

public class ShopTest {

    /**
     * Reads InputHandler's static pagedScreen field, so every check targets whichever list
     * instance the handler currently holds.
     */
    private static PagedListScreen list() throws Exception {
        return (PagedListScreen) Play.field(InputHandler.class, "pagedScreen").get(null);
    }

    /**
     * 0 the list, 1 the amount picker, 2 the result bubble.
     */
    private static int state() throws Exception {
        return Play.field(PagedListScreen.class, "state").getInt(list());
    }

    @Test
    public void theShopkeeperOpensTheTradeListWhereKeysBuyAndBackReturnsToTheMap() throws Exception {
        MapScene scene = Play.newGame();
        InputHandler h = InputHandler.getInstance();
        GameContext context = GameContext.getInstance();
        Play.place(20, 4);
        Play.press(Play.DOWN);
        Play.frames(3);
        // The shopkeeper's bubble is up; the list waits for it to close.
        assertFalse(scene.canInput());
        assertEquals(1, h.screenId);
        Play.press(Play.FIRE);
        Play.frames(2);
        // Screen id 1 covers both the map and the bubble over it; id 4 is the paged list, reached
        // two frames after FIRE closes the bubble.
        assertEquals(4, h.screenId);
        assertTrue(Play.field(PagedListScreen.class, "model").get(list()) instanceof ItemBuyList);
        // The first row is the herb (药草, 20 each): pick 2 and confirm.
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        // The picker starts at 0 and each RIGHT adds 1, so two presses buy 2: money goes 500 - 40
        // = 460 and herbs go from 1 to 3.
        assertEquals(500 - 2 * 20, context.getMoney());
        assertEquals(1 + 2, context.getOwned(1));
        assertEquals(2, state());
        // FIRE only dismisses the result bubble back to the list; RIGHT_SOFT is what leaves the
        // shop.
        Play.press(Play.FIRE);
        assertEquals(0, state());
        Play.press(Play.RIGHT_SOFT);
        Play.frames(2);
        assertEquals(1, h.screenId);
        assertTrue(scene.canInput());
    }

    @Test
    public void walkingIntoEachTraderOpensTheListOfHisModel() throws Exception {
        Play.newGame();
        final InputHandler h = InputHandler.getInstance();
        // Scene and the tile above each trader's zone: two in the village, four in the fields.
        int[][] traders = { { 3, 26, 6 }, { 3, 26, 17 }, { 4, 3, 1 }, { 4, 10, 1 }, { 4, 5, 12 }, { 4, 25, 13 } };
        Class[] models = { ItemSellList.class, ToolBuyList.class, ItemList.class, ShopMenuModel.class,
                EquipList.class, FarmPlot.class };
        for (int i = 0; i < traders.length; i++) {
            if (InputHandler.getSceneId() != traders[i][0]) {
                // Through the village door to the fields.
                Play.place(14, 2);
                Play.press(Play.UP);
                // A scene change takes an unknown number of frames, so this polls until the fields
                // scene is loaded with the map screen at stage 0.
                Play.await(new Play.Condition() {
                    public boolean holds() {
                        return InputHandler.getSceneId() == 4 && h.screenId == 1 && h.stage == 0;
                    }
                });
            }
            Play.place(traders[i][1], traders[i][2]);
            Play.press(Play.DOWN);
            Play.frames(3);
            assertEquals(1, h.screenId);
            Play.press(Play.FIRE);
            Play.frames(2);
            assertEquals(4, h.screenId);
            assertEquals(models[i], Play.field(PagedListScreen.class, "model").get(list()).getClass());
            Play.press(Play.RIGHT_SOFT);
            Play.frames(2);
        }
    }

    @Test
    public void buyingSpendsAmountTimesPriceAndSellingPaysItBack() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        MenuModel shop = new ItemBuyList();
        // The models are used without any screen, so refresh must fill the rows before getDetails
        // or useItem.
        shop.refresh();
        assertEquals("药草·药品", shop.getDetails(0)[0]);
        shop.useItem(0, 3);
        assertEquals(500 - 3 * 20, context.getMoney());
        assertEquals(1 + 3, context.getOwned(1));

        // The buyer's list is the bag, which the herb heads.
        MenuModel buyer = new ItemMenuModel();
        int rows = buyer.getCount();
        assertEquals("药草", buyer.getDetails(0)[0]);
        // Selling all 4 herbs pays 20 each, giving 440 + 80 = 520, and the emptied herb row leaves
        // the bag, so the row count drops by one.
        buyer.useItem(0, 4);
        assertEquals(500 - 3 * 20 + 4 * 20, context.getMoney());
        assertEquals(0, context.getOwned(1));
        assertEquals(rows - 1, buyer.getCount());
    }

    @Test
    public void theAmountPickerStopsAtWhatMoneyAndRoomAllowAndZeroBuysNothing() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        // The shopkeeper's list, as his script opens it.
        Play.serially(new Runnable() {
            public void run() {
                InputHandler.getInstance().openListScreen(1, 0);
            }
        });
        // Row 3 is the amulet (护身符, 150). The picker starts at 0, which confirmed buys nothing.
        for (int i = 0; i < 3; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        // The first FIRE opens the picker at 0 and the second confirms it; no result bubble
        // follows, and money and the amulet count stay unchanged.
        Play.press(Play.FIRE);
        assertEquals(0, state());
        assertEquals(500, context.getMoney());
        assertEquals(1, context.getOwned(23));
        // 500 money buys 3, where +10 (up) and +1 (right) stop.
        Play.press(Play.FIRE);
        // UP would add 10, but 500 / 150 caps the amount at 3, and RIGHT cannot pass that cap;
        // this leaves 500 - 450 = 50.
        Play.press(Play.UP);
        Play.press(Play.RIGHT);
        Play.press(Play.FIRE);
        assertEquals(500 - 3 * 150, context.getMoney());
        assertEquals(1 + 3, context.getOwned(23));
        Play.press(Play.FIRE);

        // With 97 herbs only 2 more fit under 99, however much money there is.
        context.addItem(1, 96);
        context.addMoney(1000);
        for (int i = 0; i < 3; i++) {
            Play.press(Play.UP);
        }
        Play.press(Play.FIRE);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertEquals(99, context.getOwned(1));
        assertEquals(50 + 1000 - 2 * 20, context.getMoney());
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT_SOFT);
    }
}
