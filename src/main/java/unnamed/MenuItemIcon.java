/*
 * Holds an icon, null at first, and a y 40 pixels above the screen bottom.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class MenuItemIcon
{
	
	MenuItemIcon(InventoryDialog form)
	{
		icon = null;
        baseY = core.GameCanvas.height - 40;
	}

    Image icon; //icon chinh
    int baseY; //vi tri
}
