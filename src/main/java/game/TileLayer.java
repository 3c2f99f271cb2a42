/*
 * Holds one grid of tile indices with its tile images and draws the part that falls on screen. The
 * grid is placed by offsetX and offsetY plus the scroll of ZoneScreen.instance. load parses the
 * grid from raw bytes and precomputes bit shifts, so cell and pixel positions come from shifts.
 * draw reads ZoneScreen's scroll and screen size on every call, so that instance must exist first.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileLayer {

    public int offsetY;

    public int offsetX;

    public Image[] tileImages;

    /**
     * Indexed as [column][row]; 0 marks an empty cell.
     */
    public byte[][] tiles;

    public int shiftY;

    /**
     * The log2 of the cell size, exact only for power-of-two sizes.
     */
    public int shiftX;

    public int pixelHeight;

    public int pixelWidth;

    public int rows;

    public int cols;

    public int cellHeight;

    public int cellWidth;

    /**
     * Loads a tile layer. The first four bytes of the map give the column
     * and row counts; tile indices start at byte 6.
     * @param imageResourceId resource id of the tile images
     * @param rawData map data
     * @param tileWidth width of each tile in pixels
     * @param tileHeight height of each tile in pixels
     * @return the loaded layer
     */
    public static TileLayer load(int imageResourceId, byte[] rawData,
            int tileWidth, int tileHeight) {
        TileLayer layer = new TileLayer();
        layer.tileImages = GameLet.loadImages(imageResourceId, 16, 16, true);
        layer.cellWidth = tileWidth;
        layer.cellHeight = tileHeight;
        // Big-endian 16-bit counts cast to short. Bytes 4 and 5 are not read, and tiles follow
        // column by column, all rows of column 0 first.
        layer.cols = (short) ((rawData[0] << 8) + (0xFF & rawData[1]));
        layer.rows = (short) ((rawData[2] << 8) + (0xFF & rawData[3]));
        layer.tiles = new byte[layer.cols][layer.rows];
        int pos = 6;

        for (int col = 0; col < layer.cols; col++) {
            for (int row = 0; row < layer.rows; row++) {
                layer.tiles[col][row] = rawData[pos++];
            }
        }

        int shift = 0;
        // Counts the significant bits of tileWidth, so 16 gives shift 5 and shiftX 4.
        while (tileWidth >> shift != 0) {
            shift++;
        }
        layer.shiftX = shift - 1;

        shift = 0;
        while (tileHeight >> shift != 0) {
            shift++;
        }
        layer.shiftY = shift - 1;

        layer.pixelWidth = layer.cols << layer.shiftX;
        layer.pixelHeight = layer.rows << layer.shiftY;
        return layer;
    }

    public void unload() {
        tileImages = null;
        tiles = null;
    }

    /**
     * Draws the tiles that fall inside the screen.
     * @param g Graphics context to draw on
     */
    public void draw(Graphics g) {
        int scrollX = ZoneScreen.instance.scrollX;
        int scrollY = ZoneScreen.instance.scrollY;
        int screenW = ZoneScreen.instance.screenWidth;
        int screenH = ZoneScreen.instance.screenHeight;
        
        int firstVisibleTileX = 0;
        int startX = offsetX + scrollX;
        int lastVisibleTileX = (screenW >> shiftX) + 1;
        
        // startX is the screen x of the layer's left edge. When it is on screen, the columns drawn
        // cover the remaining width plus one partly visible column.
        if (startX >= 0) {
            int width = screenW - startX;
            if (width > 0) {
                lastVisibleTileX = (width >> shiftX) + 1;
            } else {
                lastVisibleTileX = 0;
            }
        } else {
            /* Skip the columns left of the screen */
            firstVisibleTileX = -startX >> shiftX;
            // For example, startX -40 with 16-pixel tiles skips 2 columns and starts drawing at
            // -8, inside the partly hidden third column.
            startX = startX + (firstVisibleTileX << shiftX);
            if (offsetX + scrollX + (cols << shiftX) > screenW) {
                lastVisibleTileX = firstVisibleTileX + lastVisibleTileX;
            } else {
                lastVisibleTileX = cols;
            }
        }
        if (lastVisibleTileX > cols) {
            lastVisibleTileX = cols;
        }

        // For a non-negative startY this block leaves firstVisibleTileY at 0. It sets
        // lastVisibleTileY to the screen's row count plus one, which the negative case below adds
        // to firstVisibleTileY.
        int firstVisibleTileY = 0;
        int startY = offsetY + scrollY;
        int lastVisibleTileY = screenH >> shiftY;
        if (startY > 0) {
            firstVisibleTileY = 0;
        } else {
            firstVisibleTileY = 4095 & (-startY >> shiftY);
        }

        lastVisibleTileY++;
        
        if (startY >= 0) {
            int height = screenH - startY;
            if (height > 0) {
                lastVisibleTileY = (height >> shiftY) + 1;
            } else {
                lastVisibleTileY = 0;
            }
        } else {
            /* Skip the rows above the screen */
            firstVisibleTileY = -startY >> shiftY;
            startY += (firstVisibleTileY << shiftY);
            
            if (offsetY + scrollY + (rows << shiftY) > screenH) {
                lastVisibleTileY = firstVisibleTileY + lastVisibleTileY;
            } else {
                lastVisibleTileY = rows;
            }
        }
        
        if (lastVisibleTileY > rows) {
            lastVisibleTileY = rows;
        }
        
        // Each row starts again at startX, and startY grows by cellHeight per row. Graphics clips
        // cells that cross the screen edge.
        for (int y = firstVisibleTileY; y < lastVisibleTileY; y++) {
            int lx = startX;
            for (int x = firstVisibleTileX; x < lastVisibleTileX; x++) {
                int tileIndex = tiles[x][y];
                if (tileIndex != 0) {
                    /* Tile indices start at 1 */
                    g.drawImage(tileImages[tileIndex - 1], lx, startY,
                            Graphics.TOP | Graphics.LEFT);
                }
                lx += cellWidth;
            }
            startY += cellHeight;
        }
    }
}
