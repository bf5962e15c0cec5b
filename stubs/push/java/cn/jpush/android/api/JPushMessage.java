// Stand-in for the JPush (Jiguang) push SDK, a service that cannot be had here: it holds only the
// members the app calls. The result of an alias, tag or mobile number operation.
package cn.jpush.android.api;

public class JPushMessage {
    public int sequence;
    public int errorCode;

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
