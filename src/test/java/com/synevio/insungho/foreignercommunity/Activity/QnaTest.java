package com.synevio.insungho.foreignercommunity.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QnaTest extends AppTest {

    @Test
    public void generalMemberMayNotAnswerButAnAdminMay() throws Exception {
        replies.put("/qna/list", page(1, 2, ""));
        replies.put("/comment/write", "");

        replies.put("/member/check_type", "general");
        comment(openDetail(), "Ask a lawyer");
        assertEquals(DEVICE, form(request("/member/check_type")).get("user_phone_key"));
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("/comment/write").isEmpty());

        replies.put("/member/check_type", "admin");
        comment(openDetail(), "See the labour office");
        assertEquals("See the labour office", form(request("/comment/write")).get("content"));
        assertEquals("qna", form(request("/comment/write")).get("type"));
    }

    @Test
    public void comingBackToTheListAddsNothingTwice() {
        replies.put("/qna/list", page(1, 3, ""));
        comeBackTo(QnaActivity.class, R.id.rv_qna, "/qna/list", 3, 1);
    }

    @Test
    public void anErrorPageLeavesTheListAndTheCommentsEmpty() {
        replies.put("/qna/list", "<html>Server error</html>");
        QnaActivity qna = Robolectric.setupActivity(QnaActivity.class);
        settle();
        assertEquals(0, ((RecyclerView) qna.findViewById(R.id.rv_qna)).getAdapter().getItemCount());

        replies.put("/qna/list", page(1, 2, ""));
        replies.put("/comment/list", "<html>Server error</html>");
        assertEquals(0, ((RecyclerView) openDetail().findViewById(R.id.rv_qna_detail)).getAdapter().getItemCount());
    }

    @Test
    public void deleteClosesTheDetailOnlyOnceTheServerHasDeletedIt() {
        replies.put("/qna/list", page(1, 2, ""));
        replies.put("/qna/delete_do", "deny");
        QnaDetailActivity detail = openDetail();
        confirmDelete(detail, R.id.tv_qna_detail_delete);
        assertEquals("Permission Denied!", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        replies.put("/qna/delete_do", "ok");
        confirmDelete(detail, R.id.tv_qna_detail_delete);
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void onlyTheBackKeyLeavesTheWriteAndDetailScreens() {
        replies.put("/qna/list", page(1, 2, ""));
        onlyBackCloses(Robolectric.setupActivity(QnaWriteActivity.class));
        onlyBackCloses(openDetail());
    }

    /** Opens the second question of the list the way a tap does. */
    private QnaDetailActivity openDetail() {
        QnaActivity qna = Robolectric.setupActivity(QnaActivity.class);
        settle();
        tap((RecyclerView) qna.findViewById(R.id.rv_qna), 1);
        Intent intent = shadowOf(qna).getNextStartedActivity();
        QnaDetailActivity detail = Robolectric.buildActivity(QnaDetailActivity.class, intent).setup().get();
        settle();
        assertEquals("Post2", ((TextView) detail.findViewById(R.id.tv_qna_detail_title)).getText().toString());
        return detail;
    }

    private void comment(QnaDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_qna_detail_comment)).setText(text);
        detail.findViewById(R.id.btn_qna_detail_comment).performClick();
        settle();
    }
}
