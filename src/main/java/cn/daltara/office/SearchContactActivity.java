/*
 * Shows the contact search screen with a key field and a cancel text that closes the activity.
 */
package cn.daltara.office;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class SearchContactActivity extends BaseActivity {
	private TextView tvCancelSearch;
	private EditText etSearchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contact);
		tvCancelSearch = (TextView) findViewById(R.id.tvCancelSearch);
		etSearchKey = (EditText) findViewById(R.id.etSearchKey);
		tvCancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SearchContactActivity.this.finish();

			}
		});

		// setFocusable only lets the field take focus. It neither requests focus nor opens the
		// keyboard.
		etSearchKey.setFocusable(true);

	}
}
