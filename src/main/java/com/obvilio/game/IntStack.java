/*
 * Fixed-size int stack: top starts at -1, so push pre-increments, pop post-decrements, and
 * overflow or underflow throws ArrayIndexOutOfBoundsException.
 */
package com.obvilio.game;

class IntStack {
    private int[] stack;
    private int top;

    public IntStack(int size) {
        stack = new int[size];
        clear();
    }

    public final int pop() {
        return stack[top--];
    }

    public final void push(int value) {
        stack[++top] = value;
    }

    public final void clear() {
        top = -1;
    }
}
