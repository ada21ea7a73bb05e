/*
 * Exercises the language screen's two lists. Source languages are fetched from the server and
 * shown after a retry when the network fails, while target languages ship with the app and are
 * shown at once. The rows helper renders each row as "letter|name|highlighted" so whole lists can
 * be compared. The test also checks that a language used before leads the source list under a
 * common-use header, and that two languages of one group compare as equal.
 */
package com.example.lingo.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lingo.R;
import com.example.lingo.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageScreenTest extends ServerTest {
    /** Opens the screen as the main screen does, which has loaded the target list at its start. */
    static LanguageActivity open(String fromName, String toName) {
        // The target list is reloaded first, as the main screen does, so the screen opens with it
        // filled.
        LanguageHelper.INSTANCE.reloadToLanguages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class)
                .putExtra("fromName", fromName).putExtra("toName", toName);
        return Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
    }

    static ListView list(LanguageActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Each row as "letter-or-blank|name|highlighted". */
    static List<String> rows(ListView listView) {
        // Turns each row into a string; for example, a row with letter Z visible, name 中文 and a
        // coloured background becomes "Z|中文|true".
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, listView);
            TextView letter = row.findViewById(R.id.catalog);
            TextView title = row.findViewById(R.id.title);
            // Highlighting is read from the background colour: any colour other than transparent
            // counts as selected.
            ColorDrawable bg = (ColorDrawable) row.findViewById(R.id.language_item_title_bg).getBackground();
            rows.add((letter.getVisibility() == android.view.View.VISIBLE ? letter.getText() : "")
                    + "|" + title.getText() + "|" + (bg.getColor() != Color.TRANSPARENT));
        }
        return rows;
    }

    @Test
    public void sourceListFillsWhenTheServerAnswersTargetsShipWithTheApp() {
        await("sign-in", () -> com.example.lingo.utils.CloudBaseClient.isAuthReady());
        // The real server address is saved so it can be restored once the failure has been seen.
        String origin = System.getProperty("lingo.server");
        // Port 1 on localhost has nothing listening, so the source fetch fails.
        System.setProperty("lingo.server", "http://127.0.0.1:1"); // the network drops
        LanguageActivity activity = open("中文", "英语");
        ListView left = list(activity, R.id.language_from);
        ListView right = list(activity, R.id.language_to);
        // Idling the main looper lets the failed fetch and any queued UI work finish before the
        // counts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, left.getAdapter().getCount());
        assertTrue(rows(right).stream().anyMatch(r -> r.endsWith("|英语|true")));
        // The target list holds every shipped language, even with no network.
        assertEquals(LanguageToMgr.INSTANCE.allLanguages.length, right.getAdapter().getCount());

        System.setProperty("lingo.server", origin); // the retry reaches the server
        // The screen retries on its own, and five source languages arrive once the server is
        // reachable.
        await("source languages", () -> list(activity, R.id.language_from).getAdapter().getCount() == 5);
        // Rows are sorted by their letter, and the source passed in is the highlighted one.
        assertEquals(List.of("F|法语|false", "H|韩语|false", "R|日语|false", "Y|英语|false", "Z|中文|true"),
                rows(list(activity, R.id.language_from)));

        // a language used before leads, under the common-use group
        LanguageFromMgr.INSTANCE.normalLanguageUsed("日语");
        List<String> again = rows(list(open("中文", "英语"), R.id.language_from));
        // A freshly opened screen puts the used language first under the common-use header, so the
        // list grows from 5 rows to 6.
        assertEquals("常用|日语|false", again.get(0));
        assertEquals(6, again.size());

        // two entries of one group sort as equal, either way round
        Language used = new Language("日语", "Japanese", "jp", "常用");
        Language usedToo = new Language("韩语", "Korean", "kor", "常用");
        // Within one group the order is equal both ways round, so the sort keeps entries of the
        // group in their insertion order.
        assertEquals(0, used.compareTo(usedToo));
        assertEquals(0, usedToo.compareTo(used));
    }
}
