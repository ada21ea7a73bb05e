/*
 * Checks what the first start does: one anonymous sign-in, one read of the user, and a new
 * UserExtraInfo record holding 120 seconds of free time for that user. It also checks that
 * translation obtains its token and, once the server expires tokens, renews it and still succeeds;
 * translate wraps the callback API so a test can wait for the answer.
 */
package com.example.lingo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.lingo.ServerTest;
import com.example.lingo.main.ChatItem;
import com.example.lingo.main.TranslationRepository;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTest {
    @Test
    public void firstStartSignsInAnonymouslyAndCreatesTheFreeTimeRecord() {
        User user = User.getInstance();
        await("UserExtraInfo", () -> user.userExtraInfo != null);
        assertTrue(user.getLogin());
        assertTrue(user.isAnonymous());
        assertEquals(120, (int) user.freeTime);
        List<Map<String, Object>> records = server.records("UserExtraInfo");
        assertEquals(1, records.size());
        assertEquals(user.userId, records.get(0).get("userId"));
        // Compared against the Double 120.0; an Integer 120 would not equal the stored number.
        assertEquals(120.0, records.get(0).get("freeTime"));
        assertEquals(1, logCount("POST /auth/v1/signin/anonymously"));
        assertEquals(1, logCount("GET /auth/v1/user/me"));
    }

    @Test
    public void translationFetchesItsTokenAndRenewsAnExpiredOne() {
        TranslationRepository repository = new TranslationRepository();
        assertEquals("[en] 你好", translate(repository, "你好"));
        // Expiring the tokens makes the next translation work only if the repository renews its
        // token.
        server.expireAccessTokens();
        assertEquals("[en] 再见", translate(repository, "再见"));
    }

    private static String translate(TranslationRepository repository, String text) {
        ChatItem item = new ChatItem();
        item.fromCode = "zh";
        item.toCode = "en";
        // An AtomicReference carries the result from the callback's thread to the waiting test
        // thread; "failed" marks a failure so the assertion shows it.
        AtomicReference<String> done = new AtomicReference<>();
        repository.translateText(item, text, 0, new TranslationRepository.TranslateCallback() {
            @Override
            public void onSuccess(int position, ChatItem result) {
                done.set(result.speakContent);
            }

            @Override
            public void onFailed(int position, ChatItem result) {
                done.set("failed");
            }
        });
        await("translation", () -> done.get() != null);
        return done.get();
    }
}
