/*
 * Draws a two-column choice with a girl figure on the left and a boy figure on the right, lights
 * one column, and stores the choice as the profile gender. The constructor loads every image once
 * and sizes both columns from the larger of the two figures. paint then places shadows, glow,
 * figures, icons, corners and title around the screen centre using those sizes. Keys flip
 * selectedSide between 0 and 1, and confirming writes that value to GameSession.profile, saves it
 * through Auth and pushes CityScreen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;

public final class GenderSelectScreen extends GameScreen {
   private Image boyIcon;
   private Image girlIcon;
   private Image lightGlow;
   private Image boyImage;
   private Image girlImage;
   private Image shadowDark;
   private Image shadowLight;
   private Image cornerDark;
   private Image titleText;
   private Image shadowDarkMirrored;
   private Image shadowLightMirrored;
   private Image lightGlowMirrored;
   private Image cornerDark90;
   private Image cornerDark180;
   private Image cornerDark270;
   /**
    * 0 lights the left (girl) column and 1 lights the right (boy) column; handleKey only ever sets
    * these two values, and the same number is saved as the gender.
    */
   private int selectedSide = 0;
   /**
    * Height of the taller figure image; both figures' bottoms sit this far below screen centre, so
    * they stand on one baseline.
    */
   private int figureHeight;
   /**
    * Width of the wider figure image; each column centre sits figureWidth / 2 + 15 px from the
    * screen centre.
    */
   private int figureWidth;

   public GenderSelectScreen() {
      try {
         this.boyIcon = Image.createImage("/new_login/icon_boy.png");
         this.girlIcon = Image.createImage("/new_login/icon_girl.png");
         this.lightGlow = Image.createImage("/new_login/light_omi.png");
         this.boyImage = Image.createImage("/new_login/boy.png");
         this.girlImage = Image.createImage("/new_login/girl.png");
         this.shadowDark = Image.createImage("/new_login/shadow_dark.png");
         this.shadowLight = Image.createImage("/new_login/shadow_light.png");
         this.cornerDark = Image.createImage("/new_login/conner_dark.png");
         this.titleText = Image.createImage("/new_login/text.png");
         // Both maxima are taken so that figures of different sizes still share one layout; for
         // example, boy 60x80 and girl 55x90 give figureWidth 60 and figureHeight 90.
         if(this.boyImage.getHeight() < this.girlImage.getHeight()) {
            this.figureHeight = this.girlImage.getHeight();
         } else {
            this.figureHeight = this.boyImage.getHeight();
         }

         if(this.boyImage.getWidth() < this.girlImage.getWidth()) {
            this.figureWidth = this.girlImage.getWidth();
         } else {
            this.figureWidth = this.boyImage.getWidth();
         }

         // The transformed copies come from ImageLoader.transformImage with modes 2 and 5. Each corner
         // copy applies mode 5 to the one before it, so the three corners get it once, twice and
         // three times.
         this.shadowDarkMirrored = ImageLoader.transformImage(this.shadowDark, 2);
         this.shadowLightMirrored = ImageLoader.transformImage(this.shadowLight, 2);
         this.lightGlowMirrored = ImageLoader.transformImage(this.lightGlow, 2);
         this.cornerDark90 = ImageLoader.transformImage(this.cornerDark, 5);
         this.cornerDark180 = ImageLoader.transformImage(this.cornerDark90, 5);
         this.cornerDark270 = ImageLoader.transformImage(this.cornerDark180, 5);
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   public final void paint(Graphics graphics, boolean redraw) {
      graphics.setColor(15092130);
      graphics.fillRect(0, 0, core.GameCanvas.width, core.GameCanvas.height);
      // Each shadow is drawn twice at the same x: the original with anchor BOTTOM|LEFT (36) and
      // the mirrored copy with BOTTOM|RIGHT (40), so the pair meets at the column centre. With
      // width 240 and figureWidth 60 the column centres are 75 and 165. Side 0 puts the light
      // shadow and the glow on the left column and the dark shadow on the right.
      if(this.selectedSide == 0) {
         graphics.drawImage(this.shadowDark, core.GameCanvas.width / 2 + this.figureWidth / 2 + 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowDark.getHeight() / 2, 36);
         graphics.drawImage(this.shadowDarkMirrored, core.GameCanvas.width / 2 + this.figureWidth / 2 + 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowDarkMirrored.getHeight() / 2, 40);
         graphics.drawImage(this.shadowLight, core.GameCanvas.width / 2 - this.figureWidth / 2 - 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowLight.getHeight() / 2, 36);
         graphics.drawImage(this.shadowLightMirrored, core.GameCanvas.width / 2 - this.figureWidth / 2 - 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowLightMirrored.getHeight() / 2, 40);
         // The glow pair reverses the anchors (original right-anchored, copy left-anchored) and
         // sits 7 px above half the light shadow's height, measured from the figures' baseline.
         graphics.drawImage(this.lightGlow, core.GameCanvas.width / 2 - this.figureWidth / 2 - 15, core.GameCanvas.height / 2 + this.figureHeight - this.shadowLight.getHeight() / 2 - 7, 40);
         graphics.drawImage(this.lightGlowMirrored, core.GameCanvas.width / 2 - this.figureWidth / 2 - 15, core.GameCanvas.height / 2 + this.figureHeight - this.shadowLightMirrored.getHeight() / 2 - 7, 36);
      } else if(this.selectedSide == 1) {
         graphics.drawImage(this.shadowLight, core.GameCanvas.width / 2 + this.figureWidth / 2 + 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowLight.getHeight() / 2, 36);
         graphics.drawImage(this.shadowLightMirrored, core.GameCanvas.width / 2 + this.figureWidth / 2 + 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowLightMirrored.getHeight() / 2, 40);
         graphics.drawImage(this.shadowDark, core.GameCanvas.width / 2 - this.figureWidth / 2 - 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowDark.getHeight() / 2, 36);
         graphics.drawImage(this.shadowDarkMirrored, core.GameCanvas.width / 2 - this.figureWidth / 2 - 15, core.GameCanvas.height / 2 + this.figureHeight + this.shadowDarkMirrored.getHeight() / 2, 40);
         graphics.drawImage(this.lightGlow, core.GameCanvas.width / 2 + this.figureWidth / 2 + 15, core.GameCanvas.height / 2 + this.figureHeight - this.shadowLight.getHeight() / 2 - 7, 40);
         graphics.drawImage(this.lightGlowMirrored, core.GameCanvas.width / 2 + this.figureWidth / 2 + 15, core.GameCanvas.height / 2 + this.figureHeight - this.shadowLightMirrored.getHeight() / 2 - 7, 36);
      }

      // The girl is anchored by her right edge at the left column centre plus half her width,
      // which centres her on that column. The boy is anchored by his left edge at the right column
      // centre minus half his width. Both bottoms rest at height / 2 + figureHeight.
      graphics.drawImage(this.girlImage, core.GameCanvas.width / 2 - this.figureWidth / 2 + this.girlImage.getWidth() / 2 - 15, core.GameCanvas.height / 2 + this.figureHeight, 40);
      graphics.drawImage(this.boyImage, core.GameCanvas.width / 2 + 15 + this.figureWidth / 2 - this.boyImage.getWidth() / 2, core.GameCanvas.height / 2 + this.figureHeight, 36);
      // Icons are centred (HCENTER|VCENTER, 3) on each column, just above screen centre.
      graphics.drawImage(this.girlIcon, core.GameCanvas.width / 2 - this.figureWidth / 2 - 15, core.GameCanvas.height / 2 - 5 - this.girlIcon.getHeight() / 2, 3);
      graphics.drawImage(this.boyIcon, core.GameCanvas.width / 2 + 15 + this.figureWidth / 2, core.GameCanvas.height / 2 - 5 - this.boyIcon.getHeight() / 2, 3);
      // Each corner image is offset by its own size so that it touches both edges of its corner.
      graphics.drawImage(this.cornerDark, 0, 0, 0);
      graphics.drawImage(this.cornerDark90, core.GameCanvas.width - this.cornerDark90.getWidth(), 0, 0);
      graphics.drawImage(this.cornerDark180, core.GameCanvas.width - this.cornerDark180.getWidth(), core.GameCanvas.height - this.cornerDark180.getHeight(), 0);
      graphics.drawImage(this.cornerDark270, 0, core.GameCanvas.height - this.cornerDark270.getHeight(), 0);
      // In portrait the title is centred above the glow, stacked upward from the figures'
      // baseline; in landscape it is centred at its own height plus 5 from the top.
      if(core.GameCanvas.height > core.GameCanvas.width) {
         graphics.drawImage(this.titleText, core.GameCanvas.width / 2, core.GameCanvas.height / 2 + this.figureHeight - this.shadowLightMirrored.getHeight() / 2 - 2 - this.lightGlow.getHeight() - 10 - this.titleText.getHeight() / 2, 3);
      } else {
         graphics.drawImage(this.titleText, core.GameCanvas.width / 2, this.titleText.getHeight() + 5, 3);
      }

      core.GameCanvas.drawSoftKeys(graphics, "", "Quay về", "Chọn");
   }

   /**
    * Left empty, so menu selections have no effect on this screen.
    */
   public final void onMenuSelect(InputListener event) {
   }

   public final void update(int elapsed) {
      super.update(elapsed);
   }

   public final void onShow() {
      super.onShow();
   }

   public final boolean handleKey(int key) {
      // Any of -4, -1, -8 and -2 flips the side; every other key falls into this branch, where
      // only -16 acts.
      if(key != -4 && key != -1 && key != -8 && key != -2) {
         // The choice is saved and the city opens only when the profile exists; otherwise -16
         // does nothing.
         if(key == -16 && GameSession.profile != null) {
            GameSession.profile.gender = this.selectedSide;
            Auth.saveProfile(GameSession.profile);
            GameApp.app.getNavigator().push(new CityScreen(false, 0, 0));
         }
      } else if(this.selectedSide == 0) {
         this.selectedSide = 1;
      } else {
         this.selectedSide = 0;
      }

      // Checked after the branch above, so -64 pushes HomeScreen whatever the side; the method
      // returns true for every key.
      if(key == -64) {
         GameApp.app.getNavigator().push(new HomeScreen());
      }

      return true;
   }
}
