/*
 * Wraps a list row view in a holder object and stores the holder in the root view's tag, so the
 * holder can be found again from that view or from any view below it. The root comes from one of
 * three places: an explicit layout id, a view the caller passes in, or a ContentLayout annotation
 * on the subclass or one of its ancestors. Once root is set, every constructor fills the fields
 * marked with BindView. The static get methods reuse the holder already in a convertView's tag, or
 * else build one reflectively through a cached constructor that takes a single View.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.annotation.BindView;
import tiny.lib.misc.annotation.ContentLayout;
import tiny.lib.misc.content.ExContextWrapper;
import tiny.lib.misc.utils.ResourceUtils;

public class ExViewHolder extends ExContextWrapper {
	/**
	 * Maps each holder class to its single-View constructor, so getDeclaredConstructor and
	 * setAccessible normally run once per class. Two threads racing on a new class may both look
	 * it up, and the later put simply stores an equivalent constructor.
	 */
	private static final ConcurrentHashMap<Class<?>, Constructor<?>> sCtorCache = new ConcurrentHashMap<Class<?>, Constructor<?>>();
	/**
	 * Returned by getContext and used to resolve BindView names. In the adapter constructors it is
	 * the parent's context, while the wrapper base gets the adapter's context.
	 */
	private final Context		mContext;

	@NotNull
	public final View root;
	
	/**
	 * Специальный конструктор для генериков. Контекст этот для раздутия шаблона в списке, а не контекст с Activity или View
	 * @param adapter
	 * @param parent
	 */
	public ExViewHolder(@NotNull IExAdapter< ? > adapter, @NotNull ViewGroup parent){
		super(adapter.getContext());
		mContext = parent.getContext();
		
		// The subclass or an ancestor below ExViewHolder must carry ContentLayout, since
		// initLayout returns null without one.
		root = initLayout(getClass(), parent, null, null);
		
		// The tag is what obtain, obtainTree and the reuse path in get read back.
		root.setTag(this);
		// Runs inside the base constructor, before subclass field initializers run, so a BindView
		// field with an explicit initializer is reassigned after this returns and loses its view.
		initFields();
	}
	
	public ExViewHolder(@NotNull View root) {
		super(root.getContext());
		// Both the wrapper context and getContext use the view's own context here.
		mContext = root.getContext();
		
		this.root = root;
		root.setTag(this);
		initFields();
	}
	
	public ExViewHolder(@NotNull Context context, @NotNull ViewGroup parent) {
		super(context);
		mContext = context;
		
		// Inflation takes its context from parent, not from the given context, because initLayout
		// receives a null context.
		this.root = initLayout(getClass(), parent, null, null);
		
		root.setTag(this);
		initFields();
	}
	
	/**
	 * Специальный конструктор для генериков. Контекст этот для раздутия шаблона в списке, а не контекст с Activity или View
	 * @param adapter
	 * @param parent
	 * @param layoutId
	 */
	public ExViewHolder(@NotNull IExAdapter< ? > adapter, @NotNull ViewGroup parent, int layoutId) {
		super(adapter.getContext());
		mContext = parent.getContext();
		
		// An explicit layout id bypasses ContentLayout; attachToRoot is false so the list can
		// attach the row itself.
		this.root = adapter.getLayoutInflater(parent).inflate(layoutId, parent, false);
		root.setTag(this);
		initFields();
	}
	
	public Context getContext() {
		return mContext;
	}
	
	@Nullable
	private static View initLayout(@NotNull Class< ? > clazz, @Nullable ViewGroup parent, @Nullable Context context, @Nullable LayoutInflater inflater) {
		final ContentLayout contentLayoutAnnotation = getContentLayout(clazz);
		final View root;
		if (contentLayoutAnnotation != null) {
			if (context == null) {
				if (parent != null) {
					context = parent.getContext();
				} else if (inflater != null) {
					context = inflater.getContext();
				} else {
					throw new NullPointerException("One of root, context, inflater must be not null");
				}
			}
			
			if (inflater == null) inflater = LayoutInflater.from(context);
			
			// The annotation holds a resource name that ResourceUtils turns into an id; parent
			// only supplies layout params, because the view is not attached.
			root = inflater.inflate(ResourceUtils.getNameResourceId(context, contentLayoutAnnotation.value()), parent, false);
		} else {
			root = null;
		}
		return root;
	}

	/**
	 * Walks the declared fields of the runtime class and its superclasses. Each BindView name is
	 * resolved against mContext and searched under root, so a name with no matching view leaves
	 * the field null. A failure to set a field, such as a type mismatch, is logged and skipped,
	 * and binding continues with the next field.
	 */
	private void initFields() {
		final List<Field> fields = getAllFields(getClass());
		for (Field field : fields) {
			final BindView bindViewAnnotation = field.getAnnotation(BindView.class);
			if (bindViewAnnotation != null) {
				final View view = findViewById(ResourceUtils.getNameResourceId(mContext, bindViewAnnotation.value()));
				try {
					// Needed so that private fields can be assigned.
					field.setAccessible(true);
					field.set(this, view);
				} catch(Exception e) {
					L.e("ExViewHolder.initFields()", e);
				}
			}
		}
	}

	@NotNull
	private static List<Field> getAllFields(Class<?> clazz) {
		final List<Field> result = new ArrayList<Field>();
		while (clazz != ExViewHolder.class) {
			result.addAll(Arrays.asList(clazz.getDeclaredFields()));
			clazz = clazz.getSuperclass();
		}
		return result;
	}
	
	@Nullable
	private static ContentLayout getContentLayout(@NotNull Class< ? > clazz) {
		ContentLayout contentLayoutAnnotation = null;
		while((contentLayoutAnnotation == null) && clazz != null && clazz != ExViewHolder.class) {
			contentLayoutAnnotation = clazz.getAnnotation(ContentLayout.class);
			clazz = clazz.getSuperclass();
		}
		return contentLayoutAnnotation;
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByIdEx(int id) {
		// The cast is unchecked, so a mismatched type fails with ClassCastException where the
		// caller assigns the result.
		return (T) root.findViewById(id);
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		return (T) root.findViewById(id);
	}

	public void setVisibility(@Nullable View view, boolean isVisible) {
		if (view == null) return;
		// GONE rather than INVISIBLE, so hidden views take no layout space; a null view is
		// ignored, so optional views need no null check.
		view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setText(@Nullable TextView view, @Nullable CharSequence text) {
		if (view == null) return;
		// Null or empty text hides the view instead of showing a blank line.
		if (text == null || text.length() == 0) {
			setVisibility(view, false);
		} else {
			view.setText(text);
			setVisibility(view, true);
		}
	}

	public void setText(@Nullable TextView view, int resId) {
		if (view == null) return;
		// Resource id 0 counts as no text and hides the view.
		if (resId == 0) {
			setVisibility(view, false);
		} else {
			view.setText(resId);
			setVisibility(view, true);
		}
	}
	
	private static Constructor<?> getCtor(@NotNull Class< ? > clazz) throws NoSuchMethodException {
		Constructor< ? > result = sCtorCache.get(clazz);
		if (result == null) {
			// A subclass used with get must declare a constructor taking exactly one View;
			// otherwise NoSuchMethodException is raised, and get wraps it in a RuntimeException.
			result = clazz.getDeclaredConstructor(View.class);
			result.setAccessible(true);
			sCtorCache.put(clazz, result);
		}
		return result;
	}
	
	@NotNull
	@SuppressWarnings("unchecked")
	public static <T extends ExViewHolder> T get(@NotNull Class<T> clazz, @Nullable View convertView,
			@NotNull LayoutInflater inflater, @Nullable ViewGroup parent, int layoutId) {
		// The tag is read before any inflation; a non-null tag is returned unchecked, so a
		// convertView must come from the same holder class.
		Object holder = convertView != null ? convertView.getTag() : null;

		if (convertView == null) {
			if (layoutId != 0) {
				convertView = inflater.inflate(layoutId, parent, false);
			} else {
				// With layoutId 0 the ContentLayout is used, taking its context from parent or, if
				// parent is null, from the inflater.
				convertView = initLayout(clazz, parent, null, inflater);
			}			
		}

		if (holder == null) {
			try {
				holder = getCtor(clazz).newInstance(convertView);
				convertView.setTag(holder);
			} catch (Exception e) {
				// Any reflective failure, including one thrown by the constructor itself, surfaces
				// here with its cause.
				throw new RuntimeException("Error inflating ExViewHolder", e);
			}
		}
		return (T) holder;
	}

	@NotNull
	public static <T extends ExViewHolder> T get(@NotNull Class<T> clazz, @Nullable View convertView, @NotNull LayoutInflater inflater, @Nullable ViewGroup parent) {
		// Layout id 0 selects the ContentLayout annotation.
		return get(clazz, convertView, inflater, parent, 0);
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public static <T extends ExViewHolder> T get(@NotNull Class<T> clazz, @Nullable View convertView, @NotNull Context context, @Nullable ViewGroup parent, int layoutId) {
		Object holder = convertView != null ? convertView.getTag() : null;

		if (convertView == null) {
			if (layoutId != 0) {
				convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			} else {
				// Same flow as the inflater variant, but the given context drives inflation.
				convertView = initLayout(clazz, parent, context, null);
			}
		}

		if (holder == null) {
			try {
				holder = getCtor(clazz).newInstance(convertView);
				convertView.setTag(holder);
			} catch (Exception e) {
				throw new RuntimeException("Error inflating ExViewHolder", e);
			}
		}
		return (T) holder;
	}

	@NotNull
	public static <T extends ExViewHolder> T get(@NotNull Class<T> clazz, @Nullable View convertView, @NotNull Context context, @Nullable ViewGroup parent) {
		return get(clazz, convertView, context, parent, 0);
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public static <T extends ExViewHolder> T get(@NotNull Class<T> clazz, @Nullable View convertView, @NotNull ViewGroup parent, int layoutId) {
		// Unlike the other variants, the tag is read only when a convertView is supplied, and the
		// context always comes from parent.
		Object holder = null;
		if (convertView == null) {
			if (layoutId != 0) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			} else {
				convertView = initLayout(clazz, parent, null, null);
			}
		} else {
			holder = convertView.getTag();
		}

		if (holder == null) {
			try {
				holder = getCtor(clazz).newInstance(convertView);
				convertView.setTag(holder);
			} catch (Exception e) {
				throw new RuntimeException("Error inflating ExViewHolder", e);
			}
		}
		return (T) holder;
	}

	@NotNull
	public static <T extends ExViewHolder> T get(@NotNull Class<T> clazz, @Nullable View convertView, @NotNull ViewGroup parent) {
		return get(clazz, convertView, parent, 0);
	}

	@NotNull
	public static View inflateRow(@Nullable View convertView, @NotNull ViewGroup parent, int layoutId){
		// A supplied convertView is returned unchanged, without checking that it matches layoutId.
		if (convertView != null) return convertView;
		return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public static <T extends ExViewHolder> T obtain(@NotNull View convertView) {
		final Object result = convertView.getTag();
		if (result == null) {
			// A null tag throws; a non-null tag is cast unchecked to the caller's type.
			throw new NullPointerException("View does not have holder in tag");
		}
		return (T) result;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public static <T extends ExViewHolder> T obtain(@Nullable View convertView, @NotNull Class<T> clazz) {
		if (convertView == null) return null;
		final Object result = convertView.getTag();
		// Requires an exact class match, so a holder whose class is a subclass of clazz yields
		// null.
		if (result != null && result.getClass() == clazz) {
			return (T) result;
		}
		return null;
	}

	@NotNull
	@SuppressWarnings("unchecked")
	public static <T extends ExViewHolder> T obtainTree(@NotNull View view) {
		View current = view;
		while (true) {
			final Object tag = current.getTag();
			if (tag != null && tag instanceof ExViewHolder) {
				return (T) tag;
			} else {
				final ViewParent parent = current.getParent();
				// Climbs only through parents that are Views; reaching the top of the hierarchy
				// without finding a holder throws.
				current = (parent instanceof View) ? (View) parent : null;
				if (current == null) {
					throw new NullPointerException("View and it's parents does not have holder in tag");
				}
			}
		}
		
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public static <T extends ExViewHolder> T obtainTree(@Nullable View view, @NotNull Class<T> clazz) {
		if (view == null) return null;
		
		View current = view;
		while (true) {
			final Object tag = current.getTag();
			if (tag != null && tag instanceof ExViewHolder) {
				// Stops at the nearest holder even when its class differs. For example, asking for
				// an outer holder's class from a view inside an inner holder's row returns null
				// instead of searching further up.
				return (tag.getClass() == clazz) ? (T) tag : null;
			} else {
				final ViewParent parent = current.getParent();
				current = (parent instanceof View) ? (View) parent : null;
				if (current == null) {
					return null;
				}
			}
		}
		
	}
}
