/*
 * Keeps the game's shared bitmaps in static fields: loadAll fills them from fixed PNG paths in one
 * pass, and other code reads the fields directly. Encoded resources are found by numeric id, read
 * in chunks, passed through ImageDecoder and built into images. Helpers return an icon by id or a
 * badge by level range, and derive new images by transform, nearest-neighbour scaling or fitting
 * to a width. rangeImage reads an array that only loadAll creates, and getIcon returns null until
 * loadAll fills its array, so loadAll has to run before either.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public static Image nameTagImage = null;
    public static Image shadowImage;

    public static Image diamondImage;
    public static Image manaImage;
    public static Image happyImage;
    public static Image gmImage;
    public static Image levelImage;
    public static Image clockImage;
    public static Image soloHeaderImage;
    public static Image loadingBgImage;
    public static Image arrowGoldDownImage;
    public static Image arrowGoldUpImage;
    public static Image comentAmongImage;
    public static Image comentEndImage;
    public static Image comentStartImage;
    public static Image correctBgImage;
    public static Image correctIconImage;
    public static Image gameLayerBgImage;
    public static Image headphoneImage;
    public static Image keyIconImage;
    public static Image loadingImage1;
    public static Image loadingImage2;
    public static Image loadingImage3;
    public static Image loadingImage4;
    public static Image loadingImage5;
    public static Image loadingImage6;
    public static Image normalBgImage;
    public static Image offlineImage;
    public static Image onlineImage;
    public static Image online2Image;
    public static Image wrongBgImage;
    public static Image wrongIconImage;
    public static Image bucKeyImage;
    public static Image bucNormalImage;
    public static Image colorChangeImage;
    public static Image dot1Image;
    public static Image dot2Image;
    public static Image dot3Image;
    public static Image npcImage;
    /**
     * Entry i is the first level past range i, so levels below 6 use range 0 and 6 to 10 use range
     * 1; the 10 entries also set how many range images loadAll loads.
     */
    private static int[] levelThresholds = new int[]{6, 11, 16, 21, 26, 31, 36, 41, 46, 51};
    /**
     * Created and filled only in loadAll, one image per threshold, and read by rangeImage.
     */
    private static Image[] rangeImages;

    public static Image vipImage;
    public static Image beatImage;
    public static Image musicImage;
    public static Image pikaImage;
    public static Image offline2Image;
    public static Image tab1Image;
    public static Image tab2Image;
    public static Image tab3Image;
    public static Image shopEquipImage;
    public static Image soloHeaderVipImage;
    public static Image smoke1Image;
    public static Image smoke2Image;

    public static Image mailImage;

    public static Image cryFaceImage;
    public static Image btImage;
    public static Image btSlImage;

    public static Image[] iconImages = new Image[17];
    public static Image goldImage;
    public static Image laughFaceImage;
    /**
     * Path prefix for encoded resources, built once from StringTable's byte data when the class
     * loads.
     */
    private static String resourcePrefix = new String(StringTable.resourcePrefixData);

    public static Image buckNpcImage;
    public static Image blockImage;
    public static Image blockSlImage;
    public static Image cardLoadImage;

    public static Image bricksImage;
    public static Image[] rotatingImages = new Image[3];

    public static Image chatArrowImage;
    public static Image ngocImage;
    public static Image goldMapImage;
    public static Image expImage;

    /**
     * All loads share one try block, so the first resource that fails is printed and every field
     * assigned after it in this order stays null.
     */
    public static void loadAll() {
        try {
            blockImage = Image.createImage("/card/block.png");
            blockSlImage = Image.createImage("/card/block_sl.png");
            cardLoadImage = Image.createImage("/card/load.png");
            goldImage = Image.createImage("/game/gold.png");
            btImage = Image.createImage("/game/bt.png");
            btSlImage = Image.createImage("/game/bt_sl.png");
            Image.createImage("/icon/shop_sale.png");
            Image.createImage("/icon/shop_hot.png");
            Image.createImage("/icon/shop_new.png");
            shopEquipImage = Image.createImage("/icon/shop_equip.png");
            npcImage = Image.createImage("/npc/npc_0.png");
            diamondImage = Image.createImage("/game/diamond.png");
            tab1Image = Image.createImage("/game/tab1.png");
            tab2Image = Image.createImage("/game/tab2.png");
            tab3Image = Image.createImage("/game/tab3.png");
            nameTagImage = Image.createImage("/room/name_tag.png");
            bucKeyImage = Image.createImage("/room/buc_key.png");
            buckNpcImage = Image.createImage("/room/buc_npc.png");
            bucNormalImage = Image.createImage("/room/buc_normal.png");
            Image.createImage("/room/light.png");
            colorChangeImage = Image.createImage("/room/thaydo.png");
            shadowImage = Image.createImage("/shadow.png");
            soloHeaderImage = Image.createImage("/game/solo_header.png");
            soloHeaderVipImage = Image.createImage("/game/solo_header_vip.png");
            gmImage = Image.createImage("/room/gm.png");
            vipImage = Image.createImage("/room/vip.png");
            beatImage = Image.createImage("/room/beat.png");
            pikaImage = Image.createImage("/room/pika.png");
            musicImage = Image.createImage("/room/music.png");
            levelImage = Image.createImage("/game/level.png");
            clockImage = Image.createImage("/game/clock.png");
            mailImage = Image.createImage("/game/mail.png");
            loadingBgImage = Image.createImage("/game/loading_bg.png");
            arrowGoldDownImage = Image.createImage("/game/arrow_gold_down.png");
            arrowGoldUpImage = Image.createImage("/game/arrow_gold_up.png");
            comentAmongImage = Image.createImage("/game/coment_among.png");
            comentEndImage = Image.createImage("/game/coment_end.png");
            comentStartImage = Image.createImage("/game/coment_start.png");
            correctBgImage = Image.createImage("/room/correct_bg.png");
            correctIconImage = Image.createImage("/room/correct_icon.png");
            gameLayerBgImage = Image.createImage("/game/game_layer_bg.png");
            headphoneImage = Image.createImage("/game/headphone.png");
            keyIconImage = Image.createImage("/room/key_icon.png");
            loadingImage1 = Image.createImage("/game/loading_1.png");
            loadingImage2 = Image.createImage("/game/loading_2.png");
            loadingImage3 = Image.createImage("/game/loading_3.png");
            loadingImage4 = Image.createImage("/game/loading_4.png");
            loadingImage5 = Image.createImage("/game/loading_5.png");
            loadingImage6 = Image.createImage("/game/loading_6.png");
            normalBgImage = Image.createImage("/room/normal_bg.png");
            Image.createImage("/room/normal_sl_bg.png");
            offlineImage = Image.createImage("/game/offline.png");
            onlineImage = Image.createImage("/game/online.png");
            online2Image = Image.createImage("/game/online2.png");
            offline2Image = Image.createImage("/game/offline2.png");
            manaImage = Image.createImage("/game/mana.png");
            Image.createImage("/game/heath.png");
            happyImage = Image.createImage("/game/happy.png");
            Image.createImage("/game/room_sttbar.png");
            Image.createImage("/room/thumbup_icon.png");
            wrongBgImage = Image.createImage("/room/wrong_bg.png");
            wrongIconImage = Image.createImage("/room/wrong_icon.png");
            Image.createImage("/game/item_tag.png");
            Image.createImage("/icon/shop_equip.png");
            dot1Image = Image.createImage("/bkres/dot_1.png");
            dot2Image = Image.createImage("/bkres/dot_2.png");
            dot3Image = Image.createImage("/bkres/dot_3.png");
            Image.createImage("/bkres/boom1.png");
            Image.createImage("/bkres/boom2.png");
            smoke1Image = Image.createImage("/pet/khoi1.png");
            smoke2Image = Image.createImage("/pet/khoi2.png");
            // Sized from levelThresholds, so adding a threshold also loads one more range image.
            rangeImages = new Image[levelThresholds.length];

            // One image per level range: 1-5.png, 6-10.png, ...
            for(int i = 0; i < levelThresholds.length; ++i) {
                // For i = 9 the name is 46-50.png; the numbers come from i alone, not from the
                // threshold values.
                String fileName = (i * 5 + 1) + "-" + (i + 1) * 5 + ".png";
                rangeImages[i] = Image.createImage("/game/" + fileName);
            }

            cryFaceImage = Image.createImage("/npc/mat_khoc.png");
            laughFaceImage = Image.createImage("/npc/mat_cuoi.png");

            // Slot i holds /icon/(i+1).png, the offset getIcon undoes.
            for(int i = 0; i < iconImages.length; ++i) {
                iconImages[i] = Image.createImage("/icon/" + (i + 1) + ".png");
            }

            bricksImage = Image.createImage("/cities/xoay/gach.png");
            rotatingImages[0] = Image.createImage("/cities/xoay/0.png");
            rotatingImages[1] = Image.createImage("/cities/xoay/1.png");
            rotatingImages[2] = Image.createImage("/cities/xoay/2.png");
            chatArrowImage = Image.createImage("/game/chat_arrow.png");
            ngocImage = Image.createImage("/map/ngoc.png");
            expImage = Image.createImage("/map/exp.png");
            goldMapImage = Image.createImage("/map/gold.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the file name for resId, reads the file, decodes it chunk by chunk and builds an
     * image from the decoded bytes.
     */
    public static Image loadEncodedImage(int resId, int size, int version) {
        try {
            String name = StringTable.getResourceName(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in;
            // With both size and version positive the file is looked for under prefix +
            // size/version/; otherwise directly under the prefix.
            if (size > 0 && version > 0) {
                in = ImageLoader.class.getResourceAsStream(resourcePrefix + size + "/" + version + "/" + name);
            } else {
                in = ImageLoader.class.getResourceAsStream(resourcePrefix + name);
            }

            // A missing resource gives null rather than an exception.
            if (in != null) {
                byte[] buffer = new byte[2048];
                int count;

                while((count = in.read(buffer)) != -1) {
                    // Each 2048-byte read is passed whole to ImageDecoder.decode together with
                    // resId, and only the first count bytes of what it returns are kept, so a
                    // short final read keeps only the bytes it actually read.
                    out.write(ImageDecoder.decode(resId, buffer), 0, count);
                }

                in.close();

                return Image.createImage(new ByteArrayInputStream(out.toByteArray()));
            } else {
                return null;
            }
        } catch (IOException e) {
            // An IOException while reading or building the image is printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }

    public static Image loadImage(int resId) {
        // Size and version of 0 make loadEncodedImage read the file straight under the prefix.
        return loadEncodedImage(resId, 0, 0);
    }

    /** Icon iconId (1..17, /icon/iconId.png), or null for any other id. */
    public static Image getIcon(int iconId) {
        return iconId > 0 && iconId <= iconImages.length ? iconImages[iconId - 1] : null;
    }

    public static Image mirrorImage(Image img) {
        // Transform 2 is the MIDP Sprite mirror constant, flipping the image left to right.
        return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), 2);
    }

    public static Image transformImage(Image img, int transform) {
        // transform takes MIDP Sprite transform constants; LoginScreen passes 5, a 90-degree
        // rotation.
        return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), transform);
    }

    /**
     * Picks the first range whose threshold exceeds level. Level 7 is below 11 but not below 6, so
     * it gets index 1, the 6-10 image. Levels below 1 get index 0 and levels from 51 get the last
     * image.
     */
    public static Image rangeImage(int level) {
        int rangeIndex = 0;

        for(int i = 0; i < levelThresholds.length; ++i) {
            if (level < levelThresholds[i]) {
                rangeIndex = i;
                break;
            }
        }

        // Levels from 51 never break the loop, so rangeIndex would stay 0; this check sends them
        // to the last image instead, so level 60 gets the 46-50 image rather than 1-5.
        if (level >= levelThresholds[levelThresholds.length - 1]) {
            return rangeImages[levelThresholds.length - 1];
        } else {
            return rangeImages[rangeIndex];
        }
    }

    // Nearest-neighbour scaling.
    public static Image resizeImage(Image src, int destW, int destH) {
        // Reads every source pixel as ARGB into one array, row by row, with the scan length equal
        // to the width.
        int[] srcRgb = new int[src.getWidth() * src.getHeight()];
        src.getRGB(srcRgb, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int[] destRgb = new int[destW * destH];

        for(int y = 0; y < destH; ++y) {
            // Integer division maps each destination row to a source row; since y is below destH,
            // srcY stays below srcH.
            int srcY = y * srcH / destH;

            for(int x = 0; x < destW; ++x) {
                // Columns map the same way: shrinking from 100 pixels wide to 50 makes x = 10 read
                // source column 20, while doubling repeats each source column twice.
                destRgb[destW * y + x] = srcRgb[srcW * srcY + x * srcW / destW];
            }
        }

        // true keeps the alpha channel read by getRGB.
        return Image.createRGBImage(destRgb, destW, destH, true);
    }

    /**
     * Only shrinks: an image no wider than maxWidth is returned as the same object; otherwise the
     * width becomes maxWidth and the height is divided by the same ratio.
     */
    public static Image fitWidthImage(Image img, int maxWidth) {
        Image result;
        if (img.getWidth() > maxWidth) {
            // A 200 by 100 image with maxWidth 80 gives ratio 2.5 and a result of 80 by 40.
            float ratio = (float)img.getWidth() / maxWidth;
            result = resizeImage(img, maxWidth, (int)(img.getHeight() / ratio));
        } else {
            result = img;
        }

        return result;
    }
}
