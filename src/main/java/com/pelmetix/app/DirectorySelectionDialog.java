/*
 * Shows a directory browser that starts at external storage and lists subdirectories and jpg, jpeg
 * and png files, hiding names that start with a dot. Clicking a directory opens it and clicking a
 * file does nothing. seekTo records currentDir and updates the path label and list only if those
 * views exist, so onShow replays it after sizing the list to 70% of the display height. A
 * visibility listener is told true on show and false on dismiss or cancel.
 */
package com.pelmetix.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmetix.lib.preference.OnDialogVisibleChangedListener;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.widgets.FilesListView;
import com.pelmetix.widgets.R;

import java.io.File;
import java.io.FileFilter;

import tiny.lib.misc.app.ExDialogs;

public class DirectorySelectionDialog extends ExDialogs.ExAlertDialog
{
	private OnDialogVisibleChangedListener mVisibilityListener;
	private File currentDir;
	private TextView tvCurrentDir;
	private FilesListView lvFilesList;

	private File baseDir;
	private FileFilter ff = new FileFilter()
			{
				public boolean accept(File pathname)
				{
					// Lowercased so "PHOTO.JPG" matches. The dot check comes first, so hidden
					// directories are excluded too.
					String name = pathname.getName().toLowerCase();
					if (name.startsWith("."))
						return false;

					return pathname.isDirectory()
							|| name.endsWith(".jpg")
							|| name.endsWith(".jpeg")
							|| name.endsWith(".png");
				}
			};
	private AdapterView.OnItemClickListener itemClicked = new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					File f = lvFilesList.getFile(position);
					if (f.isDirectory())
						seekTo(f);
				}
			};

	@Override
	protected View onCreateDialogView(Context context)
	{
		View v = getLayoutInflater().inflate(R.layout.directory_selection_dialog, null);

		lvFilesList = (FilesListView) v.findViewById(R.id.file_list);
		lvFilesList.setFileFilter(ff);
		lvFilesList.setOnItemClickListener(itemClicked);
		tvCurrentDir = (TextView) v.findViewById(R.id.current_dir);

		return v;
	}

	public DirectorySelectionDialog(Context c)
	{
		super(c);
		baseDir = Environment.getExternalStorageDirectory();

		seekTo(baseDir);
	}

	private void seekTo(File f)
	{
		// Stored before the null check, so a null directory is kept and later replays in onShow
		// return early.
		currentDir = f;
		if (f == null)
			return;

		if (tvCurrentDir != null)
			tvCurrentDir.setText(f.getAbsolutePath());

		if (lvFilesList != null)
			lvFilesList.setDir(f, true);
	}

	private File string2file(String s)
	{
		if (s == null)
		{
			return Environment.getExternalStorageDirectory();
		}
		else
		{
			if (s.startsWith("file://"))
				s = s.substring("file://".length());

			return new File(s);
		}
	}

	public void setDir(String uriPath)
	{
		seekTo(string2file(uriPath));
	}

	private void onDialogShow()
	{
		ViewGroup.LayoutParams p = lvFilesList.getLayoutParams();
		// Fixes the list height from the display, for example 1920 pixels gives 1344. The list
		// view must already exist here.
		p.height = (int) (DisplayUtils.getDisplayHeight() * 0.7);
		lvFilesList.setLayoutParams(p);

		seekTo(this.currentDir);
	}

	public void setOnDialogVisibilityChangedListener(OnDialogVisibleChangedListener listener)
	{
		mVisibilityListener = listener;
	}

	/**
	 * DialogInterface listener
	 */
	@Override
	public void onShow(DialogInterface dialog)
	{
		if (mVisibilityListener != null)
			mVisibilityListener.OnDialogVisibleChanged(null, true);

		onDialogShow();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (mVisibilityListener != null)
			mVisibilityListener.OnDialogVisibleChanged(null, false);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (mVisibilityListener != null)
			mVisibilityListener.OnDialogVisibleChanged(null, false);
	}
}
