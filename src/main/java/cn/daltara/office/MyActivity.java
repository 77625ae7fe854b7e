/*
 * Shows the photos saved for one inspection folder on external storage in a grid and uploads them
 * as base64 text in 400K-character chunks. onCreate binds the views, starts a background scan
 * whose end message makes data2View fill the grid, then wires the buttons. Pressing upload starts
 * at most three UploadRunnable threads; each finished image posts progress 100 to handlerProgress,
 * which on the main thread starts the image at curMaxIndex, so no more than three run at once.
 * doneCount counts ended images, and the one that reaches mImgs.size() sends message 11 to handler
 * for the final status, while the others send 22 for a progress update.
 */
package cn.daltara.office;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltara.util.CommonFunction;
import cn.daltara.util.ImageFloder;
import cn.daltara.util.NetUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the folder-picker callback and as the grid's multi-choice action-mode listener; its
 * three Handler fields are created while the activity is built on the main thread, so their
 * messages are handled there.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyActivity extends Activity implements
        ListImageDirPopupWindow.OnImageDirSelected,
        AbsListView.MultiChoiceModeListener {

    private GridView mGirdView;// 显示的GridView
    private TextView tvTxt, hiddenTextView, mImageCount;
    private RelativeLayout idbottomly;
    private Button btnUpload, btnAllSelected;
    private List<String> mImgs;// 路径下所有的图片
    private ProgressDialog mProgressDialog;
    private MyAdapter mAdapter;
    private ProgressBar progressBar;
    /**
     * Holds the folder paths already recorded during the scan; the scan sets it to null when it
     * ends.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();// 存储的文件夹的路径
    /**
     * Largest image count found in one scanned folder; it decides which folder the scan keeps in
     * mImgDir.
     */
    private int mPicsSize;// 最多的图片数量
    /**
     * Folder whose images are shown and uploaded; data2View, the scan and selected each reassign
     * it.
     */
    private File mImgDir;//路径
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Sum of image counts over the scanned folders, added to from the scan thread.
     */
    int totalCount = 0;
    private static final int MENU_SELECT_ALL = 0;
    private TextView mActionText;
    /**
     * Grid position to checked state, updated in action mode and emptied by the deselect menu
     * item.
     */
    private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private ImageView title_iv;
    private int mScreenHeight;
    /**
     * Number of images whose upload has been started, and so also the index of the next one to
     * start; only main-thread code changes it after the upload click.
     */
    private int curMaxIndex = 0;
    // Uploads ended so far and whether one failed; the last one to end reports.
    private AtomicInteger doneCount = new AtomicInteger();
    private volatile boolean uploadFailed;


    /**
     * The order is fixed: the custom title feature has to be requested before setContentView adds
     * content, and the title layout is set only after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自定义标题栏
        setContentView(R.layout.upload);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar_upload);
        // 获取Android手机screen信息
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Screen height in pixels is read from the default display's metrics.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        // initView must run first because getImages and initEvent use the views it looks up.
        this.initView();
        this.getImages();
        this.initEvent();
    }

    private void initView() {
        mGirdView = (GridView) findViewById(R.id.upload_gridview);
        tvTxt = (TextView) findViewById(R.id.tvTxt);
        hiddenTextView = (TextView) findViewById(R.id.Hidden_textview);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        btnAllSelected = (Button) findViewById(R.id.btnAllSelected);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.mImageCount = (TextView) findViewById(R.id.gTxt);
        this.idbottomly = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        this.title_iv = (ImageView) findViewById(R.id.title_upload_tv);
        // Tapping the title image ends the activity with result code 4, the same code the back key
        // returns.
        this.title_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(4, null);
                finish();
            }
        });

    }

    /**
     * Runs on the main thread once the scan's message arrives; it rebuilds mImgDir from the intent
     * extras and binds the grid to every name in that folder.
     */
    private void data2View() {
        /**获取Intent中 bundle对象*/
        Bundle bun = getIntent().getExtras();
        String CheckID = bun.getString("CheckID");
        String CarNO = bun.getString("CarNO");
        // Folder path is external storage + "/huaaocheck/" + CheckID + "-" + CarNO; with CheckID
        // "12" and CarNO "A1" the folder is ".../huaaocheck/12-A1/".
        mImgDir = new File(Environment.getExternalStorageDirectory() + "/huaaocheck/" + CheckID + "-" + CarNO + "/");

        // Takes every name File.list returns, with no extension filter and in whatever order list
        // yields; grid positions and upload order follow this list.
        mImgs = Arrays.asList(mImgDir.list());
        mAdapter = new MyAdapter(getApplicationContext(), mImgs,
                R.layout.grid_item, mImgDir.getAbsolutePath());
        // Starts the adapter's viewList empty, set here before the grid reads from the adapter.
        mAdapter.viewList = new LinkedList<>();
        mGirdView.setAdapter(mAdapter);
        mImageCount.setText("本次认证共" + mImgs.size() + "张图片");
        //单击事件
        mGirdView.setOnItemClickListener(new ItemClickListener());

        // The adapter's idle flag is true only while the grid is not scrolling; when scrolling
        // settles the grid is redrawn with the flag set again.
        mAdapter.setIdel(true);
        mGirdView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    mAdapter.setIdel(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setIdel(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Checks storage and the folder on the main thread, then scans off the main thread under a
     * progress dialog; the dialog is dismissed and the grid filled only when mHandler gets the
     * scan's end message.
     */
    private void getImages() {

        /**获取Intent中 bundle对象*/
        Bundle bun = getIntent().getExtras();
        String CheckID = bun.getString("CheckID");
        String CarNO = bun.getString("CarNO");
        String path = Environment.getExternalStorageDirectory() + "/huaaocheck/" + CheckID + "-" + CarNO + "/";
        File file = new File(path);

        // Without mounted external storage only a toast is shown and the grid stays unbound.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        } else if (file.exists()) {

            mGirdView.setVisibility(View.VISIBLE);
            idbottomly.setVisibility(View.VISIBLE);
            // The dialog stays up until mHandler dismisses it, so every exit of the thread below
            // must send its end message.
            mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
            //启动一个子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Queries MediaStore for JPEG and PNG rows ordered by modification time; the
                    // rows only drive the loop, since each is mapped to the same folder path.
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = MyActivity.this
                            .getContentResolver();
                    // 只查询jpeg和png的图片
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED);

                    // Logs the number of matching rows; with zero rows the loop records nothing
                    // but the end message is still sent.
                    Log.e("TAG", mCursor.getCount() + "");
                    while (mCursor.moveToNext()) {
                        // Every row yields the same File for path, so mDirPaths lets only the
                        // first row record the folder and the rest hit the continue.
                        File parentFile = new File(path);

                        if (parentFile == null)
                            continue;
                        String dirPath = parentFile.getAbsolutePath();
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                            // 初始化imageFloder
                            ImageFloder imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);
                            // Counts names ending in .jpg, .png or .jpeg; a folder with 5 such
                            // files and 2 others gives picSize 5.
                            int picSize = parentFile.list(
                                    //过滤，都是图片结尾的时候
                                    new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            if (filename.endsWith(".jpg")
                                                    || filename.endsWith(".png")
                                                    || filename.endsWith(".jpeg"))
                                                return true;
                                            return false;
                                        }
                                    }).length;
                            totalCount += picSize;

                            imageFloder.setCount(picSize);
                            mImageFloders.add(imageFloder);

                            // Keeps the folder with the most images; a strict greater-than means a
                            // tie leaves the first folder in place.
                            if (picSize > mPicsSize) {
                                mPicsSize = picSize;
                                mImgDir = parentFile;
                            }
                        }

                    }
                    // The cursor is closed before the end message, which is sent even when no
                    // folder was recorded.
                    mCursor.close();
                    // 扫描完成，辅助的HashSet也就可以释放内存了
                    mDirPaths = null;
                    // 通知Handler扫描图片完成
                    mHandler.sendEmptyMessage(0x110);

                }
            }).start();
        } else if (file.exists()) {
            mGirdView.setVisibility(View.VISIBLE);
            idbottomly.setVisibility(View.VISIBLE);
            mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = MyActivity.this
                            .getContentResolver();
                    // 只查询jpeg和png的图片
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED);

                    Log.e("TAG", mCursor.getCount() + "");
                    while (mCursor.moveToNext()) {
                        File parentFile = new File(path);
                        if (parentFile == null)
                            continue;
                        String dirPath = parentFile.getAbsolutePath();
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                            // 初始化imageFloder
                            ImageFloder imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);
                            int picSize = parentFile.list(
                                    //过滤，都是图片结尾的时候
                                    new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            if (filename.endsWith(".jpg")
                                                    || filename.endsWith(".png")
                                                    || filename.endsWith(".jpeg"))
                                                return true;
                                            return false;
                                        }
                                    }).length;
                            totalCount += picSize;
                            imageFloder.setCount(picSize);
                            mImageFloders.add(imageFloder);

                            if (picSize > mPicsSize) {
                                mPicsSize = picSize;
                                mImgDir = parentFile;
                            }
                        }

                    }
                    mCursor.close();
                    // 扫描完成，辅助的HashSet也就可以释放内存了
                    mDirPaths = null;
                    // 通知Handler扫描图片完成
                    mHandler.sendEmptyMessage(0x110);

                }
            }).start();
        } else {
            // When the folder does not exist the hidden notice is shown and no scan or dialog is
            // started.
            hiddenTextView.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "本次认证您还没有拍摄图片！", Toast.LENGTH_LONG).show();
            return;
        }


    }

    /**
     * Opens iImageView for the tapped image with its full path and bare file name.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent intent = new Intent(MyActivity.this, iImageView.class);

            //图片的地址
            String mImg = mImgDir + "/" + mImgs.get(position);
            /**
             * 把图片的地址，传给iImageview
             */
            intent.putExtra("mImg", mImg);
            // Passes the bare file name under "m" next to the full path under "mImg".
            intent.putExtra("m", mImgs.get(position));
            startActivity(intent);
            // Finishes this activity after starting the viewer, so it is not kept on the back
            // stack.
            finish();
        }

    }

    /**
     * 扫描完成后绑定显示的数据
     */
    private Handler mHandler = new Handler() {
        // Reads no field of the message; any message ends the loading dialog and binds the grid.
        public void handleMessage(android.os.Message msg) {
            mProgressDialog.dismiss();
            data2View();
        }

    };
    /**
     * Shows upload status; 22 comes after each image that is not the last to end, 11 once from the
     * image that brings doneCount to mImgs.size().
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    // Progress uses images started, not finished: with 10 images and curMaxIndex 5
                    // the bar shows (5 / 10) * 100 = 50.
                    progressBar.setProgress((int) (((float) curMaxIndex / (float) mImgs.size()) * 100));
                    tvTxt.setText("正在上传第" + curMaxIndex + "张图片,共" + mImgs.size() + "张图片");
                    break;
                case 11:
                    // Success needs every image started and no failure; when uploadFailed is set
                    // the upload button returns so the user can start again.
                    if (curMaxIndex == mImgs.size() && !uploadFailed) {
                        Toast.makeText(MyActivity.this, curMaxIndex + "张图片上传成功", Toast.LENGTH_LONG).show();
                        tvTxt.setText(curMaxIndex + "张图片上传成功");
                        progressBar.setProgress((int) (((float) curMaxIndex / (float) mImgs.size()) * 100));
                        tvTxt.setVisibility(View.VISIBLE);
                    } else if (uploadFailed) {
                        // Bringing the upload button back lets the click handler reset the
                        // counters and start over from the first image.
                        btnUpload.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                        tvTxt.setText("图片未完全上传，请重传");
                        Toast.makeText(MyActivity.this, "图片未完全上传，请重传", Toast.LENGTH_LONG).show();
                    }
                    break;

            }

        }
    };

    /**
     * Wires the upload button, which starts the first uploads, and the all-select toggle.
     */
    private void initEvent() {
        this.btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnUpload.setVisibility(View.GONE);
                btnAllSelected.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvTxt.setVisibility(View.VISIBLE);
                // Counters reset before any thread starts so a new run is not mixed with the last
                // one's counts.
                doneCount.set(0);
                uploadFailed = false;
                String path = mImgDir.getAbsolutePath();
                // 最多同时启动3个上传线程
                if (mImgs.size() < 3) {
                    // curMaxIndex = min(size, 3): 2 images start 2 threads, 10 images start 3 and
                    // leave curMaxIndex at 3 for handlerProgress.
                    curMaxIndex = mImgs.size();
                } else {
                    curMaxIndex = 3;
                }
                for (int i = 0; i < curMaxIndex; i++) {
                    String photoname = mImgs.get(i);
                    String tempPath = path + "/" + photoname;
                    // File names must have at least two "-"-separated parts, and four for the
                    // marker names, or the index below throws on the main thread.
                    String[] spStr = photoname.split("-");
                    String ItemID = spStr[1].trim();
                    String CheckID = spStr[0].trim();
                    String name = "";
                    // Marker names keep their fourth part as suffix: "12-7-其它-3.jpg" splits to
                    // ["12","7","其它","3.jpg"] and is sent as "12-7-3.jpg".
                    if (photoname.contains("其它") || photoname.contains("维修清单") || photoname.contains("4S店系统截屏")
                            || photoname.contains("维修部位")) {
                        String tm = spStr[3];
                        name = CheckID + "-" + ItemID + "-" + tm;
                    } else {
                        // Other names are sent as CheckID-ItemID plus "[must].jpg" or ".jpg";
                        // "12-7-[must].jpg" becomes "12-7[must].jpg". handlerProgress repeats this
                        // naming and must be kept in step.
                        if (photoname.contains("[must]")
                                && !photoname.contains("维修清单")
                                && !photoname.contains("4S店系统截屏")
                                && !photoname.contains("维修部位")) {
                            name = CheckID + "-" + ItemID + "[must].jpg";
                        } else {
                            name = CheckID + "-" + ItemID + ".jpg";
                        }
                    }
                    // Each thread gets its grid index as order, used as the progress message's
                    // what and sent with every chunk.
                    new Thread(new UploadRunnable(tempPath, i, ItemID, name)).start();
                }
            }
        });

        // Chooses from the button's current label: while it reads 全选 it calls AllSelected(0),
        // otherwise AllSelected(1), then swaps the label.
        this.btnAllSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果为按钮上为全选的时候
                if (btnAllSelected.getText().equals("全选")) {
                    mAdapter.AllSelected(0);
                    btnAllSelected.setText("全不选");
                } else {
                    mAdapter.AllSelected(1);
                    btnAllSelected.setText("全选");
                }

            }
        });
    }

    /**
     * The folder argument is not read; the folder comes from the MemberID extra, and the grid is
     * rebound to its images.
     */
    @Override
    @SuppressLint("SdCardPath")
    public void selected(ImageFloder folder) {
        /**获取Intent中 bundle对象*/
        Bundle bun = getIntent().getExtras();
        String MemberID = bun.getString("MemberID");

        mImgDir = new File(Environment.getExternalStorageDirectory() + "/huaaocheck/" + MemberID + "/");

        // This filter also accepts .bmp, unlike the scan's filter.
        mImgs = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg") || filename.endsWith(".bmp"))
                    return true;
                return false;

            }
        }));

        mAdapter = new MyAdapter(getApplicationContext(), mImgs,
                R.layout.grid_item, mImgDir.getAbsolutePath());
        mGirdView.setAdapter(mAdapter);
        // Makes this activity receive the grid's action-mode callbacks below.
        mGirdView.setMultiChoiceModeListener(this);

    }

    /**
     * Uploads one image on its own thread: path is the file to read, order its list index, ItemID
     * and Name the values sent with each chunk.
     */
    class UploadRunnable implements Runnable {
        String path;
        int order;
        String ItemID;
        String Name;

        UploadRunnable(String pathStr, int order, String ItemID, String name) {
            this.path = pathStr;
            this.order = order;
            this.ItemID = ItemID;
            this.Name = name;
        }

        /**
         * On success UploadImage sends the 100 progress and the done count; on an exception the
         * catch sends them, so each image ends exactly one way and the next can start.
         */
        public void run() {

            // A worker thread has no Looper of its own; prepare() gives it one so code run here
            // may create Handlers. loop() at the end runs what was queued, then returns as the looper
            // is quit.
            Looper.prepare();
            try {
                // step1：读取文件bitmap
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 keeps two bytes per pixel, half of ARGB_8888, to lower memory while up
                // to three images decode at once.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                // A sample size of 1 decodes at full resolution, so the upload carries every
                // pixel.
                opt.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                Log.d("ywdemo", "取文件成功");
                // step2：转换为base64

                String str = CommonFunction.bitmapToBase64(bitmap);
                // The bitmap is recycled only after its base64 text is built, since encoding still
                // reads its pixels.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Asks the VM to collect the freed bitmap memory before the long upload starts.
                System.gc();
                Log.d("ywdemo", "转换为base64成功");
                Log.d("ywdemo", "开始上传图片长度为:" + str.length());

                // Runs on this worker thread, so the chunked requests do not block the main
                // thread.
                UploadImage(order, str, ItemID, this.Name);
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception e) {
                    Log.d("ywdemo", "处理异常");
                    e.printStackTrace();
                }
                // The image ends failed: the next one still starts and the last to end reports.
                uploadFailed = true;
                // Sends progress 100 for this order so handlerProgress starts the next waiting
                // image as it would after a success.
                Message msg = handlerProgress.obtainMessage(order);
                msg.getData().putInt("progressValue", 100);
                handlerProgress.sendMessage(msg);
                // Same rule as the end of UploadImage: the image that takes doneCount to
                // mImgs.size() sends 11, every other sends 22.
                handler.sendEmptyMessage(doneCount.incrementAndGet() == mImgs.size() ? 11 : 22);
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * Runs on the main thread, one message per chunk; only a value of 100, an ended image, starts
     * another upload, so at most three stay in flight.
     */
    Handler handlerProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("ywdemo", "当前值:" + String.valueOf(msg.what));
            // A message with no "progressValue" reads as 0 and is only logged.
            int progressValue = msg.getData().getInt("progressValue");
            // 一张图片上传完成后，启动下一张的上传
            if (progressValue == 100) {
                // Once every image has been started the remaining 100 messages do nothing.
                if (curMaxIndex < mImgs.size()) {
                    String path = mImgDir.getAbsolutePath();
                    String photoname = mImgs.get(curMaxIndex);
                    String tempPath = path + "/" + photoname;
                    String name;
                    // Same naming rule as the upload click; a name with too few "-" parts throws
                    // here on the main thread.
                    String[] spStr = photoname.split("-");
                    String ItemID = spStr[1].trim();
                    String CheckID = spStr[0].trim();
                    if (photoname.contains("其它") || photoname.contains("维修清单") || photoname.contains("4S店系统截屏")
                            || photoname.contains("维修部位")) {
                        String tm = spStr[3];
                        name = CheckID + "-" + ItemID + "-" + tm;
                    } else {
                        if (photoname.contains("[must]")
                                && !photoname.contains("维修清单")
                                && !photoname.contains("4S店系统截屏")
                                && !photoname.contains("维修部位")) {
                            name = CheckID + "-" + ItemID + "[must].jpg";
                        } else {
                            name = CheckID + "-" + ItemID + ".jpg";
                        }
                    }
                    new Thread(new UploadRunnable(tempPath, curMaxIndex, ItemID, name)).start();
                    // Incremented only after the thread is made, so the started image's order
                    // equals the old curMaxIndex.
                    curMaxIndex++;
                }
            }
        }
    };

    /**
     * Splits the base64 text into pages of at most 409,600 characters, posts them one after
     * another with their 1-based page number and total, reports chunk progress, then counts the
     * image as done.
     */
    private void UploadImage(int order, String imageStr, String ItemID, String name) {
        Bundle bun = getIntent().getExtras();
        // CheckID comes from the activity's extras, not from the file name's first part used for
        // the sent name.
        String CheckID = bun.getString("CheckID");

        // 每次上传的分段长度
        final int oneUploadSize = 1024 * 400;
        int count = 0;
        int page = 0;
        // page = ceil(length / 409600): length 1,000,000 leaves 180,800, so page is 2 + 1 = 3.
        count = imageStr.length() % oneUploadSize;
        Log.d("ywdemo", "总大小:" + String.valueOf(imageStr.length()));
        // An exact multiple needs no extra page; an empty string gives page 0, so nothing is
        // posted but the image still counts as done.
        if (count == 0) {
            page = imageStr.length() / oneUploadSize;
        } else {
            page = imageStr.length() / oneUploadSize + 1;
        }

        for (int i = 1; i <= page; i++) {
            Log.d("ywdemo", "上传序号:" + i);
            // Page i starts at (i - 1) * 409600: for 3 pages the starts are 0, 409600 and 819200.
            int startIndex = (i - 1) * oneUploadSize;
            //最后一次
            if (i == page) {
                // The last page takes the rest of the string, shorter than a full page unless
                // length divides exactly.
                NetUtil.PostRequestHelper(imageStr.substring(startIndex), i, page, String.valueOf(imageStr.length()), String.valueOf(order), CheckID, ItemID, name, "YOUR_UPLOAD_KEY");
            } else {
                NetUtil.PostRequestHelper(imageStr.substring(startIndex, startIndex + oneUploadSize), i, page, String.valueOf(imageStr.length()), String.valueOf(order), CheckID, ItemID, name, "YOUR_UPLOAD_KEY");
            }

            Log.d("ywdemo", String.valueOf(i * 1.0 / (float) page * 100.0));
            Message msg = new Message();
            msg.what = order;
            Bundle bundle = new Bundle();
            // Percent for page i of 3 is 33, 66 and then 100; only the last reaches 100 and lets
            // handlerProgress start the next image.
            bundle.putInt("progressValue", (int) (i * 1.0 / (float) page * 100.0));
            msg.setData(bundle);
            // Sent from the worker thread and handled on the main thread where handlerProgress was
            // created.
            handlerProgress.sendMessage(msg);
        }
        //最后一个
        if (doneCount.incrementAndGet() == mImgs.size()) {
            // The atomic increment lets exactly one thread see the total, even when uploads end
            // together.
            handler.sendEmptyMessage(11);
        } else {
            handler.sendEmptyMessage(22);
        }

    }

    /**************多选和单选******************************/
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Applies the action mode's select-all or deselect-all item to every grid position and
        // mirrors it in mSelectMap; returning true marks the click handled.
        switch (item.getItemId()) {
            case R.id.menu_select:
                for (int i = 0; i < mGirdView.getCount(); i++) {
                    mGirdView.setItemChecked(i, true);
                    mSelectMap.put(i, true);
                }
                break;
            case R.id.menu_unselect:
                // Each position is unchecked and mSelectMap ends empty.
                for (int i = 0; i < mGirdView.getCount(); i++) {
                    mGirdView.setItemChecked(i, false);
                    mSelectMap.clear();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Back ends the activity with result 4, as the title image does; any other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(4, null);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Builds the custom action-mode title and keeps its TextView in mActionText for the count
     * updates in onItemCheckedStateChanged.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_layout,
                null);
        mActionText = (TextView) v.findViewById(R.id.action_text);
        mActionText.setText(formatString(mGirdView.getCheckedItemCount()));
        mode.setCustomView(v);
        return true;
    }

    /**
     * Redraws the grid when action mode ends so item views show their current checked state.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Menu item 0 is disabled only when all items are checked: 5 of 5 checked disables it, 4 of 5
     * leaves it on.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // 已全选时，禁用全选菜单项
        menu.getItem(MENU_SELECT_ALL).setEnabled(
                mGirdView.getCheckedItemCount() != mGirdView.getCount());
        return true;
    }

    /**
     * Each toggle updates the count text and mSelectMap; mActionText must already be set by
     * onCreateActionMode.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position,
                                          long id, boolean checked) {
        mActionText.setText(formatString(mGirdView.getCheckedItemCount()));
        mSelectMap.put(position, checked);
        // Invalidating makes the system call onPrepareActionMode again, so the select-all item's
        // state follows the new count.
        mode.invalidate();
    }

    /**
     * Builds the action-mode title text shown for the given number of checked items.
     */
    private String formatString(int count) {
        return "选中" + count + "个";
    }

}
