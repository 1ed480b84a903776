// Stand-in for Google Mobile Ads' full-screen AdActivity: a placeholder built in code.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView text = new TextView(this);
		text.setText("Ad");
		layout.addView(text);

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(v -> finish());
		layout.addView(close);

		setContentView(layout);
	}
}
