/*
 * Models the player's paddle in a brick-breaking game: its position and speed are kept in
 * fixed-point units with 8 fractional bits, its width comes from Game.racketWidths by index, and
 * power-up flags enable the magnet, turret and attract extras. Each tick, update carries a held
 * ball, ends timed modes, moves and clamps the paddle, and advances the shots. draw renders the
 * paddle, its thruster, the magnet and turret overlays, and the shots. tryFire starts turret shots
 * and arms the attract pull, which updateShots then applies through the static hookCooldown. Shot
 * slots and sprites are static, so all instances share them.
 */
package game.breakout;

import javax.microedition.lcdui.Graphics;

final class Racket {

    /**
     * Horizontal centre in fixed-point units (pixels times 256); update keeps the paddle within
     * 5376..55296, that is pixels 21..216.
     */
    int posX;
    /**
     * Top edge in fixed-point units; draw rewrites it every frame from Game.racketY or the pong
     * row, minus the recoil offset.
     */
    public int posY;
    /**
     * Horizontal velocity in units per update; its sign also picks which thruster draw shows.
     */
    int speedX;

    static Sprite racketImage;
    static Sprite pongRacketImage;
    static Sprite magnetImage;
    static Sprite turretImage;
    static Sprite reactorImage;
    Animation reactorAnim;
    Animation magnetAnim;
    boolean magnetFlip;
    boolean turretFlip;
    Animation turretAnim;

    /**
     * Width in fixed-point units, recomputed from Game.racketWidths[index] on every update.
     */
    int width;

    /**
     * Active power-up bits; seenFlags collects every bit ever added, and update copies it back
     * into flags when a timed mode ends.
     */
    public int flags;
    public int seenFlags;

    static final int FLAG_LASER    = 1;
    static final int FLAG_MAGNET   = 2;
    static final int FLAG_TURRET   = 8;
    static final int FLAG_ATTRACT  = 16;
    static final int FLAG_EXPIRE   = 32;
    static final int FLAG_BLINK    = 0x4000;

    int mode;
    static final int MODE_NONE     = 0;
    static final int MODE_EXPIRED  = 1;
    static final int MODE_TEMP_EXP = 2;

    int stateTimer;
    int frameCounter;

    /**
     * Ball held on the paddle; while held, its vx is reused as the offset from posX, and
     * releaseBall clears this field.
     */
    Ball hookedBall;
    static boolean suppressed = false;

    static boolean isLoaded = false;

    boolean shakePending = false;

    /**
     * Recoil in pixels: tryFire sets phase to -3, and draw advances it by phaseStep each frame
     * while it is non-zero.
     */
    int phase = 0;
    int phaseStep = 0;

    int index;

    /**
     * Shots rise 2304 units, 9 pixels, per update, with four slots per side.
     */
    static final int SHOT_Y_STEP = 2304;
    static final int SHOT_MAX_COUNT = 4;

    /**
     * Bottom of the paddle, 10 pixels (2560 units) under posY.
     */
    public final int getBottomY() {
        return posY + 2560;
    }

    /**
     * Each live shot is three 6-pixel vertical lines, yellow in the middle and red on both sides.
     * A shot is drawn only once its pixel y exceeds 40, the top of the brick grid used by
     * updateShots.
     */
    private void drawShotMarkers(Graphics g) {
        if ((flags & FLAG_TURRET) == 0) return;

        for (int i = 0; i < SHOT_MAX_COUNT; i++) {
            if (shotYLeft[i] > 0 && (shotYLeft[i]>>8) > 40) {
                g.setColor(255, 255, 0);
                g.drawLine(shotXLeft[i]>>8, shotYLeft[i]>>8, shotXLeft[i]>>8, (shotYLeft[i]>>8) + 5);
                g.setColor(255, 0, 0);
                g.drawLine(1 + (shotXLeft[i]>>8), shotYLeft[i]>>8, 1 + (shotXLeft[i]>>8), (shotYLeft[i]>>8) + 5);
                g.drawLine((-1) + (shotXLeft[i]>>8), shotYLeft[i]>>8, (-1) + (shotXLeft[i]>>8), (shotYLeft[i]>>8) + 5);
            }
            if (shotYRight[i] > 0 && (shotYRight[i]>>8) > 40) {
                g.setColor(255, 255, 0);
                g.drawLine(shotXRight[i]>>8, shotYRight[i]>>8, shotXRight[i]>>8, (shotYRight[i]>>8) + 5);
                g.setColor(255, 0, 0);
                g.drawLine(1 + (shotXRight[i]>>8), shotYRight[i]>>8, 1 + (shotXRight[i]>>8), (shotYRight[i]>>8) + 5);
                g.drawLine((-1) + (shotXRight[i]>>8), shotYRight[i]>>8, (-1) + (shotXRight[i]>>8), (shotYRight[i]>>8) + 5);
            }
        }
    }

    final void draw(Graphics g, boolean pongMode) {
        int recoilOffset;
        // While blinking, frameCounter advances only in game state 5 and runs a 104-frame cycle:
        // frames 0..11 and 52..63 flicker (hidden when frameCounter % 6 < 3), 12..51 are hidden,
        // and 64..103 are shown. The early return also skips the shot markers.
        if ((flags & FLAG_BLINK) != 0) {
            if (Game.gameState == 5) {
                frameCounter++;
            }
            int cycle = frameCounter % 104;
            if ((cycle < 12 && frameCounter % 6 < 3) ||
                (cycle >= 12 && (cycle < 52 || (cycle < 64 && frameCounter % 6 < 3)))) {
                return;
            }
        }

        g.setColor(0xffffff);
        recoilOffset = 0;

        // shakePending, set by tryFire, makes the first frame after a shot apply phase; phase then
        // keeps moving by phaseStep for as long as it stays non-zero. With phase -3 the offset is
        // -768, so the paddle sits 3 pixels below Game.racketY.
        if (shakePending) {
            shakePending = false;
            phase += phaseStep;
            recoilOffset = phase << 8;
        } else if (phase != 0) {
            phase += phaseStep;
            recoilOffset = phase << 8;
        }

        // Pong mode pins the paddle to row 10752 (42 pixels); in game states 50 and 51, posY keeps
        // its last value.
        if (pongMode) {
            posY = 10752 - recoilOffset;
        } else if (Game.gameState != 50 && Game.gameState != 51) {
            posY = Game.racketY - recoilOffset;
        }

        int borderColor;
        int glowColor;
        int brightColor;
        drawShotMarkers(g);

        // Colours swap whenever the paddle is off its resting row, for instance during recoil, so
        // the three-line strip under the sprite changes shade.
        if (posY != Game.racketY && !(posY == 10752 && pongMode)) {
            brightColor = 0x12ffff;
            glowColor = 0x0444ff;
            borderColor = 0x12ffff;
        } else {
            glowColor = 0x12ffff;
            borderColor = 0x0444ff;
            brightColor = 0x0444ff;
        }

        Sprite.graphics = g;
        // index picks one of five entries in Game.racketWidths; any other value stops here, with
        // only the shot markers drawn.
        if (index < 0 || index >= 5) return;

        Sprite.anchor = 0;

        int xLeft  = (posX >> 8) - Game.racketWidths[index] / 2;
        int xRight = (posX >> 8) + Game.racketWidths[index] / 2;
        int yTop   = posY >> 8;

        int yPongOffset = pongMode ? 6 * Game.scale : 0;

        // At the pong row the strip is drawn 2 pixels lower.
        if (posY == 10752) {
            g.setColor(brightColor);
            g.drawLine(xLeft + 6, yTop + yPongOffset + 2, xRight - 6, yTop + yPongOffset + 2);
            g.setColor(glowColor);
            g.drawLine(xLeft + 6, yTop + 1 + yPongOffset + 2, xRight - 6, yTop + 1 + yPongOffset + 2);
            g.setColor(borderColor);
            g.drawLine(xLeft + 6, yTop + 2 + yPongOffset + 2, xRight - 6, yTop + 2 + yPongOffset + 2);
        } else {
            g.setColor(brightColor);
            g.drawLine(xLeft + 6, yTop + yPongOffset, xRight - 6, yTop + yPongOffset);
            g.setColor(glowColor);
            g.drawLine(xLeft + 6, yTop + 1 + yPongOffset, xRight - 6, yTop + 1 + yPongOffset);
            g.setColor(borderColor);
            g.drawLine(xLeft + 6, yTop + 2 + yPongOffset, xRight - 6, yTop + 2 + yPongOffset);
        }

        Game.drawingRacket = true;

        int pongXOffset = pongMode ? 3 * Game.scale : 0;

        // Index 0 is drawn from the two edge frames alone. Otherwise the middle is tiled with
        // 3-pixel frames: for width 60 and scale 1, stretchLen is 10, so 11 tiles start at
        // xLeft+15 through xLeft+45, with end pieces at xLeft+13 and xRight-15.
        if (index != 0) {
            int stretchLen = (Game.racketWidths[index] - 30 * Game.scale) / 3;
            int xSrcOff = 15 * Game.scale;

            for (int tx = 0; tx < stretchLen + 1; tx++) {
                Sprite body = pongMode ? pongRacketImage : racketImage;
                body.drawFrame(2, xLeft + xSrcOff + tx * 3 + pongXOffset, yTop + 2 * Game.scale, 0);
            }

            if (pongMode) {
                pongRacketImage.drawFrame(1, xLeft + 13 * Game.scale + pongXOffset, yTop + 2 * Game.scale, 0);
                pongRacketImage.drawFrame(1, xRight - 15 * Game.scale + pongXOffset, yTop + 2 * Game.scale, 2);
            } else {
                racketImage.drawFrame(1, xLeft + 13 * Game.scale + pongXOffset, yTop + 2 * Game.scale, 0);
                racketImage.drawFrame(1, xRight - 15 * Game.scale + pongXOffset, yTop + 2 * Game.scale, 2);
            }
        }

        int edgeXSrc  = pongMode ? 14 * Game.scale : 0;
        int edgeYSrc  = pongMode ? Game.scale : 0;
        Sprite edgeImage = pongMode ? pongRacketImage : racketImage;

        // Edge frame 0 goes at each end; the right one uses transform 2 and starts 13*scale pixels
        // left of xRight.
        edgeImage.drawFrame(0, xLeft  + edgeXSrc, yTop + edgeYSrc, 0);
        edgeImage.drawFrame(0, xRight - 13 * Game.scale + edgeXSrc, yTop + edgeYSrc, 2);

        int reactorYOffset = pongMode ? -3 * Game.scale : 0;

        // The thruster shows on the trailing end: animation 1 at the left when moving right,
        // animation 0 at the right when moving left, and nothing when speedX is zero.
        if (speedX > 0) {
            reactorAnim.setAnimation(1);
            reactorAnim.setPosition((xLeft + 3 * Game.scale) << 8, (yTop + 5 * Game.scale + reactorYOffset) << 8);
            reactorAnim.draw(0, 0, 0, true);
        }
        if (speedX < 0) {
            reactorAnim.setAnimation(0);
            reactorAnim.setPosition((xRight - 4 * Game.scale) << 8, (yTop + 5 * Game.scale + reactorYOffset) << 8);
            reactorAnim.draw(0, 0, 0, true);
        }

        if ((flags & FLAG_MAGNET) != 0) {
            // magnetFlip plays animation 1 from its start once and is then cleared; later frames
            // request animation 0 without a restart.
            if (magnetFlip) {
                magnetAnim.restart = true;
                magnetAnim.setAnimation(1);
                magnetFlip = false;
            } else {
                magnetAnim.restart = false;
                magnetAnim.setAnimation(0);
            }
            magnetAnim.setPosition(xLeft << 8, (yTop - 1 * Game.scale + reactorYOffset) << 8);
            magnetAnim.draw(0, 0, 0, true);
            magnetAnim.setPosition((xRight - 12 * Game.scale) << 8, (yTop - 1 * Game.scale + reactorYOffset) << 8);
            magnetAnim.draw(0, 0, 2, true);

            // In animation 2, the four-colour bars appear from frame 3 on, with a length derived
            // like stretchLen and multiplied by scale. Any other animation draws full-length bars
            // from xLeft+12 to xRight-12.
            if (magnetAnim.animation == 2) {
                int barWidth;
                if (magnetAnim.frame >= 3 && (barWidth = (Game.racketWidths[index] - 30 * Game.scale) / 3 * Game.scale) > 0) {
                    int barXOff = 12;
                    int yOff = -1;
                    int yOff2 = pongMode ? reactorYOffset : 0;

                    g.setColor(0xfa2237);
                    g.drawLine(xLeft + barXOff, yTop + yOff, xLeft + barXOff + barWidth, yTop + yOff + yOff2);
                    g.setColor(0xfa2237);
                    g.drawLine(xRight - barXOff - barWidth, yTop + yOff, xRight - barXOff, yTop + yOff + yOff2);

                    g.setColor(0xff9664);
                    g.drawLine(xLeft + barXOff, yTop + yOff + 1, xLeft + barXOff + barWidth, yTop + yOff + 1 + yOff2);
                    g.setColor(0xff9664);
                    g.drawLine(xRight - barXOff - barWidth, yTop + yOff + 1, xRight - barXOff, yTop + yOff + 1 + yOff2);

                    g.setColor(0xfcdaff);
                    g.drawLine(xLeft + barXOff, yTop + yOff + 2, xLeft + barXOff + barWidth, yTop + yOff + 2 + yOff2);
                    g.setColor(0xfcdaff);
                    g.drawLine(xRight - barXOff - barWidth, yTop + yOff + 2, xRight - barXOff, yTop + yOff + 2 + yOff2);

                    g.setColor(0xc13239);
                    g.drawLine(xLeft + barXOff, yTop + yOff + 3, xLeft + barXOff + barWidth, yTop + yOff + 3 + yOff2);
                    g.setColor(0xc13239);
                    g.drawLine(xRight - barXOff - barWidth, yTop + yOff + 3, xRight - barXOff, yTop + yOff + 3 + yOff2);
                }
            } else {
                g.setColor(0xfa2237);
                g.drawLine(xLeft + 12, yTop - 1, xRight - 13 + 1, yTop - 1 + reactorYOffset);
                g.setColor(0xff9664);
                g.drawLine(xLeft + 12, yTop + 0, xRight - 13 + 1, yTop + 0 + reactorYOffset);
                g.setColor(0xfcdaff);
                g.drawLine(xLeft + 12, yTop + 1, xRight - 13 + 1, yTop + 1 + reactorYOffset);
                g.setColor(0xc13239);
                g.drawLine(xLeft + 12, yTop + 2, xRight - 13 + 1, yTop + 2 + reactorYOffset);
            }
        }

        if ((flags & FLAG_TURRET) != 0) {
            // Same one-time restart as the magnet, with both turret halves placed 4*scale pixels
            // above the top.
            if (turretFlip) {
                turretAnim.restart = true;
                turretAnim.setAnimation(1);
                turretFlip = false;
            } else {
                turretAnim.restart = false;
                turretAnim.setAnimation(0);
            }
            turretAnim.setPosition((xLeft + 3 * Game.scale) << 8, (yTop - 4 * Game.scale + reactorYOffset) << 8);
            turretAnim.draw(0, 0, 0, true);
            turretAnim.setPosition((xRight - 12 * Game.scale) << 8, (yTop - 4 * Game.scale + reactorYOffset) << 8);
            turretAnim.draw(0, 0, 2, true);
        }

        Game.drawingRacket = false;
    }

    /**
     * Fires at most one shot per call. A slot is free only when both its sides are -1 and more
     * than 200 ms have passed since lastShotTime. Firing resets lastShotTime, so later slots in
     * the same loop fail the time test.
     */
    final void tryFire() {
        if ((flags & FLAG_TURRET) != 0) {
            for (int i = 0; i < SHOT_MAX_COUNT; i++) {
                if (shotYLeft[i] == -1 && shotYRight[i] == -1 &&
                    System.currentTimeMillis() - lastShotTime > 200) {
                    Game.playSound(9);
                    lastShotTime = System.currentTimeMillis();

                    int xLeft  = (posX >> 8) - Game.racketWidths[index] / 2;
                    int xRight = (posX >> 8) + Game.racketWidths[index] / 2;

                    shotXLeft[i]  = (xLeft + 5) << 8;
                    shotXRight[i] = (xRight - 8) << 8;

                    // Sides alternate; the flag flips before it is used, so the first shot goes
                    // left.
                    useLeftSide = !useLeftSide;

                    // Only the chosen side is armed; the other stays -1, and the slot stays busy
                    // until the armed shot ends.
                    shotYLeft[i]  = -1;
                    shotYRight[i] = -1;

                    if (useLeftSide) {
                        shotYLeft[i]  = posY - 6;
                    } else {
                        shotYRight[i] = posY - 6 + 2560;
                    }

                    shakePending = true;
                    phase = -3;
                }
            }
        }

        // Attract arms a pull by setting hookCooldown to 10. It does nothing while a countdown is
        // running or while the magnet holds a ball on Game.racket. The next updateShots then turns
        // the balls.
        if ((flags & FLAG_ATTRACT) != 0) {
            if (hookCooldown == 0) {
                if ((flags & FLAG_MAGNET) != 0 && Game.racket.hookedBall != null) return;
                hookCooldown = 10;
            }
        }
    }

    private void resetVelocity() {
        speedX = 0;
    }

    public final int getLeftX() {
        return posX - width / 2;
    }

    /**
     * The first push starts at 512 and each further push adds 1024, capped at 3072 minus 6 times
     * the width in pixels. For width 60 the cap is 2712, so speeds go 512, 1536, 2560, 2712.
     */
    final void accelerate(boolean right) {
        int maxSpeed = 3072 - Game.racketWidths[index] * 6;

        if (right) {
            speedX = (speedX == 0) ? 512 : (speedX + 1024);
            if (speedX > maxSpeed) speedX = maxSpeed;
        } else {
            speedX = (speedX == 0) ? -512 : (speedX - 1024);
            if (speedX < -maxSpeed) speedX = -maxSpeed;
        }
    }

    /**
     * Shot coordinates in fixed-point units, one slot per index, shared by all instances; a y of
     * -1 marks a free side.
     */
    static int[] shotXLeft;
    static int[] shotYLeft;
    static int[] shotXRight;
    static int[] shotYRight;

    /**
     * Starts at x 120 pixels with width index 2. The sprites are static and loaded only while
     * null, so only the first instance reads the images.
     */
    Racket() {
        posX = 30720;
        posY = Game.racketY;
        index = 2;
        width = Game.racketWidths[index] << 8;

        if (reactorImage == null) {
            reactorImage = new Sprite();
            reactorImage.loadWithOptions("/BBRK/reactor", true, true, false);
        }
        if (racketImage == null) {
            racketImage = new Sprite();
            racketImage.load("/BBRK/racket_new", true);
        }
        if (pongRacketImage == null) {
            pongRacketImage = new Sprite();
            pongRacketImage.load("/BBRK/pongRacket", true);
        }
        if (magnetImage == null) {
            magnetImage = new Sprite();
            magnetImage.load("/BBRK/magnet", true);
        }
        if (turretImage == null) {
            turretImage = new Sprite();
            turretImage.load("/BBRK/turret", true);
        }

        reactorAnim = new Animation(reactorImage);
        magnetAnim  = new Animation(magnetImage);
        turretAnim = new Animation(turretImage);

        magnetFlip   = false;
        turretFlip   = false;
        frameCounter = 0;
    }

    /**
     * Needs a held ball. Sets vy to the ball's speed and scales the horizontal speed by the offset
     * from the centre: an offset of width/4 gives speed/2, and an edge offset gives the full
     * speed.
     */
    final void releaseBall() {
        hookedBall.vy = hookedBall.speed;
        hookedBall.setHorizontalSpeed((hookedBall.x - posX) * 2 * hookedBall.speed / width, true);
        hookedBall = null;
    }

    public final int getRightX() {
        return posX + width / 2;
    }

    /**
     * Ignored if any requested bit is already active. Masks of 32 or more get MODE_EXPIRED,
     * smaller ones MODE_TEMP_EXP, and the timer restarts.
     */
    final void addFlags(int flagMask) {
        if ((flagMask & flags) != 0) return;

        seenFlags |= flagMask;
        flags     |= flagMask;

        mode = (flagMask >= FLAG_EXPIRE) ? MODE_EXPIRED : MODE_TEMP_EXP;
        stateTimer = 0;
    }

    final void update() {
        // While held, the ball's vx is its offset from posX, clamped so the ball stays inside
        // 5376..55296; at the right wall it is pulled one pixel further in.
        if (hookedBall != null) {
            if (posX + hookedBall.vx + hookedBall.radius >= 55296)
                hookedBall.vx = 55296 - posX - hookedBall.radius - 1 * 256;
            if (posX + hookedBall.vx - hookedBall.radius < 5376)
                hookedBall.vx = 5376 - posX + hookedBall.radius;

            hookedBall.x = posX + hookedBall.vx;

            // A ball in state 3584 or 3585 sits 2 pixels above the paddle top, with its matching
            // animation, when no pull is counting down and suppressed is off. Otherwise it sits 2
            // pixels lower, overlapping the top.
            if ((hookedBall.state == 3584 || hookedBall.state == 3585) &&
                hookCooldown <= 0 && !suppressed) {
                if (hookedBall.state == 3584) {
                    hookedBall.anim.setAnimation(2);
                } else {
                    hookedBall.anim.setAnimation(6);
                }
                hookedBall.y = posY - hookedBall.radius - 2 * 256;
            } else {
                hookedBall.y = posY - hookedBall.radius + 2 * 256;
            }
        }

        width = Game.racketWidths[index] << 8;

        // After 11 updates a timed mode ends. MODE_TEMP_EXP becomes MODE_EXPIRED unless the laser
        // bit was ever seen, any other mode becomes MODE_NONE, and flags is reset to seenFlags.
        if (mode != MODE_NONE && ++stateTimer > 10) {
            stateTimer = 0;
            mode = (mode == MODE_TEMP_EXP && (seenFlags & FLAG_LASER) == 0) ? MODE_EXPIRED : MODE_NONE;
            flags = seenFlags;
        }

        posX += speedX;

        // Reaching either wall places the paddle flush against it and stops it.
        if (posX - width / 2 < 5376) {
            posX = width / 2 + 5376;
            resetVelocity();
        }
        if (posX + width / 2 > 55296) {
            posX = 55296 - width / 2;
            resetVelocity();
        }

        // Movement lasts only while Game.heldKey is non-zero; releasing the key stops the paddle
        // on the next update.
        if (Game.heldKey == 0 && speedX != 0) {
            speedX = 0;
        }

        updateShots();
    }

    private static void updateShots() {

        // Turn every ball toward the racket, keeping its speed
        if (hookCooldown == 10) {
            // Runs on the update right after a pull is armed. The new velocity is the unit vector
            // towards the paddle centre times the ball's speed. The distance is computed in double
            // because dx*dx can exceed the int range at these units.
            for (int i = 0; i < Game.ballCount; i++) {
                int dx    = Game.racket.posX - Game.balls[i].x;
                int dy    = Game.racket.posY - Game.balls[i].y;
                int dist  = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
                int speed = Game.sqrt(Game.balls[i].vx * Game.balls[i].vx + Game.balls[i].vy * Game.balls[i].vy);

                // A ball sitting exactly on the racket centre keeps its velocity.
                if (dist == 0) continue;

                int nx = dx * speed / dist;
                int ny = dy * speed / dist;
                Game.balls[i].vx = nx;
                Game.balls[i].vy = ny;
            }
        }

        // The countdown lasts 10 updates; meanwhile tryFire cannot rearm the pull and held balls
        // stay in the lower position.
        if (hookCooldown > 0) hookCooldown--;

        for (int i = 0; i < SHOT_MAX_COUNT; i++) {
            // Grid cells are 18 pixels (4608) wide from x 21 and 9 pixels (2304) tall from y 40.
            // Any brick stops the shot: type 4 is hit with the second argument false, the rest
            // with true. A shot that reaches y ≤ 0 frees its slot on the next update.
            if (shotYLeft[i] > 0) {
                shotYLeft[i] -= SHOT_Y_STEP;
                int col = (shotXLeft[i] - 5376) / 4608;
                int row = (shotYLeft[i] - 10240) / 2304;
                byte cell = Game.bricks.getCell(col, row);
                // collisionBusy is true only while the cell is checked and hit.
                collisionBusy = true;
                if (cell > 0 && cell != 4) {
                    Game.bricks.hit(col, row, true, 0, false, false);
                    shotYLeft[i] = -1;
                } else if (cell > 0 && cell == 4) {
                    Game.bricks.hit(col, row, false, 0, false, false);
                    shotYLeft[i] = -1;
                }
                collisionBusy = false;
            } else {
                shotYLeft[i] = -1;
            }

            if (shotYRight[i] > 0) {
                shotYRight[i] -= SHOT_Y_STEP;
                int col = (shotXRight[i] - 5376) / 4608;
                int row = (shotYRight[i] - 10240) / 2304;
                byte cell = Game.bricks.getCell(col, row);
                collisionBusy = true;
                if (cell > 0 && cell != 4) {
                    Game.bricks.hit(col, row, true, 0, false, false);
                    shotYRight[i] = -1;
                } else if (cell > 0 && cell == 4) {
                    Game.bricks.hit(col, row, false, 0, false, false);
                    shotYRight[i] = -1;
                }
                collisionBusy = false;
            } else {
                shotYRight[i] = -1;
            }
        }
    }

    /**
     * Shared countdown for the attract pull; a value of 10 means a pull is due on the next
     * updateShots.
     */
    static int  hookCooldown = 0;
    static boolean collisionBusy;
    /**
     * Time in milliseconds of the last shot, used for the 200 ms gap in tryFire.
     */
    static long lastShotTime = 0;
    static boolean useLeftSide = false;
}
