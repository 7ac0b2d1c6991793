/*
 * Builds an upgrade prompt from a VersionInfo without showing it; the caller shows the returned
 * Dialog. Upgrade dismisses the prompt and hands the download address to whatever handles
 * ACTION_VIEW for that URI. Cancel only dismisses.
 */
package com.renratro.easy_car.common.internet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.tools.MyLog;
import com.renratro.easy_car.common.tools.TextUtils;
import com.renratro.easy_car.driver.R;

/**
 * The dialog offering a new version: its name as the title, its notes as the message, upgrade
 * (opens the download address) and cancel.
 */
public class NewVersionDialog {

	public static Dialog createNewVersionDialog(final Context context, final VersionInfo versionInfo) {
		String title = context.getString(R.string.find_new_version);
		// The version name is added after a space only when it is not empty. For example, the name
		// 2.1 gives the find-new-version text followed by " 2.1".
		if (!TextUtils.isEmpty(versionInfo.getVersionName())) {
			title = title + " " + versionInfo.getVersionName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(versionInfo.getDescription());
		builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openDownloadUrl(context, versionInfo.getDownloadUrl());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	private static void openDownloadUrl(Context context, String url) {
		// When the address is empty, nothing opens, but the dialog has already been dismissed.
		if (TextUtils.isEmpty(url)) {
			MyLog.e(NewVersionDialog.class, "no download url");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyLog.e(NewVersionDialog.class, "no activity to open " + url);
		}
	}
}
