/*
 * Builds a list screen of other apps from string-array resources. loadApps reads each entry,
 * filters it by the hide and show package arrays, and wraps each remaining entry in an AppDetails
 * that finds its name, description and icon by resource name. MyAdapter draws the rows with two
 * layouts, one for ordinary apps and one for the "market" entry, and also handles row clicks. A
 * click opens the app's store page by package, or the developer's page using the name chosen in
 * onCreate.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import tiny.lib.log.L;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.ExListActivity;
import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.app.IExAdapter;
import tiny.lib.misc.app.renderers.Renderers;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.StrUtils;

public class MoreAppsActivity extends ExListActivity 
{
	/**
	 * Intent extra key for the developer name used when the "market" row is clicked.
	 */
	public static final String EXTRA_DEVELOPER_NAME = "developer_name";
	
	/**
	 * Fallback developer name; it is public and not final, so code can reassign it at runtime
	 * before onCreate reads it.
	 */
	public static String DEVELOPER_NAME_HB = "Example Developer";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.more_apps_activity);
		
		setTitle(R.string.more_apps_title);
		
		String devName = getStringExtra(EXTRA_DEVELOPER_NAME); 
		
		if (StrUtils.isNullOrEmpty(devName))
		{
			devName = DEVELOPER_NAME_HB;
		}
		
		// Virtual apps are requested here, so the "market" entry stays unless the hide array lists
		// it.
		MyAdapter adapter = createAdapter(this, true);
		
		adapter.setDeveloperName(devName);		
		
		setListAdapter(adapter);
		
		// The adapter is also the click listener, so clicks are resolved through its own getItem.
		getListView().setOnItemClickListener(adapter);		
	}
	
	
	private static MyAdapter createAdapter(Context context, boolean showVirtualApps)
	{
		return new MyAdapter(context, loadApps(context, showVirtualApps));
	}
	
	
	private static ArrayList<AppDetails> loadApps(Context context, boolean showVirtualApps)
	{
		ArrayList<AppDetails> apps = new ArrayList<AppDetails>();
		
		Resources res = context.getResources();
		
		HashSet<CharSequence> hidePackages = new HashSet<CharSequence>();
		HashSet<CharSequence> showPackages = new HashSet<CharSequence>();
		
		Collections.addAll(hidePackages, res.getTextArray(R.array.more_apps_hide_packages));
		Collections.addAll(showPackages, res.getTextArray(R.array.more_apps_show_packages));
		
		// Passing false adds "market" to the hidden set, which drops the row AppDetails treats as
		// virtual.
		if (!showVirtualApps)
		{
			hidePackages.add("market");
		}
		
		String packageName = context.getPackageName();
		
		CharSequence[] array = res.getTextArray(R.array.more_apps_list);
		
		for (CharSequence sequence : array)
		{
			String appdata = sequence.toString();
			
			// entries have the form "<resource suffix>|<package name>"
			int index = appdata.indexOf('|');
			
			// Each entry must contain '|'; without it indexOf gives -1 and substring(0, -1)
			// throws. Example: "sol|org.example.solitaire" gives suffix "sol" and package
			// "org.example.solitaire".
			String appsfx = appdata.substring(0, index);
			
			String pkgname = appdata.substring(index + 1);
			
			// The hide set wins: a package listed in both arrays is dropped.
			if (hidePackages.contains(pkgname))
			{
				continue;
			}
			
			// An empty show array means there is no whitelist, so every package that is not hidden
			// is kept.
			if (!showPackages.isEmpty() && !showPackages.contains(pkgname))
			{
				continue;
			}
			
			// Resources are looked up in this app's own package, not in pkgname.
			AppDetails appDetails = new AppDetails(res, packageName, appsfx, pkgname);
			
			apps.add(appDetails);
		}
		
		return apps;
	}
	
	
	/**
	 * Array adapter over AppDetails that renders rows through AppDetailsRenderer and turns row
	 * clicks into store-page requests.
	 */
	private static class MyAdapter extends ExArrayAdapter<AppDetails> implements AdapterView.OnItemClickListener
	{
		public MyAdapter(Context context, List<AppDetails> objects) 
		{			
			super(context, objects, 1, new AppDetailsRenderer());						
		}
		
		/**
		 * Stays DEVELOPER_NAME_HB until setDeveloperName is called.
		 */
		private String developerName = DEVELOPER_NAME_HB;
		
		public void setDeveloperName(String developerName)
		{
			this.developerName = developerName;
		}

		@Override
		public int getViewTypeCount() 
		{			
			// Two types match the two layouts AppDetailsRenderer inflates, so ListView reuses a
			// recycled row only for a row of the same kind.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) 
		{			
			AppDetails app = getItem(position);
			
			// 1 for the virtual "market" row, 0 for an ordinary app.
			return app.isVirtualApp ? 1 : 0;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			AppDetails app = getItem(position);
			
			if (app == null)
			{
				return;
			}
			
			Activity activity = null;
			
			// Only an Activity context is passed on; any other context leaves activity null.
			if (getContext() instanceof Activity)
			{
				activity = (Activity) getContext();
			}
			
			// The virtual row opens the developer's page by name; every other row opens the app's
			// page by its package.
			if (app.isVirtualApp)
			{
				IntentUtils.showMarketDeveloperNC(activity, developerName);
			}
			else
			{
				IntentUtils.showMarketAppNC(activity, app.packageName);
			}
		}						
	}
	
	
	private static class AppDetailsRenderer extends Renderers.GenericRenderer<AppDetails>
	{

		@Override
		public View inflateView(IExAdapter<AppDetails> adapter, AppDetails model,
				ViewGroup parent, int viewType) 
		{			
			// Picks the layout from the model, the same way getItemViewType does.
			int id = model.isVirtualApp ? R.layout.more_apps_list_item_virtual : R.layout.more_apps_list_item;
			
			View view = adapter.getLayoutInflater(parent).inflate(id, parent, false);
			
			// The holder is built here, and fillView later gets it back with ExViewHolder.obtain
			// instead of finding the views again.
			return new ViewHolder(view).root;
		}

		@Override
		public void fillView(IExAdapter<AppDetails> adapter,
				AppDetails model, int position, View view, int viewType,
				int layoutId) 
		{
			ViewHolder vh = (ViewHolder) ExViewHolder.obtain(view);
			
			vh.fill(model);
		}			
	}
	
	
	private static class ViewHolder extends ExViewHolder
	{
		/**
		 * Field initializers run after super(view) returns, in declaration order.
		 */
		public final TextView appName = (TextView) findViewByIdEx(R.id.app_name);
		public final TextView devName = (TextView) findViewByIdEx(R.id.dev_name);
		public final TextView descr = (TextView) findViewByIdEx(R.id.app_descr);
		public final ImageView icon = (ImageView) findViewByIdEx(R.id.app_icon);
		
		public ViewHolder(View view) 
		{
			super(view);			
		}
		
		public void fill(AppDetails model)
		{			
			setText(appName, model.name);
			setText(descr, model.descr);
			
			// Skipped when no icon view was found.
			if (icon != null)
			{
				icon.setImageResource(model.appIcon);
			}			
		}		
	}
	
	
	public static class AppDetails
	{
		/**
		 * Resource names are prefix plus suffix: for the suffix "sol" they are drawable
		 * more_apps_sol, string more_apps_names_sol and string more_apps_descr_sol.
		 */
		private static final String prefix_icon = "more_apps_";		
		private static final String prefix_name = "more_apps_names_";
		private static final String prefix_descr = "more_apps_descr_";		
		
		private final Resources res;
		private final String resPackageName;
		private final String resNameSuffix;		
		
		public final int appIcon;
		public final CharSequence name;			
		
		public final CharSequence descr;
		public final String packageName;
		public final boolean isVirtualApp;				
		
		public AppDetails(Resources res, String resPackageName, String resNameSuffix, String packageName)
		{
			this.res = res;
			this.resPackageName = resPackageName;
			this.resNameSuffix = resNameSuffix;
			this.packageName = packageName;
			this.appIcon = getDrawableResId(prefix_icon);
			this.name = getString(prefix_name);
			this.descr = getString(prefix_descr);
			// Only the exact package name "market" marks the virtual row.
			this.isVirtualApp = "market".equals(packageName);			
		}
		
		/**
		 * Returns null when no string has that name (getIdentifier gives 0) or when the lookup
		 * throws; a thrown error is logged.
		 */
		private CharSequence getString(String prefix)
		{			
			try 
			{
				int resId = res.getIdentifier(prefix + resNameSuffix, "string", resPackageName);
				
				if (resId != 0)
				{			
					return res.getString(resId);
				}
			}
			catch (Exception e) 
			{
				L.e("AppDetails.getString()", e);
			}
			
			return null;
		}
		
		private int getDrawableResId(String prefix)
		{				
			try 
			{
				// getIdentifier returns 0 when no drawable has that name, so 0 means there is no
				// icon.
				return res.getIdentifier(prefix + resNameSuffix, "drawable", resPackageName);
			}
			catch (Exception e) 
			{
				L.e("AppDetails.getString()", e);
			}
			
			return 0;
		}				
	}		
}
