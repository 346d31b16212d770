/*
 * Builds a random mini paper of 6, 9 or 15 questions for one juan, split by tixingFlag as 3/2/1,
 * 5/3/1 or 8/5/2. Candidate rowIDs for each type come from MiniDB.getFlagIdList, and picks are
 * drawn at random without repeats. The chosen ids are loaded through MiniDB.getTopicListByRowIds,
 * and null is returned when any type has too few candidates.
 */
package com.xh.judicature.service;

import com.xh.judicature.view.Topic;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class MiniService {


	private int countOfTixingFlag1(int totalTopic) {
		// A total other than 6, 9 or 15 yields 0 for each type, so no ids are drawn for it.
		return totalTopic == 6 ? 3 : (totalTopic == 9 ? 5 : (totalTopic == 15 ? 8 : 0));
	}

	private int countOfTixingFlag2(int totalTopic) {
		return totalTopic == 6 ? 2 : (totalTopic == 9 ? 3 : (totalTopic == 15 ? 5 : 0));
	}

	private int countOfTixingFlag3(int totalTopic) {
		return totalTopic == 6 ? 1 : (totalTopic == 9 ? 1 : (totalTopic == 15 ? 2 : 0));
	}

	/**
	 * 
	 * @param juan
	 *            获取第几套
	 * @param count
	 *            这一套试卷全部有多少道题
	 * @return
	 */
	public LinkedList<Topic> getMiniJuan(String juan, int count, String daanTitle,String wrongWhere) {

		LinkedList<Integer> resultRowIds = new LinkedList<Integer>();
		int flag1 = countOfTixingFlag1(count);
		int flag2 = countOfTixingFlag2(count);
		int flag3 = countOfTixingFlag3(count);

		ArrayList<Integer> flag1List = CustomerDB.getMiniDB().getFlagIdList("1", juan,wrongWhere);
		ArrayList<Integer> flag2List = CustomerDB.getMiniDB().getFlagIdList("2", juan,wrongWhere);
		ArrayList<Integer> flag3List = CustomerDB.getMiniDB().getFlagIdList("3", juan,wrongWhere);
		Random rand = new Random();
		// All three types must have enough candidates; for 9 that is at least 5, 3 and 1.
		if (flag1List.size() >= flag1 && flag2List.size() >= flag2 && flag3List.size() >= flag3) {
			for (int i = 0; i < flag1; i++) {
				// Removing the chosen id stops repeats; since the required count never exceeds the
				// starting size, the shrinking list stays non-empty for every draw.
				int index = rand.nextInt(flag1List.size());
				resultRowIds.add(flag1List.remove(index));
			}
			for (int i = 0; i < flag2; i++) {
				int index = rand.nextInt(flag2List.size());
				resultRowIds.add(flag2List.remove(index));
			}
			for (int i = 0; i < flag3; i++) {
				int index = rand.nextInt(flag3List.size());
				resultRowIds.add(flag3List.remove(index));
			}
			return CustomerDB.getMiniDB().getTopicListByRowIds(daanTitle, resultRowIds);
		} else {
			return null;
		}

	}

}
