/*
 * A map object whose look and behaviour are picked by kind: the constructor sends kind to one init
 * routine, and paint and update send it to a matching per-kind routine. Init routines turn the
 * tile coordinates in x and y into a pixel anchor and start animations on up to four Animator
 * parts. Every part is built from the same per-kind image and frame tables in game. Each update
 * advances those parts, may move the anchor or act on the player, and then recomputes partVisible.
 * The paint routines read partVisible to skip parts lying off the 240 by 320 screen. Once dead is
 * set, neither paint nor update does anything.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
  /**
   * Selects the init, paint and update routines; 13, 14 and any other unlisted value match no
   * case, so such an actor keeps its tile coordinates and never moves or draws.
   */
  int kind;
  Animator[] parts;
  GameCanvas game;
  int x, y;
  boolean dead;
  /**
   * One flag per entry of parts, written by updateVisibility and read by the paint routines; kind
   * 11 ignores it and culls its own segments.
   */
  boolean[] partVisible;
  /**
   * For kind 0 a direction 0 to 3 (below, above, right, left of the tile); for kind 6 a signed
   * multiplier of speed that updatePatrol negates.
   */
  int facing;
  int state;
  /**
   * Kind 6: animation cycles before a turn, with stepsLeft as the countdown that is reset to it.
   */
  int startSteps;
  int stepsLeft;
  int speed;
  boolean turned;
  /**
   * Kind 8: index into game.pathPoints giving where the actor is drawn.
   */
  int tileIndex;
  int radius;
  int angle;
  int orbitSteps;
  /**
   * Per-tick change: path entries for kind 8, degrees for kind 11, where its sign also sets which
   * side the trail is drawn on.
   */
  int step;
  // angular distance between the segments of an orbiting actor
  int segmentAngle = 10;
  /**
   * Kind 16: arguments handed to game.showMessage when it dies.
   */
  int messageId, messagePos;

  /**
   * i to i3 carry kind-specific arguments; each init routine names the ones it uses, and the rest
   * are ignored.
   */
  public Actor(GameCanvas game, int kind, int i, int i1, int i2, int i3, int tileX, int tileY) {
    this.game = game;
    // tileX and tileY arrive as tile coordinates; most init routines turn them into pixels as
    // tile * 16 plus an offset, while kind 8 uses them as indices into game.pathIndexGrid.
    x = tileX;
    y = tileY;
    this.kind = kind;
    dead = false;
    partVisible = new boolean[4];
    parts = new Animator[4];
    // Every kind gets part 0; only kinds 3, 7 and 12 add more, so the loops below skip null
    // entries.
    parts[0] = new Animator(this.game, this.game.gameImgs[kind],
        this.game.tileData[kind], this.game.frameData[kind], this.game.frameMapData[kind]);

    switch (kind) {
      case 0: initDirectional(i, i1, i2); break;
      case 1: initIdle(); break;
      case 2: initBurst(i); break;
      case 3: initSpread(); break;
      case 4: initPair(); break;
      case 5: initCentered(); break;
      case 6: initTimed(i, i1, i2); break;
      case 7: initDual(i); break;
      case 8: initTracked(i, i1); break;
      case 9: initFixed(); break;
      case 10: initFrame(i); break;
      case 11: initOrbit(i, i1, i2, i3); break;
      case 12: initQuad(); break;
      case 15: initStatic(i); break;
      case 16: initTarget(i, i1); break;
    }

    // A frame of -1 is lifted to 0 so each part starts on a real frame before the first visibility
    // test indexes frameMap with it.
    for (int j = 0; j < 4; j++) {
      if (parts[j] != null && parts[j].frame == -1) {
        parts[j].frame = 0;
      }
    }
    // Visibility is computed here as well as in update, so a paint before the first update already
    // has flags.
    updateVisibility();
  }

  void paint(Graphics g) {
    if (!dead) {
      switch (kind) {
        case 0: paintSprite(g); break;
        case 1: paintBody(g); break;
        case 2: paintPath(g); break;
        case 3: paintLinked(g); break;
        case 4: paintHead(g); break;
        case 5: paintShadow(g); break;
        case 6: paintFlash(g); break;
        case 7: paintPair(g); break;
        case 8: paintOnTile(g); break;
        case 9: paintTrail(g); break;
        case 10: paintIcon(g); break;
        case 11: paintOrbit(g); break;
        case 12: paintQuad(g); break;
        case 15: paintMarker(g); break;
        case 16: paintLabel(g); break;
      }
    }
  }

  void update() {
    if (!dead) {
      switch (kind) {
        case 0: tickAnimation(); break;
        case 1: moveLeft(); break;
        case 2: tickSprite(); break;
        case 3: scrollDown(); break;
        case 4: moveUp(); break;
        case 5: updateChase(); break;
        case 6: updatePatrol(); break;
        case 7: tickPair(); break;
        case 8: updateTurn(); break;
        case 9: updateShoot(); break;
        case 10: tickOnce(); break;
        case 11: stepAngle(); break;
        case 12: tickQuad(); break;
        case 15: tickSingle(); break;
        case 16: updateHit(); break;
      }
      // Runs after the kind's tick so the flags match the new frame and position that the next
      // paint uses.
      updateVisibility();
    }
  }

  void initDirectional(int startState, int startFacing, int halfway) {
    facing = startFacing;
    state = startState;
    // State 0 sits on the tile centre and plays animation 8. Other states sit one tile away in the
    // facing direction and play animation state*4-4+facing, so state 1 facing 2 plays 2 and state
    // 2 facing 0 plays 4. Facing 0 puts y at tile*16+24, the centre of the tile below; facing 3
    // puts x at tile*16-8, the centre of the tile to the left.
    if (state == 0) {
      x = x * 16 + 8;
      y = y * 16 + 8;
      parts[0].play(8);
    } else {
      if (facing == 0) {
        x = x * 16 + 8;
        y = y * 16 + 24;
      } else if (facing == 1) {
        x = x * 16 + 8;
        y = y * 16 - 8;
      } else if (facing == 2) {
        x = x * 16 + 24;
        y = y * 16 + 8;
      } else if (facing == 3) {
        x = x * 16 - 8;
        y = y * 16 + 8;
      }
      parts[0].play(state * 4 - 4 + facing);
      if (halfway == 1) {
        // Halfway start: with a 12-frame animation, length >> 1 starts it at frame 6.
        parts[0].frame = game.frameMapData[kind][parts[0].state].length >> 1;
      }
    }
  }

  void paintSprite(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void tickAnimation() {
    parts[0].advance();
  }

  void initIdle() {
    x = x * 16 + 8;
    y = y * 16 + 8;
    parts[0].play(0);
  }

  void paintBody(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void moveLeft() {
    parts[0].advance();
    // Moves 2 pixels a tick; after passing 12 pixels beyond the left edge it reappears 12 pixels
    // past the map's right edge, so x = -13 becomes mapPixelW + 12.
    x -= 2;
    if (x < -12) {
      x = game.mapMain.mapPixelW + 12;
    }
  }

  void initBurst(int i) {
    // Anchored on the tile's lower-right corner rather than its centre.
    x = x * 16 + 16;
    y = y * 16 + 16;
    parts[0].play(0);
    if (i == 1) {
      parts[0].frame = game.frameMapData[kind][parts[0].state].length >> 1;
    }
  }

  void paintPath(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void tickSprite() {
    parts[0].advance();
  }

  void initSpread() {
    x = x * 16 + 24;
    y = y * 16 + 32;
    parts[0].play(0);
    // The second part shares the anchor and tables and plays animation 1 alongside part 0.
    parts[1] = new Animator(game, game.gameImgs[kind],
        game.tileData[kind], game.frameData[kind], game.frameMapData[kind]);
    parts[1].play(1);
  }

  void paintLinked(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
    if (partVisible[1]) {
      parts[1].draw(g, game.camX + x, game.camY + y);
    }
  }

  void scrollDown() {
    parts[0].advance();
    parts[1].advance();
    // Falls 3 pixels a tick and wraps to y = -33 once more than 33 pixels below the map bottom.
    y += 3;
    if (y > game.mapMain.mapPixelH + 33) {
      y = -33;
    }
  }

  void initPair() {
    x = x * 16 + 24;
    y = y * 16 + 8;
    parts[0].play(0);
  }

  void paintHead(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void moveUp() {
    parts[0].advance();
    // Rises 2 pixels a tick and wraps below the map once more than 20 pixels above the top.
    y -= 2;
    if (y < -20) {
      y = game.mapMain.mapPixelH + 20;
    }
  }

  void initCentered() {
    x = x * 16 + 8;
    y = y * 16 + 8;
    parts[0].play(0);
  }

  void paintShadow(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void updateChase() {
    parts[0].advance();
    // trigger when the player is just below, within a narrow horizontal band
    if (x - game.pathPoints[game.playerIndex][0] > -18
        && x - game.pathPoints[game.playerIndex][0] < 18
        && game.pathPoints[game.playerIndex][1] - y < 80
        && game.pathPoints[game.playerIndex][1] > y
        && parts[0].state == 0) {
      // Fires only from state 0, when the player's x differs by at most 17 pixels and its y is 1
      // to 79 pixels below. An actor at (100, 100) and a player at (110, 150) give a difference of
      // -10 and a depth of 50, so animation 1 plays and one hazard spawns.
      parts[0].play(1);
      game.spawnHazard(x, y);
    }
    // Returning to state 0 only after animation 1 finishes limits it to one hazard per animation
    // cycle.
    if (parts[0].state == 1 && parts[0].finished) {
      parts[0].play(0);
    }
  }

  /**
   * cycles counts animation cycles before facing flips, and stepSpeed is the pixels moved per
   * moving tick.
   */
  void initTimed(int dir, int cycles, int stepSpeed) {
    x = x * 16 + 8;
    y = y * 16 + 16;
    parts[0].play(0);
    facing = dir;
    stepsLeft = cycles;
    startSteps = cycles;
    speed = stepSpeed;
    turned = false;
  }

  void paintFlash(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void updatePatrol() {
    parts[0].advance();
    if (!turned) {
      // Within each animation cycle the actor moves on frames 12 to 23. The first tick past frame
      // 23 counts one cycle and sets turned, which blocks further counting until the animation
      // finishes. With cycles = 2 and facing = 1, facing becomes -1 after the second cycle and the
      // countdown restarts at 2.
      if (parts[0].frame > 23) {
        turned = true;
        stepsLeft--;
        if (stepsLeft <= 0) {
          stepsLeft = startSteps;
          facing = -facing;
        }
      } else if (parts[0].frame > 11) {
        x += facing * speed;
      }
    } else if (parts[0].finished) {
      turned = false;
    }
  }

  void initDual(int i) {
    x = x * 16 + 8;
    y = y * 16 + 8;
    // Parts take consecutive animations from i: i = 1 plays 2 and 3.
    parts[0].play(i * 2);
    parts[1] = new Animator(game, game.gameImgs[kind],
        game.tileData[kind], game.frameData[kind], game.frameMapData[kind]);
    parts[1].play(i * 2 + 1);
  }

  void paintPair(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
    if (partVisible[1]) {
      parts[1].draw(g, game.camX + x, game.camY + y);
    }
  }

  void tickPair() {
    parts[0].advance();
    parts[1].advance();
  }

  void initTracked(int i, int i1) {
    // x and y stay as grid indices here; the actor's place is the path point eight entries past
    // the one game.pathIndexGrid gives for that cell, drawn with map offsets instead of the
    // camera.
    step = i1;
    parts[0].play(i);
    tileIndex = game.pathIndexGrid[y][x] + 8;
  }

  void paintOnTile(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.pathPoints[tileIndex][0] + game.mapMain.offsetX,
          game.pathPoints[tileIndex][1] + game.mapMain.offsetY);
    }
  }

  void updateTurn() {
    // State 0 walks the path by step entries a tick, paused while the car sprite is in state 9.
    if (parts[0].state == 0 && game.carSprite.state != 9) {
      tileIndex += step;
    }
    // On reaching the entry before game.finishIndex it is clamped there and plays animation 2.
    // When that ends it returns to entry 8 and plays animation 1, which advances only once
    // game.carStarted is set. When 1 ends, state 0 resumes the walk.
    if (tileIndex >= game.finishIndex - 1 && parts[0].state == 0) {
      tileIndex = game.finishIndex - 1;
      parts[0].play(2);
    }
    if (parts[0].state != 1 || game.carStarted) {
      parts[0].advance();
    }
    if (parts[0].finished) {
      if (parts[0].state == 1) {
        parts[0].play(0);
      } else if (parts[0].state == 2) {
        tileIndex = 8;
        parts[0].play(1);
      }
    }
  }

  void initFixed() {
    x = x * 16 + 8;
    y = y * 16 + 16;
    parts[0].play(0);
  }

  void paintTrail(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void updateShoot() {
    parts[0].advance();
    // Shots spawn on the tick the frame equals 32 exactly, 6 pixels above the anchor.
    if (parts[0].frame == 32) {
      game.spawnCannonShots(x, y - 6);
    }
  }

  void initFrame(int i) {
    x = x * 16 + 8;
    y = y * 16 + 16;
    parts[0].play(i);
  }

  void paintIcon(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void tickOnce() {
    parts[0].advance();
  }

  void initOrbit(int orbitRadius, int angleStep, int startAngle, int arc) {
    // Angles are in tens of degrees. With the default segmentAngle of 10, arc = 5 gives 50 / 10
    // = 5 segments: the head plus 4 trailing.
    x = x * 16 + 16;
    y = y * 16;
    radius = orbitRadius;
    step = angleStep;
    // The start argument is in tens of degrees, while angle, step and the sine and cosine tables
    // work in degrees.
    angle = startAngle * 10;
    orbitSteps = arc * 10 / segmentAngle;
  }

  void paintOrbit(Graphics g) {
    // The head frame is one of 24, one per 15 degrees, alternating between two 24-frame sets on
    // even and odd game frames: angle 100 gives frame 6, or 30 on an odd frameCounter.
    int i = angle / 15 % 24 + 24 * (game.frameCounter % 2);
    // The table values are divided by 10000 to scale them back down; y subtracts the sine because
    // screen y grows downward.
    int i1 = game.camX + x + radius * game.cosTable[angle] / 10000;
    int i2 = game.camY + y - radius * game.sinTable[angle] / 10000;
    // Off-screen heads are neither drawn nor tested for collision.
    if (game.rectOverlap(game.hitboxes[kind][i][0] + i1, game.hitboxes[kind][i][1] + i2,
        game.hitboxes[kind][i][2] + i1, game.hitboxes[kind][i][3] + i2, 0, 0, 240, 320)) {
      parts[0].drawFrame(g, i1, i2, i);
      // Only while the car sprite's state is below 3. The hitbox is moved back to map coordinates
      // by removing the camera, then tested against the car's body and cabin rectangles around the
      // player's path point, and either overlap costs a life.
      if (game.carSprite.state < 3
          && (game.rectOverlap(game.hitboxes[kind][i][0] + i1 - game.camX,
              game.hitboxes[kind][i][1] + i2 - game.camY,
              game.hitboxes[kind][i][2] + i1 - game.camX,
              game.hitboxes[kind][i][3] + i2 - game.camY,
              game.pathPoints[game.playerIndex][0] + GameCanvas.CAR_LEFT,
              game.pathPoints[game.playerIndex][1] + GameCanvas.CAR_TOP,
              game.pathPoints[game.playerIndex][0] + GameCanvas.CAR_RIGHT,
              game.pathPoints[game.playerIndex][1] + GameCanvas.CAR_BOTTOM)
              || game.rectOverlap(game.hitboxes[kind][i][0] + i1 - game.camX,
              game.hitboxes[kind][i][1] + i2 - game.camY,
              game.hitboxes[kind][i][2] + i1 - game.camX,
              game.hitboxes[kind][i][3] + i2 - game.camY,
              game.pathPoints[game.playerIndex][0] + GameCanvas.CABIN_LEFT,
              game.pathPoints[game.playerIndex][1] + GameCanvas.CABIN_TOP,
              game.pathPoints[game.playerIndex][0] + GameCanvas.CABIN_RIGHT,
              game.pathPoints[game.playerIndex][1] + GameCanvas.CABIN_BOTTOM))) {
        game.loseLife();
      }
    }
    // trailing segments use frame 48, spaced segmentAngle apart behind the head
    int i3 = 48;
    // Segments 1 up to orbitSteps - 1 trail the head against the direction of step, and the added
    // 360 keeps the index from going negative. With angle 5, step 2 and segmentAngle 10, the first
    // segment uses (360 + 5 - 10) % 361 = 355.
    for (int i4 = 1; i4 < orbitSteps; i4++) {
      int i5 = game.camX + x
          + radius * game.cosTable[(360 + angle + segmentAngle * i4 * (step > 0 ? -1 : 1)) % 361] / 10000;
      int i6 = game.camY + y
          - radius * game.sinTable[(360 + angle + segmentAngle * i4 * (step > 0 ? -1 : 1)) % 361]
          / 10000;
      if (game.rectOverlap(game.hitboxes[kind][i3][0] + i5, game.hitboxes[kind][i3][1] + i6,
          game.hitboxes[kind][i3][2] + i5, game.hitboxes[kind][i3][3] + i6, 0, 0, 240, 320)) {
        parts[0].drawFrame(g, i5, i6, i3);
        if (game.carSprite.state < 3
            && (game.rectOverlap(game.hitboxes[kind][i3][0] + i5 - game.camX,
                game.hitboxes[kind][i3][1] + i6 - game.camY,
                game.hitboxes[kind][i3][2] + i5 - game.camX,
                game.hitboxes[kind][i3][3] + i6 - game.camY,
                game.pathPoints[game.playerIndex][0] + GameCanvas.CAR_LEFT,
                game.pathPoints[game.playerIndex][1] + GameCanvas.CAR_TOP,
                game.pathPoints[game.playerIndex][0] + GameCanvas.CAR_RIGHT,
                game.pathPoints[game.playerIndex][1] + GameCanvas.CAR_BOTTOM)
                || game.rectOverlap(game.hitboxes[kind][i3][0] + i5 - game.camX,
                game.hitboxes[kind][i3][1] + i6 - game.camY,
                game.hitboxes[kind][i3][2] + i5 - game.camX,
                game.hitboxes[kind][i3][3] + i6 - game.camY,
                game.pathPoints[game.playerIndex][0] + GameCanvas.CABIN_LEFT,
                game.pathPoints[game.playerIndex][1] + GameCanvas.CABIN_TOP,
                game.pathPoints[game.playerIndex][0] + GameCanvas.CABIN_RIGHT,
                game.pathPoints[game.playerIndex][1] + GameCanvas.CABIN_BOTTOM))) {
          game.loseLife();
        }
      }
    }
  }

  void stepAngle() {
    // The two remainders keep angle in 0 to 359 for any step: 358 + 2 gives 360, which the last
    // line turns to 0, and 0 - 3 gives -3, which becomes 357.
    angle += step;
    angle %= 361;
    angle = (360 + angle) % 360;
  }

  void initQuad() {
    x = x * 16 + 8;
    y = y * 16;
    // Four parts share one anchor on the tile's top edge and play animations 0 to 3.
    parts[0].play(0);
    parts[1] = new Animator(game, game.gameImgs[kind],
        game.tileData[kind], game.frameData[kind], game.frameMapData[kind]);
    parts[1].play(1);
    parts[2] = new Animator(game, game.gameImgs[kind],
        game.tileData[kind], game.frameData[kind], game.frameMapData[kind]);
    parts[2].play(2);
    parts[3] = new Animator(game, game.gameImgs[kind],
        game.tileData[kind], game.frameData[kind], game.frameMapData[kind]);
    parts[3].play(3);
  }

  void paintQuad(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
    if (partVisible[1]) {
      parts[1].draw(g, game.camX + x, game.camY + y);
    }
    if (partVisible[2]) {
      parts[2].draw(g, game.camX + x, game.camY + y);
    }
    if (partVisible[3]) {
      parts[3].draw(g, game.camX + x, game.camY + y);
    }
  }

  void tickQuad() {
    parts[0].advance();
    parts[1].advance();
    parts[2].advance();
    parts[3].advance();
  }

  void initStatic(int i) {
    x = x * 16 + 8;
    y = y * 16 + 8;
    parts[0].play(i);
  }

  void paintMarker(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void tickSingle() {
    parts[0].advance();
  }

  void initTarget(int msgId, int msgPos) {
    x = x * 16 + 8;
    y = y * 16 + 8;
    // Stored for updateHit, which hands them to game.showMessage.
    messageId = msgId;
    messagePos = msgPos;
    parts[0].play(0);
  }

  void paintLabel(Graphics g) {
    if (partVisible[0]) {
      parts[0].draw(g, game.camX + x, game.camY + y);
    }
  }

  void updateHit() {
    parts[0].advance();
    // When animation 1 finishes the actor dies, and since dead stops further updates, the message
    // is shown once.
    if (parts[0].state == 1 && parts[0].finished) {
      dead = true;
      game.showMessage(messageId, messagePos);
    }
  }

  void updateVisibility() {
    // Part 0's frame, with -1 read as 0, is used to look up the hitbox of every part.
    int i = parts[0].frame == -1 ? 0 : parts[0].frame;
    switch (kind) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 12:
      case 15:
      case 16:
        // Each existing part's hitbox, offset by camera and anchor, is tested against the 240 by
        // 320 screen.
        for (int j = 0; j < 4; j++) {
          if (parts[j] != null) {
            partVisible[j] = game.rectOverlap(
                game.hitboxes[kind][parts[j].frameMap[parts[j].state][i]][0] + game.camX + x,
                game.hitboxes[kind][parts[j].frameMap[parts[j].state][i]][1] + game.camY + y,
                game.hitboxes[kind][parts[j].frameMap[parts[j].state][i]][2] + game.camX + x,
                game.hitboxes[kind][parts[j].frameMap[parts[j].state][i]][3] + game.camY + y,
                0, 0, 240, 320);
          }
        }
        break;
      // Kind 8 tests at its path point plus map offsets, matching paintOnTile; kind 11 has no case
      // because paintOrbit culls each segment itself.
      case 8:
        partVisible[0] = game.rectOverlap(
            game.hitboxes[kind][parts[0].frameMap[parts[0].state][i]][0] + game.pathPoints[tileIndex][0] + game.mapMain.offsetX,
            game.hitboxes[kind][parts[0].frameMap[parts[0].state][i]][1] + game.pathPoints[tileIndex][1] + game.mapMain.offsetY,
            game.hitboxes[kind][parts[0].frameMap[parts[0].state][i]][2] + game.pathPoints[tileIndex][0] + game.mapMain.offsetX,
            game.hitboxes[kind][parts[0].frameMap[parts[0].state][i]][3] + game.pathPoints[tileIndex][1] + game.mapMain.offsetY,
            0, 0, 240, 320);
        break;
    }
    // Kind 10 in state 0 also counts as visible when a band 80 pixels wide and 9 tall, just above
    // the anchor, reaches the screen.
    if (kind == 10 && parts[0].state == 0) {
      partVisible[0] = partVisible[0]
          || game.rectOverlap(game.camX + x - 40, game.camY + y - 9,
          game.camX + x + 40, game.camY + y, 0, 0, 240, 320);
    }
  }
}
