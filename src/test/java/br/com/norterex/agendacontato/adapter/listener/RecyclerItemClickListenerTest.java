/*
 * Tests RecyclerItemClickListener on a list of three 100-pixel rows, where each row starts with a
 * 50-pixel-wide view carrying the extra id. The list sits offset inside a padded FrameLayout, and
 * touches are sent from the root view at screen coordinates, as real input would be. A tap on a
 * row body reports the row, a tap on the extra view reports that view, a long press reports a long
 * click, and a tap below the last row reports nothing.
 */
package br.com.norterex.agendacontato.adapter.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerItemClickListenerTest {
    private static final int ITEM_HEIGHT = 100;
    /**
     * Given to the listener as the id of the extra view; the callback checks it to tell which view
     * was hit.
     */
    private static final int EXTRA_ID = 42;
    /**
     * Callbacks in the order they fire.
     */
    private final List<String> clicks = new ArrayList<>();
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LinearLayout item = new LinearLayout(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ITEM_HEIGHT));
                TextView extra = new TextView(parent.getContext());
                extra.setId(EXTRA_ID);
                // The extra view fills x 0–50 of each row.
                item.addView(extra, new LinearLayout.LayoutParams(50, ITEM_HEIGHT));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Three rows cover list y 0–100, 100–200 and 200–300.
                return 3;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        clicks.add("click " + (view.getId() == EXTRA_ID ? "extra" : "item") + " " + position);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                        clicks.add("long " + position);
                    }
                }, EXTRA_ID));
        // The list is not at the screen's corner, as in a real layout.
        FrameLayout screen = new FrameLayout(activity);
        // Shifts the list 100 px right and 50 px down, so list and screen coordinates differ.
        screen.setPadding(100, 50, 0, 0);
        screen.addView(recyclerView);
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y, long downTime) {
        int[] list = new int[2];
        // Adds the list's screen position, so callers pass coordinates inside the list.
        recyclerView.getLocationOnScreen(list);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, list[0] + x, list[1] + y, 0);
        recyclerView.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, downTime);
        // Down and up share one downTime and come with no delay, so the gesture counts as a tap.
        touch(MotionEvent.ACTION_UP, x, y, downTime);
    }

    @Test
    public void tapsReportTheItemOrTheExtraViewAndLongPressesReportLongClicks() {
        // (200, 110) hits row 1's body and gives "click item 1"; (20, 210) hits row 2's extra view
        // and gives "click extra 2"; y 350 is below the last row, which ends at 300, so it reports
        // nothing.
        tap(200, ITEM_HEIGHT + 10);
        tap(20, 2 * ITEM_HEIGHT + 10);
        tap(200, 3 * ITEM_HEIGHT + 50);

        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 200, 10, downTime);
        // Holding for two seconds passes the long-press timeout, giving "long 0"; the release
        // after it adds no click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(MotionEvent.ACTION_UP, 200, 10, downTime);

        // Shows that y 350 still fell inside the list, only below every row.
        assertTrue(recyclerView.getHeight() > 3 * ITEM_HEIGHT + 50);
        assertEquals(List.of("click item 1", "click extra 2", "long 0"), clicks);
    }
}
