/*
 * Launches MainActivity and checks its first screen. The drawer header shows a non-empty quote,
 * and the lesson list in R.id.listView fills from the test server. The list is polled because it
 * loads in the background, so the callable must handle a list or adapter that does not exist yet.
 * The first request must be for program 0.
 */
package com.obsalio.bbclearningenglish;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void mainScreenListsTheDefaultProgram() {
        final MainActivity activity = launch();
        TextView quote = (TextView) ((android.support.design.widget.NavigationView) activity.findViewById(R.id.navigation_view))
                .getHeaderView(0).findViewById(R.id.txt_quote);
        assertFalse(quote.getText().toString().isEmpty());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.listView);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        assertTrue(server.requests.toString().contains("songsfull/0/"));
    }
}
