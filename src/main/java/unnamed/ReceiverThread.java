/*
 * Runs a loop that reads length-prefixed frames from one input stream and deciphers each one once
 * GameSession has turned encryption on. Each frame is split into an id, up to two users and a
 * payload, wrapped in a Packet kind chosen by the id, and passed to the matching MessageHandler
 * method while the GameApp lock is held. The connection field is set from outside and is read only
 * after reading stops, to decide whether the end was expected. If the end was unexpected, the
 * thread disconnects, marks the session as disconnected and shows a new HomeScreen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import core.GameApp;

/**
 * Reads the packets of one connection and hands each to the MessageHandler method its id names.
 * On the wire a packet is an int length, then (ciphered once the key exchange turns encryption on)
 * int id, the two users (each a boolean saying whether it is there, then its fields), int payload
 * length and the payload. When the connection ends, unless it was closed to reconnect, the login
 * form comes back and says so.
 */
public class ReceiverThread extends Thread {
    /**
     * The raw connection stream; the only frame boundaries come from the int length prefixes read
     * from it, so every frame must be consumed in full.
     */
    private final DataInputStream in;
    private final MessageHandler handler;
    /**
     * Volatile because another thread sets it while run reads it after the loop; a connection
     * already marked closed makes the end of reading quiet, with no HomeScreen shown.
     */
    volatile ServerConnection connection;
    /**
     * Built on the first encrypted frame from GameSession's key and IV, then reused for every
     * later frame of this connection instead of being rebuilt for each one.
     */
    private StreamCipher cipher;

    public ReceiverThread(DataInputStream in, MessageHandler handler) {
        this.in = in;
        this.handler = handler;
    }

    /**
     * Loops until a read throws IOException; an end of stream from readInt or readFully throws
     * EOFException, which ends the loop just as a broken socket would.
     */
    public void run() {
        try {
            while (true) {
                // The prefix counts everything after itself: id, users, payload length and
                // payload. For example, two absent users and a 10-byte payload give 4 + 1 + 1 + 4
                // + 10 = 20 bytes.
                byte[] frame = new byte[this.in.readInt()];
                this.in.readFully(frame);
                // The flag is checked for every frame, so frames that arrive before
                // GameSession.encrypted is set are read in the clear, and every later frame is
                // deciphered in place in the same buffer.
                if (GameSession.encrypted) {
                    if (this.cipher == null) {
                        this.cipher = new StreamCipher(GameSession.keyBytes, GameSession.ivBytes);
                    }
                    this.cipher.process(frame, 0, frame.length);
                }
                // Parsing from the buffer keeps the socket stream lined up on the next length
                // prefix. A frame too short for its header throws EOFException in the reads below,
                // which sit outside the inner try, so it ends the loop like a lost connection.
                DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame));
                int id = body.readInt();
                ChatMessage user = readUser(body);
                // The second user follows the first with the same present-flag layout, so either
                // or both may reach the handler as null.
                ChatMessage secondUser = readUser(body);
                // The payload length is read from inside the frame, separately from the outer
                // length, and the payload bytes are handed on uninterpreted for the Packet kind to
                // read.
                byte[] payload = new byte[body.readInt()];
                body.readFully(payload);
                // Handlers run under the GameApp lock, the same lock taken to show HomeScreen
                // below, so a packet's screen changes cannot interleave with other code that
                // synchronizes on GameApp.
                synchronized (GameApp.instance) {
                    try {
                        // An IOException or RuntimeException thrown while building or handling one
                        // packet is printed and the packet is dropped; the loop goes on, so one
                        // bad packet does not end the connection.
                        this.dispatch(id, packet(id, user, secondUser, payload));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
        // Read once into a local, so the null check and the later calls see the same connection
        // even if the volatile field changes meanwhile.
        ServerConnection connection = this.connection;
        // With no connection set, the end counts as unexpected too; only a connection that was
        // already marked closed skips this cleanup.
        if (connection == null || !connection.closed) {
            if (connection != null) {
                connection.disconnect();
            }
            // These session flags are updated before the HomeScreen replaces the current screen.
            GameSession.connectionState = 0;
            GameSession.disconnected = true;
            synchronized (GameApp.instance) {
                GameApp.instance.getNavigator().show(new HomeScreen());
            }
        }
    }

    /**
     * Each user is preceded by a boolean: false means the user is absent and yields null, and true
     * means ChatMessage.readFrom reads the user's fields from the same stream, right where the
     * flag ended.
     */
    private static ChatMessage readUser(DataInputStream in) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        ChatMessage user = new ChatMessage();
        user.readFrom(in);
        return user;
    }

    /** The packet kind the handler of id reads. */
    private static Packet packet(int id, ChatMessage user, ChatMessage secondUser, byte[] payload) throws IOException {
        // Only ids 3, 10, 13 and 19 get their own Packet kind, and building one may throw
        // IOException; every other id gets a plain Packet holding the raw payload.
        switch (id) {
            case 3:
                return new EventPacket(id, user, secondUser, payload);
            case 10:
                return new TextPacket(id, user, secondUser, payload);
            case 13:
                return new ErrorPacket(id, user, secondUser, payload);
            case 19:
                return new StatusPacket(id, user, secondUser, payload);
            default:
                return new Packet(id, user, secondUser, payload);
        }
    }

    /** Packet id n goes to the n-th public method of MessageHandler (the two senders, 5 and 15, take none). */
    private void dispatch(int id, Packet packet) {
        // Ids 5 and 15, zero, negatives and any id above 112 have no case and fall to default.
        // Handlers called with no argument receive none of the packet's users or payload.
        switch (id) {
            case 1:
                this.handler.handleKeyExchange(packet);
                break;
            case 2:
                this.handler.handleOwnProfile(packet);
                break;
            case 3:
                this.handler.handleDialogMessage(packet);
                break;
            case 4:
                // Id 4 calls handleDisconnect, but this loop keeps reading; only a failed read
                // ends this thread.
                this.handler.handleDisconnect();
                break;
            case 6:
                this.handler.handleTableInfo(packet);
                break;
            case 7:
                this.handler.handleListUpdate(packet);
                break;
            case 8:
                this.handler.handleTableJoin(packet);
                break;
            case 9:
                this.handler.handleRoomJoined(packet);
                break;
            case 10:
                this.handler.handleChatMessage(packet);
                break;
            case 11:
                this.handler.handleCounters(packet);
                break;
            case 12:
                // Some ids, such as 12, 17 and 33, only trigger a refresh; whatever their payload
                // holds is not passed on.
                this.handler.refreshLoginScreen();
                break;
            case 13:
                this.handler.handleNotice(packet);
                break;
            case 14:
                this.handler.handleImage(packet);
                break;
            case 16:
                this.handler.handleBuyResult(packet);
                break;
            case 17:
                this.handler.refreshGame();
                break;
            case 18:
                this.handler.handleRankList(packet);
                break;
            case 19:
                this.handler.handleUserAction(packet);
                break;
            case 20:
                this.handler.handleRoundResult(packet);
                break;
            case 21:
                this.handler.handleRoundData(packet);
                break;
            case 22:
                this.handler.handleEventFrame(packet);
                break;
            case 23:
                this.handler.handleStartRound(packet);
                break;
            case 24:
                this.handler.handleTurnPoints(packet);
                break;
            case 25:
                this.handler.handleUserProfile(packet);
                break;
            case 26:
                this.handler.handleSeatList(packet);
                break;
            case 27:
                this.handler.handleActivation(packet);
                break;
            case 28:
                this.handler.handleRefreshSelf();
                break;
            case 29:
                this.handler.handleShopList(packet);
                break;
            case 30:
                this.handler.handleCardResult(packet);
                break;
            case 31:
                this.handler.handlePlayerList(packet);
                break;
            case 32:
                this.handler.handleGiftResult(packet);
                break;
            case 33:
                this.handler.refreshCurrentTable();
                break;
            case 34:
                this.handler.handleFriendList(packet);
                break;
            case 35:
                this.handler.handleProfileList(packet);
                break;
            case 36:
                this.handler.handleConnectFailed();
                break;
            case 37:
                this.handler.handleAvatarImage(packet);
                break;
            case 38:
                this.handler.handleItemDetail(packet);
                break;
            case 39:
                this.handler.incrementNotifyCount();
                break;
            case 40:
                this.handler.handleEmptyCheck();
                break;
            case 41:
                this.handler.handleInvitePacket(packet);
                break;
            case 42:
                this.handler.handleTopUpInfo(packet);
                break;
            case 43:
                this.handler.handleInviteSent();
                break;
            case 44:
                this.handler.handleInfoStrings(packet);
                break;
            case 45:
                this.handler.handleUserUpdate(packet);
                break;
            case 46:
                this.handler.handleFriendAccepted(packet);
                break;
            case 47:
                this.handler.handleFriendRemoved(packet);
                break;
            case 48:
                this.handler.handleBoardResult(packet);
                break;
            case 49:
                this.handler.handleFriendBroken(packet);
                break;
            case 50:
                this.handler.handlePasswordChanged();
                break;
            case 51:
                this.handler.handleUserInfo(packet);
                break;
            case 52:
                this.handler.handleAccountInfo(packet);
                break;
            case 53:
                this.handler.handleTableUpdate(packet);
                break;
            case 54:
                this.handler.handleTableState(packet);
                break;
            case 55:
                this.handler.handleGiftPacket(packet);
                break;
            case 56:
                this.handler.handleRoomScore(packet);
                break;
            case 57:
                this.handler.handleSmsText(packet);
                break;
            case 58:
                this.handler.handleSellSuccess();
                break;
            case 59:
                this.handler.handleSellPrice(packet);
                break;
            case 60:
                this.handler.refreshAvatar();
                break;
            case 61:
                this.handler.handleCardList(packet);
                break;
            case 62:
                this.handler.handleVipExpire(packet);
                break;
            case 63:
                this.handler.handleCardUpdate(packet);
                break;
            case 64:
                this.handler.handleItemImage(packet);
                break;
            case 65:
                // The race handlers take ids 65 to 71 and 73; id 72, which sits between them, goes
                // to handleBid.
                this.handler.handleRaceItems(packet);
                break;
            case 66:
                this.handler.handleRaceImages(packet);
                break;
            case 67:
                this.handler.handleRaceStats(packet);
                break;
            case 68:
                this.handler.handleRaceReset();
                break;
            case 69:
                this.handler.handleRaceRefresh();
                break;
            case 70:
                this.handler.handleRaceIndexes(packet);
                break;
            case 71:
                this.handler.handleRaceClear();
                break;
            case 72:
                this.handler.handleBid(packet);
                break;
            case 73:
                this.handler.handleRaceRaw(packet);
                break;
            case 74:
                this.handler.handleAlbumList(packet);
                break;
            case 75:
                this.handler.handleAlbumImages(packet);
                break;
            case 76:
                this.handler.handleNetChange(packet);
                break;
            case 77:
                this.handler.handleHeaderInfo(packet);
                break;
            case 78:
                this.handler.handleTopUpOptions(packet);
                break;
            case 79:
                this.handler.handleJoinRequests(packet);
                break;
            case 80:
                this.handler.refreshList();
                break;
            case 81:
                this.handler.handleGroupInfo(packet);
                break;
            case 82:
                this.handler.handleGroupQuit();
                break;
            case 83:
                this.handler.handleMemberRequests(packet);
                break;
            case 84:
                this.handler.handleBindResult(packet);
                break;
            case 85:
                this.handler.handleGroupGiftSent();
                break;
            case 86:
                this.handler.handleMembersChanged();
                break;
            case 87:
                // Id 87 passes the server list on as a packet, like the other ids that carry data.
                this.handler.handleServerList(packet);
                break;
            case 88:
                this.handler.openAlbum();
                break;
            case 89:
                this.handler.reloadMembers();
                break;
            case 90:
                this.handler.handleGroupUpdate();
                break;
            case 91:
                this.handler.handleScoreUpdate(packet);
                break;
            case 92:
                this.handler.handleGiftSent();
                break;
            case 93:
                this.handler.handleScoreSingle(packet);
                break;
            case 94:
                this.handler.handleChallengeStart(packet);
                break;
            case 95:
                this.handler.handleChallengeMove(packet);
                break;
            case 96:
                this.handler.handleChallengeResult(packet);
                break;
            case 97:
                this.handler.handleChallengeText(packet);
                break;
            case 98:
                this.handler.handleTownBackground(packet);
                break;
            case 99:
                this.handler.handleTownMessage(packet);
                break;
            case 100:
                this.handler.handleGiftList(packet);
                break;
            case 101:
                this.handler.handleUnitList(packet);
                break;
            case 102:
                this.handler.handleTableReset();
                break;
            case 103:
                this.handler.handleCloseAll();
                break;
            case 104:
                this.handler.handleNetworkMessage(packet);
                break;
            case 105:
                this.handler.handleOverlayData(packet);
                break;
            case 106:
                this.handler.handleOverlayForward(packet);
                break;
            case 107:
                this.handler.handleGameState(packet);
                break;
            case 108:
                this.handler.handleUpgradeItem(packet);
                break;
            case 109:
                this.handler.handleMapOptions(packet);
                break;
            case 110:
                this.handler.handleTransferDone();
                break;
            case 111:
                this.handler.handleFriendRequest(packet);
                break;
            case 112:
                this.handler.handleSongList(packet);
                break;
            default:
                // Unknown ids are only printed; the packet is dropped and the loop goes on to the
                // next frame.
                System.out.println("unknown packet " + id);
        }
    }
}
