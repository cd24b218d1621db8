/*
 * Abstract message whose subclasses must take their exact command number through setCommand.
 */
package net.quatenex.socketserver.message.common;

/**
 * 以JSON为消息体的消息：一个命令区间共用一个类，fromBytes把收到的确切命令写回消息。
 */
public abstract class BaseJsonMessage extends AbstractMessage {

    public abstract void setCommand(int command);
}
