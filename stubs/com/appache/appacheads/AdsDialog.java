/*
 * Stand-in for the AppAche ads SDK's full-screen ad, which no registry here serves and whose ad
 * network is not reachable: LoadAd always fails. Only a test's own call to setLoaded makes an ad
 * load; it then shows as a plain dialog, and closing it tells the listener.
 */
package com.appache.appacheads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AdsDialog extends DialogFragment {

	private AppAcheAdsListener listener;
	private boolean loaded;

	public void setListener(AppAcheAdsListener listener) {
		this.listener = listener;
	}

	public void LoadAd(String adUnitId, Context context) {
		loaded = false;
		if (listener != null) {
			listener.onFailed();
		}
	}

	/** For tests only: an ad has arrived. */
	public void setLoaded() {
		loaded = true;
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage("Ad")
				.setPositiveButton(android.R.string.ok, null).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		loaded = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
