/*
 * Confirmation screen for blacklisting one number: it shows the number passed in the "Number"
 * extra, and on OK stores it through DatabaseTools.insertRule, shows a toast and closes; Cancel
 * closes without writing anything.
 */
package com.velvalia.teleblocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvalia.teleblocker.database.DatabaseTools;

public class BlacklistAddActivity extends Activity {
	@SuppressWarnings("unused")
	private final String TAG = "MenuAddActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_add_view);
		
		this.setTitle(R.string.main_str_add_to_black_list);
		Intent intent = getIntent();
		// Declared final so both click listeners can capture it; if the caller sent no "Number"
		// extra this is null, and the prompt and toast show the text null.
		final String number = intent.getStringExtra("Number");
		
		TextView content = (TextView)findViewById(R.id.id_blacklist_add_content);
		content.setText(getString(R.string.main_str_add_this_number) + number + getString(R.string.main_str_add_to_black_list));
		
		Button ok = (Button)findViewById(R.id.id_blacklist_add_ok);
		Button cancel = (Button)findViewById(R.id.id_blacklist_add_cancel);
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two zeros and the empty last argument are the same for every number added
				// here; only the number varies.
				DatabaseTools.insertRule(BlacklistAddActivity.this
						, 0, 0, number, "");
				
				Toast.makeText(BlacklistAddActivity.this
						, getString(R.string.main_str_added) + number + getString(R.string.main_str_add_to_black_list)
						, Toast.LENGTH_SHORT).show();
				BlacklistAddActivity.this.finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlacklistAddActivity.this.finish();
			}
		});
	}

}
