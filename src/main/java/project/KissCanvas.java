/*
 * Draws one board game screen and runs it as a small state machine keyed on game.turnState, with
 * paint doubling as the per-frame update: it advances animation counters, moves flying kisses,
 * detects their hits and switches the state. keyPressed spends moves, moves the cursor, toggles
 * pause, and moves between states or back to game.ballCanvas. strikeCell is the one rule for
 * changing a cell: it raises a ball one step, or at 4 removes it and launches kisses, so hits
 * found inside paint can chain further bursts. State is split between this class (level, moves,
 * cursor, kisses, ticker) and fields of the shared BeachBall object such as board, cellTimers,
 * animTick and bonusTimer, which paint reads and writes each frame. No repaint call appears here,
 * so each animation step happens once per paint call.
 */
package project;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas for the kiss board game. What paint draws depends on game.turnState: -1 intro ticker, 0 play,
 * 1 level cleared, 2 game over, 4 yes/no prompt.
 */
public final class KissCanvas
  extends Canvas
{
  /**
   * Current level, drawn as two digits in play; loadMessages uses it to pick the fixed tips for
   * level 1, and pressing 5 on the level-cleared screen raises it by one.
   */
  int level;
  private BeachBall game;
  /**
   * Cursor position on the 6x6 board, 0 to 5; the direction keys wrap it round at either edge.
   */
  private int cursorCol;
  private int cursorRow;
  /**
   * Moves the player can still spend: each press of 5 in play costs one, four bursts in one chain
   * refund one, and a cleared level adds five.
   */
  int movesLeft;
  /**
   * Flying kisses, where a null slot is free; paint moves each one 5 pixels a frame and frees it
   * when it leaves the board or hits a ball, and strikeCell fills free slots among the first 32.
   */
  Cell[] kisses;
  /**
   * The three visible ticker lines, top to bottom; index 2 is the line entering from below.
   */
  private String[] messages;
  /**
   * Next tip line to feed in; runs from 0 to tips.length + 2 and then resets, so three blank lines
   * follow the tips and the box empties before they repeat.
   */
  int lineIndex;
  
  public KissCanvas(BeachBall midlet)
  {
    game = midlet;
    messages = new String[] { "", "", "" };
    level = 1;
    lineIndex = 0;
    // Clears every cell's animation timer so no pop or highlight carries over.
    for (int i = 0; i < 36; i++) {
      game.cellTimers[i] = 0;
    }
    movesLeft = 15;
    cursorCol = 0;
    cursorRow = 0;
    kisses = new Cell[36];
    // Starts in the intro with animTick 0, so the figure slides in from the right edge before the
    // ticker shows.
    game.turnState = -1;
    game.animTick = 0;
  }
  
  public final void paint(Graphics g)
  {
    // Set when any cell still holds a ball; copied into game.ballsLeft after the board loop.
    boolean anyBall = false;
    switch (game.turnState)
    {
      case -1: 
        drawBackdrop(g);
        g.drawImage(game.softkeyImage, 60, game.screenHeight + 10, 40);
        g.drawImage(game.softkeyImage, game.screenWidth - 65, game.screenHeight + 10, 36);
        game.softkeyFont.drawString(g, "Menu(*)", 0, game.screenHeight - 18, 20);
        game.softkeyFont.drawString(g, "Pause(#)", game.screenWidth, game.screenHeight - 18, 24);
        // Two-digit counter: with movesLeft 15 this draws digitImages[1] then digitImages[5].
        g.drawImage(game.digitImages[(movesLeft / 10)], 58, 177, 20);
        g.drawImage(game.digitImages[(movesLeft % 10)], 68, 177, 20);
        // For the first ten frames animTick runs 0, 5, ... 45 and the figure is drawn animTick
        // pixels left of the right edge; paint returns before the ticker appears.
        if (game.animTick < 50)
        {
          g.drawImage(game.man, game.screenWidth - game.animTick, 0, 20);
          game.animTick += 5;
          return;
        }
        String[] tips = game.tips;
        g.drawImage(game.textBox, 0, 20, 20);
        // every 18 ticks the three visible lines move up and the next tip line comes in
        if ((game.animTick - 60) % 18 == 0)
        {
          messages[0] = messages[1];
          messages[1] = messages[2];
          if (lineIndex < tips.length) {
            messages[2] = tips[lineIndex];
          } else {
            messages[2] = "";
          }
          lineIndex = lineIndex + 1;
          if (lineIndex == tips.length + 3) {
            lineIndex = 0;
          }
        }
        g.setColor(255, 255, 255);
        // The clip keeps the scrolling lines inside the text box, hiding parts that rise above it
        // or sit below it.
        g.setClip(0, 20, 162, 50);
        // Between shifts the offset (animTick - 60) % 18 climbs 0 to 17, lifting each line a pixel
        // a frame; at the next shift it returns to 0, so text moves one 18-pixel slot. From 50 to
        // 59 the remainder is negative (50 gives -10), so lines sit lower until the first shift at
        // 60.
        game.titleFont.drawString(g, messages[2], 5, 58 - (game.animTick - 60) % 18, 20);
        game.titleFont.drawString(g, messages[1], 5, 40 - (game.animTick - 60) % 18, 20);
        game.titleFont.drawString(g, messages[0], 5, 22 - (game.animTick - 60) % 18, 20);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.drawImage(game.menu2, game.screenWidth + 10, 0, 24);
        game.animTick += 1;
        return;
      case 0: 
        // While paused only the overlay is drawn; timers, kisses and state changes all live in the
        // else branch and stand still.
        if (game.paused)
        {
          g.setColor(0, 0, 0);
          g.drawImage(game.softkeyImage, game.screenWidth >> 1, game.screenHeight >> 1, 17);
          game.textFont.drawString(g, "PAUSED", game.screenWidth >> 1, game.screenHeight >> 1, 17);
        }
        else
        {
          drawBackdrop(g);
          g.setColor(168, 104, 43);
          g.drawImage(game.softkeyImage, 60, game.screenHeight + 10, 40);
          g.drawImage(game.softkeyImage, game.screenWidth - 65, game.screenHeight + 10, 36);
          game.softkeyFont.drawString(g, "Menu(*)", 0, game.screenHeight - 18, 20);
          game.softkeyFont.drawString(g, "Pause(#)", game.screenWidth, game.screenHeight - 18, 24);
          // Level as two large digits, e.g. level 12 uses largeNumbers[1] and largeNumbers[2].
          g.drawImage(game.largeNumbers[(level / 10)], 142, 173, 20);
          g.drawImage(game.largeNumbers[(level % 10)], 152, 173, 20);
          
          for (int m = 0; m < 6; m++) {
            for (int n = 0; n < 6; n++)
            {
              if (game.board[m][n] != 0) {
                // Balls at value 1 have no highlight; their timer is held at 0.
                if (game.board[m][n] == 1)
                {
                  game.cellTimers[(m * 6 + n)] = 0;
                  // Cell centres are 28 pixels apart starting at 17; anchor 3 is HCENTER|VCENTER,
                  // so the image is centred there.
                  g.drawImage(game.ballImages[0], n * 28 + 17, m * 28 + 17, 3);
                }
                else
                {
                  // After strikeCell sets the timer to 20, values 20 down to 16 show the alternate
                  // image at index value + 2, 15 to 10 the normal one, and at 9 the timer is
                  // forced to 0.
                  if (game.cellTimers[(m * 6 + n)] > 15)
                  {
                    g.drawImage(game.ballImages[(game.board[m][n] - 1 + 3)], n * 28 + 17, m * 28 + 17, 3);
                  }
                  else
                  {
                    g.drawImage(game.ballImages[(game.board[m][n] - 1)], n * 28 + 17, m * 28 + 17, 3);
                    // This also clears a negative timer on an occupied cell, so the pop sequence
                    // below only plays on empty cells.
                    if (game.cellTimers[(m * 6 + n)] < 10) {
                      game.cellTimers[(m * 6 + n)] = 0;
                    }
                  }
                  if (game.cellTimers[(m * 6 + n)] != 0) {
                    game.cellTimers[(m * 6 + n)] -= 1;
                  }
                }
                anyBall = true;
              }
              // a negative timer plays the pop animation of a removed ball
              if (game.cellTimers[(m * 6 + n)] < 0)
              {
                // strikeCell starts this at -1: timers -1 and -2 give frame 0, -3 to -5 give frame
                // 1, and the step to -6 resets it to 0, five frames in all.
                int frame = -game.cellTimers[(m * 6 + n)] / 3;
                if ((frame == 1) || (frame == 0)) {
                  g.drawImage(game.bursts[frame], n * 28 + 17, m * 28 + 17, 3);
                }
                game.cellTimers[(m * 6 + n)] -= 1;
                if (game.cellTimers[(m * 6 + n)] < -5) {
                  game.cellTimers[(m * 6 + n)] = 0;
                }
              }
            }
          }
          // Read below to decide whether the level is cleared.
          game.ballsLeft = anyBall;
          // After the intro is skipped animTick is 70, so the figure slides off 15 pixels a frame:
          // 70, 55, 40, 25, 10, then -5 stops it.
          if (game.animTick > 0)
          {
            g.drawImage(game.man, game.screenWidth - game.animTick, 0, 20);
            game.animTick -= 15;
          }
          // The focus pane sits at (2, -1) from the cell's top-left corner at column*28, row*28.
          g.drawImage(game.focusPane, cursorCol * 28 + 2, cursorRow * 28 - 1, 20);
          g.drawImage(game.digitImages[(movesLeft / 10)], 58, 177, 20);
          g.drawImage(game.digitImages[(movesLeft % 10)], 68, 177, 20);
          boolean anyKiss = false;
          // A hit calls strikeCell, which may put new kisses in free slots; slots after i move in
          // this same pass, earlier ones next frame.
          for (int i = 0; i < 36; i++) {
            if (kisses[i] != null)
            {
              anyKiss = true;
              g.drawImage(game.fireImages[kisses[i].kind], kisses[i].screenX, kisses[i].screenY, 20);
              // kind is the direction of flight: 0 left, 1 up, 2 right, 3 down
              switch (kisses[i].kind)
              {
              case 0: 
                kisses[i].screenX -= 5;
                // Bounds 3 and 133 or 132 keep a kiss on the board; it is freed the frame it
                // reaches them.
                if (kisses[i].screenX <= 3) {
                  kisses[i] = null;
                }
                break;
              case 1: 
                kisses[i].screenY -= 5;
                if (kisses[i].screenY <= 3) {
                  kisses[i] = null;
                }
                break;
              case 2: 
                kisses[i].screenX += 5;
                if (kisses[i].screenX >= 133) {
                  kisses[i] = null;
                }
                break;
              case 3: 
                kisses[i].screenY += 5;
                if (kisses[i].screenY >= 132) {
                  kisses[i] = null;
                }
                break;
              }
              // The hit cell is the position divided by the 28-pixel pitch; left and up use
              // (screenX - 1, screenY), while right and down add 33 on the moving axis to test
              // ahead of the image. A kiss moving right at screenX 60, screenY 30 tests row 1,
              // column (60 - 1 + 33) / 28 = 3.
              boolean hit = false;
              if (kisses[i] != null) {
                switch (kisses[i].kind)
                {
                case 0: 
                case 1: 
                  if (game.board[(kisses[i].screenY / 28)][((kisses[i].screenX - 1) / 28)] != 0)
                  {
                    hit = true;
                    strikeCell((kisses[i].screenX - 1) / 28, kisses[i].screenY / 28);
                  }
                  break;
                case 2: 
                  if (game.board[(kisses[i].screenY / 28)][((kisses[i].screenX - 1 + 33) / 28)] != 0)
                  {
                    hit = true;
                    strikeCell((kisses[i].screenX - 1 + 33) / 28, kisses[i].screenY / 28);
                  }
                  break;
                case 3: 
                  if (game.board[((kisses[i].screenY + 33) / 28)][((kisses[i].screenX - 1) / 28)] != 0)
                  {
                    hit = true;
                    strikeCell((kisses[i].screenX - 1) / 28, (kisses[i].screenY + 33) / 28);
                  }
                  break;
                }
                if (hit) {
                  kisses[i] = null;
                }
              }
            }
          }
          // keyPressed refuses new moves while this is set.
          game.kissesFlying = anyKiss;
          // Counts down the 10 frames set by a chain bonus, showing the combo image each frame.
          if (game.bonusTimer != 0)
          {
            g.drawImage(game.comboBonus, game.screenWidth / 2, game.screenHeight / 2 - 20, 3);
            game.bonusTimer -= 1;
          }
          // Running out of moves ends the game only once the last move's kisses have settled.
          if ((!game.kissesFlying) && (movesLeft <= 0)) {
            game.turnState = 2;
          }
          // With the board empty and nothing flying the level is cleared; this overrides the
          // game-over set just above, so emptying the board with the last move still wins.
          if ((game.ballsLeft) || (game.kissesFlying)) {
            break;
          }
          game.turnState = 1;
        }
        break;
      case 1: 
        
        // Level-cleared screen; the moves shown carry into the next level.
        g.setColor(15262919);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        g.drawImage(game.levelUpText, 0, 0, 20);
        g.drawImage(game.scoreTextBox, 0, 50, 20);
        g.setColor(255, 255, 255);
        
        game.textFont.drawString(g, "Your kissing skills", 5, 70, 20);
        game.textFont.drawString(g, "are, improving move", 5, 80, 20);
        game.textFont.drawString(g, "on to the next level", 5, 90, 20);
        
        game.textFont.drawString(g, "", 10, 55, 20);
        game.textFont.drawString(g, "", 10, 65, 20);
        g.drawImage(game.digitImages[(movesLeft / 10)], 53, 145, 20);
        g.drawImage(game.digitImages[(movesLeft % 10)], 65, 145, 20);
        
        g.drawImage(game.scoreBackground, 0, game.screenHeight, 36);
        g.drawImage(game.man2, game.screenWidth, game.screenHeight - 60, 24);
        break;
      case 2: 
        // Pressing 5 here returns to game.ballCanvas.
        g.drawImage(game.gameOverLose, game.screenWidth / 2, game.screenHeight / 2 - 10, 3);
        
        break;
      case 4: 
        // Both answer keys call BeachBall.saveScore.
        drawBackdrop(g);
        g.setColor(0, 0, 0);
        game.softkeyFont.drawString(g, "Yes(*)", 25, game.screenHeight - 130, 20);
        game.softkeyFont.drawString(g, "No(#)", game.screenWidth - 25, game.screenHeight - 130, 20);
      }
  }
  
  private void drawBackdrop(Graphics g)
  {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
    g.drawImage(game.backgroundImage, 0, 0, 20);
  }
  
  public final void keyPressed(int keyCode)
  {
    // The first switch handles action keys by state; the second moves the cursor only if the state
    // is play after the first has run.
    switch (keyCode)
    {
    case -6: 
    case KEY_STAR: 
      // -6 shares this branch with the star key.
      switch (game.turnState)
      {
      case 0: 
      case 1: 
        // From play or the level-cleared screen, leaves for game.ballCanvas with state 999.
        game.screen = 1;
        BeachBall.state = 999;
        game.display.setCurrent(game.ballCanvas);
        break;
      case 4: 
        BeachBall.saveScore(game);
      }
      break;
    case -7: 
    case KEY_POUND: 
      switch (game.turnState)
      {
      case 0: 
        if (game.paused) {
          game.paused = false;
        } else if (!game.paused) {
          game.paused = true;
        }
        System.out.println("pause     " + !game.paused);
        break;
      case 4: 
        BeachBall.saveScore(game);
      }
      break;
    case -5: 
    case KEY_NUM5: 
      switch (game.turnState)
      {
      case 0: 
        // Each accepted move resets chainCount, so the bonus counts only bursts set off by this
        // move.
        if (!game.kissesFlying)
        {
          movesLeft -= 1;
          BeachBall.chainCount = 0;
          strikeCell(cursorCol, cursorRow);
        }
        break;
      case 2: 
        game.screen = 1;
        BeachBall.state = 1;
        game.display.setCurrent(game.ballCanvas);
        break;
      // Next level: five extra moves on top of those left, a fresh board and new tips, then the
      // intro again.
      case 1: 
        level += 1;
        loadMessages();
        movesLeft += 5;
        game.bonusTimer = 0;
        game.randomizeBoard();
        lineIndex = 0;
        game.turnState = -1;
        break;
      case -1: 
        // Skipping the intro sets animTick to 70, which play counts down to slide the figure away.
        game.animTick = 70;
        game.turnState = 0;
        break;
      }
      break;
    }
    if (game.turnState == 0) {
      switch (keyCode)
      {
      case -4: 
      case KEY_NUM6: 
        // Column 5 wraps to 0; the left key below wraps 0 to 5.
        cursorCol = (cursorCol >= 5 ? 0 : cursorCol + 1);
        break;
      case -3: 
      case KEY_NUM4: 
        cursorCol = (cursorCol <= 0 ? cursorCol + 5 : cursorCol - 1);
        break;
      case -2: 
      case KEY_NUM8: 
        cursorRow = (cursorRow >= 5 ? 0 : cursorRow + 1);
        break;
      case -1: 
      case KEY_NUM2: 
        cursorRow = (cursorRow <= 0 ? cursorRow + 5 : cursorRow - 1);
      }
    }
  }
  
  private void strikeCell(int col, int row)
  {
    // A cell at 4 bursts; any lower value, including an empty cell struck by key 5, rises by one.
    if (game.board[row][col] == 4)
    {
      // a full ball bursts and sends four kisses out in every direction
      game.board[row][col] = 0;
      game.cellTimers[(row * 6 + col)] = -1;
      int k = 0;
      // Takes the first four free slots among indexes 0 to 31, passing k as 0, 1, 2, 3; setting m
      // to 100 ends the loop after the fourth, and with fewer free slots fewer kisses launch.
      for (int m = 0; m < 32; m++)
      {
        if (kisses[m] == null) {
          kisses[m] = new Cell(game, col, row, k++);
        }
        if (k == 4) {
          m = 100;
        }
      }
      // Every fourth burst in one move's chain refunds a move and shows the combo image for 10
      // frames; the count then restarts, so eight bursts earn two.
      BeachBall.chainCount = (BeachBall.chainCount + 1);
      if (BeachBall.chainCount == 4)
      {
        movesLeft += 1;
        game.bonusTimer = 10;
        BeachBall.chainCount = 0;
      }
    }
    else
    {
      game.board[row][col] += 1;
      // 20 starts the highlight run traced in paint.
      game.cellTimers[(row * 6 + col)] = 20;
    }
  }
  
  /**
   * Level 1 always gets the fixed tips; later levels pick one of ten sets by a random number mod
   * 10.
   */
  public final void loadMessages()
  {
    // Blanks the visible ticker lines so no text from the last level remains.
    messages = new String[] { "", "", "" };
    if (level == 1) {
      game.tips = new String[] { "Too shy to make", "a move? Run out", "of cool pick up", "lines? Sometimes", "the best way to", "break the ice", "with someone you", "like is to draw", "them into a", "kissing game.", "TryKiss Kiss", "Superkiss " };
    } else {
      switch (Math.abs(game.random.nextInt()) % 10)
      {
      case 8: 
        game.tips = new String[] { "Virtual Kiss -", "For Internet", "lovers. Send an", "e-card or a kiss", "via email with", "this symbol: :-* " };
        
        break;
      case 3: 
        game.tips = new String[] { "Forehead Kiss -", "The 'motherly'", "kiss or 'just", "friends' kiss.", "The forehead", "kiss can be a", "comforting kiss", "to anyone. Simply", "brush your lips", "lightly across", "the crown of", "their head." };
        
        break;
      case 2: 
        game.tips = new String[] { "Eskimo Kiss -", "With your faces", "less than a", "breath apart,", "gently rub your", "noses together" };
        
        break;
      case 5: 
        game.tips = new String[] { "Hand Kiss -", "Gently raise her", "hand to your lips.", "Lightly brush your", "lips across the", "top of her hand.", "Historically this", "kiss was performed", "with a bow, which", "showed deference", "to a lady." };
        
        break;
      case 7: 
        game.tips = new String[] { "Sip Kiss -", "Take a small sip", "of your favorite", "drink. Leaving a", "little bit of it", "on your lips,", "kiss your partner.", "It is a unique way", "to create a sensual", "feeling and your", "partner will", "enjoy it. " };
        
        break;
      case 4: 
        game.tips = new String[] { "French Kiss -", "The kiss involving", "the tongue. Some", "call this the", "'Soul Kiss' because", "the life and soul", "are thought to pass", "through the mouth's", "breath in the", "exchange across", "tongues.", "Surprisingly, the", "French call this", "'The English Kiss'." };
        
        break;
      case 9: 
        game.tips = new String[] { "Mistletoe Kiss -", "Surprise your", "lover by capturing", "them with a gentle", "holiday kiss under", "the mistletoe.", "This is also a", "good method for", "shyer individuals", "to steal a kiss", "from a potential", "lover." };
        
        break;
      case 0: 
        game.tips = new String[] { "Cheek Kiss -", "A friendly, 'I", "really like you'", "kiss. Often the", "preferred", "kissing method", "of a first", "date. With your", "hands on your", "partner's", "shoulders, gently", "brush your lips", "across her cheek." };
        
        break;
      case 1: 
        game.tips = new String[] { "Earlobe Kiss -", "Gently sip and", "suck the earlobe.", "Avoid louder", "sucking noises", "as ears are", "sensitized noise", "detectors." };
        
        break;
      case 6: 
        game.tips = new String[] { "Letter Kiss -", "Send your lover", "a kiss in a love", "letter by writing", "the letter x", "several times in", "a row at the bottom", "of a letter such", "as XXXXX." };
      }
    }
  }
}
