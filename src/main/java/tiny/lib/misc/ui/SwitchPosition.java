package tiny.lib.misc.ui;

/**
 * Where IExActionBar places its switch. Nothing implements IExActionBar or names a position, so
 * none is declared.
 */
public enum SwitchPosition {
}
