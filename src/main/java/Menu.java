/*
 * Runs every menu and info screen of the game. There is one Menu instance per screen, and tick()
 * and paint() both branch on which of the Engine's menu references this object is, so behaviour
 * follows identity rather than the type field. Each frame, tick() acts on one key: it moves the
 * cursor or acts on the selected entry, usually by calling engine.setMenu, starting or tearing
 * down the game world, or changing save bytes. paint() then draws the matching background, entries
 * and tooltips. Static flags shared by all instances carry state across screens, and the figurine
 * shop spends the bonus count held in bytes 1 and 2 of saveSlotInfoBytes.
 */
import javax.microedition.lcdui.Graphics;

public class Menu implements Constants 
{
  /**
   * Shared by all menus and must be set before any tick or paint, since nearly every branch
   * dereferences it.
   */
  public static Engine engine;
  
  public String title;
  /**
   * Entry labels, drawn top to bottom. For several menus the action is picked by matching a label
   * against engine.getText results, so a label must equal its text exactly. Settings entries are
   * rewritten in place when toggled.
   */
  public String[] text;
  /**
   * Index of the selected entry, kept in 0..length()-1 by the wrap-around in tick(). menuContinue
   * reads it as a level number, and the figurine buy prompt treats 0 as buy.
   */
  public int cursor;
  /**
   * Stored from the constructor as one of MENU_ROOT, MENU_SUB or FORM; tick and paint do not read
   * it.
   */
  public int type;
  public int align = Graphics.HCENTER | Graphics.VCENTER;
  
  /**
   * Reset to 0 by setCursor whenever the selection is reset.
   */
  public int startIndex;
  
  public static int nVisible;
  
  public Menu next;
  /**
   * Target of the right soft key. A null link leaves that key doing nothing, except that
   * menuDemoEnd always returns to the main menu. Confirmation menus use it for their cursor-1
   * choice, and several branches null it before leaving for the game.
   */
  public Menu previous;
  
  public int action = -1;
  
  /**
   * True while settings or help was opened from the in-game menu. paint then uses the small
   * in-game panel and the alternate tooltip layout. The right soft key clears it.
   */
  private static boolean bIsInGameMenuSubState; //Help setting
  /**
   * Index 0..4 of the figurine on show. It indexes figurinesPrice, figurinesName, figurinesText,
   * the figurine images and saveSlotFigurinesBytes together.
   */
  private static int figurinesCurrentScreen;
  
  // this flag indicates whether we has press 5 on figurines' menu.
  private static boolean bIsFigurinesPress5;
  /**
   * Set after a failed purchase to show the not-enough message. tick clears it after more than 20
   * ticks, and browsing or the next 5 press also clear it.
   */
  private static boolean bIsFigurinesWithoutEnoughBonus;
  private final int figurinesMaxScreen = 5;
  
  /**
   * Cost of each figurine by screen index, compared against the combined bonus count.
   */
  private final int[] figurinesPrice = {80, 60, 30, 100, 100 };
  public static String[] figurinesName = new String[5];
  public static String[] figurinesText = new String[5];
  
  /**
   * Holds an Engine.tick snapshot. It marks both the start of the figurine message timeout and the
   * start of the about screen's auto-scroll, each set when its state begins.
   */
  private static int tmpTick; // use only on the place, so share it.
  
  // special variables for scrolling texts.
  private static int ScrollWordsYOffset; 
  /**
   * Wrapped row count of the current scrolling text, computed once per reset; zero makes
   * paintScrollWords draw nothing.
   */
  private static int ScrollWordsRowNum;
  /**
   * Set when a scrolling screen is entered. The next paintScrollWords call resets the offset and
   * row count and clears this flag.
   */
  public static boolean bPaintScrollWords; 

  public static final int MENU_ROOT = 0;
  public static final int MENU_SUB = 1;
  public static final int FORM = 2;
  
  /**
   * Keeps the label array by reference, so updateItem and the settings toggles change the caller's
   * array.
   */
  public Menu(String title, String[] text, int type) 
  {
    this.title = title;
    this.text = text;
    this.type = type;
  }
  
  public int length() 
  {
    return this.text.length;
  }
  
  public void updateItem(String s) 
  {
    this.text[this.cursor] = s;
  }
  
  /**
   * i must be a valid entry index, since tick reads text[cursor] with it.
   */
  public void setCursor(int i) 
  {
    this.cursor = i;
    this.startIndex = 0;
  }
  
  /**
   * Handles one frame of input. Timers and music run first, then exactly one key is acted on, in
   * the order up, down, right soft key, 5 or left soft key, left, right, because the branches form
   * a single else-if chain.
   */
  public void tick() 
  {
    // in cheat mode, unlock every level once.
    if (this == engine.menuMain && engine.isCheatMode) 
    {
      // Checking for level 8 makes this run once, since after the write the condition fails on
      // later frames. Byte 0 of saveSlotInfoBytes mirrors unlockLevelRecord.
      if ( engine.gameWorld.level != 8 )
      {
        engine.gameWorld.level = engine.gameWorld.unlockLevelRecord = 8;
        Engine.saveSlotInfoBytes[0] = (byte) engine.gameWorld.unlockLevelRecord;
        
        engine.fadeOut(false, 0);
        // menuCurrent is switched to menuNewGame only for the setMenuContinue call and restored at
        // once, so the main menu stays current.
        engine.menuCurrent = engine.menuNewGame;
        engine.setMenuContinue();
        engine.menuCurrent = engine.menuMain;
      }
    } 
    // Main menu music is restarted whenever it has stopped, so it keeps looping while this menu is
    // shown.
    if (    this == engine.menuMain 
         && !DeviceSound.isSoundPlaying(true))
    {
      DeviceSound.play(Resources.THEME_MID);
    } 
    else if ( this == engine.menuFigurines )
    {
      // The not-enough message expires once more than 20 ticks have passed since tmpTick was
      // stamped at the failed purchase.
      if (    bIsFigurinesWithoutEnoughBonus
           && Engine.tick - tmpTick > 20 )
      {
        bIsFigurinesWithoutEnoughBonus = false;
      }
    }
    
    // up
    if ( engine.isPressedRepeat(K_UP) ) 
    {
      // Wraps around: with 4 entries, up from 0 gives 3.
      this.cursor--;
      if (this.cursor < 0) 
      {
        this.cursor = (this.length() - 1);
      }
      
    } 
    // down
    else if ( engine.isPressedRepeat(K_DOWN) )
    {
      // Down from the last entry wraps to 0, so with 4 entries, 3 goes to 0.
      int max = this.length();
      this.cursor++;
      if (this.cursor > max - 1) 
      {
        this.cursor = 0;
      }
    } 
    // right soft key
    else if ( engine.isPressedRepeat(K_SOFT_BACK) ) 
    {
      // Leaving any screen clears the in-game sub-state and any pending scroll reset.
      bIsInGameMenuSubState = false;
      bPaintScrollWords = false;
      if ( this == engine.menuFigurines ) 
      {
        // The figurine record is written on every back press from the shop. If the buy prompt is
        // open, the press only closes it and the shop stays.
        Engine.saveRMS(2);
        if (bIsFigurinesPress5) 
        {
          bIsFigurinesPress5 = false;
          return;
        }
      }
      
      // The demo end screen always returns to the main menu, whatever previous holds.
      if ( this == engine.menuDemoEnd )
      {
        engine.setMenu(engine.menuMain);
        return;
      }
        
      if (this.previous != null)
        engine.setMenu(this.previous);
        
    } 
    // key 5 or left soft key
    else if (    engine.isPressedRepeat(K_FIRE) 
              || engine.isPressedRepeat(K_SOFT_SELECT) )
    {
      if ( this == engine.menuMain ) 
      {
        // Main menu entries are chosen by comparing the label with the localized texts, so entry
        // positions do not matter here.
        if ( text[cursor].equals(engine.getText(Text.MENU_CONTINUE)) ) 
        {
          engine.setMenu(engine.menuContinue);
          // The level list opens on the level last played.
          engine.menuContinue.setCursor(engine.gameWorld.level);
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_NEW_GAME)) )
        {
          // With nothing unlocked there is no progress to lose, so the game starts at level 0
          // without asking. Otherwise the new-game confirmation opens with entry 1 preselected.
          if (engine.gameWorld.unlockLevelRecord == 0) 
          {
            engine.gameWorld.level = 0;
            engine.gameWorld.unlockLevelRecord = 0;
            Engine.saveSlotInfoBytes[0] = 0;
            previous = null;
            engine.initGameWorld(true);
          } 
          else 
          {
            engine.setMenu(engine.menuNewGame);
            engine.menuNewGame.setCursor(1);
          }
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_FIGURINES)) )
        {
          // Every visit starts on figurine 0 with no prompt or message. Record 2 is loaded before
          // the shop reads saveSlotFigurinesBytes, and the back key saves the same record.
          figurinesCurrentScreen = 0;
          bIsFigurinesPress5 = false;
          bIsFigurinesWithoutEnoughBonus = false;
          engine.releaseAllKeys();
          Engine.loadRMS(2);
          engine.setMenu(engine.menuFigurines);
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_SETTINGS)) ) 
        {
          engine.setMenu(engine.menuSetting);
          engine.menuSetting.setCursor(0);
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_HELP)) )
        {
          engine.setMenu(engine.menuHelp);
          bPaintScrollWords = true;
        } 
       
        else if (  text[cursor].equals(engine.getText(Text.MENU_ABOUT)) )
        {
          // Stamping tmpTick starts the about text's auto-scroll at the bottom of its box.
          tmpTick = Engine.tick;
          bPaintScrollWords = true;
          engine.setMenu(engine.menuAbout);
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_EXIT)) ) 
        {
          engine.menuExit.setCursor(1);
          engine.setMenu(engine.menuExit);
          
        } 
        else if ( text[cursor].equals( engine.getText(92)) ) 
        {
          // demoMode 1 shows an in-game page; other values call Device.soundFunction(1) and open
          // Engine.demoUrl directly.
          if (Engine.demoMode == 1 )
          {
            engine.setMenu(engine.menuDemoGetTheGame);
            bPaintScrollWords = true;
          }
          else
          {
            Device.soundFunction(1);
            engine.gotoUrl(Engine.demoUrl);
          }
        }
        else if (  text[cursor].equals(engine.getText(86)) )
        {
          engine.setMenu(engine.menuDemoStart);
        }
        else if (  text[cursor].equals(engine.getText(93)))
        {
          // Same split as the demo entry: upsellMode 1 shows the page, and other values open
          // Engine.upsellUrl.
          if ( Engine.upsellMode == 1 )  
          {
            engine.setMenu(engine.menuUpsell);
            bPaintScrollWords = true;
          }
          else
          {
            Device.soundFunction(1);
            engine.gotoUrl(Engine.upsellUrl);
          }
        }
      } 
      
      else if ( this == engine.menuNewGame )
      {
        if ( this.cursor == 0 ) 
        {
          // Entry 0 wipes progress back to level 0, including save byte 0, and starts the game;
          // entry 1 returns to the previous menu.
          engine.gameWorld.level = 0;
          engine.gameWorld.unlockLevelRecord = 0;
          Engine.saveSlotInfoBytes[0] = (byte) engine.gameWorld.unlockLevelRecord;
          
          previous = null;
          engine.initGameWorld(true);
        } 
        else if ( this.cursor == 1 && previous != null )
        {
          engine.setMenu(previous);
        }
      } 
      else if ( this == engine.menuContinue ) 
      {
        // The selected entry index is used directly as the level to start.
        engine.gameWorld.level = this.cursor;
        engine.initGameWorld(true);
      } 
      else if ( this == engine.menuFigurines )
      {
        // On a bought figurine (non-zero byte) the key is ignored entirely.
        if ( Engine.saveSlotFigurinesBytes[figurinesCurrentScreen] != 0 ) 
          return;
        
        // The press cycle works as follows. The first press opens the buy prompt with entry 1
        // preselected. A second press buys on entry 0 or closes the prompt on any other entry. A
        // press while the not-enough message shows only dismisses it.
        if ( bIsFigurinesWithoutEnoughBonus ) 
        {
          bIsFigurinesWithoutEnoughBonus = false;
        }
        else if ( bIsFigurinesPress5 ) 
        {
          if ( this.cursor == 0 ) 
          {
            if (engine.isCheatMode)
              Engine.saveSlotInfoBytes[1] = 99;
              
            // The bonus count is split across two save bytes, byte 2 as hundreds and byte 1 as
            // units; for example 1 and 20 give 120.
            int playerPine = Engine.saveSlotInfoBytes[2] * 100 + Engine.saveSlotInfoBytes[1];
            if (playerPine - figurinesPrice[figurinesCurrentScreen] >= 0) 
            {
              // Subtraction with borrow: from 1 and 20, a price of 30 exceeds the 20 units, so
              // units become 100 - (30 - 20) = 90 and hundreds drop to 0, giving 90 = 120 - 30.
              if ( Engine.saveSlotInfoBytes[1] >= figurinesPrice[figurinesCurrentScreen] ) 
              {
                Engine.saveSlotInfoBytes[1] -= figurinesPrice[figurinesCurrentScreen];
              } 
              else 
              {
                Engine.saveSlotInfoBytes[1] = (byte) (100 - (figurinesPrice[figurinesCurrentScreen] - Engine.saveSlotInfoBytes[1]));
                Engine.saveSlotInfoBytes[2]--;
              }
              // Marks the figurine as bought, which switches paintFigurinesImg to its full image
              // and description.
              Engine.saveSlotFigurinesBytes[figurinesCurrentScreen] = 1;
              bIsFigurinesPress5 = false;
            } 
            else 
            {
              bIsFigurinesPress5 = false;
              bIsFigurinesWithoutEnoughBonus = true;
              // Starts the timeout that tick uses to hide the message.
              tmpTick = Engine.tick;
            }
          } 
          else 
          {
            bIsFigurinesPress5 = false;
          }
        } 
        else 
        {
          engine.menuFigurines.setCursor(1);
          bIsFigurinesPress5 = true;
        }
      } 
      else if ( this == engine.menuSetting )
      {            
        // Each toggle flips its flag and rewrites its own label. Sound gives immediate feedback by
        // stopping or playing, and enabling vibration calls Device.vibrate(300).
        if ( this.cursor == 0 ) 
        {
          if (Engine.soundOn) 
          {
            Engine.soundOn = false;
            this.text[this.cursor] = engine.getText(Text.SOUND_OFF);
            DeviceSound.stop(true);
          } 
          else 
          {
            Engine.soundOn = true;
            this.text[this.cursor] = engine.getText(Text.SOUND_ON);
            DeviceSound.play(Resources.NUT_WAV);
          }
        } 
        else if ( this.cursor == 1 ) 
        {
          if ( Engine.vibrateOn )
          {
            Engine.vibrateOn = false;
            this.text[this.cursor] = engine.getText(Text.VIBRATION_OFF);
          } 
          else 
          {
            Engine.vibrateOn = true;
            this.text[this.cursor] = engine.getText(Text.VIBRATION_ON);
            Device.vibrate(300);
          }
        }
      } 
      else if ( this == engine.menuHelp || this == engine.menuAbout )
      {
        //do nothing
      } 
      else if ( this == engine.menuExit ) 
      {
        // Entry 0 quits through destroyGame; entry 1 goes back.
        if ( this.cursor == 0 ) 
        {
          previous = null;
          engine.destroyGame();
        } 
        else if ( this.cursor == 1 && previous != null ) 
        {
          engine.setMenu(previous);
        }
      } 
      else if ( this == engine.menuInGame )
      {
        if ( text[cursor].equals(engine.getText(Text.MENU_RESUME)) )
        {
          engine.releaseAllKeys();
          // Resumes play by restoring the state value, the HUD and the in-game menu flags, and by
          // unfreezing time.
          engine.state = Engine.GS_INGAME;
          GameWorld.drawHud = true;  
          GameWorld.isIGM = false;
          engine.gameWorld.bIsFreezeTime = false;
          // Rebased so that Engine.tick - levelTimeTick equals currentLevelTimeLimit - restTime,
          // keeping the time left before the pause. With limit 600, rest 200 and tick 1000 it
          // becomes 600, giving 400 elapsed.
          GameWorld.levelTimeTick = ( Engine.tick + GameWorld.restTime ) - GameWorld.currentLevelTimeLimit;
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_RESTART)) )
        {
          engine.setMenu(engine.menuRestart);
          engine.menuRestart.setCursor(1);
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_SETTINGS)) ) 
        {
          // Marks the sub-state so settings and help paint over the in-game panel.
          bIsInGameMenuSubState = true;
          engine.setMenu(engine.menuSetting);
          engine.menuSetting.setCursor(0);
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_HELP)) )
        {
          engine.setMenu(engine.menuHelp);
          bPaintScrollWords = true;
          bIsInGameMenuSubState = true;
        } 
        else if ( text[cursor].equals(engine.getText(Text.MENU_MAIN)) )
        {
          engine.setMenu(engine.menuBackToMenu);
          engine.menuBackToMenu.setCursor(1);
        }
        
      } 
      else if ( this == engine.menuRestart ) 
      {
        if ( this.cursor == 0 ) 
        {
          // Counts a retry and rebuilds the world with initGameWorld(false) after destroying the
          // old one.
          previous = null;
          engine.gameWorld.retriesNum++;
          engine.destroyGameWorld();
          engine.initGameWorld(false);
        } 
        else if ( this.cursor == 1 && previous != null ) 
        {
          engine.setMenu(previous);
        }
      } 
      else if ( this == engine.menuBackToMenu )
      {
        if ( this.cursor == 0 ) 
        {
          // Order matters here. The world is freed before the continue list and menu resources are
          // rebuilt, and the chosen menu is set before fadeOut runs.
          previous = null;
          GameWorld.isIGM = false;
          engine.destroyGameWorld();
          engine.setMenuContinue();
          engine.loadMenuRes();
          if (Engine.demoMode == 0)
          {
            engine.setMenu(engine.menuMain);
            engine.menuCurrent.setCursor(0);
          }
          else 
          {
            bPaintScrollWords = true;
            engine.setMenu(engine.menuDemoEnd);
          }
          engine.fadeOut(false, 0);
          
        } 
        else if ( this.cursor == 1 && previous != null ) 
        {
          engine.setMenu(previous);
        }
      } 
      else if ( this == engine.menuSound )
      {
        if ( this.cursor == 0 ) 
        {
          // Only entry 0 turns sound on; any other entry leaves the setting unchanged, and both go
          // on to setBrand.
          engine.soundOn = true;
          Engine.menuSetting.text[0] = engine.getText(Text.SOUND_ON);
        }
        engine.setBrand();
      } 
      else if ( this == engine.menuLanguage )
      {
        // The cursor indexes languageFiles, so entries must follow that array's order. Clearing
        // menuSound.previous stops the back key from leaving the sound question.
        engine.initLanguage(engine.languageFiles[this.cursor]);
        engine.setSoundEnable();
        Engine.menuSound.previous = null;
      } 
      else if ( this == engine.menuDemoStart )
      {
        engine.gameWorld.level = 0;
        engine.gameWorld.unlockLevelRecord = 0;
        Engine.saveSlotInfoBytes[0] = (byte) engine.gameWorld.unlockLevelRecord;
        engine.initGameWorld(true);
      }
      else if ( this == engine.menuDemoEnd )
      {
        // Only demoMode 2 opens the link from this screen.
        if ( Engine.demoMode == 2 )
          engine.gotoUrl(Engine.demoUrl);
      }
      else if ( this == engine.menuUpsell )
      {
        
      }
      
    } 
    // left
    else if ( engine.isPressedRepeat(K_LEFT) )
    {
      // Browsing is locked while the buy prompt is open and wraps across the five screens, so left
      // from 0 gives 4. It also dismisses any not-enough message.
      if (this == engine.menuFigurines && ! bIsFigurinesPress5)
      {
        figurinesCurrentScreen--;
        if (figurinesCurrentScreen < 0) 
        {
          figurinesCurrentScreen = figurinesMaxScreen - 1;
        }
        if (bIsFigurinesWithoutEnoughBonus) 
        {
          bIsFigurinesWithoutEnoughBonus = false;
        }
      }
    } 
    // right
    else if ( engine.isPressedRepeat(K_RIGHT) ) 
    {
      if (this == engine.menuFigurines && ! bIsFigurinesPress5)
      {
        // Right from 4 wraps back to 0.
        figurinesCurrentScreen++;
        if (figurinesCurrentScreen > figurinesMaxScreen - 1)
        {
          figurinesCurrentScreen = 0;
        }
        if (bIsFigurinesWithoutEnoughBonus)
        {
          bIsFigurinesWithoutEnoughBonus = false;
        }
      }
    }
  }
  
  /**
   * Draws this screen, chosen by identity as in tick. Each branch paints a background, then text
   * and entries at fixed y values, then tooltips, so later calls draw over earlier ones.
   */
  public void paint(Graphics g) 
  {
    if ( this == engine.menuInGame ) 
    {
      paintInGameMenuBG(g);
      drawMenuWords(g, 65);
      engine.paintTooltips(g, TOOLTIP_OK, 0, 2);
    } 
    else if ( this == engine.menuMain )
    {
      paintMenuBG(g);
      drawMenuWords(g, 50);
      engine.paintTooltips(g, TOOLTIP_OK);
      
      if (engine.isCheatMode) 
      {
        // Marks cheat mode on the main menu.
        g.setColor(COLOR_RED);
        g.drawString("GOD", 5, 5, 0);
      }
      
    } 
    else if ( this == engine.menuNewGame ) 
    {
      paintMenuBG(g);
      FontMgr.drawStringAutoChangeLine( FONT_BIG, g, engine.text[Text.NEW_GAME_ERASE_RMS], Device.WIDTH / 2, 30, 18, Graphics.TOP | Graphics.HCENTER);
      drawMenuWords(g, Device.MENU_NEW_GAME_YES_TEXT_Y);
      engine.paintTooltips(g, TOOLTIP_BOTH);
    } 
    else if ( this == engine.menuContinue ) 
    {
      paintMenuBG(g);
      drawMenuWords(g, 30);
      engine.paintTooltips(g, TOOLTIP_BOTH);
    }
    else if ( this == engine.menuSetting )
    {
      // The in-game sub-state decides background and tooltip layout, so one settings menu serves
      // both entry paths.
      if (bIsInGameMenuSubState)
        paintInGameMenuBG(g);
      else
        paintMenuBG(g);
      
      drawMenuWords(g, 90);
      if (bIsInGameMenuSubState)
        engine.paintTooltips(g, TOOLTIP_BOTH, 0, 2);
      else
        engine.paintTooltips(g, TOOLTIP_BOTH);
      
    }
    else if ( this == engine.menuHelp)
    {
      if (bIsInGameMenuSubState)
        paintInGameMenuBG(g);
      else
        paintMenuBG(g);
      
      // Inside the in-game panel the help box is 100 wide, starts at y 80 and is 65 tall. From the
      // main menu it uses a device-specific width and a 150-tall box at y 30.
      if (bIsInGameMenuSubState)
        paintScrollWords(g, FONT_SMALL2, 12, text[0], 100, 80, 65, false);
      else
        paintScrollWords(g, FONT_SMALL2, 12, text[0], Device.MENU_HELP_MAIN_TEXT_LINE_WIDTH, 30, 150,  false);
      
      if (bIsInGameMenuSubState)
        engine.paintTooltips(g, TOOLTIP_BACK, 0, 2);
      else
        engine.paintTooltips(g, TOOLTIP_BACK);
      
    }
    else if ( this == engine.menuAbout )
    {
      paintMenuBG(g);
      // The about text is the only auto-scrolling one, driven by tmpTick.
      paintScrollWords(g, FONT_SMALL2, 12, text[0], Device.MENU_ABOUT_TEXT_LINE_WIDTH, 25, 170, true);
      engine.paintTooltips(g, TOOLTIP_BACK);
    }   
    else if ( this == engine.menuExit ) 
    {
      paintMenuBG(g);
      FontMgr.drawString(FONT_BIG, g, engine.text[Text.EXIT_CONFIRM], Device.WIDTH / 2, 60, Graphics.TOP | Graphics.HCENTER);
      drawMenuWords(g, 100);
      engine.paintTooltips(g, TOOLTIP_BOTH);
    }
    else if ( this == engine.menuFigurines )
    {
      paintFigurinesBG(g, 90, 40);
      // The arrows blink, visible for 15 ticks out of every 30.
      if (Engine.tick % 30 < 15)
      {
        engine.figurinesArrowL.drawImage(g, 35, Device.HEIGHT / 4);
        engine.figurinesArrowR.drawImage(g, Device.MENU_FIGURINES_ARROR_R_X, Device.HEIGHT / 4);
      }
      
      engine.pineconeImage.drawImage(g, Device.MENU_FIGURINES_BONUS_IMG_X, 10);
      // Shows the same hundreds-plus-units bonus count that purchases spend.
      FontMgr.drawString(FONT_BIG, g, 
                 ":" + (Engine.saveSlotInfoBytes[2] * 100 + Engine.saveSlotInfoBytes[1]), 
              Device.MENU_FIGURINES_BONUS_TEXT_X, 8,
              Graphics.TOP | Graphics.LEFT);
       
      // Each figurine has its own x position and y offset.
      switch ( figurinesCurrentScreen ) 
      {
        case 0:
          paintFigurinesImg(g, Device.MENU_FIGURINES_STATUE_ELEPHANT_X, 20);
          break;
        case 1:
          paintFigurinesImg(g, Device.MENU_FIGURINES_STATUE_TIGER_X, 27);
          break;
        case 2:
          paintFigurinesImg(g, Device.MENU_FIGURINES_STATUE_SID_X, 27);
          break;
        case 3:
          paintFigurinesImg(g, Device.MENU_FIGURINES_STATUE_SQUIRREL_X, 41);
          break;
        case 4:
          paintFigurinesImg(g, Device.MENU_FIGURINES_STATUE_MOUSE_X, 35);
          break;
      }
      
      // Message priority: the buy prompt first, then the not-enough text, then the hint shown for
      // an unbought figurine.
      if (bIsFigurinesPress5) 
      {
        FontMgr.drawString(FONT_BIG, g, engine.text[Text.FIGURINES_TEXT_BUY], Device.WIDTH / 2, 145, Graphics.TOP | Graphics.HCENTER);
      } 
      else if (bIsFigurinesWithoutEnoughBonus)
      {
        FontMgr.drawStringAutoChangeLine( FONT_BIG, g, engine.text[Text.FIGURINES_TEXT_TRADE_FAILED], Device.WIDTH / 2, 145, 170, 18,  Graphics.TOP | Graphics.HCENTER);
      } 
      else if ( Engine.saveSlotFigurinesBytes[figurinesCurrentScreen] == 0 ) 
      {
        FontMgr.drawStringAutoChangeLine( FONT_BIG, g, engine.text[Text.FIGURINES_TEXT_PRESS5], Device.WIDTH / 2, 145, 170, 18,  Graphics.TOP | Graphics.HCENTER);
      }
      
      if (bIsFigurinesPress5)
      {
        // The prompt's entries appear only while the prompt is open.
        drawMenuWords(g, 170);
      }
      engine.paintTooltips(g, TOOLTIP_BACK);
    }
    else if ( this == engine.menuSound )
    {
      // The sound and language screens clear to a flat colour instead of the menu background.
      Engine.cls(g, COLOR_BACKGROUND);
      FontMgr.drawString(FONT_BIG, g, this.title, Device.WIDTH / 2, 70, Graphics.TOP | Graphics.HCENTER);
      drawMenuWords(g, 100);
      engine.paintTooltips(g, TOOLTIP_OK);
    }
    else if ( this == engine.menuRestart || this == engine.menuBackToMenu) 
    {
      paintInGameMenuBG(g);
      FontMgr.drawStringAutoChangeLine( FONT_BIG, g, this.title, Device.WIDTH / 2, 75, 160, 18, Graphics.TOP | Graphics.HCENTER);
      drawMenuWords(g, 115);
      engine.paintTooltips(g, TOOLTIP_BOTH, 0, 2);
    }
    else if ( this == engine.menuLanguage )
    {
      Engine.cls(g, COLOR_BACKGROUND);
      drawMenuWords(g, 40);
      engine.paintTooltips(g, TOOLTIP_OK);
    }
    else if ( this == engine.menuDemoGetTheGame )
    {
      paintMenuBG(g);
      
      FontMgr.drawStringAutoChangeLine(2, g, title, Device.WIDTH >> 1, Device.MENU_DEMOEND_TITLE_Y, Device.WIDTH * 9 / 10, 18, Graphics.TOP | Graphics.HCENTER);
      // In demoMode 1 this page scrolls text 91 in a box a third of the screen high and shows a
      // command bar; other modes draw only the background and title.
      if (Engine.demoMode == 1)
        paintScrollWords(g, 1, 12, engine.text[91], Device.WIDTH * 9 / 10, Device.MENU_DEMOEND_TEXT_Y, Device.HEIGHT / 3, false);
      
      if (Engine.demoMode == 1)
        engine.paintCommandbar(g, 1, engine.text[2], engine.text[89]);
      
    }
    else if ( this == engine.menuDemoStart )
    {
      paintMenuBG(g);
      FontMgr.drawStringAutoChangeLine(2, g, title, Device.WIDTH >> 1, Device.MENU_DEMO_TITLE_Y, Device.WIDTH * 9 / 10, 18, Graphics.TOP | Graphics.HCENTER);
      FontMgr.drawStringAutoChangeLine(2, g, text[0], Device.WIDTH >> 1, Device.MENU_DEMO_TEXT_Y, Device.WIDTH * 9 / 10, 18, Graphics.TOP | Graphics.HCENTER);
      engine.paintTooltips(g, 3);
    }
    else if ( this == engine.menuDemoEnd )
    {
      paintMenuBG(g);
      FontMgr.drawStringAutoChangeLine(2, g, title, Device.WIDTH >> 1, Device.MENU_DEMOEND_TITLE_Y, Device.WIDTH * 9 / 10, 18, Graphics.TOP | Graphics.HCENTER);
      if (Engine.demoMode == 1)
        paintScrollWords(g, 1, 12, engine.text[91], Device.WIDTH * 9 / 10, Device.MENU_DEMOEND_TEXT_Y, Device.HEIGHT / 3, false);
      else
        FontMgr.drawStringAutoChangeLine(2, g, text[0], Device.WIDTH >> 1, Device.MENU_DEMOEND_TEXT_Y, Device.WIDTH * 9 / 10, 18, Graphics.TOP | Graphics.HCENTER);
      
      // The command bar variant follows demoMode; mode 1 matches the scrolling layout above.
      if (Engine.demoMode == 1)
        engine.paintCommandbar(g, 1, engine.text[2], engine.text[89]);
      else
        engine.paintCommandbar(g, 3, engine.text[2], engine.text[89]);
    }
    else if ( this == engine.menuUpsell )
    {
      paintMenuBG(g);
      if (Engine.upsellMode == 1)
      {
        FontMgr.drawStringAutoChangeLine(2, g, title, Device.WIDTH >> 1, Device.MENU_UPSELL_TITLE_Y, Device.WIDTH * 9 / 10, 18,
            Graphics.TOP | Graphics.HCENTER);
            paintScrollWords(g, 1, 12, text[0], Device.WIDTH * 9 / 10, Device.MENU_UPSELL_TEXT_Y, 
            Device.MENU_UPSELL_TEXT_H, false);
      }
      if (Engine.upsellMode == 1) 
      {
        engine.paintCommandbar(g, 1, engine.text[2], engine.text[89]);
      }
    }
  }
  
  /**
   * An unbought figurine (byte 0) shows its background image and price, and a bought one (byte 1)
   * shows its image, name and description. Any other byte value draws nothing.
   */
  private void paintFigurinesImg(Graphics g, int x, int y) 
  {
    if ( Engine.saveSlotFigurinesBytes[figurinesCurrentScreen] == 0 ) 
    {
      engine.figurinesBackgroundImage[figurinesCurrentScreen].drawImage(g, x, y);
      FontMgr.drawString(FONT_BIG, g, engine.text[Text.FIGURINES_TEXT_ACORNS] + figurinesPrice[figurinesCurrentScreen], Device.MENU_FIGURINES_PRICE_TEXT_X, 105, Graphics.TOP | Graphics.HCENTER);
    } 
    else if (Engine.saveSlotFigurinesBytes[figurinesCurrentScreen] == 1) 
    {
      engine.figurinesImage[figurinesCurrentScreen].drawImage(g, x, y);
      FontMgr.drawString( FONT_BIG, g, 
          figurinesName[figurinesCurrentScreen], 
          Device.MENU_FIGURINES_NAME_TEXT_X, 81, Graphics.TOP | Graphics.HCENTER );
      
      FontMgr.drawStringAutoChangeLine( FONT_SMALL2, g, 
          figurinesText[figurinesCurrentScreen], 
          Device.MENU_FIGURINES_INTRO_TEXT_X, 97, 170, 
          12, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  /**
   * Paints the shop background in 4-pixel bands. Blue grows by one per band and green by one every
   * two bands, so band 10 uses 0x38587A + 10 + 0x500. The snow images go on top, and the highlight
   * strip is added only behind an unbought figurine.
   */
  public static void paintFigurinesBG(Graphics g, int highLightBGStartY, int highLightBGSize) 
  {
    for (int y = 0; y << 2 < Device.HEIGHT; ++y) 
    {
      g.setColor(0x38587A + 0x000001 * y + (0x000100 * (y >> 1)));
      g.fillRect(0, y << 2, Device.WIDTH, 4);
    }
    
    engine.menuSnowUp.drawImage(g, 0, 0);
    engine.menuSnowRight.drawImage(g, Device.WIDTH - engine.menuSnowRight.width, engine.menuSnowUp.height);
    engine.menuSnowDown.drawImage(g, 0, Device.HEIGHT - engine.menuSnowDown.height);
    
    //  if it have not been bought yet, than draw highLightBG to indicate it.
    if (Engine.saveSlotFigurinesBytes[figurinesCurrentScreen] == 0) 
    {
      paintHighLightBG(g, highLightBGStartY, highLightBGSize);
    }
  }
  
  public static void paintHighLightBG(Graphics g, int highLightBGStartY, int highLightBGSize) 
  {
    // Uses the default strip colour.
    paintHighLightBG(g, 0x93B3C0, highLightBGStartY, highLightBGSize);
  }
  
  /**
   * Draws highLightBGSize rows from highLightBGStartY, with red dropping by one per row and green
   * by one every two rows. Six one-pixel lines, each a row below the last, then edge the strip
   * twice: once from highLightBGStartY over the first gradient rows, and once from
   * highLightBGStartY + highLightBGSize below it. Incrementing the parameter only moves the local
   * copy.
   */
  public static void paintHighLightBG( Graphics g, int color,
                                       int highLightBGStartY, int highLightBGSize) 
  {
    for (int i = 0; i < highLightBGSize; ++i) 
    {
      g.setColor(color - 0x010000 * i - (0x000100 * (i >> 1)));
      g.drawLine(0, highLightBGStartY + i, Device.WIDTH, highLightBGStartY + i);
    }
    
    g.setColor(0x68ABCF);
    g.drawLine(0, highLightBGStartY, Device.WIDTH, highLightBGStartY);
    g.drawLine(0, highLightBGStartY + highLightBGSize, Device.WIDTH,  highLightBGStartY + highLightBGSize);
    
    ++highLightBGStartY;
    g.setColor(0xC8FFED);
    g.drawLine(0, highLightBGStartY, Device.WIDTH, highLightBGStartY);
    g.drawLine(0, highLightBGStartY + highLightBGSize, Device.WIDTH,  highLightBGStartY + highLightBGSize);
        
    ++highLightBGStartY;
    g.setColor(0x68BAE3);
    g.drawLine(0, highLightBGStartY, Device.WIDTH, highLightBGStartY);
    g.drawLine(0, highLightBGStartY + highLightBGSize, Device.WIDTH,  highLightBGStartY + highLightBGSize);
        
    ++highLightBGStartY;
    g.setColor(0x0961E4);
    g.drawLine(0, highLightBGStartY, Device.WIDTH, highLightBGStartY);
    g.drawLine(0, highLightBGStartY + highLightBGSize, Device.WIDTH,  highLightBGStartY + highLightBGSize);
        
    ++highLightBGStartY;
    g.setColor(0x001F66);
    g.drawLine(0, highLightBGStartY, Device.WIDTH, highLightBGStartY);
    g.drawLine(0, highLightBGStartY + highLightBGSize, Device.WIDTH,  highLightBGStartY + highLightBGSize);
        
    ++highLightBGStartY;
    g.setColor(0x00000);
    g.drawLine(0, highLightBGStartY, Device.WIDTH, highLightBGStartY);
    g.drawLine(0, highLightBGStartY + highLightBGSize, Device.WIDTH,  highLightBGStartY + highLightBGSize);
  }
  
  private void paintMenuBG(Graphics g) 
  {
    // Fills the screen in 2-pixel bands from 0x0397E3, with red rising by one per band and green
    // by one every two bands. It then layers the snow and ice images, and the ice is drawn last so
    // it sits over the lower snow.
    for (int i = 0; i << 1 < Device.HEIGHT; ++i)
    {
      g.setColor(0x0397E3 + 0x010000 * i + (0x000100 * (i >> 1)));
      g.fillRect(0, i << 1, Device.WIDTH, 2);
    }

    engine.menuSnowUp.drawImage(g, 0, 0);
    engine.menuSnowRight.drawImage(g, Device.WIDTH - engine.menuSnowRight.width, engine.menuSnowUp.height);
    engine.menuSnowDown.drawImage(g, 0, Device.HEIGHT - engine.menuSnowDown.height);
    engine.menuIce.drawImage(g, 0, Device.HEIGHT - engine.menuIce.height);
  }
  
  private void paintInGameMenuBG(Graphics g) 
  {
    // Centres a 160 by 105 panel; on a 208-high screen, y is (208 - 105) >> 1 = 51.
    int x = (Device.WIDTH - 160) >> 1;
    int y = (Device.HEIGHT - 105) >> 1;
    
    // 53 two-pixel strips, so the gradient covers 106 rows; red drops by one per strip and green
    // every three strips.
    for (int i = 0; i * 2 < 105; ++i) 
    {
      g.setColor(0x96BDCC - 0x010000 * i -  (0x000100 * (i / 3)));
      g.fillRect(x, y + i * 2, 160, 2);
    }

    // The frame sprite is restarted on animation 6 on every paint and drawn 4 pixels up and left
    // of the panel.
    engine.gameWorld.interfaceObject.sprite.startAnimation(6, 0);
    engine.gameWorld.interfaceObject.sprite.paint(g, x - 4, y - 4);
    
    // A 19-row bar sits 3 pixels above the bottom, with red falling by four per row. Three edge
    // lines in different colours follow at its top and at its bottom.
    int lineY = (Device.HEIGHT - 19) - 3;
    for (int i = 0; i < 19; ++i) 
    {
      g.setColor(0x96BDCC - 0x010000*(i << 2) - (0x000100 * (i >> 1)));
      g.drawLine(0, lineY + i, Device.WIDTH, lineY + i);
    }

    g.setColor(0x40A1E5);
    g.drawLine(0, lineY, Device.WIDTH, lineY);
    g.drawLine(0, lineY + 19, Device.WIDTH, lineY + 19);

    ++lineY;
    g.setColor(0x004DCD);
    g.drawLine(0, lineY, Device.WIDTH, lineY);
    g.drawLine(0, lineY + 19, Device.WIDTH, lineY + 19);

    ++lineY;
    g.setColor(0x000100);
    g.drawLine(0, lineY, Device.WIDTH, lineY);
    g.drawLine(0, lineY + 19, Device.WIDTH, lineY + 19);
  }
  
  private void paintScrollWords( Graphics g, int font, int wordHeight,
                                 String words, int upBoundaryY, 
                                 int height, boolean bIsAuto) 
  {
    // Defaults the wrap width to the full screen width.
    paintScrollWords(g, font, wordHeight, words, Device.WIDTH, upBoundaryY, height, bIsAuto);
  }
                                 
  /**
   * Draws wrapped text inside the box that starts at upBoundaryY and is height pixels tall. Auto
   * mode moves the whole text upward over time. Manual mode steps whole rows with the up and down
   * keys and draws only the rows that fit.
   */
  private void paintScrollWords( Graphics g, int font, int wordHeight,
                                 String words, int maxWidth, int upBoundaryY,
                                 int height, boolean bIsAuto) 
  {
    if (bPaintScrollWords)
    {
      // The reset runs only on the first paint after a screen sets bPaintScrollWords, so the
      // offset survives between frames.
      ScrollWordsYOffset = 0;
      ScrollWordsRowNum = Engine.getStrings(words, maxWidth, font).length;
      bPaintScrollWords = false;
    }

    if (ScrollWordsRowNum == 0)
      return;
    
    int startDrawWordsIndex = 0;
    
    if (bIsAuto) 
    {
      // Text starts at the bottom of the box and rises 3 pixels per tick since tmpTick; with box y
      // 25 and height 170 it sits at 195, then 165 after 10 ticks. The clip keeps it inside the
      // box and is then restored to the full screen. Once the last row passes above the box,
      // tmpTick is restamped and the scroll restarts from the bottom.
      int eachTextRowDrawY = upBoundaryY + height - (Engine.tick - tmpTick) * 3;
      g.setClip(0, upBoundaryY, Device.WIDTH, height);
      FontMgr.drawStringAutoChangeLine(font, g, words, Device.WIDTH / 2, eachTextRowDrawY, maxWidth, wordHeight, Graphics.TOP | Graphics.HCENTER);
      g.setClip(0, 0, Device.WIDTH, Device.HEIGHT);
      //real words are scroll out screen (we have read the end of the words)
      if (eachTextRowDrawY + ScrollWordsRowNum * wordHeight < upBoundaryY)
        tmpTick = Engine.tick;
    } 
    else
    {
      // Keeps the old offset so a step past either end can be undone. Down lowers the offset,
      // which moves the text up.
      int previousOffset = ScrollWordsYOffset;
      if (engine.isPressed(K_DOWN)) 
      {
        ScrollWordsYOffset -= wordHeight;
      } 
      else if ( engine.isPressed(K_UP) )
      {
        ScrollWordsYOffset += wordHeight;
      }
      
      int textTopY = upBoundaryY + ScrollWordsYOffset;
      // Top limit: the first row may not start below upBoundaryY. Bottom limit: once the text plus
      // one spare row fits in the box, the step is reverted, so scrolling stops at the end.
      if (textTopY > upBoundaryY) 
      {
        textTopY = upBoundaryY;
        ScrollWordsYOffset = previousOffset;
      } 
      else if (textTopY + (ScrollWordsRowNum + 1) * wordHeight <= upBoundaryY + height)
      {
        ScrollWordsYOffset = previousOffset;
        textTopY = upBoundaryY + ScrollWordsYOffset;
      }
      
      // An up arrow appears when rows are hidden above. A down arrow appears while the text
      // extends more than a row past the box.
      if (textTopY < upBoundaryY) 
      {
        engine.ScrollWordArrowUp.drawImage(g, (Device.WIDTH - 14) >> 1, upBoundaryY - 15);
      }
      if (textTopY + (ScrollWordsRowNum + 1) * wordHeight > upBoundaryY + height + wordHeight) 
      {
        engine.ScrollWordArrowDown.drawImage(g, (Device.WIDTH - 14) >> 1, (height + upBoundaryY) + 15 - 10);
      }
      
      // Wrapping is recomputed every frame with the same width and font as the reset, so row
      // indices agree with ScrollWordsRowNum.
      String[] rows = Engine.getStrings( words, maxWidth, font);
      
      // Finds the first visible row from the offset; with wordHeight 12 and offset -24 it is row
      // 2. The count is height / wordHeight, trimmed to the rows left, and rows are drawn at fixed
      // positions from upBoundaryY.
      int firstRow = (upBoundaryY - textTopY) / wordHeight;
      int loopSize = height / wordHeight;
      
      if (loopSize > ScrollWordsRowNum - firstRow)
        loopSize = ScrollWordsRowNum - firstRow;
      
      for (int j = 0; j < loopSize; ++j) 
      {                              
        FontMgr.drawString(font, g, rows[firstRow + j], Device.WIDTH / 2, upBoundaryY + j * wordHeight, Graphics.TOP | Graphics.HCENTER);
      }
    }
  }
  
  /**
   * Draws entries centred, 18 pixels apart starting at lineY. The selected one also gets
   * pineconeImage 15 pixels left of its text; for example, a 60-wide label on a 176-wide screen
   * starts at 58, and the image goes at (176 - 60 - 30) >> 1 = 43.
   */
  private void drawMenuWords(Graphics g, int lineY) 
  {
    int i = 0;
    
    for (i = 0; i < length(); ++i) 
    {
      if (cursor != i) 
      {
        FontMgr.drawString(FONT_BIG, g, text[i], Device.WIDTH / 2, lineY, Graphics.TOP | Graphics.HCENTER);
      } 
      else 
      {
        FontMgr.drawString(FONT_BIG, g, text[i], Device.WIDTH / 2, lineY, Graphics.TOP | Graphics.HCENTER);
        engine.pineconeImage.drawImage(g,
                     ((Device.WIDTH 
                     - FontMgr.stringWidth(FONT_BIG, text[i])
                     - 30) >> 1), lineY + 2);
      }
      
      lineY += 18;
    }
  }
}
