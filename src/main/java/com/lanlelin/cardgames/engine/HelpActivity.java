/*
 * Shows a locale-specific HTML help page from app assets in a WebView; links whose URL contains
 * the developer name open in an external activity, and other links load inside the view.
 */
package com.lanlelin.cardgames.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.utils.StrUtils;

public class HelpActivity extends ExActivity {

	WebView webView;
	String developerName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);
		
		webView = (WebView) this.findViewById(R.id.view);
		
		
		// The developer_name extra overrides the default name used to pick which links open
		// externally.
		developerName = getStringExtra("developer_name");
		if (StrUtils.isNullOrEmpty(developerName)) {
			developerName = MoreAppsActivity.DEVELOPER_NAME_HB;
		}
		
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after startActivity stops the WebView loading the link itself;
                // false lets it load in place.
                if(url.contains(developerName)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                else {
                    return false;
                }
                return true;
            }
        });
		
		// The ISOLocaleName string resource names the asset folder, so each locale needs its own
		// help/<folder>/index.html.
		webView.loadUrl("file:///android_asset/help/" + getString(R.string.ISOLocaleName) + "/index.html");
		
		setProgressBarIndeterminateVisibility(false);	
	}
	

}
