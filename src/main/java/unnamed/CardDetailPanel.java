/*
 * Shows a card's details in a framed panel fixed 28 pixels above the screen bottom, with stat,
 * name, type, cost and ability text. Once setCard runs, it also shows the card's parts as layered
 * images with a cell for each part. The constructor loads the frame images, runs the Auth
 * preparation steps on the given card and creates the cell list. paint draws the public strings
 * and images as they stand, and setSlotImage supplies part images by id. setList opens a grid list
 * that draws over the view and takes keys until it closes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CardDetailPanel
{

    public CardDetailPanel(ChatMessage card)
    {
        // Any exception is printed and ends the constructor early, so the steps after it, such as
        // creating menu_a, do not run.
        try
        {
            this.card = card;
            frame = Image.createImage("/card/form.png");
            frame2 = Image.createImage("/card/form2.png");
            title = Image.createImage("/card/title.png");
            Auth.prepareCard(this.card);
            Auth.prepareSlots(this.card);
            Auth.prepareDetail(this.card);
            
            menu_a = new core.ItemList(0, core.GameCanvas.height, core.GameCanvas.width);
            // The list is laid out while still empty. setCard adds the cells and lays it out
            // again.
            menu_a.layout();
            menu_a.resetSelection();            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void paint(javax.microedition.lcdui.Graphics g)
    {
        // Anchor 36 is BOTTOM | LEFT in Graphics, so the frame's bottom-left corner sits at height
        // - 28, and every later y is measured up from that line.
        g.drawImage(frame, (core.GameCanvas.width - frame.getWidth()) / 2, core.GameCanvas.height - 28, 36); //ban trang the 
                
        // The title's top sits 5 pixels below the frame's top. For example, a 100-high frame on a
        // 320-high screen spans y 192 to 292, so the title starts at 197.
        g.drawImage(title, (core.GameCanvas.width - title.getWidth()) / 2, core.GameCanvas.height - 28 - frame.getHeight() + 5, 0);        //tieu de
       
        // frame2 is placed using frame's width, so its left edge lines up with frame's whatever
        // frame2's own width is.
        g.drawImage(frame2, (core.GameCanvas.width - frame.getWidth()) / 2, core.GameCanvas.height - 28, 36); //ban trang the         
        
        FontUtil.mainFont.drawString(g,  stat_left, (core.GameCanvas.width - frame.getWidth()) / 2 + 42, core.GameCanvas.height - 28 - 20, 0);
        FontUtil.mainFont.drawString(g,  stat_mid, (core.GameCanvas.width - frame.getWidth()) / 2 + 135, core.GameCanvas.height - 28 - 20, 0);
        FontUtil.mainFont.drawString(g,  stat_right, (core.GameCanvas.width - frame.getWidth()) / 2 + 192, core.GameCanvas.height - 28 - 20, 0);
        
        g.drawImage(ImageLoader.diamondImage, (core.GameCanvas.width - frame.getWidth()) / 2 + 25, core.GameCanvas.height - 28 - 35, 0);
        FontUtil.npcFont.drawString(g,  "G", (core.GameCanvas.width + frame.getWidth()) / 2 - 27, core.GameCanvas.height - 28 - 37, 24);

        g.drawImage(ImageLoader.levelImage, (core.GameCanvas.width - frame.getWidth()) / 2 + 26, core.GameCanvas.height - 28 - 51, 0);
        
        FontUtil.mainFont.drawString(g,  card_name_str, (core.GameCanvas.width - frame.getWidth()) / 2 + 40, core.GameCanvas.height - 28 - 53);
        
        if(img_card_mini != null)
        {
            // The mini image sits on the name's line, startX pixels right of where the name
            // starts.
            g.drawImage(img_card_mini, (core.GameCanvas.width - frame.getWidth()) / 2 + 40 + startX, core.GameCanvas.height - 28 - 53, 0);
        }

        FontUtil.mainFont.drawString(g, card_ability, (core.GameCanvas.width + frame.getWidth()) / 2 - 27, core.GameCanvas.height - 28 - 54, 24);
        if(img_card_detail != null)
        {
            // Anchor 24 is TOP | RIGHT, so the detail image's right edge is 30 + puttingOfs pixels
            // in from the frame's right side.
            g.drawImage(img_card_detail, (core.GameCanvas.width + frame.getWidth()) / 2 - 30 - puttingOfs, core.GameCanvas.height - 28 - 55, 24);
        }
        FontUtil.mainFont.drawString(g, char_cost, (core.GameCanvas.width + frame.getWidth()) / 2 - 37, core.GameCanvas.height - 28 - 37, 24);

        FontUtil.mainFont.drawString(g, card_type_str, (core.GameCanvas.width - frame.getWidth()) / 2 + 40, core.GameCanvas.height - 28 - 37, 0);
                
        // Anchor 3 is HCENTER | VCENTER, so the image's center lies 15 pixels right of the screen
        // middle.
        g.drawImage(ImageLoader.bucKeyImage, core.GameCanvas.width / 2 + 15, core.GameCanvas.height - 125 , 3);
        FontUtil.npcFont.drawString(g, player_atr_str, core.GameCanvas.width / 2 + 15, core.GameCanvas.height - 102, 3);
		
        // Parts are drawn in a fixed order: front, head, weapon, right leg, left leg, weapon in
        // use, body, so later ones cover earlier ones. Each sits at its node offset from (width /
        // 2, height - 165).
        if(showCard)
        {           
            if(fcard != null && fcard.image != null)
            {
                g.drawImage(fcard.image, core.GameCanvas.width / 2 + fcard.x, core.GameCanvas.height - 165 + fcard.y, 0);
            }
            
            if(head != null && head.image != null)
            {
                g.drawImage(head.image, core.GameCanvas.width / 2 + head.x, core.GameCanvas.height - 165 + head.y, 0);
            }
            
            if(weapon != null && weapon.image != null)
            {
                g.drawImage(weapon.image, core.GameCanvas.width / 2 + weapon.x, core.GameCanvas.height - 165 + weapon.y, 0);
            }
            
            if(legr != null && legr.image != null)
            {
                g.drawImage(legr.image, core.GameCanvas.width / 2 + legr.x, core.GameCanvas.height - 165 + legr.y, 0);
            }
            
            if(legl != null && legl.image != null)
            {
                g.drawImage(legl.image, core.GameCanvas.width / 2 + legl.x, core.GameCanvas.height - 165 + legl.y, 0);
            }
            
            if(weaponUsing != null && weaponUsing.image != null)
            {
                g.drawImage(weaponUsing.image, core.GameCanvas.width / 2 + weaponUsing.x, core.GameCanvas.height - 165 + weaponUsing.y, 0);
            }
            
            if(body != null && body.image != null)
            {
                g.drawImage(body.image, core.GameCanvas.width / 2 + body.x, core.GameCanvas.height - 165 + body.y, 0);
            }
            
            menu_a.paint(g);
            // The list rows lie below the screen; each part cell is drawn at its own place.
            for (int i = 0; i < menu_a.items.size(); i++)
            {
                ((CardSlot)menu_a.items.elementAt(i)).paint(g, menu_a.getSelected() == menu_a.items.elementAt(i));
            }
        }                  
        // The grid list is drawn last, over everything else.
        if (listMode)
        {
            list.paint(g);
        }
    }

    public final boolean handleKey(int keyCode)
    {
        // While the grid list is open it takes the arrow keys; any other key closes it.
        if(listMode)
        {   
            listMode = list.handleKey(keyCode);
        }
        else
        {
            // Keys -2 and -1 first clear focus and then go straight to the cell list.
            if(keyCode == -2 || keyCode == -1)
            {
                menu_a.clearFocus();
                menu_a.handleKey(keyCode);
            }
            if (keyCode == -8)
            {
                menu_a.clearFocus();
                // count is 1 plus one for each of the front and body cells, which matches the left
                // column's size when a head cell exists. For example, a front cell without a body
                // cell gives 2 steps of -2.
                int count = front_card != null && body_card != null ? 3 : front_card != null || body_card != null ? 2 : 1;
                for(int i = 0; i < count; i ++)
                    menu_a.handleKey(-2);
            }
            // Key -4 sends three -1 steps and does not clear focus first.
            if(keyCode == -4)
            {
                for(int i = 0; i < 3; i ++)
                    menu_a.handleKey(-1);
            }
            if(keyCode == -16)
            {
                menu_a.clearFocus();
            }
        }
        return true;
    }

    /**
     * Adds a cell and an image node for each part present. Head, front and body go in the left
     * column, 38 pixels in from the frame's left edge. Weapon, the middle part and right leg go in
     * the right column, 39 pixels in from the frame's right edge. The rows sit 153, 117 and 81
     * pixels above the frame bottom. A null card adds nothing but still lays out the list and
     * turns on showCard. Any exception is printed and skips the rest.
     */
    public final void setCard(SlotData card)
    {
        try
        {
            if(card != null)
            {
                if(card.head != null)
                {
                    head = new ImageNode(card.head.x, card.head.y, card.head.id, card.head.layer);
                    this.head_card = new CardSlot(
                        head.image, 
                        (core.GameCanvas.width - frame.getWidth()) / 2 + 38,
                        core.GameCanvas.height - 28 - 153,
                        card.head.width, 
                        card.head.height, 
                        card.head.id);
                    menu_a.addItem(head_card);
                }
                if(card.front != null)
                {
                    fcard = new ImageNode(card.front.x, card.front.y, card.front.id, card.front.layer);
                    this.front_card = new CardSlot(
                        fcard.image, 
                        (core.GameCanvas.width - frame.getWidth()) / 2 + 38,
                        core.GameCanvas.height - 28 - 117,
                        card.front.width, 
                        card.front.height, 
                        card.front.id);
                    menu_a.addItem(front_card);
                }
                if(card.body != null)
                {
                    body = new ImageNode(card.body.x, card.body.y, card.body.id, card.body.layer);
                    this.body_card = new CardSlot(
                        body.image, 
                        (core.GameCanvas.width - frame.getWidth()) / 2 + 38,
                        core.GameCanvas.height - 28 - 81,
                        card.body.width, 
                        card.body.height, 
                        card.body.id);
                    menu_a.addItem(body_card);
                }
                if(card.weapon != null)
                {
                    weapon = new ImageNode(card.weapon.x, card.weapon.y, card.weapon.id, card.weapon.layer);
                    this.weapon_card = new CardSlot(
                        weapon.image, 
                        (core.GameCanvas.width + frame.getWidth()) / 2 - 39,
                        core.GameCanvas.height - 28 - 153,
                        card.weapon.width, 
                        card.weapon.height, 
                        card.weapon.id);
                    menu_a.addItem(weapon_card);
                }
                if(card.weaponUsing != null)
                {
                    // The weapon in use and the left leg share the right middle cell and the
                    // weaponUsing_card field. The left leg is used only when no weapon in use is
                    // given.
                    weaponUsing = new ImageNode(card.weaponUsing.x, card.weaponUsing.y, card.weaponUsing.id, card.weaponUsing.layer);
                    this.weaponUsing_card = new CardSlot(
                        weaponUsing.image, 
                        (core.GameCanvas.width + frame.getWidth()) / 2 - 39,
                        core.GameCanvas.height - 28 - 117,
                        card.weaponUsing.width, 
                        card.weaponUsing.height, 
                        card.weaponUsing.id);
                    menu_a.addItem(weaponUsing_card);
                }
                else
                if(card.legLeft != null)
                {
                    legl = new ImageNode(card.legLeft.x, card.legLeft.y, card.legLeft.id, card.legLeft.layer);
                    this.weaponUsing_card = new CardSlot(
                        legl.image, 
                        (core.GameCanvas.width + frame.getWidth()) / 2 - 39,
                        core.GameCanvas.height - 28 - 117,
                        card.legLeft.width, 
                        card.legLeft.height, 
                        card.legLeft.id);
                    menu_a.addItem(weaponUsing_card);
                }
                if(card.legRight != null)
                {
                    legr = new ImageNode(card.legRight.x, card.legRight.y, card.legRight.id, card.legRight.layer);
                    this.legr_card = new CardSlot(
                        legr.image, 
                        (core.GameCanvas.width + frame.getWidth()) / 2 - 39,
                        core.GameCanvas.height - 28 - 81,
                        card.legRight.width, 
                        card.legRight.height, 
                        card.legRight.id);
                    menu_a.addItem(legr_card);
                }
            }            
            menu_a.layout();
            menu_a.resetSelection();
            showCard = true;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Every cell whose id matches gets the image scaled to 40 pixels wide. Then each image node
     * whose width field equals id gets the image unscaled, which paint draws as the part layer.
     */
    public final void setSlotImage(int id, Image img)
    {        
        for (int i = 0; i < menu_a.items.size(); i++)
        {
            CardSlot slot = (CardSlot)menu_a.items.elementAt(i);
            if(slot != null)
            {
                if(slot.id == id)
                {
                    slot.icon = ImageLoader.fitWidthImage(img, 40);                
                }
            }
        }        

        if(this.head != null)
            if(head.width == id)
                this.head.image = img;
        if(this.weapon != null)
            if(weapon.width == id)
                this.weapon.image = img;
        if(this.legr != null)
            if(legr.width == id)
                this.legr.image = img;
        if(this.legl != null)
            if(legl.width == id)
                this.legl.image = img;
        if(this.weaponUsing != null)
            if(weaponUsing.width == id)
                this.weaponUsing.image = img;
        if(this.body != null)
            if(body.width == id)
                this.body.image = img;
        if(this.fcard != null)
            if(fcard.width == id)
                this.fcard.image = img;
    }
	
	public final void setList(SeatInfo seats[])
	{
		// Each seat becomes a 40x35 cell with state 0 and style 2, placed in a grid at (40, height
		// - 235).
		list = new GridList(40, core.GameCanvas.height - 235, seats.length, 40, 35);
		for(int i = 0; i < seats.length; i ++)
		{
			SeatInfo seat = seats[i];
			GridCell cell = new GridCell(seat.id, seat.name, seat.icon);
			cell.state = 0;
			cell.style = 2;
			cell.width = 40;
			cell.height = 35;
			list.addItem(cell);
		}
		// The first layout value is width / 40, which is 6 on a 240-wide screen.
		list.setLayout(core.GameCanvas.width / 40, 1, 2, 0);
		// Opening the list sends keys to it and draws it on top, even when seats is empty.
		listMode = true;
    }
    /**
     * Grid of seats shown over the view while listMode is true.
     */
    private GridList list;
    
    public ChatMessage card;       
    private core.ItemList menu_a;
    private Image frame;
    private Image frame2;
    private Image title;
    public String card_name_str = "";
    public String card_ability = "";
    public String card_type_str = "";
    public String char_cost = "";
    public String player_atr_str = ""; 
    public Image img_card_detail;
    public Image img_card_mini;
    /**
     * Pixels from the start of the name text to the mini image.
     */
    public int startX = 0;
    /**
     * Moves the detail image this many pixels to the left.
     */
    public int puttingOfs = 0;
    
    private CardSlot head_card;
    private CardSlot weapon_card;
    private CardSlot weaponUsing_card;
    private CardSlot body_card;
    private CardSlot front_card;
    private CardSlot legr_card;    
    
    /**
     * Part layers drawn by paint; setSlotImage can replace their images.
     */
    private ImageNode head;
    private ImageNode weaponUsing;
    private ImageNode weapon;
    private ImageNode body;
    private ImageNode fcard;
    private ImageNode legr;
    private ImageNode legl;       
    
    /**
     * Set by setCard; until then paint draws no parts or cells.
     */
    private boolean showCard;
    private boolean listMode = false;
	
    public String stat_left = "";
    public String stat_mid = "";
    public String stat_right = "";
    
    private int count = 0;
}
