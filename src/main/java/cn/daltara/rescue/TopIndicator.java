/*
 * Draws a two-tab header: a horizontal row of checkable labels, with a 4-pixel coloured bar
 * stacked beneath it. Clicking a tab only reports its index to the listener and changes nothing
 * visible. The owner must then call setTabsDisplay, which recolours the labels and slides the bar,
 * while mUnderLineFromX carries the bar's last position from one call to the next. Tab and bar
 * widths come from the screen width, not from this view's measured width.
 */
package cn.daltara.rescue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import cn.daltara.office.R;

import java.util.ArrayList;
import java.util.List;

public class TopIndicator extends LinearLayout {
    private static final String TAG = "TopIndicator";
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
    /**
     * The number of labels sets both how many tabs are built and the bar width, which is the
     * screen width divided by this count.
     */
    private CharSequence[] mLabels = {"进行中", "已完成"};
    private OnTopIndicatorListener mTabListener;
    private View mUnderLine;
    private int mUnderLineWidth;
    private int mScreenWidth;
    /**
     * Where the last slide ended; starts at 0 because the bar is first laid out under tab 0.
     */
    private int mUnderLineFromX = 0;
    
	public TopIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public TopIndicator(Context context, AttributeSet attrs) {
		// Delegates with defStyleAttr 0, so each constructor runs init exactly once.
		this(context, attrs, 0);
	}

	public TopIndicator(Context context) {
		super(context);
        init(context);
	}
	
	private void init(Context context) {
		setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(250, 250, 250));
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        // Integer division: on a 1080-pixel-wide screen with two labels the bar is 540 pixels
        // wide; any remainder pixels are dropped.
        mUnderLineWidth = mScreenWidth / mLabels.length;
        
        mUnderLine = new View(context);
        mUnderLine.setBackgroundColor(Color.rgb(82, 159, 242));
        // Height is 4 raw pixels, not density-independent units.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(mUnderLineWidth, 4);
        
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topLayout.setOrientation(HORIZONTAL);
        
        LayoutInflater mInflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 on every tab splits the row's spare width evenly between the tabs.
        innerParams.weight = 1;
        innerParams.gravity = Gravity.CENTER;
        final int size = mLabels.length;
        for (int i = 0; i < size; i++) {
        	// A final copy of the loop counter, so each click listener reports its own tab index.
        	final int index = i;
            final View tabView = mInflater.inflate(R.layout.top_indicator_item, null);
            final CheckedTextView item_name = (CheckedTextView)tabView.findViewById(R.id.item_name);
            item_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            item_name.setCompoundDrawablePadding(10);
            item_name.setText(mLabels[index]);
            item_name.setTextSize(15);
            topLayout.addView(tabView, innerParams);
            // The tag holds the tab index, which setTabsDisplay compares against instead of the
            // list position.
            item_name.setTag(index);
            mCheckedList.add(item_name);
            mViewList.add(tabView);
            
            // The click only forwards the index; the highlight and bar stay put until
            // setTabsDisplay is called.
            tabView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != mTabListener) {
						mTabListener.onIndicatorSelected(index);
					}
				}
			});
            
            // Tab 0 starts checked in blue and the others in dark gray, matching the bar's
            // starting position of 0.
            if (i == 0) {
                item_name.setChecked(true);
                item_name.setTextColor(Color.rgb(82, 159, 242));
            } else {
            	item_name.setChecked(false);
                item_name.setTextColor(Color.rgb(51, 51, 51));
            }
        }
        
        // The tab row is added before the bar so that, in this vertical layout, the bar sits below
        // the labels.
        addView(topLayout, topParams);
        addView(mUnderLine, lineParams);
	}
	
	/**
	 * Any label whose tag equals index is checked in blue and all others go gray; the bar is
	 * animated even when no tag matches.
	 */
	public void setTabsDisplay(Context context, int index) {
		CheckedTextView item_name;
		final int size = mCheckedList.size();
		for(int i = 0; i < size; i++) {
			item_name = mCheckedList.get(i);
			int currentIndex = (Integer) item_name.getTag();
			if (currentIndex == index) {
				item_name.setChecked(true);
				item_name.setTextColor(Color.rgb(82, 159, 242));
			} else {
				item_name.setChecked(false);
				item_name.setTextColor(Color.rgb(51, 51, 51));
			}
		}
		
		doUnderLineAnimation(index);
	}

    private void doUnderLineAnimation(int index) {
		// 准备动画
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				mUnderLineFromX, mUnderLineWidth * index, 0, 0);
		// The slide runs from the previous end to width times index, for example from 0 to 540
		// pixels when tab 1 is chosen with a 540-pixel bar.
		localTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// fillAfter keeps the bar drawn at its end point, while its layout position stays at 0;
		// this is why each slide starts from mUnderLineFromX.
		localTranslateAnimation.setFillAfter(true);
		localTranslateAnimation.setDuration(150);
		mUnderLine.startAnimation(localTranslateAnimation);

		// Saved so the next slide starts where this one ended, not at the layout position.
		mUnderLineFromX = mUnderLineWidth * index;
	}
	/**
     * 对外公布Tab监听接口
     */
    public void setOnTopIndicatorListener(OnTopIndicatorListener tabListener) {
        // Only one listener is kept; a new one replaces the old, and null stops click reports.
        mTabListener = tabListener;
    }
    /**
     * Tab选择监听接口
     */
    public interface OnTopIndicatorListener {
        public void onIndicatorSelected(int index);
    }
}
