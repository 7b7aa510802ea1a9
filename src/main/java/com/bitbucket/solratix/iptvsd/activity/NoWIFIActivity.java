/*
 * Shows a translucent, untitled dialog over this activity with an error message taken from the
 * launching intent's "type_err" extra and three buttons. One button opens the system wireless
 * settings, one finishes the activity, and one runs CheckTask against the server_link string. By
 * the integer that task returns, the activity either starts MediaPlayerActivity or changes the
 * message. Any dismissal of the dialog finishes the activity, and destroying the activity
 * dismisses the dialog.
 */
package com.bitbucket.solratix.iptvsd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.async.CheckTask;
import com.bitbucket.solratix.iptvsd.utils.TransparentProgressDialog;

import ru.sibset.android.liketv.sd.R;

public class NoWIFIActivity extends Activity {
	private Dialog dialog;
	private CheckTask checkTask;
	private TransparentProgressDialog pd;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_activity);

		// The message is read before the dialog exists and is put into the dialog's tv view below.
		String msg = getIntent().getStringExtra("type_err");
		
		dialog = new Dialog(this, android.R.style.Theme_Translucent);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cancelable, so the back key closes the dialog, and that dismissal reaches the dismiss
		// listener below, which finishes the activity.
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_wifi);

		text = dialog.findViewById(R.id.tv);
		text.setText(msg);

		Button wifiBtn = dialog.findViewById(R.id.btnwifi);
		wifiBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This activity stays open behind the settings screen, so the user can return and
				// press the retry button.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});

		Button cancelBtn = dialog.findViewById(R.id.btncancel);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		Button onWiFiBtn = dialog.findViewById(R.id.btnon);
		onWiFiBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The result text replaces this when onPostExecute runs; a code not in the switch
				// leaves this message showing.
				text.setText(getResources().getString(R.string.try_connect));

				// The check runs off the UI thread, so "try_connect" shows until its result comes
				// back to onPostExecute.
				checkTask = new CheckTask() {
					@Override
					protected void onPostExecute(Integer resultConnection) {
						// Only code 10 leaves this screen. Codes 3, -1 and 0 only change the
						// message, and -1 and 0 also turn it red. Nothing resets the colour, so a
						// 3 after a red 0 shows internet_no_ss in red.
						switch (resultConnection) {
						case 10:
							Intent intent = new Intent(getApplicationContext(), MediaPlayerActivity.class);
							startActivity(intent);
							finish();
							break;

						case 3:
							text.setText(getResources().getString(R.string.internet_no_ss));
							break;

						case -1:
						case 0:
							text.setTextColor(Color.RED);
							text.setText(getResources().getString(R.string.no_connection));
							break;

						default:
							break;
						}
					}
				};
				// Each press builds and runs a new task and overwrites checkTask, so an earlier
				// task still delivers its result to the same text view.
				checkTask.execute(getResources().getString(R.string.server_link));
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Log.d("checkactivity", "on show dialog");

			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// Cancel, the back key and the dismiss in onDestroy all come through here, which
				// ties the dialog's lifetime to the activity.
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Returns true only when the active network is connected and its type name is "WIFI". Mobile,
	 * any other type and no active network all give false.
	 */
	private boolean checkConnect() {

		boolean ret = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetworkInfo = conMan.getActiveNetworkInfo();
		if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {

			if (currentNetworkInfo.getTypeName().equals("WIFI")) {
				ret = true;
			} else if (currentNetworkInfo.getTypeName().equals("MOBILE")) {
				ret = false;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The dialog is attached to this activity's window, so it is dismissed as the activity
		// goes away.
		dialog.dismiss();
	}
}
