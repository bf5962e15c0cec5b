// Stand-in for the JPush (Jiguang) push SDK, a service that cannot be had here: it holds only the
// members the app calls. A custom (data) message: its text and its extras.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
