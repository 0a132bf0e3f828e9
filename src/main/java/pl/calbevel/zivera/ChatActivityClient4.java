/*
 * Empty ChatActivity subclass that gives slot 4 its own activity class; ClientState.getClientId
 * maps its instances to client id 4.
 */
package pl.calbevel.zivera;

public class ChatActivityClient4 extends ChatActivity
{
}
