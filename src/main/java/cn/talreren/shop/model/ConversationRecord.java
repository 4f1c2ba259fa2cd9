/*
 * Names one conversation by its target id and its IM conversation type.
 */
package cn.talreren.shop.model;

import io.rong.imlib.model.Conversation;

/**
 * 当前打开的会话
 */
public class ConversationRecord {
    public String targetId;
    public Conversation.ConversationType conversationType;
}
