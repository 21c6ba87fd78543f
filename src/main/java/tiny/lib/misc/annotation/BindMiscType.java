package tiny.lib.misc.annotation;

/**
 * What a field annotated with BindMisc receives: the content view (first child of
 * android.R.id.content) or the first IExActionBar found in it.
 */
public enum BindMiscType {
	ContentView,
	ExActionBar
}
