/*
 * Button handler that closes whichever dialog raised the click.
 */
package com.fendafen.adsdk.view;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	
	DismissListener(AdDialog dialog) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
