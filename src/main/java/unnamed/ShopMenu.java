/*
 * Shop panel that pages the items of one category, previews chosen pieces on an outfit, and runs
 * buying and gifting through dialogs. setCategory and then setItems fill the pager. paint draws
 * the preview, the pager, the selected item's details and the gift box, and update forwards time
 * steps. onKeyPressed sends keys to the gift box, the friend picker or the pager, and dialog
 * buttons return as action strings to onDialogResult, which sends purchase and gift requests.
 * Try-on state is mirrored into SpriteFrame fields on the parent MainScreen, and setItemImage
 * patches images that arrive after the items are built.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The parent GameScreen must be a MainScreen once try-on or a notok answer happens, because
 * onKeyPressed and onDialogResult cast it.
 */
public final class ShopMenu
{
    /**
     * Pixel width of the gift code prompt in npcFont; it gives nameInput its width and horizontal
     * centring.
     */
    private int titleWidth;
    /**
     * Index into categoryNames, 0 to 7; it picks the try-on slot in onKeyPressed, and 7 removes
     * gifting so the first confirm asks to buy.
     */
    private int category = 0;
    /**
     * Try-on preview slots drawn by paint; each is filled by onKeyPressed for its category and can
     * get a new image from setItemImage.
     */
    public ImageNode faceItem;
    public ImageNode hairItem;
    public ImageNode shirtItem;
    public ImageNode pantsItem;
    public ImageNode setItem;
    public ImageNode wingItem;
    public ImageNode handItem;
    /**
     * Set by setCategory; when a set is replaced it picks the secondary rather than the primary
     * default shirt or pants from GameSession.
     */
    private boolean useAltSlot;
    /**
     * Set to true after the buy question's ok sends a purchase, and to false after close or notok.
     */
    public boolean purchased;
    /**
     * Friend chosen in the picker; sent with gift request 88 and cleared after a send. Typing a
     * name by hand does not clear it.
     */
    private ChatMessage selectedFriend; 
    
    /**
     * Cast to MainScreen wherever try-on frames are written or the outfit is reset.
     */
    private core.GameScreen parentScreen;
    
    /**
     * True while the friend picker shows inside the gift box; set by setFriends, cleared by key
     * -64 or by picking a friend.
     */
    private boolean selectingFriend;
    private boolean sendingGift;

    /** Whether the gift box is open: it takes the right soft key for itself. */
    public final boolean isSendingGift() {
        return this.sendingGift;
    }
    /**
     * Starts false; the first -16 outside category 7 sets it. While it is true the last label
     * offers buying, the next -16 asks to buy, and every handled key reapplies the selected item
     * to the preview.
     */
    private boolean confirmNeeded;
    /**
     * Null until setFriends first builds the picker; update checks for that.
     */
    private core.ItemList friendList;
    /**
     * Holds only ItemPage entries added by buildPages, each with up to five InventoryItems.
     */
    private core.ItemList itemList;
    /**
     * Name field of the gift box; painted and updated only while sendingGift is true.
     */
    private InputField nameInput;
    private Image cardImage;
    /**
     * The items of the last setItems call, in server order, before they are split into pages.
     */
    private Vector shopItems;
    
    /**
     * Titles indexed by category; paint appends the entry to the shop prefix, so category must
     * stay within 0 to 7.
     */
    private String[] categoryNames = {
        "Cánh", "Cầm tay", "Bộ", "Áo", "Quần", "Tóc & Mũ", "Mặt", "Vật phẩm"
    };

    public ShopMenu(final core.GameScreen parent)
    {
        this.confirmNeeded = false;
        this.useAltSlot = false;
        try {
            // An exception here or in any later step is caught and printed, leaving the remaining
            // fields, itemList and parentScreen included, null.
            this.cardImage = Image.createImage("/card/form.png");
            // The pager starts 210 px above the bottom and is 115 px tall, the same box that paint
            // clips to.
            this.itemList = new ItemPager(core.GameCanvas.height - 210, 
                                             115, 
                                             core.GameApp.instance.getDisplay().getCurrentScreen());
            this.itemList.layout();
            this.itemList.resetSelection();
            this.itemList.setFocused(true);
            
            this.titleWidth = FontUtil.npcFont.stringWidth("Hãy nhập GiftCode");
            // Centred on screen: width 240 and titleWidth 100 give x = 70; y is 7 px below
            // mid-screen.
            this.nameInput = new InputField((core.GameCanvas.width - this.titleWidth) / 2, 
                                          (core.GameCanvas.height + 15) / 2, 
                                          this.titleWidth, 
                                          FontUtil.mainFont);
            this.nameInput.setText("");
            this.parentScreen = parent;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws in fixed layers: frame, title, preview pieces, clipped pager, selected item details,
     * soft keys, then the gift box and picker; later layers cover earlier ones.
     */
    public final void paint(final javax.microedition.lcdui.Graphics g) {
        // Anchor 36 is Graphics.BOTTOM|LEFT, so the frame's bottom edge sits 28 px above the
        // screen bottom and x centres it.
        g.drawImage(this.cardImage, 
                 (core.GameCanvas.width - this.cardImage.getWidth()) / 2, 
                 core.GameCanvas.height - 28, 
                 36);
        
        // The title sits 10 px inside the frame's left edge and 3 px below the frame's top, which
        // is height - 28 minus the image height.
        FontUtil.mainFont.drawString(g, 
                                "Cửa hàng > " + this.categoryNames[this.category], 
                                core.GameCanvas.width /2 - this.cardImage.getWidth() / 2 + 10, 
                                core.GameCanvas.height - 25 - this.cardImage.getHeight());
        
        // Preview pieces share an origin 90 px left of centre and 80 px above the bottom, shifted
        // by each node's offsets; wings are drawn first and the hand item last, so the hand item
        // lies on top.
        if (this.wingItem != null && this.wingItem.image != null) {
            g.drawImage(this.wingItem.image, 
                     core.GameCanvas.width / 2 - 90 + this.wingItem.offsetX, 
                     core.GameCanvas.height - 80 + this.wingItem.offsetY, 
                     0);
        }
        if (this.faceItem != null && this.faceItem.image != null) {
            g.drawImage(this.faceItem.image, 
                     core.GameCanvas.width / 2 - 90 + this.faceItem.offsetX, 
                     core.GameCanvas.height - 80 + this.faceItem.offsetY, 
                     0);
        }
        if (this.hairItem != null && this.hairItem.image != null) {
            g.drawImage(this.hairItem.image, 
                     core.GameCanvas.width / 2 - 90 + this.hairItem.offsetX, 
                     core.GameCanvas.height - 80 + this.hairItem.offsetY, 
                     0);
        }
        if (this.pantsItem != null && this.pantsItem.image != null) {
            g.drawImage(this.pantsItem.image, 
                     core.GameCanvas.width / 2 - 90 + this.pantsItem.offsetX, 
                     core.GameCanvas.height - 80 + this.pantsItem.offsetY, 
                     0);
        }
        if (this.shirtItem != null && this.shirtItem.image != null) {
            g.drawImage(this.shirtItem.image, 
                     core.GameCanvas.width / 2 - 90 + this.shirtItem.offsetX, 
                     core.GameCanvas.height - 80 + this.shirtItem.offsetY, 
                     0);
        }
        if (this.setItem != null && this.setItem.image != null) {
            g.drawImage(this.setItem.image, 
                     core.GameCanvas.width / 2 - 90 + this.setItem.offsetX, 
                     core.GameCanvas.height - 80 + this.setItem.offsetY, 
                     0);
        }
        if (this.handItem != null && this.handItem.image != null) {
            g.drawImage(this.handItem.image, 
                     core.GameCanvas.width / 2 - 90 + this.handItem.offsetX, 
                     core.GameCanvas.height - 80 + this.handItem.offsetY, 
                     0);
        }
        
        // clipRect intersects the current clip with the 230x115 pager box so rows outside it are
        // hidden; setClip then restores the whole screen for the later layers.
        g.clipRect((core.GameCanvas.width - 230) / 2, 
                   core.GameCanvas.height - 210, 
                   230, 
                   115);
        
        this.itemList.paint(g);
        g.setClip(0, 0, core.GameCanvas.width, core.GameCanvas.height);
        
        // Details follow the pager's selected page and that page's selected item.
        if (this.itemList.getSelected() != null) {
            ((ItemPage)this.itemList.getSelected()).getSelectedItem().drawDetails(g);
        }
        
        // Before try-on the last label offers trying on, after it buying; category 7 always offers
        // buying and blanks the gift label, as onKeyPressed opens no gift box there.
        if (!this.confirmNeeded && this.category != 7) {
            core.GameCanvas.drawSoftKeys(g, "Tặng", "Đóng", "Thử");
        } else {
            if (this.category != 7) {
                core.GameCanvas.drawSoftKeys(g, "Tặng", "Đóng", "Mua");
            } else {
                core.GameCanvas.drawSoftKeys(g, "", "Đóng", "Mua");
            }
        }
        
        // The gift box is a 100x40 rounded panel whose top is 10 px above mid-screen, with its
        // caption 5 px below that top.
        if (this.sendingGift) {
            g.setColor(0);
            g.fillRoundRect((core.GameCanvas.width - 100) / 2, 
                         (core.GameCanvas.height - 20) / 2, 
                         100, 40, 5, 5);
            
            g.setColor(14984967);
            g.drawRoundRect((core.GameCanvas.width - 100) / 2, 
                         (core.GameCanvas.height - 20) / 2, 
                         100, 40, 5, 5);
            
            FontUtil.npcFont.drawString(g, "Tên người nhận", 
                                 (core.GameCanvas.width - 90) / 2, 
                                 (core.GameCanvas.height - 20) / 2 + 5);
            
            this.nameInput.paint(g);
            // Focus is set again on every frame while the box is open.
            this.nameInput.focused = true;
            // Drawn after the shop labels, so these labels replace them while the box is open.
            core.GameCanvas.drawSoftKeys(g, "Bạn bè", "Đóng", "Gửi tặng");
            
            // The picker sits in an 80x120 box right of centre, and its own labels replace the
            // gift box labels.
            if (this.selectingFriend) {
                g.clipRect(core.GameCanvas.width / 2 + 40, 
                           core.GameCanvas.height / 2 - 64, 
                           80, 120);
                
                this.friendList.paint(g);
                g.setClip(0, 0, core.GameCanvas.width, core.GameCanvas.height);
                core.GameCanvas.drawSoftKeys(g, "", "Đóng", "Chọn");
            }
        }
    }

    /**
     * Each call rebuilds the picker from scratch. Every element must be a FriendEntry. Opening the
     * picker turns off the current screen's input.
     */
    public final void setFriends(final Streamable[] friends) {
        // A fresh list on each call drops any earlier picker and its selection.
        this.friendList = new core.ItemList(core.GameCanvas.height / 2 - 64, 
                                           120, 
                                           core.GameApp.instance.getDisplay().getCurrentScreen());
        this.friendList.clear();
        
        // An empty array still opens the picker, which then has nothing to choose.
        for (int i = 0; i < friends.length; ++i) {
            // A non-FriendEntry element throws ClassCastException here.
            final FriendEntry record = (FriendEntry) friends[i];
            
            this.friendList.addItem(new FriendListItem(record.user));
        }
        
        this.friendList.layout();
        this.friendList.resetSelection();
        this.selectingFriend = true;
        // Clears the loading flag set when key -32 asked the server for the list.
        core.GameApp.instance.getDisplay().getCurrentScreen().loading = false;
    }

    /**
     * Always returns true. While the gift box is open every key goes to it; otherwise keys move
     * the pager, step through try-on and buying, or open the gift box. With no selected page
     * nothing happens.
     */
    public final boolean onKeyPressed(final int keyCode) {
        if (this.sendingGift) {
            // An open dialog, the empty-name error or the send question, takes keys before the
            // picker or the field.
            if (core.GameApp.instance.getDisplay().getCurrentScreen().dialog != null) {
                core.GameApp.instance.getDisplay().getCurrentScreen().dialog.handleKey(keyCode);
                
            } else if (this.selectingFriend) {
                // Key -64 closes the picker and keeps the typed name; -16 copies the picked
                // friend's name into the field and remembers that friend; other keys move the
                // picker.
                if (keyCode == -64) {
                    this.selectingFriend = false;
                } else if (keyCode == -16 && this.friendList.getSelected() != null) {
                    this.nameInput.setText(((FriendListItem)this.friendList.getSelected()).friend.getName());
                    this.selectedFriend = ((FriendListItem)this.friendList.getSelected()).friend;
                    this.selectingFriend = false;
                } else {
                    this.friendList.handleKey(keyCode);
                }
            } else {
                // The field sees every key, -16, -64 and -32 included, before the checks below act
                // on them.
                this.nameInput.handleKey(keyCode);
                
                if (keyCode == -16) {
                    // An empty name shows an error dialog instead of the send question; a name
                    // asks for confirmation with action sendGift, which onDialogResult handles.
                    if (this.nameInput.getText().equals("")) {
                        core.GameApp.instance.getDisplay().getCurrentScreen().dialog = core.GameCanvas.createDialog("Dữ liệu rỗng", 
                                                                                           core.GameApp.instance.getDisplay().getCurrentScreen(), 
                                                                                           "", "", "Đóng", "close");
                    } else {
                        final InventoryItem item = ((ItemPage)this.itemList.getSelected()).getSelectedItem();
                        final String receiver = this.nameInput.getText();
                        core.GameApp.instance.getDisplay().getCurrentScreen().dialog = core.GameCanvas.createDialog(
                            "Bạn có muốn gửi tặng " + item.name + " cho " + receiver, 
                            core.GameApp.instance.getDisplay().getCurrentScreen(), 
                            "Đồng ý", "sendGift", 
                            "Đóng", "close");
                    }
                }
                
                // Key -64 closes the box; if GameSession.pendingFriend is set, its name is written
                // back into the field.
                if (keyCode == -64) {
                    this.sendingGift = false;
                    if (unnamed.GameSession.pendingFriend != null) {
                        this.nameInput.setText(unnamed.GameSession.pendingFriend.getName());
                    }
                }
                
                // Key -32 asks the server for the friend list and shows loading; setFriends later
                // opens the picker and clears loading.
                if (keyCode == -32) {
                    unnamed.Auth.requestFriendList();
                    core.GameApp.instance.getDisplay().getCurrentScreen().loading = true;
                }
            }
            
            return true;
        }
        
        if (this.itemList.getSelected() != null) {
            // Keys -8 and -4 go straight to the current page's own handler; every other key is
            // handled at pager level.
            if (keyCode != -8 && keyCode != -4) {
                // The pager moves, then the column is kept: from index 4 onto a last page of 2
                // items, the length check clamps it to index 1.
                if (keyCode == -1 || keyCode == -2) {
                    final int index = ((ItemPage)this.itemList.getSelected()).getSelectedIndex();
                    this.itemList.handleKey(keyCode);
                    
                    if (((ItemPage)this.itemList.getSelected()).pageItems.length > index) {
                        ((ItemPage)this.itemList.getSelected()).setSelectedIndex(index);
                    } else {
                        ((ItemPage)this.itemList.getSelected()).setSelectedIndex(((ItemPage)this.itemList.getSelected()).pageItems.length - 1);
                    }
                } else if (keyCode == -16) {
                    // The first -16 only turns on try-on; the next one, or the first in category
                    // 7, shows the buy question with the item's image as icon, answered with ok or
                    // notok in onDialogResult.
                    if (!this.confirmNeeded && this.category != 7) {
                        this.confirmNeeded = true;
                    } else {
                        final InventoryItem item = ((ItemPage)this.itemList.getSelected()).getSelectedItem();
                        core.GameApp.instance.getDisplay().getCurrentScreen().dialog = core.GameCanvas.createDialog(
                            "Bạn có đồng ý mua " + item.name + " ?", 
                            core.GameApp.instance.getDisplay().getCurrentScreen(), 
                            "Có", "ok", "Không", "notok");
                        core.GameApp.instance.getDisplay().getCurrentScreen().dialog.icon = item.image;
                    }
                } else if (keyCode == -32 && this.category != 7) {
                    // A waiting pendingFriend name is taken into the field and cleared, so it is
                    // used once.
                    this.sendingGift = true;
                    
                    if (unnamed.GameSession.pendingFriend != null) {
                        this.nameInput.setText(unnamed.GameSession.pendingFriend.getName());
                        unnamed.GameSession.pendingFriend = null;
                    }
                }
            } else {
                this.itemList.getPage().handleKey(keyCode);
            }
            
            // Put the selected item on the preview outfit
            if (this.confirmNeeded) {
                // Runs after each handled key while try-on is on, so moving the selection swaps
                // the previewed piece. Categories 6, 2, 5, 3, 4, 0 and 1 fill face, set, hair,
                // shirt, pants, wing and hand; category 7 matches no branch. Each branch builds a
                // panel ImageNode and MainScreen SpriteFrames with the item's id and offsets.
                final InventoryItem item = ((ItemPage)this.itemList.getSelected()).getSelectedItem();
                
                if (this.category == 6) {
                    this.faceItem = new ImageNode(item.image, item.offsetX, item.offsetY, item.id);
                    ((MainScreen)this.parentScreen).faceData = new SpriteFrame();
                    ((MainScreen)this.parentScreen).faceData.itemId = item.id;
                    ((MainScreen)this.parentScreen).faceData.offsetX = item.offsetX;
                    ((MainScreen)this.parentScreen).faceData.offsetY = item.offsetY;
                }
                // A set fills both set frames and removes shirt and pants from the panel preview;
                // MainScreen's shirtData and pantsData are left as they were.
                if(this.category == 2) {
                	this.setItem = new ImageNode(item.image, item.offsetX, item.offsetY, item.id);
                	((MainScreen)this.parentScreen).setUpperData = new SpriteFrame();
                	((MainScreen)this.parentScreen).setUpperData.itemId = item.id;
                	((MainScreen)this.parentScreen).setUpperData.offsetX = item.offsetX;
                	((MainScreen)this.parentScreen).setUpperData.offsetY = item.offsetY;
                	((MainScreen)this.parentScreen).setLowerData = new SpriteFrame();
                	((MainScreen)this.parentScreen).setLowerData.itemId = item.id;
                	((MainScreen)this.parentScreen).setLowerData.offsetX = item.offsetX;
                	((MainScreen)this.parentScreen).setLowerData.offsetY = item.offsetY;
                	this.shirtItem = null;
                    this.pantsItem = null;
                }
                if(this.category == 5) {
                	this.hairItem = new ImageNode(item.image, item.offsetX, item.offsetY, item.id);
                	((MainScreen)this.parentScreen).hairData = new SpriteFrame();
                	((MainScreen)this.parentScreen).hairData.itemId = item.id;
                	((MainScreen)this.parentScreen).hairData.offsetX = item.offsetX;
                	((MainScreen)this.parentScreen).hairData.offsetY = item.offsetY;
                }
                if(this.category == 3) {
                	this.shirtItem = new ImageNode(item.image, item.offsetX, item.offsetY, item.id);
                    ((MainScreen)this.parentScreen).shirtData = new SpriteFrame();
                    ((MainScreen)this.parentScreen).shirtData.itemId = item.id;
                    ((MainScreen)this.parentScreen).shirtData.offsetX = item.offsetX;
                    ((MainScreen)this.parentScreen).shirtData.offsetY = item.offsetY;
                    // A set is taken off: fall back to the default pants
                    if(this.setItem != null) {
                    	// Swapping a set for a shirt drops both set frames and restores the
                    	// default pants. The alternate default is used when setCategory was given
                    	// useAltSlot.
                    	this.setItem = null;
                    	((MainScreen)this.parentScreen).setUpperData = null;
                    	((MainScreen)this.parentScreen).setLowerData = null;
                    	// Holds the chosen default so that both pants frames below copy its id and
                    	// offsets.
                    	SpriteFrame spriteFrame;
                    	if (this.useAltSlot) {
	                        Image scaledImage = ImageLoader.loadImage(unnamed.GameSession.secondaryDefaultPants.itemId);
	                        // Defaults wider than 35 px are scaled to width 35 keeping the aspect:
	                        // width 70 and height 60 give scale 2.0 and a 35x30 image. A null
	                        // image skips scaling, and paint skips the node.
	                        if (scaledImage != null && scaledImage.getWidth() > 35) {
	                            float scale = scaledImage.getWidth() / 35.0f;
	                            scaledImage = ImageLoader.resizeImage(scaledImage, 35, (int)(scaledImage.getHeight() / scale));
	                        }
	                        spriteFrame = unnamed.GameSession.secondaryDefaultPants;
	                        this.pantsItem = new ImageNode(scaledImage, 
	                                                      unnamed.GameSession.secondaryDefaultPants.offsetX, 
	                                                      unnamed.GameSession.secondaryDefaultPants.offsetY, 
	                                                      0);
	                    } else {
	                    	Image scaledImage = ImageLoader.loadImage(unnamed.GameSession.primaryDefaultPants.itemId);
	                        if (scaledImage != null && scaledImage.getWidth() > 35) {
	                            float scale = scaledImage.getWidth() / 35.0f;
	                            scaledImage = ImageLoader.resizeImage(scaledImage, 35, (int)(scaledImage.getHeight() / scale));
	                        }
	                        spriteFrame = unnamed.GameSession.primaryDefaultPants;
	                        this.pantsItem = new ImageNode(scaledImage, 
	                                                      unnamed.GameSession.primaryDefaultPants.offsetX, 
	                                                      unnamed.GameSession.primaryDefaultPants.offsetY, 
	                                                      0);
	                    }
	                    ((MainScreen)this.parentScreen).pantsData = new SpriteFrame();
	                    ((MainScreen)this.parentScreen).pantsData.itemId = spriteFrame.itemId;
	                    ((MainScreen)this.parentScreen).pantsData.offsetX = spriteFrame.offsetX;
	                    ((MainScreen)this.parentScreen).pantsData.offsetY = spriteFrame.offsetY;
	                    
	                    ((MainScreen)this.parentScreen).pantsAltData = new SpriteFrame();
	                    ((MainScreen)this.parentScreen).pantsAltData.itemId = spriteFrame.itemId;
	                    ((MainScreen)this.parentScreen).pantsAltData.offsetX = spriteFrame.offsetX;
	                    ((MainScreen)this.parentScreen).pantsAltData.offsetY = spriteFrame.offsetY;
                    }
                }
                
                if (this.category == 4) {
                    // Pants fill both pantsData and pantsAltData with the item.
                    this.pantsItem = new ImageNode(item.image, item.offsetX, item.offsetY, item.id);
                    ((MainScreen)this.parentScreen).pantsData = new SpriteFrame();
                    ((MainScreen)this.parentScreen).pantsData.itemId = item.id;
                    ((MainScreen)this.parentScreen).pantsData.offsetX = item.offsetX;
                    ((MainScreen)this.parentScreen).pantsData.offsetY = item.offsetY;
                    
                    ((MainScreen)this.parentScreen).pantsAltData = new SpriteFrame();
                    ((MainScreen)this.parentScreen).pantsAltData.itemId = item.id;
                    ((MainScreen)this.parentScreen).pantsAltData.offsetX = item.offsetX;
                    ((MainScreen)this.parentScreen).pantsAltData.offsetY = item.offsetY;
                    
                    // A set is taken off: fall back to the default shirt
                    if (this.setItem != null) {
                    	// Mirrors the shirt branch: the set frames are dropped, and a default
                    	// shirt chosen by useAltSlot and scaled the same way fills shirtData only.
                    	this.setItem = null;
                    	((MainScreen)this.parentScreen).setUpperData = null;
                    	((MainScreen)this.parentScreen).setLowerData = null;
                    	SpriteFrame spriteFrame;

                        if (this.useAltSlot) {
                            Image scaledImage = ImageLoader.loadImage(unnamed.GameSession.secondaryDefaultShirt.itemId);
                            if (scaledImage != null && scaledImage.getWidth() > 35) {
                                float scale = scaledImage.getWidth() / 35.0f;
                                scaledImage = ImageLoader.resizeImage(scaledImage, 35, (int)(scaledImage.getHeight() / scale));
                            }
                            spriteFrame = unnamed.GameSession.secondaryDefaultShirt;
                            this.shirtItem = new ImageNode(scaledImage, 
                                                              unnamed.GameSession.secondaryDefaultShirt.offsetX, 
                                                              unnamed.GameSession.secondaryDefaultShirt.offsetY, 
                                                              0);
                        } else {
                            Image scaledImage = ImageLoader.loadImage(unnamed.GameSession.primaryDefaultShirt.itemId);
                            if (scaledImage != null && scaledImage.getWidth() > 35) {
                                float scale = scaledImage.getWidth() / 35.0f;
                                scaledImage = ImageLoader.resizeImage(scaledImage, 35, (int)(scaledImage.getHeight() / scale));
                            }
                            spriteFrame = unnamed.GameSession.primaryDefaultShirt;
                            this.shirtItem = new ImageNode(scaledImage, 
                                                              unnamed.GameSession.primaryDefaultShirt.offsetX, 
                                                              unnamed.GameSession.primaryDefaultShirt.offsetY, 
                                                              0);
                        }
                        ((MainScreen)this.parentScreen).shirtData = new SpriteFrame();
                        ((MainScreen)this.parentScreen).shirtData.itemId = spriteFrame.itemId;
                        ((MainScreen)this.parentScreen).shirtData.offsetX = spriteFrame.offsetX;
                        ((MainScreen)this.parentScreen).shirtData.offsetY = spriteFrame.offsetY;
                    }
                }
                
                if (this.category == 0) {
                    this.wingItem = new ImageNode(item.image, item.offsetX, item.offsetY, item.id);
                    ((MainScreen)this.parentScreen).wingData = new SpriteFrame();
                    ((MainScreen)this.parentScreen).wingData.itemId = item.id;
                    ((MainScreen)this.parentScreen).wingData.offsetX = item.offsetX;
                    ((MainScreen)this.parentScreen).wingData.offsetY = item.offsetY;
                }
                
                if (this.category == 1) {
                    this.handItem = new ImageNode(item.image, item.offsetX, item.offsetY, item.id);
                    ((MainScreen)this.parentScreen).handData = new SpriteFrame();
                    ((MainScreen)this.parentScreen).handData.itemId = item.id;
                    ((MainScreen)this.parentScreen).handData.offsetX = item.offsetX;
                    ((MainScreen)this.parentScreen).handData.offsetY = item.offsetY;
                }
            }
        }
        
        return true;
    }

    /**
     * Forwards the delta to the pager on every call, to the picker once setFriends has built it,
     * and to the name field only while the gift box is open.
     */
    public final void update(final int delta) {
        this.itemList.update(delta);
        
        if (this.friendList != null) {
            this.friendList.update(delta);
        }
        
        if (this.sendingGift) {
            this.nameInput.update();
        }
    }

    /**
     * Fills in an image that arrives after the items are built: on each page the first item with
     * the id gets it, then every preview slot with that id. Default shirt and pants nodes carry id
     * 0, so only itemId 0 matches them.
     */
    public final void setItemImage(final int itemId, final Image image) {
        for (int i = 0; i < this.itemList.size(); ++i) {
            final ItemPage itemPage = (ItemPage)this.itemList.get(i);
            
            for (int j = 0; j < itemPage.pageItems.length; ++j) {
                if (itemPage.pageItems[j].id == itemId) {
                    itemPage.pageItems[j].setImage(image);
                    // Ends only this page's scan; later pages are still searched.
                    break;
                }
            }
        }
        
        if (this.faceItem != null && this.faceItem.id == itemId) {
            this.faceItem.image = image;
        }
        if (this.hairItem != null && this.hairItem.id == itemId) {
            this.hairItem.image = image;
        }
        if (this.shirtItem != null && this.shirtItem.id == itemId) {
            this.shirtItem.image = image;
        }
        if (this.pantsItem != null && this.pantsItem.id == itemId) {
            this.pantsItem.image = image;
        }
        if (this.setItem != null && this.setItem.id == itemId) {
            this.setItem.image = image;
        }
        if (this.wingItem != null && this.wingItem.id == itemId) {
            this.wingItem.image = image;
        }
        if (this.handItem != null && this.handItem.id == itemId) {
            this.handItem.image = image;
        }
    }
		
    // Splits the items into pages of five and adds them to the list
    private void buildPages(final Vector items) {
        // For example, 12 items give pages of 5, 5 and 2; an empty vector adds no page.
        final int pageSize = 5;
        final int size = items.size();
        int count;
        
        for (int i = 0; i < items.size(); i += count) {
            // count is the smaller of 5 and what remains, and it also advances i.
            count = ((size - i > pageSize) ? pageSize : (size - i));
            final InventoryItem[] pageItems = new InventoryItem[count];
            
            for (int j = 0; j < pageItems.length; ++j) {
                pageItems[j] = (InventoryItem) items.elementAt(i + j);
            }
            
            final ItemPage itemPage = new ItemPage();
            // Five columns per page, matching the 41 px spacing that setItems gives each item.
            itemPage.setColumns(pageSize);
            itemPage.setItems(pageItems);
            this.itemList.addItem(itemPage);
        }
        
        this.itemList.setRowHeight(38);
    }

    /**
     * Replaces the pager's contents with one entry per item, each tagged with the current
     * category, so setCategory must come first; then lays out and resets the selection.
     */
    public final void setItems(final Item[] items) {
        this.itemList.clear();
        
        this.shopItems = new Vector();
        
        for (int i = 0; i < items.length; ++i) {
            // Slot x within a 208 px band centred on screen, five columns 41 px apart: width 240
            // and i = 7 give 16 + 2 * 41 = 98.
            final int x = (core.GameCanvas.width - 208) / 2 + i % 5 * 41;
            
            final InventoryItem inventoryItem = 
                new InventoryItem(items[i].id, 
                                 items[i].offsetX, 
                                 items[i].offsetY, 
                                 x, 
                                 this.category, 
                                 null, 
                                 items[i].id);
            
            inventoryItem.name = items[i].title;
            
            // A positive diamond price is shown; otherwise the gold price is shown, even when it
            // is 0.
            if (items[i].diamonds > 0) {
                inventoryItem.subIcon = ImageLoader.diamondImage;
                inventoryItem.subText = String.valueOf(items[i].diamonds);
            } else {
                inventoryItem.subIcon = ImageLoader.goldImage;
                inventoryItem.subText = String.valueOf(items[i].gold);
            }
            
            inventoryItem.status = items[i].status;

            inventoryItem.status = items[i].status;
            
            // Positive days show the count with a unit; 0 or less shows the fixed text instead.
            if (items[i].days > 0) {
                inventoryItem.durationText = items[i].days + " ngày";
            } else {
                inventoryItem.durationText = "vĩnh viễn";
			}
			
			inventoryItem.info = items[i].info;
			
            this.shopItems.addElement(inventoryItem);
        }

        this.buildPages(this.shopItems);
        this.itemList.layout();
        this.itemList.resetSelection();
    }

    /**
     * Only clears the current screen's dialog; the shop panel stays open.
     */
    private static void closeMenu() {
        core.GameApp.instance.getDisplay().getCurrentScreen().dialog = null;
    }

    /**
     * Each action string is tested in turn, and a string that matches none does nothing.
     */
    public final void onDialogResult(final String action) {
        // The selected item is read before the action is checked; it is null while the list is
        // empty, and only "ok", which follows a purchase question, uses it.
        final InventoryItem item = this.itemList.getSelected() != null ? ((ItemPage)this.itemList.getSelected()).getSelectedItem() : null;
        
        if ("close".equals(action)) {
            closeMenu();
            this.purchased = false;
        }
        
        // active calls Auth.activate and shows loading.
        if ("active".equals(action)) {
            unnamed.Auth.activate();
            core.GameApp.instance.getDisplay().getCurrentScreen().loading = true;
        }
        
        // notok, the second button of the buy question, restores the outfit through
        // MainScreen.resetOutfit.
        if ("notok".equals(action)) {
            ((MainScreen)this.parentScreen).resetOutfit();
            this.purchased = false;
            closeMenu();
        }
        
        // ok sends the buy request for the item read above and shows loading.
        if ("ok".equals(action)) {
            this.purchased = true;
            unnamed.Auth.buyItem(item.id);
            core.GameApp.instance.getDisplay().getCurrentScreen().loading = true;
            closeMenu();
        }
        
        // buyok and changeok only close the dialog.
        if ("buyok".equals(action)) {
            closeMenu();
        }
        
        if ("changeok".equals(action)) {
            closeMenu();
        }
        
        if ("sendGift".equals(action)) {
            // Read when the dialog answers; while it was open keys went to the dialog, so the
            // selection and name match the question.
            final InventoryItem giftItem = ((ItemPage)this.itemList.getSelected()).getSelectedItem();
            final String receiver = this.nameInput.getText();
            final int itemId = giftItem.id;
            final ChatMessage selectedFriend = this.selectedFriend;

            final int quantity = 1;
            try {
                // Request 88: item id, quantity, receiver name
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // DataOutputStream writes big-endian ints, and writeUTF writes a 2-byte length and
                // modified UTF-8: id, 1 and the receiver An give 4 + 4 + 2 + 2 = 12 bytes.
                final DataOutputStream dataOutputStream = 
                    new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(itemId);
                dataOutputStream.writeInt(quantity);
                dataOutputStream.writeUTF(receiver);
                // The picked friend goes along with the request and is null when the name was only
                // typed.
                unnamed.ServerConnection.connect(false).sendRequest(88, 
                                                                   byteArrayOutputStream.toByteArray(), 
                                                                   unnamed.GameSession.currentUser, 
                                                                   selectedFriend);
            } catch (final Exception ex) {
                // A failed send says so and leaves the gift box open with its name.
                ex.printStackTrace();
                core.GameApp.instance.getDisplay().getCurrentScreen().dialog = core.GameCanvas.createDialog("Kết nối với máy chủ thất bại", core.GameApp.instance.getDisplay().getCurrentScreen(), "", "", "Đóng", "close");
                return;
            }
            // Reached only when the send throws nothing; the box closes and the name and picked
            // friend are cleared.
            this.sendingGift = false;
            this.nameInput.setText("");
            this.selectedFriend = null;
            closeMenu();
        }
    }

    /**
     * Only stores the values; call it before setItems so new items carry this category, and before
     * try-on so the right slot and default set are used.
     */
    public final void setCategory(final int category, final boolean useAltSlot) {
        this.useAltSlot = useAltSlot;
        this.category = category;
    }
}
