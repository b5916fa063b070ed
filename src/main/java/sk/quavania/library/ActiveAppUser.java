package sk.quavania.library;

/**
 * Base of an application's user. QuavaniaLibrary stores it in the app preferences and restores it
 * as this class on the next start.
 */
public class ActiveAppUser {
}
