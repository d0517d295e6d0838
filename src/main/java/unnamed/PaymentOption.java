package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One way to pay that the server offers: an SMS (a text to send to a number) or a scratch card of a
 * provider. The server also sends one to name an SMS to send (account activation, password
 * recovery, the top-up hint). Wire order: type, title, smsText, smsNumber, provider.
 */
public class PaymentOption implements Streamable {
    public static final int TYPE_SMS = 1;

    private int type;
    private String title = "";
    private String smsText = "";
    private String smsNumber = "";
    private String provider = "";

    /** TYPE_SMS, or 2 for a scratch card. */
    public int getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSmsText() {
        return this.smsText;
    }

    public String getSmsNumber() {
        return this.smsNumber;
    }

    /** The card provider, e.g. "viettel"; empty for an SMS. */
    public String getProvider() {
        return this.provider;
    }

    /** The SMS text, under the name MessageHandler uses. */
    public String getAccount() {
        return this.smsText;
    }

    /** The SMS number, under the name MessageHandler uses. */
    public String getBankName() {
        return this.smsNumber;
    }

    @Override
    public void readFrom(DataInput in) throws IOException {
        this.type = in.readInt();
        this.title = in.readUTF();
        this.smsText = in.readUTF();
        this.smsNumber = in.readUTF();
        this.provider = in.readUTF();
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.type);
        out.writeUTF(this.title);
        out.writeUTF(this.smsText);
        out.writeUTF(this.smsNumber);
        out.writeUTF(this.provider);
    }
}
