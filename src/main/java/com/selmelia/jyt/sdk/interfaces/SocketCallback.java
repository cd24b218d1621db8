/*
 * Callback contract for socket connected, kicked-out and disconnect events.
 */
package com.selmelia.jyt.sdk.interfaces;

public abstract interface SocketCallback
{

  public abstract void connected();
  public abstract void kickedOut();
  public abstract void disconnect();
}
