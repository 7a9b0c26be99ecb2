/*
 * Renders a grid of tile numbers from a tileset image onto the 240 by 320 screen, shifted by
 * offsetX and offsetY. The constructor and setCells precompute a pixel origin for every map cell
 * and a source position for every tileset tile. draw then either copies the visible cells straight
 * to the screen or keeps a ring of game.grid-sized slots painted into game.imgFrame. In ring mode
 * game.tempCells holds the slot contents last painted, so only changed slots are repainted. Tile 0
 * is empty; any other number n uses tileset tile n - 1, passed first through game.paletteMap when
 * tiles are 16 pixels wide.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a tile grid either directly or through a wrap-around buffer image whose size is fixed by
 * game.grid.
 */
public class TileMap {
  int screenW, screenH, tileW, tileH;
  int mapPixelW, mapPixelH, offsetX, offsetY;
  int[][] cellOrigin;
  int[][] tileOffsets;
  int cols, rows, viewCols, viewRows;
  Image tilesetImage;
  GameCanvas game;
  short[][] cells;
  int bufRows, bufCols;
  int cachedRow, cachedCol;
  int cacheColOffset, cacheRowOffset;
  Image bufferImage;
  Graphics bufferGraphics;

  /**
   * Setup errors are printed with the last step reached rather than thrown, leaving fields set
   * only up to that point.
   */
  TileMap(Image image, short[][] cellData, int tw, int th, GameCanvas canvas) {
    int step = 0;
    try {
      game = canvas;
      // The ring size comes from game.grid, which must already exist; setCells runs last because
      // it needs game and the tileset.
      bufRows = game.grid.length; step = 1;
      bufCols = game.grid[0].length; step = 2;
      tilesetImage = image;
      screenW = 240;
      screenH = 320;
      tileW = tw;
      tileH = th;
      setCells(cellData);
    } catch (Exception e) {
      System.out.println("initMapErro=" + step);
      System.out.println(e.toString());
    }
  }

  void setCells(short[][] cellData) {
    int step = 3;
    try {
      cells = cellData;
      cols = cells[0].length;
      rows = cells.length;
      step = 4;
      // viewCols and viewRows count tiles in the tileset image, not on screen.
      viewCols = tilesetImage.getWidth() / tileW;
      viewRows = tilesetImage.getHeight() / tileH;
      step = 5;
      mapPixelW = cols * tileW;
      mapPixelH = rows * tileH;
      buildOrigins();
      step = 6;
      // The buffer is game.imgFrame, so it is shared with the canvas.
      bufferImage = game.imgFrame;
      bufferGraphics = bufferImage.getGraphics();
      step = 7;
      buildTileOffsets();
    } catch (Exception e) {
      System.out.println("initMapErro=" + step);
      System.out.println(e.toString());
    }
  }

  void buildOrigins() {
    // Flat index row * cols + col: with 16-pixel tiles and 20 columns, cell row 2, col 3 is entry
    // 43 with origin (48, 32).
    cellOrigin = new int[2][rows * cols];
    int y = 0;
    for (int row = 0; row < rows; row++) {
      int base = row * cols;
      int x = 0;
      for (int col = 0; col < cols; col++) {
        cellOrigin[0][base + col] = x;
        cellOrigin[1][base + col] = y;
        x += tileW;
      }
      y += tileH;
    }
  }

  void buildTileOffsets() {
    // Entry n - 1 holds tileset tile n's top-left corner: in a 128-pixel-wide tileset of 16-pixel
    // tiles, tile 10 is entry 9 at (16, 16).
    int tilesetCols = tilesetImage.getWidth() / tileW;
    int tilesetRows = tilesetImage.getHeight() / tileH;
    tileOffsets = new int[2][tilesetCols * tilesetRows];
    int y = 0;
    for (int row = 0; row < tilesetRows; row++) {
      int base = row * tilesetCols;
      int x = 0;
      for (int col = 0; col < tilesetCols; col++) {
        tileOffsets[0][base + col] = x;
        tileOffsets[1][base + col] = y;
        x += tileW;
      }
      y += tileH;
    }
  }

  void draw(Graphics g, boolean unbuffered) {
    // Offsets are zero or negative when scrolled, so their negation gives the first visible tile:
    // offsetY = -40 with 16-pixel tiles starts at row 2.
    int startRow = -offsetY / tileH;
    if (startRow < 0) startRow = 0;
    int startCol = -offsetX / tileW;
    if (startCol < 0) startCol = 0;

    if (unbuffered) {
      // One extra row is added for a partly scrolled first row and one if the screen is not a
      // whole number of tiles: 320 / 16 = 20, plus one for the -40 offset, gives rows 2 to 22.
      int endRow = startRow + screenH / tileH;
      if (offsetY % tileH != 0) endRow++;
      if (screenH % tileH != 0) endRow++;
      if (endRow > cells.length) endRow = cells.length;

      int endCol = startCol + screenW / tileW;
      if (offsetX % tileW != 0) endCol++;
      if (screenW % tileW != 0) endCol++;
      if (endCol > cells[0].length) endCol = cells[0].length;

      for (int row = startRow; row < endRow; row++) {
        int base = row * cols;
        for (int col = startCol; col < endCol; col++) {
          if (cells[row][col] == 0) continue;
          // 16-pixel tiles go through the palette lookup
          if (tileW == 16) {
            // A bad palette entry only prints a message and skips that tile.
            try {
              game.midlet.drawClipped(g, tilesetImage,
                  cellOrigin[0][base + col] + offsetX,
                  cellOrigin[1][base + col] + offsetY,
                  tileOffsets[0][game.paletteMap[cells[row][col]] - 1],
                  tileOffsets[1][game.paletteMap[cells[row][col]] - 1],
                  tileW, tileH);
            } catch (Exception e) {
              System.out.println("cellNum=" + game.paletteMap[cells[row][col]]);
            }
          } else {
            game.midlet.drawClipped(g, tilesetImage,
                cellOrigin[0][base + col] + offsetX,
                cellOrigin[1][base + col] + offsetY,
                tileOffsets[0][cells[row][col] - 1],
                tileOffsets[1][cells[row][col] - 1],
                tileW, tileH);
          }
        }
      }
      // Leaves a full-screen clip for whatever draws next.
      g.setClip(0, 0, 240, 320);
    } else {
      int scrollX, scrollY;
      // the buffer image is a wrap-around ring; only changed cells are redrawn
      if (game.tempCells == null
          || startRow != cachedRow
          || startCol != cachedCol) {
        // Rebuilds only on the first call or when the first visible row or column changes;
        // otherwise the buffer is reused as is.
        cachedRow = startRow;
        cachedCol = startCol;
        // Map column cachedCol lives in slot cachedCol % bufCols: with 16 slots and cachedCol 18,
        // slots 2 to 15 and then 0 and 1 receive map columns 18 to 33.
        cacheColOffset = cachedCol % bufCols;
        cacheRowOffset = cachedRow % bufRows;

        for (int r = cacheRowOffset; r < cacheRowOffset + bufRows; r++) {
          for (int c = cacheColOffset; c < cacheColOffset + bufCols; c++) {
            // Slots past the map's edge become 0, so they are painted black.
            if (cachedRow + r - cacheRowOffset >= cells.length
                || cachedCol + c - cacheColOffset >= cells[0].length) {
              game.grid[r % bufRows][c % bufCols] = 0;
            } else {
              game.grid[r % bufRows][c % bufCols] =
                  cells[cachedRow + r - cacheRowOffset][cachedCol + c - cacheColOffset];
            }
          }
        }

        // Slots are repainted only when they differ from tempCells, the copy of what was last
        // painted.
        if (game.tempCells != null) {
          for (int r = 0; r < bufRows; r++) {
            for (int c = 0; c < bufCols; c++) {
              if (game.tempCells[r][c] != game.grid[r][c]
                  && game.grid[r][c] != 0) {
                // 16-pixel tiles go through the palette lookup, as in the direct path.
                int tileNum = (tileW == 16 ? game.paletteMap[game.grid[r][c]] : game.grid[r][c]) - 1;
                bufferGraphics.setClip(c * tileW, r * tileH, tileW, tileH);
                bufferGraphics.drawImage(tilesetImage,
                    c * tileW - tileOffsets[0][tileNum],
                    r * tileH - tileOffsets[1][tileNum], 20);
              } else if (game.tempCells[r][c] != game.grid[r][c]) {
                // A slot that turned empty is cleared to black, so its old tile does not stay.
                bufferGraphics.setClip(c * tileW, r * tileH, tileW, tileH);
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(c * tileW, r * tileH, tileW, tileH);
              }
            }
          }
        } else {
          // Empty cells show black, not what the buffer held before.
          bufferGraphics.setClip(0, 0, bufCols * tileW, bufRows * tileH);
          bufferGraphics.setColor(0);
          bufferGraphics.fillRect(0, 0, bufCols * tileW, bufRows * tileH);
          for (int r = 0; r < bufRows; r++) {
            for (int c = 0; c < bufCols; c++) {
              if (game.grid[r][c] != 0) {
                int tileNum = (tileW == 16 ? game.paletteMap[game.grid[r][c]] : game.grid[r][c]) - 1;
                bufferGraphics.setClip(c * tileW, r * tileH, tileW, tileH);
                bufferGraphics.drawImage(tilesetImage,
                    c * tileW - tileOffsets[0][tileNum],
                    r * tileH - tileOffsets[1][tileNum], 20);
              }
            }
          }
          // Allocated only after the full repaint, so the first buffered call repaints every slot.
          game.tempCells = new short[bufRows][bufCols];
        }

        // Snapshot of what the buffer now shows, for the next comparison.
        for (int r = 0; r < game.grid.length; r++) {
          System.arraycopy(game.grid[r], 0,
              game.tempCells[r], 0, game.grid[r].length);
        }
      }

      boolean xWrap = (cacheColOffset != 0);
      boolean yWrap = (cacheRowOffset != 0);
      // Places slot 0 where map column cachedCol - cacheColOffset falls: tileW 16, cachedCol 18,
      // offset 2 and offsetX -290 give scrollX = -34, so slot 2, holding column 18, lands at -2.
      scrollX = offsetX + cachedCol * tileW - cacheColOffset * tileW;
      scrollY = offsetY + cachedRow * tileH - cacheRowOffset * tileH;
      g.setClip(0, 0, screenW, screenH);
      g.drawImage(bufferImage, scrollX, scrollY, 0);

      // Wrapped slots lie before the starting slot, so extra copies one buffer width right or one
      // height down show them in place; in the example, slots 0 and 1 with columns 32 and 33
      // appear at 222 and 238. With both axes wrapping, a fourth copy fills the corner.
      if (xWrap && yWrap) {
        g.drawImage(bufferImage, scrollX + bufCols * tileW, scrollY, 0);
        g.drawImage(bufferImage, scrollX, scrollY + bufRows * tileH, 0);
        g.drawImage(bufferImage, scrollX + bufCols * tileW, scrollY + bufRows * tileH, 0);
      } else if (xWrap) {
        g.drawImage(bufferImage, scrollX + bufCols * tileW, scrollY, 0);
      } else if (yWrap) {
        g.drawImage(bufferImage, scrollX, scrollY + bufRows * tileH, 0);
      }
    }
  }
}
