/*
 * Keeps a process-wide, newest-first list of records for activities that implement IMiscActivity.
 * Each record holds its activity weakly, along with the activity's class, its instance id and a
 * per-record data map. ExActivity pushes on create and removes on finish. A push with a class and
 * id already in the list updates that record's reference instead of adding another, so the data
 * map outlives recreation. Lookups match by object or, for IMiscActivity, by class plus id. Other
 * methods filter records by class, find the newest activity still reachable, and finish a set of
 * records.
 */
package tiny.lib.misc.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

public class ExActivityStack {
	private static final boolean DEBUG = false;
	/** most recently pushed activity first */
	private static final LinkedList<StackRec> activities = new LinkedList<>();

	@NotNull
	static ListIterator<StackRec> listIterator() {
		return activities.listIterator();
	}

	/**
	 * Returns the iterator positioned just after the matching record, so the caller can delete
	 * that record with ListIterator.remove. Returns null when a is null or nothing matches.
	 */
	@Nullable
	static ListIterator<StackRec> indexOf(@Nullable android.app.Activity a) {
		if (a == null) {
			return null;
		}
		final ListIterator<StackRec> li = listIterator();
		while (li.hasNext()) {
			StackRec rec = li.next();
			if (rec.isSame(a))
				return li;
		}
		return null;
	}

	static void push(@NotNull android.app.Activity a) {
		StackRec pushRec = new StackRec(a);

		// Only IMiscActivity activities are stored; any other activity is logged and dropped.
		if (!pushRec.isMisc) {
			L.w("pushing non misc activity(%s) to stack, ignore", pushRec.clz.getName());
			return;
		}

		final ListIterator<StackRec> li = activities.listIterator();
		while (li.hasNext()) {
			StackRec rec = li.next();
			// Matching is by class and id, not by object. After recreation, onCreate has restored
			// the saved id, so the new object replaces the old weak reference while the record
			// keeps its data and its place in the list.
			if (rec.instId == pushRec.instId && rec.clz == pushRec.clz) {
				rec.activity = new WeakReference<android.app.Activity>(a);
				pushRec = null;
				break;
			}
		}
		if (pushRec != null) {
			// New records go at the front, which keeps the newest-first order that getLastOpened
			// depends on.
			activities.addFirst(pushRec);
		}
	}

	static boolean remove(android.app.Activity a) {
		if (!(a instanceof IMiscActivity)) {
			L.w("remove non misc activity from stack(%s), ignore", a.getClass().getName());
			return false;
		}
		// The lookup uses isSame, so for IMiscActivity a record with the same class and instance id
		// matches even if the object differs.
		final ListIterator<StackRec> i = indexOf(a);
		if (i == null) {
			return false;
		}
		i.remove();
		return true;

	}

	public static boolean contains(android.app.Activity a) {
		return indexOf(a) != null;
	}

    @NotNull
    public static ArrayList<StackRec> getActivities(@Nullable android.app.Activity activity) {
        return getActivities(activity != null ? activity.getClass() : null);
    }

    @NotNull
    public static ArrayList<StackRec> getActivities(@Nullable Class<? extends android.app.Activity> clz) {
        // A null class means no filter, so every record is copied in stack order. The class
        // comparison is exact, so records for subclasses of clz are not included.
        boolean searchClz = clz != null;

        ArrayList<StackRec> result = new ArrayList<>(activities.size());
        for (final ListIterator<StackRec> li = listIterator(); li.hasNext();) {
            StackRec rec = li.next();
            if (searchClz && rec.clz != clz)
                continue;
            result.add(rec);
        }
        return result;
    }

	@NotNull
	public static ArrayList<StackRec> getActivities() {
		return getActivities((Class<? extends android.app.Activity>)null);
	}


	@NotNull
	public static Map<String, Object> getData(@NotNull Class<? extends android.app.Activity> clz, int instId) {
		for (final ListIterator<StackRec> li = listIterator(); li.hasNext();) {
			StackRec rec = li.next();
			if (rec.instId == instId && rec.clz == clz)
				return rec.data;
		}
		L.i("private data not found for %s:%s", clz.getSimpleName(), instId);
		// When nothing matches, the method returns a new empty map that is not kept in any record.
		return new HashMap<>();
	}

	@NotNull
	public static Map<String, Object> getData(@NotNull IMiscActivity a)	{
		return getData((Class) a.getClass(), a.getActivityInstanceId());
	}

	@Nullable
	public static android.app.Activity getLastOpened()	{
		for(final ListIterator<StackRec> li = listIterator(); li.hasNext();)	{
			// Skips records whose weak reference has been cleared and returns the newest activity
			// that is still reachable.
			android.app.Activity a = li.next().<android.app.Activity>getActivity();
			if(a != null)
				return a;
		}
		return null;
	}

	public static boolean isLastOpenedActive() {
		android.app.Activity a = getLastOpened();
		if (a != null) {
			// The activity counts as active only if it is not finishing, is an IMiscActivity, is
			// not destroyed and is not paused; with no activity the result is false.
			if (a.isFinishing()) {
				return false;
			}
			if (!(a instanceof IMiscActivity)) {
				return false;
			}
			if(((IMiscActivity)a).isDestroyed()) {
				return false;
			}
			return !((IMiscActivity)a).isPaused();
		}
		return false;
	}


	@Deprecated
	public static void finishOtherInstances(@NotNull final android.app.Activity a) {
		// Collects every record of a's exact class, removes the one matching a, and finishes the
		// rest.
		ArrayList<StackRec> lis = getActivities(a);

		if (lis.size() < 1)
			return;

		// remove a from lis
		for (final ListIterator<StackRec> li = lis.listIterator(); li.hasNext();) {
			StackRec rec = li.next();
			if (rec.isSame(a)) {
				li.remove();
				break;
			}
		}
		lis.remove(a);

		if (lis.size() < 1)
			return;

		finish(lis);
	}

	public static void finish(@NotNull ArrayList<StackRec> recs) {
		for (StackRec rec : recs) {
			try {
                // Any exception thrown while handling one record is swallowed, so the loop moves
                // on to the remaining records.
                android.app.Activity a = rec.getActivity();
				if(a.isFinishing())
					continue;

				a.finish();
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Holds the activity only through a WeakReference, so a record never keeps the activity in
	 * memory. The data map belongs to the record, not to the activity object.
	 */
	public static class StackRec {
		public final Class<? extends android.app.Activity>	clz;
		WeakReference<android.app.Activity> activity;
		public final int	instId;
		@NotNull
		public final HashMap<String, Object> data;
		public final boolean isMisc;

		StackRec(@NotNull android.app.Activity a) {
			clz = a.getClass();
			activity = new WeakReference<android.app.Activity>(a);
			isMisc = a instanceof IMiscActivity;
			// Activities that are not IMiscActivity get id 0.
			instId = isMisc ? ((IMiscActivity) a).getActivityInstanceId() : 0;
			data = new HashMap<>();
		}

        @Nullable
        public <T extends android.app.Activity> T getActivity() {
            return activity != null ? (T)activity.get() : null;
        }

		@Nullable
		public IMiscActivity getMisc() {
			if (!isMisc) {
				return null;
			}
			return (IMiscActivity) getActivity();
		}

		/**
		 * For IMiscActivity, an equal class and instance id counts as a match.
		 */
		public boolean isSame(android.app.Activity a) {
			if (a instanceof IMiscActivity) {
				if (a.equals(getActivity())) {
					return true;
				}
				if (clz == a.getClass() && instId == ((IMiscActivity) a).getActivityInstanceId()) {
					return true;
				}
			}
			// For any other activity, or when neither check matches, only object equality counts.
			// Once the weak reference is cleared, getActivity returns null, and equals with null
			// is false.
			return a.equals(getActivity());
		}

	}
}
