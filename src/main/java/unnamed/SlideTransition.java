/*
 * Slides a background band sideways and then holds it. State 0 moves it in from the left until
 * offsetX reaches 0, state 1 rests, and state 2 moves it out to the right. paint draws only while
 * the shared static active flag is set, and subclasses add drawing through paintOverlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SlideTransition 
{
    public SlideTransition()
    {
        showBackground = true;
        offsetX = -core.GameCanvas.width;
        offsetY = 57;
        state = 0;
    }

    /**
     * Any call turns the background off, whatever is passed.
     */
    public final void hideBackground(boolean unused)
    {
        showBackground = false;
    }
    
    public boolean handleKey(int key)
    {
        return true;
    }    
    
    public final void paint(Graphics g)
    {
        if(active)
        {
	        if(showBackground)
	        {
	            // The background image is drawn once per pixel of screen width, each copy one
	            // pixel further right, filling the band from offsetX.
	            for(int i = 0; i < core.GameCanvas.width; i++)
	            {
	                g.drawImage(ImageLoader.gameLayerBgImage, offsetX + i, offsetY, 0);
	            }
	        }
            g.setClip(0, 0, core.GameCanvas.width, core.GameCanvas.height);	            
            paintOverlay(g);
        }
        g.setClip(0, 0, core.GameCanvas.width, core.GameCanvas.height);
        
    }

    public void paintOverlay(Graphics g){}
    public void tick(int elapsed)
    {
        animate();
    }
    public void animate()
    {
   		// Each step is width / 12. On a 240-wide screen offsetX goes -240, -220 and so on to -20,
   		// then snaps to 0, and the next call sets state 1.
   		if(state == 0)
            if(offsetX < -core.GameCanvas.width/12)
                offsetX += core.GameCanvas.width/12;
            else
            	if(offsetX < 0)
            		offsetX = 0;
            	else
                	state = 1;
        if(state == 2)
            if(offsetX < core.GameCanvas.width)
                offsetX += core.GameCanvas.width/12;
            else
                state = 1;
    }


    public String toString()
    {
        return this.getClass().getName();
    }
    
    private boolean showBackground;
    public int offsetX, offsetY;    
    public static boolean active = false;
    public int state;
}
