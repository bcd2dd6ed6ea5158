// Stand-in for MobTech SMSSDK (OnSendMessageHandler): answering true cancels the sending.
package cn.smssdk;

public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
