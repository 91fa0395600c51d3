package stubs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.List;

/** Adapter positions map to each section's header, items and footer in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SectioningAdapterTest {
    @Test
    public void mapsPositionsToSections() {
        int[] sizes = {2, 0, 1};
        List<String> bound = new ArrayList<>();
        SectioningAdapter adapter = new SectioningAdapter() {
            @Override public int getNumberOfSections() { return sizes.length; }
            @Override public int getNumberOfItemsInSection(int s) { return sizes[s]; }
            @Override public boolean doesSectionHaveHeader(int s) { return true; }
            @Override public boolean doesSectionHaveFooter(int s) { return s == 1; }
            @Override public void onBindHeaderViewHolder(HeaderViewHolder h, int s, int t) { bound.add("H" + s); }
            @Override public void onBindFooterViewHolder(FooterViewHolder h, int s, int t) { bound.add("F" + s); }
            @Override public void onBindItemViewHolder(ItemViewHolder h, int s, int i, int t) { bound.add("I" + s + "." + i); }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        for (int p = 0; p < adapter.getItemCount(); p++) {
            int type = adapter.getItemViewType(p);
            adapter.onBindViewHolder(type == SectioningAdapter.TYPE_HEADER ? new SectioningAdapter.HeaderViewHolder(view)
                    : type == SectioningAdapter.TYPE_FOOTER ? new SectioningAdapter.FooterViewHolder(view)
                    : new SectioningAdapter.ItemViewHolder(view), p);
        }
        assertEquals(List.of("H0", "I0.0", "I0.1", "H1", "F1", "H2", "I2.0"), bound);
    }
}
