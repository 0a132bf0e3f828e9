/*
 * Empty ChatActivity subclass that gives slot 2 its own activity class; ClientState.getClientId
 * maps its instances to client id 2.
 */
package pl.calbevel.zivera;

public class ChatActivityClient2 extends ChatActivity
{
}
