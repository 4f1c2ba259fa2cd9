/*
 * Holds one flag, whether poke messages are received; it stays false unless it is set.
 */
package cn.talreren.shop.model;

/**
 * 是否接收戳一下消息的设置
 */
public class GetPokeResult {
    private boolean receivePokeMessage;

    public boolean isReceivePokeMessage() {
        return receivePokeMessage;
    }

    public void setReceivePokeMessage(boolean receivePokeMessage) {
        this.receivePokeMessage = receivePokeMessage;
    }
}
