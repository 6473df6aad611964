/*
 * A panel of ArViewModel items that switches between a single pinned item, a list, and a full list
 * with a title and a location bar. Tapping an item opens its web page. init must run first,
 * because it creates the data list and looks up the child views. The owner drives the layout
 * through onDrag, onShow, onHide and onPop. startLocation starts the application's location
 * service and posts LOCATION_CHECK. checkLocationInfo then reposts itself every second until an
 * address arrives or stopLocation cancels it.
 */
package net.torverex.android.ar.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.ar.ArApplication;
import net.torverex.android.ar.R;
import net.torverex.android.ar.WebPageActivity;
import net.torverex.android.ar.library.entity.ArViewModel;
import net.torverex.android.util.MyLocation;

public class InfoListView extends LinearLayout {

    /**
     * These are the message codes handled by mHandler.
     */
    static final int LOCATION_CHECK = 0;
    static final int LOCATION_REFRESH = 2;

    /**
     * 三种view状态
     */
    public static final int VIEW_STATE_HIDE = 0;
    public static final int VIEW_STATE_SHOW = 1;
    public static final int VIEW_STATE_DRAG = 2;
    /**
     * 当前view状态
     */
    private int viewState = VIEW_STATE_HIDE;

    private View title = null;
    private TextView titleText = null;
    private View titleCloseBtn = null;

    private View singleItem = null;

    private ArrayList<ArViewModel> dataList = null;
    private InfoListViewAdapter dataAdapter = null;
    private ListView dataListView = null;

    private View locationBar = null;
    private TextView locationProgressBar = null;
    private Animation locationPBAnim = null;
    TextView locationInfo = null;

    /**
     * True when polling is off; checkLocationInfo keeps rescheduling itself only while this is
     * false.
     */
    private boolean bStopCheckLocation = true;

    /**
     * Set once an address has been shown. After that, startLocation does nothing unless tapping
     * the progress bar has set isRefresh.
     */
    private boolean hasAddr = false;

    private boolean isRefresh = false;

    /**
     * False until the first check of a run has started the spinner; it is cleared only when an
     * address arrives.
     */
    private boolean locing = false;

    public InfoListView(Context context) {
        super(context);
    }

    public InfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置列表数据并回到第一项
     */
    public void setData(List<ArViewModel> data) {
        // A null list is ignored and the current items stay. Otherwise the items are copied into
        // dataList. The adapter is created on the first call and notified of the change on later
        // calls. The list then jumps back to the first row.
        if (data != null) {
            dataList.clear();
            dataList.addAll(data);

            if (dataAdapter == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                dataAdapter = new InfoListViewAdapter(inflater, dataList);
                dataListView.setAdapter(dataAdapter);
            } else {
                dataAdapter.changeData(dataList);
                dataAdapter.notifyDataSetChanged();
            }

            dataListView.setSelection(0);
        }
    }

    private int findPosition(int id) {
        // A linear scan that returns the first item whose getId matches, or -1 when none does.
        int pos = -1;
        int len = dataList.size();
        ArViewModel temp;
        for (int i = 0; i < len; i++) {
            temp = dataList.get(i);
            if (temp.getId() == id) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void checkLocationInfo() {
        // get the current location
        if (!locing) {
            locationProgressBar.startAnimation(locationPBAnim);
            mHandler.sendEmptyMessageDelayed(LOCATION_CHECK, 1000);
            locing = true;
        } else {
            ArApplication app = ((ArApplication) getContext().getApplicationContext());
            MyLocation ml = app.location.getMyLocation();
            if (ml != null) {
                if (null != ml.getFormatAddress()) {
                    bStopCheckLocation = true;
                    mHandler.removeMessages(LOCATION_REFRESH);
                    locationInfo.setText(String.format("%s%s%s", ml.getDistrict(), ml.getStreet(), ml.getStreetNumber()));
                    stopLocation();
                    locing = false;
                    hasAddr = true;
                    isRefresh = false;
                }
            }
            if (!bStopCheckLocation) {
                locationProgressBar.startAnimation(locationPBAnim);
                mHandler.sendEmptyMessageDelayed(LOCATION_CHECK, 1000);
            }
        }
    }

    /**
     * 打开列表项对应的网页
     *
     * @param position 列表中的位置
     */
    public void showInfoWebPage(int position) {

        // position indexes the adapter, so this serves both list rows and singleItem, whose tag
        // holds the position set in onPop.
        ArViewModel info = (ArViewModel) dataAdapter.getItem(position);

        String url = null;
        // Data type 0 opens a zone page and type 1 opens a page on a second site, both keyed by
        // the item's id. Any other type opens nothing.
        if (info.getDataType() == 0) {
            url = "http://wap.scenic-portal.example/zonepage.php?zone_id="
                    + info.id + "&skip=1";
        } else if (info.getDataType() == 1) {
            url = "http://m.zhuna.cn/hotel-" + info.id
                    + ".html?agent_id=YOUR_AGENT_ID";
        }

        if (url != null) {
            Intent intent = new Intent(getContext(), WebPageActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("title", info.getsName());
            getContext().startActivity(intent);
        }
    }

    /**
     * 初始化View
     */
    public void init() {
        // This must run after the child views exist, because every field below comes from
        // findViewById.
        dataList = new ArrayList<ArViewModel>();

        /* Title View */
        title = findViewById(R.id.info_list_page_title);
        titleCloseBtn = findViewById(R.id.info_list_page_back_btn);
        titleText = (TextView) findViewById(R.id.info_list_page_title_text);
        titleText.setText("");

        /* Single Info View */
        singleItem = findViewById(R.id.singleItemLayout);
        singleItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // singleItem's tag is set only in onPop, so this click relies on onPop having
                // shown an item first.
                showInfoWebPage((Integer) singleItem.getTag());
            }
        });

        /* Info List */
        dataListView = (ListView) findViewById(R.id.info_detail_list);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                showInfoWebPage(position);
            }
        });

        locationBar = findViewById(R.id.location_bar);
        locationInfo = (TextView) findViewById(R.id.location_info);
        locationProgressBar = (TextView) findViewById(R.id.location_pb);
        locationProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the spinner forces a new lookup even when an address is already shown.
                isRefresh = true;
                startLocation();
            }
        });
        locationPBAnim = AnimationUtils
                .loadAnimation(getContext(), R.anim.location_shuaxin);
        LinearInterpolator lir = new LinearInterpolator();
        locationPBAnim.setInterpolator(lir);
    }

    /**
     * 设置关闭按钮监听器
     *
     * @param l
     */
    public void setOnCloseBtnClickListener(View.OnClickListener l) {
        titleCloseBtn.setOnClickListener(l);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events are left unhandled unless the full list is shown; all other events go to
        // LinearLayout.
        return ((event.getAction() == MotionEvent.ACTION_MOVE) && (viewState != VIEW_STATE_SHOW)) ? false : super.onTouchEvent(event);
    }

    public void startLocation() {
        if (!hasAddr || isRefresh) {
            ArApplication app = ((ArApplication) getContext().getApplicationContext());
            app.location.start();
            bStopCheckLocation = false;
            // The first LOCATION_CHECK takes the start branch of checkLocationInfo only if locing
            // is false; otherwise it goes straight to reading the location.
            mHandler.sendEmptyMessage(LOCATION_CHECK);
            locationInfo.setText("正在定位...");
        }
    }

    private void stopLocation() {
        ArApplication app = ((ArApplication) getContext().getApplicationContext());
        app.location.stop();
        // This removes only pending LOCATION_CHECK messages, which ends the polling loop; locing
        // keeps its value.
        bStopCheckLocation = true;
        locationProgressBar.clearAnimation();
        mHandler.removeMessages(LOCATION_CHECK);
    }

    /**
     * 正在拖动过程中
     */
    public void onDrag() {
        Log.d("AR", "onDrag");
        // The visibility changes run only on entering the drag state, so repeated calls change
        // nothing.
        if (viewState != VIEW_STATE_DRAG) {
            viewState = VIEW_STATE_DRAG;

            /* Single Item 隐藏、列表 显示、定位条 显示 */
            singleItem.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            dataListView.setVisibility(View.VISIBLE);
            locationBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 拖动结束后拉到底
     */
    public void onShow() {
        Log.d("AR", "onShow");
        viewState = VIEW_STATE_SHOW;

        /* Single Item 隐藏、列表 显示、定位条 显示 */
        singleItem.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        dataListView.setVisibility(View.VISIBLE);
        locationBar.setVisibility(View.VISIBLE);
    }

    /**
     * 拖动结束后拉到顶
     */
    public void onHide() {
        Log.d("AR", "onHide");
        viewState = VIEW_STATE_HIDE;

        /* Single Item 隐藏、列表 显示、定位条 显示 */
        singleItem.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        dataListView.setVisibility(View.VISIBLE);
        locationBar.setVisibility(View.VISIBLE);

        // Hiding also ends any location polling and stops the location service.
        stopLocation();
    }

    /**
     * 由Item点击回调Item弹出
     *
     * @param id
     */
    public void onPop(int id) {
        Log.d("AR", "onPop");

        int pos = findPosition(id);
        // An unknown id leaves the view unchanged. Otherwise the adapter binds the item with
        // singleItem passed as the view to reuse, and the returned view is not used. The position
        // is stored as singleItem's tag for its click handler.
        if (pos != -1) {
            viewState = VIEW_STATE_HIDE;
            dataAdapter.getView(pos, singleItem, null);

            /* Single Item 显示、列表 隐藏、定位条 隐藏 */
            singleItem.setVisibility(View.VISIBLE);
            singleItem.setTag(pos);
            title.setVisibility(View.GONE);
            dataListView.setVisibility(View.GONE);
            locationBar.setVisibility(View.GONE);
        }
    }

    /**
     * Created along with the view, so it handles messages on the looper of the thread that
     * constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_CHECK:
                    checkLocationInfo();
                    break;
                case LOCATION_REFRESH:
                    // LOCATION_REFRESH restarts a lookup only when polling has already stopped.
                    if (bStopCheckLocation) {
                        startLocation();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
