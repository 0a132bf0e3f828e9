package pl.calbevel.zivera.keepers;

/**
 * Slot 4's keeper.
 */
public class ClientKeeper4 extends ClientKeeper {
}
