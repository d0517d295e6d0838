/*
 * Runs a tabbed chat panel along the bottom of the screen: one tab per Conversation, a scrolling
 * list of the selected conversation's wrapped lines, and an input field. addMessage wraps text
 * into lines and finds or creates the Conversation for that friend and type. addConversation
 * inserts each new one at index 0 and shifts the others. selectedIndex holds the chosen tab's
 * index, and refreshSelection turns it into selectedConversation and moves the highlight to the
 * last line. Every path that changes the tabs calls refreshSelection afterwards. draw paints tabs
 * and lines each frame, handleKey edits, sends, scrolls and switches tabs, and animateScroll eases
 * scrollOffset toward the highlighted line.
 */
package unnamed;

import java.io.IOException;

import core.GameApp;
import javax.microedition.lcdui.Graphics;
import core.GameScreen;
import core.ItemList;
import core.GameCanvas;

/**
 * Conversation.index is the tab position: new tabs take 0, and the other tabs are renumbered on
 * insert and removal.
 */
public final class ChatPanel {
    /**
     * Estimates characters per line from the width of "aaaa". If width is 240 and "aaaa" measures
     * 20, this gives 4 * 230 / 20 = 46.
     */
    private static int charsPerLine = 4 * (GameCanvas.width - 10) / FontUtil.mainFont.stringWidth("aaaa");
    /**
     * About a third of the width inside the 20-pixel margins: a width of 240 gives 200 - 400 / 3 =
     * 200 - 133 = 67.
     */
    private static int listWidth = GameCanvas.width - 40 - ((GameCanvas.width - 40 << 1) / 3);
    private int marginX = 20;
    private int marginY = 20;
    /**
     * Placed at (20, 52), listWidth wide and areaHeight tall; only its fields are set in this
     * class.
     */
    private Bounds bounds;
    /**
     * Counts addConversation calls.
     */
    private int revision = 0;
    /**
     * Panel size inside the 20-pixel margins; panelWidth also sizes the input field.
     */
    private int panelWidth = GameCanvas.width - (this.marginX << 1);
    private int panelHeight = GameCanvas.height - (this.marginY << 1);
    private int areaWidth;
    private int areaHeight;
    /**
     * Index of the chosen tab, or -1 when none is chosen. It is matched against
     * Conversation.index, not against list position.
     */
    private int selectedIndex;
    /**
     * Number of tabs that fit at 60 pixels each: 4 on a 240-wide screen. With more tabs than this,
     * draw squeezes the unselected ones.
     */
    private int maxInlineCount;
    /**
     * Highlighted message line, counted from 1. The message area shows 9 rows of 15 pixels, and
     * line n is scrolled to n * 15 - 135 once n passes 8.
     */
    private int selectedLine;
    private String draftText;
    /**
     * Number of pixels by which the message lines and the highlight are shifted up.
     */
    private int scrollOffset;
    /**
     * Draft line along the bottom; its x position is the width of draftText.
     */
    private InputField inputField;
    private ItemList conversations;
    /**
     * Tab found by refreshSelection; null when the list is empty.
     */
    private Conversation selectedConversation;

    public ChatPanel() {
        this.areaHeight = 20;
        this.areaWidth = listWidth;
        this.selectedIndex = -1;
        this.maxInlineCount = GameCanvas.width / 60;
        this.selectedLine = 1;
        this.draftText = "";
        this.scrollOffset = 0;
        this.bounds = new Bounds(this.marginX, this.marginY + 32, 0);
        this.bounds.width = this.areaWidth;
        this.bounds.height = this.areaHeight;
        this.bounds.scrollX = 0;
        this.bounds.scrollY = 0;
        this.inputField = new InputField(FontUtil.mainFont.stringWidth(this.draftText), GameCanvas.height - 45, this.panelWidth, FontUtil.mainFont);
        this.conversations = new ConversationList();
        this.selectedIndex = -1;
    }

    public final void draw(Graphics graphics) {
        GameSession.needRefresh = false;

        // Clips to the 185-pixel band that starts 205 pixels above the bottom: the tab row, the
        // message area and the input box.
        graphics.setClip(0, GameCanvas.height - 45 - 160, GameCanvas.width, 185);

        graphics.setColor(6343621);
        graphics.fillRect(0, GameCanvas.height - 45 - 160, GameCanvas.width, 158);
        graphics.setColor(286652);
        graphics.fillRect(0, GameCanvas.height - 45 - 160, GameCanvas.width, 2);
        graphics.setColor(286652);
        graphics.fillRect(0, GameCanvas.height - 48, GameCanvas.width, 2);
        graphics.setColor(6343621);
        graphics.fillRect(0, GameCanvas.height - 45 - 138, GameCanvas.width, 1);
        graphics.setColor(563344);
        graphics.fillRect(0, GameCanvas.height - 45 - 137, GameCanvas.width, 135);
        // When count is at most maxInlineCount, every tab is 60 wide at index * 60. Otherwise the
        // unselected tabs share width - 60 in steps of (width - 60) / (count - 1), which leaves a
        // 60-pixel gap at the selected slot.
        int count = this.conversations.size();

        for(int i = 0; i < this.conversations.size(); ++i) {
            Conversation conversation = (Conversation)this.conversations.get(i);
            // The selected tab is redrawn on every pass of this branch, and the unselected tabs
            // skip its slot.
            if (count <= this.maxInlineCount) {
                if (this.selectedConversation != null) {
                    this.selectedConversation.draw(graphics, true, this.selectedIndex * 60, GameCanvas.height - 45 - 160, 60);
                }

                if (conversation.index != this.selectedIndex) {
                    conversation.draw(graphics, false, conversation.index * 60, GameCanvas.height - 45 - 160, 60);
                }
            } else if (conversation.index < this.selectedIndex) {
                // For a width of 240 with 6 tabs and selectedIndex 2, the step is 36. Tabs 0 and 1
                // go at 0 and 36, tabs 3 to 5 go at 132, 168 and 204, and the selected tab fills
                // the gap from 72 to 132.
                conversation.draw(graphics, false, (GameCanvas.width - 60) / (count - 1) * conversation.index, GameCanvas.height - 45 - 160, (GameCanvas.width - 60) / (count - 1));
            } else if (conversation.index > this.selectedIndex) {
                conversation.draw(graphics, false, (GameCanvas.width - 60) / (count - 1) * (conversation.index - 1) + 60, GameCanvas.height - 45 - 160, (GameCanvas.width - 60) / (count - 1));
            }
        }

        if (count > this.maxInlineCount) {
            // Drawn last so it lies over its neighbours. selectedConversation has to be set
            // whenever the tabs exceed maxInlineCount.
            this.selectedConversation.draw(graphics, true, (GameCanvas.width - 60) / (count - 1) * this.selectedIndex, GameCanvas.height - 45 - 160, 60);
        }

        // With no tabs, draws the notice, the input box and only the close key.
        if (this.conversations.size() == 0) {
            FontUtil.mainFont.drawString(graphics, "Hiện không có người tán gẫu cùng bạn", 5, GameCanvas.height - 46 - 135 - this.scrollOffset);
            graphics.setClip(0, GameCanvas.height - 45 - 160, GameCanvas.width, 185);
            graphics.setColor(0);
            graphics.fillRect(0, GameCanvas.height - 46, GameCanvas.width, 20);
            graphics.setColor(16090368);
            graphics.drawRect(1, GameCanvas.height - 46 + 1, GameCanvas.width - 2, 18);
            this.inputField.paint(graphics);
            GameCanvas.drawSoftKeys(graphics, "Đóng", "", "");
        } else {
            // Clips to the 135-pixel message area, so scrolled lines stay off the tabs and the
            // input box.
            graphics.setClip(0, GameCanvas.height - 46 - 135, GameCanvas.width, 135);
            if (this.selectedConversation != null) {
                graphics.setColor(12564921);
                // Highlight band for selectedLine, shifted up by scrollOffset in the same way as
                // the lines.
                graphics.fillRect(0, GameCanvas.height - 46 - 135 + (this.selectedLine - 1) * 15 - this.scrollOffset, GameCanvas.width, 15);

                // The inner walk advances i once per line and draws line i at row i * 15. After
                // that single pass, i is past the size and the outer loop ends.
                for(int i = 0; i < this.selectedConversation.lines.size(); ++i) {
                    for(MessageLine line = (MessageLine)this.selectedConversation.lines.first(); line != null; line = line.next()) {
                        FontUtil.mainFont.drawString(graphics, line.text, 5, GameCanvas.height - 46 - 135 + i * 15 - this.scrollOffset);
                        ++i;
                    }
                }
            }

            // Reopens the full band for the input box and the soft keys.
            graphics.setClip(0, GameCanvas.height - 45 - 160, GameCanvas.width, 185);
            graphics.setColor(0);
            graphics.fillRect(0, GameCanvas.height - 46, GameCanvas.width, 20);
            graphics.setColor(16090368);
            graphics.drawRect(1, GameCanvas.height - 46 + 1, GameCanvas.width - 2, 18);
            this.inputField.focused = true;
            this.inputField.paint(graphics);
            GameCanvas.drawSoftKeys(graphics, "Đóng", "Xóa", "Gửi");
        }
    }

    /**
     * Always returns true. With no tabs, every key is ignored; otherwise one key can pass several
     * of the checks below, in order.
     */
    public final boolean handleKey(int key) {
        if (this.conversations.size() == 0) {
            return true;
        } else {
            // Every key except the four navigation codes reaches the field, the action codes below
            // included, but only while the draft is under 50 characters.
            if (key != -4 && key != -8 && key != -1 && key != -2 && this.inputField.getText().length() < 50) {
                this.inputField.handleKey(key);
            }

            if (key == -1) {
                if (this.selectedLine > 1) {
                    --this.selectedLine;
                } else if (this.selectedConversation != null && this.selectedConversation.lines.size() != 0) {
                    this.selectedLine = this.selectedConversation.lines.size();
                    if (this.selectedLine > 8) {
                        this.scrollOffset = this.selectedLine * 15 - 135;
                    }
                }
            }

            if (key == -2 && (this.selectedConversation != null && this.selectedConversation.lines.size() != 0)) {
                if (this.selectedLine < this.selectedConversation.lines.size()) {
                    ++this.selectedLine;
                } else {
                    this.selectedLine = 1;
                    this.scrollOffset = 0;
                }
            }

            // After -128 is forwarded, an empty draft with a tab selected asks whether to end the
            // conversation. Có raises dchat and Không raises close on the current screen.
            if (key == -64) {
                this.inputField.handleKey(-128);
                if (this.inputField.getText().equals("") && this.selectedIndex != -1) {
                    GameScreen screen = GameApp.instance.getScreenManager().getCurrentScreen();
                    screen.dialog = GameCanvas.createDialog("Bạn có muốn kết thúc đoạn hội thoại không ?", screen, "Có", "dchat", "Không", "close");
                }
            }

            if (key == -128 && this.inputField.getText().equals("") && this.selectedIndex != -1) {
                GameScreen screen = GameApp.instance.getScreenManager().getCurrentScreen();
                screen.dialog = GameCanvas.createDialog("Bạn có muốn kết thúc đoạn hội thoại không ?", screen, "Có", "dchat", "Không", "close");
            }

            // -32 clears the draft.
            if (key == -32) {
                this.inputField.setText("");
            }

            // -16 sends a non-empty draft to the selected tab's friend as text request 2.
            if (key == -16 && this.selectedConversation != null && !this.inputField.getText().equals("")) {
                ChatMessage friend = this.selectedConversation.friend;
                String text = this.inputField.getText();

                try {
                    ServerConnection.connect(false).sendTextRequest(2, text, GameSession.currentUser, friend);
                } catch (IOException e) {
                    // A failed send is only printed, and the steps below still echo the line and
                    // clear the draft.
                    e.printStackTrace();
                }

                // Only type 0 tabs echo the line locally through addMessage with the user's name.
                // Type 2 lines go to ChatScreen when it is the current screen, and type 1 lines
                // get neither.
                if (this.selectedConversation.type == 0) {
                    this.addMessage(this.selectedConversation.friend, this.inputField.getText(), GameSession.currentUser.getName(), false);
                }

                GameScreen screen = GameApp.instance.getScreenManager().getCurrentScreen();
                if (this.selectedConversation.type == 2 && screen instanceof ChatScreen) {
                    ((ChatScreen)screen).appendMessage(this.inputField.getText());
                }

                this.inputField.setText("");
                // Highlights the last line, and animateScroll then eases the list down to it.
                this.selectedLine = this.selectedConversation.lines.size();
            }

            // -4 and -8 step to the previous or next tab, wrapping at both ends, then reselect and
            // scroll to that tab's last line.
            if (key == -4) {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else {
                    this.selectedIndex = this.conversations.size() - 1;
                }

                this.refreshSelection();
                this.resetScroll();
            }

            if (key == -8) {
                if (this.selectedIndex < this.conversations.size() - 1) {
                    ++this.selectedIndex;
                } else {
                    this.selectedIndex = 0;
                }

                this.refreshSelection();
                this.resetScroll();
            }

            return true;
        }
    }

    /**
     * Closes the selected tab unless it is type 1, keeps the tab indices contiguous and moves the
     * selection to the left neighbour. selectedConversation must be set before this is called.
     */
    public final void removeSelected() {
        int i;
        if (this.selectedConversation.type != 1) {
            // For the last tab, removes it and drops to no selection; refreshSelection then clears
            // selectedConversation.
            if (this.conversations.size() == 1) {
                for(i = 0; i < this.conversations.size(); ++i) {
                    Conversation conversation;
                    if ((conversation = (Conversation)this.conversations.get(i)).index == this.selectedIndex) {
                        this.conversations.remove(conversation);
                    }
                }

                this.selectedIndex = -1;
            } else {
                for(i = 0; i < this.conversations.size(); ++i) {
                    Conversation conversation;
                    if ((conversation = (Conversation)this.conversations.get(i)).index == this.selectedIndex) {
                        this.conversations.remove(conversation);
                        // the next tab moved into slot i: look at it too, so it is renumbered
                        --i;
                    }

                    // Tabs to the right shift left by one to close the gap; the removed tab keeps
                    // its index.
                    if (conversation.index > this.selectedIndex) {
                        --conversation.index;
                    }
                }
            }

            // Selects the left neighbour, or stays at 0 when the first tab was closed.
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }

            this.refreshSelection();
        }
    }

    private void resetScroll() {
        if (this.selectedConversation != null) {
            this.selectedLine = this.selectedConversation.lines.size();
            if (this.selectedLine == 0) {
                this.selectedLine = 1;
            } else if (this.selectedLine > 8) {
                this.scrollOffset = this.selectedLine * 15 - 135;
                return;
            }

            this.scrollOffset = 0;
        }
    }

    /**
     * Inserts a new tab at index 0 unless one with the same friend id and type already exists, and
     * bumps the index of every other tab.
     */
    private void addConversation(Conversation conversation, boolean select) {
        ++this.revision;
        boolean exists = false;

        for(int i = 0; i < this.conversations.size(); ++i) {
            Conversation other;
            if ((other = (Conversation)this.conversations.get(i)).friend.getId() == conversation.friend.getId() && other.type == conversation.type) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            // Shifts every existing tab right, so index 0 is free.
            for(Conversation other = (Conversation)this.conversations.first(); other != null; other = other.next()) {
                ++other.index;
            }

            if (conversation.type == 2) {
                conversation.title = "Phòng chơi";
            }

            conversation.index = 0;
            this.conversations.addItem(conversation);
            // The previously selected tab moved up by one, so the selection follows it; from -1
            // this selects the new tab.
            ++this.selectedIndex;
        }

        // When asked, selects the passed conversation and scrolls to its last line.
        if (select) {
            this.selectedIndex = conversation.index;
            this.selectedLine = conversation.lines.size();
            if (this.selectedLine == 0) {
                this.selectedLine = 1;
                this.scrollOffset = 0;
            } else if (this.selectedLine > 8) {
                this.scrollOffset = this.selectedLine * 15 - 135;
            } else {
                this.scrollOffset = 0;
            }
        }

        // A tab that did not end up selected is marked unread.
        if (conversation.index != this.selectedIndex) {
            conversation.hasUnread = true;
        }

        this.refreshSelection();
    }

    /**
     * Called once per tick: updates the field and moves scrollOffset 5 pixels toward selectedLine
     * * 15 - 135, snapping to the target when within one step. From 0 to a target of 45 this takes
     * nine ticks. While selectedLine is 8 or less, scrollOffset is left alone.
     */
    public final void animateScroll() {
        this.inputField.update();
        if (this.selectedLine > 8 && this.scrollOffset != this.selectedLine * 15 - 135) {
            if (this.scrollOffset < this.selectedLine * 15 - 135) {
                if (this.scrollOffset + 5 >= this.selectedLine * 15 - 135) {
                    this.scrollOffset = this.selectedLine * 15 - 135;
                } else {
                    this.scrollOffset += 5;
                }
            } else if (this.scrollOffset > this.selectedLine * 15 - 135) {
                if (this.scrollOffset - 5 <= this.selectedLine * 15 - 135) {
                    this.scrollOffset = this.selectedLine * 15 - 135;
                } else {
                    this.scrollOffset -= 5;
                }
            }
        }

    }

    /**
     * Adds one message to the tab for this friend and type, creating the tab if it is missing,
     * then reselects.
     */
    public final void addMessage(ChatMessage friend, String message, String sender, boolean select) {
        // Rooms are type 2, the kind "grp" is type 1, and everything else is type 0.
        int type = friend.isRoom() ? 2 : (friend.getKind().equals("grp") ? 1 : 0);
        if (!message.equals("")) {
            if (type == 0) {
                // Only type 0 lines carry the sender's name.
                message = sender + ": " + message;
            }
        } else {
            // An empty message adds no lines but still finds or opens the tab.
            message = null;
        }

        // Wrapped lines; empty slots are skipped when the lines are added.
        String[] lines = new String[20];

        for(int i = 0; i < lines.length; ++i) {
            lines[i] = "";
        }

        int lineIndex = 0;
        int position = 0;

        // wrap the message into lines of at most charsPerLine characters, breaking at spaces
        while(message != null && position < message.length()) {
            // With charsPerLine 10, "hello big world" gives "hello big " (the chunk ends in a
            // space) and then "world". "abcdefghijkl" has no space, so it is cut into "abcdefghij"
            // and "kl".
            if (message.length() - charsPerLine <= position) {
                lines[lineIndex] = message.substring(position, message.length());
                position = message.length();
            } else {
                String chunk;
                if ((chunk = message.substring(position, position + charsPerLine)).charAt(charsPerLine - 1) == ' ') {
                    lines[lineIndex] = chunk;
                    position += charsPerLine;
                } else {
                    int lastSpace = -1;

                    for(int i = 0; i < chunk.length(); ++i) {
                        if (chunk.charAt(i) == ' ') {
                            lastSpace = i;
                        }
                    }

                    if (lastSpace == -1) {
                        lines[lineIndex] = chunk;
                        position += charsPerLine;
                    } else {
                        // Breaks after the last space in the chunk and keeps the space on this
                        // line.
                        lines[lineIndex] = chunk.substring(0, lastSpace + 1);
                        position = position + lastSpace + 1;
                    }
                }
            }

            ++lineIndex;
        }

        boolean found = false;

        Conversation conversation;
        for(int i = 0; i < this.conversations.size(); ++i) {
            if ((conversation = (Conversation)this.conversations.get(i)).friend.getId() == friend.getId() && conversation.type == type) {
                // Marked unread here; refreshSelection clears the flag if this tab ends up
                // selected.
                conversation.hasUnread = true;

                for(int j = 0; j < lines.length; ++j) {
                    if (!lines[j].equals("")) {
                        conversation.addLine(new MessageLine(lines[j]));
                    }
                }

                // Asked to select it (CityScreen opening a chat with a friend who already has a tab).
                if (select) {
                    this.selectedIndex = conversation.index;
                }

                found = true;
            }
        }

        // With no match, creates a new tab titled with the friend's name and lets addConversation
        // place it.
        if (!found) {
            conversation = new Conversation(friend);
            conversation.type = type;
            conversation.title = friend.name;

            for(int j = 0; j < lines.length; ++j) {
                if (!lines[j].equals("")) {
                    conversation.addLine(new MessageLine(lines[j]));
                }
            }

            this.addConversation(conversation, select);
        }

        // The first message into an empty panel selects tab 0.
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
        }

        this.refreshSelection();
    }

    /**
     * Points selectedConversation at the tab whose index equals selectedIndex and clears its
     * unread flag; if no tab matches, the old selection stays. Then it moves the highlight and
     * scroll to the last line, as resetScroll does.
     */
    private void refreshSelection() {
        if (this.conversations.size() != 0) {
            for(int i = 0; i < this.conversations.size(); ++i) {
                Conversation conversation;
                if ((conversation = (Conversation)this.conversations.get(i)).index == this.selectedIndex) {
                    this.selectedConversation = conversation;
                    this.selectedConversation.hasUnread = false;
                    break;
                }
            }
        } else {
            this.selectedConversation = null;
        }

        if (this.selectedConversation != null) {
            this.selectedLine = this.selectedConversation.lines.size();
            if (this.selectedLine == 0) {
                this.selectedLine = 1;
            } else if (this.selectedLine > 8) {
                this.scrollOffset = this.selectedLine * 15 - 135;
                return;
            }

            this.scrollOffset = 0;
        }

    }

    /**
     * Removes every type-2 conversation. Renumbering and the selectedIndex shift use only the
     * index of the last one removed; a selection past the end moves to the last one left.
     */
    public final void removeTemporaryConversations() {
        int removedIndex = 0;
        boolean removed = false;

        for(Conversation conversation = (Conversation)this.conversations.first(); conversation != null; conversation = conversation.next()) {
            if (conversation.type == 2) {
                removedIndex = conversation.index;
                this.conversations.remove(conversation);
                removed = true;
            }
        }

        if (removed) {
            for(Conversation conversation = (Conversation)this.conversations.first(); conversation != null; conversation = conversation.next()) {
                if (conversation.index > removedIndex) {
                    --conversation.index;
                }
            }

            if (this.selectedIndex > removedIndex) {
                --this.selectedIndex;
            }

            // Clamps the selection after the list shrinks; an emptied list gives -1, and
            // refreshSelection then clears selectedConversation.
            if (this.selectedIndex >= this.conversations.size()) {
                this.selectedIndex = this.conversations.size() - 1;
            }

            this.refreshSelection();
        }

    }
}
