package sk.quavania.library;

/**
 * The locality an application hands to QuavaniaLibrary.create and reads back with getLocality.
 */
public class Locality {
}
