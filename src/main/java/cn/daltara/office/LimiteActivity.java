/*
 * Shows a fixed layout whose back button only closes it; the static actionStart builds the
 * explicit intent, so callers can open the screen with just a Context.
 */
package cn.daltara.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class LimiteActivity extends BaseActivity {
	private ImageButton limiteBackBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_limite);
		limiteBackBtn = (ImageButton) findViewById(R.id.limiteBackBtn);
		limiteBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, LimiteActivity.class);
		context.startActivity(intent);
	}
}
