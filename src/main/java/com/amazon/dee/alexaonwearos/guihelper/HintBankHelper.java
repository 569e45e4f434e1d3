/*
 * Lazily created singleton that serves a fixed-size window of hint strings from a bank set by the
 * caller. getNextHints builds a new list from the first n bank entries and records n as the window
 * size. cycleThroughHints then overwrites that same list in place, rotating through the bank.
 * getNextHints must run first, because cycleThroughHints writes into the list it created and uses
 * its recorded size.
 */
package com.amazon.dee.alexaonwearos.guihelper;

import java.util.ArrayList;
import java.util.List;

public final class HintBankHelper {
    private static HintBankHelper instance;
    private ArrayList<String> hintBank;
    private static List<String> hintList;
    private int startHintIndex = 0;
    private int maxHintListSize;

    private HintBankHelper() {}

    public static List<String> getHintList() {
        return hintList;
    }

    public static HintBankHelper getInstance() {
        if (instance == null)
            instance = new HintBankHelper();
        return instance;
    }

    /**
     * Throws when a bank is set and holds fewer than n hints. With no bank it returns n empty
     * strings, and with n = 0 it returns an empty list. The returned list is the same object that
     * getHintList exposes and that cycleThroughHints later rewrites.
     */
    public List<String> getNextHints(int numberOfHintsRequired) {
        maxHintListSize = numberOfHintsRequired;
        hintList = new ArrayList<>();
        if (hintBank != null && numberOfHintsRequired > hintBank.size()) {
            throw new IndexOutOfBoundsException(
                    "HintBank size is less than numberOfHintsRequired");
        }

        for (int i = 0; i < numberOfHintsRequired; i++) {
            if (hintBank == null) {
                hintList.add("");
            } else {
                hintList.add(hintBank.get(i));
            }
        }
        return hintList;
    }

    /**
     * startHintIndex keeps running and is never reset. With a bank of 5 and a window of 3, the
     * first call yields bank[0..2], repeating the initial hints, and the next call yields bank[3],
     * bank[4], bank[0]. Does nothing when no bank is set or the bank is empty.
     */
    public void cycleThroughHints() {
        if (hintBank != null && hintBank.size() > 0) {
            for (int i = 0; i < maxHintListSize; i++)
                hintList.set(i, hintBank.get((startHintIndex++) % hintBank.size()));
        }
    }

    public void setHintBank(ArrayList<String> hintBank) {
        this.hintBank = hintBank;
    }
}
