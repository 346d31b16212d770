/*
 * Supplies the remarks shown on a finished test. getFinishScoreText picks a remark by raw score
 * band and getFinishPercentageText by percentage band. Each picks one of three strings in the
 * band, indexed by the current time in milliseconds modulo the array length.
 * getFinishPercentageTextByMini is deterministic: it maps the ratio of the current percentage to
 * an average onto ten drop and ten rise remarks. The class has only constants and static methods
 * and keeps no state.
 */
package com.xh.judicature;

public final class FinishText {

    public final static String a1 = "你需要来自星星的你";
    public final static String a2 = "确定这题不是喵星人做的吗？";
    public final static String a3 = "不想好好做题，难道是想求合体吗？";

    public final static String aa1 = "你在逗我玩？？";
    public final static String aa2 = "不能再做学渣！";
    public final static String aa3 = "要摆脱吊丝的命运！";


    public final static String b1 = "仍然百思不得骑姐？";
    public final static String b2 = "别再玩网游啦！";
    public final static String b3 = "这个成绩，就别发朋友圈了。";

    public final static String bb1 = "考这个分，卖萌也没用！";
    public final static String bb2 = "真的需要教授来教你吗？";
    public final static String bb3 = "你是囧分生成器。。";

    public final static String c1 = "真的是很可惜啊！";
    public final static String c2 = "祈求上天赐予你一个都教授吧！";
    public final static String c3 = "你需要一个私人定制的辅导~";

    public final static String cc1 = "这是快及格的节奏！";
    public final static String cc2 = "失败是何等珍贵的礼物！";
    public final static String cc3 = "还差一点，可能是打开方式不对。";

    public final static String d1 = "好爽的感觉！";
    public final static String d2 = "哦也！炸鸡加啤酒！！";
    public final static String d3 = "狂拽酷炫高大上！";

    public final static String dd1 = "已经是正能量了！";
    public final static String dd2 = "又及格了，你太机智了！";
    public final static String dd3 = "及格、及格，我们都及格啦！";

    public final static String e1 = "噢也！碉堡了！";
    public final static String e2 = "你是来自星星的你";
    public final static String e3 = "这题是都教授做的吧！";

    public final static String ee1 = "你知道的太多了！";
    public final static String ee2 = "真学霸！";
    public final static String ee3 = "小伙伴们都惊呆了！";

    /**
     * Each array is one band, and its length is the modulus of the time-based pick, so a string
     * added to an array joins the choice without other changes.
     */
    public final static String[] A_STRINGS = {a1, a2, a3};
    public final static String[] B_STRINGS = {b1, b2, b3};
    public final static String[] C_STRINGS = {c1, c2, c3};
    public final static String[] D_STRINGS = {d1, d2, d3};
    public final static String[] E_STRINGS = {e1, e2, e3};

    public final static String[] AA_STRINGS = {aa1, aa2, aa3};
    public final static String[] BB_STRINGS = {bb1, bb2, bb3};
    public final static String[] CC_STRINGS = {cc1, cc2, cc3};
    public final static String[] DD_STRINGS = {dd1, dd2, dd3};
    public final static String[] EE_STRINGS = {ee1, ee2, ee3};


    /**
     * Bands have inclusive upper bounds 30, 60, 90 and 120, and anything above 120 uses E_STRINGS.
     * For example, 75 falls in C_STRINGS, and a negative score falls in A_STRINGS.
     */
    public static String getFinishScoreText(int Score) {
        if (Score <= 30) {
            // The modulo is taken on the long before the cast, so the index stays in 0..2. For
            // example, a time of 1000 ms gives 1000 % 3 = 1, which is a2.
            return A_STRINGS[(int) (System.currentTimeMillis() % A_STRINGS.length)];
        }
        if (Score <= 60) {
            return B_STRINGS[(int) (System.currentTimeMillis() % B_STRINGS.length)];
        }
        if (Score <= 90) {
            return C_STRINGS[(int) (System.currentTimeMillis() % C_STRINGS.length)];
        }
        if (Score <= 120) {
            return D_STRINGS[(int) (System.currentTimeMillis() % D_STRINGS.length)];
        }
        return E_STRINGS[(int) (System.currentTimeMillis() % E_STRINGS.length)];
    }

    /**
     * Bounds here are strict, unlike the score bands. So 20 gives BB_STRINGS, 59 gives CC_STRINGS,
     * 60 gives DD_STRINGS and 80 gives EE_STRINGS.
     */
    public static String getFinishPercentageText(int Percentage) {
        if (Percentage < 20) {
            return AA_STRINGS[(int) (System.currentTimeMillis() % AA_STRINGS.length)];
        }
        if (Percentage < 40) {
            return BB_STRINGS[(int) (System.currentTimeMillis() % BB_STRINGS.length)];
        }
        if (Percentage < 60) {
            return CC_STRINGS[(int) (System.currentTimeMillis() % CC_STRINGS.length)];
        }
        if (Percentage < 80) {
            return DD_STRINGS[(int) (System.currentTimeMillis() % DD_STRINGS.length)];
        }
        return EE_STRINGS[(int) (System.currentTimeMillis() % EE_STRINGS.length)];
    }

    /**
     * The RISE and DROP remarks are returned only by getFinishPercentageTextByMini, one per ratio
     * band of width 0.1.
     */
    public static final String RISE_1 = "再小的进步，都是极为不容易的！";
    public static final String RISE_2 = "感觉这个进步的速度还是很快的！";
    public static final String RISE_3 = "需要进步，更需要保持！";
    public static final String RISE_4 = "进步的喜悦让你真正地微笑";
    public static final String RISE_5 = "一个不小心，又进步那么多！";
    public static final String RISE_6 = "这个进步，满满的正能量啊！";
    public static final String RISE_7 = "从学渣到学霸！";
    public static final String RISE_8 = "有一种从法盲到法学博士的感觉！";
    public static final String RISE_9 = "以前真的是错的太多！！";
    public static final String RISE_10 = "我只能说以前的题目是喵星人做的！";

    public static final String DROP_1 = "细节决定成败？不要做那个359的人！";
    public static final String DROP_2 = "有时要告诉自己，只许前进，不许后退！";
    public static final String DROP_3 = "不许退步！第二季";
    public static final String DROP_4 = "昨晚又玩电脑了吧！";
    public static final String DROP_5 = "你的退步，是别人的重大利好！";
    public static final String DROP_6 = "退步那么多，怎么办？到校门口踢自行车！";
    public static final String DROP_7 = "这个退步，妈妈再打我一次！";
    public static final String DROP_8 = "退步那么多，元芳你怎么看？";
    public static final String DROP_9 = "分数、分数，你们都去哪里啦？";
    public static final String DROP_10 = "这个玩笑开大了吧？";

    /**
     * Picks a remark from the ratio of currentPercent to averagePercent: DROP_10 up to DROP_1 for a
     * drop, RISE_1 up to RISE_10 for a rise.
     */
    public static String getFinishPercentageTextByMini(int currentPercent, int averagePercent) {
        // Bands below 1.0 use strict bounds, and from 1.0 up they are inclusive: 45/50 = 0.9 gives
        // DROP_1, 50/50 = 1.0 gives RISE_1. An averagePercent of zero gives Infinity or NaN, which
        // match no test and fall through to RISE_10. A negative currentPercent over zero gives
        // -Infinity and DROP_10.
        double i = 1d * currentPercent / averagePercent;
        // Each test checks only an upper bound and relies on every earlier test having failed, so
        // the order sets the bands. For example, 0.35 passes 0.1, 0.2 and 0.3 and stops at 0.4,
        // giving DROP_7.
        if (i < 0.1)
            return DROP_10;
        if (i < 0.2)
            return DROP_9;
        if (i < 0.3)
            return DROP_8;
        if (i < 0.4)
            return DROP_7;
        if (i < 0.5)
            return DROP_6;
        if (i < 0.6)
            return DROP_5;
        if (i < 0.7)
            return DROP_4;
        if (i < 0.8)
            return DROP_3;
        if (i < 0.9)
            return DROP_2;
        if (i < 1.0)
            return DROP_1;
        // The rise tests use <=, so a ratio exactly on a bound stays in the lower band. For
        // example, 60/40 = 1.5 gives RISE_5, not RISE_6.
        if (i <= 1.1)
            return RISE_1;
        if (i <= 1.2)
            return RISE_2;
        if (i <= 1.3)
            return RISE_3;
        if (i <= 1.4)
            return RISE_4;
        if (i <= 1.5)
            return RISE_5;
        if (i <= 1.6)
            return RISE_6;
        if (i <= 1.7)
            return RISE_7;
        if (i <= 1.8)
            return RISE_8;
        if (i <= 1.9)
            return RISE_9;
        // This is reached by any ratio above 1.9, such as 40/20 = 2.0.
        return RISE_10;
    }
}
