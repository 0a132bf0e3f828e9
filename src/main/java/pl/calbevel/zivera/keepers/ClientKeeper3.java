package pl.calbevel.zivera.keepers;

/**
 * Slot 3's keeper.
 */
public class ClientKeeper3 extends ClientKeeper {
}
