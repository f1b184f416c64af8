/*
 * Runs the front-end menus on a 128x128 canvas: a main menu, help text, credits, three option
 * pages and one shared list for picking a single option value. All state is static. currentPage
 * chooses both the key handler and the painter, and each page's cursor is saved in pageHistory so
 * a page keeps its selection when revisited. Key presses change state and set needsRepaint, and
 * render draws only while that flag is set. onEnter loads images and rebuilds the current page's
 * data, and onLeave drops the images and the cached help-text wrap.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
  private static GameMidlet midletRef;
  public MenuScreen() {
  }
  
  public MenuScreen(GameMidlet midlet) {
    // Writes the static field, so destroyApp from the main menu is called on the most recently
    // constructed instance.
    this.midletRef = midlet;
  }
  /**
   * Page numbers: 0 main menu, 1 help, 2 credits, 3 match labels, 4 option names, 5 tab names, 7
   * team fields, 8 value list; 6 is neither drawn nor handled.
   */
  private static int currentPage = 0;
  /**
   * Which option list page 8 edits, from 0 to 11; loadItems picks its strings from this value, and
   * handleListKey uses it to choose the save slot and the page to return to.
   */
  private static int category = 0;
  private static String[] items;
  private static String title = "";
  private static Image lineImage;
  private static Image buttonImage;
  /**
   * Set by every key press and by onEnter; render clears it, so a frame is drawn only after
   * something changed.
   */
  public static boolean needsRepaint = true;
  private static Image arrowImage;
  private static Image boardImage;
  /**
   * Shared by every page. On the main menu it indexes the full eight-position menu even while the
   * first entry is hidden; on page 8 it is the highlighted value.
   */
  public static int cursor = 0;
  /**
   * Cursor saved per page number, written on each page change; the ten slots cover page numbers 0
   * to 8.
   */
  private static final int[] pageHistory = new int[10];

  static {
    // the result is not kept; boardImage is loaded in loadImages()
    Resources.loadImage("/im/downboard.png");
  }
  
  // text page state
  public static int textMode = 0;   // 0 = wrapped help text, 1 = controls list
  /**
   * In controls mode this is the list drawn line by line. In wrapped mode prepareLines points it
   * at wrappedLines, and painting reads lineBreaks instead.
   */
  public static String[] lines;
  /**
   * Offset in rows for the animated lists. Each paint of the main menu or the value list moves it
   * one step toward zero, and while it is non-zero every row is drawn wherever it falls.
   */
  private static int scrollOffset = 0;
  /**
   * While true, the main menu hides the first entry of mainMenuValues and keeps cursor off 0.
   * Choosing entry 0 or 1 clears it, so the first entry is shown from then on.
   */
  public static boolean skipFirst = true;
  
  // image loading/unloading
  private static void loadImages() {
    // A non-null lineImage marks the set as loaded, so repeated onEnter calls do not reload it;
    // System.gc runs first to free memory before four images are decoded.
    if (MenuScreen.lineImage != null) return;
    System.gc();
    MenuScreen.lineImage = Resources.loadImage("/im/menu_line.png");
    MenuScreen.buttonImage = Resources.loadImage("/im/menu_button.png");
    arrowImage = Resources.loadImage("/im/strelka.png");
    boardImage = Resources.loadImage("/im/upboard.png");
  }
  
  private static void releaseImages() {
    MenuScreen.lineImage = null;
    MenuScreen.buttonImage = null;
    arrowImage = null;
    boardImage = null;
    // All four references are cleared together, so the next loadImages call reloads the full set.
    System.gc();
  }
  
  // navigation
  private void setPage(int targetPage) {
    // The leaving page's cursor is stored before currentPage changes; swapping these lines would
    // file it under the target page.
    pageHistory[currentPage] = cursor;
    currentPage = targetPage;
    cursor = pageHistory[targetPage];
    
    if (targetPage == 0) {
      // With the first entry hidden, cursor 0 would select nothing that is drawn, so it moves to
      // 1.
      if (skipFirst && cursor == 0) cursor = 1;
      if (this.skipFirst) {
        // Copies entries 1 onward, so a menuItems index equals cursor minus one; with skipFirst
        // false the copy is full and the index equals cursor.
        menuItems = new String[Resources.mainMenuValues.length - 1];
        for (int i = 0; i < Resources.mainMenuValues.length - 1; i++) {
          menuItems[i] = Resources.mainMenuValues[i + 1];
        }
      } else {
        menuItems = new String[Resources.mainMenuValues.length];
        for (int i = 0; i < Resources.mainMenuValues.length; i++) {
          menuItems[i] = Resources.mainMenuValues[i];
        }
      }
    } else if (targetPage == 1) {
      prepareLines();
    }
    
    updateSoftKeys();
  }
  
  private void openItem(int catIndex) {
    pageHistory[currentPage] = cursor;
    currentPage = 8;
    category = catIndex;
    // The list opens on the value already saved for that category, so the current choice starts
    // highlighted.
    cursor = SaveData.getSavedValue(catIndex);
    loadItems();
    updateSoftKeys();
  }
  
  private static void loadItems() {
    switch (category) {
      // Categories 0 to 2 read option values and names, 3 to 5 match option entries 2 to 4, and 6
      // to 9 team options 0 to 3; title is the heading drawn above the list.
      case 0: items = Resources.optionValueItems[0]; title = Resources.optionNameItems[0]; break; case 1: items = Resources.optionValueItems[1]; title = Resources.optionNameItems[1]; break; case 2: items = Resources.optionValueItems[2]; title = Resources.optionNameItems[2]; break;
      case 3: items = Resources.matchOptionItems[2]; title = Resources.matchLabelItems[2]; break; case 4: items = Resources.matchOptionItems[3]; title = Resources.matchLabelItems[3]; break; case 5: items = Resources.matchOptionItems[4]; title = Resources.matchLabelItems[4]; break;
      case 6: items = Resources.teamOptionItems[0]; title = Resources.tabNameItems[0]; break; case 7: items = Resources.teamOptionItems[1]; title = Resources.tabNameItems[1]; break; case 8: items = Resources.teamOptionItems[2]; title = Resources.tabNameItems[2]; break; case 9: items = Resources.teamOptionItems[3]; title = Resources.tabNameItems[3]; break;
      case 10:
        {int skip = 0;
        // Builds the team list without the entry saved for category 6. Example: with four entries
        // and saved value 1, i 0 copies entry 0, i 1 sets skip and copies entry 2, and i 2 copies
        // entry 3, giving three items.
        items = new String[Resources.teamOptionItems[0].length - 1];
        for (int i = 0; i < items.length; i++) {
          if (i != SaveData.getSavedValue(6)) items[i] = Resources.teamOptionItems[0][i + skip];
          else { skip = 1; items[i] = Resources.teamOptionItems[0][i + 1]; }
        }
        title = Resources.teamFieldItems[0];
        // cursor holds a full-list index; stepping it down at or past the removed entry maps it
        // into the shorter list, so saved 3 with entry 1 removed becomes 2. The clamp turns -1
        // back into 0 when entry 0 was both removed and selected.
        if (cursor >= SaveData.getSavedValue(6)) cursor--;
        if (cursor < 0) cursor = 0;
        break;}
      case 11:
        {int skip2 = 0;
        // Same filtering for category 11, leaving out the value saved for category 7.
        items = new String[Resources.teamOptionItems[1].length - 1];
        for (int i = 0; i < items.length; i++) {
          if (i != SaveData.getSavedValue(7)) items[i] = Resources.teamOptionItems[1][i + skip2];
          else { skip2 = 1; items[i] = Resources.teamOptionItems[1][i + 1]; }
        }
        title = Resources.teamFieldItems[1];
        if (cursor >= SaveData.getSavedValue(7)) cursor--;
        if (cursor < 0) cursor = 0;
        break;}
    }
  }
  
  // lifecycle
  public final void onEnter() {
    // Forces a full redraw and reloads the images dropped by onLeave, then rebuilds the page data
    // as setPage does, without touching pageHistory.
    needsRepaint = true;
    loadImages();
    if (currentPage == 0) {
    if (this.skipFirst && cursor == 0) cursor = 1;
      if (this.skipFirst) {
        menuItems = new String[Resources.mainMenuValues.length - 1];
        for (int i = 0; i < Resources.mainMenuValues.length - 1; i++) {
          menuItems[i] = Resources.mainMenuValues[i + 1];
        }
      } else {
        menuItems = new String[Resources.mainMenuValues.length];
        for (int i = 0; i < Resources.mainMenuValues.length; i++) {
          menuItems[i] = Resources.mainMenuValues[i];
        }
      }
    } else if (currentPage == 1) {
      prepareLines();
    } else if (currentPage == 8) {
      loadItems();
    }
    updateSoftKeys();
  }
  
  public final void onLeave() {
    // With lineBreaks null, the next prepareLines call wraps the help text again.
    lineBreaks = null;
    wrappedLines = null;
    releaseImages();
  }
  
  // input
  public final void onKeyPressed(int keyCode) {
    // Keys are ignored until render has finished its first frame and set painted.
    if (!painted) return;
    // Any key, handled or not, schedules a redraw.
    needsRepaint = true;
    
    switch (currentPage) {
      case 0: handleMainKey(keyCode); break;
      case 1: handleHelpKey(keyCode); break;
      case 2: handleAboutKey(keyCode); break;
      case 3: handleProfileKey(keyCode); break;
      case 4: handleSettingsKey(keyCode); break;
      case 5: handleHomeTeamKey(keyCode); break;
      case 7: handleAwayTeamKey(keyCode); break;
      case 8: handleListKey(keyCode); break;
      case 6: break;
    }
  }
  
  private void handleMainKey(int keyCode) {
    // On select, cursor is a full-menu index: 0 commits save slots and switches to the match
    // screen, 1 restores values, loads match images and starts a new game, 2 restores values and
    // starts a random match, 3 to 6 open pages 3, 4, 1 and 2, and 7 exits.
    if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
      switch (cursor) {
        case 0:
          // Clearing skipFirst makes entry 0 visible on the main menu from here on.
          this.skipFirst = false;
          SaveData.commitSlots();
          switchTo(GameMidlet.matchScreen);
          return;
        case 1:
          this.skipFirst = false;
          SaveData.restoreValues();
          MatchScreen.loadImages();
          MatchScreen.startNewGame();
          switchTo(GameMidlet.matchScreen);
          return;
        case 2:
          SaveData.restoreValues();
          MatchScreen.startRandomMatch();
          switchTo(GameMidlet.matchScreen);
          return;
        case 3: setPage(3); return;
        case 4: setPage(4); return;
        case 5: setPage(1); return;
        case 6: setPage(2); return;
        case 7: midletRef.destroyApp(true); return;
      }
      return;
    }
    
    switch (keyCode) {
      case -4: case -2: case Canvas.KEY_NUM6: case Canvas.KEY_NUM8: // down
        // Down wraps from 7 to the first visible position; anywhere else it adds one.
        if (cursor == 7) cursor = this.skipFirst ? 1 : 0;
        else cursor += cursor == 7 ? 0 : 1;
        return;
      case -3: case -1: case Canvas.KEY_NUM2: case Canvas.KEY_NUM4: // up
        // Up from 1 wraps to 7 while entry 0 is hidden and goes to 0 otherwise; from 0 it wraps to
        // 7; other positions step down by one.
        if (cursor == 1) cursor = this.skipFirst ? 7 : 0;
        else if (cursor == 0) cursor = 7;
        else cursor -= cursor == (this.skipFirst ? 1 : 0) ? 0 : 1;
        return;
    }
  }
  
  private void handleHelpKey(int keyCode) {
    // Key 22 or 3 returns to the main menu. Key 21 or 1 switches between wrapped help and the
    // controls list, rebuilding lines and soft keys and scrolling back to the top.
    if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) { setPage(0); return; }
    if (keyCode == 21 || keyCode == Canvas.KEY_NUM1) {
      textMode = textMode == 0 ? 1 : 0;
      prepareLines();
      updateSoftKeys();
      cursor = 0;
      return;
    }
    switch (keyCode) {
      case -2: case Canvas.KEY_NUM8: // down
        // Five rows fit in the help clip, so the top line stops at the line count minus five and
        // the last five lines stay in view; with 12 wrapped lines, cursor runs from 0 to 7.
        if (textMode == 0) cursor += cursor == lineCount - 5 ? 0 : 1;
        else cursor += cursor == lines.length - 5 ? 0 : 1;
        return;
      case -1: case Canvas.KEY_NUM2: // up
        cursor -= cursor == 0 ? 0 : 1;
        return;
    }
  }
  
  private void handleAboutKey(int keyCode) {
    if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) setPage(0);
  }
  
  private void handleProfileKey(int keyCode) {
    if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) { setPage(0); return; }
    // Keys 21 and 1 select here just as -5 and 5 do. Cursor 0 and 1 open the home and away pages,
    // and 2 to 4 open the value lists for categories 3 to 5.
    if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == 21 || keyCode == Canvas.KEY_NUM1) {
      switch (cursor) {
        case 0: setPage(5); return;
        case 1: setPage(7); return;
        case 2: openItem(3); return;
        case 3: openItem(4); return;
        case 4: openItem(5); return;
      }
    }
    switch (keyCode) {
      case -2: case Canvas.KEY_NUM8: cursor += cursor == Resources.matchLabelItems.length - 1 ? 0 : 1; return;
      case -1: case Canvas.KEY_NUM2: cursor -= cursor == 0 ? 0 : 1; return;
    }
  }
  
  private void handleSettingsKey(int keyCode) {
    if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) { setPage(0); return; }
    if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == 21 || keyCode == Canvas.KEY_NUM1) {
      switch (cursor) {
        case 0: openItem(0); return;
        case 1: openItem(1); return;
        case 2: openItem(2); return;
      }
    }
    switch (keyCode) {
      case -2: case Canvas.KEY_NUM8: cursor += cursor == 1 ? 0 : 1; return;
      case -1: case Canvas.KEY_NUM2: cursor -= cursor == 0 ? 0 : 1; return;
    }
  }
  
  private void handleHomeTeamKey(int keyCode) {
    // Back returns to page 3, which opened this page.
    if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) { setPage(3); return; }
    if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == 21 || keyCode == Canvas.KEY_NUM1) {
      switch (cursor) {
        case 0: openItem(6); return;
        case 1: openItem(7); return;
        case 2: openItem(8); return;
        case 3: openItem(9); return;
      }
    }
    switch (keyCode) {
      case -2: case Canvas.KEY_NUM8: cursor += cursor == 3 ? 0 : 1; return;
      case -1: case Canvas.KEY_NUM2: cursor -= cursor == 0 ? 0 : 1; return;
    }
  }
  
  private void handleAwayTeamKey(int keyCode) {
    if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) { setPage(3); return; }
    if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == 21 || keyCode == Canvas.KEY_NUM1) {
      switch (cursor) {
        // These entries open categories 10 and 11, whose lists leave out the values saved for
        // categories 6 and 7.
        case 0: openItem(10); return;
        case 1: openItem(11); return;
      }
    }
    switch (keyCode) {
      case -2: case Canvas.KEY_NUM8: cursor += cursor == 1 ? 0 : 1; return;
      case -1: case Canvas.KEY_NUM2: cursor -= cursor == 0 ? 0 : 1; return;
    }
  }
  
  private void handleListKey(int keyCode) {
    // Back returns to the page that owns the category without saving cursor.
    if (keyCode == 22 || keyCode == Canvas.KEY_NUM3) {
      switch (category) {
        case 0: case 1: case 2: setPage(4); return;
        case 3: case 4: case 5: setPage(3); return;
        case 6: case 7: case 8: case 9: setPage(5); return;
        case 10: case 11: setPage(7); return;
      }
      return;
    }
    
    if (keyCode == 21 || keyCode == Canvas.KEY_NUM1 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
      switch (category) {
        case 0: case 1: case 2:
          SaveData.setSavedValue(category, cursor);
          // After saving, categories 0 to 2 also pass SaveData.getValue(2) to
          // Resources.setLanguage before returning to the settings page.
          Resources.setLanguage(SaveData.getValue(2));
          setPage(4); return;
        case 3: case 4: case 5:
          SaveData.setSavedValue(category, cursor);
          setPage(3); return;
        case 6: case 7: case 8: case 9:
          SaveData.setSavedValue(category, cursor);
          setPage(5); return;
        case 10:
          // Turns the filtered position back into a full team index before saving, reversing the
          // decrement in loadItems: with entry 1 removed, position 1 is saved as 2.
          if (cursor >= SaveData.getSavedValue(6)) cursor++;
          SaveData.setSavedValue(category, cursor);
          setPage(7); return;
        case 11:
          if (cursor >= SaveData.getSavedValue(7)) cursor++;
          SaveData.setSavedValue(category, cursor);
          setPage(7); return;
      }
    }
    
    switch (keyCode) {
    case -2: case Canvas.KEY_NUM8: cursor += cursor == items.length - 1 ? 0 : 1; return;
    case -1: case Canvas.KEY_NUM2: cursor -= cursor == 0 ? 0 : 1; return;
    // Star and pound toggle between the first two values, for categories 1 and 2 only; any cursor
    // other than 0 becomes 0.
    case Canvas.KEY_STAR: if (category == 1) cursor = cursor == 0 ? 1 : 0; return;
    case Canvas.KEY_POUND: if (category == 2) cursor = cursor == 0 ? 1 : 0; return;
    }
  }

  /**
   * The band at y 63, 14 pixels high, lies under the selected row, which paintMainMenu and
   * paintItemList both draw at y 63.
   */
  private static void drawPanel(Graphics g) {
    g.setColor(205);
    g.fillRoundRect(5, 23, 118, 98, 4, 4);
    g.setColor(91);
    g.drawRoundRect(5, 23, 118, 98, 4, 4);
    g.setColor(144);
    g.fillRect(6, 63, 117, 14);
    g.setFont(Screen.footerFont);
  }

  /**
   * Same panel without the highlight band, used by the plain-text pages.
   */
  private static void drawPanelFrame(Graphics g) {
    g.setColor(205);
    g.fillRoundRect(5, 23, 118, 98, 4, 4);
    g.setColor(91);
    g.drawRoundRect(5, 23, 118, 98, 4, 4);
    g.setFont(Screen.footerFont);
  }

  // rendering
  public final void render(Graphics g) {
    // When nothing has changed, the previous frame stays on screen.
    if (!needsRepaint) return;
    needsRepaint = false;
    
    g.setClip(0, 0, 128, 128);
    g.setColor(144);
    g.fillRect(0, 0, 128, 128);
    g.drawImage(boardImage, 0, -2, 20);
    
    switch (currentPage) {
      case 0: paintMainMenu(g); break;
      case 1: paintHelp(g); break;
      case 2: paintAbout(g); break;
      case 3: paintProfile(g); break;
      case 4: paintSettings(g); break;
      case 5: paintHomeTeam(g); break;
      case 7: paintAwayTeam(g); break;
      case 8: paintItemList(g); break;
      case 6: break;
    }
    
    // After the first full frame, serviceRepaints runs once, paintCount goes up and painted is
    // set, which lets onKeyPressed start handling keys.
    if (!painted) {
      GameCanvas.instance.serviceRepaints();
      paintCount++;
      painted = true;
    }
  }

  private void paintMainMenu(Graphics g) {
    drawTitle(Resources.menuTextItems[0], g);
    drawPanel(g);
    
    // Position within menuItems, one less than cursor while the first entry is hidden.
    int selected = this.skipFirst ? cursor - 1 : cursor;
    // Four extra rows on each side let the list wrap: row -1 draws the last item and row
    // menuItems.length draws the first.
    for (int row = -4; row < menuItems.length + 4; row++) {
      // The selected row gets 15 + 4 * 12 = 63; the +3 and the -3 at drawing cancel, so it lands
      // on the panel band at y 63, and each row away moves 12 pixels.
      int wline = 15 + (row - selected + 4) * 12;
      if ((wline = wline - scrollOffset * 24 / 2 + 3) >= 3 && wline <= 116 || scrollOffset != 0) {
        // Brightness falls with distance from the selection, scaled by the item count minus three,
        // and rows below 92 are skipped. With 7 items, distance 1 gives 192, 2 gives 128 and 3
        // gives 64, which is not drawn.
        int brightness = 255 - Math.abs(255 * (selected - row + scrollOffset) / (menuItems.length - 3));
        if (brightness < 0) brightness = 0;
        if (92 > brightness) continue;
        g.setColor(brightness, brightness, 255);
        if (row < 0) g.drawString(menuItems[menuItems.length + row], 20, wline - 3, 20);
        else if (row >= menuItems.length) g.drawString(menuItems[row - menuItems.length], 20, wline - 3, 20);
        else g.drawString(menuItems[row], 20, wline - 3, 20);
      }
    }
    // Moves scrollOffset one step toward zero on each frame.
    if (scrollOffset < 0) scrollOffset++;
    if (scrollOffset > 0) scrollOffset--;
  }

  private static void paintHelp(Graphics g) {
    drawTitle(Resources.menuTextItems[4], g);
    drawPanelFrame(g);
    g.setColor(0xffffff);
    g.setClip(0, 35, 128, 73);
    g.setFont(Screen.footerFont);
    
    int bottom;
    // The clip is 73 pixels high, so 73 / 12 - 1 gives 5 rows; near the end the count shrinks to
    // the lines that are left.
    if ((bottom = g.getClipHeight() / 12 - 1) + cursor >= lineCount) {
      bottom = lineCount - cursor;
    }
    if (textMode == 1) {
      for (int i = cursor; i < bottom + cursor; i++) {
        if (bottom + cursor >= lines.length) bottom = lines.length - cursor;
        g.drawString(lines[i], 10, 19 + (i - cursor) * 12 + 20, 20);
      }
    } else {
      for (int i = cursor; i < bottom + cursor; i++) {
        // Each lineBreaks row holds the start and end offsets of one line in helpText, so the line
        // is drawn straight from the source string; line i sits 12 pixels below line i - 1,
        // starting at y 39.
        g.drawSubstring(Resources.helpText, lineBreaks[i][0], lineBreaks[i][1] - lineBreaks[i][0], 10, 19 + (i - cursor) * 12 + 20, 20);
      }
    }
    
    // The top half of arrowImage is shown above the text when lines are scrolled off the top, and
    // the bottom half is shown under the last row when more lines follow.
    if (cursor > 0) {
      g.setClip(0, 30, 128, arrowImage.getHeight() / 2);
      g.drawImage(arrowImage, 8, 30, 20);
    }
    if (textMode == 0 && bottom < lineCount - cursor || textMode == 1 && bottom < lines.length - cursor) {
      g.setClip(0, 47 + bottom * 12 - arrowImage.getHeight() / 2, 128, arrowImage.getHeight() / 2);
      g.drawImage(arrowImage, 8, 47 + bottom * 12 - arrowImage.getHeight(), 20);
    }
  }

  private static void paintAbout(Graphics g) {
    drawTitle(Resources.menuTextItems[5], g);
    drawPanelFrame(g);
    g.setColor(0xffffff);
    g.setFont(Screen.footerFont);
    // Credits are drawn one per 12-pixel row from y 30.
    for (int i = 0; i < Resources.credits.length; i++) {
      g.drawString(Resources.credits[i], 8, 30 + i * 12, 20);
    }
  }

  private static void paintProfile(Graphics g) {
    drawTitle(Resources.menuTextItems[1], g);
    // Row 0 holds the title, so the entries and the cursor marker start at row 1.
    drawCursorIcon(cursor + 1, g);
    for (int i = 0; i < Resources.matchLabelItems.length; i++) {
      drawItem(Resources.matchLabelItems[i], i + 1, g);
    }
    g.setFont(Screen.footerFont);
  }

  private static void paintSettings(Graphics g) {
    drawTitle(Resources.menuTextItems[2], g);
    drawCursorIcon(cursor + 1, g);
    for (int i = 0; i < Resources.optionNameItems.length; i++) {
      drawItem(Resources.optionNameItems[i], i + 1, g);
    }
    g.setFont(Screen.footerFont);
  }

  private static void paintHomeTeam(Graphics g) {
    drawTitle(Resources.matchLabelItems[0], g);
    drawCursorIcon(cursor + 1, g);
    for (int i = 0; i < Resources.tabNameItems.length; i++) {
      drawItem(Resources.tabNameItems[i], i + 1, g);
    }
    g.setFont(Screen.footerFont);
  }

  private static void paintAwayTeam(Graphics g) {
    drawTitle(Resources.matchLabelItems[1], g);
    drawCursorIcon(cursor + 1, g);
    for (int i = 0; i < Resources.teamFieldItems.length; i++) {
      drawItem(Resources.teamFieldItems[i], i + 1, g);
    }
    g.setFont(Screen.footerFont);
  }

  private static void paintItemList(Graphics g) {
    drawTitle(title, g);
    drawPanel(g);
    g.setFont(Screen.footerFont);
    int index = 0;
    g.setClip(0, 30, 128, 128);
    // Unlike the main menu this list does not wrap. Rows are placed around cursor as in
    // paintMainMenu, and the clip from y 30 keeps them below the title.
    for (int i = index; i < items.length; i++) {
      int wline = 15 + (i - cursor + 4) * 12;
      if ((wline = wline - scrollOffset * 24 / 2 + 3) >= 3 && wline <= 116 || scrollOffset != 0) {
        int brightness = 255 - Math.abs(255 * (cursor - i + scrollOffset) / (menuItems.length - 3));
        if (brightness < 0) brightness = 0;
        if (92 > brightness) continue;
        g.setColor(brightness, brightness, 255);
        g.drawString(items[i], 20, wline - 3, 20);
      }
    }
    if (scrollOffset < 0) scrollOffset++;
    if (scrollOffset > 0) scrollOffset--;
  }

  private static void drawItem(String label, int index, Graphics g) {
    // Anchor 24 is TOP|RIGHT, so the button is right-aligned at x 128; rows are 21 pixels apart,
    // with index 1 at y 29.
    g.drawImage(buttonImage, 128, 8 + index * 21, 24);
    g.setColor(0xffffff);
    g.setFont(Screen.footerFont);
    g.drawString(label, 23, 12 + index * 21, 20);
  }

  private static void drawCursorIcon(int index, Graphics g) {
    g.setClip(0, 0, 128, 128);
    // The marker is right-aligned like the button of the same row and sits 3 pixels above it.
    g.drawImage(lineImage, 128, 5 + index * 21, 24);
  }

  private static void drawTitle(String label, Graphics g) {
    g.setClip(0, 0, 128, 128);
    g.setFont(Screen.bodyFont);
    g.setColor(0xffffff);
    // The title is right-aligned at x 126 in the larger body font.
    g.drawString(label, 126, 3, 24);
  }

  /**
   * Main menu entries as drawn, rebuilt from mainMenuValues each time page 0 is entered.
   */
  private static String[] menuItems;

  /**
   * Set after the first frame; onKeyPressed ignores keys until then.
   */
  public static boolean painted = false;
  public static int paintCount = 0;

  /**
   * Start and end offsets for each wrapped help line; null until prepareLines runs and again after
   * onLeave.
   */
  public static int[][] lineBreaks = null;
  public static String[] wrappedLines = null;
  public static int lineCount = 0;
  /**
   * Resources.language at the time of the last wrap; a different value forces a new wrap.
   */
  public static int wrapSource = 0;
  
  private static void prepareLines() {
    // Controls mode uses a fixed list and needs no wrapping.
    if (textMode == 1) {
      lines = Resources.controlsHelpItems;
      return;
    }
    if (lineBreaks != null && wrapSource == Resources.language) {
      lines = wrappedLines;
      return;
    }
    wrapSource = Resources.language;
    // One row of line offsets is reserved for every ten characters of help text.
    lineBreaks = new int[Resources.helpText.length() / 10][2];
    wrapText();
    lines = wrappedLines;
  }
  
  private static void wrapText() {
    Font font = Screen.footerFont;
    // Splits the help text at newline bytes and, once a line reaches 100 pixels in footerFont, at
    // the last space before that point.
    byte[] chars = Resources.helpText.getBytes();
    int line = 0;
    lineBreaks[0][0] = 0;
    for (int fp = 0; fp < chars.length; fp++) {
      // A newline ends the line before it and the next line starts after it, so the newline itself
      // is never drawn.
      if (chars[fp] == 10) {
        lineBreaks[line][1] = fp;
        line++;
        lineBreaks[line][0] = fp + 1;
        continue;
      }
      // Width runs from the line start up to, but not including, fp; anything under 100 pixels
      // keeps extending the line.
      if (font.substringWidth(Resources.helpText, lineBreaks[line][0], fp - lineBreaks[line][0]) < 100) continue;
      // Searches back for a space after the line start: the line ends at that space and the next
      // starts after it. Setting fp to bp makes the loop resume on the character after the space.
      // If there is no space, the line keeps growing.
      for (int bp = fp; bp > lineBreaks[line][0]; bp--) {
        if (chars[bp] != 32) continue;
        lineBreaks[line][1] = bp;
        line++;
        lineBreaks[line][0] = bp + 1;
        fp = bp;
        break;
      }
    }
    // The last line ends at the end of the text, and the count includes it.
    lineCount = line + 1;
    lineBreaks[line][1] = chars.length;
  }

  private static void updateSoftKeys() {
    // Page 1's left command depends on textMode, so handleHelpKey calls this after each toggle;
    // page 6 and any unlisted page leave the commands unchanged.
    switch (currentPage) {
      case 0:
        Screen.setCommands(Screen.commands[0], Screen.commands[1]);
        break;
      case 1:
        if (textMode == 0) Screen.setCommands(Screen.commands[8], Screen.commands[6]);
        else Screen.setCommands(Screen.commands[9], Screen.commands[6]);
        break;
      case 3:
      case 4:
      case 5:
      case 7:
        Screen.setCommands(Screen.commands[5], Screen.commands[6]);
        break;
      case 2:
        Screen.setCommands(Screen.commands[0], Screen.commands[6]);
        break;
      case 8:
        Screen.setCommands(Screen.commands[7], Screen.commands[6]);
        break;
    }
  }
}
