package com.bravano.vvportal.pay;

/**
 * 整数对
 */
public class IntPair {
    /**
     * 第一个整数
     */
    public final int first;

    /**
     * 第二个整数
     */
    public final int second;

    /**
     * 构造函数
     *
     * @param first  第一个整数
     * @param second 第二个整数
     */
    public IntPair(int first, int second) {
        // Both values are fixed once constructed.
        this.first = first;
        // Holding two ints avoids boxing them the way `Pair<Integer, Integer>` would.
        this.second = second;
    }
}
