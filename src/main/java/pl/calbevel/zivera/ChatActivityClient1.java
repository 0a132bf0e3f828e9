/*
 * Empty ChatActivity subclass for slot 1; ClientState.getClientId has no case for it, so it falls
 * through to the default id 1.
 */
package pl.calbevel.zivera;

public class ChatActivityClient1 extends ChatActivity
{
}
