package cn.daltara.rescue;

import android.os.Bundle;

import cn.daltara.office.BaseFragmentActivity;
import cn.daltara.base.BaseFragment;
import cn.daltara.office.R;

/**
 * My rescue tasks: tab 0 the ongoing tasks, tab 1 the finished ones. TaskDetailActivity comes back
 * here with the extra "state" of the task it showed; a finished ("4") or cancelled ("5") task opens
 * the finished tab.
 */
public class MyTaskActivity extends BaseFragmentActivity implements TopIndicator.OnTopIndicatorListener {

	private TopIndicator mTopIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		mTopIndicator = (TopIndicator) findViewById(R.id.my_task_indicator);
		mTopIndicator.setOnTopIndicatorListener(this);
		String state = getIntent().getStringExtra("state");
		onIndicatorSelected("4".equals(state) || "5".equals(state) ? 1 : 0);
	}

	@Override
	public void onIndicatorSelected(int index) {
		mTopIndicator.setTabsDisplay(this, index);
		BaseFragment fragment = index == 0 ? new OnGoingFragment() : new FinishFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.my_task_container, fragment, fragment.getFragmentName()).commit();
	}
}
