/*
 * Shows a centered 150x158 box with a result banner, three value rows and up to three reward
 * slots. The constructor loads the win, lose and draw images and shows a loading message.
 * setResult picks the banner from the turn field, fills the row strings and builds the reward
 * list. setItemImage later attaches icons to rewards by id. handleKey moves the selected slot, and
 * paint writes that slot's reward name at the bottom.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BattleResultPanel
{      
	public BattleResultPanel()
	{
		items = null;
        itemPointer = 0;
		total = 0;		
        msg = "LOADING";
        prize_str = "Vật phẩm thưởng";
        w = 150;
        h = 158;
        // Centers the box: on a 240-wide screen baseX is (240 - 150) / 2 = 45.
        baseX = (core.GameCanvas.width - w) / 2;
        baseY = (core.GameCanvas.height - h) / 2;
        count = 0;
        // A failed load leaves that image null. setResult can then set imgResult to null, and paint
        // keeps showing the loading text.
        try
		{
			imgWin = Image.createImage("/room/win.png");
			imgLose = Image.createImage("/room/lose.png");
			imgDraw = Image.createImage("/room/draw.png");
		}
		catch (IOException ex) {}
		ready = true;
	}	
	
	public final void paint(javax.microedition.lcdui.Graphics g)
    {
		g.setColor(0x50718B);
		
		g.fillRoundRect(baseX, baseY, w, h, 7, 7);
		
		g.setColor(0x465B61);
        g.drawRoundRect(baseX, baseY, w, h, 7, 7);
		{			
			g.drawImage(ImageLoader.expImage, baseX + 10, baseY + 40, 0);
			
			// Each row's text ends 12 pixels plus the gold icon width in from the right edge, so
			// it sits just left of the icon drawn 8 pixels in.
			if (!rank_str.equals("")) 
			{
				g.drawImage(ImageLoader.diamondImage, baseX + w - 8 - ImageLoader.goldImage.getWidth(), baseY + 40, 0);							
				
                FontUtil.mainFont.drawString(g, rank_str, baseX + w - 12 - ImageLoader.goldImage.getWidth() - FontUtil.mainFont.stringWidth(rank_str), baseY + 37, 0);				
			}
            
            g.drawImage(ImageLoader.goldMapImage, baseX + 10, baseY + 58, 0);
            if(!moneyName_str.equals(""))
            {
                g.drawImage(ImageLoader.goldImage, baseX + w - 8 - ImageLoader.goldImage.getWidth(), baseY + 58, 0);            
                FontUtil.mainFont.drawString(g, moneyName_str, baseX + w - 12 - ImageLoader.goldImage.getWidth() - FontUtil.mainFont.stringWidth(moneyName_str), baseY + 55, 0);            
            }
            
            g.drawImage(ImageLoader.ngocImage, baseX + 10, baseY + 75, 0);
            // starts where the money text starts
            if(!expName_str.equals(""))           
                FontUtil.mainFont.drawString(g, expName_str, baseX + w - 12 - ImageLoader.goldImage.getWidth() - FontUtil.mainFont.stringWidth(moneyName_str), baseY + 72, 0);            

			// Four 1-pixel lines at baseY + 35, 52, 69 and 86 separate the three value rows.
			for(int i = 0; i < 4; i++)
			{
				g.setColor(0x8FB5C7);
				g.fillRect(baseX + 8, baseY + 35 + i * 17, w - 16, 1); // row separator
			}
        }
        
        // imgResult stays null until setResult runs, so only the loading message is drawn before a
        // result arrives.
        if (imgResult == null) 
		{
			font.drawString(g, msg, (baseX + 60), (baseY + 10));	
		}
		else
		{
			g.drawImage(imgResult, baseX + (w - imgResult.getWidth()) / 2, baseY + 10 + 5, 0);			

            FontUtil.npcFont.drawString(g, prize_str, baseX + (w - FontUtil.npcFont.stringWidth(prize_str)) / 2, baseY + 90, 0);

			// With w at 150 the slots start at baseX + 10, 55 and 100. The selected slot is drawn
			// after this loop with its own block image.
			for(int i = 0; i < 3; i++)
            {
                if(i != itemPointer)
                g.drawImage(ImageLoader.blockImage, baseX + (w - 130) / 2 + i * 45, baseY + 105, 0);
            }
			g.drawImage(ImageLoader.blockSlImage, baseX + (w - 130) / 2 + itemPointer * 45, baseY + 105, 0);
			if(items != null)
            {                
                if(items[itemPointer] != null)
                    FontUtil.npcFont.drawString(g, items[itemPointer].name, baseX + (w - FontUtil.npcFont.stringWidth(items[itemPointer].name)) / 2, baseY + h - 18, 0);            

				// Each icon is centered in its slot: across the block image width and down within
				// 34 pixels.
				for(int i = 0; i < 3; i++)
				{
					if(items[i] != null)
					{
						if(items[i].icon != null)
							g.drawImage(
                                items[i].icon, 
                                baseX + (w - 130) / 2 + i * 45 + (ImageLoader.blockImage.getWidth() - items[i].icon.getWidth()) / 2,
                                baseY + 105 + (34 - items[i].icon.getHeight()) / 2, 
                                0);
					}           
                }
            }
		}    
    }

	/**
	 * Every path returns true, so the panel takes every key. Before a result, or when no reward
	 * was given, the pointer does not move.
	 */
	public final boolean handleKey(int key)
	{
		if(key == -64 && ready)
			return true;
		if(imgResult == null || total == 0) return true;
	
        // Both directions wrap. With total 2 and the pointer at 1, key -8 sets it to 0, and key -4
        // at 0 sets it to total - 1.
        if(key == -8)
        {
			if(itemPointer < total - 1)
				itemPointer++;
			else
				itemPointer = 0;
        }
        if(key == -4)
        {
			if(itemPointer > 0)
				itemPointer--;
			else
				itemPointer = total - 1;
        }
		
		return true;
    }

	public final void setResult(GameState g)
    {
  		ready = false;
		count++;
        // A zero turn means a draw, the player's own side means a win, and any other value means a
        // loss.
        if (g.turn == 0)
			imgResult = imgDraw;
        else if (g.turn == GameSession.PLAYER_SIDE)
			imgResult = imgWin;
        else
			imgResult = imgLose;
		
		// With permission 2, a positive stage gets a five percent bonus, rounded down by integer
		// division: stage 40 gives "40+2" and stage 10 gives "10+0".
		if(GameSession.profile.hasPermission(2))
        {
        	if(g.stage > 0)
        	{
                expName_str = String.valueOf(g.stage) + "+" + g.stage*5/100;                
            }
            else expName_str = String.valueOf(g.stage);
        }
        else
        {
           	expName_str = String.valueOf(g.stage);
        }
		
		// gridX and gridY fill the first and second rows. paint leaves a row's text out while its
		// string is empty.
		rank_str = String.valueOf(g.gridX);
		moneyName_str = String.valueOf(g.gridY);
        
		// Head, body and tail fill the slots from the left, so the pointer's 0..total-1 covers
		// the rewards present. A new result starts from none.
		items = new RewardItem[3];
		total = 0;
		itemPointer = 0;
        
        if(g.headItem != null)
        {
            items[total++] = new RewardItem(g.headItem.label, 
                g.headItem.kind, null);
        }
        if(g.bodyItem != null)
        {
            items[total++] = new RewardItem(g.bodyItem.label, 
                g.bodyItem.kind, null);
        }
        if(g.tailItem != null)
        {
            items[total++] = new RewardItem(g.tailItem.label, 
                g.tailItem.kind, null);
        }
    }

    /**
     * Only rewards whose icon is still null and whose id matches take the image, scaled to 35
     * pixels wide, so the first image that arrives for an id stays.
     */
    public final void setItemImage(Image img, int img_id)
    {
        if(items == null) return;
        for(int i = 0; i < items.length; i++)
            if(items[i] != null)
                if(items[i].icon == null && img_id == items[i].id)
                    items[i].icon = ImageLoader.fitWidthImage(img, 35);
    }

	private int w, h;
	
	/**
	 * Index of the selected slot, kept in 0..total-1 once rewards exist and reset to 0 by each
	 * setResult.
	 */
	private int itemPointer;
	/**
	 * Number of rewards setResult placed in items, from 0 to 3.
	 */
	private int total;
	
	// the rewards present, in head, body, tail order
    private RewardItem[] items;
    private int baseX, baseY;

	private int count;
	
	private Image imgWin;
	private Image imgLose;
	private Image imgDraw;

	// image of the current result (win, lose or draw)
	private Image imgResult;		
	
	private String rank_str = "";
	private String moneyName_str = "";
	private String expName_str = "";
	private String prize_str;
	
    private String msg;
    
    private BitmapFont font = new BitmapFont("/npc_font.png", GameSession.FONT_SPACING, 8, GameSession.CHAR_SPACING);
    /**
     * True from the end of the constructor until setResult clears it.
     */
    private boolean ready = false;
}
