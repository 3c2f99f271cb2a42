/*
 * Moves and draws the single player character. handleKey is called with key 0 once per tick to
 * apply movement, and with other codes for input. Key events only pick a sideways step in
 * pendingDx or change state: 100 jumps and 101 reports a hit. The next key-0 call applies
 * pendingDx and speedY, scrolls the ZoneScreen view and clears the step. Position, speed, facing
 * and sprites are static, so create must run before paint or handleKey. Collisions test a 16x16
 * box centred on the position against ZoneScreen's solid and hazard tiles.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero implements GameConstants {

    public static Hero instance;

    public static final int[] stateIds = {2, 3, 4, 5, 6};

    /**
     * Sprite frames: 0 in the air, 1 floating, 2-6 swim cycle.
     */
    private static Image[] sprites;

    /** Movement state:
     * -1 - initial
     * -2 - swimming
     * -3 - floating
     * -4 - in the air
     */
    public int state;

    /**
     * Current frame of the sprite
     */
    public int frame;

    /**
     * Whether the hero is drawn; toggled while blinking after a hit
     */
    public boolean visible;

    /**
     * The hero's centre in level pixels; paint adds the ZoneScreen scroll to place it on screen.
     */
    private static int originX;
    private static int originY;

    public int nextKey;

    /**
     * A sideways step of 0, -4 or 4 chosen by resolveStep and used up by the next key-0 move.
     */
    public static int pendingDx;
    /**
     * Vertical pixels per tick, negative going up. The value is kept from tick to tick.
     */
    public static int speedY;
    /**
     * The drawRegion transform: 0 draws the sprite unchanged and 2, Sprite.TRANS_MIRROR, mirrors
     * it. resolveStep sets 0 for left steps and 2 for right steps.
     */
    private static int facing;

    private long lastActionTime;
    private long lastBlinkTime;
    /**
     * When the last hit happened; 0 when no blink window is running.
     */
    private long hitTime;
    public boolean canThrow = true;

    public static void create(int[] position) {
        instance = new Hero(position);
    }

    public static void destroy() {
        instance = null;
        sprites = null;
    }

    private Hero(int[] position) {
        sprites = GameLet.loadImages(37882374, 19, 25, true);
        originX = position[0];
        originY = position[1];
        visible = true;
        state = -1;
    }

    public void paint(Graphics g) {
        if (visible) {
            int scrollX = ZoneScreen.instance.scrollX;
            int scrollY = ZoneScreen.instance.scrollY;
            g.drawRegion(sprites[frame], 0, 0, sprites[frame].getWidth(),
                    sprites[frame].getHeight(), facing, originX + scrollX,
                    originY + scrollY - 5,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public void handleKey(int key) {
        // Key 101 starts or restarts a 3000 ms window. During it, visibility toggles every 500 ms
        // and collides ignores hits when skipHitTime is passed. A later call after the window ends
        // restores visibility and clears lifeLost.
        if (key == 101 || hitTime > 0) {
            if (System.currentTimeMillis() - lastBlinkTime > 500) {
                lastBlinkTime = System.currentTimeMillis();
                visible = !visible;
            }
            if (key == 101) {
                ZoneScreen.loseLife();
                if (GameLet.soundEnabled) {
                    GameLet.getSound(155320449).play(1);
                }
                hitTime = System.currentTimeMillis();
                ZoneScreen.instance.lifeLost = true;
            }
            if (System.currentTimeMillis() - hitTime > 3000) {
                hitTime = 0L;
                visible = true;
                ZoneScreen.instance.lifeLost = false;
            }
        }
        int oldstate = state;
        switch (state) {
            default:
                break;

            case -1:
                // The first tick picks the starting state from whether the box 4 pixels below is
                // blocked.
                if (key == 0) {
                    if (isBlocked(originX, originY, 0, 4)) {
                        state = -2;
                    } else {
                        state = -3;
                    }
                }
                break;

            /* Hero is in air */
            case -4:
                // Only solid tiles stop the rise. Because speedY is tested before it grows, an
                // unblocked jump from -16 moves 15, 14, down to 1 pixel on successive ticks, 120
                // in all, before the hero floats.
                if (key == 0) {
                    // speedY starts at -16 and grows by 1 per tick until a tile blocks, then the
                    // hero floats.
                    if (checkTiles(originX, originY, 0, speedY, true)) {
                        speedY = 0;
                    }
                    if(speedY == 0) state = -3;
                    
                    else speedY++;
                } else {
                    pendingDx = resolveStep(key, true);
                }
                
                break;

            /* Riding on waves */
            case -3:
                if (key == 0) {
                    // Falling speeds up by one pixel per tick, to at most 4.
                    if(speedY>=4) speedY=4;
                    else speedY++;
                    // A box blocked even without the vertical step cancels the sideways move,
                    // otherwise the hero swims.
                    if (isBlocked(originX, originY, pendingDx, speedY)) {
                        if (isBlocked(originX, originY, pendingDx, 0)) {
                            pendingDx = 0;
                        } else {
                            state = -2;
                                                    }
                    }
                } else if (key == 100) {
                    speedY = -16;
                    state = -4;
                } else {
                    pendingDx = resolveStep(key, true);
                }
                break;

            /* Swimming */
            case -2:
                if (key == 0) {
                    if (!isBlocked(originX, originY, 0, 4)) {
                        state = -3;
                    }
                } else if (key == 100) {
                    speedY = -16;
                    state = -4;
                } else {
                    pendingDx = resolveStep(key, true);
                    // These keys take the step and also start a rise; the entry action below sets
                    // that rise to -12.
                    if (key == 1 || key == 50 || key == 49 || key == 51) {
                        state = -4;
                    } else if (key == 53 && canThrow
                            && System.currentTimeMillis() - lastActionTime > 2000) {
                        if (GameLet.soundEnabled) {
                            GameLet.getSound(188874869).play(1);
                        }
                        GameSprite.spawn(27, originX, originY - 8, 256, 256, true,
                                new int[]{facing == 0 ? -16 : 16},
                                new int[]{-4});
                        lastActionTime = System.currentTimeMillis();
                        canThrow = false;
                    }
                }
                break;
        }

        // Entry actions run only when this call changed the state.
        if (state != oldstate) {
            switch (state) {
                default:
                    break;

                case -3:
                    // Entering from any state other than the air resets the fall to 4 and cancels
                    // a step that would hit a tile at that depth. Arriving from the air leaves
                    // speedY untouched.
                    if (oldstate != -4) {
                        speedY = 4;
                        if (pendingDx != 0 && isBlocked(originX, originY, pendingDx, 4)) {
                            speedY = 4;
                            pendingDx = 0;
                        }
                    }
                    break;

                case -4:
                    // With the box 8 pixels up blocked the state change and the rise are undone;
                    // otherwise the rise starts at -12, or at -16 when key 100 caused it.
                    if (isBlocked(originX, originY, 0, -16 / 2)) {
                        state = oldstate;
                        speedY = 0;
                    } else {
                        if (key != 100) {
                            speedY = -16 + 4;
                        }
                        if (GameLet.soundEnabled) {
                            GameLet.getSound(172097817).play(1);
                        }
                    }
                    break;

                case -2:
                    speedY = 0;
                    frame = 2;
                    {
                        // snap the vertical position to a multiple of 4
                        int tmp = originY;
                        // The shifts round down, so 37 becomes 36 and -5 becomes -8. The view
                        // scrolls by the same difference.
                        originY = (originY >> 2) << 2;
                        if (originY - tmp != 0) {
                            ZoneScreen.instance.scrollView(originX, originY, 0, originY
                                    - tmp);
                        }
                    }
                    break;
            }
        }
        // Each axis is zeroed separately, so a blocked vertical move still lets the sideways step
        // through.
        if (ZoneScreen.instance.isOutOfBounds(originX, originY, pendingDx, 0)) {
            pendingDx = 0;
        }
        if (ZoneScreen.instance.isOutOfBounds(originX, originY, 0, speedY)) {
            speedY = 0;
        }
        // pendingDx is used up once the step is applied; speedY is kept for the next tick.
        if ((pendingDx != 0 || speedY != 0) && key == 0) {
            ZoneScreen.instance.scrollView(originX, originY, pendingDx, speedY);
            originX += pendingDx;
            originY += speedY;
            GameSprite.updateVisibility();
            pendingDx = 0;
        }
        switch (state) {
            default:
                break;

            case -4:
                frame = 0;
                break;

            case -3:
                frame = 1;
                break;

            case -2:
                // Only key events leave pendingDx set here, so steps while swimming cycle frames 2
                // to 6 and wrap back to 2.
                if (pendingDx != 0) {
                    frame++;
                    if ((frame == 7) || (frame < 2)) {
                        frame = 2;
                    }
                }
                break;
        }
    }

    private int resolveStep(int key, boolean tileCheck) {
        // While floating only solid tiles block; in other states hazard tiles block too.
        boolean floating = state == -3;
        if (key == 2 || key == 52) {
            if (!checkTiles(originX, originY, -4, 0, floating)) {
                facing = 0;
                return -4;
            }
        } else if (key == 5 || key == 54) {
            if (!checkTiles(originX, originY, 4, 0, floating)) {
                facing = 2;
                return 4;
            }
        }

        if (tileCheck) {
            // Keys 49 and 51 test the box 4 pixels up and to the side, but only the horizontal
            // part is returned. A blocked step or any other key gives 0.
            if (key == 49) {
                if (!checkTiles(originX, originY,
                        -4, -4, floating)) {
                    facing = 0;
                    return -4;
                }
            } else if (key == 51) {
                if (!checkTiles(originX, originY,
                        4, -4, floating)) {
                    facing = 2;
                    return 4;
                }
            }
        }
        return 0;
    }

    public boolean collides(int tileX, int tileY, int tileW, int tileH,
            boolean skipHitTime) {
        // With skipHitTime set, nothing collides during the hit window, so the hero cannot be hit
        // again until it ends.
        if (hitTime > 0 && skipHitTime) {
            return false;
        }
        return ZoneScreen.rectsOverlap(originX - 8, originY - 8, 16, 16, tileX,
                tileY, tileW, tileH);
    }

    private boolean isBlocked(int x, int y, int dx, int dy) {
        return checkTiles(x, y, dx, dy, false);
    }

    /**
     * Returns true when blocked; solidOnly ignores hazard tiles and tests solid ones only.
     */
    private boolean checkTiles(int x, int y, int dx, int dy, boolean solidOnly) {
        boolean hasCollision = ZoneScreen.instance.collidesSolid(x + dx - 8, y
                + dy - 8, 16, 16);
        if (solidOnly) {
            return hasCollision;
        }
        boolean hasHazard = ZoneScreen.instance.collidesHazard(x + dx - 8, y
                + dy - 8, 16, 16);
        return hasCollision || hasHazard;
    }
}
