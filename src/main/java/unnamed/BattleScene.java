/*
 * Runs one turn-based battle against at most three visible enemies. setup lays out the player, the
 * enemy rows, the action gauges and the bottom panel from image frame sizes. The game loop then
 * calls update for key input and render for drawing, and render also counts the gauges down and
 * resolves hits. The two share the scene-wide state field and the per-unit unitStates array:
 * update moves the scene through the menu (8, 13), targeting (9) and the attack animation (5),
 * while render handles gauge countdown (1), enemy attacks and hit effects, which hand control
 * back. Story steps 21 and 22 show two chained dialogs and hold the gauges back, and dispose frees
 * images, dialog and sprites once the battle is over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Battle screen: layout, input handling and turn logic.
 */
public final class BattleScene {

    /**
     * Its attributes hold the stats that addHpMp reads and clamps; dispose sets this field to
     * null.
     */
    public PlayerSprite player;    // 玩家精灵
    /**
     * Sized to the starting unitCount in setup and never resized; a killed unit stays in its slot
     * and moves through state 7 to state 2.
     */
    public PlayerSprite[] units;   // 敌方精灵数组
    /**
     * Shared by update and render: 1 gauges counting, 5 player attack animation, 8 and 13 command
     * menu, 9 choosing a target, 6 an enemy is acting, 3 the enemy effect plays on the player, 7
     * player defeated, 2 leaving after defeat.
     */
    public int state;              // 主状态机
    /**
     * Counts living enemies; attackUnit decrements it on each kill and ends the battle at zero, so
     * it can drop below units.length.
     */
    public int unitCount;          // 敌方剩余数
    /**
     * Summed from stat 12 of each killed unit and added to player stat 12 on victory.
     */
    public int goldReward = 0;     // 累计金币奖励
    /**
     * Summed from stat 15 of each killed unit and added to player stat 14 on victory.
     */
    public int expReward = 0;      // 累计经验奖励
    /**
     * Its selected index picks the command on confirm (0 attack, 1 skill, 2 items, 3 flee) and
     * also decides the player's attack action in targeting.
     */
    public BattleMenu commandMenu; // 指令菜单
    /**
     * Kept false during the opening dialog until story step 23; render draws the bottom panel only
     * while it is true.
     */
    public boolean showPanel;       // 是否显示底部菜单

    // ── 布局坐标 ──────────────────────────────────────────────
    // 背景
    public int backgroundId = 34;

    // 玩家
    public int playerX, playerY;
    /**
     * Inset 1 px from its frame on every side, so a full bar is actionGaugeWidth - 2 wide; refills
     * set it back to the frame width minus 2, and tickPlayerGauge shrinks it.
     */
    public Rect playerGauge;    // 玩家行动条内层
    public Rect playerGaugeFrame;    // 玩家行动条外框

    // 敌方
    public int unitX = 20;         // 敌方左侧X
    /**
     * Same 1 px inset as the player's bar; tickUnitGauge shrinks each one, and resolvePlayerTurn
     * refills the attacker's.
     */
    public Rect[] unitGauges;          // 敌方行动条内层
    public Rect[] unitGaugeFrames;        // 敌方行动条外框
    /**
     * Row Y of each unit from unitYFor; every unit shares the X in unitX.
     */
    public int[] unitY;            // 敌方Y坐标
    /**
     * Per-unit state: 1 gauge counting, 3 hit by the player, 5 attack animation, 6 waiting, 7
     * dying blink, 13 attack effect on the player, 2 removed.
     */
    public byte[] unitStates;      // 敌方状态
    public boolean[] unitHidden;   // 敌方隐藏
    /**
     * Reset to 0 on death. The unit is drawn on even counts and removed once the count passes 10,
     * so it shows on counts 0, 2, 4, 6, 8 and 10 and is gone after 11 frames.
     */
    public int[] blinkCounts;      // 敌方闪烁计数

    // 行动条渲染常量
    public int actionGaugeHeight = 5;     // 行动条高度
    /**
     * With the 1 px inset, the inner bars are 22 px wide and 3 px high.
     */
    public int actionGaugeWidth = 24;     // 行动条宽度
    public int gaugeColor = 0x8888FF;     // 行动条内层色
    public int gaugeFrameColor = 0xFFFF00;  // 行动条边框色

    // 底部面板布局
    public int panelLeft, panelTop;  // 面板左上角
    /**
     * The three panel gauges take their offset and size from frames 0, 1 and 2 of the panel image,
     * moved by the panel's top-left corner.
     */
    public int hpBarY;              // 第一条Y坐标
    public int hpBarX, mpBarX;    // 第一条X, 第二条X
    public int mpBarY;           // 第二条Y
    /**
     * setup replaces this with the panel frame height plus twice margin before placing units,
     * because unitYFor reads it.
     */
    public int panelHeight = 40;    // 底部面板高度
    public int hpBarHeight;        // 第一条高度
    public int mpBarHeight;      // 第二条高度
    /**
     * One full width shared by the first two gauges and by every enemy's panel gauge; all their
     * current widths are scaled against it.
     */
    public int barWidth;         // 第一条满宽
    /**
     * Kept in step with stat 2 by addHpMp.
     */
    public int hpBarWidth;        // 第一条当前宽度
    /**
     * Kept in step with stat 4 by addHpMp.
     */
    public int mpBarWidth;        // 第二条当前宽度
    public int expBarWidth;  // 第三条当前宽度
    /**
     * Frame 2 of the panel image, moved to screen coordinates in setup; its height is drawn
     * unchanged.
     */
    public Rect expBar;       // 第三条区域
    /**
     * Used as the panel inset and also as the x shift in the draw offset of an attacking unit.
     */
    public int margin = 5;         // 边距

    // 状态文本
    public String lackMessage = Roles.roleNames[Roles.indexOfRole((byte) 4)] + "不够";
    /**
     * Logged with requiredLevels[0] appended when attribute 1 is below that level.
     */
    public String needMessage = "需要" + Roles.roleNames[Roles.indexOfRole((byte) 1)];

    // 效果精灵
    public ItemList hitEffects = null;

    // 战斗数值
    public int playerGaugeStep;      // 玩家行动条每帧减少量
    /**
     * Scaled per unit from that unit's stat 11, at least 1.
     */
    public int[] unitGaugeSteps;       // 敌方行动条每帧减少量
    /**
     * The lesser of unitCount and 3, fixed after setup; loops over unit states use it because
     * unitCount falls as units die.
     */
    public int activeCount;        // 敌方槽位数
    /**
     * render treats -1 as a hit on every living unit, and updateSelection gives an empty frame for
     * any negative value.
     */
    public int selectedUnit;       // 选中的敌方索引

    // 选中框
    public int pulseOffset;        // 选中框动画
    /**
     * Built from the unit's animation bounds moved to its row; render draws no frame while it is
     * null.
     */
    public Rect selectionRect;     // 选中框坐标

    /**
     * A negative value picks random foes by area. Any other value indexes Settings.foeTypes, and
     * encounter 0 also tries to award item 25 on victory.
     */
    public int encounter = -1;
    /**
     * Widths scaled against barWidth by addUnitHp; render reads only the width and draws it at the
     * first gauge's position.
     */
    public Rect[] unitHpBars;  // 选目标时面板中显示的敌方条
    /**
     * attackUnit adds Settings.skillDamage at this index to every player hit, whether from attack
     * or skill.
     */
    public int skillIndex;          // 附加伤害索引

    // 秘技组合键
    public int leftComboStage = 0;
    public int rightComboStage = 0;
    /**
     * Set when the first sequence completes, after which update no longer checks that sequence.
     */
    public boolean leftComboDone = false;
    public boolean rightComboDone = false;
    /**
     * Shared by both sequences and reset to 0 on each accepted key. At 80 per frame, one pending
     * sequence drops back to stage 0 after 25 frames without a key (2000 / 80).
     */
    public int comboTimer;

    // ── Constructor ───────────────────────────────────────────
    public BattleScene(PlayerSprite player, int encounter) {
        this.player = player;
        this.encounter = encounter;
        // setup reads this.player, so the player is stored first.
        setup(encounter);
    }

    /**
     * Initialize battle scene.
     * @param encounter  encounter index, or negative for a random encounter
     */
    private void setup(int encounter) {
        // Show plot dialog for opening scene
        if (Settings.storyStep == 21) {
            // Both chats are loaded now. update opens the second one when the first ends (story
            // step 21 to 22).
            GameCanvas.instance.chatDialog = new ChatDialog();
            GameCanvas.instance.chatDialog.loadChat(Settings.battleOpeningChat);
            GameCanvas.instance.chatDialog.loadChat(Settings.battleOpeningChat2);
            GameCanvas.instance.chatDialog.open(Settings.battleOpeningChat);
            // The panel stays hidden until the opening dialog reaches story step 23.
            showPanel = false;
        } else {
            // Outside the opening scene the panel shows at once.
            showPanel = true;
        }

        // Init effect sprites
        hitEffects = new ItemList(23);
        // Effect 27 plays on a unit when the player strikes; the enemy's strike uses 25 for a
        // fixed encounter and 26 for random ones.
        hitEffects.setPlayerEffect((byte) 27);
        if (encounter >= 0) {
            hitEffects.setEnemyEffect((byte) 25);
        } else {
            hitEffects.setEnemyEffect((byte) 26);
        }

        // Load images
        ImageManager.loadImage(21);
        // Image 21, loaded just above, holds the four corner frames of the target selector;
        // dispose releases it together with the panel and background images.
        commandMenu = new BattleMenu();
        ImageManager.loadImage(Settings.battlePanelImage);
        ImageManager.loadImage(backgroundId);

        // Player position
        Rect pBounds = player.animation.getBounds();
        // The player stands 10 px from the right edge, and its row sits half a sprite height below
        // Y_START.
        playerX = Settings.screenWidth - pBounds.width - 10;
        playerY = Settings.Y_START + (pBounds.height >> 1);

        // Panel position
        Rect panelBounds = ImageManager.getFrameRect(Settings.battlePanelImage, 6);
        // Example: a panel frame 30 high with margin 5 gives panelHeight 40 and puts panelTop 35
        // px above the bottom edge.
        panelHeight = (margin << 1) + panelBounds.height;
        panelLeft = margin;
        panelTop = Settings.screenHeight - margin - panelBounds.height;

        // First gauge
        Rect hpFrame = ImageManager.getFrameRect(Settings.battlePanelImage, 0);
        // Frame offsets are relative to the panel image, so the panel's corner is added to place
        // them on screen.
        hpBarX = panelLeft + hpFrame.x;
        hpBarY = panelTop + hpFrame.y;
        hpBarHeight = hpFrame.height;
        barWidth = hpFrame.width;

        // Second gauge
        Rect mpFrame = ImageManager.getFrameRect(Settings.battlePanelImage, 1);
        mpBarX = panelLeft + mpFrame.x;
        mpBarY = panelTop + mpFrame.y;
        mpBarHeight = mpFrame.height;

        // Third gauge
        expBar = ImageManager.getFrameRect(Settings.battlePanelImage, 2);
        // Converted to screen coordinates in the same way as the first two gauges.
        expBar.x = panelLeft + expBar.x;
        expBar.y = panelTop + expBar.y;
        // Computed once here; addHpMp does not refresh this third gauge.
        expBarWidth = MathUtil.scale(
            player.attributes.getValue((byte) 14), player.attributes.getValue((byte) 15),
            expBar.width, 100);

        // Refresh the gauges without changing values
        addHpMp(0, 0);

        // ── Player action gauge ────────────────────────────────
        playerGauge = new Rect(
            playerX + 1, playerY + 1, actionGaugeWidth - 2, actionGaugeHeight - 2);
        playerGaugeFrame = new Rect(playerX, playerY, actionGaugeWidth, actionGaugeHeight);
        // The battle opens with every gauge counting down.
        state = 1;

        // Player gauge decrease per tick
        playerGaugeStep = MathUtil.scale(
            player.attributes.getValue((byte) 11), 80, playerGauge.width, 100);
        // A step that scales to 0 would never empty the bar, so it becomes 1.
        if (playerGaugeStep == 0) playerGaugeStep = 1;

        // Action 3 is the pose restored after every player turn in update, render and
        // resolvePlayerTurn.
        player.animation.setAction((byte) 3);

        // ── Opponent(s) setup ─────────────────────────────────
        if (encounter >= 0) {
            unitCount = 1;
        } else {
            unitCount = MathUtil.random(1, 3);
        }

        // Caps the visible rows at three; the arrays below are still sized by unitCount.
        if (unitCount < 3) {
            activeCount = unitCount;
        } else {
            activeCount = 3;
        }

        // All per-unit arrays share this length and indexing.
        units = new PlayerSprite[unitCount];
        unitY = new int[unitCount];
        unitStates = new byte[unitCount];
        unitGauges = new Rect[unitCount];
        unitGaugeFrames = new Rect[unitCount];
        unitHpBars = new Rect[unitCount];
        unitGaugeSteps = new int[unitCount];
        unitHidden = new boolean[unitCount];
        blinkCounts = new int[unitCount];

        // Create opponent sprites
        byte facing = 0;
        int spriteType = 0;
        for (int i = 0; i < unitCount; i++) {
            // Determine sprite type
            if (encounter >= 0) {
                // A fixed encounter uses the same foe type for every unit.
                spriteType = Settings.foeTypes[encounter];
            } else {
                // During the opening scene, random foes are always type 22.
                if (Settings.storyStep == 21) {
                    spriteType = 22;
                } else {
                    // Areas 1 to 4 give their first type when random(0, 100) is below 80 and the
                    // second type otherwise, and area 5 gives only type 22. Any other area keeps
                    // the previous unit's type, or 0 for the first unit.
                    switch (GameController.area) {
                        case 1:
                            spriteType = (MathUtil.random(0, 100) < 80) ? 20 : 19;
                            break;
                        case 2:
                            spriteType = (MathUtil.random(0, 100) < 80) ? 19 : 18;
                            break;
                        case 3:
                            spriteType = (MathUtil.random(0, 100) < 80) ? 18 : 21;
                            break;
                        case 4:
                            spriteType = (MathUtil.random(0, 100) < 80) ? 21 : 22;
                            break;
                        case 5:
                            spriteType = 22;
                            break;
                    }
                }
            }

            // Create sprite at position 0,0 (positioned at render)
            units[i] = new PlayerSprite(spriteType, 0, 0, facing);
            // unitYFor needs activeCount, which is set above, to spread the units over their rows.
            unitY[i] = unitYFor(i);
            units[i].animation.setAction((byte) 4);

            // Enemy gauge shown in the bottom panel while targeting
            unitHpBars[i] = new Rect(
                unitX + 1, unitY[i] + 1, barWidth, hpBarHeight);

            // The enemy gauge sits actionGaugeHeight px above the unit's row.
            unitGauges[i] = new Rect(
                unitX + 1, unitY[i] - actionGaugeHeight + 1,
                actionGaugeWidth - 2, actionGaugeHeight - 2);
            unitGaugeFrames[i] = new Rect(
                unitX, unitY[i] - actionGaugeHeight, actionGaugeWidth, actionGaugeHeight);

            // Gauge decrease per tick
            int enemyStr = units[i].attributes.getValue((byte) 11);
            // Same scaling as the player's step, from this unit's stat 11, and likewise raised to
            // at least 1.
            unitGaugeSteps[i] = MathUtil.scale(enemyStr, 80, unitGauges[i].width, 100);
            if (unitGaugeSteps[i] == 0) unitGaugeSteps[i] = 1;

            unitHidden[i] = false;

            // Opening scene: stat 6 set to 10000
            if (Settings.storyStep == 21) {
                units[i].attributes.setValue((byte) 6, 10000);
            }
        }

        // Init state per active unit
        for (int i = 0; i < activeCount; i++) {
            // Units at or beyond activeCount keep state 0 and are never drawn, since render loops
            // only below activeCount.
            unitStates[i] = 1;
        }
    }

    // ── Helpers ───────────────────────────────────────────────

    private int unitYFor(int idx) {
        // A single enemy lines up with the player's row.
        if (activeCount == 1) {
            return playerY;
        }
        // Units share activeCount rows cycled by index, so activeCount must already be set, as it
        // is at 180. Example: screenHeight 208, panelHeight 40, margin 5, three units gives space
        // (208-80-5)/3 = 41 and rows at y 86, 127 and 168.
        int slot = idx % activeCount;
        int space = (Settings.screenHeight - (panelHeight << 1) - margin)
                    / activeCount;
        return margin + panelHeight + ((slot + 1) * space);
    }

    /**
     * Adds the deltas to the player's stats 2 and 4, clamped to their maxima,
     * and updates the panel gauges. Returns the new stat 2 value, or dx
     * unchanged if stat 2 has no maximum.
     */
    public final int addHpMp(int dx, int dy) {
        int maxX = player.attributes.getValue((byte) 3);
        int curX = player.attributes.getValue((byte) 2);
        if (maxX >= 0) {
            // Example: stat 2 at 30 of 50 with dx -40 gives -10, which clamps to 0; the caller
            // gets 0 and treats the player as defeated.
            dx += curX;
            if (dx < 0) dx = 0;
            if (dx > maxX) dx = maxX;
            curX = dx;
            player.attributes.setValue((byte) 2, curX);
            hpBarWidth = MathUtil.scale(curX, maxX, barWidth, 100);
        }

        int maxY = player.attributes.getValue((byte) 5);
        int curY = player.attributes.getValue((byte) 4);
        if (maxY >= 0) {
            dy += curY;
            if (dy < 0) dy = 0;
            if (dy > maxY) dy = maxY;
            curY = dy;
            player.attributes.setValue((byte) 4, curY);
            mpBarWidth = MathUtil.scale(curY, maxY, barWidth, 100);
        }
        // Only the first stat's new value is returned; the second one is only stored.
        return dx;
    }

    /** Adds delta to a unit's HP and updates its panel gauge. */
    private int addUnitHp(int idx, int delta) {
        int maxVal = units[idx].attributes.getValue((byte) 3);
        int val = units[idx].attributes.getValue((byte) 2);
        // Same clamp as addHpMp, applied to the unit's stats 2 and 3. The returned value
        // decides the unit's death in attackUnit.
        if (maxVal >= 0) {
            val += delta;
            if (val < 0) val = 0;
            if (val > maxVal) val = maxVal;
            units[idx].attributes.setValue((byte) 2, val);
            unitHpBars[idx].width =
                MathUtil.scale(val, maxVal, barWidth, 100);
        }
        // With a negative maximum the delta is never added and the old value comes back, so
        // attackUnit sees a death only if stat 2 was already at most 0.
        return val;
    }

    // ── Cleanup ───────────────────────────────────────────────

    public final void dispose() {
        // The chat dialog is created only for the opening scene, so it may be null here.
        if (GameCanvas.instance.chatDialog != null) {
            GameCanvas.instance.chatDialog.release();
            GameCanvas.instance.chatDialog = null;
        }
        commandMenu.release();
        ImageManager.releaseImage(Settings.battlePanelImage);
        ImageManager.releaseImage(backgroundId);
        ImageManager.releaseImage(21);

        // unitCount counts only the living, so every created unit is walked.
        for (int i = 0; i < units.length; i++) {
            units[i].release();
            units[i] = null;
        }

        // After these fields are cleared, update and render would dereference nulls, so the scene
        // must not be updated or drawn again.
        units = null;
        player = null;
        playerGauge = null;
        playerGaugeFrame = null;
        unitStates = null;
        unitGauges = null;
        unitGaugeFrames = null;
        unitHpBars = null;
        unitHidden = null;
        blinkCounts = null;
        selectionRect = null;
    }

    // ── Action gauges ─────────────────────────────────────────

    private void tickPlayerGauge() {
        // Gauge only runs from story step 30 on
        if (Settings.storyStep < 30) return;

        // The empty check runs before the decrement, so the menu opens on the frame after the bar
        // reaches zero or below. Removed (2) and dying (7) units keep their state; every other
        // unit is set to wait.
        if (playerGauge.width <= 0) {
            for (int i = 0; i < activeCount; i++) {
                if (unitStates[i] != 2 && unitStates[i] != 7) {
                    unitStates[i] = 6;
                }
            }
            // State 8 hands input to the command menu in update and makes render draw the
            // commands.
            state = 8;
            return;
        }
        // Example: width 22 with step 3 reaches -2 after eight ticks, and the menu opens on the
        // ninth call.
        playerGauge.width -= playerGaugeStep;
    }

    /**
     * render calls this every frame for each unit in state 1. When the unit's bar empties, that
     * unit takes the turn: the scene moves to state 6, the unit plays attack action 21 in state 5,
     * and the enemy effect restarts.
     */
    private void tickUnitGauge(int idx) {
        // Gauge only runs from story step 23 on
        if (Settings.storyStep < 23) return;

        if (unitStates[idx] == 2 || unitStates[idx] == 7) return;

        if (unitGauges[idx].width <= 0) {
            state = 6;
            // The selector follows the attacking unit, which replaces selectionRect.
            updateSelection(idx);
            unitStates[idx] = 5;
            units[idx].animation.setAction((byte) 21);
            hitEffects.resetEnemyEffect(0);

            // Other living units wait
            for (int i = 0; i < activeCount; i++) {
                // render walks units by index, so putting the others into state 6 here stops a
                // later unit from also acting in the same frame.
                if (i != idx && unitStates[i] != 7 && unitStates[i] != 2) {
                    unitStates[i] = 6;
                }
            }
            return;
        }
        // The attacker's bar is left at or below zero until resolvePlayerTurn refills it.
        unitGauges[idx].width -= unitGaugeSteps[idx];
    }

    // ── Utilities ─────────────────────────────────────────────

    /** Find next non-removed unit in given direction. */
    private int nextAliveUnit(int idx, byte direction) {
        // Wraps an index that is one past either end, as the targeting keys pass selectedUnit - 1
        // or + 1.
        if (idx >= activeCount) idx = 0;
        if (idx < 0) idx = activeCount - 1;
        // Only state 2 counts as removed, so a dying unit in state 7 can still be chosen.
        if (unitStates[idx] != 2) return idx;

        switch (direction) {
            case 0: // search backward
                while (unitStates[idx] == 2) {
                    if (--idx < 0) idx = activeCount - 1;
                }
                break;
            case 1: // search forward
                while (unitStates[idx] == 2) {
                    idx++;
                    if (idx >= activeCount) idx = 0;
                }
                break;
        }
        return idx;
    }

    private void updateSelection(int idx) {
        selectionRect = null;
        if (idx < 0) {
            // A negative index gets an empty Rect instead of a unit's bounds.
            selectionRect = new Rect();
            return;
        }
        // Bounds are relative to the sprite, so the unit's column and row are added to place the
        // frame on screen.
        Rect bounds = units[idx].animation.getBounds();
        selectionRect = new Rect(
            unitX + bounds.x,
            unitY[idx] + bounds.y,
            bounds.width, bounds.height);
    }

    // ── Game loop ─────────────────────────────────────────────

    public final void update() {
        // Opening scene dialog handling
        switch (Settings.storyStep) {
            case 21:
                // Keys are cleared after each use, so one press advances the dialog once; advance
                // returning true is taken as the end of the current chat.
                if (Settings.anyKeyHeld()) {
                    Settings.clearKeys();
                    if (GameCanvas.instance.chatDialog.advance()) {
                        // The story step goes 21, 22, 23. Enemy gauges wait for 23 and the player
                        // gauge for 30.
                        Settings.storyStep = 22;
                        GameCanvas.instance.chatDialog.open(Settings.battleOpeningChat2);
                    }
                }
                break;
            case 22:
                if (Settings.anyKeyHeld()) {
                    Settings.clearKeys();
                    if (GameCanvas.instance.chatDialog.advance()) {
                        // Step 23 starts the enemy gauges and shows the panel.
                        Settings.storyStep = 23;
                        showPanel = true;
                    }
                }
                break;
        }

        // Combo timers
        if (!leftComboDone && leftComboStage > 0) {
            // Each pending sequence adds to the same timer, so with both started it runs out after
            // 13 frames instead of 25.
            comboTimer += 80;
            if (comboTimer >= 2000) {
                leftComboStage = 0;
            }
        }
        if (!rightComboDone && rightComboStage > 0) {
            comboTimer += 80;
            if (comboTimer >= 2000) {
                rightComboStage = 0;
            }
        }

        // ── State machine ─────────────────────────────────────
        switch (state) {
            // State 5: player attack animation finished
            case 5:
                // When the player's attack animation ends, state 13 brings the menu back.
                // Separately, the target's hit effect in render sets the state back to 1 and
                // applies the damage.
                if (player.animation.finished) {
                    player.animation.setAction((byte) 3);
                    state = 13;
                }
                break;

            // States 8, 13: main menu input
            case 8:
            // Both states take the same input: 8 comes from an empty player gauge or from Back,
            // and 13 from the end of an attack animation.
            case 13: {
                // First combo: sets stats 6 and 9 once
                if (!leftComboDone) {
                    // Each accepted key returns at once, so a frame advances at most one stage and
                    // skips menu input.
                    if (leftComboStage == 0 && Settings.checkKey(256, true)) {
                        leftComboStage = 1; comboTimer = 0;
                        return;
                    } else if (leftComboStage == 1 && Settings.checkKey(1024, true)) {
                        leftComboStage = 2; comboTimer = 0;
                        return;
                    } else if (leftComboStage == 2 && Settings.checkKey(16384, true)) {
                        leftComboStage = 3; comboTimer = 0;
                        return;
                    } else if (leftComboStage == 3 && Settings.checkKey(65536, true)) {
                        leftComboStage = 0; comboTimer = 0;
                        leftComboDone = true;
                        player.attributes.setValue((byte) 6, 1000);
                        player.attributes.setValue((byte) 9, 1000);
                        return;
                    }
                }
                // Second combo: adds experience
                if (!rightComboDone) {
                    if (rightComboStage == 0 && Settings.checkKey(65536, true)) {
                        rightComboStage = 1; comboTimer = 0;
                        return;
                    } else if (rightComboStage == 1 && Settings.checkKey(16384, true)) {
                        rightComboStage = 2; comboTimer = 0;
                        return;
                    } else if (rightComboStage == 2 && Settings.checkKey(256, true)) {
                        rightComboStage = 3; comboTimer = 0;
                        return;
                    } else if (rightComboStage == 3 && Settings.checkKey(1024, true)) {
                        rightComboStage = 0; comboTimer = 0;
                        // Adds 10000 to stat 14, then levelUp and addHpMp(0, 0) refresh the stats
                        // and gauges; rightComboDone stays false, so the sequence remains
                        // available.
                        player.attributes.add((byte) 14, 10000);
                        player.levelUp();
                        addHpMp(0, 0);
                        return;
                    }
                }

                // Navigate command menu
                if (Settings.checkAction(2, true)) {
                    commandMenu.moveSelection(true);
                    break;
                }
                if (Settings.checkAction(4, true)) {
                    commandMenu.moveSelection(false);
                    break;
                }

                // Back
                if ((Settings.softKeySide == 0 && Settings.checkKey(64, true))
                    || (Settings.softKeySide != 0 && Settings.checkKey(32, true))) {
                    // Back moves the cursor to the first command. Which soft key means Back flips
                    // with softKeySide, and the other soft key confirms.
                    commandMenu.selected = 0;
                    state = 8;
                    break;
                }

                // Confirm
                if (Settings.checkKey(16, true)
                    || Settings.checkKey(4096, true)
                    || (Settings.softKeySide == 0 && Settings.checkKey(32, true))
                    || (Settings.softKeySide != 0 && Settings.checkKey(64, true))) {

                    switch (commandMenu.selected) {
                        case 0: // 攻击
                            // The target search starts at the last target and steps forward past
                            // removed units.
                            selectedUnit = nextAliveUnit(
                                selectedUnit, (byte) 1);
                            updateSelection(selectedUnit);
                            state = 9;
                            break;

                        case 1: { // 技能
                            // Picks skillDamage[0] as the extra damage added in attackUnit.
                            skillIndex = 0;
                            // The skill needs attribute 1 of at least requiredLevels[0] and
                            // attribute 4 of at least skillMpNeeded[0]. On failure it only logs, and
                            // the menu stays open.
                            int needLevel = Settings.requiredLevels[0];
                            int playerLevel = player.getAttribute((byte) 1);
                            if (playerLevel < needLevel) {
                                GameCanvas.instance.addLog(
                                    needMessage + Settings.requiredLevels[0]);
                                break;
                            }
                            int needMp = Settings.skillMpNeeded[0];
                            int playerMp = player.getAttribute((byte) 4);
                            if (playerMp < needMp) {
                                GameCanvas.instance.addLog(lackMessage);
                                break;
                            }
                            selectedUnit = nextAliveUnit(
                                selectedUnit, (byte) 1);
                            updateSelection(selectedUnit);
                            state = 9;
                            break;
                        }

                        case 2: // 道具 → open inventory
                            GameCanvas.bag.selectTab((byte) 0);
                            GameController.setState(GameController.getState(false), (byte) 28);
                            break;

                        case 3: // 逃跑
                            // A success leaves to screen 18, the same exit used after a victory.
                            if (MathUtil.random(0, 100) > 50) {
                                GameCanvas.instance.addLog("逃跑成功!");
                                GameController.setState((byte) 18, (byte) 4);
                            } else {
                                GameCanvas.instance.addLog("逃跑失败!");
                                // A failed escape costs the turn: the player gauge refills and
                                // every living unit resumes its countdown.
                                playerGauge.width = playerGaugeFrame.width - 2;
                                state = 1;
                                player.animation.setAction((byte) 3);
                                for (int i = 0; i < activeCount; i++) {
                                    if (unitStates[i] != 2
                                        && unitStates[i] != 7) {
                                        unitStates[i] = 1;
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
            }

            // State 9: select target
            case 9: {
                // Navigate targets
                if (Settings.checkAction(0, true)) {
                    // nextAliveUnit wraps -1 to the last active unit and then searches backward.
                    selectedUnit = nextAliveUnit(selectedUnit - 1, (byte) 0);
                    updateSelection(selectedUnit);
                    break;
                }
                if (Settings.checkAction(1, true)) {
                    // One past the last active unit wraps to 0, and the search goes forward.
                    selectedUnit = nextAliveUnit(selectedUnit + 1, (byte) 1);
                    updateSelection(selectedUnit);
                    break;
                }

                // Confirm
                if (Settings.checkAction(8, true)) {
                    // Command 0 plays action 21; the skill command plays action 25.
                    if (commandMenu.selected == 0) {
                        player.animation.setAction((byte) 21);
                    } else {
                        player.animation.setAction((byte) 25);
                    }
                    // State 3 makes render play the player's effect on this unit and call
                    // attackUnit when the effect is done.
                    unitStates[selectedUnit] = 3;
                    hitEffects.resetPlayerEffect(0);
                    state = 5;
                    break;
                }

                // Back
                if ((Settings.softKeySide == 0 && Settings.checkKey(64, true))
                    || (Settings.softKeySide != 0 && Settings.checkKey(32, true))) {
                    // Back returns to the menu and keeps the cursor where it was.
                    state = 8;
                    break;
                }
                break;
            }
        }
    }

    /** Enemy unit attacks the player. */
    private void resolvePlayerTurn(int idx) {
        // A critical hit spawns the floating number with 2 and red, any other hit with 1 and
        // yellow, at the player's position.
        int atk = units[idx].damageAgainst(player);
        if (units[idx].critical) {
            GameCanvas.instance.effects.spawn(
                -atk, playerX, playerY, 2, 16711680);
        } else {
            GameCanvas.instance.effects.spawn(
                -atk, playerX, playerY, 1, 16776960);
        }
        // addHpMp clamps at 0, so a result of exactly 0 means the player has fallen.
        int remainingHp = addHpMp(-atk, 0);
        if (remainingHp == 0) {
            // Player defeated
            state = 7;
            unitGauges[idx].width = unitGaugeFrames[idx].width - 2;
            player.attributes.reset();
            // The player's stats reset, the player returns to Settings.homeArea, and the defeat
            // flag is raised for the screens that follow.
            GameController.area = Settings.homeArea;
            GameController.defeated = true;
            for (int i = 0; i < activeCount; i++) {
                if (unitStates[i] != 2 && unitStates[i] != 7) {
                    unitStates[i] = 6;
                    units[i].animation.setAction((byte) 4);
                    units[i].animation.queueAction((byte) 4);
                }
            }
            return;
        }
        // Otherwise the countdowns resume: the attacker's bar refills, and every living unit, the
        // attacker included, goes back to state 1.
        state = 1;
        player.animation.setAction((byte) 3);
        unitGauges[idx].width = unitGaugeFrames[idx].width - 2;
        for (int i = 0; i < activeCount; i++) {
            if (unitStates[i] != 2 && unitStates[i] != 7) {
                unitStates[i] = 1;
                units[i].animation.setAction((byte) 4);
                units[i].animation.queueAction((byte) 4);
            }
        }
    }

    // ── Player hits an enemy unit ─────────────────────────────

    /**
     * Returns true if a battle-end event was triggered (caller should stop
     * processing units), false to continue.
     */
    private boolean attackUnit(int attackerIdx) {

        // Base damage from player vs unit
        int baseDmg = player.damageAgainst(units[attackerIdx]);

        // Bonus damage by skillIndex
        int totalDmg = baseDmg + Settings.skillDamage[skillIndex];

        // Floating text
        if (player.critical) {
            // The damage number appears at the unit's row before its HP changes.
            GameCanvas.instance.effects.spawn(
                -totalDmg, unitX, unitY[attackerIdx], 2, 0xFF0000);
        } else {
            GameCanvas.instance.effects.spawn(
                -totalDmg, unitX, unitY[attackerIdx], 1, 0xFFFF00);
        }

        // Apply damage to unit HP (addUnitHp updates unitHpBars.width)
        int newHp = addUnitHp(attackerIdx, -totalDmg);

        // A kill puts the unit into state 7 for its blink and banks its stats 12 and 15 as
        // rewards.
        if (newHp <= 0) {
            // ── Unit dies ────────────────────────────────────
            units[attackerIdx].animation.setAction((byte) 4);
            unitStates[attackerIdx] = 7;
            blinkCounts[attackerIdx] = 0;
            unitCount--;

            // Reward accumulation
            goldReward += units[attackerIdx].attributes.getValue((byte) 12);
            expReward += units[attackerIdx].attributes.getValue((byte) 15);

            // All enemies dead → battle victory
            if (unitCount <= 0) {
                // Check if any unit of type 18 is in the battle
                boolean dropperPresent = false;
                // Scans every created unit, living or not, for type 18.
                for (int i = 0; i < units.length; i++) {
                    if (units[i].type == 18) {
                        dropperPresent = true;
                        break;
                    }
                }

                GameCanvas.instance.addLog("获得金钱" + goldReward);
                GameCanvas.instance.addLog("获得经验" + expReward);

                // Apply rewards to player
                player.attributes.add((byte) 12, goldReward);
                player.attributes.add((byte) 14, expReward);

                // Rewards are added before levelUp, so the new experience counts toward this level
                // check.
                if (player.levelUp()) {
                    GameCanvas.instance.addLog("升级了!");
                }

                // Possible item drop
                int dropSlot = -2;
                // A value of -2 means no drop was tried, and a negative addItem result means the
                // bag was full. The type-18 drop needs a roll above 10, area 2, map 27 and item 3
                // not already held.
                if (dropperPresent && MathUtil.random(0, 100) > 10
                    && GameController.area == 2
                    && GameController.mapId == 27
                    && !GameCanvas.bag.hasItem(3)) {
                    dropSlot = GameCanvas.bag.addItem(3);
                }

                // Item for encounter 0
                if (encounter == 0) {
                    // Encounter 0 always tries item 25 and overwrites any earlier dropSlot, so
                    // only this result is logged when both apply.
                    dropSlot = GameCanvas.bag.addItem(25);
                }

                // Log item result
                if (dropSlot != -2) {
                    if (dropSlot < 0) {
                        GameCanvas.instance.addLog("包位不够!");
                    } else {
                        GameCanvas.instance.addLog("获得"
                            + GameCanvas.bag.getItem(dropSlot).name);
                    }
                }

                // Clear effects and leave the battle
                GameCanvas.instance.effects.clear();
                // Returning true tells render to stop its unit loop, because the scene is being
                // left.
                GameController.setState((byte) 18, (byte) 4);
                return true;
            }
        }

        // ── Resume waiting ────────────────────────────────────
        for (int i = 0; i < activeCount; i++) {
            // After a hit that is not the last kill, every living unit resumes its countdown; the
            // just-killed one stays in state 7.
            if (unitStates[i] != 2 && unitStates[i] != 7) {
                unitStates[i] = 1;
                units[i].animation.setAction((byte) 4);
            }
        }
        return false;
    }

    // ── Render ────────────────────────────────────────────────
    public final void render(Graphics g) {
        // Set only for the menu states; the menu is drawn after the panel so it sits on top.
        boolean drawCommands = false;

        // ── Background ────────────────────────────────────────
        ImageManager.drawFrameAnchored(g, backgroundId, 0, 0, 0, 0);

        // ── Render player ─────────────────────────────────────
        player.draw(g, -playerX, -playerY);

        // ── Handle player state ───────────────────────────────
        switch (state) {
            // Only state 1 ticks the player gauge, so the countdown pauses during menus and
            // attacks.
            case 1:
                ImageManager.drawRectOutlineOrFill(g, playerGauge, gaugeColor, true);
                ImageManager.drawRectOutlineOrFill(g, playerGaugeFrame, gaugeFrameColor, false);
                tickPlayerGauge();
                break;

            case 2:
                // Story steps 1 to 29 go to screen 34 with step 100 and the defeat flag
                // cleared; otherwise the battle returns to screen 18.
                if (Settings.storyStep < 30 && Settings.storyStep > 0) {
                    Settings.storyStep = 100;
                    GameController.defeated = false;
                    GameController.setState((byte) 34, (byte) 4);
                    return;
                }
                GameController.setState((byte) 18, (byte) 4);
                return;

            // Defeat shows action 17 for one frame, and case 2 leaves on the next render.
            case 7:
                // Player death
                state = 2;
                player.animation.setAction((byte) 17);
                break;

            case 8:
            case 13:
                drawCommands = true;
                break;
        }

        // ── Render enemy units ────────────────────────────────
        for (int i = 0; i < activeCount; i++) {
            // Skip removed units
            if (unitStates[i] == 2) continue;

            switch (unitStates[i]) {
                case 1: // 待命
                    // Only units in state 1 tick their gauges.
                    units[i].draw(g, -unitX, -unitY[i]);
                    ImageManager.drawRectOutlineOrFill(g, unitGauges[i], gaugeColor, true);
                    ImageManager.drawRectOutlineOrFill(g, unitGaugeFrames[i], gaugeFrameColor, false);
                    tickUnitGauge(i);
                    break;

                case 3: // 受击
                    units[i].draw(g, -unitX, -unitY[i]);
                    // The player's effect plays on the target; once it is done, the player gauge
                    // refills and the damage is applied.
                    hitEffects.drawPlayerEffect(g, unitX, unitY[i]);
                    if (hitEffects.playerEffectDone) {
                        playerGauge.width = playerGaugeFrame.width - 2;
                        state = 1;
                        player.animation.setAction((byte) 3);
                        // A selectedUnit of -1 hits every living unit in turn and stops as soon as
                        // one hit ends the battle.
                        if (selectedUnit == -1) {
                            for (int j = 0; j < activeCount; j++) {
                                if (unitStates[j] != 2 && unitStates[j] != 7) {
                                    if (attackUnit(j)) return;
                                }
                            }
                            break;
                        }

                        if (attackUnit(i)) return;
                    }
                    break;

                case 5: // 出招
                    units[i].draw(g, -unitX + margin, -unitY[i]);
                    // After its attack animation the unit moves to 13 to play its effect on the
                    // player, while the player loops action 11 under state 3.
                    if (units[i].animation.finished) {
                        unitStates[i] = 13;
                        units[i].animation.setAction((byte) 4);
                        state = 3;
                        player.animation.setAction((byte) 11);
                        player.animation.looping = true;
                    }
                    break;

                case 6: // 等待
                    units[i].draw(g, -unitX, -unitY[i]);
                    // Waiting units show the selector only while targeting, and only around
                    // selectedUnit.
                    if (state == 9 && selectionRect != null) {
                        if (i == selectedUnit) {
                            // Frames 0 to 3 of image 21 are the four corners, each pushed outward
                            // by pulseOffset. The last arguments 0, 24, 36 and 40 equal the
                            // Graphics anchor sums TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and
                            // BOTTOM|RIGHT.
                            ImageManager.drawFrameAnchored(
                                g, 21, 0,
                                selectionRect.x - pulseOffset,
                                selectionRect.y - pulseOffset, 0);
                            ImageManager.drawFrameAnchored(
                                g, 21, 1,
                                selectionRect.x + selectionRect.width
                                    + pulseOffset,
                                selectionRect.y - pulseOffset, 24);
                            ImageManager.drawFrameAnchored(
                                g, 21, 2,
                                selectionRect.x - pulseOffset,
                                selectionRect.y + selectionRect.height
                                    + pulseOffset, 36);
                            ImageManager.drawFrameAnchored(
                                g, 21, 3,
                                selectionRect.x + selectionRect.width
                                    + pulseOffset,
                                selectionRect.y + selectionRect.height
                                    + pulseOffset, 40);

                            // Trace: 0 becomes 1, 1 becomes 2, and 2 passes the check, so it
                            // resets to 0.
                            if (pulseOffset++ > 1) pulseOffset = 0;
                        }
                    }
                    break;

                case 7: // 阵亡
                    // The post-increment tests the old count, so the unit is drawn on counts 0, 2,
                    // 4 and so on.
                    if (blinkCounts[i]++ % 2 == 0) {
                        units[i].draw(g, -unitX, -unitY[i]);
                    }
                    if (blinkCounts[i] > 10) {
                        unitStates[i] = 2;
                    }
                    break;

                case 13: // 攻击特效
                    units[i].draw(g, -unitX + margin, -unitY[i]);
                    // The effect is drawn at the player's position; once it is done,
                    // resolvePlayerTurn ends the enemy turn and render stops for this frame.
                    hitEffects.drawEnemyEffect(g, playerX, playerY);
                    if (hitEffects.enemyEffectDone) {
                        resolvePlayerTurn(i);
                        return;
                    }
                    break;
            }
        }

        // ── Bottom panel ──────────────────────────────────────
        if (showPanel) {
            // The box spans the full screen width, panelHeight up from the bottom, behind the
            // panel frame.
            ImageManager.drawBevelBox(g, 0,
                Settings.screenHeight - panelHeight,
                Settings.screenWidth, panelHeight, 0, 0x024CAE);

            // ── Panel background ──────────────────────────────
            ImageManager.drawFrameAnchored(g, Settings.battlePanelImage, 6,
                panelLeft, panelTop, 0);

            // ── Gauges ────────────────────────────────────────
            if (state == 9) {
                // While targeting, the first gauge shows the selected unit's HP width instead of
                // the player's, and the other two gauges are not drawn.
                ImageManager.drawFrame(g, Settings.battlePanelImage, 3,
                    hpBarX, hpBarY, unitHpBars[selectedUnit].width,
                    hpBarHeight, 0);
            } else {
                ImageManager.drawFrame(g, Settings.battlePanelImage, 3,
                    hpBarX, hpBarY, hpBarWidth, hpBarHeight, 0);
                ImageManager.drawFrame(g, Settings.battlePanelImage, 4,
                    mpBarX, mpBarY, mpBarWidth, mpBarHeight, 0);
                ImageManager.drawFrame(g, Settings.battlePanelImage, 5,
                    expBar.x, expBar.y, expBarWidth,
                    expBar.height, 0);
            }
        }

        // ── Battle command menu ───────────────────────────────
        if (drawCommands) {
            // Drawn only in the menu states 8 and 13.
            commandMenu.draw(g);
        }

        // ── Opening scene dialog ──────────────────────────────
        if (Settings.storyStep == 21 || Settings.storyStep == 22) {
            // The chat dialog exists during these steps, created in setup at step 21.
            GameCanvas.instance.chatDialog.draw(g);
        }
    }
}
