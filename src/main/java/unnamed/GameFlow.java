/*
 * Drives the game's loading, menu and guide screens. updateState reads the current state from
 * GameController and runs the matching loader. When loadProgress goes above 100, it drops the
 * splash images and moves to the next state. The loaders build objects into GameCanvas.instance
 * and the static GameCanvas fields in a fixed order. After each stage they raise loadProgress and
 * force a repaint, so paintSplash can draw the progress ring, and they finish by setting
 * loadProgress to 110. loadSaveData restores a saved record, and startNewGame uses it when a
 * record exists.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlow {

	// 界面加载进度
	public static int loadProgress = 0;

	// 启动画面
	public static Image[] splashImages;
	
	// logo动态过渡
	public static int logoFrame;
	
	// 地图加载状态
	public static boolean mapLoading = false;
	
	// 引导页计数
	public static int guidePage = 0;
	
	// 引导页图片
	public static Image guideImage;

	/**
	 * Clears pending keys, then runs the loader for the current state. States 14, 30 and 18 switch
	 * to state 1 themselves once loading passes 100. Other loaders that leave loadProgress at 110
	 * are finished by the check after the switch, which resets it to 0 and flushes the display.
	 */
	public static void updateState() {
		Settings.clearKeys();
		int gameState = GameController.getState(true);
		switch (gameState) {
			case 6:
				buildMainMenu();
				break;
			case 14:
				startNewGame();
				// loadProgress passes 100 only when a save exists, because startNewGame then calls
				// enterLevel. Without a save, startNewGame sets state 9 and leaves loadProgress at
				// 0, so no switch to state 1 happens here.
				if (loadProgress > 100) {
					splashImages = null;
					System.gc();
					GameController.setState((byte) 1);
					loadProgress = 0;
					return;
				}
				break;
			case 30:
				startNewGame();
				if (loadProgress > 100) {
					splashImages = null;
					System.gc();
					GameController.setState((byte) 1);
					loadProgress = 0;
					return;
				}
				break;
			case 34:
				// Disposes any battle and any previous dialog first, so only the new dialog
				// holding Settings.afterBattleChat stays referenced. The display is then flushed
				// without a state change.
				if (GameCanvas.instance.battle != null) {
					GameCanvas.instance.battle.dispose();
					GameCanvas.instance.battle = null;
					System.gc();
				}
				if (GameCanvas.instance.chatDialog != null) {
					GameCanvas.instance.chatDialog.release();
					GameCanvas.instance.chatDialog = null;
				}
				GameCanvas.instance.chatDialog = new ChatDialog();
				GameCanvas.instance.chatDialog.loadChat(Settings.afterBattleChat);
				GameCanvas.instance.chatDialog.open(Settings.afterBattleChat);
				loadProgress = 0;
				splashImages = null;
				System.gc();
				GameController.flushDisplay();
				return;
			case 3:
				// Each call adds 10. Starting from 0, the eleventh call reaches 110, and the check
				// after the switch resets it and flushes. This branch only fires if loadProgress
				// is already above 100 on entry.
				if (loadProgress > 100) {
					splashImages = null;
					System.gc();
					GameController.flushDisplay();
					return;
				}
				loadProgress += 10;
				break;
			case 18:
				enterLevel();
				if (loadProgress > 100) {
					loadProgress = 0;
					splashImages = null;
					System.gc();
					GameController.setState((byte) 1);
					return;
				}
				break;
			case 5:
				// The previous guide page is dropped before the next one is loaded, so only one
				// page image is held.
				if (guideImage != null) {
					guideImage = null;
					System.gc();
				}
				guideImage = ImageManager.createImage(new StringBuffer("/")
						.append(guidePage).append(".png").toString());
				guidePage++;
				// Guide pages are /0.png upward. A missing file or guidePage reaching 4 ends the
				// guide and moves to state 6 with 11.
				if (guideImage == null || guidePage >= 4) {
					splashImages = null;
					System.gc();
					ImageManager.releaseAll();
					loadProgress = 0;
					GameController.setState((byte) 6, (byte) 11);
					return;
				}
				// A page that loaded is shown by releasing cached images and flushing. guidePage
				// has already moved to the next file for the following call.
				ImageManager.releaseAll();
				GameController.flushDisplay();
				loadProgress = 0;
				break;
			case 16:
				// Builds a scrolling text from the name of the story chat, wrapped to the screen
				// width minus 10.
				GameCanvas.gameMode = 0;
				GameCanvas.instance.chatDialog = new ChatDialog();
				GameCanvas.instance.chatDialog.loadChat(Settings.storyChat);
				GameCanvas.instance.lines = StreamUtil.splitByWidth(
						Settings.smallFont,
						GameCanvas.instance.chatDialog.getChat(Settings.storyChat).name,
						Settings.screenWidth - 10);
				GameCanvas.instance.scrollY = Settings.screenHeight;
				// The text starts at the bottom edge, and scrolling ends when the last line is one
				// line above the top. With 5 lines and fontHeight 12, scrollEnd is -48.
				GameCanvas.instance.scrollEnd = -GameCanvas.instance.lines.length
						* Settings.fontHeight + Settings.fontHeight;
				GameCanvas.instance.scrollStep = 2;
				loadProgress = 0;
				splashImages = null;
				System.gc();
				GameController.flushDisplay();
				return;
			case 9:
				loadLevel();
				break;
			case 38:
				showHelpOrAbout(false);
				break;
			case 10:
				showHelpOrAbout(true);
				break;
			case 13:
				handleMenuSelection();
				break;
			case 29:
				// Falls through into default, which adds nothing.
				playLoadingSequence();
			default:
				break;
		}
		// Shared exit for loaders that set loadProgress to 110.
		if (loadProgress > 100) {
			loadProgress = 0;
			splashImages = null;
			System.gc();
			GameController.flushDisplay();
		}
	}

	/**
	 * Builds the player and a BattleScene from GameController.encounter, and starts track 2 if
	 * music is on. Progress is pushed through 20 to 60 and then up to 100.
	 */
	private static void playLoadingSequence() {
		if (GameCanvas.instance.musicPlayer != null) {
			GameCanvas.instance.musicPlayer.stop();
		}
        GameCanvas.instance.actor = new PlayerSprite(Settings.playerType, 0, 0, 3, Settings.stage);
		loadProgress = 20;
		// serviceRepaints blocks until the queued repaint is painted, so paintSplash draws each
		// progress value before loading continues.
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		GameCanvas.instance.battle = new BattleScene(GameCanvas.instance.actor,
				GameController.encounter);
		loadProgress = 30;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		if (GameCanvas.instance.music) {
			if (GameCanvas.instance.musicPlayer == null) {
				GameCanvas.instance.musicPlayer = new MusicPlayer();
			}
			GameCanvas.instance.musicPlayer.play(2);
		}
		loadProgress = 40;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		loadProgress = 50;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		try {
			Thread.sleep(80L);
		} catch (Exception ignored) {
		}
		loadProgress = 60;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		try {
			Thread.sleep(80L);
		} catch (Exception ignored) {
		}
		// From 60 this runs four times, at 70, 80, 90 and 100, with an 80 ms pause after each.
		while (loadProgress < 100) {
			loadProgress += 10;
			GameCanvas.instance.repaint();
			GameCanvas.instance.serviceRepaints();
			try {
				Thread.sleep(80L);
			} catch (Exception ignored) {
			}
		}
		// 110 is above the 100 that updateState tests, which marks the load as finished.
		loadProgress = 110;
	}

	/**
	 * Reads the record in a fixed order: mapId, facing, spawnY, spawnX, posX, posY, a stat count
	 * and that many stats, taskIndex, three goods ids, the bag title, then GameCanvas.bagSize
	 * entry ids. The writer must use the same order, and bagSize must equal the count that was
	 * saved.
	 */
	public static void loadSaveData() {
		// The record is read as a DataInputStream, so every int is four big-endian bytes and the
		// title uses the modified UTF-8 format of readUTF.
		byte[] saveData = RecordStorage.loadRecord("DragonValor");
		ByteArrayInputStream byteStream = new ByteArrayInputStream(
				saveData);
		DataInputStream dataStream = new DataInputStream(
				byteStream);
		try {
            GameController.mapId = dataStream.readInt();
            GameController.facing = dataStream.readInt();
            GameController.spawnY = dataStream.readInt();
            GameController.spawnX = dataStream.readInt();
            GameController.posX = dataStream.readInt();
            GameController.posY = dataStream.readInt();
			int statCount = dataStream.readInt();
			// The array is sized from the stored count and replaces GameCanvas.stats completely.
			int[] statValues = new int[statCount];
			for (int j = 0; j < statCount; j++) {
				statValues[j] = dataStream.readInt();
			}
			GameCanvas.stats = statValues;
			GameCanvas.taskIndex = dataStream.readInt();
			int goodsCount = 3;
			GoodsItem[] goodsItems = new GoodsItem[goodsCount];
			for (int slot = 0; slot < goodsCount; slot++) {
				int goodsId;
				// A negative id marks an empty goods slot, which is stored as null.
				if ((goodsId = dataStream.readInt()) >= 0) {
					goodsItems[slot] = new GoodsItem(goodsId);
				} else {
					goodsItems[slot] = null;
				}
			}
			GameCanvas.goods = goodsItems;
			// The bag capacity comes from the current GameCanvas.bagSize, not from the record.
			// Negative entries are skipped, so the bag can end up with fewer items than its
			// capacity.
			int capacity = GameCanvas.bagSize;
			GameCanvas.bag = new MessageBox(
					dataStream.readUTF(), capacity, new Rect(10, 10,
							Settings.screenWidth - 20, Settings.screenHeight
									- 20));
			for (int n = 0; n < capacity; n++) {
				int entry;
				if ((entry = dataStream.readInt()) >= 0) {
					GameCanvas.bag.addItem(entry);
				}
			}
			// Any failed read jumps to the catch. Fields assigned before that read keep their new
			// values, and the streams are not closed.
			dataStream.close();
			byteStream.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * With a save, restores it, builds the saved task and its chats, then loads the saved map
	 * through enterLevel. Without one, it sets state 9, which updateState handles later with
	 * loadLevel.
	 */
	private static void startNewGame() {
		loadProgress = 0;
		if (RecordStorage.hasRecords("DragonValor")) {
			mapLoading = true;
			Settings.storyStep = 100;
			GameCanvas.gameMode = 0;
			loadSaveData();
			GameCanvas.tickCount = -1;
			Task task = new Task(GameCanvas.taskIndex);
			GameCanvas.instance.task = task;
			
			ChatDialog chatDialog = new ChatDialog();
			chatDialog.loadChat(task.startChat);
			chatDialog.loadChat(task.finishChat);
			GameCanvas.instance.chatDialog = chatDialog;
			GameCanvas.menu = new Scroller();
			// enterLevel finds the task and chatDialog already set, so it keeps these instead of
			// building new ones.
			enterLevel();
			return;
		}
		GameController.setState((byte) 9, (byte) 4);
	}

	/**
	 * Fills the screen with a TextBox read from /help.txt or /about.txt. Progress then climbs from
	 * 10 to 100 in nine 80 ms steps and is set to 110.
	 */
	private static void showHelpOrAbout(boolean showHelp) {
		if (showHelp) {
			GameCanvas.instance.helpBox = new TextBox("帮助", "/help.txt",
					new Rect(0, 0, Settings.screenWidth, Settings.screenHeight));
		} else {
			GameCanvas.instance.helpBox = new TextBox("关于", "/about.txt",
					new Rect(0, 0, Settings.screenWidth, Settings.screenHeight));
		}
		GameCanvas.instance.helpBox.addFlag(1);
		loadProgress = 10;
		while (loadProgress < 100) {
			loadProgress += 10;
			GameCanvas.instance.repaint();
			GameCanvas.instance.serviceRepaints();
			try {
				Thread.sleep(80L);
			} catch (Exception ignored) {
			}
		}
		loadProgress = 110;
	}

	/**
	 * Disposes any battle, releases cached images and stops music, then loads /maps/<mapId>. It
	 * places the player, enters the map and starts track 1 when music is on.
	 */
	private static void enterLevel() {
		TileMap loadedMap;
        if (GameCanvas.instance.battle != null) {
            GameCanvas.instance.battle.dispose();
            GameCanvas.instance.battle = null;
            System.gc();
        }
		
	    ImageManager.releaseAll();
		 if (GameCanvas.instance.musicPlayer != null) {
	            GameCanvas.instance.musicPlayer.stop();
	        }
		 loadedMap = new TileMap(new StringBuffer().append("/maps/")
				.append(GameController.mapId).toString(), GameController.mapId);
		GameCanvas.instance.map = loadedMap;
		loadProgress = 20;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		PlayerSprite player;
		// If consumeRespawn returns true, pausing is cleared before the player is placed.
		if (GameController.consumeRespawn()) {
			GameCanvas.paused = false;
		}
		if (GameController.useEntryPoint) {
			// The flag is cleared here, so the entry point is used for this load only. Later loads
			// use the saved position.
			GameController.useEntryPoint = false;
			// 查找地图入口点
			int j = loadedMap.zones.indexOfType(0, (byte) 2);
			short spawnX = 0;
			short spawnY = 0;
			byte facing = 0;
			// The zone's B value is the tile column and A is the row, and pixels are tiles times
			// tile size. With B=3, A=5 and 16-pixel tiles, the player starts at (48, 80) and
			// setSpawn gets (5, 3). With no matching zone, the player starts at 0,0 facing 0.
			if (j >= 0) {
				spawnX = loadedMap.zones.zoneFlagsB[j];
				spawnY = loadedMap.zones.zoneFlagsA[j];
				facing = (byte)loadedMap.zones.zoneFlagsC[j];
			}
			player =  new PlayerSprite(
					Settings.entryPlayerType, spawnX
							* loadedMap.tileWidth, spawnY
							* loadedMap.tileHeight, facing);
			player.map = loadedMap;
			GameCanvas.instance.actor = player;
			loadedMap.setSpawn(spawnY, spawnX);
		} else {
			player = new PlayerSprite(
					Settings.playerType, GameController.posX, GameController.posY, GameController.facing);
			player.map = loadedMap;
			GameCanvas.instance.actor = player;
			loadedMap.setSpawn(GameController.spawnY, GameController.spawnX);
		}
		loadProgress = 40;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		GameCanvas.instance.map.enter();
		loadProgress = 50;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		// Cleared only after map.enter, so it covers the whole map setup started in startNewGame.
		mapLoading = false;

		 if (GameCanvas.instance.music) {
	            if (GameCanvas.instance.musicPlayer == null) {
	                GameCanvas.instance.musicPlayer = new MusicPlayer();
	            }
        GameCanvas.instance.musicPlayer.play(1);
		 }
		loadProgress = 60;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		// The task and chats are built only when missing, so those made by startNewGame survive.
		if (GameCanvas.instance.task == null) {
			GameCanvas.instance.task = new Task(GameCanvas.taskIndex);
		}
		if (GameCanvas.instance.chatDialog == null) {
			GameCanvas.instance.chatDialog = new ChatDialog();
			GameCanvas.instance.chatDialog.loadChat(GameCanvas.instance.task.startChat);
			GameCanvas.instance.chatDialog.loadChat(GameCanvas.instance.task.finishChat);
		}
		GameCanvas.instance.task.started = true;
		if (GameCanvas.menu == null) {
			GameCanvas.menu = new Scroller();
		}
		loadProgress = 70;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		// From 70 this takes three 80 ms steps to reach 100.
		while (loadProgress < 100) {
			loadProgress += 10;
			GameCanvas.instance.repaint();
			GameCanvas.instance.serviceRepaints();
			try {
				Thread.sleep(80L);
			} catch (Exception ignored) {
			}
		}
		loadProgress = 110;
	}

	/**
	 * Starts a fresh level. It builds the new map before disposing the old one, resets the task to
	 * index 0, and places the player at the map's entry zone. It also creates a new bag titled
	 * with the player's name and a new Scroller, then enters the map.
	 */
	private static void loadLevel() {
		PlayerSprite player = null;
		 if (GameCanvas.instance.musicPlayer != null) {
	            GameCanvas.instance.musicPlayer.stop();
	        }
		TileMap newMap;
		if (Settings.storyStep == 1) {
			// storyStep 1 selects the map numbered stepOneMap, and any other value uses
			// startMap. It is set to 2 after loading, so only the first load uses stepOneMap.
			newMap = new TileMap(new StringBuffer().append("/maps/")
					.append(Settings.stepOneMap).toString(),
					Settings.stepOneMap);
		} else {
			newMap = new TileMap(new StringBuffer().append("/maps/")
					.append(Settings.startMap).toString(),
					Settings.startMap);
		}
		while (GameCanvas.instance.map != null) {
			GameCanvas.instance.map.dispose();
			GameCanvas.instance.map = null;
			System.gc();
		}
		GameCanvas.instance.map = newMap;
		loadProgress = 10;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		while (GameCanvas.instance.task != null) {
			GameCanvas.instance.task = null;
			System.gc();
		}
		GameCanvas.taskIndex = 0;
		GameCanvas.tickCount = -1;
		// The task is always built for taskIndex 0, which is set just above.
		Task task = new Task(GameCanvas.taskIndex);
		// The task starts already running only when storyStep is 100 or more.
		if (Settings.storyStep >= 100) {
			task.started = true;
		}
		GameCanvas.instance.task = task;
		while (GameCanvas.instance.chatDialog != null) {
			GameCanvas.instance.chatDialog.release();
			GameCanvas.instance.chatDialog = null;
			System.gc();
		}
		ChatDialog chatDialog = new ChatDialog();
		chatDialog.loadChat(task.startChat);
		chatDialog.loadChat(task.finishChat);
		GameCanvas.instance.chatDialog = chatDialog;
		loadProgress = 20;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
			// The old actor is disposed before the new PlayerSprite is created for the same slot.
			while (GameCanvas.instance.actor != null) {
				GameCanvas.instance.actor.dispose();
				GameCanvas.instance.actor = null;
				System.gc();
			}
		TileMap	currentMap = GameCanvas.instance.map;
			// 查找地图入口点
			int i = currentMap.zones.indexOfType(0, (byte) 2);
			short spawnX = 0;
			short spawnY = 0;
			byte facing = 0;
			// As in enterLevel, zone B is the column and A the row. With no matching zone, the
			// player stands at 0,0 facing 0.
			if (i >= 0) {
				spawnX = currentMap.zones.zoneFlagsB[i];
				spawnY = currentMap.zones.zoneFlagsA[i];
				facing = (byte)currentMap.zones.zoneFlagsC[i];
			}
			player = new PlayerSprite(
					Settings.entryPlayerType, spawnX
							* currentMap.tileWidth, spawnY
							* currentMap.tileHeight, facing);
			player.map = currentMap;
			GameCanvas.instance.actor = player;
			currentMap.setSpawn(spawnY, spawnX);
		loadProgress = 30;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
			while (GameCanvas.bag != null) {
				GameCanvas.bag.dispose();
				GameCanvas.bag = null;
				System.gc();
			}
			// The bag rectangle is inset 10 pixels on every side. On a 240x320 screen it is
			// Rect(10, 10, 220, 300).
			GameCanvas.bag = new MessageBox(GameCanvas.instance.actor.info.getName((byte)0) + "的包裹",
							GameCanvas.bagSize, new Rect(10, 10,
									Settings.screenWidth - 20,
									Settings.screenHeight - 20));
		loadProgress = 40;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
			GameCanvas.menu = new Scroller();
		loadProgress = 50;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		GameCanvas.instance.map.enter();
		loadProgress = 60;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
 if (GameCanvas.instance.music) {
            if (GameCanvas.instance.musicPlayer == null) {
                GameCanvas.instance.musicPlayer = new MusicPlayer();
             }
            GameCanvas.instance.musicPlayer.play(1);
        }
		loadProgress = 70;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		if (Settings.storyStep == 1) {
			Settings.storyStep = 2;
		}
		loadProgress = 80;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		// From 80 this takes two 80 ms steps to reach 100.
		while (loadProgress < 100) {
			loadProgress += 10;
			GameCanvas.instance.repaint();
			GameCanvas.instance.serviceRepaints();
			try {
				Thread.sleep(80L);
			} catch (Exception ignored) {
			}
		}
		loadProgress = 110;
	}

	/**
	 * Acts on the type byte of the item under the cursor, not its position. The settings item
	 * carries type 5 and exit carries type 4, although exit is added after settings. The menu is
	 * released before the switch.
	 */
	private static void handleMenuSelection() {
		OptionMenu optionMenu = GameCanvas.instance.mainMenu;
		byte selection = optionMenu.types[optionMenu.cursor];
		optionMenu.release();
		GameCanvas.instance.mainMenu = null;
		System.gc();
		switch (selection) {
		case 0:
			GameController.setState((byte) 16, (byte) 4);
			break;
		case 1:
			GameController.setState((byte) 14, (byte) 4);
			break;
		case 2:
			GameController.setState((byte) 10, (byte) 4);
			break;
		case 3:
			GameController.setState((byte) 38, (byte) 4);
			break;
		case 4:
			GameController.setState((byte) 3, (byte) 4);
			// Resets progress so the count in state 3 starts from 0.
			loadProgress = 0;
			return;
		case 5:
			GameCanvas.instance.music = !GameCanvas.instance.music;
			// Toggles music and returns to state 6, where buildMainMenu rebuilds the menu.
			ImageManager.releaseAll();
			GameController.setState((byte) 6, (byte) 11);
			return;
		}
		loadProgress = 0;
	}


	/**
	 * Builds the main menu, adding each item with the type byte that handleMenuSelection
	 * dispatches on. Progress steps from 10 to 60, then climbs to 100 in 80 ms steps and is set to
	 * 110.
	 */
	private static void buildMainMenu() {
		OptionMenu mainMenu = new OptionMenu();
		mainMenu.setAlignment(3);
		GameCanvas.instance.mainMenu = mainMenu;
		loadProgress = 10;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		mainMenu.addItem("新的游戏", (byte) 0);
		loadProgress = 20;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		mainMenu.addItem("旧的回忆", (byte) 1);
		loadProgress = 30;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		mainMenu.addItem("游戏帮助", (byte) 2);
		mainMenu.addItem("游戏关于", (byte) 3);
		loadProgress = 40;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		mainMenu.addItem("游戏设置", (byte) 5);
		loadProgress = 50;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		mainMenu.addItem("退出游戏", (byte) 4);
		loadProgress = 60;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		while (loadProgress < 100) {
			loadProgress += 10;
			GameCanvas.instance.repaint();
			GameCanvas.instance.serviceRepaints();
			try {
				Thread.sleep(80L);
			} catch (Exception ignored) {
			}
		}
		loadProgress = 110;
	}

	public static void paintSplash(Graphics gph) {
		// States 5, 7, 17 and 36 draw nothing here. Every other state draws the loading screen.
		switch (GameController.getState(true)) {
		case 5:
		case 7:
		case 17:
		case 36:
			break;
		default:
			// The two images are loaded lazily on the first paint after splashImages was cleared.
			if (splashImages == null) {
				splashImages = new Image[2];
				splashImages[0] = ImageManager.createImage("/loadtext.png");
				splashImages[1] = ImageManager.createImage("/logo2.png");
			}
			gph.setColor(0);
			gph.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
			// If either image failed to load, the screen is left cleared to black.
			if ((splashImages == null) || (splashImages[0] == null)
					|| (splashImages[1] == null)) {
				break;
			}
			gph.setColor(13369344);
			// Draws a full disc the size of the logo behind it, with the logo centred on top.
			// Anchor 3 is HCENTER plus VCENTER.
			gph.fillArc(Settings.halfWidth - (splashImages[1].getWidth() >> 1),
					Settings.halfHeight - (splashImages[1].getHeight() >> 1),
					splashImages[1].getWidth(), splashImages[1].getHeight(), 0,
					360);
			gph.drawImage(splashImages[1], Settings.halfWidth,
					Settings.halfHeight, 3);
			gph.setColor(3355443);
			// A second disc sector starting at -40 degrees covers 360 minus the angle
			// MathUtil.scale derives from loadProgress, so the covered part changes as loading
			// advances. The logo is then drawn again on top.
			gph.fillArc(
					Settings.halfWidth - (splashImages[1].getWidth() >> 1),
					Settings.halfHeight - (splashImages[1].getHeight() >> 1),
					splashImages[1].getWidth(), splashImages[1].getHeight(),
					-40, 360 - MathUtil.scale(loadProgress, 100, 360, 100));
			gph.drawImage(splashImages[1], Settings.halfWidth,
					Settings.halfHeight, 3);
			// The text is drawn when logoFrame was 0, 1 or 2 before the increment and skipped when
			// it was 3, so it shows on three of every four paints.
			if (logoFrame++ > 2) {
				logoFrame = 0;
				break;
				 }
			// Anchor 33 is HCENTER plus BOTTOM, so the text sits centred on the bottom edge.
			gph.drawImage(splashImages[0], Settings.halfWidth,
					Settings.screenHeight, 33);
		}
	}
}
