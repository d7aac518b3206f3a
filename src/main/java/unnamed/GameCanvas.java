/*
 * Draws the current game screen and turns key and touch input into game key calls. paint chooses
 * what to draw from GameController.getState(false). In the play states it layers the map, the
 * actor with its shadow, the task arrow, the map overlay and the menu. Other states draw a single
 * menu, text box, dialog or battle scene. After the state drawing it clears
 * GameController.fullRedraw and draws the log popups over everything. addLog fills a three-slot
 * ring that drawLog ages on each paint, and touch presses are held in pressedSlot until the
 * release sends the matching key release.
 */
package unnamed;

import ZalteMex.GameLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	/**
	 * Set in the constructor before the GameController is created, so the controller can already
	 * reach this canvas through it.
	 */
	public static GameCanvas        instance;
	/**
	 * Indexed by role position from Roles.indexOfRole, not by role id; Roles sets it to null when
	 * its table is loaded again.
	 */
	public static int[]             stats;

	public static GoodsItem[]       goods;
	public static int               taskIndex = 0,// 当前任务编号
					gameMode = 0;			// 当前是什么游戏模式
	public static boolean           paused = false;		// 是否暂停

	public boolean                  dirty = false;
	public Settings                 settings;
	public GameController           controller;

	public TileMap                  map;			// 地图画面
	public OptionMenu               mainMenu,// 主菜单
					infoScreen,// 信息
					helpScreen;// 帮助
	public TextBox                  helpBox,// 帮助与关于
					promptBox,// 新手提

	storyBox,// 过场剧情
			noticeBox;// 游戏提示

	/**
	 * Drawn in state 27; its forceRedraw is set on a full redraw or while popupDone is set.
	 */
	public MessageBox               panel = null;


	public PlayerSprite             actor;// 人物

	public ParticleEffects          effects;// 粒子特效管理
	public MusicPlayer              musicPlayer;// 背景音乐
	public boolean                  music = true;// 音乐开关
	public Task                     task;// 当前任务数据
	public ChatDialog               chatDialog;// 对话

	/**
	 * 文字菜单*
	 */
	public static Scroller          menu;// 计时滚动显示文本器
	public static int               tickCount = 0;
	public static String            speakerName;// 说话人名字
	public static int               bagSize = 24;// 包裹格数
	public static MessageBox        bag;// 包裹
	public static String            confirmText = "确定";
	public static boolean           busy = false;
	public static long              startTime = 0;

	public BattleScene              battle;// 打斗场景选择界

	// 功能说明文本及其滚动位置
	public String[]                 lines;
	public int                      scrollY, scrollStep, scrollEnd;


	public GameCanvas(Settings s) {
		this.frame = 0;
		this.effects = new ParticleEffects();
		this.popupDone = false;
		instance = this;

		settings = s;

		// Full-screen mode is requested only when spriteCount is positive and spriteSize is zero.
		if (Settings.spriteCount > 0 && Settings.spriteSize == 0)
			setFullScreenMode(true);

		taskIndex = 0;
		// The new controller is not stored here; it is built after instance and settings are set
		// so it sees a ready canvas.
		new GameController(GameLet.instance, instance);
	}


	/**
	 ** Logs
	 **/

	public String[]                 logLines;// 提示文本
	/**
	 * Age of each log slot, raised by 80 on every drawLog call; a line shows while its age is
	 * below 1500, which is 19 paints (ages 0 through 1440).
	 */
	public int[]                    logTimers;// 提示文本计时器
	/**
	 * Next slot to write; it wraps over 0..2, so a fourth log replaces the oldest one.
	 */
	public int                      logHead;// 头指针
	/**
	 * Set by drawLog once any stored line has expired, and set again on each paint while that line
	 * stays in its slot; states 27 and 28 force their panel to redraw when it is set, and only
	 * state 28 clears it.
	 */
	public boolean                  popupDone = false;

	/**
	 * Creates the ring on first use, then writes at logHead and restarts that slot's timer. For
	 * example, after three logs logHead is back at 0, so the next log reuses slot 0 and shows for
	 * a full 1500 again.
	 */
	public final void addLog(final String t) {
		if (logLines == null) {
			logLines = new String[3];
			logTimers = new int[3];
			logHead = 0;
		}
		logTimers[logHead] = 0;
		if (logLines[logHead] != null)
			logLines[logHead] = null;
		logLines[logHead] = t;
		logHead++;
		if (logHead >= 3)
			logHead = 0;
	}


	/**
	 * Stacks the live lines from the top of the screen, each in a box fontHeight + 20 tall.
	 * Because y only grows for lines that are drawn, expired slots leave no gap. The timers of all
	 * three slots advance on every call, whether or not they are drawn.
	 */
	private void drawLog(Graphics g) {
		if (logLines == null)
			return;
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		g.setFont(Settings.smallFont);
		int i, y = 0;
		for (i = 0; i < 3; i++) {
			// draw
			if (logLines[i] != null && logTimers[i] < 1500) {
				ImageManager.drawBox(g, 0, y, Settings.screenWidth, Settings.fontHeight + 20);
				// The clip is set again after drawBox so the text is drawn against the full
				// screen, whatever clip drawBox leaves behind.
				g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
				g.setColor(0xffffff);
				g.drawString(logLines[i], Settings.halfWidth, y + 10, Graphics.HCENTER | Graphics.TOP);
				y += Settings.fontHeight + 20;
			}
			logTimers[i] += 80;
			if (logLines[i] != null && logTimers[i] >= 1500) {
				popupDone = true;
			}
		}
	}

	/**
	 * Loaded on the first drawArrow call. Index 0 is drawn when the task can start and index 1
	 * when it cannot.
	 */
	public Image[] arrowImages = new Image[2];
	/**
	 * Toggles between 0 and 1 on each arrow draw, moving the arrow down one pixel every other
	 * frame.
	 */
	public int frame = 0;

	/**
	 * Centres the arrow on the zone's x and rests its bottom on the zone's top edge, both relative
	 * to the map camera; task, map and actor must be set.
	 */
	private void drawArrow(Graphics g, Rect object) {
		// 画箭头
		if (arrowImages[0] == null) {
			this.arrowImages[0] = ImageManager.createImage("/t1.png");
			this.arrowImages[1] = ImageManager.createImage("/t2.png");
		}
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		if (task.canStart(actor, task.targetId)) {
			g.drawImage(arrowImages[0], object.x - map.cameraX, (object.y - map.cameraY) + frame, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			g.drawImage(arrowImages[1], object.x - map.cameraX, (object.y - map.cameraY) + frame, Graphics.HCENTER | Graphics.BOTTOM);
		}
		frame++;
		if (frame > 1) {
			frame = 0;
		}
	}

	public final void paint(Graphics g) {
		Rect bounds;
		Rect arrowTarget = null;
		int i, arrowBehind = 1;
		switch (GameController.getState(false)) {
			case 1: // 游戏
			case 9:
				if (map == null)
					break;

				// Finds the first type-one zone whose flag equals task.targetId. If the actor's
				// posY is above that zone's bottom edge, arrowBehind becomes 0 and the arrow is
				// drawn after the actor, so it covers the actor. For example, a zone with y 100
				// and height 40 and an actor at posY 120 gives 120 < 140, so the arrow goes on
				// top; at posY 150 the actor is drawn over the arrow.
				if (map.objects.indicesOfTypeOne != null)
					for (i = 0; i < map.objects.indicesOfTypeOne.length; i++) {
						if (task.targetId == map.objects.zoneFlagsA[map.objects.indicesOfTypeOne[i]]) {
							arrowTarget = map.objects.zoneRects[map.objects.indicesOfTypeOne[i]];
							if (actor.posY < arrowTarget.y + arrowTarget.height)
								arrowBehind = 0;
							break;
						}
					}
				else
					arrowTarget = null;

				map.draw(g); // 画地图

				if (arrowBehind != 0 && arrowTarget != null) {
					drawArrow(g, arrowTarget);
				}
				if (actor == null)
					break;

				actor.draw(g, map.cameraX, map.cameraY); // 主角绘制
				bounds = actor.animation.getBounds();
				// The shadow is a one-pixel-high strip just below the actor's feet, as wide as the
				// current animation bounds and offset by their x.
				map.drawShadow(g, actor.posX + bounds.x, actor.posY + 1, bounds.width, 1); // 画阴影

				if (arrowBehind == 0 && arrowTarget != null) {
					drawArrow(g, arrowTarget);
				}

				// The overlay is drawn after the actor so the upper map layer can cover it; the
				// menu is drawn last, over the overlay.
				map.drawOverlay(g);
				menu.draw(g);
				break;
			case 4: // 画 载入界面
				GameFlow.paintSplash(g);
				break;
			case 5: // 画 存储载入画面;
			case 37:
				// States 5 and 37 fill the screen white and centre the guide image on it.
				ImageManager.drawOutlineOrFill(g, 0, 0, Settings.screenWidth, Settings.screenHeight, 0xffffff, true);
				g.drawImage(GameFlow.guideImage, Settings.halfWidth, Settings.halfHeight, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 6: // 画商店
				if (mainMenu != null) {
					mainMenu.draw(g);
				}
				break;
			case 10:
			case 38: // 新手剧情
				if (helpBox != null) {
					helpBox.drawPanel(g);
				}
				break;
			case 11: // 画 信息界面
				if (infoScreen == null)
					break;
				infoScreen.draw(g);
				break;
			case 16:// 功能说明
				ImageManager.drawOutlineOrFill(g, 0, 0, Settings.screenWidth, Settings.screenHeight, 0x000000, true);
				g.setColor(0xffffff);
				g.setFont(Settings.smallFont);
				// lines must be set before state 16 is entered. Line i is drawn at scrollY + i *
				// fontHeight, and the black bar drawn next covers any text in the bottom font row,
				// where the skip label goes.
				for (i = 0; i < lines.length; i++) {
					g.drawString(lines[i], 5, scrollY + i * Settings.fontHeight, 0);
				}
				ImageManager.drawOutlineOrFill(g, 0, Settings.screenHeight - Settings.fontHeight, Settings.screenWidth, Settings.fontHeight, 0x000000, true);
				g.setColor(0xffffff);
				// softKeySide 0 puts the soft-key label on the left, otherwise on the right.
				if (Settings.softKeySide == 0) {
					g.drawString("跳过", 0, Settings.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				} else {
					g.drawString("跳过", Settings.screenWidth, Settings.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
			case 22:
			case 23:
				// On a full redraw the map is painted behind the chatDialog.
				if (GameController.fullRedraw) {
					if (map == null)
						break;
					map.draw(g);
					chatDialog.draw(g);

				} else {
					if (chatDialog == null)
						break;
					chatDialog.draw(g);
				}
				break;
			// Unlike states 1 and 9, this state draws no task arrow and draws the menu before the
			// overlay.
			case 24: // 角色移动模式
				if (map == null)
					break;
				map.draw(g);// 画地图
				if (actor == null)
					break;
				actor.draw(g, map.cameraX, map.cameraY); // 主角绘制
				bounds = actor.animation.getBounds();
				map.drawShadow(g, actor.posX + bounds.x, actor.posY + 1, bounds.width, 1); // 画阴影
				if (menu == null)
					break;
				menu.draw(g);
				map.drawOverlay(g);
				break;
			case 25:
				if (storyBox != null) // 过场剧情
				{
					storyBox.drawPanel(g);
				}
				break;
			case 26:
				if (noticeBox != null) { // 提示界面
					noticeBox.drawPanel(g);
				}
				break;
			case 27:
				if (panel != null) {// 游戏所有的提示
					// A full redraw repaints the map behind the panel and forces the panel to
					// redraw; otherwise only the panel is drawn, and it is forced only when
					// popupDone is set.
					if (GameController.fullRedraw) {
						map.draw(g);
						panel.forceRedraw = true;
						panel.draw(g);
					} else {
						if (popupDone) {
							panel.forceRedraw = true;
						}
						panel.draw(g);
					}

				}
				break;
			case 28:
				// The backdrop is the map, or the battle scene when there is no map. popupDone is
				// cleared here after it forces the bag to redraw.
				if (GameController.fullRedraw) {
					if (map != null)
						map.draw(g);
					else
						battle.render(g);
					bag.forceRedraw = true;
				} else {
					if (this.popupDone) {
						bag.forceRedraw = true;
						this.popupDone = false;
					}
				}
				if (bag == null)
					break;
				bag.draw(g);
				break;
			case 29:
				if (battle == null)
					break;
				battle.render(g);
				// Particle effects are drawn after the battle scene so they appear on top of it.
				effects.draw(g);
				break;
			case 30:
			case 31: // 提示 界面
				if (promptBox != null) {
					promptBox.drawPanel(g);
					g.setColor(0xffffff);
					g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
					// The confirm label goes in the corner on the soft-key side, as in state 16.
					if (Settings.softKeySide == 0) {
						g.drawString(confirmText, 0, Settings.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
					} else {
						g.drawString(confirmText, Settings.screenWidth, Settings.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
				break;
			case 32: // 帮助 画面
				if (helpScreen == null)
					break;
				helpScreen.draw(g);

				break;
			case 34: {
				// State 34 clears the screen to black before drawing the chat dialog.
				ImageManager.drawOutlineOrFill(g, 0, 0, Settings.screenWidth, Settings.screenHeight, 0x000000, true);
				if (chatDialog == null)
					break;
				chatDialog.draw(g);
			}
				break;
			default:
				break;
		}
		// The flag lasts for one paint only, so later paints in states 22, 23, 27 and 28 draw just
		// their top layer.
		if (GameController.fullRedraw)
			GameController.fullRedraw = false;
		// Logs are drawn after every state, so they cover whatever the state drew.
		drawLog(g);
	}

	/**
	 * Keys are dropped during story steps 3–4, 6–20 and 24–29; step 5 and steps 21–23 pass them
	 * through to Settings.pressKey.
	 */
	public final void keyPressed(int k) {
		// keys are ignored in these story steps
		if (Settings.storyStep != 5 && Settings.storyStep > 2 && Settings.storyStep < 21) {
			return;
		}
		if (Settings.storyStep > 23 && Settings.storyStep < 30) {
			return;
		}
		Settings.pressKey(k);
	}

	public final void keyReleased(int k) {
		// keys are ignored in these story steps
		if (Settings.storyStep != 5 && Settings.storyStep > 2 && Settings.storyStep < 21) {
			return;
		}
		if (Settings.storyStep > 23 && Settings.storyStep < 30) {
			return;
		}
		Settings.releaseKey(k);
	}

	/**
	 * -1 while no touch is held. Only one touch is tracked at a time.
	 */
	public static int pressedSlot = -1;

	/**
	 * A press is ignored while another is held. Otherwise the first panel that contains the point
	 * is chosen, and panels 0–6 send soft-left, soft-right, up, left, fire, right and down. A
	 * higher panel index is stored but sends no key. A point outside every panel leaves
	 * pressedSlot at -1.
	 */
	@Override
	public final void pointerPressed(int x, int y) {
		if (pressedSlot == -1) {
			for (int i = 0; i < Settings.panelCount; i++) {
				if (MathUtil.hitTest(x, y, Settings.panels[i])) {
					pressedSlot = i;
					break;
				}
			}

			switch (pressedSlot) {
				case 0:
					keyPressed(Settings.keySoftLeft);
					break;
				case 1:
					keyPressed(Settings.keySoftRight);
					break;
				case 2:
					keyPressed(Settings.keyUp);
					break;
				case 3:
					keyPressed(Settings.keyLeft);
					break;
				case 4:
					keyPressed(Settings.keyFire);
					break;
				case 5:
					keyPressed(Settings.keyRight);
					break;
				case 6:
					keyPressed(Settings.keyDown);
					break;
			}
		}
	}

	/**
	 * Nothing happens on a drag, so sliding off a panel keeps its key held until release.
	 */
	@Override
	public final void pointerDragged(int x, int y) {}

	/**
	 * The held slot's key is released wherever the touch ends; resetting pressedSlot lets the next
	 * press be read.
	 */
	@Override
	public final void pointerReleased(int x, int y) {
		if (pressedSlot != -1) {
			switch (pressedSlot) {
				case 0:
					keyReleased(Settings.keySoftLeft);
					break;
				case 1:
					keyReleased(Settings.keySoftRight);
					break;
				case 2:
					keyReleased(Settings.keyUp);
					break;
				case 3:
					keyReleased(Settings.keyLeft);
					break;
				case 4:
					keyReleased(Settings.keyFire);
					break;
				case 5:
					keyReleased(Settings.keyRight);
					break;
				case 6:
					keyReleased(Settings.keyDown);
					break;
			}

			pressedSlot = -1;
		}
	}
}
