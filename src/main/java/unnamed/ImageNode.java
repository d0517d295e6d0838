package unnamed;

import javax.microedition.lcdui.Image;

import core.ListNode;

/**
 * A list node around an image. compare always returns 0, so all nodes rank equal.
 */
public final class ImageNode implements ListNode {

    public Image image;

    public int x;

    public int y;

    public int width;

    public int height;

    /** Id of the item shown (width holds it too). */
    public int itemId;

    /** uid of the owned copy, the layer for a player card (height holds it too). */
    public int uid;

    /** The shop panel's names for itemId, x and y; the constructors set them together. */
    public int id;

    public int offsetX;

    public int offsetY;

    private ImageNode prev;

    private ImageNode next;

    public ImageNode() {
    }

    /**
     * If the image is not loaded yet, it is requested at 100x100 and image stays null. The width
     * field stores imageId.
     */
    public ImageNode(int x, int y, int imageId, int height) {
        Image loaded;
        if ((loaded = ImageLoader.loadImage(imageId)) != null) {
            this.image = loaded;
        } else {
            Auth.requestImage(imageId, 100, 100);
        }

        this.x = x;
        this.y = y;
        this.width = imageId;
        this.height = height;
        this.itemId = imageId;
        this.uid = height;
        this.id = imageId;
        this.offsetX = x;
        this.offsetY = y;
    }
        public ImageNode(Image image, int x, int y, int width) {
            this.image = image;
            this.x = x;
            this.y = y;
            this.width = width;
            this.itemId = width;
            this.id = width;
            this.offsetX = x;
            this.offsetY = y;
        }

        public final ListNode getPrev() {
            return this.prev;
        }

        public final void setPrev(ListNode node) {
            // Throws ClassCastException for any ListNode that is not an ImageNode.
            this.prev = (ImageNode)node;
        }

        public final ListNode getNext() {
            return this.next;
        }

        public final void setNext(ListNode node) {
            this.next = (ImageNode)node;
        }

        public final int compare(ListNode other) {
            return 0;
        }
    }
