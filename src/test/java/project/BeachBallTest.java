/*
 * Tests the BeachBall MIDlet end to end, starting a fresh instance before each test with an
 * in-memory record store. The helpers build on one another: toSoundPrompt paints through the
 * opening screens, toMainMenu answers the sound prompt, startGame opens the game canvas, and play
 * then replaces the board with chosen cells. Every call into a canvas or the MIDlet goes through
 * onPhone, so it runs on the emulator's event thread. Assertions run either inside that task or
 * after it returns. Static fields such as BeachBall.state, BeachBall.chainCount and
 * ScoreStore.record outlive a restart in the same JVM, so a test that restarts must reset them
 * where it depends on them.
 */
package project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the MIDlet headless as MicroEmulator starts it, then drives its canvases through
 * keyPressed and paint on the emulator's event thread, between the repaints of the MIDlet's loop.
 */
public class BeachBallTest {

    /**
     * Negative values are the device key codes the canvases receive for select, the arrow keys and
     * the two soft keys; digit, star and pound keys use the Canvas constants.
     */
    private static final int OK = -5, UP = -1, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * The opening text of the first level-1 tip, used to tell the intro tips apart from those
     * dealt for later levels.
     */
    private static final String FIRST_TIP = "Too shy to make";

    private BeachBall ball;
    private BallCanvas menu;
    private KissCanvas game;
    private Graphics g;

    @Before
    public void start() throws Exception {
        start("memory");
    }

    private void start(String rms) throws Exception {
        // The system class loader loads the MIDlet with the same classes as the test, so the cast
        // below works and BeachBall.state here is the field the MIDlet changes.
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "project.BeachBall"});
        ball = (BeachBall) MIDletBridge.getCurrentMIDlet();
        menu = ball.ballCanvas;
        game = ball.gameCanvas;
        // An off-screen 176 by 208 target, so paint can be called directly without the emulator's
        // screen.
        g = Image.createImage(176, 208).getGraphics();
    }

    /** Runs r on the emulator's event thread, in turn with the MIDlet's repaints. */
    private void onPhone(Runnable r) throws Exception {
        // FutureTask.get rethrows whatever the runnable threw, wrapped in an ExecutionException,
        // so a failed assertion inside the task fails the test; a task not run within 5 seconds
        // fails with a TimeoutException.
        FutureTask<Object> task = new FutureTask<Object>(r, null);
        Display.getDisplay(ball).callSerially(task);
        task.get(5, TimeUnit.SECONDS);
    }

    private void menuKeys(int... keys) throws Exception {
        // All keys go in one event-thread turn, so no repaint from the MIDlet's loop runs between
        // them.
        onPhone(() -> { for (int key : keys) menu.keyPressed(key); });
    }

    private void gameKeys(int... keys) throws Exception {
        onPhone(() -> { for (int key : keys) game.keyPressed(key); });
    }

    /** Waits for the MIDlet's own repaints to bring the condition about. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // A one-element array because the lambda cannot assign a local variable. Polling checks up
        // to 100 times, 40 ms apart, so the MIDlet gets about four seconds of its own repaints
        // before the assertion fails.
        boolean[] met = new boolean[1];
        for (int i = 0; i < 100 && !met[0]; i++) {
            Thread.sleep(40);
            onPhone(() -> met[0] = condition.getAsBoolean());
        }
        assertTrue(met[0]);
    }

    private void toSoundPrompt() throws Exception {
        // Each paint advances loading, by 3 per paint as the first test checks, so painting in a
        // loop moves past state 111 without waiting for the MIDlet's timer.
        onPhone(() -> { while (BeachBall.state == 111) menu.paint(g); });
    }

    private void toMainMenu(int soundKey) throws Exception {
        toSoundPrompt();
        // soundKey answers the sound prompt (star or the left soft key sets soundSetting 0, the
        // right soft key sets 1); OK then takes state 0 to 1.
        menuKeys(soundKey, OK);
    }

    private void startGame(int soundKey) throws Exception {
        toMainMenu(soundKey);
        // OK on the first main-menu item starts the game; the canvas switch comes later, hence the
        // wait.
        menuKeys(OK);
        waitFor(() -> ball.screen == 2);
    }

    /** Starts play on a board that holds only the given (row, column, value) cells. */
    private void play(int... cells) throws Exception {
        startGame(Canvas.KEY_POUND);
        // OK leaves turnState -1 for 0, which ends the tips before the board is replaced.
        gameKeys(OK);
        onPhone(() -> {
            ball.board = new int[6][6];
            // cells is read in triples, so its length must be a multiple of 3; any cell not listed
            // stays 0, which the tests treat as empty.
            for (int i = 0; i < cells.length; i += 3) ball.board[cells[i]][cells[i + 1]] = cells[i + 2];
        });
    }

    /** Fires at the cursor, then paints until no kiss flies. */
    private void fireAndSettle() throws Exception {
        onPhone(() -> {
            game.keyPressed(OK);
            // 100 frames are assumed to be enough for every kiss to land or leave the board.
            for (int i = 0; i < 100; i++) game.paint(g);
        });
    }

    private void toInGameMenu() throws Exception {
        gameKeys(Canvas.KEY_STAR);
        waitFor(() -> BeachBall.state == 99 && Display.getDisplay(ball).getCurrent() == menu);
    }

    private String soundLabel() throws Exception {
        Field labels = BallCanvas.class.getDeclaredField("menuLabels");
        labels.setAccessible(true);
        // menuLabels is private, so it is read by reflection; index 2 is the entry that DOWN,
        // DOWN, OK opens from the main menu, the sound toggle.
        return ((String[]) labels.get(menu))[2];
    }

    /** Keeps the text that the BitmapFonts draw, from the sheet cells of its glyphs. */
    private static class TextSpy extends J2SEDisplayGraphics {
        final StringBuffer text = new StringBuffer();
        String first;

        TextSpy() {
            super((Graphics2D) new BufferedImage(176, 208, BufferedImage.TYPE_INT_ARGB).getGraphics(),
                    new J2SEMutableImage(176, 208));
        }

        /**
         * Overrides the call BitmapFont makes for each glyph. Only text drawn through drawRegion
         * is captured, not text drawn with Graphics.drawString.
         */
        public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor) {
            if (first == null) first = xSrc + " at " + x + "," + y;
            // Inverts BitmapFont's (c - 32) * charWidth: source x 520 with 8 px cells gives 65 +
            // 32 = 97, which is 'a'.
            text.append((char) (32 + xSrc / w));
        }
    }

    private boolean musicPlays() {
        return ball.musicPlayer.getState() == Player.STARTED;
    }

    @Test
    public void startShowsTheGrowingLoadingBarThenTheSoundPrompt() throws Exception {
        onPhone(() -> {
            assertEquals(111, BeachBall.state);
            int progress = ball.loadProgress;
            menu.paint(g);
            // One paint adds exactly 3 to the progress, which is the growth of the bar.
            assertEquals(progress + 3, ball.loadProgress);
        });
        waitFor(() -> BeachBall.state == 1111 && Display.getDisplay(ball).getCurrent() == menu);
    }

    @Test
    public void soundPromptTakesStarOrLeftSoftForOnAndHashOrRightSoftForOff() throws Exception {
        toSoundPrompt();
        // None of OK, DOWN or 1 answers the prompt, so the state must stay 1111.
        menuKeys(OK, DOWN, Canvas.KEY_NUM1);
        assertEquals(1111, BeachBall.state);
        menuKeys(Canvas.KEY_STAR);
        assertEquals(0, BeachBall.state);
        assertEquals(0, ball.soundSetting);
        assertEquals("Sound Off", soundLabel());
        onPhone(() -> menu.paint(g));
        assertTrue(musicPlays());

        // Returns to the prompt directly to try the other answer without restarting.
        onPhone(() -> BeachBall.state = 1111);
        menuKeys(RIGHT_SOFT);
        assertEquals(0, BeachBall.state);
        assertEquals(1, ball.soundSetting);
        assertEquals("Sound On", soundLabel());
    }

    @Test
    public void titleOpensTheMainMenuOnOk() throws Exception {
        toSoundPrompt();
        menuKeys(Canvas.KEY_POUND);
        assertEquals(0, BeachBall.state);
        menuKeys(OK);
        assertEquals(1, BeachBall.state);
    }

    @Test
    public void mainMenuWrapsOverItsSixItemsAndOpensOne() throws Exception {
        toMainMenu(Canvas.KEY_POUND);
        menuKeys(UP);
        // From item 0, UP wraps to the last of the six items, 5; DOWN wraps back to 0. Keys 8 and
        // 2 act as down and up: 0 to 1 to 2, then back to 1.
        assertEquals(5, ball.menuIndex);
        menuKeys(DOWN);
        assertEquals(0, ball.menuIndex);
        menuKeys(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM2);
        assertEquals(1, ball.menuIndex);
        menuKeys(OK);
        assertEquals(11, BeachBall.state);
    }

    @Test
    public void instructionsScrollBetweenZeroAndTen() throws Exception {
        toMainMenu(Canvas.KEY_POUND);
        menuKeys(DOWN, OK, UP);
        assertEquals(11, BeachBall.state);
        assertEquals(13, ball.textLines.length);
        assertEquals(0, ball.scrollOffset);
        // Twelve presses against 13 lines still stop at 10, the largest offset.
        menuKeys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(10, ball.scrollOffset);
        menuKeys(OK);
        assertEquals(1, BeachBall.state);
    }

    @Test
    public void soundToggleFlipsTheSettingTheLabelAndTheMusic() throws Exception {
        toMainMenu(Canvas.KEY_POUND);
        Player before = ball.musicPlayer;
        menuKeys(DOWN, DOWN, OK);
        assertEquals(0, ball.soundSetting);
        assertEquals("Sound Off", soundLabel());
        // Turning sound on builds a new Player, not a restart of the old one.
        assertNotSame(before, ball.musicPlayer);
        assertTrue(musicPlays());
        menuKeys(OK);
        assertEquals(1, ball.soundSetting);
        assertEquals("Sound On", soundLabel());
        assertFalse(musicPlays());
    }

    @Test
    public void topScoreShowsTheScoresAndGoesBack() throws Exception {
        toMainMenu(Canvas.KEY_POUND);
        menuKeys(UP, UP, UP, OK);
        assertEquals(13, BeachBall.state);
        TextSpy spy = new TextSpy();
        onPhone(() -> {
            ball.scores = new int[] {15, 9, 7, 3, 1};
            menu.paint(spy);
        });
        // The scores 15, 9, 7, 3, 1 are drawn one after another with no separator, then the title
        // and the Back label.
        assertEquals("159731Top ScoreBack", spy.text.toString());
        menuKeys(OK);
        assertEquals(1, BeachBall.state);
    }

    @Test
    public void aboutScrollsBetweenZeroAndFive() throws Exception {
        toMainMenu(Canvas.KEY_POUND);
        menuKeys(UP, UP, OK);
        assertEquals(14, BeachBall.state);
        onPhone(() -> menu.paint(g));
        assertEquals(8, ball.textLines.length);
        menuKeys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, ball.scrollOffset);
        menuKeys(UP, UP, UP, UP, UP, UP);
        assertEquals(0, ball.scrollOffset);
        menuKeys(OK);
        assertEquals(1, BeachBall.state);
    }

    @Test
    public void exitEndsTheMidletFromBothMenus() throws Exception {
        toMainMenu(Canvas.KEY_POUND);
        menuKeys(UP, OK);
        assertNotSame(ball, MIDletBridge.getCurrentMIDlet());

        // The first MIDlet has ended, so a new one is needed for the in-game menu case.
        start();
        startGame(Canvas.KEY_POUND);
        gameKeys(OK);
        toInGameMenu();
        menuKeys(UP, OK);
        assertNotSame(ball, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startGameDealsANewLevelOneGameWithTheIntroTips() throws Exception {
        toMainMenu(Canvas.KEY_POUND);
        // A level other than 1 proves that starting a game resets it.
        onPhone(() -> game.level = 2);
        menuKeys(OK);
        waitFor(() -> ball.screen == 2 && Display.getDisplay(ball).getCurrent() == game);
        assertEquals(-1, ball.turnState);
        assertEquals(15, game.movesLeft);
        assertEquals(1, game.level);
        assertEquals(FIRST_TIP, ball.tips[0]);
        gameKeys(OK);
        assertEquals(0, ball.turnState);
    }

    @Test
    public void playMovesTheWrappingCursorAndGrowsOrBurstsTheBallUnderIt() throws Exception {
        play(0, 5, 1, 5, 0, 4);
        // From column 0, key 4 wraps the cursor to column 5. OK there grows cell (0,5) from 1 to
        // 2.
        gameKeys(Canvas.KEY_NUM4, OK);
        assertEquals(2, ball.board[0][5]);
        // -4 moves right and wraps back to column 0. Key 5 also fires: the empty cell becomes 1.
        gameKeys(-4, Canvas.KEY_NUM5);
        assertEquals(1, ball.board[0][0]);
        onPhone(() -> {
            // UP wraps row 0 to 5. Firing on (5,0), value 4, bursts it, and the burst sends kisses
            // of kinds 0 to 3.
            game.keyPressed(UP);
            game.keyPressed(OK);
            assertEquals(0, ball.board[5][0]);
            for (int kind = 0; kind < 4; kind++) assertEquals(kind, game.kisses[kind].kind);
        });
        // Three shots from 15 moves leave 12.
        assertEquals(12, game.movesLeft);
    }

    @Test
    public void pauseToggles() throws Exception {
        startGame(Canvas.KEY_POUND);
        gameKeys(OK, Canvas.KEY_POUND);
        assertTrue(ball.paused);
        gameKeys(RIGHT_SOFT);
        assertFalse(ball.paused);

        // the phone pauses and resumes the MIDlet, e.g. for a call: play goes on where it was
        onPhone(() -> {
            // The lifecycle calls are made directly, on the event thread, as the platform would
            // make them.
            ball.pauseApp();
            ball.startApp();
        });
        assertEquals(0, ball.turnState);
        assertEquals(2, ball.screen);
    }

    @Test
    public void lastMoveThatEmptiesTheBoardClearsTheLevelAndOkGivesTheNext() throws Exception {
        play(0, 0, 4);
        // One move left: the shot that bursts the only ball both empties the board and uses the
        // last move, and the clear (turnState 1) wins over game over.
        onPhone(() -> game.movesLeft = 1);
        fireAndSettle();
        assertEquals(1, ball.turnState);
        gameKeys(OK);
        assertEquals(-1, ball.turnState);
        assertEquals(2, game.level);
        assertEquals(5, game.movesLeft);
        assertEquals(0, game.lineIndex);
        assertNotEquals(FIRST_TIP, ball.tips[0]);
        boolean filled = false;
        for (int r = 0; r < 6; r++) for (int c = 0; c < 6; c++) filled |= ball.board[r][c] != 0;
        assertTrue(filled);
    }

    @Test
    public void gameOverGoesToTheMainMenuOnOk() throws Exception {
        // A 1 at (5,5) keeps the board from emptying, so using the last move ends the game with
        // turnState 2.
        play(0, 0, 1, 5, 5, 1);
        onPhone(() -> game.movesLeft = 1);
        fireAndSettle();
        assertEquals(2, ball.turnState);
        gameKeys(OK);
        assertEquals(1, BeachBall.state);
        assertEquals(1, ball.screen);
        waitFor(() -> Display.getDisplay(ball).getCurrent() == menu);
    }

    @Test
    public void inGameMenuOpensOnStarAndWraps() throws Exception {
        startGame(Canvas.KEY_POUND);
        gameKeys(OK);
        toInGameMenu();
        menuKeys(UP);
        // The in-game menu has five items, so UP from 0 gives 4.
        assertEquals(4, ball.menuIndex);
        menuKeys(DOWN);
        assertEquals(0, ball.menuIndex);
    }

    @Test
    public void continueGoesBackToTheSameGame() throws Exception {
        // The cursor starts on an empty (0,0); the shot makes it 1 and costs a move, and both must
        // still be there after Continue.
        play(1, 1, 3, 2, 2, 2);
        fireAndSettle();
        toInGameMenu();
        menuKeys(DOWN, OK);
        waitFor(() -> ball.screen == 2);
        assertEquals(0, ball.turnState);
        assertEquals(14, game.movesLeft);
        assertEquals(1, ball.board[0][0]);
        assertEquals(3, ball.board[1][1]);
    }

    @Test
    public void newGameFromTheInGameMenuDealsALevelOneGame() throws Exception {
        play(0, 0, 4, 3, 3, 1);
        onPhone(() -> game.level = 2);
        fireAndSettle();
        toInGameMenu();
        menuKeys(DOWN, DOWN, OK);
        waitFor(() -> ball.screen == 2);
        assertEquals(-1, ball.turnState);
        assertEquals(1, game.level);
        assertEquals(15, game.movesLeft);
        assertEquals(0, BeachBall.chainCount);
        assertEquals(FIRST_TIP, ball.tips[0]);
        // The kiss array holds 36 slots, one for each of the 6 by 6 cells; a new game must leave
        // them all empty.
        for (int i = 0; i < 36; i++) assertNull(game.kisses[i]);
    }

    @Test
    public void mainMenuFromTheInGameMenuRestartsTheIntroMusic() throws Exception {
        startGame(Canvas.KEY_STAR);
        gameKeys(OK);
        toInGameMenu();
        Player before = ball.musicPlayer;
        // The fourth in-game item goes to the main menu; the old player must be closed, not only
        // stopped.
        menuKeys(DOWN, DOWN, DOWN, OK);
        assertEquals(1, BeachBall.state);
        assertEquals("Sound Off", soundLabel());
        assertNotSame(before, ball.musicPlayer);
        assertEquals(Player.CLOSED, before.getState());
        assertTrue(musicPlays());
    }

    @Test
    public void saveScoreStoresTheMovesLeftOnceAndTheNextStartReadsThem() throws Exception {
        // The file-backed store keeps records across starts; the store is deleted first so no
        // earlier record leaks in, and its absence is ignored.
        start("file");
        try {
            RecordStore.deleteRecordStore("BeachBall");
        } catch (RecordStoreException noneYet) {
        }
        ball.scores = new int[5];
        startGame(Canvas.KEY_POUND);
        gameKeys(OK);
        toInGameMenu();
        menuKeys(OK);
        waitFor(() -> BeachBall.state == 101);
        Thread.sleep(300);
        // A save from the first turn stores the 15 moves left as the top score.
        assertArrayEquals(new int[] {15, 0, 0, 0, 0}, ball.scores);
        menuKeys(OK);
        assertEquals(1, BeachBall.state);

        // record is static and would survive the restart, so it is cleared to make the next start
        // take the scores from the store.
        ScoreStore.record = null;
        start("file");
        assertArrayEquals(new int[] {15, 0, 0, 0, 0}, ball.scores);
    }

    @Test
    public void hiddenMusicComesBackOnlyWithSoundOn() throws Exception {
        toSoundPrompt();
        menuKeys(Canvas.KEY_STAR);
        onPhone(() -> menu.paint(g));
        menuKeys(OK);
        onPhone(() -> {
            menu.hideNotify();
            assertFalse(musicPlays());
            // With sound on, showNotify starts the music that hideNotify stopped.
            menu.showNotify();
            assertTrue(musicPlays());
        });

        // The sound toggle turns sound off, so showing the canvas again must not start the music.
        menuKeys(DOWN, DOWN, OK);
        onPhone(() -> {
            menu.hideNotify();
            menu.showNotify();
        });
        assertFalse(musicPlays());
    }

    @Test
    public void kissesGrowOrBurstOnlyTheFirstBallTheyMeet() throws Exception {
        // (0,0) holds a 4 that bursts. The balls at (0,2) and (2,0) sit in its row and column, and
        // the 2 at (0,3) lies beyond (0,2).
        play(0, 0, 4, 0, 2, 2, 0, 3, 2, 2, 0, 4, 2, 2, 1);
        onPhone(() -> {
            game.keyPressed(OK);
            game.paint(g);
            game.keyPressed(OK);
            for (int i = 0; i < 100; i++) game.paint(g);
        });
        // Of the two presses, only one move is charged (15 to 14). The rightward kiss stops at
        // (0,2), which grows from 2 to 3, and (0,3) keeps its 2.
        assertEquals(14, game.movesLeft);
        assertEquals(3, ball.board[0][2]);
        assertEquals(2, ball.board[0][3]);
        assertEquals(0, ball.board[2][0]);
        assertEquals(2, ball.board[2][2]);
        assertEquals(2, BeachBall.chainCount);
    }

    @Test
    public void fourthBurstInOneChainGivesAMoveAndShowsTheBonus() throws Exception {
        // Four 4s in row 0 burst in a chain. The 1 at (5,5) keeps the board from emptying, so the
        // level does not end.
        play(0, 0, 4, 0, 1, 4, 0, 2, 4, 0, 3, 4, 5, 5, 1);
        boolean[] bonusShown = new boolean[1];
        onPhone(() -> {
            game.keyPressed(OK);
            for (int i = 0; i < 100; i++) {
                game.paint(g);
                // The bonus is sampled on every frame because the timer can run out before the
                // last one.
                bonusShown[0] |= ball.bonusTimer > 0;
            }
        });
        assertEquals(0, ball.board[0][3]);
        // The fourth burst gives back the move that the shot cost, so 15 remain, and chainCount is
        // 0 again once the chain settles.
        assertEquals(15, game.movesLeft);
        assertEquals(0, BeachBall.chainCount);
        assertTrue(bonusShown[0]);
    }

    @Test
    public void scoreStoreKeepsTheFiveHighestFirst() throws Exception {
        ball.scores = new int[] {9, 7, 5, 3, 1};
        new ScoreStore(6, ball);
        // 6 passes 9 and 7, takes the place of 5, and pushes 5 to the place of 3 and 3 to the
        // place of 1; the 1 drops out.
        assertArrayEquals(new int[] {9, 7, 6, 5, 3}, ball.scores);
        assertEquals("@9/*7~^6()5!#3%&$+", ScoreStore.record);
    }

    private String firstGlyph(int anchor) {
        TextSpy spy = new TextSpy();
        ball.titleFont.drawString(spy, "ab", 100, 50, anchor);
        return spy.first;
    }

    @Test
    public void bitmapFontPlacesTheWholeStringByItsAnchor() {
        // the 14 px placeholder sheet has 8 px cells: "ab" is 16 px wide, 'a' the 65th cell
        assertEquals("520 at 100,50", firstGlyph(Graphics.TOP | Graphics.LEFT));
        // "ab" is 16 px wide: centring moves x back by 8 to 92, and right alignment by 16 to 84.
        assertEquals("520 at 92,50", firstGlyph(Graphics.TOP | Graphics.HCENTER));
        assertEquals("520 at 84,50", firstGlyph(Graphics.TOP | Graphics.RIGHT));
        // VCENTER moves y up by half the 14 px height, 50 - 7 = 43.
        assertEquals("520 at 92,43", firstGlyph(Graphics.HCENTER | Graphics.VCENTER));
    }
}
