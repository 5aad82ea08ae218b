/*
 * Plain progress dialog that shows itself as soon as it is constructed; DialogChromeClient creates
 * it and dismisses it when loading completes.
 */
package com.fendafen.adsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.fendafen.adsdk.util.AssetBitmaps;

final class LoadingDialog extends Dialog {

	private ProgressBar progressBar;


	protected LoadingDialog(AdDialog adDialog, Context context) {
		super(context);
		// The bar must exist before show(), because show runs onCreate, which sets the bar as the
		// dialog's content.
		progressBar = new ProgressBar(context);
		show();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(new BitmapDrawable(AssetBitmaps.placeholder));
		setContentView(progressBar);
	}

	@Override
	protected final void onStop() {
		progressBar.setVisibility(View.GONE);
		progressBar = null;
		super.onStop();
	}
}
