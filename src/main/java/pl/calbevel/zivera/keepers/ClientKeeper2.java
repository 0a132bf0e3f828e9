package pl.calbevel.zivera.keepers;

/**
 * Slot 2's keeper.
 */
public class ClientKeeper2 extends ClientKeeper {
}
