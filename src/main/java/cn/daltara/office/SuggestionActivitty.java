/*
 * Feedback screen: the user writes a suggestion and contact details, and submit sends both, with
 * user fields from the local DB, through NetUtil.submitSuggestion on a worker thread while a
 * progress dialog shows. The string result comes back to resultHandler on the UI thread, which
 * clears the form on "true". Tapping the customer service row opens the dialer with a number taken
 * from the label text.
 */
package cn.daltara.office;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.db.DBHelper;
import cn.daltara.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SuggestionActivitty extends BaseActivity implements View.OnClickListener {

    private TextView suggestionBackBtn;
    private Button suggestion_submit;
    private EditText suggestion_edit;
    private EditText suggestion_connect;
    private DBHelper dbHelper = null;
    private String[] userInfo;
    /**
     * The what code the worker thread uses when posting submission results to resultHandler.
     */
    private static final int SUGGESTION_SUBMIT = 1;//提交意见反馈
    private RelativeLayout customer_dial;//客服电话
    private TextView telephone_text;
    private ProgressDialog submitPro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        dbHelper = DBHelper.getDBHelperInstance(this);
        // userInfo[2] and userInfo[4] are sent with every submission.
        userInfo = dbHelper.queryAllInfo();
        suggestionBackBtn = (TextView) findViewById(R.id.suggestionBackBtn);
        suggestion_submit = (Button) findViewById(R.id.suggestion_submit);
        customer_dial = (RelativeLayout) findViewById(R.id.customer_dial);
        suggestion_edit = (EditText) findViewById(R.id.suggestion_edit);
        suggestion_connect = (EditText) findViewById(R.id.suggestion_connect);
        telephone_text = (TextView) findViewById(R.id.telephone_text);
        suggestionBackBtn.setOnClickListener(this);
        suggestion_submit.setOnClickListener(this);
        customer_dial.setOnClickListener(this);
    }

    public static void actionStart(Context context){
        Intent intent = new Intent(context,SuggestionActivitty.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggestionBackBtn:
                finish();
                break;
            case R.id.customer_dial:
                // The label must contain a full-width colon; the number is the text after it, up
                // to any full-width parenthesis, e.g. "Tel：12345（9-18）" gives "12345".
                String telephone = telephone_text.getText().toString().split("：")[1].split("（")[0];
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + telephone));
                startActivity(intent);
                break;
            case R.id.suggestion_submit:
                // Both fields are required after trimming; otherwise only a toast shows and
                // nothing is sent.
                if (!"".equals(suggestion_edit.getText().toString().trim())
                        && !"".equals(suggestion_connect.getText().toString().trim())){
                    // The dialog stays up until resultHandler or the offline branch dismisses it.
                    submitPro = ProgressDialog.show(this,"提示","正在提交中，请稍等…");
                    suggestionSubmit();
                }else{
                    Toast.makeText(this,"反馈内容和联系方式都不能为空。",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    public void suggestionSubmit(){
        submitPro.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.checkNet(SuggestionActivitty.this)){
                    String result = null;
                    try {
                        // userInfo[4] and both typed texts are URL-encoded as UTF-8 and
                        // userInfo[2] is sent as is; if encoding throws, result stays null and is
                        // still posted.
                        result = NetUtil.submitSuggestion
                                    (userInfo[2],
                                     URLEncoder.encode(userInfo[4],"UTF-8"),
                                     URLEncoder.encode(suggestion_edit.getText().toString().trim(),"UTF-8"),
                                     URLEncoder.encode(suggestion_connect.getText().toString().trim(),"UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = SUGGESTION_SUBMIT;
                    msg.obj = result;
                    resultHandler.sendMessage(msg);
                }else{
                    // Offline: the dialog closes, NetUtil.setNetworkMethod is called and no
                    // message is posted.
                    submitPro.dismiss();
                    NetUtil.setNetworkMethod(SuggestionActivitty.this);
                }
            }
        }).start();
    }

    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUGGESTION_SUBMIT://提交意见反馈
                    String result = (String) msg.obj;
                    // An empty string means failure; "true" means success and empties both fields;
                    // any other value, null included, only closes the dialog.
                    if ("".equals(result)) {
                        Toast.makeText(getApplicationContext(), "提交意见反馈失败", Toast.LENGTH_LONG).show();
                        submitPro.dismiss();
                    } else if ("true".equals(result)) {
                        Toast.makeText(getApplicationContext(), "提交意见反馈成功", Toast.LENGTH_LONG).show();
                        suggestion_edit.setText("");//置空输入的反馈内容
                        suggestion_connect.setText("");//置空联系方式文本
                        submitPro.dismiss();
                    }else{
                        submitPro.dismiss();
                    }
                    break;
            }
        }
    };
}
