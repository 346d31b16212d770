/*
 * Searches knowledge points from the first tab and opens a point's question for review. It also
 * checks that 附帖 on the review screen starts a forum post quoting that question. Both tests share
 * searchAndReview, which seeds one paper and clicks through search, point list and question list.
 */
package com.xh.judicature.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.xh.judicature.FinishTopicActivity;
import com.xh.judicature.R;
import com.xh.judicature.bbs.BBSCreateAActivity;
import com.xh.judicature.kaodian.KaoDianListActivity;
import com.xh.judicature.kaodian.SearchKaoDianActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KaoDianTest {

	/** 整体 -> search "正当" -> the point -> its first question. */
	static Activity searchAndReview() throws Exception {
		Activity zt = Bank.zhengTi();
		Bank.paper("2014", 1);
		// On the 整体 tab, top_right_btn opens the knowledge-point search.
		zt.findViewById(R.id.top_right_btn).performClick();
		Activity search = Host.next(zt).get();
		assertEquals(SearchKaoDianActivity.class, search.getClass());
		((EditText) search.findViewById(R.id.top_txt)).setText("正当");
		// Idling lets the list respond to the typed text before it is read.
		Host.idle();
		ListView found = (ListView) search.findViewById(R.id.listview);
		// The only match is the point with its question count: 2014-1-1 and 2014-1-2 both name
		// 正当防卫.
		assertEquals(Arrays.asList("正当防卫的要点", "2题"), Host.texts(found));
		found.performItemClick(found.getChildAt(0), 0, 0);
		Activity list = Host.next(search).get();
		assertEquals(KaoDianListActivity.class, list.getClass());
		ListView topics = (ListView) list.findViewById(R.id.listview);
		assertEquals(2, topics.getCount());
		// Row 1 is the point's second question, 2014-1-2, opened on FinishTopicActivity for
		// review.
		topics.performItemClick(topics.getChildAt(1), 1, 1);
		Activity review = Host.next(list).get();
		assertEquals(FinishTopicActivity.class, review.getClass());
		return review;
	}

	@Test
	public void knowledgePointSearchListsItsQuestionsForReview() throws Exception {
		Activity review = searchAndReview();
		assertTrue(Host.texts(review.findViewById(R.id.flipper)).get(0).startsWith("题目2014-1-2"));
	}

	@Test
	public void attachOpensNewForumPostQuotingTheQuestion() throws Exception {
		Activity review = searchAndReview();
		// On the review screen top_right_btn is 附帖, which starts BBSCreateAActivity with the
		// question's id and title as extras.
		review.findViewById(R.id.top_right_btn).performClick();
		Activity post = Host.next(review).get();
		assertEquals(BBSCreateAActivity.class, post.getClass());
		Intent in = post.getIntent();
		assertEquals("2014-1-2", in.getStringExtra("quoteid"));
		// The title is the year plus 年, then 卷一 and the question number padded to two digits:
		// 2014-1-2 gives 2014年 卷一第02题.
		assertEquals("2014年 卷一第02题", in.getStringExtra("quoteTitle"));
		assertTrue(Host.texts(post.findViewById(android.R.id.content)).contains("引用真题:2014年 卷一第02题"));
	}
}
