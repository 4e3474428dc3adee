/*
 * Checks SearchResultActivity, which lists users and groups together, newest last message first,
 * and filters them as the query changes. Names match case-insensitively, and a user also matches
 * on phone digits. setUp stores four users, one of them the signed-in "Me", and two groups, each
 * with a last-message time. "Me" is never listed, so the full list has five rows. rows() reads the
 * names after idling the main looper, while rowsAfterFilter polls because filtered results arrive
 * later.
 */
package com.torroza.chdev.ks.firebasechat.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.torroza.chdev.ks.firebasechat.R;
import com.torroza.chdev.ks.firebasechat.TestSupport;
import com.torroza.chdev.ks.firebasechat.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetServices();
        TestSupport.signIn("+919800000047");
        // Times Me 900, Alice 300, Bob 100, Meera 0; with the groups' 200 and 50, the order is
        // Alice, Weekend Trip, Bob, alibaba fans, Meera.
        TestSupport.storeUsers(user("uid919800000047", "+919800000047", "Me", 900),
                user("uidA", "+911111111111", "Alice", 300), user("uidB", "+912222222222", "Bob", 100),
                user("uidC", "+913333333333", "Meera", 0));
        TestSupport.storeGroups(TestSupport.group("uidA-uidB", "Weekend Trip", 200),
                TestSupport.group("uidB-uidA", "alibaba fans", 50));
    }

    @Test
    public void searchIntent_listsNewestFirst_andFiltersAsTyped() {
        // Setting the package makes queryIntentActivities resolve only inside the app, which
        // checks that the activity is registered for ACTION_SEARCH.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(SearchManager.QUERY, "").putExtra("from", "main");
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(search, 0);
        assertEquals(SearchResultActivity.class.getName(), handlers.get(0).activityInfo.name);
        SearchResultActivity screen = TestSupport.startActivity(SearchResultActivity.class, search).get();
        SearchView searchView = screen.searchView;
        // With "from" set to "main" the search view starts expanded; the second test, without it,
        // finds it iconified.
        assertFalse(searchView.isIconified());
        assertEquals(Arrays.asList("Alice", "Weekend Trip", "Bob", "alibaba fans", "Meera"), rows(screen));

        searchView.setQuery("ALI", false);

        // "ALI" matches "Alice" and "alibaba fans" regardless of case, in the same newest-first
        // order.
        assertEquals(Arrays.asList("Alice", "alibaba fans"), rowsAfterFilter(screen, 2));
    }

    @Test
    public void intentQueryFilters_phoneNumberMatchesUsers_andAnEmptyQueryShowsAllAgain() {
        ActivityController<SearchResultActivity> controller = TestSupport.startActivity(SearchResultActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mee"));
        SearchResultActivity screen = controller.get();
        assertTrue(screen.searchView.isIconified());
        // The intent's query "mee" filters on start; "Me" is not matched, since the signed-in user
        // is never listed.
        assertEquals(Arrays.asList("Meera"), rowsAfterFilter(screen, 1));
        // A new search intent re-filters the same screen: "B" matches Bob and, inside its name,
        // "alibaba fans".
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "B"));
        assertEquals(Arrays.asList("Bob", "alibaba fans"), rowsAfterFilter(screen, 2));

        // "2222" matches only Bob's phone; groups match on name alone.
        screen.searchView.setQuery("2222", false);
        assertEquals(Arrays.asList("Bob"), rowsAfterFilter(screen, 1));
        screen.searchView.setQuery("", false);
        // An empty query brings back all five rows.
        assertEquals(5, rowsAfterFilter(screen, 5).size());
    }

    private static List<String> rowsAfterFilter(SearchResultActivity screen, int expected) {
        RecyclerView list = screen.findViewById(R.id.searchableRecyclerView);
        // Up to 100 rounds, each idling 50 ms of looper time and sleeping 20 ms of real time, so
        // off-thread filter results can post back. If the count never matches, it returns what is
        // shown, and the caller's assertEquals reports the difference.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return rows(screen);
    }

    /** The names the list shows, top to bottom. */
    private static List<String> rows(SearchResultActivity screen) {
        // Idling first lets pending adapter updates reach the RecyclerView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return TestSupport.names((RecyclerView) screen.findViewById(R.id.searchableRecyclerView));
    }

    private static User user(String uid, String phone, String name, long lastMsgTime) {
        // Every user gets status "Available", so a status left in a reused row would show as that
        // text.
        User user = new User(uid, phone, "token-" + uid, name, null, "Available", "contact_user");
        user.lastMsgTime = lastMsgTime;
        return user;
    }

    @Test
    public void aGroupFilteredIntoAUserRow_showsNoStatus() {
        SearchResultActivity screen = TestSupport.startActivity(SearchResultActivity.class, new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "").putExtra("from", "main")).get();
        RecyclerView list = screen.findViewById(R.id.searchableRecyclerView);
        assertEquals(5, rows(screen).size());

        screen.searchView.setQuery("fans", false);
        assertEquals(Arrays.asList("alibaba fans"), rowsAfterFilter(screen, 1));
        // Filtering moves the group into row 0, a row that first held a user, and its last-message
        // text must be empty rather than a leftover "Available".
        assertEquals("", TestSupport.text(list.getChildAt(0), R.id.text_view_last_msg));
    }
}
