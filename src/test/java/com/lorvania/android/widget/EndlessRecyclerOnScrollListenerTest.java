package com.lorvania.android.widget;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {

    private int rows = 40;

    @Test
    public void asksForTheNextPageOnceNearTheEndUntilRowsArrive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        });
        final List<Integer> pages = new ArrayList<Integer>();
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int currentPage) {
                pages.add(currentPage);
            }
        });
        activity.setContentView(list);
        list.measure(800, 1000);
        list.layout(0, 0, 800, 1000);

        list.scrollBy(0, 300);
        assertEquals("[]", pages.toString());
        list.scrollBy(0, 2500);
        list.scrollBy(0, 100);
        assertEquals("[2]", pages.toString());

        rows = 60;
        list.getAdapter().notifyDataSetChanged();
        list.measure(800, 1000);
        list.layout(0, 0, 800, 1000);
        list.scrollBy(0, 1000);
        list.scrollBy(0, 1000);
        assertEquals("[2, 3]", pages.toString());

        // page 3 arrives, page 4 is asked for and fails, and a retry empties the list and refills
        // it with as many rows
        rows = 80;
        relayout(list);
        list.scrollBy(0, 3000);
        list.scrollBy(0, 3000);
        assertEquals("[2, 3, 4]", pages.toString());
        rows = 0;
        relayout(list);
        rows = 80;
        relayout(list);
        list.scrollBy(0, 4000);
        list.scrollBy(0, 4000);
        assertEquals("[2, 3, 4, 5]", pages.toString());
    }

    private static void relayout(RecyclerView list) {
        list.getAdapter().notifyDataSetChanged();
        list.measure(800, 1000);
        list.layout(0, 0, 800, 1000);
    }
}
