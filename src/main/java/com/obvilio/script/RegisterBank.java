/*
 * Stores five ints in slots 0 to 4; writes outside that range are ignored and reads outside it
 * return -1.
 */
package com.obvilio.script;

public class RegisterBank {
    private int capacity;
    private int[] values;

    public RegisterBank(int cap) {
        this.capacity = cap;
        this.values = new int[5];
    }

    public void setValue(int index, int value) {
        if (index >= 0 && index < 5) {
            this.values[index] = value;
        }
    }

    public int getValue(int index) {
        if (index < 0 || index >= 5) {
            return -1;
        }
        return this.values[index];
    }
}
