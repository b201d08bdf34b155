package com.obvilio.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvilio.game.Deck;
import com.obvilio.game.GameContext;
import com.obvilio.game.GameText;
import com.obvilio.game.InputHandler;
import com.obvilio.game.MapScene;
import com.obvilio.game.Play;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameMenuTest {

    private static int get(Class type, String name, Object of) throws Exception {
        return Play.field(type, name).getInt(of);
    }

    private static void await(final Class type, final String name, final Object of, final int value)
            throws Exception {
        Play.await(new Play.Condition() {
            public boolean holds() {
                try {
                    return get(type, name, of) == value;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The screen the game menu shows, once it has slid in and takes keys.
     */
    private static Screen screen() throws Exception {
        SceneManager m = (SceneManager) Play.field(InputHandler.class, "manager").get(null);
        await(SceneManager.class, "step", m, 0);
        Screen[] scenes = (Screen[]) Play.field(SceneManager.class, "scenes").get(m);
        return scenes[get(SceneManager.class, "sceneIndex", m)];
    }

    /**
     * Fire on the map, then "游戏菜单", item 3 of the in-map menu.
     */
    private static void openGameMenu() throws Exception {
        Play.press(Play.FIRE);
        for (int i = 0; i < 3; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
    }

    /**
     * Moves the cursor of the six options to the option and confirms it.
     */
    private static Screen choose(int option) throws Exception {
        Screen intro = screen();
        while (get(IntroScreen.class, "cursor", intro) != option) {
            Play.press(Play.RIGHT);
        }
        Play.press(Play.FIRE);
        return screen();
    }

    /**
     * The text a paint of the screen writes; everything else it draws is dropped.
     */
    private static String drawnText(final Screen screen) throws Exception {
        final StringBuffer text = new StringBuffer();
        final Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }

            public Font getFont() {
                return Font.getDefaultFont();
            }

            public void setColor(int rgb) {
            }

            public void setClip(int x, int y, int w, int h) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void drawRect(int x, int y, int w, int h) {
            }

            public void drawLine(int x1, int y1, int x2, int y2) {
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            }

            public void drawRegion(Image src, int x, int y, int w, int h, int t, int dx, int dy, int anchor) {
            }
        };
        Play.serially(new Runnable() {
            public void run() {
                screen.paint(g, 0, 0);
            }
        });
        return text.toString();
    }

    /**
     * Takes the hero off the active members, and out of the party too if asked; the companion stays.
     */
    private static void benchHero(final boolean leave) throws Exception {
        Play.serially(new Runnable() {
            public void run() {
                GameContext.getInstance().getActiveFlags()[0] = false;
                GameContext.getInstance().getJoinedUnits()[0] = !leave;
            }
        });
    }

    @Test
    public void theInMapMenuOpensTheGameMenuWhoseScreensGoBackToTheOptionsAndResumeToTheMap() throws Exception {
        MapScene scene = Play.newGame();
        int walking = scene.stateId;
        Play.press(Play.FIRE);
        assertEquals(4, scene.stateId);
        for (int i = 0; i < 3; i++) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        InputHandler h = InputHandler.getInstance();
        assertEquals(3, h.screenId);
        assertTrue(screen() instanceof IntroScreen);
        Class[] screens = { UnitListScreen.class, ItemUseScreen.class, ListScreen.class,
                ItemSelectScreen.class, CraftScreen.class, OptionPanel.class };
        for (int option = 0; option < 5; option++) {
            assertEquals(screens[option], choose(option).getClass());
            Play.press(Play.RIGHT_SOFT);
            assertTrue(screen() instanceof IntroScreen);
        }
        Screen options = choose(5);
        assertEquals(screens[5], options.getClass());
        while (get(OptionPanel.class, "selectedIndex", options) != 0) {
            Play.press(Play.UP);
        }
        Play.press(Play.FIRE);
        Play.frames(2);
        assertEquals(1, h.screenId);
        assertEquals(walking, scene.stateId);
    }

    @Test
    public void bagItemsHealOneMemberOrEachByTenthsOfItsOwnMaxHpAndLeaveTheBag() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        Deck first = context.getMember(0);
        Deck second = context.getMember(1);
        first.setHp(10);
        second.setHp(10);
        openGameMenu();
        Screen items = choose(1);
        // The herb (+30, one member) heads the bag.
        Play.press(Play.FIRE);
        while (get(ItemUseScreen.class, "partySelect", items) != 1) {
            Play.press(Play.DOWN);
        }
        Play.press(Play.FIRE);
        assertEquals(40, second.getHp());
        assertEquals(10, first.getHp());
        assertEquals(0, context.getOwned(1));
        assertFalse(drawnText(items).contains("药草"));

        // The healing potion (47) gives each member half of its own max HP: 120 and 100.
        await(ItemUseScreen.class, "mode", items, 0);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        // The potion asks for its hint on the map; this test does not go back there.
        InputHandler.getInstance().showHint = false;
        assertEquals(70, first.getHp());
        assertEquals(90, second.getHp());
        assertEquals(0, context.getOwned(47));
    }

    @Test
    public void craftingTakesBothIngredientsAndAddsTheResultOnlyWhenBothSuffice() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        openGameMenu();
        Screen craft = choose(4);
        // The known recipe: 铁剑 (24) from 木材 (30) x1 and 铁矿石 (31) x2, all of which the bag holds.
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(0, context.getOwned(30));
        assertEquals(0, context.getOwned(31));
        assertEquals(1, context.getOwned(24));
        assertTrue(drawnText(craft).contains("合成成功"));
        Play.press(Play.FIRE);

        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(1, context.getOwned(24));
        assertTrue(drawnText(craft).contains("缺少材料"));
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT_SOFT);
        assertTrue(screen() instanceof IntroScreen);
    }

    @Test
    public void aPositionWithNothingOwnedThatFitsItSaysSo() throws Exception {
        Play.newGame();
        openGameMenu();
        Screen list = choose(2);
        // The first member's 头盔, then the action menu's first option: the items that fit.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertTrue(drawnText(list).contains(GameText.emptyMessage));
    }

    @Test
    public void withTheHeroInactiveTheStatsScreenHasOneTabAndShowsTheCompanion() throws Exception {
        Play.newGame();
        benchHero(false);
        openGameMenu();
        String text = drawnText(choose(0));
        // The companion's MP, under the only tab; not the hero's HP.
        assertTrue(text.contains("70/90"));
        assertFalse(text.contains("90/120"));
        // One tab only, none without a name.
        assertFalse(text.contains("null"));
    }

    @Test
    public void aBagItemHealsTheOnlyActiveMemberListed() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        context.getMember(0).setHp(10);
        context.getMember(1).setHp(10);
        benchHero(false);
        openGameMenu();
        choose(1);
        // The herb, then the companion, the one member listed.
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(40, context.getMember(1).getHp());
        assertEquals(10, context.getMember(0).getHp());
    }

    @Test
    public void withTheHeroInactiveTheDecksShowAndTakeOffTheCompanionsItems() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        benchHero(false);
        openGameMenu();
        Screen list = choose(2);
        String text = drawnText(list);
        // Her 短杖 in the first position, not the hero's 木剑.
        assertTrue(text.contains("短杖"));
        assertFalse(text.contains("木剑"));
        // One deck option only, none without a name.
        assertFalse(text.contains("null"));
        // The action menu's second option takes the item off.
        Play.press(Play.FIRE);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(0, context.getMember(1).getItems()[0]);
        assertEquals(20, context.getMember(0).getItems()[0]);
    }

    @Test
    public void aSkillOfTheOnlyMemberInThePartyHealsThatMember() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        Deck hero = context.getMember(0);
        Deck companion = context.getMember(1);
        hero.setHp(10);
        companion.setHp(10);
        benchHero(true);
        openGameMenu();
        choose(3);
        // 治愈术 (8) heads her skills: 25 and her magic 14, for 8 MP.
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(49, companion.getHp());
        assertEquals(62, companion.getCount());
        assertEquals(10, hero.getHp());
    }

    @Test
    public void aSkillOfTheOnlyActiveMemberTakesHerMp() throws Exception {
        Play.newGame();
        GameContext context = GameContext.getInstance();
        context.getMember(0).setHp(10);
        context.getMember(1).setHp(10);
        benchHero(false);
        openGameMenu();
        Screen skills = choose(3);
        // One member label only, none without a name.
        assertFalse(drawnText(skills).contains("null"));
        // 治愈术 on the first of the two members in the party.
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertEquals(62, context.getMember(1).getCount());
        assertEquals(40, context.getMember(0).getCount());
    }
}
