/*
 * Implements one menu class whose instances are told apart by identity against the menus held in
 * the static GameManager, so handleInput and paint each branch on which menu this is. handleInput
 * reads key presses, moves the selection, and on confirm changes GameState, save data, sound
 * settings or the current menu through manager calls. paint draws the matching background, text
 * and item list for the same menu. The two are linked by shared static flags: fromPause,
 * textDirty, choosing, insufficient, slotIndex and lastTick are set while handling input and read
 * while painting. manager must be assigned before either method runs.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    public String title;
    public String[] items;
    /**
     * Target of the back key and of the "no" item on confirmation menus; several confirm paths set
     * it to null before leaving, so back has no target there afterwards.
     */
    public MenuScreen parentMenu;
    /**
     * Index into items, kept in 0..items.length - 1 by the wrap-around in handleInput; some menus
     * get a default choice by setting it next to setMenu.
     */
    public int selectedIndex;
    public int type;
    /**
     * Shared by every instance and dereferenced at the start of handleInput and in every paint
     * branch, so it must be set before any menu is used.
     */
    public static GameManager manager;

    /**
     * items is kept by reference, so the label swaps on the options menu write into the caller's
     * array.
     */
    public MenuScreen(String title, String[] items, int type) {
        this.title = title;
        this.items = items;
        this.type = type;
    }

    private int itemCount() {
        return items.length;
    }

    /**
     * Handles at most one key action per call, checked in order: 1, 2, back (128), then 4 and 8
     * when neither confirm key 16 nor 64 is pressed, and finally the confirm action for this menu.
     * Each early return keeps later keys from being seen in the same call.
     */
    public final void handleInput() {
        if (this == manager.mainMenu) {
            // Runs on every call while the main menu is active until currentLevel is 8: it unlocks
            // level 8, saves, and sets saveData[1] to 99 and saveData[2] to 8, which the upgrade
            // menu reads as 8 * 100 + 99 = 899.
            if (manager.godMode && GameState.currentLevel != 8) {
                GameState.currentLevel = 8;
                GameState.maxLevel = 8;
                manager.saveData[0] = (byte) GameState.maxLevel;
                manager.saveRecord(false, 0);
                // currentMenu points at newGameMenu only around the refreshMenus call and is then
                // put back to mainMenu.
                manager.currentMenu = manager.newGameMenu;
                manager.refreshMenus();
                manager.currentMenu = manager.mainMenu;
                manager.saveData[1] = 99;
                manager.saveData[2] = 8;
            }
            // Checked on every call, so sound 131075 is started again whenever isPlaying(true)
            // reports false while the main menu handles input.
            if (!SoundPlayer.isPlaying(true)) {
                SoundPlayer.play(131075);
            }
        } else if (this == manager.upgradeMenu && insufficient && manager.tick - lastTick > 20) {
            insufficient = false;
        }

        // Key 1 steps the selection back, wrapping from 0 to the last item; with an empty items
        // array it becomes -1.
        if (manager.isKeyPressed(1)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = itemCount() - 1;
            }
            return;
        }

        // Key 2 steps forward and wraps past the last item to 0.
        if (manager.isKeyPressed(2)) {
            int count = itemCount();
            selectedIndex++;
            if (selectedIndex > count - 1) {
                selectedIndex = 0;
            }
            return;
        }

        // Back clears fromPause and textDirty for every menu before choosing where to go, so a
        // menu opened from pause paints on the full background the next time unless it is again
        // opened from pause.
        if (manager.isKeyPressed(128)) {
            fromPause = false;
            textDirty = false;
            if (this == manager.upgradeMenu) {
                // While a purchase choice is open, back only closes that choice. Otherwise the
                // images loaded when the upgrade menu was entered are released.
                if (choosing) {
                    choosing = false;
                    return;
                }
                manager.releaseImages(2);
            }
            // The exit offer screen returns to the main menu instead of following parentMenu, and
            // skips clearKeys.
            if (this == manager.exitOfferMenu) {
                manager.setMenu(manager.mainMenu);
                return;
            }
            if (parentMenu != null) {
                manager.setMenu(parentMenu);
            }
            manager.clearKeys();
            return;
        }

        // With neither confirm key pressed, only keys 4 and 8 matter, and only on the upgrade menu
        // outside a choice: they cycle slotIndex through 0..4, the range of prices, and hide the
        // insufficient message.
        if (!manager.isKeyPressed(16) && !manager.isKeyPressed(64)) {
            if (manager.isKeyPressed(4)) {
                if (this == manager.upgradeMenu && !choosing) {
                    slotIndex--;
                    if (slotIndex < 0) {
                        slotIndex = 4;
                    }
                    if (insufficient) {
                        insufficient = false;
                    }
                }
            } else if (manager.isKeyPressed(8) && this == manager.upgradeMenu && !choosing) {
                slotIndex++;
                if (slotIndex > 4) {
                    slotIndex = 0;
                }
                if (insufficient) {
                    insufficient = false;
                }
            }
            return;
        }

        // Main menu items are matched by label text against getText ids rather than by position,
        // so the order of items does not change what each one does.
        if (this == manager.mainMenu) {
            if (items[selectedIndex].equals(manager.getText(3))) {
                manager.setMenu(manager.levelMenu);
                manager.levelMenu.selectedIndex = GameState.currentLevel;
            } else if (items[selectedIndex].equals(manager.getText(4))) {
                // With no level reached yet, new game starts at once; otherwise newGameMenu asks
                // first, opening with item 1 selected.
                if (GameState.maxLevel == 0) {
                    GameState.currentLevel = 0;
                    GameState.maxLevel = 0;
                    manager.saveData[0] = 0;
                    parentMenu = null;
                    manager.startGame();
                    return;
                }
                manager.setMenu(manager.newGameMenu);
                manager.newGameMenu.selectedIndex = 1;
            } else if (items[selectedIndex].equals(manager.getText(9))) {
                // Entering the upgrade menu resets the shared slotIndex, choosing and insufficient
                // statics that an earlier visit may have left set.
                slotIndex = 0;
                choosing = false;
                insufficient = false;
                manager.clearKeys();
                manager.loadImages(2);
                manager.setMenu(manager.upgradeMenu);
            } else if (items[selectedIndex].equals(manager.getText(6))) {
                manager.setMenu(manager.optionsMenu);
                manager.optionsMenu.selectedIndex = 0;
            } else if (items[selectedIndex].equals(manager.getText(7))) {
                manager.setMenu(manager.helpMenu);
                textDirty = true;
            } else if (items[selectedIndex].equals(manager.getText(8))) {
                // lastTick is stamped and textDirty set so the credits roll starts at the bottom
                // of its area with a freshly counted line total.
                lastTick = manager.tick;
                textDirty = true;
                manager.setMenu(manager.creditsMenu);
            } else if (items[selectedIndex].equals(manager.getText(10))) {
                manager.quitMenu.selectedIndex = 1;
                manager.setMenu(manager.quitMenu);
            } else if (items[selectedIndex].equals(manager.getText(92))) {
                // While the offer state is 1 the item opens an info menu; in any other state the
                // layout mode is set to 1 and the offer is opened directly.
                if (manager.firstOfferState == 1) {
                    manager.setMenu(manager.firstOfferMenu);
                    textDirty = true;
                    return;
                }
                ScreenLayout.setMode(1);
                manager.openOffer(manager.firstOfferTarget);
            } else if (items[selectedIndex].equals(manager.getText(86))) {
                manager.setMenu(manager.restartGameMenu);
            } else if (items[selectedIndex].equals(manager.getText(93))) {
                if (manager.secondOfferState == 1) {
                    manager.setMenu(manager.secondOfferMenu);
                    textDirty = true;
                    return;
                }
                ScreenLayout.setMode(1);
                manager.openOffer(manager.secondOfferTarget);
            }
        } else if (this == manager.newGameMenu) {
            // Item 0 wipes progress to level 0 and starts; item 1 goes back to parentMenu.
            if (selectedIndex == 0) {
                GameState.currentLevel = 0;
                GameState.maxLevel = 0;
                manager.saveData[0] = 0;
                parentMenu = null;
                manager.startGame();
            } else if (selectedIndex == 1 && parentMenu != null) {
                manager.setMenu(parentMenu);
            }
        } else if (this == manager.levelMenu) {
            // The selected row index is used directly as the level number.
            GameState.currentLevel = selectedIndex;
            manager.startGame();
        } else if (this == manager.upgradeMenu) {
            // Confirm acts only on a slot whose purchased flag is 0. The first confirm opens the
            // yes/no choice with item 1 selected; the next buys on item 0 or closes on any other
            // item. While the insufficient message shows, confirm only dismisses it.
            if (manager.purchased[slotIndex] == 0) {
                if (insufficient) {
                    insufficient = false;
                    return;
                }
                if (choosing) {
                    if (selectedIndex == 0) {
                        // With godMode the units byte is raised to 99 on every purchase attempt,
                        // before the balance check.
                        if (manager.godMode) {
                            manager.saveData[1] = 99;
                        }
                        // Money is stored as hundreds in saveData[2] and units in saveData[1].
                        if (manager.saveData[2] * 100 + manager.saveData[1] - prices[slotIndex] >= 0) {
                            // For price 80 with 350 held (hundreds 3, units 50): 350 - 80 = 270
                            // passes, units are below 80, so units become 100 - (80 - 50) = 70 and
                            // hundreds drop to 2, giving 270. The borrow takes one hundred, which
                            // covers every entry in prices.
                            if (manager.saveData[1] >= prices[slotIndex]) {
                                manager.saveData[1] -= prices[slotIndex];
                            } else {
                                manager.saveData[1] = (byte) (100 - (prices[slotIndex] - manager.saveData[1]));
                                manager.saveData[2]--;
                            }
                            manager.purchased[slotIndex] = 1;
                            choosing = false;
                            return;
                        }
                        // Not enough money: the choice closes and the message is timed from
                        // lastTick for the 20-tick auto clear.
                        choosing = false;
                        insufficient = true;
                        lastTick = manager.tick;
                        return;
                    }
                    choosing = false;
                    return;
                }
                manager.upgradeMenu.selectedIndex = 1;
                choosing = true;
            }
        } else if (this == manager.optionsMenu) {
            // Each toggle also rewrites the item's label in place, texts 21/22 for sound and 23/24
            // for vibration, so the list shows the new state.
            if (selectedIndex == 0) {
                if (manager.soundEnabled) {
                    manager.soundEnabled = false;
                    items[selectedIndex] = manager.getText(22);
                    SoundPlayer.stop(true);
                } else {
                    manager.soundEnabled = true;
                    items[selectedIndex] = manager.getText(21);
                    SoundPlayer.play(131083);
                }
            } else if (selectedIndex == 1) {
                if (manager.vibrationEnabled) {
                    manager.vibrationEnabled = false;
                    items[selectedIndex] = manager.getText(24);
                } else {
                    manager.vibrationEnabled = true;
                    items[selectedIndex] = manager.getText(23);
                }
            }
            manager.clearKeys();
        } else if (this == manager.helpMenu || this == manager.creditsMenu) {
            // Text screens only react to the back key.
            return;
        } else if (this == manager.quitMenu) {
            if (selectedIndex == 0) {
                parentMenu = null;
                manager.exitGame();
            } else if (selectedIndex == 1 && parentMenu != null) {
                manager.setMenu(parentMenu);
            }
        } else if (this == manager.pauseMenu) {
            // Resume sets state 100 and moves resumeTick to the current tick plus the time left,
            // timeLimit - elapsed: tick 500, timeLimit 600 and elapsed 200 give 900.
            if (items[selectedIndex].equals(manager.getText(12))) {
                manager.clearKeys();
                manager.state = 100;
                GameState.running = true;
                GameState.paused = false;
                manager.gameView.suspended = false;
                GameState.resumeTick = manager.tick + GameState.timeLimit - GameState.elapsed;
            } else if (items[selectedIndex].equals(manager.getText(13))) {
                // retries is counted when the retry prompt opens, whether or not it is then
                // confirmed; the prompt opens on item 1.
                GameState.retries++;
                manager.setMenu(manager.retryMenu);
                manager.retryMenu.selectedIndex = 1;
            } else if (items[selectedIndex].equals(manager.getText(6))) {
                // fromPause marks a menu opened from pause, so paint draws it on the panel over
                // the game rather than on the full background.
                fromPause = true;
                manager.setMenu(manager.optionsMenu);
                manager.optionsMenu.selectedIndex = 0;
            } else if (items[selectedIndex].equals(manager.getText(7))) {
                manager.setMenu(manager.helpMenu);
                textDirty = true;
                fromPause = true;
            } else if (items[selectedIndex].equals(manager.getText(2))) {
                manager.setMenu(manager.leaveMenu);
                manager.leaveMenu.selectedIndex = 1;
            }
        } else if (this == manager.retryMenu) {
            // Item 0 clears parentMenu so back has no target, then resets and restarts the level.
            if (selectedIndex == 0) {
                parentMenu = null;
                manager.resetLevel();
                manager.startGame();
            } else if (selectedIndex == 1 && parentMenu != null) {
                manager.setMenu(parentMenu);
            }
        } else if (this == manager.leaveMenu) {
            // The level is reset, menus refreshed and the level unloaded in that order, and the
            // record is saved last. The exit offer screen replaces the main menu unless
            // firstOfferState is 0.
            if (selectedIndex == 0) {
                parentMenu = null;
                GameState.paused = false;
                manager.resetLevel();
                manager.refreshMenus();
                manager.unloadLevel();
                if (manager.firstOfferState == 0) {
                    manager.setMenu(manager.mainMenu);
                    manager.currentMenu.selectedIndex = 0;
                } else {
                    textDirty = true;
                    manager.setMenu(manager.exitOfferMenu);
                }
                manager.saveRecord(false, 0);
            } else if (selectedIndex == 1 && parentMenu != null) {
                manager.setMenu(parentMenu);
            }
        } else if (this == manager.soundPromptMenu) {
            // Item 0 turns sound on and rewrites the options label to match; either answer then
            // continues with ShopScreen.proceed.
            if (selectedIndex == 0) {
                manager.soundEnabled = true;
                manager.optionsMenu.items[0] = manager.getText(21);
            }
            ShopScreen.proceed();
        } else if (this == ShopScreen.selectionMenu) {
            // The option is looked up in ShopScreen.options by the same index, so that array lines
            // up with this menu's items.
            ShopScreen.select(ShopScreen.options[selectedIndex]);
            manager.continueStartup();
            manager.soundPromptMenu.parentMenu = null;
        } else if (this == manager.restartGameMenu) {
            // Any confirm here resets progress to level 0 and starts, whatever item is selected.
            GameState.currentLevel = 0;
            GameState.maxLevel = 0;
            manager.saveData[0] = 0;
            manager.startGame();
        } else if (this == manager.exitOfferMenu) {
            // Confirm opens the offer only while firstOfferState is 2; back leaves through the
            // exitOfferMenu case of the back branch.
            if (manager.firstOfferState == 2) {
                manager.openOffer(manager.firstOfferTarget);
            }
        }
    }
    /**
     * These statics are shared by every MenuScreen instance. A flag set while handling one menu,
     * such as textDirty or fromPause, is read when another menu paints.
     */
    private static boolean fromPause;
    private static int slotIndex;
    private static boolean choosing;
    private static boolean insufficient;
    /**
     * Per-instance prices indexed by slotIndex 0..4; drawPurchaseSlot shows the same numbers after
     * the price prefix text.
     */
    private final int[] prices = {80, 60, 30, 100, 100};
    /**
     * Never written in this class; drawPurchaseSlot reads entry slotIndex once that slot is owned.
     */
    public static String[] itemNames = new String[5];
    public static String[] itemDescriptions = new String[5];
    /**
     * Tick stamp shared by the insufficient-message timeout and the start of the credits roll.
     */
    private static int lastTick;
    /**
     * Manual scroll position in pixels, zero or negative, reset when textDirty triggers a rewrap.
     */
    private static int scrollOffset;
    /**
     * Line total from the last rewrap, used for the scroll limits and arrows.
     */
    private static int lineCount;
    /**
     * Set before showing a text screen so the next drawScrollingText recounts lines and resets the
     * scroll.
     */
    public static boolean textDirty;

    /**
     * Draws the current slot at x, y: the locked icon and price when purchased is 0, the owned
     * icon with name and wrapped description when 1, and nothing for any other value. Anchor 17
     * centres text on its x with y as the top.
     */
    private void drawPurchaseSlot(Graphics g, int x, int y) {
        if (manager.purchased[slotIndex] == 0) {
            manager.lockedIcons[slotIndex].draw(g, x, y);
            TextRenderer.drawText(2, g, new StringBuffer().append(manager.texts[35]).append(prices[slotIndex]).toString(), ScreenLayout.priceX, 105, 17);
        } else if (manager.purchased[slotIndex] == 1) {
            manager.ownedIcons[slotIndex].draw(g, x, y);
            TextRenderer.drawText(2, g, itemNames[slotIndex], ScreenLayout.nameX, 81, 17);
            TextRenderer.drawWrapped(1, g, itemDescriptions[slotIndex], ScreenLayout.descriptionX, 97, 170, 12, 17);
        }
    }

    /**
     * Paints 4-pixel bands down the whole screen, band i at the base color plus i + 256 * (i >>
     * 1), then the top, side and bottom images. top and height only place the lower band, drawn
     * when the shown slot is not bought or state is 100.
     */
    public static void drawBackdrop(Graphics g, int top, int height) {
        for (int i = 0; i << 2 < ScreenLayout.height; i++) {
            g.setColor(3692666 + 1 * i + 256 * (i >> 1));
            g.fillRect(0, i << 2, ScreenLayout.width, 4);
        }
        manager.topImage.draw(g, 0, 0);
        manager.sideImage.draw(g, ScreenLayout.width - manager.sideImage.width, manager.topImage.height);
        manager.bottomImage.draw(g, 0, ScreenLayout.height - manager.bottomImage.height);
        if (manager.purchased[slotIndex] == 0 || manager.state == 100) {
            drawLowerBand(g, top, height);
        }
    }

    /**
     * Lower band with a fixed base color, drawn by drawStripes.
     */
    public static void drawLowerBand(Graphics g, int top, int height) {
        drawStripes(g, 9679808, top, height);
    }

    /**
     * Fills height rows starting at row top, then draws six edge lines above row top and six below
     * row top + height, each one row lower than the last. With a large height, the per-row
     * subtraction borrows into the lower color channels.
     */
    public static void drawStripes(Graphics g, int color, int top, int height) {
        for (int i = 0; i < height; i++) {
            // Row i takes 65536 * i + 256 * (i >> 1) off the base; row 3 is color - 196864.
            g.setColor(color - 65536 * i - 256 * (i >> 1));
            g.drawLine(0, i + top, ScreenLayout.width, i + top);
        }

        g.setColor(6859727);
        g.drawLine(0, top, ScreenLayout.width, top);
        g.drawLine(0, top + height, ScreenLayout.width, top + height);
        top++;

        g.setColor(13172717);
        g.drawLine(0, top, ScreenLayout.width, top);
        g.drawLine(0, top + height, ScreenLayout.width, top + height);
        top++;

        g.setColor(6863587);
        g.drawLine(0, top, ScreenLayout.width, top);
        g.drawLine(0, top + height, ScreenLayout.width, top + height);
        top++;

        g.setColor(614884);
        g.drawLine(0, top, ScreenLayout.width, top);
        g.drawLine(0, top + height, ScreenLayout.width, top + height);
        top++;

        g.setColor(8038);
        g.drawLine(0, top, ScreenLayout.width, top);
        g.drawLine(0, top + height, ScreenLayout.width, top + height);
        top++;

        g.setColor(0);
        g.drawLine(0, top, ScreenLayout.width, top);
        g.drawLine(0, top + height, ScreenLayout.width, top + height);
    }

    private static void drawMainBackground(Graphics g) {
        // Fills the screen in 2-pixel bands, band i at the base plus 65536 * i + 256 * (i >> 1),
        // then layers the top, side and bottom images, with the footer last so it sits over the
        // bottom image.
        for (int i = 0; i << 1 < ScreenLayout.height; i++) {
            g.setColor(235491 + 65536 * i + 256 * (i >> 1));
            g.fillRect(0, i << 1, ScreenLayout.width, 2);
        }

        manager.topImage.draw(g, 0, 0);
        manager.sideImage.draw(g, ScreenLayout.width - manager.sideImage.width, manager.topImage.height);
        manager.bottomImage.draw(g, 0, ScreenLayout.height - manager.bottomImage.height);
        manager.footerImage.draw(g, 0, ScreenLayout.height - manager.footerImage.height);
    }

    private static void drawPanel(Graphics g) {
        // Shift binds looser than minus, so this is (width - 167) >> 1: on a 240-wide screen the
        // 167 by 105 panel starts at x 36.
        int panelX = ScreenLayout.width - 167 >> 1;
        int panelY = ScreenLayout.height - 105 >> 1;
        int panelWidth = 167;
        int panelHeight = 105;

        // i runs 0..52, giving 53 two-pixel bands, the last ending one row past panelHeight.
        for (int i = 0; i * 2 < panelHeight; i++) {
            g.setColor(9878988 - 65536 * i - 256 * (i / 3));
            g.fillRect(panelX, panelY + i * 2, panelWidth, 2);
        }

        // Frame 6 of panelFrame is drawn 4 pixels above and left of the panel.
        GameState.resources.panelFrame.setFrame(6, 0);
        GameState.resources.panelFrame.draw(g, panelX - 4, panelY - 4);

        // A 19-row strip ending 3 rows above the bottom edge, with three edge colors over its top
        // and bottom lines; paint calls drawPanelSoftkeys after this, so the softkeys draw over
        // it.
        int overlayY = ScreenLayout.height - 19 - 3;

        for (int i = 0; i < 19; i++) {
            g.setColor(9878988 - 65536 * (i << 2) - 256 * (i >> 1));
            g.drawLine(0, i + overlayY, ScreenLayout.width, i + overlayY);
        }

        g.setColor(4235749);
        g.drawLine(0, overlayY, ScreenLayout.width, overlayY);
        g.drawLine(0, overlayY + 19, ScreenLayout.width, overlayY + 19);
        overlayY++;

        g.setColor(19917);
        g.drawLine(0, overlayY, ScreenLayout.width, overlayY);
        g.drawLine(0, overlayY + 19, ScreenLayout.width, overlayY + 19);
        overlayY++;

        g.setColor(256);
        g.drawLine(0, overlayY, ScreenLayout.width, overlayY);
        g.drawLine(0, overlayY + 19, ScreenLayout.width, overlayY + 19);
    }

    /**
     * Draws text inside a band of areaHeight rows from offsetY, either rolling upward by itself or
     * stepped a line at a time while key 2 or 1 is held.
     */
    private static void drawScrollingText(Graphics g, int font, int lineHeight, String text, int maxWidth, int offsetY, int areaHeight, boolean rolling) {
        if (textDirty) {
            scrollOffset = 0;
            String[] lines = manager.wrapText(text, maxWidth, font);
            lineCount = lines.length;
            textDirty = false;
        }

        // An empty wrap leaves nothing to draw; lineCount stays 0 until textDirty is set again.
        if (lineCount == 0) {
            return;
        }

        if (rolling) {
            // Text rolls upward with the tick counter and restarts once it has left the area.
            int textY = offsetY + areaHeight - (manager.tick - lastTick) * 3;
            // offsetY 25, areaHeight 170 and 10 ticks since lastTick put textY at 195 - 30 = 165.
            // The clip keeps the roll inside the band and is reset to the full screen afterwards.
            g.setClip(0, offsetY, ScreenLayout.width, areaHeight);
            TextRenderer.drawWrapped(font, g, text, ScreenLayout.width / 2, textY, maxWidth, lineHeight, 17);
            g.setClip(0, 0, ScreenLayout.width, ScreenLayout.height);

            // Once the last line is above the band, lastTick is stamped again so the roll restarts
            // from the bottom.
            if (textY + lineCount * lineHeight < offsetY) {
                lastTick = manager.tick;
            }
        } else {

            // A step is undone if it would push the first line below offsetY, or if the text plus
            // one spare line would then fit inside the band.
            int previousOffset = scrollOffset;

            if (manager.isKeyHeld(2)) {
                scrollOffset -= lineHeight;
            } else if (manager.isKeyHeld(1)) {
                scrollOffset += lineHeight;
            }

            int textY = offsetY + scrollOffset;

            if (textY > offsetY) {
                textY = offsetY;
                scrollOffset = previousOffset;
            } else if (textY + (lineCount + 1) * lineHeight <= offsetY + areaHeight) {
                scrollOffset = previousOffset;
                textY = offsetY + scrollOffset;
            }

            // At offset -96 the up arrow shows because textY -66 is above 30, and the down arrow
            // does not, since -66 + 252 = 186 is not above 192.
            if (textY < offsetY) {
                manager.scrollUpIcon.draw(g, ScreenLayout.width - 14 >> 1, offsetY - 15);
            }

            if (textY + (lineCount + 1) * lineHeight > offsetY + areaHeight + lineHeight) {
                manager.scrollDownIcon.draw(g, ScreenLayout.width - 14 >> 1, offsetY + areaHeight + 15 - 10);
            }

            String[] lines = manager.wrapText(text, maxWidth, font);
            int topIndex = (offsetY - textY) / lineHeight;
            int numLinesToDraw = areaHeight / lineHeight;

            if (numLinesToDraw > lineCount - topIndex) {
                numLinesToDraw = lineCount - topIndex;
            }

            for (int i = 0; i < numLinesToDraw; i++) {
                TextRenderer.drawText(font, g, lines[topIndex + i], ScreenLayout.width / 2, offsetY + i * lineHeight, 17);
            }
        }
    }

    /**
     * Rows are 18 pixels apart from startY, each centred. The selected row also gets markerIcon at
     * (width - textWidth - 28) >> 1, 14 pixels left of the text start: width 240 and text 60 wide
     * put the text at 90 and the marker at 76.
     */
    private void drawItemList(Graphics g, int startY) {
        for (int i = 0; i < itemCount(); i++) {
            if (selectedIndex != i) {
                TextRenderer.drawText(2, g, items[i], ScreenLayout.width / 2 + 0, startY, 17);
            } else {
                TextRenderer.drawText(2, g, items[i], ScreenLayout.width / 2 + 0, startY, 17);
                manager.markerIcon.draw(g, (ScreenLayout.width - TextRenderer.textWidth(2, items[i]) - 28 >> 1) + 0, startY + 2);
            }
            startY += 18;
        }
    }

    /**
     * Picks the layout by identity with the menus held by manager; a menu matching none of them
     * draws nothing.
     */
    public final void paint(Graphics g) {
        if (this == manager.pauseMenu) {
            drawPanel(g);
            drawItemList(g, 60);
            manager.drawPanelSoftkeys(g, 2, 0, 2);
        } else if (this == manager.mainMenu) {
            drawMainBackground(g);
            drawItemList(g, 50);
            manager.drawSoftkeys(g, 2);
            if (manager.godMode) {
                g.setColor(16711680);
                g.drawString("GOD", 5, 5, 0);
            }
        } else if (this == manager.newGameMenu) {
            drawMainBackground(g);
            TextRenderer.drawLines(2, g, manager.texts[19], ScreenLayout.width / 2, 30, 18, 17);
            drawItemList(g, 140);
            manager.drawSoftkeys(g, 3);
        } else if (this == manager.levelMenu) {
            drawMainBackground(g);
            drawItemList(g, 30);
            manager.drawSoftkeys(g, 3);
        } else if (this == manager.optionsMenu) {
            // fromPause selects the in-game panel and panel softkeys, and lifts the list 5 pixels
            // to 85.
            if (fromPause) {
                drawPanel(g);
            } else {
                drawMainBackground(g);
            }

            drawItemList(g, 90 - (fromPause ? 5 : 0));

            if (fromPause) {
                manager.drawPanelSoftkeys(g, 3, 0, 2);
            } else {
                manager.drawSoftkeys(g, 3);
            }
        } else if (this == manager.helpMenu) {
            if (fromPause) {
                drawPanel(g);
            } else {
                drawMainBackground(g);
            }

            if (fromPause) {
                // From pause the text fits the panel: 100 wide, from row 70 over 65 pixels, five
                // 12-pixel lines.
                drawScrollingText(g, 1, 12, items[0], 100, 70, 65, false);
            } else {
                drawScrollingText(g, 1, 12, items[0], ScreenLayout.helpTextWidth, 30, 150, false);
            }

            if (fromPause) {
                manager.drawPanelSoftkeys(g, 1, 0, 2);
            } else {
                manager.drawSoftkeys(g, 1);
            }
        } else if (this == manager.creditsMenu) {
            drawMainBackground(g);
            // Credits use rolling mode, timed from the lastTick stamped when the credits were
            // opened.
            drawScrollingText(g, 1, 12, items[0], ScreenLayout.creditsTextWidth, 25, 170, true);
            manager.drawSoftkeys(g, 1);
        } else if (this == manager.quitMenu) {
            drawMainBackground(g);
            TextRenderer.drawText(2, g, manager.texts[20], ScreenLayout.width / 2 , 60, 17);
            drawItemList(g, 100);
            manager.drawSoftkeys(g, 3);
        } else if (this == manager.upgradeMenu) {
            drawBackdrop(g, 90, 40);

            // The arrows show for 15 ticks out of every 30.
            if (manager.tick % 30 < 15) {
                manager.leftArrow.draw(g, 35, ScreenLayout.height / 4);
                manager.rightArrow.draw(g, ScreenLayout.rightArrowX, ScreenLayout.height / 4);
            }

            manager.markerIcon.draw(g, ScreenLayout.markerX, 10);

            // The balance is saveData[2] * 100 + saveData[1], the same total the purchase check
            // uses; anchor 20 places it by its top-left corner.
            TextRenderer.drawText(2, g, new StringBuffer().append(":").append(manager.saveData[2] * 100 + manager.saveData[1]).toString(), ScreenLayout.moneyX, 8, 20);

            // Each slot has its own x from ScreenLayout and its own icon y.
            switch (slotIndex) {
                case 0:
                    drawPurchaseSlot(g, ScreenLayout.slot0X, 20);
                    break;

                case 1:
                    drawPurchaseSlot(g, ScreenLayout.slot1X, 27);
                    break;

                case 2:
                    drawPurchaseSlot(g, ScreenLayout.slot2X, 27);
                    break;

                case 3:
                    drawPurchaseSlot(g, ScreenLayout.slot3X, 41);
                    break;

                case 4:
                    drawPurchaseSlot(g, ScreenLayout.slot4X, 35);
                    break;
            }

            // Only one prompt shows at a time: the purchase question while choosing, else the
            // insufficient message, else the buy hint for an unowned slot; owned slots show none.
            if (choosing) {
                TextRenderer.drawText(2, g, manager.texts[36], ScreenLayout.width / 2, 145, 17);
            } else if (insufficient) {
                TextRenderer.drawWrapped(2, g, manager.texts[37], ScreenLayout.width / 2, 145, 170, 18, 17);
            } else if (manager.purchased[slotIndex] == 0) {
                TextRenderer.drawWrapped(2, g, manager.texts[34], ScreenLayout.width / 2, 145, 170, 18, 17);
            }

            // The yes/no items are listed only while a choice is open.
            if (choosing) {
                drawItemList(g, 170);
            }

            manager.drawSoftkeys(g, 1);
        } else if (this == manager.soundPromptMenu) {
            manager.fillBackground(g, 1133966);
            TextRenderer.drawText(2, g, title, ScreenLayout.width / 2, 66, 17);
            drawItemList(g, 97);
            manager.drawSoftkeys(g, 2);
        } else if (this == manager.retryMenu) {
            drawPanel(g);
            TextRenderer.drawWrapped(2, g, title, ScreenLayout.width / 2, 70, 167, 18, 17);
            drawItemList(g, 110);
            manager.drawPanelSoftkeys(g, 3, 0, 2);
        } else if (this == manager.leaveMenu) {
            drawPanel(g);
            TextRenderer.drawWrapped(2, g, title, ScreenLayout.width / 2, 70, 167, 18, 17);
            drawItemList(g, 110);
            manager.drawPanelSoftkeys(g, 3, 0, 2);
        } else if (this == ShopScreen.selectionMenu) {
            manager.fillBackground(g, 1133966);
            drawItemList(g, 40);
            manager.drawSoftkeys(g, 2);
        } else if (this == manager.firstOfferMenu) {

            drawMainBackground(g);

            TextRenderer.drawWrapped(2, g, title, ScreenLayout.width >> 1, ScreenLayout.offerTitleY, ScreenLayout.width * 9 / 10, 18, 17);

            // Body text and softkey labels appear only in offer state 1; in other states only the
            // background and title are drawn.
            if (manager.firstOfferState == 1) {
                drawScrollingText(g, 1, 12, manager.texts[91], ScreenLayout.width * 9 / 10, ScreenLayout.offerTextY, ScreenLayout.height / 3, false);
            }

            if (manager.firstOfferState == 1) {
                manager.drawSoftkeyLabels(g, 1, manager.texts[2], manager.texts[89]);
            }

        } else if (this == manager.restartGameMenu) {
            drawMainBackground(g);
            TextRenderer.drawWrapped(2, g, title, ScreenLayout.width >> 1, ScreenLayout.restartTitleY, ScreenLayout.width * 9 / 10, 18, 17);
            TextRenderer.drawWrapped(2, g, items[0], ScreenLayout.width >> 1, ScreenLayout.restartTextY, ScreenLayout.width * 9 / 10, 18, 17);
            manager.drawSoftkeys(g, 3);
        } else if (this == manager.exitOfferMenu) {
            drawMainBackground(g);

            TextRenderer.drawWrapped(2, g, title, ScreenLayout.width >> 1, ScreenLayout.offerTitleY + 0, ScreenLayout.width * 9 / 10, 18, 17);
            // State 1 shows the scrollable offer text with softkey mode 1; other states show
            // items[0] with mode 3.
            if (manager.firstOfferState == 1) {
                drawScrollingText(g, 1, 12, manager.texts[91], ScreenLayout.width * 9 / 10, ScreenLayout.offerTextY, ScreenLayout.height / 3, false);
            } else {
                TextRenderer.drawWrapped(2, g, items[0], ScreenLayout.width >> 1, ScreenLayout.offerTextY + 0, ScreenLayout.width * 9 / 10, 18, 17);
            }
            if (manager.firstOfferState == 1) {
                manager.drawSoftkeyLabels(g, 1, manager.texts[2], manager.texts[89]);
            } else {
                manager.drawSoftkeyLabels(g, 3, manager.texts[2], manager.texts[89]);
            }
        } else if (this == manager.secondOfferMenu) {
            drawMainBackground(g);

            // Outside state 1 this menu shows only the background.
            if (manager.secondOfferState == 1) {
                TextRenderer.drawWrapped(2, g, title, ScreenLayout.width >> 1, ScreenLayout.secondOfferTitleY, ScreenLayout.width * 9 / 10, 18, 17);
                drawScrollingText(g, 1, 12, items[0], ScreenLayout.width * 9 / 10, ScreenLayout.secondOfferTextY, ScreenLayout.secondOfferTextHeight, false);
            }

            if (manager.secondOfferState == 1) {
                manager.drawSoftkeyLabels(g, 1, manager.texts[2], manager.texts[89]);
            }
        }
    }
}
