// Stand-in for the chat SDK: body of a chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
