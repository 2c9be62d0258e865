package com.bravano.vvportal.classroom;

/**
 * Which console bars to hide; each value also applies to the other related controls.
 */
public enum BarVisibility {
    HIDE_TOP, //直接隐藏控制台的top, 和其他
    HIDE_BOT, //直接隐藏控制台的bot, 和其他
    SHOW_ALL // 显示控制台, 和其他
}
