/*
 * Draws every non-gameplay screen of the game and turns key presses into changes of a shared
 * screen-state number, BeachBall.state, which paint switches on. keyPressed updates that state and
 * the menu or scroll position held on the parent MIDlet, then calls repaint, so each key is
 * followed by a redraw of the new screen. Some states are transitions carried out inside paint:
 * the splash bar moves on to the sound prompt, 100 saves the score and becomes 101, 888 prepares a
 * game and hands the display to the game canvas, and 999 falls back to the submenu. Music is
 * shared with the MIDlet through soundSetting, where 0 means sound on, and through the resumeMusic
 * flag that hideNotify sets and showNotify consumes.
 */
package project;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * All layout numbers, images, fonts, players and game counters live on the parent MIDlet; this
 * canvas keeps only the two label arrays of its own.
 */
public final class BallCanvas extends Canvas {

    /**
     * Every read and write of screen size, images, fonts, players and counters goes through this
     * reference, so it must be set before any event arrives, which the constructor does.
     */
    private BeachBall ball;                    // родительский MIDlet

    /**
     * Positions match the menuIndex cases handled for state 1: 0 starts, 1 instructions, 2 toggles
     * sound, 3 top score, 4 about, 5 exits. Slot 2 starts empty and is filled with "Sound On" or
     * "Sound Off" once the sound prompt is answered, naming the action that selecting it would
     * take.
     */
    private String[] menuLabels;       // главное меню
    /**
     * Positions match the submenu cases in handleSelect: 0 save and quit, 1 continue, 2 new game,
     * 3 main menu, 4 exit. Its length of 5 sets where up and down wrap in state 99.
     */
    private String[] optionLabels;     // подменю игры

    public BallCanvas(BeachBall midlet) {
        ball = midlet;
        menuLabels = new String[]{
            "Start Game", "Instructions", "", "Top Score", "About", "Exit"
        };
        optionLabels = new String[]{
            "Save Score&Quit", "Continue", "New Game", "Main Menu", "Exit"
        };
    }

    // ----------------------------------------------------------------
    //  Переопределение событий отображения
    // ----------------------------------------------------------------

    public final void showNotify() {
        try {
            // Restarts the music only when hideNotify recorded that it stopped a playing player
            // with sound on, and clears the flag first so a later show does not restart it again.
            if (ball.resumeMusic != 0) {
                ball.resumeMusic = 0;
                ball.musicPlayer.start();
            }
        } catch (MediaException me) {
            me.printStackTrace();
        }
        ball.shown = true;
    }

    public final void hideNotify() {
        // With no player created yet there is nothing to pause, and the return also leaves the
        // shown flag as it was.
        if (ball.musicPlayer == null) {
            return;
        }
        // Only a playing player is stopped; a paused or closed one is left alone and no resume is
        // recorded.
        if (ball.musicPlayer.getState() == javax.microedition.media.Player.STARTED) {
            try {
                ball.musicPlayer.stop();
                // The resume mark is set only while the setting is 0, so music stopped with sound
                // switched off does not come back when the canvas reappears.
                if (ball.soundSetting == 0) {
                    ball.resumeMusic = 1;
                }
            } catch (MediaException me) {
                me.printStackTrace();
            }
        }
        ball.shown = false;
    }

    public final void paint(Graphics g) {
        // Each call logs the current state to standard output before drawing.
        System.out.println("a =" + BeachBall.state);

        switch (BeachBall.state) {
            case 0: {                                   // титульный экран
                // Start is tried on every repaint of the title screen while sound is on, and any
                // failure, including a missing player, is ignored.
                if (ball.soundSetting == 0) {
                    try {
                        ball.musicPlayer.start();
                    } catch (Exception ex) {
                    }
                }
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, ball.screenWidth, ball.screenHeight);
                g.drawImage(ball.introBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 1: {                                   // главное меню
                drawBackground(g);
                // screenWidth >> 1 halves the width to centre the logo at the top edge; a
                // 176-pixel screen gives x 88.
                g.drawImage(ball.logoImage, ball.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                // The highlight follows ball.menuIndex, which keyPressed keeps in 0..5 for this
                // menu.
                drawMenu(g, menuLabels, ball.menuIndex);
                break;
            }
            case 11: {                                  // правила
                drawBackground(g);
                g.setColor(255, 255, 255);
                g.drawImage(ball.logoImage, ball.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                ball.titleFont.drawString(g, "Instruction", ball.screenWidth >> 1, 50, Graphics.TOP | Graphics.HCENTER);
                // Lines are drawn from scrollOffset onward by the MIDlet helper; keyPressed caps
                // the offset at three less than the line count.
                ball.drawTextLines(g, ball.textLines, ball.scrollOffset);
                drawBackButton(g);
                break;
            }
            case 13: {                                  // рекорды
                g.drawImage(ball.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ball.logoImage, ball.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                // Five bands for the first five entries of scores, alternating dark and light
                // green by row parity; row i sits at scoreTop + scoreSpacing * i, 20 pixels tall
                // and inset 20 pixels from each side, with the score centred in it. Row 3, for
                // example, is light green at scoreTop + 3 * scoreSpacing.
                for (int i = 0; i < 5; i++) {
                    if (i % 2 == 0) {
                        g.setColor(61, 160, 0);
                        g.fillRect(20, ball.scoreTop + ball.scoreSpacing * i, ball.screenWidth - 40, 20);
                    } else {
                        g.setColor(160, 206, 2);
                        g.fillRect(20, ball.scoreTop + ball.scoreSpacing * i, ball.screenWidth - 40, 20);
                    }
                    ball.textFont.drawString(g, String.valueOf(ball.scores[i]),
                            ball.screenWidth >> 1, ball.scoreTop + ball.scoreSpacing * i, Graphics.TOP | Graphics.HCENTER);
                }
                // The heading is drawn after the bands, so it is painted over them wherever they
                // meet.
                ball.titleFont.drawString(g, "Top Score", ball.screenWidth >> 1, 53, Graphics.TOP | Graphics.HCENTER);
                drawBackButton(g);
                break;
            }
            case 14: {                                  // об игре
                if (ball.soundSetting == 0) {
                    try {
                        ball.musicPlayer.start();
                    } catch (Exception ex) {
                    }
                }
                // textLines is replaced on every paint of this screen, so scrolling in state 14 is
                // measured against these eight lines and the offset can reach at most 5.
                ball.textLines = new String[]{
                    "Did you know that Fugu is",
                    "a fatal delicacy?",
                    "Now experience the heart",
                    "pounding but yet deliciously",
                    "prepared menu of games",
                    "@playzone.example.",
                    "What are you waiting for?",
                    "Get Hooked!"
                };
                drawBackground(g);
                g.drawImage(ball.logoImage, ball.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                // The heading reuses the main-menu label at index 4.
                ball.titleFont.drawString(g, menuLabels[4], ball.screenWidth >> 1, 50, Graphics.TOP | Graphics.HCENTER);
                ball.drawTextLines(g, ball.textLines, ball.scrollOffset);
                drawBackButton(g);
                break;
            }
            case 99: {                                  // подменю игры
                drawBackground(g);
                g.drawImage(ball.logoImage, ball.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                drawMenu(g, optionLabels, ball.menuIndex);
                break;
            }
            case 100: {                                 // процесс сохранения
                // Saving runs from paint, once: the state moves on to the 101 confirmation screen.
                BeachBall.saveScore(ball);
                // This frame draws nothing; the confirmation text appears only on the next paint.
                BeachBall.state = 101;
                break;
            }
            case 101: {                                 // сохранено
                drawBackground(g);
                g.drawImage(ball.logoImage, ball.screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                ball.titleFont.drawString(g, "Score Saved", ball.screenWidth >> 1, ball.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                drawBackButton(g);
                break;
            }
            case BeachBall.STATE_SPLASH: {              // заставка загрузки
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, ball.screenWidth, ball.screenHeight);
                g.drawImage(ball.loading, ball.screenWidth / 2, ball.screenHeight / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0, 0, 0);
                // The outline is 61 by 9 pixels starting 30 pixels left of centre; the red fill
                // starts one pixel inside it and grows with loadProgress.
                g.drawRect(ball.screenWidth / 2 - 30, ball.screenHeight - 20, 61, 9);
                g.setColor(255, 0, 0);
                g.fillRect(ball.screenWidth / 2 - 29, ball.screenHeight - 19, ball.loadProgress, 8);
                // Progress grows by 3 after each drawing, so the fill is drawn at 0, 3, up to 60
                // pixels; on the 21st paint it reaches 63, passes 61, and the state moves to the
                // sound prompt with progress reset to 0.
                ball.loadProgress += 3;
                if (ball.loadProgress > 61) {
                    ball.screen = 0;
                    BeachBall.state = 1111;
                    ball.loadProgress = 0;
                    return;
                }
                break;
            }
            case 888: {                                 // запуск новой игры
                try {
                    // The bonus tune player is made only once and reused for later games; any
                    // failure while building it is ignored and the game still starts.
                    if (ball.bonusPlayer == null) {
                        InputStream is = getClass().getResourceAsStream("/bonus.mid");
                        ball.bonusPlayer = Manager.createPlayer(is, "audio/midi");
                        ball.bonusPlayer.prefetch();
                        ball.bonusPlayer.realize();
                    }
                } catch (Exception ex) {
                }
                ball.shown = true;
                ball.screen = 2;
                ball.menuIndex = 0;
                System.out.println("menu to game" + false);
                // State 0 is set before the display moves to the game canvas, so this canvas holds
                // the title-screen state while the game canvas is current.
                BeachBall.state = 0;
                ball.display.setCurrent(ball.gameCanvas);
                break;
            }
            case 999: {                                 // возврат в подменю
                // Nothing is drawn in this frame; the submenu appears on the next paint.
                BeachBall.state = 99;
                return;
            }
            case 1111: {     // запрос звука
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, ball.screenWidth, ball.screenHeight);
                g.drawImage(ball.soundIcon, ball.screenWidth / 2, ball.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0, 0, 0);
                g.fillRect(0, ball.screenHeight - 20, ball.screenWidth, 20);
                // No is drawn on the right and Yes on the left, matching the pound/right soft key
                // and star/left soft key pairs in keyPressed; the return skips any further
                // drawing.
                ball.textFont.drawString(g, "No(#)", ball.screenWidth - 5, ball.screenHeight - 20, Graphics.TOP | Graphics.RIGHT);
                ball.textFont.drawString(g, "Yes(*)", 5, ball.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                return;
            }
            default:
                break;
        }
    }

    /**
     * The "Back" label is drawn over the highlighted button image 30 pixels above the bottom edge,
     * on the screens whose Select returns to the main menu.
     */
    private void drawBackButton(Graphics g) {
        g.drawImage(ball.selectedButtonImage, ball.screenWidth >> 1, ball.screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
        ball.titleFont.drawString(g, "Back", ball.screenWidth >> 1, ball.screenHeight - 30, Graphics.TOP | Graphics.HCENTER);
    }

    public final void keyPressed(int keyCode) {
        // Raw codes -7, -6, -5, -1 and -2 share cases with keypad keys, so soft keys and arrows
        // act the same as #, *, 5, 2 and 8.
        switch (keyCode) {
            case -7:         // правая софт-клавиша
            case KEY_POUND:  // звук выключен
                // The prompt answer counts only in state 1111; elsewhere these keys change nothing
                // but still reach the repaint below.
                if (BeachBall.state == 1111) {
                    // Setting 1 means sound off; the menu slot then offers "Sound On", and state 0
                    // shows the title screen, whose paint starts music only for setting 0.
                    ball.soundSetting = 1;
                    menuLabels[2] = "Sound On";
                    BeachBall.state = 0;
                }
                break;
            case -6:         // левая софт-клавиша
            case KEY_STAR:   // звук включён
                if (BeachBall.state == 1111) {
                    ball.soundSetting = 0;
                    menuLabels[2] = "Sound Off";
                    BeachBall.state = 0;
                }
                break;
            case -5:         // OK
            case KEY_NUM5:
                handleSelect();
                break;
            case -2:         // ВНИЗ
            case KEY_NUM8:
                switch (BeachBall.state) {
                    case 99: // подменю
                        // Down wraps from the last item to the first: in the submenu index 4 goes
                        // to 0, otherwise it adds one.
                        ball.menuIndex = ball.menuIndex >= optionLabels.length - 1 ? 0 : ball.menuIndex + 1;
                        break;
                    case 1:  // главное меню
                        ball.menuIndex = ball.menuIndex >= menuLabels.length - 1 ? 0 : ball.menuIndex + 1;
                        break;
                    case 11: // правила
                    case 14: // об игре
                    case 15:
                    case 100: // сохранение
                        // Scrolling stops at three less than the line count, so the 13 instruction
                        // lines allow offsets 0 to 10 and the 8 about lines allow 0 to 5.
                        if (ball.scrollOffset < ball.textLines.length - 3) {
                            ball.scrollOffset++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -1:         // ВВЕРХ
            case KEY_NUM2:
                switch (BeachBall.state) {
                    case 99: // подменю
                        // Up wraps from the first item to the last: index 0 becomes 0 + 5 - 1 = 4
                        // in the submenu and 0 + 6 - 1 = 5 in the main menu.
                        ball.menuIndex = ball.menuIndex <= 0 ? ball.menuIndex + optionLabels.length - 1 : ball.menuIndex - 1;
                        break;
                    case 1:  // главное меню
                        ball.menuIndex = ball.menuIndex <= 0 ? ball.menuIndex + menuLabels.length - 1 : ball.menuIndex - 1;
                        break;
                    case 11: // правила
                    case 14: // об игре
                    case 15:
                    case 100: // сохранение
                        if (ball.scrollOffset > 0) {
                            ball.scrollOffset--;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        // Every key, handled or not, is followed by a repaint, so a state set by handleSelect such
        // as 100 or 888 is carried out by the paint that comes next.
        repaint();
    }

    private void handleSelect() {
        switch (BeachBall.state) {
            case 100:
                BeachBall.state = 101;
                break;
            case 101:
                BeachBall.state = 1;
                break;
            case 99: // подменю игры
                switch (ball.menuIndex) {
                    case 2:  // новая игра
                        // Clears the 36 cell timers and the game canvas's per-cell entries before
                        // a new random board is drawn, then resets the line index, moves to 15,
                        // level to 1 and reloads the messages.
                        for (int i = 0; i < 36; i++) {
                            ball.cellTimers[i] = 0;
                            ball.gameCanvas.kisses[i] = null;
                        }
                        ball.randomizeBoard();
                        ball.gameCanvas.lineIndex = 0;
                        // New game sets turnState to -1 while Continue below sets it to 0; both
                        // then pass through state 888.
                        ball.turnState = -1;
                        ball.gameCanvas.movesLeft = 15;
                        BeachBall.chainCount = 0;
                        ball.gameCanvas.level = 1;
                        ball.gameCanvas.loadMessages();
                        BeachBall.state = 888;
                        break;
                    case 3:  // выйти в главное меню
                        ball.menuIndex = 0;
                        BeachBall.state = 1;
                        // Going back to the main menu relabels the toggle and, when sound is on,
                        // closes the old intro player and builds a fresh one. Failures are swallowed
                        // and leave the music silent.
                        if (ball.soundSetting == 0) {
                            menuLabels[2] = "Sound Off";
                            try {
                                ball.musicPlayer.close();
                            } catch (Exception ex) {
                            }
                            try {
                                InputStream is = getClass().getResourceAsStream("/intro.mid");
                                ball.musicPlayer = Manager.createPlayer(is, "audio/midi");
                                ball.musicPlayer.prefetch();
                                ball.musicPlayer.realize();
                                ball.musicPlayer.start();
                            } catch (Exception e) {
                            }
                        } else if (ball.soundSetting == 1) {
                            menuLabels[2] = "Sound On";
                        }
                        break;
                    case 0:  // сохранить и выйти
                        // State 100 makes the following paint save the score and move to the
                        // confirmation screen.
                        BeachBall.state = 100;
                        break;
                    case 4:  // выход
                        ball.exitGame();
                        break;
                    case 1:  // продолжить
                        // Continue leaves the board and counters as they are and only resets the
                        // menu cursor and turn state before returning through state 888.
                        ball.menuIndex = 0;
                        ball.turnState = 0;
                        BeachBall.state = 888;
                        break;
                    default:
                        break;
                }
                break;
            case 11: // инструкция
            case 13: // рекорды
            case 14: // об игре
                BeachBall.state = 1;
                break;
            case 1: // главное меню
                // Every main-menu choice starts any scrolling text from its first line.
                ball.scrollOffset = 0;
                switch (ball.menuIndex) {
                    case 0:  // новая игра
                        try {
                            // Unlike the submenu's new game, this path stops the intro music and
                            // clears gameOver along with the same board reset; a failed stop, such
                            // as with no player, is ignored.
                            ball.musicPlayer.stop();
                        } catch (Exception ex) {
                        }
                        for (int i = 0; i < 36; i++) {
                            ball.cellTimers[i] = 0;
                            ball.gameCanvas.kisses[i] = null;
                        }
                        BeachBall.chainCount = 0;
                        ball.gameCanvas.lineIndex = 0;
                        ball.gameCanvas.movesLeft = 15;
                        ball.gameCanvas.level = 1;
                        ball.gameCanvas.loadMessages();
                        ball.turnState = -1;
                        ball.randomizeBoard();
                        ball.gameOver = false;
                        BeachBall.state = 888;
                        break;
                    case 1:  // правила
                        BeachBall.state = 11;
                        // State and text are both set before the repaint, so the instruction
                        // screen's first paint already sees these 13 lines.
                        ball.textLines = new String[]{
                            "You start with 15",
                            "chances to kiss.",
                            "Kiss those luscious",
                            "lips till they",
                            "burst with love.",
                            "Create combos to",
                            "earn more kissing",
                            "chances.",
                            "Get 5 bonus kissing",
                            "chances for each",
                            "level cleared. How",
                            "many levels can",
                            "you clear?"};
                        break;
                    case 2:  // звук
                        // Turning sound off only stops the player. Turning it on closes it and
                        // builds a new intro player each time.
                        if (ball.soundSetting == 0) {
                            menuLabels[2] = "Sound On";
                            ball.soundSetting = 1;
                            try {
                                ball.musicPlayer.stop();
                            } catch (Exception ex) {
                            }
                        } else if (ball.soundSetting == 1) {
                            menuLabels[2] = "Sound Off";
                            ball.soundSetting = 0;
                            try {
                                ball.musicPlayer.close();
                            } catch (Exception ex) {
                            }
                            try {
                                InputStream is = getClass().getResourceAsStream("/intro.mid");
                                ball.musicPlayer = Manager.createPlayer(is, "audio/midi");
                                ball.musicPlayer.prefetch();
                                ball.musicPlayer.realize();
                                ball.musicPlayer.start();
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 3:  // рекорды
                        BeachBall.state = 13;
                        break;
                    case 4:  // об игре
                        BeachBall.state = 14;
                        break;
                    case 5:  // выход
                        ball.exitGame();
                        break;
                    default:
                        break;
                }
                break;
            case 0: // титульный экран
                // Leaving the title screen resets loadProgress, so the splash bar would start
                // again from empty.
                ball.loadProgress = 0;
                BeachBall.state = 1;
                break;
            default:
                break;
        }
    }

    private void drawBackground(Graphics g) {
        // The black fill covers any part of the screen the background image does not reach.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, ball.screenWidth, ball.screenHeight);
        g.drawImage(ball.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each button image sits buttonOffset pixels above its label and each item sits menuSpacing
     * below the one before; item 2's label is at menuTop + 2 * menuSpacing. The selected item gets
     * the highlighted button image, and the main menu and the submenu are drawn alike.
     */
    private void drawMenu(Graphics g, String[] items, int selected) {
        for (int i = 0; i < items.length; i++) {
            if (BeachBall.state == 1) { // главное меню
                if (i == selected) {
                    g.drawImage(ball.selectedButtonImage, ball.screenWidth >> 1, ball.menuTop - ball.buttonOffset + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                    ball.textFont.drawString(g, items[i], ball.screenWidth >> 1, ball.menuTop + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage(ball.buttonImage, ball.screenWidth >> 1, ball.menuTop - ball.buttonOffset + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                    ball.textFont.drawString(g, items[i], ball.screenWidth >> 1, ball.menuTop + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                }
            } else { // подменю
                if (i == selected) {
                    g.drawImage(ball.selectedButtonImage, ball.screenWidth >> 1, ball.menuTop - ball.buttonOffset + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                    ball.textFont.drawString(g, items[i], ball.screenWidth >> 1, ball.menuTop + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawImage(ball.buttonImage, ball.screenWidth >> 1, ball.menuTop - ball.buttonOffset + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                    ball.textFont.drawString(g, items[i], ball.screenWidth >> 1, ball.menuTop + i * ball.menuSpacing, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }
}
