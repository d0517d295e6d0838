/*
 * Shows a six-entry menu of upgrade categories over a background image. When an entry is
 * confirmed, it opens an InventoryDialog in select mode for that slot and asks the server, through
 * Auth, for matching items and pending data. Once the dialog exists, keys, dialog commands, menu
 * selections, item lists and item images are forwarded to it, and the category menu stops
 * reacting. A server item list arriving through loadItems clears the spinner.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;

public final class UpgradeMenuScreen extends GameScreen {
   /**
    * Six entries; the wrap bounds 0 and 5 in handleKey depend on this length.
    */
   private String[] menuItems;
   private int selectedIndex;
   private boolean menuVisible;
   private int panelX;
   private int panelY;
   public InventoryDialog inventory;
   /**
    * A choice at index i sends entry i + 1. For example, index 0 sends id 3 and index 4 sends id
    * 10.
    */
   private int[] itemIds;
   private Image background;
   private Image stageImage;
   private Image windowImage;

   public UpgradeMenuScreen(int type) {
      this.selectedIndex = 0;
      this.menuItems = new String[]{"Nâng cấp mũ", "Nâng cấp áo", "Nâng cấp quần", "Nâng cấp cánh", "Nâng cấp vũ khí", "Nâng cấp đồ bộ"};
      this.menuVisible = true;
      // Centres a 200 x 100 area; the panel itself is drawn 95 px tall.
      this.panelX = (core.GameCanvas.width - 200) / 2;
      this.panelY = (core.GameCanvas.height - 100) / 2;
      this.itemIds = new int[]{2, 3, 5, 6, 45, 10, 1};

      try {
         this.windowImage = Image.createImage("/cities/window.png");
         Image.createImage("/cities/tudo.png");
         this.stageImage = Image.createImage("/cities/san.png");
         ImageLoader.mirrorImage(this.windowImage);
         Image.createImage("/cities/bong_cuaso.png");
         Image.createImage("/cities/door4.png");
         Image.createImage("/cities/clock.png");
         Image.createImage("/cities/door.png");
         Image.createImage("/cities/mu_treo.png");
         Image.createImage("/cities/bank.png");
         Image.createImage("/cities/treo_ao.png");
         this.background = Image.createImage("/map/kbv.png");
      } catch (Exception e) {
         return;
      }
   }

   public final void onShow() {
   }

   public final void update(int elapsed) {
      if(this.inventory != null) {
         this.inventory.update(elapsed);
      }

   }

   public final void paint(Graphics graphics, boolean redraw) {
      graphics.setColor(10530478);
      graphics.fillRect(0, 0, core.GameCanvas.width + 5, core.GameCanvas.height);
      graphics.drawImage(this.background, 0, 0, 0);
      if(this.menuVisible) {
         graphics.setColor(0);
         graphics.fillRoundRect(this.panelX, this.panelY, 200, 95, 6, 6);
         graphics.setColor(16774400);
         graphics.drawRoundRect(this.panelX, this.panelY, 200, 95, 6, 6);
         graphics.setColor(12123508);
         // The highlight bar and each row step by 15 px from panelY + 5, so the selected text,
         // drawn last in mainFont, lands on the bar.
         graphics.fillRect(this.panelX, this.selectedIndex * 15 + 5 + this.panelY, 200, 15);

         for(int i = 0; i < this.menuItems.length; ++i) {
            if(i != this.selectedIndex) {
               FontUtil.npcFont.draw(graphics, this.menuItems[i], this.panelX + (200 - FontUtil.npcFont.stringWidth(this.menuItems[i])) / 2, this.panelY + 5 + i * 15);
            }
         }

         FontUtil.mainFont.draw(graphics, this.menuItems[this.selectedIndex], this.panelX + (200 - FontUtil.mainFont.stringWidth(this.menuItems[this.selectedIndex])) / 2, this.panelY + 5 + this.selectedIndex * 15);
      }

      core.GameCanvas.drawSoftKeys(graphics, "Chọn", "Quay về", "");
      // The inventory, spinner and base overlay are drawn after the menu, so they cover it.
      if(this.inventory != null) {
         this.inventory.paint(graphics);
      }

      if(this.loading) {
         Banner.draw(graphics, core.GameCanvas.width / 2, core.GameCanvas.height - 40, true);
      }

      this.paintOverlay(graphics);
   }

   public final boolean handleKey(int key) {
      // Input goes to the first of: an open dialog, an open inventory, then the category menu;
      // every path returns true.
      if(this.dialog != null) {
         this.dialog.handleKey(key);
         return true;
      } else if(this.inventory != null) {
         // -64 closes the inventory only when no upgrade card is set; otherwise the key goes to
         // the inventory.
         if(key == -64 && this.inventory.upgradeCard == null) {
            this.inventory = null;
            return true;
         } else {
            this.inventory.handleKey(key);
            return true;
         }
      } else {
         if(this.menuVisible) {
            if(key == -64) {
               // Going back resets a current ChatScreen, then returns to the previous screen and
               // clears the Auth session. If there is no previous screen, it opens the map
               // instead.
               if(GameApp.app.getNavigator().getCurrentScreen() instanceof ChatScreen) {
                  ((ChatScreen)GameApp.app.getNavigator().getCurrentScreen()).reset();
               }

               if(this.previousScreen != null) {
                  GameApp.app.getNavigator().push(this.getPreviousScreen());
                  Auth.clearSession();
               } else {
                  GameApp.app.getNavigator().push(new MapScreen());
               }
            }

            if(key == -2 || key == -8) {
               // The selection wraps: forward from 5 goes to 0, and back from 0 goes to 5.
               if(this.selectedIndex < 5) {
                  ++this.selectedIndex;
               } else {
                  this.selectedIndex = 0;
               }
            }

            if(key == -1 || key == -4) {
               if(this.selectedIndex > 0) {
                  --this.selectedIndex;
               } else {
                  this.selectedIndex = 5;
               }
            }

            if(key == -16 || key == -32) {
               // The slot type is the selection plus one, so the first category is slot 1; the
               // spinner stays on until loadItems.
               this.inventory = new InventoryDialog();
               this.inventory.selectMode = true;
               this.inventory.slotType = this.selectedIndex + 1;
               Auth.requestUpgrade(1, this.itemIds[this.selectedIndex + 1]);
               Auth.requestPending(GameSession.userId);
               this.loading = true;
            }
         }

         return true;
      }
   }

   public final void onCommand(String command, Object[] args) {
      if(this.inventory != null) {
         this.inventory.onDialogAction(command);
      }

   }

   public final void onMenuSelect(InputListener event) {
      if(this.inventory != null) {
         this.inventory.onItemAction(event);
      }

   }

   public final void loadItems(Item[] items) {
      if(this.inventory != null) {
         this.inventory.loadItems(items);
      }

      // Clears the spinner even when no inventory is open.
      this.loading = false;
   }

   public final void setItemImage(Image image, int itemId) {
      if(this.inventory != null) {
         // The dialog takes the id before the image.
         this.inventory.setItemImage(itemId, image);
      }

   }
}
