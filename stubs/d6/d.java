// Stand-in for the Honor push SDK's message (obfuscated d6.d): version c(), type, message id b(), data a().
package d6;

public class d {
    private int version;
    private int type;
    private String msgId;
    private String data;

    public int c() {
        return version;
    }

    public int getType() {
        return type;
    }

    public String b() {
        return msgId;
    }

    public String a() {
        return data;
    }
}
