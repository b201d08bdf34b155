/*
 * Moves a roaming map enemy and starts random battle encounters with the player. Each AI tick may
 * flip its horizontal and vertical heading at random, steers it toward the player while the player
 * stands inside the square around its home point, pushes it back when it leaves that square, and
 * may start an encounter with one to three enemies from the scene's enemy list. Velocities set by
 * updateAi reach the position only through the snapshot that updatePosition copies into
 * savedVelX/savedVelY. While the global freeze counter is positive the roamer stands still.
 */
package com.obvilio.game;

import com.obvilio.db.DataStore;
import com.obvilio.engine.AnimationData;
import com.obvilio.util.DrawUtil;
import java.util.Vector;

public class EnemyRoamer extends MovingSprite {
   private int[] enemyIndices;

   public EnemyRoamer(int type, AnimationData data) {
      super(type, data);
   }

   public void setPosition(int x, int y, int action) {
      super.setPosition(x, y, action);
   }
   
   public void updateAi() {
      // While freezeTicks is positive both velocities are zeroed, and no direction change, chase,
      // clamp or encounter check runs.
      if(GameContext.getInstance().freezeTicks > 0) {
         this.velocityX = 0;
         this.velocityY = 0;
      } else {
         // The order matters: the random flips come first, the chase overrides them when the
         // player is in range, and the clamp runs last so the boundary push always wins.
         this.randomizeXDirection(); //x方向改变
         this.randomizeYDirection(); //y方向改变
         this.chaseIfNear();
         this.clampToBounds();
         this.trySpawnEnemy();
      }
   }

   public void updatePosition() {
      this.beginMove();
      this.saveVelocity();
      this.checkCollision();
      this.checkBlocked();
      this.updateDirection();
      this.updateFrame();
      // The position advances by the saved copy, not by velocityX/velocityY, so whatever the
      // preceding checks leave in savedVelX/savedVelY is what moves the roamer.
      this.posX += this.savedVelX;
      this.posY += this.savedVelY;
   }

   public void saveVelocity() {
      this.savedVelX = this.velocityX;
      this.savedVelY = this.velocityY;
   }

   /**
    * Maps the scene type to the enemy type code passed twice to startRouteNoWait; unlisted scenes,
    * like the many cases grouped with default, get 80. For example, scene 29 gives 85.
    */
   public int enemyTypeForScene() {
      switch(this.scene.sceneType) {
      case 0:
      case 35:
      case 36:
      case 38:
         return 80;
      case 5:
      case 9:
      case 13:
      case 14:
      case 17:
      case 21:
      case 22:
      case 32:
      case 33:
      case 52:
         return 82;
      case 6:
      case 11:
      case 23:
         return 83;
      case 7:
      case 12:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 48:
      case 49:
      case 50:
         return 81;
      case 8:
      case 29:
      case 30:
      case 31:
      case 95:
         return 85;
      case 10:
      case 53:
         return 88;
      case 18:
      case 19:
      case 20:
         return 84;
      case 24:
      case 25:
      case 37:
      case 39:
      case 47:
      case 51:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 75:
      case 76:
      case 77:
      default:
         return 80;
      case 26:
      case 27:
      case 28:
      case 74:
         return 86;
      case 34:
      case 78:
         return 87;
      }
   }

   public void trySpawnEnemy() {
      // An encounter needs a walking player, no open dialog, isEncounterReady true and, in cave
      // mode, caveState[0] equal to zero.
      if(this.scene.getPlayer().isWalking && this.scene.dialog == null) {
         if(!this.isEncounterReady()) {
            return;
         }

         if(CaveGame.isCaveMode() && CaveGame.caveState[0] != 0) {
            return;
         }

         this.scene.getPlayer().stopWalking();
         int enemyCount = 1;
         // For example, a roll of 15 gives three enemies, 45 gives two, and 70 or more gives one.
         int rand = DrawUtil.randomInt(100, true);
         if(rand <= 20) {
            enemyCount = 3;
         } else if(rand > 20 && rand < 70) {
            enemyCount = 2;
         }

         this.scene.startRouteNoWait(this.pickEnemyIndices(enemyCount), this.enemyTypeForScene(), this.enemyTypeForScene());
         // The current scene id and state are stored on InputHandler before onEncounter runs.
         InputHandler.getInstance().previousSceneId = SceneData.getCurrentSceneId();
         InputHandler.getInstance().setPreviousState(SceneData.getCurrentState());
         this.onEncounter();
      }
   }

   /**
    * Overwrites the enemyIndices field on each call and returns it. The scene's Integer list from
    * DataStore is copied into an int array, and count entries are drawn at random with repeats
    * allowed, so the list [3, 7] with count 2 can yield [7, 7]. Returns null when the list is
    * empty.
    */
   public int[] pickEnemyIndices(int count) {
      this.enemyIndices = new int[count];
      Vector families = DataStore.getInstance().getEnemiesForScene(this.scene.sceneType);
      if(families.isEmpty()) {
         System.out.println(" scene.id:  " + this.scene.sceneType + "  enemyInx: isEmpty");
         return null;
      } else {
         int[] allFamilies = new int[families.size()];
         Object[] buffer = new Object[allFamilies.length];
         families.copyInto(buffer);

         for(int index = 0; index < buffer.length; ++index) {
            allFamilies[index] = ((Integer)buffer[index]).intValue();
         }

         int index = 0;
         int idx = 0;

         while(index < allFamilies.length) {
            int familyCode = ((Integer)families.elementAt(index++)).intValue();
            allFamilies[idx++] = familyCode;
         }

         if(idx <= 0) {
            System.out.println(" scene.id:  " + this.scene.sceneType + "  validCount: isEmpty");
            return null;
         } else {
            int[] slice = new int[idx];
            System.arraycopy(allFamilies, 0, slice, 0, idx);

            for(int i = 0; i < count; ++i) {
               this.enemyIndices[i] = slice[DrawUtil.randomInt(slice.length, true)];
            }

            return this.enemyIndices;
         }
      }
   }

   // keep the roamer inside the area around its home position
   public void clampToBounds() {
      // Each axis is clamped to home ±51200, and the velocity is set to 3072 pointing back inside.
      // For example, homeX 100000 and posX 40000 give posX 48800 and velocityX 3072.
      if(this.posX < this.homeX - 51200) {
         this.posX = this.homeX - 51200;
         this.velocityX = 3072;
      } else if(this.posX > this.homeX + 51200) {
         this.posX = this.homeX + 51200;
         this.velocityX = -3072;
      }

      if(this.posY < this.homeY - 51200) {
         this.posY = this.homeY - 51200;
         this.velocityY = 3072;
      } else if(this.posY > this.homeY + 51200) {
         this.posY = this.homeY + 51200;
         this.velocityY = -3072;
      }

   }

   public void randomizeXDirection() {
      // A zero velocity is first replaced by 3072 so that the flip has something to negate.
      if(this.velocityX == 0) {
         this.velocityX = 3072;
      }

      if(DrawUtil.randomInt(100, true) > 88) {
         this.velocityX = -this.velocityX;
      }

   }

   public void randomizeYDirection() {
      if(this.velocityY == 0) {
         this.velocityY = 3072;
      }

      // The threshold is higher than the X axis's 88, so fewer rolls flip the vertical heading.
      if(DrawUtil.randomInt(100, true) > 95) {
         this.velocityY = -this.velocityY;
      }

   }

   private void chaseIfNear() {
      if(this.isPlayerInRange()) {
         this.steerTowardPlayer();
      }

   }

   /**
    * Tests the same square as clampToBounds, edges included, centred on the roamer's home rather
    * than its current position.
    */
   private boolean isPlayerInRange() {
      int boundaryLeft = this.homeX - 51200;
      int boundaryRight = this.homeX + 51200;
      int boundaryTop = this.homeY - 51200;
      int boundaryBottom = this.homeY + 51200;
      int playerX = this.scene.getPlayer().posX;
      int playerY = this.scene.getPlayer().posY;

      return playerX <= boundaryRight && playerX >= boundaryLeft && playerY <= boundaryBottom && playerY >= boundaryTop;
   }

   public void steerTowardPlayer() {
      AvatarView player = this.scene.getPlayer();
      // When a coordinate equals the player's, that axis keeps its current velocity.
      if(this.posX < player.posX) {
         this.velocityX = 3072;
      } else if(this.posX > player.posX) {
         this.velocityX = -3072;
      }

      if(this.posY < player.posY) {
         this.velocityY = 3072;
      } else if(this.posY > player.posY) {
         this.velocityY = -3072;
      }

   }
}
