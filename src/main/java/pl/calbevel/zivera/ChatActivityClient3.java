/*
 * Empty ChatActivity subclass that gives slot 3 its own activity class; ClientState.getClientId
 * maps its instances to client id 3.
 */
package pl.calbevel.zivera;

public class ChatActivityClient3 extends ChatActivity
{
}
