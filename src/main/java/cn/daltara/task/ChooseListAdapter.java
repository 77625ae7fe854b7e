/*
 * Renders one row per entry of flag, each pairing a RoleBody from listMenu with a SlideSwitch
 * whose position comes from flag (1 means on, any other value off). Flipping a switch calls
 * changeAlwaysImg to send an add or delete GET request for that row's id, using the user read once
 * from the local database, and then writes 1 or 0 back into flag. The adapter keeps and edits the
 * array reference it was given, and getFlag returns that same reference, so the caller can read
 * the edited states from it.
 */
package cn.daltara.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.entity.RoleBody;
import cn.daltara.office.R;
import cn.daltara.util.Config;
import cn.daltara.util.Key;

import com.leaking.slideswitch.SlideSwitch;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class ChooseListAdapter extends BaseAdapter {

    private Activity activity;
    private List<RoleBody> listMenu;
    /**
     * Switch state per row, indexed like listMenu; its length, not listMenu's, sets the row count.
     */
    private int[] flag;
    private HttpUtils http;
    private Integer defaultIcon = R.drawable.logo;
    private DBHelper dbHelper = null;
    /**
     * Row from DBHelper.queryAllInfo; index 2 is sent as the userid parameter, so the array needs
     * at least three entries.
     */
    private String[] userInfo;

    public ChooseListAdapter(Activity activity, int[] flag, List<RoleBody> listMenu) {
        super();
        this.activity = activity;
        this.flag = flag;
        this.listMenu = listMenu;
        http = new HttpUtils();
        dbHelper = DBHelper.getDBHelperInstance(activity);
        // Read once here and never reassigned, so every request from this adapter uses the user
        // stored at construction.
        userInfo = dbHelper.queryAllInfo();
    }

    public int getCount() {
        // getView reads listMenu at the same position, so listMenu must hold at least flag.length
        // items.
        return flag.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new row on each call, so every row gets its own ViewMumber and its own slide
     * listener bound to this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewMumber viewMumber = new ViewMumber();
        convertView = LayoutInflater.from(activity).inflate(R.layout.choose_list_item, null);
        viewMumber.ivFlag = (ImageView) convertView.findViewById(R.id.iv_item_flag);
        viewMumber.tvBigTitle = (TextView) convertView.findViewById(R.id.tv_item_big_title);
        viewMumber.tvSmallTitle = (TextView) convertView.findViewById(R.id.tv_item_small_title);
        viewMumber.add_always_icon = (SlideSwitch) convertView.findViewById(R.id.add_always_icon);
        viewMumber.tv_item_title_linear = (LinearLayout) convertView.findViewById(R.id.tv_item_title_linear);
        viewMumber.frame_title = (TextView) convertView.findViewById(R.id.frame_title);
        if (flag[position] == 1) {
            viewMumber.add_always_icon.setState(true);
        } else {
            viewMumber.add_always_icon.setState(false);
        }
        // An Imgv of "0" forces the logo; otherwise the stored photo bytes are decoded, and the
        // logo is used when they are null or empty.
        if (listMenu.get(position).getImgv().equalsIgnoreCase("0")) {
            viewMumber.ivFlag.setImageResource(defaultIcon);
        } else {
            if (listMenu.get(position).getPhotobyte() == null || listMenu.get(position).getPhotobyte().length == 0) {
                viewMumber.ivFlag.setImageResource(defaultIcon);
            } else {
                Bitmap IVbm = BitmapFactory.decodeByteArray(listMenu.get(position).getPhotobyte(), 0, listMenu.get(position).getPhotobyte().length);
                viewMumber.ivFlag.setImageBitmap(IVbm);
            }
        }
        // Without a description, the single frame_title line shows the title and the two-line
        // block is hidden; with one, tvBigTitle and tvSmallTitle show title and description.
        if ("".equals(listMenu.get(position).getDescription()) || listMenu.get(position).getDescription() == null) {
            viewMumber.tv_item_title_linear.setVisibility(View.GONE);
            viewMumber.frame_title.setVisibility(View.VISIBLE);
            viewMumber.frame_title.setText(listMenu.get(position).getTitle());
            viewMumber.tvSmallTitle.setText(listMenu.get(position).getDescription());
        } else {
            viewMumber.tv_item_title_linear.setVisibility(View.VISIBLE);
            viewMumber.frame_title.setVisibility(View.GONE);
            viewMumber.tvBigTitle.setText(listMenu.get(position).getTitle());
            viewMumber.tvSmallTitle.setText(listMenu.get(position).getDescription());
        }
        //判断是否能开关
        if ("1812".equals(listMenu.get(position).getId()) || "1817".equals(listMenu.get(position).getId())) {
            // These two ids get a grey title and a switch that cannot slide, and the listener
            // below repeats the same id check before sending anything.
            viewMumber.tvBigTitle.setTextColor(Color.parseColor("#cccccc"));
            viewMumber.add_always_icon.setSlideable(false);
            viewMumber.add_always_icon.setColorTheme(Color.parseColor("#8CE5FD"));
        }
        // open and close send the request first and then record 1 or 0 in flag at once; the HTTP
        // callbacks only show a toast, so flag follows the switch, not the server's answer.
        viewMumber.add_always_icon.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                if (!"1812".equals(listMenu.get(position).getId()) && !"1817".equals(listMenu.get(position).getId())) {
                    changeAlwaysImg(true, listMenu.get(position).getId());
                    flag[position] = 1;
                }

            }

            @Override
            public void close() {
                if (!"1812".equals(listMenu.get(position).getId()) && !"1817".equals(listMenu.get(position).getId())) {
                    changeAlwaysImg(false, listMenu.get(position).getId());
                    flag[position] = 0;
                }
            }
        });
        return convertView;
    }


    public class ViewMumber {
        private ImageView ivFlag;
        private TextView tvBigTitle;
        private TextView tvSmallTitle;
        private SlideSwitch add_always_icon;
        private LinearLayout tv_item_title_linear;
        private TextView frame_title;
    }




    /**
     * Picks ADD_APPS or DEL_APPS, appends userid, pagetag and an appkey computed from those two
     * values, and sends an asynchronous GET. Example: isAdd false with pageTag "42" targets
     * DEL_APPS with pagetag=42.
     */
    public void changeAlwaysImg(final boolean isAdd, String pageTag) {
        String url = "";
        if (isAdd) {
            url = Config.ADD_APPS
                    + "?userid=" + userInfo[2] + "&pagetag=" + pageTag + "&appkey=" + Key.getAppKey(new String[]{userInfo[2], pageTag});
        } else {
            url = Config.DEL_APPS
                    + "?userid=" + userInfo[2] + "&pagetag=" + pageTag + "&appkey=" + Key.getAppKey(new String[]{userInfo[2], pageTag});
        }

        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(activity, "操作失败，请检查网络", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (isAdd) {
                            Toast.makeText(activity, "添加成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "删除成功", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * Returns the array this adapter edits, so changes made by the switches are visible through
     * it.
     */
    public int[] getFlag() {
        return flag;
    }

}
