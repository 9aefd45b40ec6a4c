/*
 * Holds the Message.what codes that game, scanning and loading screens pass through their
 * handlers. The codes fall into two groups, 0x90001–0x90042 and 0x800001–0x800003, and every
 * constant here has a distinct value, which any handler that switches on what relies on.
 */
package com.zalrino.books.util;

/**
 * 消息名称类
 *
 */

public class HandlerStrings {

    public static final int DRAW_RED_CIRCLE = 0x90001;
    public static final int REMOVE_RED_CIRCLE = 0x90002;

    public static final int GAME_PLAY_VOICE = 0x800002;//播放音频
    public static final int GAME_NEXT_VOICE = 0x800003;

    public static final int GAME_LEVEL_START = 0x90003;
    //开始关卡
    public static final int GAME_LEVEL_CONTINUE = 0x90005;
    public static final int GAME_COLLECT_GIFT = 0x90006;
    public static final int GAME_LEVEL_PAUSE = 0x90004;
    //暂停关卡
    public static final int GAME_LEVEL_FINISH = 0x90008;
    public static final int GAME_ROUND_RWSULT = 0x90007;

    /**
     * Numbering goes on with decimal-looking digits inside hex literals, so 0x90010 follows
     * 0x90009 and values such as 0x9000A are unused; check a new code against the whole list, not
     * just the last entry.
     */
    public static final int GAME_NEXT_JUDGE = 0x90009;
    public static final int GAME_COUNT_DOWN = 0x90010;
    public static final int GAME_COUNTDOWN_PROGRESS = 0x90011;
    public static final int GAME_STOP_COUNTDOWN = 0x90012;
    public static final int GAME_START_DIALOG = 0x90013;
    public static final int GAME_321_COUNTDOWN = 0x90014;

    public static final int GAME_CONTINUE_COUNT_DOWN = 0x90015;
    public static final int GAME_ROUND_INDEX = 0x90016;
    public static final int GAME_STOP_COLLECT_TASK = 0x90017;
    //停止采集
    public static final int GAME_START_COLLECT_TASK = 0x90019;
    //开始采集
    public static final int DRAW_PARTICLE_EFFECT = 0x90030;


    /**
     * Belongs to the 0x8000xx group with the voice codes, not to the 0x900xx group.
     */
    public static final int CHECK_ANSWER = 0x800001;//判断答案是否正确
    public static final int BACK_TO_LEVEL = 0x90018;
    public static final int GAME_GET_ROUND_DURATION = 0x90024;
    public static final int GAME_SCAN_AUDIO = 0x90025;
    /**
     * Sent by MusicSannerClient once its scan-completion count reaches the number of entries in
     * the scanned folder.
     */
    public static final int GAME_SCAN_FINISHED = 0x90026;
    public static final int GAME_GET_LEVELS_DATA = 0x90027;
    public static final int GAME_GET_ROUNDS_DATA = 0x90028;
    public static final int GAME_LEVEL_FINISH_DIALOG = 0x90021;
    public static final int GAME_NEXT_LEVEL = 0x90022;
    public static final int GAME_OFF_LINE = 0x90020;
    public static final int GAME_SWITCH_TO_STUDY = 0x90023;
    public static final int GAME_ROUND_SOUND = 0x90029;
    public static final int GAME_BACK_TO_SHELF = 0x90034;
    public static final int RECYLE_PAGE_BITMAP = 0x90033;
    public static final int COURSES_CLOSEACTIVITY = 0x90031;// 关闭CoursesActivity
    public static final int EDITION_CLOSE_ACTIVITY = 0x90032;// 关闭EditionActivity
    public static final int COURSESINFO = 0x90035;
    public static final int DISMISS_LOAD_DIALOG = 0x90037;
    public static final int SHOW_LOAD_DIALOG = 0x90036;
    public static final int GAMESCREEN_CLICKABLE_FALSE = 0x90038;
    public static final int GAME_STOP_VOICE_LISTENER = 0x90039;
    public static final int GAME_SHOW_LOADING = 0x90040;
    public static final int GAME_DISMISS_LOADING = 0x90041;
    /**
     * FEEDBACK_THREAD holds the highest 0x900xx value; the constants are not declared in numeric
     * order.
     */
    public static final int FEEDBACK_THREAD = 0x90042;

}
