/*
 * Shows an inventory panel for one equipment slot type, where slotType picks the preview slot, the
 * equipment slot and the label. loadItems turns an array of Item cards into pages of
 * InventoryItems, handleKey moves the selection, switches modes and writes the previewed item into
 * GameSession's player equipment, and paint draws the form, the slot previews, the pager, the soft
 * keys and the upgrade panel. In select mode, key -16 opens an UpgradeCard and a second -16 sends
 * the upgrade request. update then animates the result and key -64 closes the card, writing the
 * upgraded data back. slotType should be set before loadItems or applySlotData, since both read
 * it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import javax.microedition.lcdui.Graphics;
import core.GameScreen;
import core.InputListener;
import core.ItemList;

public final class InventoryDialog {
   private Image formImage;
   /**
    * Holds pages of up to five InventoryItems each, built by buildItemPages; every key and paint
    * path casts its current page to ItemPage and reads that page's current item.
    */
   private ItemList itemPager;
   private int titleWidth;
   /**
    * When true, key -16 opens an upgrade card for the current item instead of selling or using it,
    * and the soft keys show only the back and choose labels.
    */
   public boolean selectMode;
   /**
    * Non-null while the upgrade panel is open; handleKey and update act on it, and it is dropped
    * only when key -64 arrives while the card is active.
    */
   public UpgradeCard upgradeCard;
   /**
    * Indexed by slotType in paint, so slotType has to stay within 0..7 or the label lookup throws
    * ArrayIndexOutOfBoundsException.
    */
   private String[] slotNames = new String[]{"Mặt", "Tóc", "Áo", "Quần", "Cánh", "Cầm tay", "Đồ bộ", "Hành trang"};
   /**
    * Equals the last index of slotNames; when slotType has this value, paint draws the current
    * item's name as text instead of letting the item paint itself.
    */
   public static int emptySlotIndex = 7;
   private InputField titleText;
   private boolean sellMode = false;
   /**
    * uid of the item worn in the active slot, or -1 when none; it starts at 0 until applySlotData
    * or a use sets it, and it is compared with the current item's uid to derive equipped.
    */
   private int wornUid = 0;
   /**
    * Preview nodes for each slot, drawn by paint and replaced by handleKey in sell mode; each
    * digit matches the slotType value and the GameSession equipment slot with the same digit.
    */
   private ImageNode slot1Item;
   private ImageNode slot0Item;
   private ImageNode slot6Item;
   private ImageNode slot2Item;
   private ImageNode slot4Item;
   private ImageNode slot5Item;
   private ImageNode slot3Item;
   /**
    * Selects which preview and equipment slot handleKey writes, which wornUid applySlotData picks
    * and which label paint shows; only types 4 and 5 let equipped become true.
    */
   public int slotType = 0;
   /**
    * True when the current item is the worn one in slot type 4 or 5; it switches the right soft
    * key to unequip and makes key -16 unequip instead of entering sell mode.
    */
   private boolean equipped;
   /**
    * The InventoryItems last built by loadItems, in card order, from which buildItemPages fills
    * the pager.
    */
   private Vector items;
   /**
    * Set by loadItems when the first card has kind 2; in this mode using an item consumes its
    * count and adds a floating text.
    */
   private boolean tradeMode = false;
   /**
    * In trade mode, mirrors whether the current item is equippable, and picks whether the right
    * soft key is labelled.
    */
   private boolean canUse = false;
   /**
    * MenuItemIcon entries that rise 4 px per update and are drawn only in trade mode.
    */
   private Vector floatingTexts = new Vector();

   public InventoryDialog() {
      // Any exception skips the remaining steps, so a failed image load leaves itemPager unset for
      // every later method that reads it.
      try {
         // The form is the background drawn by paint; its width and height also position the slot
         // label.
         this.formImage = Image.createImage("/card/form.png");
         Image.createImage("/card/block.png");
         Image.createImage("/card/block_sl.png");
         Image.createImage("/card/load.png");
         // The pager's band starts at height - 210 and is 115 tall, the same band paint clips to
         // before drawing it.
         this.itemPager = new ItemPager(GameCanvas.height - 210, 115, GameApp.instance.getScreens().getCurrent());
         this.itemPager.resetSelection();
         this.itemPager.layout();
         this.itemPager.setWrap(true);
         this.titleWidth = Fonts.small.stringWidth("***************");
         // Centres the field horizontally: with width 240 and titleWidth 90, x = (240 - 90) / 2 =
         // 75; the vertical position is (height + 15) / 2.
         this.titleText = new InputField((GameCanvas.width - this.titleWidth) / 2, (GameCanvas.height + 15) / 2, this.titleWidth, Fonts.normal);
         this.titleText.setText("");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Menu id 0 sells the current item, by its uid, unless its itemId is 0. Such an item counts as
    * in use and gets a notice dialog instead.
    */
   public final void onItemAction(InputListener listener) {
      // Read before the switch, so a current page has to exist even for ids other than 0.
      InventoryItem item = ((ItemPage)this.itemPager.getPage()).getCurrent();
      switch(((MenuItem)listener.getItem()).getId()) {
      case 0:
         if (item.itemId != 0) {
            Auth.sellItem(item.uid);
            return;
         }

         // The "close" action string matches the branch in onDialogAction that clears the dialog;
         // falling into default afterwards changes nothing.
         GameApp.instance.getScreens().getCurrent().dialog = GameCanvas.createDialog("Vật phẩm đang sử dụng không được bán", GameApp.instance.getScreens().getCurrent(), "", "", "Đóng", "close");
      default:
      }
   }

   /**
    * gold and coins only appear in the prompt, for example 150 and 2 give "...150G 2NN ?". The
    * "ok" and "notok" actions lead to onDialogAction, where "ok" re-reads the current item and
    * sends its uid, so a selection that moves while the dialog is open changes the sold item.
    */
   public final void showSellConfirm(int gold, int coins) {
      InventoryItem item = ((ItemPage)this.itemPager.getPage()).getCurrent();
      GameApp.instance.getScreens().getCurrent().dialog = GameCanvas.createDialog("Bạn có đồng ý bán " + item.name + " với giá " + gold + "G " + coins + "NN" + " ?", GameApp.instance.getScreens().getCurrent(), "Có", "ok", "Không", "notok");
      GameApp.instance.getScreens().getCurrent().dialog.target = item.image;
   }

   public final void paint(Graphics g) {
      // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the form's bottom edge sits 28 px above
      // the screen bottom and x centres it horizontally.
      g.drawImage(this.formImage, (GameCanvas.width - this.formImage.getWidth()) / 2, GameCanvas.height - 28, 36);
      // The slot label sits above the form, 10 px in from the form's left edge.
      Fonts.normal.drawText(g, this.slotNames[this.slotType], GameCanvas.width / 2 - this.formImage.getWidth() / 2 + 10, GameCanvas.height - 25 - this.formImage.getHeight());
      // All previews share an origin at (width / 2 - 90, height - 80) plus each node's own offset;
      // the drawing order 4, 0, 1, 3, 2, 6, 5 decides overlap, so later slots appear on top.
      if (this.slot4Item != null && this.slot4Item.image != null) {
         g.drawImage(this.slot4Item.image, GameCanvas.width / 2 - 90 + this.slot4Item.x, GameCanvas.height - 80 + this.slot4Item.y, 0);
      }

      if (this.slot0Item != null && this.slot0Item.image != null) {
         g.drawImage(this.slot0Item.image, GameCanvas.width / 2 - 90 + this.slot0Item.x, GameCanvas.height - 80 + this.slot0Item.y, 0);
      }

      if (this.slot1Item != null && this.slot1Item.image != null) {
         g.drawImage(this.slot1Item.image, GameCanvas.width / 2 - 90 + this.slot1Item.x, GameCanvas.height - 80 + this.slot1Item.y, 0);
      }

      if (this.slot3Item != null && this.slot3Item.image != null) {
         g.drawImage(this.slot3Item.image, GameCanvas.width / 2 - 90 + this.slot3Item.x, GameCanvas.height - 80 + this.slot3Item.y, 0);
      }

      if (this.slot2Item != null && this.slot2Item.image != null) {
         g.drawImage(this.slot2Item.image, GameCanvas.width / 2 - 90 + this.slot2Item.x, GameCanvas.height - 80 + this.slot2Item.y, 0);
      }

      if (this.slot6Item != null && this.slot6Item.image != null) {
         g.drawImage(this.slot6Item.image, GameCanvas.width / 2 - 90 + this.slot6Item.x, GameCanvas.height - 80 + this.slot6Item.y, 0);
      }

      if (this.slot5Item != null && this.slot5Item.image != null) {
         g.drawImage(this.slot5Item.image, GameCanvas.width / 2 - 90 + this.slot5Item.x, GameCanvas.height - 80 + this.slot5Item.y, 0);
      }

      // The clip matches the pager band, 230 wide and 115 tall and centred, so rows outside it are
      // cut; the full-screen clip is restored right after so everything drawn later is not
      // clipped.
      g.clipRect((GameCanvas.width - 230) / 2, GameCanvas.height - 210, 230, 115);
      this.itemPager.paint(g);
      g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
      // Outside the last slot type the current item draws its own details; for that type only its
      // name is drawn, right of centre.
      if (this.itemPager.getPage() != null && this.slotType != emptySlotIndex) {
         ((ItemPage)this.itemPager.getPage()).getCurrent().paint(g);
      } else if (this.itemPager.getPage() != null) {
         InventoryItem item = ((ItemPage)this.itemPager.getPage()).getCurrent();
         Fonts.normal.drawText(g, item.name, GameCanvas.width / 2 + 105, GameCanvas.height - 95, 24);
      }

      // The upgrade panel wins over every other state, then select mode, then the sell, equipped
      // and trade flags; the left label goes blank once the rate boost has been used, because key
      // -32 then does nothing.
      if (this.upgradeCard != null) {
         if (!this.upgradeCard.upgradedOnce) {
            GameCanvas.drawSoftKeys(g, "Tăng tỉ lệ", "Đóng", "Nâng cấp");
         } else {
            GameCanvas.drawSoftKeys(g, "", "Đóng", "Nâng cấp");
         }
      } else if (!this.selectMode) {
         // In sell mode the right key unequips a worn item, uses an item outside trade mode, and
         // in trade mode is labelled only when canUse is true.
         if (this.sellMode) {
            if (this.equipped) {
               GameCanvas.drawSoftKeys(g, "Bán", "Đóng", "Bỏ");
            } else if (!this.tradeMode) {
               GameCanvas.drawSoftKeys(g, "Bán", "Đóng", "Sử dụng");
            } else if (this.canUse) {
               GameCanvas.drawSoftKeys(g, "", "Đóng", "Sử dụng");
            } else {
               GameCanvas.drawSoftKeys(g, "", "Đóng", "");
            }
         } else if (this.equipped) {
            GameCanvas.drawSoftKeys(g, "Bán", "Đóng", "Bỏ");
         } else {
            GameCanvas.drawSoftKeys(g, "Bán", "Đóng", "Thử");
         }
      } else {
         GameCanvas.drawSoftKeys(g, "", "Quay về", "Chọn");
      }

      if (this.selectMode && this.upgradeCard != null) {
         UpgradeCard upgrade = this.upgradeCard;
         g.setColor(11040164);
         g.fillRoundRect(upgrade.x, upgrade.y, upgrade.width, upgrade.height, 7, 7);
         g.setColor(16777215);
         g.drawRoundRect(upgrade.x, upgrade.y, upgrade.width, upgrade.height, 7, 7);
         if (upgrade.icon != null) {
            g.drawImage(ImageLoader.blockImage, upgrade.x + upgrade.offsets[0] + 8, upgrade.y + 8, 0);
            // Centres the icon in a 39 x 34 box that starts 8 px inside the panel, shifted by
            // offsets[0]; a 25 x 20 icon lands at x + 15 + offsets[0], y + 15.
            g.drawImage(upgrade.icon, upgrade.x + 8 + (39 - upgrade.icon.getWidth()) / 2 + upgrade.offsets[0], upgrade.y + 8 + (34 - upgrade.icon.getHeight()) / 2, 0);
         }

         Fonts.small.drawText(g, upgrade.title, upgrade.x + 55, upgrade.y + 14);
         if (upgrade.hasDetails) {
            // Five 1-px separators at y + 55, 72, 89, 106 and 123 (55 + row * 17); the text rows
            // sit just below them at 57, 74, 91 and 108.
            for(int row = 0; row < 5; ++row) {
               g.setColor(9943242);
               g.fillRect(upgrade.x + 8, upgrade.y + 55 + row * 17, upgrade.width - 16, 1);
            }

            g.drawImage(upgrade.bgImage, upgrade.x + 11, upgrade.y + 58, 0);
            // Right-aligned texts end 10 px plus the gold icon's width before the panel's right
            // edge, leaving room for the gold icon drawn on the fourth row.
            Fonts.normal.drawText(g, upgrade.levelText, upgrade.x + (upgrade.width - Fonts.normal.stringWidth(upgrade.levelText) - 10 - ImageLoader.goldImage.getWidth()), upgrade.y + 57);
            // A statIndex outside 0..3 draws no stat image.
            if (upgrade.statIndex == 0) {
               g.drawImage(upgrade.statImage0, upgrade.x + 11, upgrade.y + 75, 0);
            } else if (upgrade.statIndex == 1) {
               g.drawImage(upgrade.statImage1, upgrade.x + 11, upgrade.y + 75, 0);
            } else if (upgrade.statIndex == 2) {
               g.drawImage(upgrade.statImage2, upgrade.x + 11, upgrade.y + 75, 0);
            } else if (upgrade.statIndex == 3) {
               g.drawImage(upgrade.statImage3, upgrade.x + 11, upgrade.y + 75, 0);
            }

            Fonts.normal.drawText(g, upgrade.targetText, upgrade.x + (upgrade.width - Fonts.normal.stringWidth(upgrade.targetText) - 10 - ImageLoader.goldImage.getWidth()), upgrade.y + 74);
            g.drawImage(upgrade.rateIcon, upgrade.x + 11, upgrade.y + 92, 0);
            Fonts.normal.drawText(g, upgrade.rateText, upgrade.x + (upgrade.width - Fonts.normal.stringWidth(upgrade.rateText) - 10 - ImageLoader.goldImage.getWidth()), upgrade.y + 91);
            g.drawImage(ImageLoader.goldMapImage, upgrade.x + 11, upgrade.y + 110, 0);
            Fonts.normal.drawText(g, upgrade.hpText, upgrade.x + (upgrade.width - Fonts.normal.stringWidth(upgrade.hpText) - 10 - ImageLoader.goldImage.getWidth()), upgrade.y + 108);
            g.drawImage(ImageLoader.goldImage, upgrade.x + (upgrade.width - 8 - ImageLoader.goldImage.getWidth()), upgrade.y + 110, 0);
            g.drawImage(upgrade.bottomIcon, upgrade.x + 10, upgrade.y + 129, 0);
            Fonts.small.drawText(g, upgrade.desc, upgrade.x + 14 + upgrade.bottomIcon.getWidth(), upgrade.y + 133);
            // effectFrame is toggled between 0 and 1 by update while flashing, so effectImages
            // needs at least two entries.
            if (upgrade.flashing && upgrade.showEffect) {
               g.drawImage(upgrade.effectImages[upgrade.effectFrame], upgrade.x + 15, upgrade.y - 16, 0);
            }

            // The sheet holds three equal frames side by side, and effectStep 0..2 picks one. With
            // a sheet 120 wide and step 2, the source x is 80, the width is 40 and the frame is
            // centred in the panel; steps -1 and 3 draw nothing.
            if (upgrade.effectStep != -1 && upgrade.effectStep != 3 && upgrade.effectSheet != null) {
               g.drawRegion(upgrade.effectSheet, upgrade.effectSheet.getWidth() / 3 * upgrade.effectStep, 0, upgrade.effectSheet.getWidth() / 3, upgrade.effectSheet.getHeight(), 0, upgrade.x + (upgrade.width - upgrade.effectSheet.getWidth() / 3) / 2, upgrade.y + 60, 0);
            }
         } else {
            // Without details, only a banner is drawn, placed from the width of the name.
            Banner.draw(g, upgrade.x + (upgrade.width - Fonts.normal.stringWidth(upgrade.name)) / 2 + 25, upgrade.y + 80, false);
         }
      }

      // Each floating entry draws its icon at the left of a 100-px band centred on screen, with
      // the text 40 px to its right at the entry's current baseY.
      if (this.tradeMode && this.floatingTexts.size() != 0) {
         for(int i = 0; i < this.floatingTexts.size(); ++i) {
            MenuItemIcon floating = (MenuItemIcon)this.floatingTexts.elementAt(i);
            g.drawImage(floating.icon, (GameCanvas.width - 100) / 2, floating.baseY, 0);
            Fonts.highlight.drawText(g, "Thành công", (GameCanvas.width - 100) / 2 + 40, floating.baseY + 5);
         }
      }

   }

   public final boolean handleKey(int key) {
      // While the panel is open in select mode, every key is consumed and nothing below runs.
      if (this.selectMode && this.upgradeCard != null) {
         if (key != -64) {
            UpgradeCard upgrade = this.upgradeCard;
            if (upgrade.active && !upgrade.busy) {
               // The boost works once per card: it raises rate by level + 1, so rate 20 at level 2
               // becomes 23, shown as "23%".
               if (key == -32 && !upgrade.upgradedOnce) {
                  upgrade.card.rate = upgrade.card.rate + (upgrade.card.level + 1);
                  upgrade.rateText = upgrade.card.rate + "%";
                  upgrade.upgradedOnce = true;
               }

               // Clearing active blocks further keys and closing until update finishes the
               // animation and sets it again; the request carries whether the boost was used.
               if (key == -16) {
                  upgrade.active = false;
                  upgrade.flashing = true;
                  Auth.upgradeItem(upgrade.card.instanceId, upgrade.upgradedOnce);
               }
            }

            return true;
         }

         // Key -64 closes the panel only when the card is active; during an upgrade it is ignored,
         // though it still returns true.
         if (this.upgradeCard.active) {
            UpgradeCard upgrade = this.upgradeCard;
            // Takes the boost back off the card object, so its stored rate does not keep the extra
            // level + 1.
            if (upgrade.upgradedOnce) {
               upgrade.card.rate = upgrade.card.rate - (upgrade.card.level + 1);
            }

            // When ready, the pager entry and each equipment slot whose uid equals sourceId take
            // the upgraded id and offsets. slot0 and slot1 are read without a null check here,
            // unlike slots 2 to 6.
            if (upgrade.ready) {
               upgrade.dialog.replaceItemData(upgrade.card.instanceId, upgrade.iconId, upgrade.icon, upgrade.card);
               if (upgrade.sourceId == GameSession.player.equipment.slot0.uid) {
                  GameSession.player.equipment.slot0.itemId = upgrade.upgradedItemId;
                  GameSession.player.equipment.slot0.x = upgrade.itemX;
                  GameSession.player.equipment.slot0.y = upgrade.itemY;
                  GameSession.equipmentChanged = true;
               }

               if (upgrade.sourceId == GameSession.player.equipment.slot1.uid) {
                  GameSession.player.equipment.slot1.itemId = upgrade.upgradedItemId;
                  GameSession.player.equipment.slot1.x = upgrade.itemX;
                  GameSession.player.equipment.slot1.y = upgrade.itemY;
                  GameSession.equipmentChanged = true;
               }

               if (GameSession.player.equipment.slot2 != null && upgrade.sourceId == GameSession.player.equipment.slot2.uid) {
                  GameSession.player.equipment.slot2.itemId = upgrade.upgradedItemId;
                  GameSession.player.equipment.slot2.x = upgrade.itemX;
                  GameSession.player.equipment.slot2.y = upgrade.itemY;
                  GameSession.equipmentChanged = true;
               }

               // slot3 and slot6 have Alt twins that receive the same id and offsets.
               if (GameSession.player.equipment.slot3 != null && upgrade.sourceId == GameSession.player.equipment.slot3.uid) {
                  GameSession.player.equipment.slot3.itemId = upgrade.upgradedItemId;
                  GameSession.player.equipment.slot3.x = upgrade.itemX;
                  GameSession.player.equipment.slot3.y = upgrade.itemY;
                  GameSession.player.equipment.slot3Alt.x = upgrade.itemX;
                  GameSession.player.equipment.slot3Alt.y = upgrade.itemY;
                  GameSession.player.equipment.slot3Alt.itemId = upgrade.upgradedItemId;
                  GameSession.equipmentChanged = true;
               }

               if (GameSession.player.equipment.slot4 != null && upgrade.sourceId == GameSession.player.equipment.slot4.uid) {
                  GameSession.player.equipment.slot4.itemId = upgrade.upgradedItemId;
                  GameSession.player.equipment.slot4.x = upgrade.itemX;
                  GameSession.player.equipment.slot4.y = upgrade.itemY;
                  GameSession.equipmentChanged = true;
               }

               if (GameSession.player.equipment.slot5 != null && upgrade.sourceId == GameSession.player.equipment.slot5.uid) {
                  GameSession.player.equipment.slot5.itemId = upgrade.upgradedItemId;
                  GameSession.player.equipment.slot5.x = upgrade.itemX;
                  GameSession.player.equipment.slot5.y = upgrade.itemY;
                  GameSession.equipmentChanged = true;
               }

               if (GameSession.player.equipment.slot6 != null && upgrade.sourceId == GameSession.player.equipment.slot6.uid) {
                  GameSession.player.equipment.slot6.itemId = upgrade.upgradedItemId;
                  GameSession.player.equipment.slot6.x = upgrade.itemX;
                  GameSession.player.equipment.slot6.y = upgrade.itemY;
                  GameSession.player.equipment.slot6Alt.x = upgrade.itemX;
                  GameSession.player.equipment.slot6Alt.y = upgrade.itemY;
                  GameSession.player.equipment.slot6Alt.itemId = upgrade.upgradedItemId;
                  GameSession.equipmentChanged = true;
               }
            }

            this.upgradeCard = null;
            GameScreen screen;
            // Only a MapScreen is re-shown to apply the changed equipment, and the flag is then
            // cleared so this happens once per change.
            if ((screen = GameApp.instance.getScreens().getCurrent()) instanceof MapScreen && GameSession.equipmentChanged) {
               screen.onShow();
               GameSession.equipmentChanged = false;
            }
         }

         return true;
      } else {
         // With no page, the key is consumed without effect.
         if (this.itemPager.getPage() != null) {
            InventoryItem item;
            // Keys -8 and -4 go to the page itself; equipped is then re-derived for the new
            // current item, and canUse is updated only in trade mode.
            if (key == -8 || key == -4) {
               this.itemPager.getPage().handleKey(key);
               // equipped can only become true for slot types 4 and 5, when the current item's uid
               // equals wornUid.
               if ((item = ((ItemPage)this.itemPager.getPage()).getCurrent()).uid == this.wornUid && (this.slotType == 4 || this.slotType == 5)) {
                  this.equipped = true;
               } else {
                  this.equipped = false;
               }

               if (this.tradeMode) {
                  if (item.equippable) {
                     this.canUse = true;
                  } else {
                     this.canUse = false;
                  }
               }
            } else if (key != -1 && key != -2) {
               // Outside select mode, the first press on an item not worn enters sell mode. On a
               // worn item, it unequips it and sets wornUid to -1.
               if (key == -16) {
                  if (!this.selectMode) {
                     if (!this.sellMode) {
                        item = ((ItemPage)this.itemPager.getPage()).getCurrent();
                        if (this.equipped) {
                           Auth.unequip(item.uid);
                           this.equipped = false;
                           this.sellMode = false;
                           this.wornUid = -1;
                        } else {
                           this.sellMode = true;
                        }
                     } else {
                        // A second press in sell mode unequips an item worn in slot type 4 or 5,
                        // leaving wornUid as it is, unlike the first-press branch. Otherwise it
                        // uses the item, and outside trade mode it records the item as worn.
                        item = ((ItemPage)this.itemPager.getPage()).getCurrent();
                        if (item.uid == this.wornUid && (this.slotType == 4 || this.slotType == 5)) {
                           Auth.unequip(item.uid);
                           this.equipped = false;
                           this.sellMode = false;
                        } else if (!this.tradeMode) {
                           Auth.useItem(item.uid);
                           this.wornUid = item.uid;
                        } else if (item.equippable && item.count > 0) {
                           Auth.useItem(item.uid);
                           --item.count;
                           item.countText = "x" + item.count;
                           MenuItemIcon floating;
                           (floating = new MenuItemIcon(this)).icon = item.image;
                           this.floatingTexts.addElement(floating);
                        }
                     }
                  } else {
                     item = ((ItemPage)this.itemPager.getPage()).getCurrent();
                     // While this card exists, the first branch of handleKey takes every key.
                     this.upgradeCard = new UpgradeCard(item.image, item.name, item.itemId, item.data, this);
                  }
               } else if (key == -32 && !this.selectMode) {
                  // Sells by uid directly, without the confirmation or the itemId check that
                  // onItemAction applies.
                  Auth.sellItem(((ItemPage)this.itemPager.getPage()).getCurrent().uid);
               }
            } else {
               // Keys -1 and -2 scroll the pager while keeping the row index, clamped to the new
               // page: index 4 on a page holding 2 items becomes 1.
               int index = ((ItemPage)this.itemPager.getPage()).getIndex();
               this.itemPager.scroll(key);
               if (((ItemPage)this.itemPager.getPage()).pageItems.length > index) {
                  ((ItemPage)this.itemPager.getPage()).setIndex(index);
               } else {
                  ((ItemPage)this.itemPager.getPage()).setIndex(((ItemPage)this.itemPager.getPage()).pageItems.length - 1);
               }

               if ((item = ((ItemPage)this.itemPager.getPage()).getCurrent()).uid == this.wornUid && (this.slotType == 4 || this.slotType == 5)) {
                  this.equipped = true;
               } else {
                  this.equipped = false;
               }

               if (this.tradeMode) {
                  if (item.equippable) {
                     this.canUse = true;
                  } else {
                     this.canUse = false;
                  }
               }
            }

            // Runs after every key in sell mode, including navigation, so browsing previews each
            // item and writes it into GameSession's equipment at once.
            if (this.sellMode && !this.selectMode) {
               item = ((ItemPage)this.itemPager.getPage()).getCurrent();
               if (this.slotType == 0) {
                  this.slot0Item = new ImageNode(item.image, item.x, item.y, item.itemId);
                  GameSession.player.equipment.slot0.itemId = item.itemId;
                  GameSession.player.equipment.slot0.x = item.x;
                  GameSession.player.equipment.slot0.y = item.y;
                  GameSession.player.equipment.slot0.uid = item.uid;
               }

               if (this.slotType == 1) {
                  this.slot1Item = new ImageNode(item.image, item.x, item.y, item.itemId);
                  GameSession.player.equipment.slot1.itemId = item.itemId;
                  GameSession.player.equipment.slot1.x = item.x;
                  GameSession.player.equipment.slot1.y = item.y;
                  GameSession.player.equipment.slot1.uid = item.uid;
               }

               if (this.slotType == 2) {
                  this.slot2Item = new ImageNode(item.image, item.x, item.y, item.itemId);
                  if (GameSession.player.equipment.slot2 == null) {
                     GameSession.player.equipment.slot2 = new ItemRef();
                  }

                  GameSession.player.equipment.slot2.itemId = item.itemId;
                  GameSession.player.equipment.slot2.x = item.x;
                  GameSession.player.equipment.slot2.y = item.y;
                  GameSession.player.equipment.slot2.uid = item.uid;
                  // a full outfit is replaced: restore the default pants
                  if (this.slot6Item != null) {
                     this.slot6Item = null;
                     GameSession.player.equipment.slot6 = null;
                     GameSession.player.equipment.slot6Alt = null;
                     SpriteFrame frame;
                     if (GameSession.characterType == 0) {
                        frame = GameSession.primaryDefaultPants;
                     } else {
                        frame = GameSession.secondaryDefaultPants;
                     }

                     Image image;
                     // An image wider than 35 px is scaled to width 35 keeping its aspect: 70 x 90
                     // gives scale 2.0 and becomes 35 x 45. A narrower or null image is used as
                     // loaded.
                     if ((image = ImageLoader.loadImage(frame.itemId)) != null && image.getWidth() > 35) {
                        float scale = image.getWidth() / 35.0F;
                        image = ImageLoader.resizeImage(image, 35, (int)(image.getHeight() / scale));
                     }

                     // Default pieces get uid -1 in equipment and itemId -1 in the preview, so
                     // setItemImage never matches them.
                     this.slot3Item = new ImageNode(image, frame.offsetX, frame.offsetY, -1);
                     GameSession.player.equipment.slot3 = new ItemRef();
                     GameSession.player.equipment.slot3.itemId = frame.itemId;
                     GameSession.player.equipment.slot3.x = frame.offsetX;
                     GameSession.player.equipment.slot3.y = frame.offsetY;
                     GameSession.player.equipment.slot3.uid = -1;
                     GameSession.player.equipment.slot3Alt = new ItemRef();
                     GameSession.player.equipment.slot3Alt.itemId = frame.itemId;
                     GameSession.player.equipment.slot3Alt.x = frame.offsetX;
                     GameSession.player.equipment.slot3Alt.y = frame.offsetY;
                     GameSession.player.equipment.slot3Alt.uid = -1;
                  }
               }

               if (this.slotType == 3) {
                  this.slot3Item = new ImageNode(item.image, item.x, item.y, item.itemId);
                  if (GameSession.player.equipment.slot3 == null) {
                     GameSession.player.equipment.slot3 = new ItemRef();
                  }

                  if (GameSession.player.equipment.slot3Alt == null) {
                     GameSession.player.equipment.slot3Alt = new ItemRef();
                  }

                  GameSession.player.equipment.slot3.itemId = item.itemId;
                  GameSession.player.equipment.slot3.x = item.x;
                  GameSession.player.equipment.slot3.y = item.y;
                  GameSession.player.equipment.slot3.uid = item.uid;
                  GameSession.player.equipment.slot3Alt.x = item.x;
                  GameSession.player.equipment.slot3Alt.y = item.y;
                  GameSession.player.equipment.slot3Alt.itemId = item.itemId;
                  GameSession.player.equipment.slot3Alt.uid = item.uid;
                  // a full outfit is replaced: restore the default shirt
                  if (this.slot6Item != null) {
                     this.slot6Item = null;
                     GameSession.player.equipment.slot6 = null;
                     GameSession.player.equipment.slot6Alt = null;
                     SpriteFrame frame;
                     if (GameSession.characterType == 0) {
                        GameSession.player.equipment.slot2 = new ItemRef();
                        GameSession.player.equipment.slot2.x = GameSession.primaryDefaultShirt.offsetX;
                        GameSession.player.equipment.slot2.y = GameSession.primaryDefaultShirt.offsetY;
                        GameSession.player.equipment.slot2.itemId = GameSession.primaryDefaultShirt.itemId;
                        GameSession.player.equipment.slot2.uid = -1;
                        frame = GameSession.primaryDefaultShirt;
                     } else {
                        GameSession.player.equipment.slot2 = new ItemRef();
                        GameSession.player.equipment.slot2.x = GameSession.secondaryDefaultShirt.offsetX;
                        GameSession.player.equipment.slot2.y = GameSession.secondaryDefaultShirt.offsetY;
                        GameSession.player.equipment.slot2.itemId = GameSession.secondaryDefaultShirt.itemId;
                        GameSession.player.equipment.slot2.uid = -1;
                        frame = GameSession.secondaryDefaultShirt;
                     }

                     Image image;
                     if ((image = ImageLoader.loadImage(frame.itemId)) != null && image.getWidth() > 35) {
                        float scale = image.getWidth() / 35.0F;
                        image = ImageLoader.resizeImage(image, 35, (int)(image.getHeight() / scale));
                     }

                     this.slot2Item = new ImageNode(image, frame.offsetX, frame.offsetY, -1);
                  }
               }

               if (this.slotType == 4) {
                  this.slot4Item = new ImageNode(item.image, item.x, item.y, item.itemId);
                  if (GameSession.player.equipment.slot4 == null) {
                     GameSession.player.equipment.slot4 = new ItemRef();
                  }

                  GameSession.player.equipment.slot4.itemId = item.itemId;
                  GameSession.player.equipment.slot4.x = item.x;
                  GameSession.player.equipment.slot4.y = item.y;
                  GameSession.player.equipment.slot4.uid = item.uid;
               }

               if (this.slotType == 5) {
                  this.slot5Item = new ImageNode(item.image, item.x, item.y, item.itemId);
                  if (GameSession.player.equipment.slot5 == null) {
                     GameSession.player.equipment.slot5 = new ItemRef();
                  }

                  GameSession.player.equipment.slot5.itemId = item.itemId;
                  GameSession.player.equipment.slot5.x = item.x;
                  GameSession.player.equipment.slot5.y = item.y;
                  GameSession.player.equipment.slot5.uid = item.uid;
               }

               // Slot 6 removes the slot 2 and 3 previews and their session entries; choosing slot
               // 2 or 3 later restores the other piece from the defaults.
               if (this.slotType == 6) {
                  this.slot6Item = new ImageNode(item.image, item.x, item.y, item.itemId);
                  if (GameSession.player.equipment.slot6 == null) {
                     GameSession.player.equipment.slot6 = new ItemRef();
                  }

                  GameSession.player.equipment.slot6.itemId = item.itemId;
                  GameSession.player.equipment.slot6.x = item.x;
                  GameSession.player.equipment.slot6.y = item.y;
                  GameSession.player.equipment.slot6.uid = item.uid;
                  if (GameSession.player.equipment.slot6Alt == null) {
                     GameSession.player.equipment.slot6Alt = new ItemRef();
                  }

                  GameSession.player.equipment.slot6Alt.itemId = item.itemId;
                  GameSession.player.equipment.slot6Alt.x = item.x;
                  GameSession.player.equipment.slot6Alt.y = item.y;
                  GameSession.player.equipment.slot6Alt.uid = item.uid;
                  this.slot2Item = null;
                  this.slot3Item = null;
                  GameSession.player.equipment.slot3 = null;
                  GameSession.player.equipment.slot3Alt = null;
                  GameSession.player.equipment.slot2 = null;
               }
            }
         }

         return true;
      }
   }

   public final void update(int delta) {
      // The pager advances before the upgrade animation on each tick.
      this.itemPager.update(delta);
      if (this.upgradeCard != null) {
         UpgradeCard upgrade = this.upgradeCard;
         // First stage: flashing lasts until 2000 ms have accumulated, toggling effectFrame each
         // time frameTimer passes 140 ms; then elapsed resets and flashing ends.
         if (upgrade.flashing && upgrade.showEffect && upgrade.busy) {
            if (upgrade.elapsed < 2000) {
               upgrade.elapsed += delta;
               upgrade.frameTimer += delta;
               if (upgrade.frameTimer > 140) {
                  upgrade.effectFrame = upgrade.effectFrame == 0 ? 1 : 0;
                  upgrade.frameTimer = 0;
               }
            } else {
               upgrade.elapsed = 0;
               upgrade.flashing = false;
            }
         }

         // Second stage: effectStep drops by one each time its timer passes 40 ms until it reaches
         // 0, holds 0 for over 2000 ms, swaps in nextIcon if present, and then goes to -1.
         // Starting at 3, the frames shown are 2, 1 and 0.
         if (!upgrade.flashing && upgrade.busy && upgrade.showEffect) {
            upgrade.frameTimer += delta;
            if (upgrade.effectStep != -1) {
               upgrade.effectTimer += delta;
               if (upgrade.effectTimer > 40 && upgrade.effectStep != 0) {
                  upgrade.effectTimer = 0;
                  --upgrade.effectStep;
               } else if (upgrade.effectTimer > 2000 && upgrade.effectStep == 0) {
                  if (upgrade.nextIcon != null) {
                     upgrade.icon = upgrade.nextIcon;
                  }

                  upgrade.effectTimer = 0;
                  --upgrade.effectStep;
               }
            }

            // Third stage, on each tick over 60 ms once effectStep is -1: phase 0 moves curValue,
            // phase 1 moves card.rate and phase 2 moves hp toward the next card's values. A phase
            // that finds its value equal to the target hands over to the next phase in the same
            // tick.
            if (upgrade.frameTimer > 60 && upgrade.effectStep == -1) {
               if (upgrade.phase == 0) {
                  upgrade.levelText = String.valueOf(upgrade.nextCard.level);
                  upgrade.desc = "Thẻ nâng cấp x " + upgrade.nextCard.level;
                  // With curValue 10, targetValue 25 and rateStep 4, the values go 14, 18, 22 and
                  // then 25, clamped instead of 26; the next tick finds them equal and moves to
                  // phase 1.
                  if (upgrade.curValue < upgrade.targetValue) {
                     if (upgrade.curValue + upgrade.rateStep >= upgrade.targetValue) {
                        upgrade.curValue = upgrade.targetValue;
                     } else {
                        upgrade.curValue += upgrade.rateStep;
                     }
                  } else if (upgrade.curValue > upgrade.targetValue) {
                     if (upgrade.curValue - upgrade.rateStep <= upgrade.targetValue) {
                        upgrade.curValue = upgrade.targetValue;
                     } else {
                        upgrade.curValue -= upgrade.rateStep;
                     }
                  } else {
                     upgrade.phase = 1;
                  }

                  upgrade.targetText = String.valueOf(upgrade.curValue);
               }

               if (upgrade.phase == 1) {
                  // card.rate still holds the old card's rate, including any boost, and steps
                  // toward nextCard.rate by rateSpeed.
                  if (upgrade.card.rate > upgrade.nextCard.rate) {
                     if (upgrade.card.rate - upgrade.rateSpeed <= upgrade.nextCard.rate) {
                        upgrade.card.rate = upgrade.nextCard.rate;
                     } else {
                        upgrade.card.rate = upgrade.card.rate - upgrade.rateSpeed;
                     }
                  } else if (upgrade.card.rate < upgrade.nextCard.rate) {
                     if (upgrade.card.rate + upgrade.rateSpeed >= upgrade.nextCard.rate) {
                        upgrade.card.rate = upgrade.nextCard.rate;
                     } else {
                        upgrade.card.rate = upgrade.card.rate + upgrade.rateSpeed;
                     }
                  } else {
                     upgrade.phase = 2;
                  }

                  upgrade.rateText = upgrade.card.rate + "%";
               }

               if (upgrade.phase == 2) {
                  // The hp target is hpPerLevel times the next card's level, for example 15 * 4 =
                  // 60.
                  if (upgrade.hp > upgrade.nextCard.hpPerLevel * upgrade.nextCard.level) {
                     if (upgrade.hp - upgrade.hpSpeed <= upgrade.nextCard.hpPerLevel * upgrade.nextCard.level) {
                        upgrade.hp = upgrade.nextCard.hpPerLevel * upgrade.nextCard.level;
                     } else {
                        upgrade.hp -= upgrade.hpSpeed;
                     }
                  } else if (upgrade.hp < upgrade.nextCard.hpPerLevel * upgrade.nextCard.level) {
                     if (upgrade.hp + upgrade.hpSpeed >= upgrade.nextCard.hpPerLevel * upgrade.nextCard.level) {
                        upgrade.hp = upgrade.nextCard.hpPerLevel * upgrade.nextCard.level;
                     } else {
                        upgrade.hp += upgrade.hpSpeed;
                     }
                  } else {
                     // Finish: nextCard becomes the card, and busy cleared with active restored
                     // lets keys -32, -16 and -64 work again.
                     upgrade.exp += delta;
                     upgrade.phase = 0;
                     upgrade.busy = false;
                     upgrade.card = upgrade.nextCard;
                     upgrade.showEffect = false;
                     upgrade.active = true;
                     upgrade.nextIcon = null;
                     upgrade.title = upgrade.card.title + " Lv" + upgrade.card.level;
                     // The first upgrade rewrites the pager entry by uid through updateItem,
                     // including the new icon and id; later upgrades replace only the data, name
                     // and info, matched by instanceId.
                     if (!upgrade.firstUpgrade) {
                        upgrade.dialog.replaceItemInfo(upgrade.sourceId, upgrade.card.title + " Lv" + upgrade.card.level, upgrade.card, upgrade.card.info);
                     } else {
                        upgrade.dialog.updateItem(upgrade.sourceId, upgrade.card.offsetX, upgrade.card.offsetY, upgrade.icon, upgrade.upgradedItemId, upgrade.card.title + " Lv" + upgrade.card.level, upgrade.card.info);
                        upgrade.firstUpgrade = false;
                     }
                  }

                  upgrade.hpText = String.valueOf(upgrade.hp);
               }

               // frameTimer is reset only when a tick fires, so the third stage steps about every
               // 60 ms.
               upgrade.frameTimer = 0;
            }
         }
      }

      if (this.tradeMode && this.floatingTexts.size() != 0) {
         for(int i = 0; i < this.floatingTexts.size(); ++i) {
            MenuItemIcon floating = (MenuItemIcon)this.floatingTexts.elementAt(i);
            // Entries rise 4 px per update and are removed once the next position would be above
            // height - 100; with height 320 an entry goes when baseY < 224. i-- revisits the index
            // that the next entry shifts into.
            if (floating.baseY - 4 < GameCanvas.height - 100) {
               this.floatingTexts.removeElementAt(i--);
            } else {
               floating.baseY -= 4;
            }
         }

      }
   }

   /**
    * The first entry whose uid matches is rewritten, and the search stops across all pages.
    * itemId and data.id are both set to newItemId so later lookups find the new id.
    */
   public final void updateItem(int uid, int offsetX, int offsetY, Image image, int newItemId, String name, String info) {
      for(int pageIndex = 0; pageIndex < this.itemPager.pages.size(); ++pageIndex) {
         ItemPage page = (ItemPage)this.itemPager.pages.get(pageIndex);
         // found is per page, so the inner break ends one page and the outer check stops the
         // search.
         boolean found = false;
         if (page != null) {
            for(int i = 0; i < page.pageItems.length; ++i) {
               InventoryItem item;
               if ((item = page.pageItems[i]) != null && item.uid == uid) {
                  item.data.id = newItemId;
                  item.name = name;
                  item.itemId = newItemId;
                  item.image = image;
                  item.data.offsetX = offsetX;
                  item.data.offsetY = offsetY;
                  item.x = offsetX;
                  item.y = offsetY;
                  item.info = info;
                  found = true;
                  break;
               }
            }
         }

         if (found) {
            break;
         }
      }

   }

   /**
    * Null slots in slotData leave the existing previews untouched. wornUid becomes the uid
    * in the active slot, or -1 if that slot is empty. Slot type 7 leaves it unchanged. Errors are
    * printed and swallowed.
    */
   public final void applySlotData(SlotData slotData) {
      try {
         if (slotData != null) {
            // Fields map to previews as weaponUsing to 6, head to 0, front to 4, body to 5, weapon
            // to 1, legLeft to 2 and legRight to 3, matching the slotType digits.
            if (slotData.weaponUsing != null) {
               this.slot6Item = new ImageNode(slotData.weaponUsing.x, slotData.weaponUsing.y, slotData.weaponUsing.id, slotData.weaponUsing.layer);
            }

            if (slotData.head != null) {
               this.slot0Item = new ImageNode(slotData.head.x, slotData.head.y, slotData.head.id, slotData.head.layer);
            }

            if (slotData.front != null) {
               this.slot4Item = new ImageNode(slotData.front.x, slotData.front.y, slotData.front.id, slotData.front.layer);
            }

            if (slotData.body != null) {
               this.slot5Item = new ImageNode(slotData.body.x, slotData.body.y, slotData.body.id, slotData.body.layer);
            }

            if (slotData.weapon != null) {
               this.slot1Item = new ImageNode(slotData.weapon.x, slotData.weapon.y, slotData.weapon.id, slotData.weapon.layer);
            }

            if (slotData.legLeft != null) {
               this.slot2Item = new ImageNode(slotData.legLeft.x, slotData.legLeft.y, slotData.legLeft.id, slotData.legLeft.layer);
            }

            if (slotData.legRight != null) {
               this.slot3Item = new ImageNode(slotData.legRight.x, slotData.legRight.y, slotData.legRight.id, slotData.legRight.layer);
            }

            switch(this.slotType) {
            case 0:
               if (this.slot0Item != null) {
                  this.wornUid = this.slot0Item.uid;
               } else {
                  this.wornUid = -1;
               }
               break;
            case 1:
               if (this.slot1Item != null) {
                  this.wornUid = this.slot1Item.uid;
               } else {
                  this.wornUid = -1;
               }
               break;
            case 2:
               if (this.slot2Item != null) {
                  this.wornUid = this.slot2Item.uid;
               } else {
                  this.wornUid = -1;
               }
               break;
            case 3:
               if (this.slot3Item != null) {
                  this.wornUid = this.slot3Item.uid;
               } else {
                  this.wornUid = -1;
               }
               break;
            case 4:
               if (this.slot4Item != null) {
                  this.wornUid = this.slot4Item.uid;
               } else {
                  this.wornUid = -1;
               }
               break;
            case 5:
               if (this.slot5Item != null) {
                  this.wornUid = this.slot5Item.uid;
               } else {
                  this.wornUid = -1;
               }
               break;
            case 6:
               if (this.slot6Item != null) {
                  this.wornUid = this.slot6Item.uid;
               } else {
                  this.wornUid = -1;
               }
            }
         }

         // This only ever sets equipped to true; a non-matching item leaves its earlier value.
         if (this.itemPager.getPage() != null && ((ItemPage)this.itemPager.getPage()).getCurrent().uid == this.wornUid && (this.slotType == 4 || this.slotType == 5)) {
            this.equipped = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Every entry with this itemId on every page is updated, not just the first, followed by each
    * preview with that id. Page entries are read without a null check, which pages from
    * buildItemPages satisfy.
    */
   public final void setItemImage(int itemId, Image image) {
      for(int pageIndex = 0; pageIndex < this.itemPager.pages.size(); ++pageIndex) {
         ItemPage page = (ItemPage)this.itemPager.get(pageIndex);

         for(int i = 0; i < page.pageItems.length; ++i) {
            if (page.pageItems[i].itemId == itemId) {
               page.pageItems[i].setImage(image);
            }
         }
      }

      if (this.slot0Item != null && this.slot0Item.itemId == itemId) {
         this.slot0Item.image = image;
      }

      if (this.slot1Item != null && this.slot1Item.itemId == itemId) {
         this.slot1Item.image = image;
      }

      if (this.slot2Item != null && this.slot2Item.itemId == itemId) {
         this.slot2Item.image = image;
      }

      if (this.slot3Item != null && this.slot3Item.itemId == itemId) {
         this.slot3Item.image = image;
      }

      if (this.slot6Item != null && this.slot6Item.itemId == itemId) {
         this.slot6Item.image = image;
      }

      if (this.slot4Item != null && this.slot4Item.itemId == itemId) {
         this.slot4Item.image = image;
      }

      if (this.slot5Item != null && this.slot5Item.itemId == itemId) {
         this.slot5Item.image = image;
      }

   }

   private void buildItemPages(Vector itemList) {
      int start = 0;
      int size = itemList.size();
      // split the items into pages of at most five
      while(start < itemList.size()) {
         int remaining = size - start;
         int count = remaining > 5 ? 5 : remaining;
         InventoryItem[] pageItems = new InventoryItem[count];

         for(int i = 0; i < count; ++i) {
            pageItems[i] = (InventoryItem)itemList.elementAt(start + i);
         }

         start += count;
         ItemPage page;
         (page = new ItemPage()).setColumns(5);
         page.setItems(pageItems);
         this.itemPager.addItem(page);
      }

      this.itemPager.setRowHeight(38);
   }

   /**
    * Slot types 4 and 5 always start in sell mode. A null or empty array keeps the current pages
    * but still clears the screen's loading flag.
    */
   public final void loadItems(Item[] cards) {
      if (this.slotType == 4 || this.slotType == 5) {
         this.sellMode = true;
      }

      if (cards != null && cards.length != 0) {
         // Only non-empty input clears the pager and rebuilds the item list.
         this.itemPager.clear();
         this.items = new Vector();
         // The mode comes from the first card alone: kind 2 turns on trade and sell mode, and
         // state 1 on that card turns on canUse.
         if (cards[0].kind == 2) {
            this.tradeMode = true;
            this.sellMode = true;
            if (cards[0].state == 1) {
               this.canUse = true;
            }
         }

         InventoryItem item;
         for(int i = 0; i < cards.length; ++i) {
            // Five columns 41 px apart, starting at (width - 208) / 2: with width 240 and i = 7,
            // the column is 2 and x = 16 + 82 = 98.
            item = new InventoryItem(cards[i].id, cards[i].offsetX, cards[i].offsetY, (GameCanvas.width - 208) / 2 + i % 5 * 41, this.slotType, cards[i], cards[i].instanceId);
            if (this.tradeMode && cards[i].state == 1) {
               item.equippable = true;
               item.markEquipped();
            }

            // Cards with ids 220 and 221 show the title without a level suffix.
            if (cards[i].id != 221 && cards[i].id != 220) {
               item.name = cards[i].title + " Lv " + cards[i].level;
            } else {
               item.name = cards[i].title;
            }

            // A card with diamonds above zero shows its diamond price; otherwise the gold price is
            // shown.
            if (cards[i].diamonds > 0) {
               item.subIcon = ImageLoader.diamondImage;
               item.subText = String.valueOf(cards[i].diamonds);
            } else {
               item.subIcon = ImageLoader.goldImage;
               item.subText = String.valueOf(cards[i].gold);
            }

            item.hidden = false;
            item.quality = cards[i].quality;
            item.info = cards[i].info;
            this.items.addElement(item);
         }

         this.buildItemPages(this.items);
         this.itemPager.resetSelection();
         this.itemPager.layout();
         // equipped is re-derived from the first item of the new pages.
         if (this.itemPager.getPage() != null && ((ItemPage)this.itemPager.getPage()).getCurrent().uid == this.wornUid && (this.slotType == 4 || this.slotType == 5)) {
            this.equipped = true;
         }
      }

      // The loading flag is cleared even when the array was null or empty.
      GameApp.instance.getScreens().getCurrent().loading = false;
   }

   private static void closeDialog() {
      GameApp.instance.getScreens().getCurrent().dialog = null;
   }

   public final void onDialogAction(String action) {
      // Each action is tested separately, and since the strings are distinct, at most one branch
      // runs per call.
      if ("close".equals(action)) {
         closeDialog();
      }

      if ("active".equals(action)) {
         Auth.activate();
         GameApp.instance.getScreens().getCurrent().loading = true;
      }

      if ("notok".equals(action)) {
         closeDialog();
      }

      // The shop gets the current screen as its previous screen before being shown, so it can
      // return there.
      if ("naptien".equals(action)) {
         closeDialog();
         ShopMenuScreen shop;
         (shop = new ShopMenuScreen()).setPreviousScreen(GameApp.instance.getScreens().getCurrent());
         GameApp.instance.getScreens().show(shop);
      }

      if ("ok".equals(action)) {
         // The item is read at confirmation time, not when the prompt was built.
         InventoryItem item = ((ItemPage)this.itemPager.getPage()).getCurrent();
         int uid = item.uid;

         try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // writeInt puts the uid as four big-endian bytes, which form the whole body of request
            // 95.
            new DataOutputStream(bytes).writeInt(uid);
            ServerConnection.connect(false).sendRequest(95, bytes.toByteArray(), GameSession.currentUser, null);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The loading flag and the dialog close run even if sending threw.
         GameApp.instance.getScreens().getCurrent().loading = true;
         closeDialog();
      }

      if ("changeok".equals(action)) {
         closeDialog();
      }

   }

   /**
    * Clears only the preview for the active slot type; types 4 and 5 also drop GameSession's
    * equipment entry, and types 6 and 7 change nothing.
    */
   public final void clearSlot() {
      switch(this.slotType) {
      case 0:
         if (this.slot0Item != null) {
            this.slot0Item = null;
         }
         break;
      case 1:
         if (this.slot1Item != null) {
            this.slot1Item = null;
         }
         break;
      case 2:
         if (this.slot2Item != null) {
            this.slot2Item = null;
         }
         break;
      case 3:
         if (this.slot3Item != null) {
            this.slot3Item = null;
         }
         break;
      case 4:
         if (this.slot4Item != null) {
            GameSession.player.equipment.slot4 = null;
            this.slot4Item = null;
         }
         break;
      case 5:
         if (this.slot5Item != null) {
            GameSession.player.equipment.slot5 = null;
            this.slot5Item = null;
         }
      }

   }

   /**
    * Matches on both the data's instanceId and itemId and stops at the first hit; the page loop is
    * bounded by pageCount rather than pages.size().
    */
   public final void replaceItemData(int instanceId, int itemId, Image image, Item data) {
      for(int pageIndex = 0; pageIndex < this.itemPager.pageCount; ++pageIndex) {
         boolean found = false;
         ItemPage page;
         if ((page = (ItemPage)this.itemPager.pages.get(pageIndex)) != null) {
            for(int i = 0; i < page.pageItems.length; ++i) {
               InventoryItem item;
               if ((item = page.pageItems[i]) != null && item.data.instanceId == instanceId && item.itemId == itemId) {
                  item.data = data;
                  item.icon = image;
                  item.image = image;
                  found = true;
                  break;
               }
            }

            if (found) {
               return;
            }
         }
      }

   }

   /**
    * Matches on instanceId alone and keeps the entry's image and itemId, changing only its data,
    * name and info.
    */
   public final void replaceItemInfo(int instanceId, String name, Item data, String info) {
      for(int pageIndex = 0; pageIndex < this.itemPager.pageCount; ++pageIndex) {
         boolean found = false;
         ItemPage page;
         if ((page = (ItemPage)this.itemPager.pages.get(pageIndex)) != null) {
            for(int i = 0; i < page.pageItems.length; ++i) {
               InventoryItem item;
               if ((item = page.pageItems[i]) != null && item.data.instanceId == instanceId) {
                  item.data = data;
                  item.name = name;
                  item.info = info;
                  found = true;
                  break;
               }
            }

            if (found) {
               return;
            }
         }
      }

   }
}
