/*
 * Answers a 6-question mini paper with given clicks so the wrong, favourite or 纠结 book fills. It
 * then opens that book from the 真题 tab and checks its subject list, row deletion, retest and
 * clear-all. marked builds the paper, list opens a book's first subject, and reTestWrong retests
 * one row with a wrong answer, which adds to the wrong count the wrong book keeps per question id.
 */
package com.xh.judicature.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.xh.judicature.R;
import com.xh.judicature.ReTestFinishTopciActivity;
import com.xh.judicature.favorite.FavoriteTabActivity;
import com.xh.judicature.kind.JiuJieTabActivity;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.view.Topic;
import com.xh.judicature.wrong.WrongTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubs.host.Host;
import stubs.host.HostRunner;

/** Favourites, wrong-answer book and "纠结" marks, all made by answering a mini paper. */
@RunWith(HostRunner.class)
public class MarksTest {

	/** A 6-question paper of 刑法 2015, every question given the clicks; answers the 真题 tab. */
	private static Activity marked(int... clicks) {
		// 3 single, 2 multiple and 1 indefinite question exactly fill the smallest size, row 0, so
		// all six are drawn and each gets the clicks.
		Activity zt = Bank.zhengTi();
		Bank.questions("2015", 1, "刑法", 1, 3);
		Bank.questions("2015", 1, "刑法", 2, 2);
		Bank.questions("2015", 1, "刑法", 3, 1);
		Bank.answer(Bank.paper(zt, 0), clicks);
		return zt;
	}

	/** A subject list of a tab screen, its first subject opened. */
	private static Activity list(Activity zt, int button, Class<?> tabClass) {
		Activity tab = Bank.open(zt, button);
		assertEquals(tabClass, tab.getClass());
		assertTrue(Bank.texts(tab).containsAll(List.of("刑法", "6题")));
		Activity list = Bank.item(tab, 0);
		assertEquals(6, Bank.rows(list));
		return list;
	}

	/** Re-tests the first row, answering B (wrong for every question here); answers its id. */
	private static String reTestWrong(Activity list) {
		// The id is read from the adapter before the retest, while row 0 is still that question.
		String id = ((Topic) ((ListView) list.findViewById(R.id.listview)).getAdapter().getItem(0)).getId();
		// left_lay opens the retest of the row, and top_left_btn leaves it once B is ticked.
		Bank.row(list, 0).findViewById(R.id.left_lay).performClick();
		Activity re = Host.next(list).get();
		assertEquals(ReTestFinishTopciActivity.class, re.getClass());
		((ViewFlipper) re.findViewById(R.id.flipper)).getCurrentView().findViewById(R.id.select_b).performClick();
		re.findViewById(R.id.top_left_btn).performClick();
		return id;
	}

	@Test
	public void favouritesAreListedDeletedAndReTested() {
		Activity list = list(marked(R.id.select_a, R.id.check_left), R.id.favorite, FavoriteTabActivity.class);
		// right_lay deletes the row from the book, leaving 5.
		Bank.row(list, 0).findViewById(R.id.right_lay).performClick();
		assertEquals(5, Bank.rows(list));
		String id = reTestWrong(list);
		// Each question was answered A, which is right for type 1 and 3 and wrong for type 2. One
		// wrong retest of row 0 makes its count 1.
		assertEquals("1", CustomerDB.getWrongDB().getWrongMap().get(id));
	}

	@Test
	public void wrongBookCountsTimesWrongAndDeletesOne() {
		Activity zt = marked(R.id.select_b);
		Activity list = list(zt, R.id.wrong, WrongTabActivity.class);
		// Every question answered B was wrong once.
		assertTrue(Bank.texts(list).contains("1次"));
		String id = reTestWrong(list);
		// The retest adds a second wrong, so the count is 2.
		assertEquals("2", CustomerDB.getWrongDB().getWrongMap().get(id));
		Bank.row(list, 0).findViewById(R.id.right_lay).performClick();
		assertEquals(5, Bank.rows(list));
	}

	@Test
	public void marksAreListedDeletedAndReTested() {
		Activity list = list(marked(R.id.select_a, R.id.check_center), R.id.jiujie, JiuJieTabActivity.class);
		Bank.row(list, 0).findViewById(R.id.right_lay).performClick();
		assertEquals(5, Bank.rows(list));
		String id = reTestWrong(list);
		assertEquals("1", CustomerDB.getWrongDB().getWrongMap().get(id));
	}

	@Test
	public void eachClearAllEmptiesOnlyItsOwnBook() {
		// B with both bar boxes puts all 6 questions in every book.
		Activity zt = marked(R.id.select_b, R.id.check_left, R.id.check_center);
		int[] books = { R.id.jiujie, R.id.wrong, R.id.favorite };
		// Each book is cleared in turn, and the books after it must still hold 6 questions. The
		// books before it were already cleared, so they are not checked.
		for (int i = 0; i < books.length; i++) {
			Activity tab = Bank.open(zt, books[i]);
			tab.findViewById(R.id.top_right_btn).performClick();
			assertEquals(View.VISIBLE, tab.findViewById(R.id.nodata_lay).getVisibility());
			for (int j = i + 1; j < books.length; j++) {
				assertTrue(Bank.texts(Bank.open(zt, books[j])).contains("6题"));
			}
		}
	}
}
