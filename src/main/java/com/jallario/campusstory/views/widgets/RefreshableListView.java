/*
 * A pull-to-refresh container. It is a vertical LinearLayout that inserts an inflated header above
 * a child ListView with id android.R.id.list, hides the header behind a negative top margin and
 * listens to the list's touches. While the list is at its top, a downward drag moves the header
 * and moves its status through pull-down, release-to-refresh, extend-content and refreshing. Each
 * change updates the header's arrow, progress bar and texts and calls the RefreshCallback. On
 * release, or when the owner calls finishRefresh, HideHeaderTask scrolls the margin back on a
 * background thread and stops at the status panel while refreshing. Each finish time is stored in
 * default SharedPreferences under a key built from the id and shown as elapsed time.
 */
package com.jallario.campusstory.views.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallario.campusstory.R;

public class RefreshableListView extends LinearLayout implements
        View.OnTouchListener {

    /**
     * These units only bucket the elapsed-time label. A month counts as 30 days and a year as 12
     * such months, so ONE_YEAR is 360 days.
     */
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * The callback id is appended to this key, so each list keeps its own last-refresh time.
     */
    private static final String UPDATED_AT = "updated_at";

    /**
     * Numeric order matters because onTouch compares statuses with <, > and >=. IDLE is lowest,
     * the drag states 1–3 sit below REFRESHING, and REFRESHED sits above it.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PULL_DOWN = 1;
    private static final int STATUS_RELEASE_TO_REFRESH = 2;
    private static final int STATUS_SHOW_EXTEND_CONTENT = 3;
    private static final int STATUS_REFRESHING = 4;
    private static final int STATUS_REFRESHED = 6;

    /**
     * Minimum damped drag, in pixels, before a move changes the header; smaller jitter is ignored.
     */
    private static final int TOUCH_SLOP = 10;

    /**
     * Pixels the header moves up per HideHeaderTask step; with the 10 ms sleep that is about 1.2
     * px per ms.
     */
    private static final int SCROLL_SPEED = -12;

    private String id;

    /**
     * Volatile because HideHeaderTask reads and writes it from its background thread.
     */
    private volatile int currentStatus;

    /**
     * True once the first measure pass has set up the header and found the list.
     */
    private boolean layoutOnce = false;
    /**
     * Whether the finger is up. finishRefresh uses it to choose between hiding the header now and
     * waiting for ACTION_UP.
     */
    private boolean isReleased = true;

    private ListView listView;

    /**
     * Raw screen Y from which the current pull is measured.
     */
    private float yDown;

    private SharedPreferences preferences;
    /**
     * Last value read by getLastestUpdateTime; -1 means no time is stored.
     */
    private long lastUpdateTime;

    private ViewGroup.MarginLayoutParams headerLayoutParams;

    private int headerHeight;

    private RefreshCallback callback;

    /**
     * Latest hide animation, kept so that a new drag can cancel it.
     */
    private AsyncTask<Void, Integer, Integer> hideHeaderTask;

    private ViewGroup header;

    private RelativeLayout extendPanel;
    private TextView tvExtendText;

    private RelativeLayout statusPanel;
    private ImageView ivIcon;
    private ProgressBar pbProgress;
    private TextView tvStatusDescription;
    private TextView tvLastestUpdateTime;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    /**
     * The header goes in at index 0, so it sits above the layout's own children; onMeasure depends
     * on this when it measures children from index 1 on.
     */
    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header,
                null);
        addView(header, 0);

        extendPanel = (RelativeLayout) header.findViewById(R.id.extendPanel);
        tvExtendText = (TextView) header.findViewById(R.id.tvExtendText);
        statusPanel = (RelativeLayout) header.findViewById(R.id.statusPanel);
        ivIcon = (ImageView) header.findViewById(R.id.ivIcon);
        pbProgress = (ProgressBar) header.findViewById(R.id.pbProgress);
        tvStatusDescription = (TextView) header.findViewById(R.id.tvStatusDescription);
        tvLastestUpdateTime = (TextView) header.findViewById(R.id.tvLastestUpdateTime);
    }

    /**
     * Set this before the first status change, because the stored-time key and the elapsed label
     * both use id.
     */
    public void setRefreshCallback(RefreshCallback callback, String id) {
        this.callback = callback;
        this.id = id;
    }

    private synchronized void setReleased(boolean isReleased) {
        this.isReleased = isReleased;
    }

    /**
     * Records the finish time for this id. If the finger is already up, the status becomes IDLE
     * before the hide starts, so the task scrolls the header fully away instead of stopping at the
     * refreshing position. If the finger is still down, the status becomes REFRESHED and the hide
     * waits for ACTION_UP.
     */
    public void finishRefresh() {
        preferences.edit().putLong(UPDATED_AT + id, System.currentTimeMillis()).commit();
        if (isReleased) {
            setCurrentStatus(STATUS_IDLE);
            hideHeaderTask = new HideHeaderTask().execute();
        } else {
            setCurrentStatus(STATUS_REFRESHED);
        }
    }

    /**
     * The first pass does custom setup and later passes fall back to LinearLayout's normal
     * measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (!layoutOnce) {
            setMeasuredDimension(viewWidth, viewHeight);
            // Lets the header take its natural height, capped at this view's height.
            int headerHeightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight,
                    MeasureSpec.AT_MOST);
            header.measure(widthMeasureSpec, headerHeightMeasureSpec);
            headerHeight = header.getMeasuredHeight();
            headerLayoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            // Hide the header above the top edge initially
            headerLayoutParams.topMargin = -header.getMeasuredHeight();
            // The layout must contain a ListView with this id, or the next line fails on a null
            // reference.
            listView = (ListView) findViewById(android.R.id.list);
            listView.setOnTouchListener(this);

            // Index 0 is the header, which was measured above, so only the other children are
            // measured here.
            for (int i = 1; i < getChildCount(); i++) {
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            }

            layoutOnce = true;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Called for every list touch event. Returning true takes the event away from the list, which
     * keeps the list from scrolling while the header is being pulled.
     */
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumeEvent = true;

        // Clears pressed and focus state on each event so no list item stays highlighted during a
        // drag.
        setListView(false);

        if (isPullDownRefresh()) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a DOWN that arrives while the list is already at its top resets the anchor
                // here; otherwise the else branch has been tracking it.
                yDown = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Damp the finger movement so the header follows more slowly
                int moveHeight = (int) ((event.getRawY() - yDown) * 0.6);
                // For example, a 12 px finger move damps to 7, which is under TOUCH_SLOP, so the
                // header does not move.
                if (Math.abs(moveHeight) < TOUCH_SLOP) {
                    break;
                }
                // Upward moves are still handled while part of the header shows, so the header can
                // be pushed back up.
                if (moveHeight > 0 || -headerLayoutParams.topMargin < headerHeight) {
                    // Only statuses 0–3 let the drag move the header; once refreshing or
                    // refreshed, the header stays where it is.
                    if (currentStatus != STATUS_REFRESHING && currentStatus < STATUS_REFRESHING) {
                        // Stop a hide still running, or it moves the header and resets the status
                        if (hideHeaderTask != null) {
                            hideHeaderTask.cancel(false);
                        }
                        // Setting SHOW_EXTEND_CONTENT switches straight on to REFRESHING inside
                        // setCurrentStatus, so later moves in this drag no longer move the header.
                        if (getStatusByOffset(moveHeight) == STATUS_SHOW_EXTEND_CONTENT) {
                            setCurrentStatus(STATUS_SHOW_EXTEND_CONTENT);
                        } else if (getStatusByOffset(moveHeight) == STATUS_RELEASE_TO_REFRESH) {
                            setCurrentStatus(STATUS_RELEASE_TO_REFRESH);
                        } else {
                            setCurrentStatus(STATUS_PULL_DOWN);
                        }
                        // With headerHeight 200 and a damped drag of 30, the top margin becomes
                        // -170, showing the header's bottom 30 px; an upward drag gives max(…, 0)
                        // = 0, so the margin is -200.
                        headerLayoutParams.topMargin = -(headerHeight - Math.max(moveHeight, 0));
                        header.setLayoutParams(headerLayoutParams);
                    }
                }
                break;
            // Releasing past the refresh threshold starts the refresh. The hide task then either
            // parks the header at the status panel or, for other statuses, hides it fully and
            // returns to IDLE.
            case MotionEvent.ACTION_UP:
                if (currentStatus > STATUS_IDLE) {
                    setReleased(true);
                    if (currentStatus == STATUS_RELEASE_TO_REFRESH
                            || currentStatus == STATUS_SHOW_EXTEND_CONTENT) {
                        setCurrentStatus(STATUS_REFRESHING);
                    }
                    if (currentStatus >= STATUS_PULL_DOWN) {
                        hideHeaderTask = new HideHeaderTask().execute();
                    }
                }
            default:
                break;
            }

            // The event is consumed whenever a pull is in progress, so the list itself does not
            // scroll with the finger.
            consumeEvent = currentStatus != STATUS_IDLE;
        } else {
            // The pull is measured from where the finger was when the list reached its top
            yDown = event.getRawY();
            // The list is not at its top, so the event goes to the list for normal scrolling.
            consumeEvent = false;
        }
        return consumeEvent;
    }

    /**
     * Sets all four pressed, focusable, selected and focus-in-touch flags to the same value.
     */
    private void setListView(boolean set) {
        listView.setPressed(set);
        listView.setFocusable(set);
        listView.setSelected(set);
        listView.setFocusableInTouchMode(set);
    }

    /**
     * The extend threshold is checked first, so it needs to be the larger of the two for both
     * states to be reachable. Any positive offset below both thresholds, and any offset at or
     * below 0, counts as PULL_DOWN.
     */
    private int getStatusByOffset(int offset) {
        int status = STATUS_IDLE;
        if (offset >= getStatusOffsetThreshold(STATUS_SHOW_EXTEND_CONTENT)) {
            status = STATUS_SHOW_EXTEND_CONTENT;
        } else if (offset >= getStatusOffsetThreshold(STATUS_RELEASE_TO_REFRESH)) {
            status = STATUS_RELEASE_TO_REFRESH;
        } else {
            status = STATUS_PULL_DOWN;
        }
        return status;
    }

    /**
     * A threshold is the drag needed to reveal a panel's top edge: header height minus the panel's
     * top inside the header. For example, with a header 200 px tall and a status panel at top 120,
     * the threshold is 80. Statuses other than those listed give 0.
     */
    private int getStatusOffsetThreshold(int status) {
        int offsetThreshold = 0;
        switch (status) {
        case STATUS_RELEASE_TO_REFRESH:
        case STATUS_REFRESHING:
            offsetThreshold = headerHeight - statusPanel.getTop();
            break;
        case STATUS_SHOW_EXTEND_CONTENT:
            offsetThreshold = headerHeight - extendPanel.getTop();
            break;
        }
        return offsetThreshold;
    }

    /**
     * Synchronized because HideHeaderTask also calls it from its background thread. The IDLE
     * status has no case, so that call only stores the value and touches no views.
     */
    private synchronized void setCurrentStatus(int status) {
        // Repeated moves within one band leave the status unchanged, so texts are not reset and
        // the arrow animation is not restarted on every move.
        if (currentStatus == status) {
            return;
        }
        currentStatus = status;
        switch (status) {
        case STATUS_PULL_DOWN:
            pbProgress.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
            tvStatusDescription.setText(getResources().getString(R.string.pull_to_refresh_pull_down));
            tvLastestUpdateTime.setText(getLastestUpdateTime());
            rotateArrow();
            break;
        case STATUS_RELEASE_TO_REFRESH:
            tvStatusDescription.setText(getResources().getString(
                    R.string.pull_to_refresh_release_to_refresh));
            rotateArrow();
            break;
        case STATUS_SHOW_EXTEND_CONTENT:
            // Treats the finger as still down, so a finishRefresh that comes before ACTION_UP
            // shows REFRESHED and leaves the header visible until release.
            setReleased(false);
            if (callback != null) {
                callback.showExtendContent(extendPanel, tvExtendText);
            }
            // The extend state never persists. After the callback has filled the panel, the view
            // goes straight into refreshing, which calls refreshTop.
            setCurrentStatus(STATUS_REFRESHING);
            break;
        // The arrow's animation is cleared before the arrow is hidden, so it starts from 0° the
        // next time it appears.
        case STATUS_REFRESHING:
            pbProgress.setVisibility(View.VISIBLE);
            ivIcon.clearAnimation();
            ivIcon.setVisibility(View.GONE);
            tvStatusDescription.setText(getResources().getString(R.string.pull_to_refresh_refreshing));
            if (callback != null) {
                callback.refreshTop();
            }
            break;
        // A finish that arrives before release shows the updated time and flips the arrow while
        // the header is still visible.
        case STATUS_REFRESHED:
            pbProgress.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
            rotateArrow();
            tvStatusDescription.setText(getResources().getString(R.string.pull_to_refresh_refreshed));
            tvLastestUpdateTime.setText(getLastestUpdateTime());
            break;
        }
    }

    /**
     * Pull-down turns the arrow from 180° to 360°. Release-to-refresh and refreshed turn it from
     * 0° to 180°. Any other status gets a 0° to 0° animation.
     */
    private void rotateArrow() {
        float pivotX = ivIcon.getWidth() / 2f;
        float pivotY = ivIcon.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;

        if (currentStatus == STATUS_PULL_DOWN) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (currentStatus == STATUS_RELEASE_TO_REFRESH
                || currentStatus == STATUS_REFRESHED) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }

        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(300);
        // Keeps the final angle after the 300 ms animation instead of snapping back.
        animation.setFillAfter(true);
        ivIcon.startAnimation(animation);
    }

    /**
     * Also updates lastUpdateTime as a side effect.
     */
    private String getLastestUpdateTime() {
        lastUpdateTime = preferences.getLong(UPDATED_AT + id, -1);

        long currentTime = System.currentTimeMillis();
        long timePassed = currentTime - lastUpdateTime;
        long timeIntoFormat;
        String updateAtValue;

        // The -1 default from getLong means nothing has been stored for this id yet.
        if (lastUpdateTime == -1) {
            updateAtValue = getResources().getString(R.string.pull_to_refresh_not_updated_yet);
        } else if (timePassed < 0) {
            updateAtValue = getResources().getString(R.string.pull_to_refresh_time_error);
        } else if (timePassed < ONE_MINUTE) {
            updateAtValue = getResources().getString(R.string.pull_to_refresh_updated_just_now);
        } else if (timePassed < ONE_HOUR) {
            // Integer division truncates. For example, 5,400,000 ms (90 minutes) is at least
            // ONE_HOUR, so it falls to the next branch and gives 5,400,000 / 3,600,000 = 1 hour.
            timeIntoFormat = timePassed / ONE_MINUTE;
            // The number is joined with a unit word for this scale, and the result fills the
            // placeholder in the update-at string.
            String value = timeIntoFormat + "分钟";
            updateAtValue = String.format(
                    getResources().getString(R.string.pull_to_refresh_update_at), value);
        } else if (timePassed < ONE_DAY) {
            timeIntoFormat = timePassed / ONE_HOUR;
            String value = timeIntoFormat + "小时";
            updateAtValue = String.format(
                    getResources().getString(R.string.pull_to_refresh_update_at), value);
        } else if (timePassed < ONE_MONTH) {
            timeIntoFormat = timePassed / ONE_DAY;
            String value = timeIntoFormat + "天";
            updateAtValue = String.format(
                    getResources().getString(R.string.pull_to_refresh_update_at), value);
        } else if (timePassed < ONE_YEAR) {
            timeIntoFormat = timePassed / ONE_MONTH;
            String value = timeIntoFormat + "个月";
            updateAtValue = String.format(
                    getResources().getString(R.string.pull_to_refresh_update_at), value);
        } else {
            timeIntoFormat = timePassed / ONE_YEAR;
            String value = timeIntoFormat + "年";
            updateAtValue = String.format(
                    getResources().getString(R.string.pull_to_refresh_update_at), value);
        }
        return updateAtValue;
    }

    /**
     * An empty list counts as at the top. Otherwise the first item must be position 0 with its top
     * exactly at 0, so a list scrolled even 1 px down does not start a pull.
     */
    private boolean isPullDownRefresh() {
        boolean isPullDownRefresh = true;

        if (listView.getChildCount() != 0) {
            View firstChild = listView.getChildAt(0);
            if (listView.getFirstVisiblePosition() != 0 || firstChild.getTop() != 0) {
                isPullDownRefresh = false;
            }
        }

        return isPullDownRefresh;
    }

    /**
     * An interrupt is only printed, so the hide loop goes on to its next step.
     */
    private void sleep(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Scrolls the header up; stops at the status panel while refreshing, otherwise hides it fully
    class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Starts from the current top margin and moves it up 12 px every 10 ms. With the margin at
         * -50 and headerHeight 200 while not refreshing, the steps run -62, -74 … until they reach
         * -200 or lower. There the margin is clamped to -200 and the status set to IDLE, about 13
         * steps. cancel(false) does not interrupt the thread, so cancellation is only seen at the
         * loop check.
         */
        protected Integer doInBackground(Void... request) {
            int currentY = 0;
            try {
                // The loop re-reads currentStatus on every step, so a finishRefresh that sets IDLE
                // during the wait switches it from the refreshing stop to a full hide.
                currentY = headerLayoutParams.topMargin;
                while (!isCancelled()) {
                    currentY += SCROLL_SPEED;
                    if (currentStatus == STATUS_REFRESHING) {
                        // This works out to statusPanel's top. With a top of 120, the header stops
                        // at margin -120, leaving the status panel in view while refreshing.
                        int refreshingOffsetThreshold = headerHeight
                                - getStatusOffsetThreshold(STATUS_REFRESHING);
                        if (currentY <= -refreshingOffsetThreshold) {
                            currentY = -refreshingOffsetThreshold;
                            break;
                        }
                    } else if (currentY <= -headerHeight) {
                        currentY = -headerHeight;
                        setCurrentStatus(STATUS_IDLE);
                        break;
                    }

                    // Each step goes to onProgressUpdate, which applies the margin on the UI
                    // thread, because views are not changed from this thread.
                    publishProgress(currentY);
                    sleep(10);
                }
            } catch (Exception e) {

            }
            // If an exception escapes the loop, the last computed margin is still returned and
            // applied.
            return currentY;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            headerLayoutParams.topMargin = topMargin[0];
            header.setLayoutParams(headerLayoutParams);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            // AsyncTask skips onPostExecute for a cancelled task, so a drag that cancels the hide
            // keeps the margin at its last published step.
            headerLayoutParams.topMargin = topMargin;
            header.setLayoutParams(headerLayoutParams);
        }
    }

    /**
     * The owner implements this. refreshTop runs whenever refreshing starts, and the owner must
     * later call finishRefresh to hide the header. showExtendContent receives the extend panel and
     * its text view to fill before refreshing begins.
     */
    public interface RefreshCallback {

        public void refreshTop();

        public void showExtendContent(ViewGroup panel, TextView tvText);
    }

}
