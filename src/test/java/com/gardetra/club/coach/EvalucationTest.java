/*
 * Starts the evaluation screens and the fan list directly, without navigation, and checks their
 * adapters' row counts. From the fan list it follows a row's button to a diary detail screen, then
 * binds that screen's rows by hand to count the pictures each row keeps. Adapters are read through
 * a helper that unwraps header wrapping, so the counts exclude header and footer views.
 */
package com.gardetra.club.coach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gardetra.AppTest;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The screens nothing in the tree opens: praise fans to a diary's details, and the evaluations.
 */
public class EvalucationTest extends AppTest {

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
     * added; unwrapping leaves only the data rows.
     */
    private static ListAdapter rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void praiseFansOpenDiaryDetailsWithTheirPictures() throws Exception {
        signIn();
        Activity fans = start(PraiseFansActivity.class);
        assertEquals(10, rows(fans).getCount());
        rows(fans).getView(0, null, null).findViewById(R.id.look_evalucation_button).performClick();
        Activity details = next(fans);
        assertEquals(SpaceEvalucationDetailsActivity.class, details.getClass());
        // The details load asynchronously, so the count is polled rather than read once.
        waitFor(() -> rows(details).getCount() == 3);
        View first = rows(details).getView(0, null, null);
        assertEquals("今天带学员完成了第一次大重量硬拉，进步很大！", text(first, R.id.text_contexts));
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.layout_group)).getChildCount());
        // A reused row is bound again for the next diary: each keeps only its own pictures.
        ListView list = details.findViewById(R.id.listview);
        int[] pictures = new int[3];
        View row = null;
        // Passing the previous row as convertView makes the adapter reuse it. Picture views left
        // from an earlier diary would then inflate later counts, so the expected 2, 0, 1 sums both
        // picture groups per row.
        for (int i = 0; i < pictures.length; i++) {
            row = rows(details).getView(i, row, list);
            pictures[i] = ((ViewGroup) row.findViewById(R.id.layout_group)).getChildCount()
                    + ((ViewGroup) row.findViewById(R.id.layout_group_two)).getChildCount();
        }
        assertEquals("[2, 0, 1]", Arrays.toString(pictures));
    }

    @Test
    public void evaluationsShowTheirRows() {
        // Both screens are started without signing in first.
        assertEquals(10, rows(start(EvalucationActivity.class)).getCount());
        assertEquals(10, rows(start(EvalucationDetailsActivity.class)).getCount());
    }
}
